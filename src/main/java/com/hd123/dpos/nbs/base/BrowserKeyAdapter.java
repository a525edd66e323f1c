/*
 * Handles key presses in an embedded Chromium browser: F12 opens the remote debugger when the
 * properties enable it, and a control-modified F5 reloads the page bypassing the cache. What
 * happens depends on whether a frame was supplied. Without a frame, Ctrl+F5 reloads. With a frame,
 * reloading needs Ctrl+Alt+F5, and Ctrl+Alt+F10 on Windows 7 or later opens GPU configuration for
 * that frame. Both constructors go through init, so frame is null only when the two-argument
 * constructor was used.
 */
package com.hd123.dpos.nbs.base;

import com.hd123.dpos.nbs.util.ChromeUtils;
import com.hd123.dpos.nbs.util.DebugUtils;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.install4j.api.Util;
import com.teamdev.jxbrowser.chromium.Browser;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;

public class BrowserKeyAdapter extends KeyAdapter {
    private String name;
    private Browser browser;
    private JFrame frame;

    public BrowserKeyAdapter(String name, Browser browser, JFrame frame) {
        init(name, browser, frame);
    }

    public BrowserKeyAdapter(String name, Browser browser) {
        init(name, browser, null);
    }

    public void keyPressed(KeyEvent e) {
        if (frame == null) {
            if (e.getKeyCode() == KeyEvent.VK_F12 && PropertiesUtils.debuggerEnable()) {
                DebugUtils.getInstance().initDebugger(name, browser.getRemoteDebuggingURL());
            }
            // 强制刷新
            if (e.getKeyCode() == KeyEvent.VK_F5 && e.isControlDown()) {
                browser.reloadIgnoringCache();
            }
        } else {
            if (e.getKeyCode() == KeyEvent.VK_F12 && PropertiesUtils.debuggerEnable()) {
                DebugUtils.getInstance().initDebugger(name, browser.getRemoteDebuggingURL());
            }

            // 强制刷新
            if (e.isControlDown() && e.isAltDown() && e.getKeyCode() == KeyEvent.VK_F5) {
                browser.reloadIgnoringCache();
            }

            // Windows 7 及以上：配置GPU
            if (Util.isAtLeastWindows7() && e.isControlDown() && e.isAltDown()
                    && e.getKeyCode() == KeyEvent.VK_F10) {
                ChromeUtils.getInstance().configGpu(frame);
            }
        }
    }

    private void init(String name, Browser browser, JFrame frame) {
        this.name = name;
        this.browser = browser;
        this.frame = frame;
    }
}

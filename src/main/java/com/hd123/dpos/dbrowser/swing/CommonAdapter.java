/*
 * Builds listeners that the browser windows attach. The script listener exposes four Java
 * singletons to each page frame as window properties. The key listeners map function keys to
 * opening a remote debugger, calling JavaObject's toImage, reloading without cache and, in the
 * three-argument variant, a GPU toggle dialog on the given frame. That variant also requires
 * Ctrl+Alt rather than just Ctrl for reload.
 */
package com.hd123.dpos.dbrowser.swing;

import com.hd123.dpos.dbrowser.js2java.JavaObject;
import com.hd123.dpos.dbrowser.js2java.LedView;
import com.hd123.dpos.dbrowser.js2java.ScalesSerial;
import com.hd123.dpos.dbrowser.js2java.SubView;
import com.hd123.dpos.dbrowser.util.ChromeUtils;
import com.hd123.dpos.dbrowser.util.DebugUtils;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.install4j.api.Util;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.events.ScriptContextAdapter;
import com.teamdev.jxbrowser.chromium.events.ScriptContextEvent;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;

/**
 * 公共适配器
 *
 */
public class CommonAdapter {

  /**
   * 脚本上下文创建时向页面注入Java对象
   * 
   * @return
   */
  public static ScriptContextAdapter scriptAdapter() {
    return new ScriptContextAdapter() {

      @Override
      public void onScriptContextCreated(ScriptContextEvent event) {
        // This code allows injecting JavaObject object into all frames (window)
        // of loaded web page:
        Browser browser = event.getBrowser();
        // This runs on every new script context, so each frame and each reload gets the objects
        // again. Page scripts reach them as window.java, window.subview, window.led and
        // window.scalesserial.
        JSValue window = browser.executeJavaScriptAndReturnValue("window");
        window.asObject().setProperty("java", JavaObject.getInstance());
        window.asObject().setProperty("subview", SubView.getInstance());
        window.asObject().setProperty("led", LedView.getInstance());
        window.asObject().setProperty("scalesserial", ScalesSerial.getInstance());
      }
    };
  }

  /**
   * Debug快捷键监听器注册
   * 
   * @param name
   * @param browser
   * @return
   */
  public static KeyAdapter keyAdapter(final String name, final Browser browser) {
    return new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        // F12 opens the debugger only when PropertiesUtils reports it enabled. The name becomes
        // the debug window's title.
        if (e.getKeyCode() == KeyEvent.VK_F12 && PropertiesUtils.debuggerEnable()) {
          DebugUtils.getInstance().initDebugger(name, browser.getRemoteDebuggingURL());
        }

        if (e.getKeyCode() == KeyEvent.VK_F11) {
          JavaObject.getInstance().toImage();
        }

        // The three checks are separate ifs, so each key event is tested against every binding.
        if (e.getKeyCode() == KeyEvent.VK_F5 && e.isControlDown()) {
          browser.reloadIgnoringCache();
        }
      }
    };
  }
  
  public static KeyAdapter keyAdapter(final String name, final Browser browser, final JFrame frame) {
    return new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_F12 && PropertiesUtils.debuggerEnable()) {
          DebugUtils.getInstance().initDebugger(name, browser.getRemoteDebuggingURL());
        }

        if (e.getKeyCode() == KeyEvent.VK_F11) {
          JavaObject.getInstance().toImage();
        }

        // Unlike the two-argument variant, reload here needs both Ctrl and Alt held with F5.
        if (e.isControlDown() && e.isAltDown() && e.getKeyCode() == KeyEvent.VK_F5) {
          browser.reloadIgnoringCache();
        }
        
        // The GPU dialog is offered only on Windows 7 or later and is parented on the given frame.
        if (Util.isAtLeastWindows7() && e.isControlDown() && e.isAltDown() && e.getKeyCode() == KeyEvent.VK_F10) {
          ChromeUtils.getInstance().configGpu(frame);
        }
      }
    };
  }
}

/*
 * Opens a separate window with a lightweight browser that loads a remote-debugging URL. The
 * singleton creates one Browser, and each initDebugger call reuses it, building a new frame and
 * view around it. The call sizes the browser to 800x600 and waits until its main frame finishes
 * loading the URL.
 */
package com.hd123.dpos.nbs.util;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserType;
import com.teamdev.jxbrowser.chromium.Callback;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;
import com.teamdev.jxbrowser.chromium.swing.internal.LightWeightWidget;
import com.teamdev.jxbrowser.chromium.swing.internal.events.LightWeightWidgetListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.concurrent.CountDownLatch;

import javax.swing.JFrame;

public class DebugUtils {

    private static class SingletonHolder {
        private final static DebugUtils INSTANCE = new DebugUtils();
    }

    public final static DebugUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Created once, when the singleton holder class loads, so every debugger window shares this
     * browser instance.
     */
    private Browser debugBrowser = new Browser(BrowserType.LIGHTWEIGHT);

    public void initDebugger(String name, final String remoteDebuggingURL) {
        BrowserView view = new BrowserView(debugBrowser);
        JFrame frame = new JFrame(name);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.add(view, BorderLayout.CENTER);
        frame.setSize(800, 600);
        frame.setLocationRelativeTo(null);
        frame.setIconImage(ImageUtils.getIcon("qianfan32.png").getImage());
        frame.setVisible(true);
        // Overrides the centering from setLocationRelativeTo a few lines above and places the
        // window at x 1000, y 100.
        frame.setLocation(1000, 100);

        debugBrowser.setSize(800, 600);

        final CountDownLatch debugLatch = new CountDownLatch(2);
        LightWeightWidget widget = (LightWeightWidget) view.getComponent(0);
        widget.addLightWeightWidgetListener(new LightWeightWidgetListener() {
            public void onRepaint(Rectangle updatedRect, Dimension viewSize) {
                if (viewSize.equals(updatedRect.getSize())) {
                    debugLatch.countDown();
                }
            }
        });

        // Blocks the calling thread until the main frame has finished loading the URL passed to
        // loadURL.
        Browser.invokeAndWaitFinishLoadingMainFrame(debugBrowser, new Callback<Browser>() {
            public void invoke(Browser invBrowser) {
                invBrowser.loadURL(remoteDebuggingURL);
            }
        });

    }
}

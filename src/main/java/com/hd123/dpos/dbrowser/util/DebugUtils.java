/*
 * Shows or captures Chromium's remote DevTools page by loading a given remote debugging URL into
 * one shared lightweight browser. initDebugger shows that browser in a new 800x600 window, and
 * toImage renders it off screen and writes a PNG. Because both use the same debugBrowser, a later
 * call navigates the page that any earlier window shows.
 */
package com.hd123.dpos.dbrowser.util;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserType;
import com.teamdev.jxbrowser.chromium.Callback;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;
import com.teamdev.jxbrowser.chromium.swing.internal.LightWeightWidget;
import com.teamdev.jxbrowser.chromium.swing.internal.events.LightWeightWidgetListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.RenderedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

/**
 * 调试工具类
 *
 */
public class DebugUtils {
  /**
   * Created with the singleton. Every view made below wraps this same instance.
   */
  private Browser debugBrowser = new Browser(BrowserType.LIGHTWEIGHT);

  private static class SingletonHolder {
    private static final DebugUtils INSTANCE = new DebugUtils();
  }

  public static final DebugUtils getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public void initDebugger(final String name, final String remoteDebuggingURL) {
    BrowserView view = new BrowserView(debugBrowser);
    // Put the Chromium component into JFrame window to show it on the screen.
    JFrame frame = new JFrame(name);
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.add(view, BorderLayout.CENTER);
    frame.setSize(800, 600);
    // Centering is replaced right after showing by a fixed move to screen point 1000,100.
    frame.setLocationRelativeTo(null);
    frame.setIconImage(ImageUtils.getIcon("qianfan32.png").getImage());
    // Display JFrame window.
    frame.setVisible(true);
    frame.setLocation(1000, 100);
    debugBrowser.setSize(800, 600);
    final CountDownLatch debugLatch = new CountDownLatch(2);

    // The cast relies on the view's first child being the widget that lightweight mode renders
    // into.
    LightWeightWidget widget = (LightWeightWidget) view.getComponent(0);

    widget.addLightWeightWidgetListener(new LightWeightWidgetListener() {

      @Override
      public void onRepaint(Rectangle updatedRect, Dimension viewSize) {

        if (viewSize.equals(updatedRect.getSize())) {
          debugLatch.countDown();
        }
      }
    });
    // Blocks until the main frame finishes loading the URL.
    Browser.invokeAndWaitFinishLoadingMainFrame(debugBrowser, new Callback<Browser>() {
      @Override
      public void invoke(Browser invBrowser) {
        invBrowser.loadURL(remoteDebuggingURL);
      }
    });
  }

  public void toImage(final String remoteDebuggingURL) {
    BrowserView view = new BrowserView(debugBrowser);
    final CountDownLatch debugLatch = new CountDownLatch(2);
    LightWeightWidget widget = (LightWeightWidget) view.getComponent(0);
    widget.addLightWeightWidgetListener(new LightWeightWidgetListener() {
      @Override
      public void onRepaint(Rectangle updatedRect, Dimension viewSize) {
        // A repaint covering the whole view size counts as one full frame; two are awaited below.
        if (viewSize.equals(updatedRect.getSize())) {
          debugLatch.countDown();
        }
      }
    });
    debugBrowser.setSize(800, 600);
    try {
      Browser.invokeAndWaitFinishLoadingMainFrame(debugBrowser, new Callback<Browser>() {
        @Override
        public void invoke(Browser invBrowser) {
          invBrowser.loadURL(remoteDebuggingURL);
        }
      });
      // The wait gives up after 10 seconds without failing. A further 2-second sleep follows
      // before the widget image is taken.
      debugLatch.await(10, TimeUnit.SECONDS);
      Thread.sleep(2000);
      // The capture goes to console.png in the working directory, replacing any earlier one.
      ImageIO.write((RenderedImage) widget.getImage(), "PNG", new File("console.png"));
    } catch (Exception e1) {
      LoggerProvider.getBrowserLogger().log(Level.SEVERE, e1.getMessage(), e1);
      // Any failure, from loading to writing, is logged and shown as an alert in the debug page.
      debugBrowser.executeJavaScript("alert('error')");
    }
  }
}

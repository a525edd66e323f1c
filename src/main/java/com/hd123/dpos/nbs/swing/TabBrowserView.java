/*
 * Opens a separate 700×500 window with an embedded Chromium browser showing a URL. getInstance
 * returns the existing window while it is open. After the user closes it, the window listener
 * clears isOpen and disposes the browser, so the next call builds a new window. load only
 * navigates while the window is open.
 */
package com.hd123.dpos.nbs.swing;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class TabBrowserView {
  private Browser browser;
  private boolean isOpen = false;
  private static TabBrowserView instance;

  /**
   * When an open instance is reused, the url argument is ignored, so callers call load to change
   * its page.
   */
  public final static TabBrowserView getInstance(String url) {
    if (instance == null || !instance.isOpen) {
      instance = new TabBrowserView(url);
    }
    return instance;
  }

  public TabBrowserView(String url) {
    browser = new Browser();
    BrowserView browserView = new BrowserView(browser);
    JFrame frame = new JFrame();
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.add(browserView, BorderLayout.CENTER);
    frame.setSize(700, 500);
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
    browser.loadURL(url);
    isOpen = true;
    // DISPOSE_ON_CLOSE frees the frame, and this listener frees the browser and marks the instance
    // as closed.
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        isOpen = false;
        browser.dispose();
      }
    });
  }

  /**
   * After the window has closed, the browser is disposed, and this call does nothing.
   */
  public void load(String url) {
    if (isOpen) {
      browser.loadURL(url);
    }
  }

  public boolean isOpen() {
    return isOpen;
  }

  public void setOpen(boolean isOpen) {
    this.isOpen = isOpen;
  }
}

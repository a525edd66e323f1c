/*
 * Gives page scripts one object whose methods forward unchanged to the BrowserService from
 * BrowserServiceImpl.getInstance, covering local storage, window and app control, version and
 * network lookups. It keeps no state besides that service reference; init hands the frame and
 * browser through to the service.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.base.BrowserService;
import com.hd123.dpos.nbs.base.BrowserServiceImpl;
import com.teamdev.jxbrowser.chromium.Browser;

import javax.swing.JFrame;

/**
 * 浏览器订阅类
 * 
 * @ClassName BrowserBridge
 */
public class BrowserBridge {

  private BrowserService browserService;

  /**
   * Created on the first getInstance call; the public constructor still allows separate instances,
   * each fetching its service again from BrowserServiceImpl.getInstance.
   */
  private static BrowserBridge instance;

  public static final BrowserBridge getInstance() {
    if (instance == null) {
      instance = new BrowserBridge();
    }
    return instance;
  }

  public BrowserBridge() {
    browserService = BrowserServiceImpl.getInstance();
  }

  public void init(JFrame frame, Browser browser) {
    browserService.init(frame, browser);
  }

  public void setStorageItem(String key, String value) {
    browserService.setStorageItem(key, value);
  }

  public String getStorageItem(String key) {
    return browserService.getStorageItem(key);
  }

  public void removeStorageItem(String key) {
    browserService.removeStorageItem(key);
  }

  public String getVersion() {
    return browserService.getVersion();
  }

  public void openUrl(String url) {
    browserService.openUrl(url);
  }

  public void closeApp() {
    browserService.closeApp();
  }

  /**
   * The text is handed to setTitle as is; nothing here formats it.
   */
  public void setTitle(String dpos_version) {
    browserService.setTitle(dpos_version);
  }

  public void reload() {
    browserService.reload();
  }

  public String getRequestIpByHost(String host) {
    return browserService.getRequestIpByHost(host);
  }

  public Object getChrome() {
    return browserService.getChrome();
  }

  public void viewNetwork() {
    browserService.viewNetwork();
  }

  public void cleanLog() {
    browserService.cleanLog();
  }

  public void cleanStorage() {
    browserService.cleanStorage();
  }
}

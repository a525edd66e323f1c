package com.hd123.dpos.nbs.base;

import com.teamdev.jxbrowser.chromium.Browser;

import javax.swing.JFrame;

/**
 * Browser-window operations. In the implementation, init supplies the frame and browser that
 * setTitle, reload, getChrome and cleanStorage use.
 */
public interface BrowserService {

    void setStorageItem(String key, String value);

    String getStorageItem(String key);

    void removeStorageItem(String key);

    String getVersion();

    void openUrl(String url);

    void closeApp();

    void setTitle(String title);

    void reload();

    String getBrowserVersion();

    String getAppVersion();

    String getRequestIpByHost(String host);

    Object getChrome();

    void cleanLog();

    void cleanStorage();

    void viewNetwork();

    void init(JFrame frame, Browser browser);
}

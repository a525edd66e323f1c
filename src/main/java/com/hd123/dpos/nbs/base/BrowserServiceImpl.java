/*
 * Implements the browser service as a lazily created singleton. init must supply the frame and
 * browser before setTitle, reload or getChrome use them. Storage and version calls delegate to
 * SingletonUtils, host lookups to DnsService, and the network tool opens through TabBrowserView.
 * Browser and app versions are cached in static fields after the first call. A failed app-version
 * lookup caches an empty string and is not retried.
 */
package com.hd123.dpos.nbs.base;

import com.hd123.dpos.nbs.device.LedServiceImpl;
import com.hd123.dpos.nbs.device.ScalesServiceImpl;
import com.hd123.dpos.nbs.dns.DnsService;
import com.hd123.dpos.nbs.log.UploadLogAppender;
import com.hd123.dpos.nbs.swing.TabBrowserView;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.hd123.dpos.dbrowser.util.SingletonUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.JSObject;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.ProductInfo;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;

import javax.swing.JFrame;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;

public class BrowserServiceImpl implements BrowserService {
    private JFrame frame;
    private Browser browser;

    private static BrowserService instance;

    private static String BROWSERVERSION = null;
    private static String APPVERSION = null;
    private static String NETWORKTOOLHTML = "http://tools-host.example/tools/tools.html";

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public final static BrowserService getInstance() {
        if (instance == null) {
            instance = new BrowserServiceImpl();
        }
        return instance;
    }

    @Override
    public void init(JFrame frame, Browser browser) {
        this.frame = frame;
        this.browser = browser;
    }

    @Override
    public void setStorageItem(String key, String value) {
        SingletonUtils.getStorage().setItem(key, value);
    }

    @Override
    public String getStorageItem(String key) {
        return SingletonUtils.getStorage().getItem(key);
    }

    @Override
    public void removeStorageItem(String key) {
        SingletonUtils.getStorage().removeItem(key);
    }

    @Override
    public String getVersion() {
        try {
            return SingletonUtils.getVersion();
        } catch (IOException e) {
            LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
        }
        // An IOException from SingletonUtils is logged and answered with an empty string.
        return "";
    }

    @Override
    public void openUrl(String url) {
        // A null URL is ignored; malformed URIs and failures to hand the URI to the system browser
        // are only logged.
        if (url != null) {
            try {
                URI uri = new URI(url);
                Desktop.getDesktop().browse(uri);
            } catch (URISyntaxException | IOException e) {
                LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
            }
        }
    }

    @Override
    public void closeApp() {
        // Only an appender registered as LOGSTASH on the com.hd123 logger is flushed; the cast
        // requires it to be an UploadLogAppender. Flushing sends buffered entries before the JVM
        // stops.
        Appender appender = Logger.getLogger("com.hd123").getAppender("LOGSTASH");
        if (appender != null) {
            ((UploadLogAppender) appender).flush();
        }
        LodopServiceImpl.getInstance().close();
        LedServiceImpl.getInstance().close();
        ScalesServiceImpl.getInstance().close();
        // System.exit ends the JVM, so the flush and the device shutdowns above must come first.
        System.exit(0);
    }

    @Override
    public void setTitle(String dpos_version) {
        if (dpos_version == null) {
            dpos_version = "";
        }
        // No separator is inserted: full name N with version 1.2 gives N1.2, and a null version
        // leaves just N.
        String title = SingletonUtils.getFullName() + dpos_version;
        frame.setTitle(title);
    }

    @Override
    public void reload() {
        // Loads the configured default URL instead of reloading the current page.
        browser.loadURL(PropertiesUtils.defaultUrl());
    }

    @Override
    public String getBrowserVersion() {
        if (BROWSERVERSION == null) {
            BROWSERVERSION = ProductInfo.getVersion();
        }
        return BROWSERVERSION;
    }

    @Override
    public String getAppVersion() {
        if (APPVERSION == null) {
            try {
                APPVERSION = SingletonUtils.getAppVersion();
            } catch (IOException e) {
                LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
                APPVERSION = "";
            }
        }
        return APPVERSION;
    }

    @Override
    public String getRequestIpByHost(String host) {
        return DnsService.getInstance().getIpByHost(host);
    }

    @Override
    public Object getChrome() {
        // The object is created in the page's JavaScript context and reports the app version, with
        // cors and ledView fixed to true.
        JSObject obj = browser.getJSContext().createObject();
        obj.setProperty("version", getAppVersion());
        obj.setProperty("cors", Boolean.TRUE);
        obj.setProperty("ledView", Boolean.TRUE);
        return obj;
    }

    @Override
    public void cleanLog() {
        // Only plain files directly inside the log folder are deleted; subfolders and their
        // contents remain.
        File file = new File(BrowserPreferences.getChromiumDir() + "/log");
        // 如果文件夹不存在或着不是文件夹，则退出
        if (file.exists() && file.isDirectory()) {
            String[] tempList = file.list();
            for (String fileName : tempList) {
                File temp = new File(file.getPath() + File.separator + fileName);
                if (temp.isFile()) {
                    temp.delete();
                }
            }
        }
    }

    @Override
    public void cleanStorage() {
        // Each web storage is cleared only if the browser exists and returns it; the tmp folder is
        // emptied either way.
        if (browser != null) {
            if (browser.getCacheStorage() != null) {
                browser.getCacheStorage().clearCache();
            }
            if (browser.getCookieStorage() != null) {
                browser.getCookieStorage().deleteAll();
            }
            if (browser.getSessionWebStorage() != null) {
                browser.getSessionWebStorage().clear();
            }
            if (browser.getLocalWebStorage() != null) {
                browser.getLocalWebStorage().clear();
            }
        }
        File file = new File(BrowserPreferences.getChromiumDir() + "/tmp");
        // 如果文件夹不存在或着不是文件夹，则退出
        if (file.exists() && file.isDirectory()) {
            String[] tempList = file.list();
            for (String fileName : tempList) {
                File temp = new File(file.getPath() + File.separator + fileName);
                if (temp.isFile()) {
                    temp.delete();
                }
            }
        }
    }

    @Override
    public void viewNetwork() {
        // The tool page address is the fixed NETWORKTOOLHTML constant.
        TabBrowserView.getInstance(NETWORKTOOLHTML);
    }
}

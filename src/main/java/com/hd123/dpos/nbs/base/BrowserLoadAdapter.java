/*
 * Reacts to main-frame load events of one browser shown in a Swing frame. When a load starts while
 * the shared SHOW_DIALOG flag is set, it shows the loading dialog. On a successful load it swaps
 * any error component for the browser view. When one of a fixed set of application URLs fails, it
 * replaces the page with a local disconnect page. That HTML is read from the directory in the
 * dbrowser.install.dir system property, and its relative image reference is inlined as a Base64
 * data URI. SHOW_DIALOG is static, so all instances share it.
 */
package com.hd123.dpos.nbs.base;

import com.hd123.dpos.nbs.swing.LoadingScreen;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Base64;
import java.util.logging.Level;

import javax.swing.JFrame;

public class BrowserLoadAdapter extends LoadAdapter {

    /**
     * Component name searched for among the content pane's children; a child with this name is
     * treated as the error display and is removed once a real page loads.
     */
    private static String ERROR_BROWSER_NAME = "errorbrowser";
    /**
     * onStartLoadingFrame shows the dialog only while this is TRUE, and every write in this class
     * sets it back to FALSE.
     */
    private static Boolean SHOW_DIALOG = Boolean.FALSE;

    private Browser browser;
    private JFrame frame;
    private BrowserView view;
    private LoadingScreen loadingScreen;

    public BrowserLoadAdapter(Browser browser, JFrame frame, BrowserView view) {
        this.browser = browser;
        this.frame = frame;
        this.view = view;
        this.loadingScreen = LoadingScreen.getInstance();
    }

    @Override
    public void onStartLoadingFrame(StartLoadingEvent event) {
        // 刷新时loading
        if (!event.isErrorPage() && event.isMainFrame() && BrowserLoadAdapter.SHOW_DIALOG) {
            loadingScreen.showDialog(true);
        }
    }

    @Override
    public void onFinishLoadingFrame(FinishLoadingEvent event) {
        if (event.isMainFrame()) {
            // 加载成功移除错误提示页面
            if (!event.getValidatedURL().contains("chromewebdata")) {
                for (int i = 0; i < frame.getContentPane().getComponentCount(); i++) {
                    Component component = frame.getContentPane().getComponent(i);
                    if (ERROR_BROWSER_NAME.equals(component.getName())) {
                        frame.getContentPane().remove(component);
                        BrowserLoadAdapter.SHOW_DIALOG = Boolean.FALSE;
                    }
                }
                // BorderLayout keeps one component per region, so adding the view at CENTER
                // replaces whatever occupied the center.
                frame.add(view, BorderLayout.CENTER);
            }
            loadingScreen.showDialog(false);
            frame.setVisible(true);
        }

    }

    @Override
    public void onFailLoadingFrame(FailLoadingEvent event) {
        if (event.isMainFrame()) {
            String url = event.getValidatedURL();
            if (url.replaceAll("/", "").toLowerCase().endsWith("dpos-auth-web")
                    || url.replaceAll("/", "").toLowerCase().endsWith("dpos-auth-webindex.html")
                    || url.replaceAll("/", "").toLowerCase().endsWith("dpos-web")
                    || url.replaceAll("/", "").toLowerCase().endsWith("dpos-webindex.html")
                    || url.replaceAll("/", "").toLowerCase().endsWith("lionindex.html")
                    || (url.contains("?") && (url
                            .substring(0, url.indexOf('?')).replaceAll("/", "").toLowerCase()
                            .endsWith("dpos-auth-web")
                            || url.substring(0, url.indexOf('?')).replaceAll("/", "").toLowerCase()
                                    .endsWith("dpos-auth-webindex.html")
                            || url.substring(0, url.indexOf('?')).replaceAll("/", "").toLowerCase()
                                    .endsWith("dpos-web")
                            || url.substring(0, url.indexOf('?')).replaceAll("/", "").toLowerCase()
                                    .endsWith("dpos-webindex.html") || url
                            .substring(0, url.indexOf('?')).replaceAll("/", "").toLowerCase()
                            .endsWith("lionindex.html")))
                    || (url.contains("#") && url
                            .substring(0, url.indexOf('#')).replaceAll("/", "").toLowerCase()
                            .endsWith("lionindex.html"))) {
                loadingScreen.showDialog(false);
                BrowserLoadAdapter.SHOW_DIALOG = Boolean.FALSE;
                // The failed page is replaced by the disconnect HTML, loaded as a string rather
                // than from a URL.
                browser.loadHTML(getErrorHtml());
                frame.setVisible(true);
            }
        }
    }

    /**
     * Lines are appended without separators, so the page becomes one line. On a read error it is
     * logged, and whatever was read, possibly nothing, is still used.
     */
    private static String getErrorHtml() {
        InputStream is = null;
        BufferedReader br = null;
        String s = "";
        StringBuffer html = new StringBuffer();
        try {
            is = new FileInputStream(
                    System.getProperty("dbrowser.install.dir") + "/resource/html/disconnect.html");
            br = new BufferedReader(new InputStreamReader(is, "utf-8"));
            while ((s = br.readLine()) != null) {
                html.append(s);
            }
        } catch (IOException e) {
            e.printStackTrace();
            LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
            }

        }
        s = html.toString();
        // The page's relative path resolves from resource/html up to the install directory's
        // images folder. That is the file getErrorHtmlImgBase64 reads, so inlining it keeps the
        // image visible inside a page loaded from a string.
        if (html.toString().contains("../../images/disconnect.jpg")) {
            s = html.toString().replace("../../images/disconnect.jpg",
                    "data:image/jpeg;base64," + getErrorHtmlImgBase64());

        }
        return s;
    }

    private static String getErrorHtmlImgBase64() {
        InputStream in = null;
        byte[] data = null;
        try {
            in = new FileInputStream(System.getProperty("dbrowser.install.dir") + "/images/disconnect.jpg");
            // available() is taken as the file size, and a single read is expected to fill the
            // array.
            data = new byte[in.available()];
            in.read(data);
        } catch (IOException e) {
            e.printStackTrace();
            LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
            }
        }
        return Base64.getEncoder().encodeToString(data);
    }

}

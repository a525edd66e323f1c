// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// a browser without Chromium or JavaScript. Loads run synchronously on the
// caller's thread: they read the page (http/https, file: or a path), then fire
// the events; pages are parsed with jsoup for the DOM.
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.events.ConsoleListener;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadListener;
import com.teamdev.jxbrowser.chromium.events.ScriptContextEvent;
import com.teamdev.jxbrowser.chromium.events.ScriptContextListener;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import org.jsoup.Jsoup;

public class Browser {
  private static final long MAIN_FRAME_ID = 1;
  private final List<LoadListener> loadListeners = new CopyOnWriteArrayList<>();
  private final List<ScriptContextListener> scriptContextListeners = new CopyOnWriteArrayList<>();
  private final List<ConsoleListener> consoleListeners = new CopyOnWriteArrayList<>();
  private final BrowserPreferences preferences = new BrowserPreferences();
  private final CacheStorage cacheStorage = new CacheStorage();
  private final CookieStorage cookieStorage = new CookieStorage();
  private final WebStorage sessionWebStorage = new WebStorage();
  private final WebStorage localWebStorage = new WebStorage();
  private LoadHandler loadHandler = new DefaultLoadHandler();
  private FullScreenHandler fullScreenHandler;
  private volatile String url = "about:blank";
  private volatile String html = "";
  private volatile boolean fromHtml = true;
  private volatile JSObject window = new JSObject();
  private volatile DOMDocument document;
  private volatile boolean disposed;
  private int width;
  private int height;

  public Browser() {
  }

  public Browser(BrowserType type) {
  }

  public static void invokeAndWaitFinishLoadingMainFrame(Browser browser, Callback<Browser> callback) {
    // In this stub the callback runs at once and nothing waits, unlike JxBrowser, which waits
    // after the callback until the main frame has finished loading.
    callback.invoke(browser); // loads are synchronous: it has ended by now
  }

  public void loadURL(String url) {
    if (disposed || loadHandler.onLoad(new LoadParams(url))) {
      return;
    }
    loadListeners.forEach(l -> l.onStartLoadingFrame(new StartLoadingEvent(this, url)));
    String page;
    try {
      boolean isUrl = url.matches("(?i)(https?|file):.*");
      URLConnection c = (isUrl ? new URL(url) : Paths.get(url).toUri().toURL()).openConnection();
      c.setConnectTimeout(5000);
      c.setReadTimeout(5000);
      try (InputStream in = c.getInputStream()) {
        page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
    } catch (Exception e) {
      LoggerProvider.getBrowserLogger().log(Level.CONFIG, "load failed: " + url + ": " + e);
      loadListeners.forEach(l -> l.onFailLoadingFrame(new FailLoadingEvent(this, url)));
      return;
    }
    show(url, page, false);
  }

  public void loadHTML(String html) {
    if (disposed) {
      return;
    }
    loadListeners.forEach(l -> l.onStartLoadingFrame(new StartLoadingEvent(this, "about:blank")));
    show("about:blank", html, true);
  }

  private void show(String url, String html, boolean fromHtml) {
    this.url = url;
    this.html = html;
    this.fromHtml = fromHtml;
    document = null;
    window = new JSObject();
    scriptContextListeners.forEach(l -> l.onScriptContextCreated(new ScriptContextEvent(this)));
    loadListeners.forEach(l -> l.onFinishLoadingFrame(new FinishLoadingEvent(this, url)));
  }

  public void reloadIgnoringCache() {
    if (fromHtml) {
      loadHTML(html);
    } else {
      loadURL(url);
    }
  }

  public String getURL() {
    return url;
  }

  public String getHTML() {
    return html;
  }

  public void executeJavaScript(String script) {
    // In this stub the script is only logged and never run, unlike JxBrowser, which runs it in the
    // page.
    LoggerProvider.getBrowserLogger().log(Level.CONFIG, "no JavaScript in stand-in, skipped: {0}", script);
  }

  public JSValue executeJavaScriptAndReturnValue(String name) {
    // In this stub only "window" or a property name of the window object is looked up, unlike
    // JxBrowser, which evaluates the string as JavaScript.
    return "window".equals(name) ? window : window.getProperty(name);
  }

  public JSContext getJSContext() {
    return new JSContext();
  }

  public DOMDocument getDocument() {
    DOMDocument doc = document;
    if (doc == null) {
      doc = new DOMDocument(Jsoup.parse(html, url));
      document = doc;
    }
    return doc;
  }

  public List<Long> getFramesIds() {
    return List.of(MAIN_FRAME_ID);
  }

  public DOMDocument getDocument(long frameId) {
    return getDocument();
  }

  public void addLoadListener(LoadListener listener) {
    loadListeners.add(listener);
  }

  public void addScriptContextListener(ScriptContextListener listener) {
    scriptContextListeners.add(listener);
  }

  public void addConsoleListener(ConsoleListener listener) {
    consoleListeners.add(listener);
  }

  public void setFullScreenHandler(FullScreenHandler handler) {
    fullScreenHandler = handler;
  }

  public void setLoadHandler(LoadHandler handler) {
    loadHandler = handler;
  }

  public BrowserPreferences getPreferences() {
    return preferences;
  }

  public CacheStorage getCacheStorage() {
    return cacheStorage;
  }

  public CookieStorage getCookieStorage() {
    return cookieStorage;
  }

  public WebStorage getSessionWebStorage() {
    return sessionWebStorage;
  }

  public WebStorage getLocalWebStorage() {
    return localWebStorage;
  }

  public String getRemoteDebuggingURL() {
    for (String s : BrowserPreferences.getChromiumSwitches()) {
      if (s.startsWith("--remote-debugging-port=")) {
        return "http://localhost:" + s.substring("--remote-debugging-port=".length());
      }
    }
    return null;
  }

  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public void dispose() {
    disposed = true;
  }
}

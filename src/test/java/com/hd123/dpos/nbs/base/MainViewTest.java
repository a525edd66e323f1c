/*
 * Assembles the main window the way the application does: a JFrame holding a BrowserView, with key
 * and load adapters and BrowserBridge initialised from properties whose default.url points at a
 * free local port. The first test loads that URL while nothing listens and expects the disconnect
 * page with the image embedded as base64. It then starts a server, reloads through the bridge and
 * expects the real page, with the view as the first component. The second test checks that Ctrl+F5
 * alone does not reload and that Ctrl+Alt+F5 reloads the same URL once.
 */
package com.hd123.dpos.nbs.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hd123.dpos.nbs.bridge.BrowserBridge;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.sun.net.httpserver.HttpServer;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 主窗口的页面视图：如 DBrowserMain 所接 */
public class MainViewTest {
  /**
   * images/disconnect.jpg is read from this folder, and its bytes must equal what the disconnect
   * page embeds.
   */
  private static final String INSTALL_DIR = "src/main/resources";
  private static final String PAGE = "<html><body>dpos</body></html>";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private JFrame frame = new JFrame();
  private Browser browser = new Browser();
  private BrowserView view = new BrowserView(browser);
  private HttpServer server;
  private String url;

  @Before
  public void setUp() throws Exception {
    int port;
    // Binding port 0 yields a free port, and closing the socket frees it again; until startServer
    // binds it, nothing listens and loads of url fail.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    url = "http://127.0.0.1:" + port + "/dpos-web/";
    try (FileWriter out = new FileWriter(new File(tmp.getRoot(), "dbrowser.properties"))) {
      out.write("default.url=" + url + "\n");
    }
    PropertiesUtils.init(tmp.getRoot().getPath());
    // Points the program at the same folder the test reads the disconnect image from.
    System.setProperty("dbrowser.install.dir", INSTALL_DIR);
    BrowserBridge.getInstance().init(frame, browser);
    view.addKeyListener(new BrowserKeyAdapter("DPOS_DEBUG", browser, frame));
    browser.addLoadListener(new BrowserLoadAdapter(browser, frame, view));
    frame.add(view, BorderLayout.CENTER);
  }

  @After
  public void tearDown() {
    if (server != null) {
      server.stop(0);
    }
    frame.dispose();
  }

  private void startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(
        url.replaceAll(".*:(\\d+)/.*", "$1"))), 0);
    // The context path equals the path part of url, so the page the browser loads is served here.
    server.createContext("/dpos-web/", ex -> {
      byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
      // The declared length is the exact UTF-8 byte count, which is what lets getHTML compare
      // equal to PAGE.
      ex.sendResponseHeaders(200, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.start();
  }

  @Test
  public void unreachablePosPageShowsDisconnectPageUntilItLoadsAgain() throws Exception {
    browser.loadURL(url);

    String image = Base64.getEncoder()
        .encodeToString(Files.readAllBytes(Paths.get(INSTALL_DIR, "images/disconnect.jpg")));
    // The disconnect page must contain the image as a JPEG data URI built from the file's base64
    // encoding.
    assertTrue(browser.getHTML().contains("data:image/jpeg;base64," + image));
    // The frame is shown even though the page could not be loaded.
    assertTrue(frame.isVisible());

    startServer();
    BrowserBridge.getInstance().reload();
    assertEquals(PAGE, browser.getHTML());
    // After the reload the content pane's first component is the BrowserView.
    assertEquals(view, frame.getContentPane().getComponent(0));
  }

  @Test
  public void ctrlAltF5ReloadsThePage() throws Exception {
    startServer();
    browser.loadURL(url);
    // The counter is attached after the initial load, so it counts only frame loads started by the
    // key presses below.
    AtomicInteger loads = new AtomicInteger();
    browser.addLoadListener(new LoadAdapter() {
      @Override
      public void onStartLoadingFrame(StartLoadingEvent event) {
        loads.incrementAndGet();
      }
    });

    press(KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_F5);
    // Ctrl+F5 without Alt must start no load.
    assertEquals(0, loads.get());
    press(KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_F5);
    assertEquals(1, loads.get());
    // The reload keeps the same URL.
    assertEquals(url, browser.getURL());
  }

  /** A key pressed in the page: an event dispatched to the view's widget, as a typed key arrives. */
  private void press(int modifiers, int key) {
    // The view's first child is the widget that receives keyboard input; dispatchEvent delivers
    // the event synchronously on the calling thread.
    Component page = view.getComponent(0);
    page.dispatchEvent(new KeyEvent(page, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
        modifiers, key, KeyEvent.CHAR_UNDEFINED));
  }
}

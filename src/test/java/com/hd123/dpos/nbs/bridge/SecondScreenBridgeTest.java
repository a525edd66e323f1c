/*
 * Exercises the seconddisplay and subview objects that JsBridge exposes to page script, on a
 * machine with a second screen. setUp writes properties naming a default media image and a
 * customer page file. It also registers a dbrowser JS object whose show function records its first
 * argument into calls. bridge loads an empty page in a fresh Browser with JsBridge as
 * script-context listener and returns the named global as a Java object. The other helpers flush
 * the Swing event thread, then find the full-screen window on the non-default screen or read its
 * internal frames and their text.
 */
package com.hd123.dpos.nbs.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hd123.dpos.nbs.JsBridge;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.JSFunction;
import com.teamdev.jxbrowser.chromium.JSObject;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecondScreenBridgeTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Holds the first argument of each show call in order; a copy-on-write list because the
   * callbacks are not made on the test thread.
   */
  private final List<Object> calls = new CopyOnWriteArrayList<>();
  private String page;

  @Before
  public void setUp() throws Exception {
    Files.write(tmp.newFile("dbrowser.properties").toPath(), "media.img=default-ad.png\n".getBytes());
    PropertiesUtils.init(tmp.getRoot().getPath());
    page = tmp.newFile("page.html").getPath();
    Files.write(new File(page).toPath(), "<html><body>customer page</body></html>".getBytes());
    JSObject dbrowser = new JSObject();
    dbrowser.setProperty("show", new JSFunction(args -> calls.add(args[0])));
    JsBridge.getInstance().register("dbrowser", dbrowser);
  }

  private static Object bridge(String name) {
    Browser browser = new Browser();
    // The listener is added before loading, so the registered objects are present in the page's
    // script context when the global is read.
    browser.addScriptContextListener(JsBridge.getInstance());
    browser.loadHTML("<html></html>");
    return browser.executeJavaScriptAndReturnValue(name).asJavaObject();
  }

  private static Window secondScreenWindow() throws Exception {
    SwingUtilities.invokeAndWait(() -> { });
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    // Returns the full-screen window of the first device that is not the default screen, or null
    // when there is only one screen.
    for (GraphicsDevice d : ge.getScreenDevices()) {
      if (d != ge.getDefaultScreenDevice()) {
        Window w = d.getFullScreenWindow();
        // The window must belong to that device, and its top-left corner must lie inside that
        // device's bounds.
        assertEquals(d, w.getGraphicsConfiguration().getDevice());
        assertTrue(d.getDefaultConfiguration().getBounds().contains(w.getLocationOnScreen()));
        return w;
      }
    }
    return null;
  }

  private static JInternalFrame[] frames(Window w) {
    // Expects the window to be a JDialog whose content pane has a JDesktopPane as its first
    // component.
    return ((JDesktopPane) ((JDialog) w).getContentPane().getComponent(0)).getAllFrames();
  }

  private static String shown(JInternalFrame frame) throws Exception {
    SwingUtilities.invokeAndWait(() -> { });
    return ((JEditorPane) frame.getContentPane().getComponent(0)).getText();
  }

  @Test
  public void seconddisplayShowsThePageOnTheSecondScreenAndHandsItData() throws Exception {
    SecondDisplayBridge seconddisplay = (SecondDisplayBridge) bridge("seconddisplay");
    seconddisplay.open(page);
    Window w = secondScreenWindow();
    assertTrue(w.isShowing());
    assertEquals(1024, w.getWidth());
    assertTrue(shown(frames(w)[0]).contains("customer page"));

    seconddisplay.updateData("show", "{\"total\":12}");
    SwingUtilities.invokeAndWait(() -> { });
    // updateData passes the JSON string unchanged as one argument to dbrowser.show, exactly once.
    assertEquals(List.of("{\"total\":12}"), calls);

    seconddisplay.updateLayout("");
    // updateLayout with an empty argument switches the frame to the media.img image from the
    // properties.
    assertTrue(shown(frames(w)[0]).contains("default-ad.png"));
    seconddisplay.close();
    seconddisplay.open(page);
    assertTrue(shown(frames(secondScreenWindow())[0]).contains("customer page"));
    // Opening again after close shows a new window, and the old one is disposed.
    assertFalse(w.isDisplayable());
  }

  @Test
  public void subviewLaysOutTheFramesOfEachModel() throws Exception {
    List<String> scripts = new CopyOnWriteArrayList<>();
    // Setting the browser logger to CONFIG makes it publish records; the first parameter of each
    // record is kept as the text of an executed script.
    java.util.logging.Logger log = LoggerProvider.getBrowserLogger();
    log.setLevel(Level.CONFIG);
    log.addHandler(new Handler() {
      public void publish(LogRecord r) {
        if (r.getParameters() != null) {
          scripts.add(String.valueOf(r.getParameters()[0]));
        }
      }
      public void flush() { }
      public void close() { }
    });
    SubViewBridge subview = (SubViewBridge) bridge("subview");
    subview.openSideScreen("{titleHtml:'" + page + "',detailHtml:'" + page + "'}");
    Window w = secondScreenWindow();
    // With title and detail pages the title takes 634x63 at the top left, the detail fills the 705
    // px below it (63 + 705 = 768), and a third frame starts at x 634.
    assertEquals(Set.of(new Rectangle(0, 0, 634, 63), new Rectangle(634, 0, 1024, 768),
        new Rectangle(0, 63, 634, 705)), visibleBounds(w));
    subview.setSideScreenData("show", "sale");
    SwingUtilities.invokeAndWait(() -> { });
    // One setSideScreenData call produced two show calls in this layout.
    assertEquals(List.of("sale", "sale"), calls);

    subview.openSideScreen("{titleHtml:'" + page + "',model:'advertisement',"
        + "advertisements:{images:['http://127.0.0.1/a.png'],stayTimes:4}}");
    // In the advertisement model the title spans the full 1024 width at 204 px high, with the ad
    // frame starting directly below it at y 204.
    assertEquals(Set.of(new Rectangle(0, 0, 1024, 204), new Rectangle(0, 204, 1024, 768)),
        visibleBounds(w));
    // stayTimes is seconds and becomes milliseconds in the generated script: 4 gives 'time':4000.
    assertTrue(scripts.contains("mediaList = [{'url':\"http://127.0.0.1/a.png\",'time':4000}];"));
    subview.setSideScreenData("show", "ad");
    SwingUtilities.invokeAndWait(() -> { });
    // In the advertisement layout the same call produced only one more show call.
    assertEquals(List.of("sale", "sale", "ad"), calls);
    subview.closeSideScreen();
    subview.openSideScreen("{titleHtml:'" + page + "'}");
    assertTrue(secondScreenWindow().isShowing());
    // Reopening after closeSideScreen shows a new window and disposes the old one.
    assertFalse(w.isDisplayable());
  }

  private static Set<Rectangle> visibleBounds(Window w) throws Exception {
    SwingUtilities.invokeAndWait(() -> { });
    Set<Rectangle> bounds = new HashSet<>();
    for (JInternalFrame f : frames(w)) {
      // Hidden frames are skipped so only the current model's layout is compared, and using a set
      // makes the frame order irrelevant.
      if (f.isVisible()) {
        bounds.add(f.getBounds());
      }
    }
    return bounds;
  }
}

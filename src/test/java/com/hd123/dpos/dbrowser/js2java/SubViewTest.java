/*
 * Exercises the SubView singleton. It opens the side screen in advertisement mode and checks which
 * image the video browser shows and that only non-default screens get a full-screen window. It
 * then checks that setSideScreenData reaches a function on the title page's window.dbrowser and
 * that advancing shows the other image. Finally it waits for the file writer thread to save the
 * play count as a .dat file. At least two screens are needed.
 */
package com.hd123.dpos.dbrowser.js2java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hd123.dpos.dbrowser.entity.MediaCount;
import com.hd123.dpos.dbrowser.file.FileRoot;
import com.hd123.dpos.dbrowser.file.FileWriteThread;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.JSFunction;
import com.teamdev.jxbrowser.chromium.JSObject;
import com.teamdev.jxbrowser.chromium.dom.By;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SubViewTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Two empty invokeAndWait calls drain the Swing event queue twice. Work posted while the first
   * batch runs is also done before the DOM is read.
   */
  private static String shownImage(SubView subview) throws Exception {
    SwingUtilities.invokeAndWait(() -> { });
    SwingUtilities.invokeAndWait(() -> { });
    return subview.browserVideo.getDocument().findElement(By.id("tulip")).getAttribute("src");
  }

  @Test
  public void openSideScreenShowsTheAdvertsInTurnAndCountsEach() throws Exception {
    System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
    // media.img is the only key written, so every other string getter returns null.
    Files.write(tmp.newFile("dbrowser.properties").toPath(), "media.img=default-ad.png\n".getBytes());
    PropertiesUtils.init(tmp.getRoot().getPath());
    File title = tmp.newFile("title.html");
    SubView subview = SubView.getInstance(); // window.subview of the old program's pages

    subview.openSideScreen("{model:'advertisement',titleHtml:'" + title + "',advertisements:"
        + "{images:['http://127.0.0.1/1.png','http://127.0.0.1/2.png'],stayTimes:5}}");
    // the list is played from its end, as the new program's image page does
    assertEquals("http://127.0.0.1/2.png", shownImage(subview));
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    for (GraphicsDevice d : ge.getScreenDevices()) {
      // Each non-default screen should hold a full-screen window, and the default screen none.
      assertEquals(d != ge.getDefaultScreenDevice(), d.getFullScreenWindow() != null);
    }
    GraphicsDevice second = ge.getScreenDevices()[1];
    Window w = second.getFullScreenWindow();
    assertEquals(second, w.getGraphicsConfiguration().getDevice());
    // The window's top-left corner must lie inside the second screen's bounds, so it is placed on
    // that screen and not merely tied to it.
    assertTrue(second.getDefaultConfiguration().getBounds().contains(w.getLocationOnScreen()));

    // The JSFunction callback may run off the test thread, so a thread-safe list collects its
    // arguments.
    List<Object> got = new CopyOnWriteArrayList<>();
    JSObject dbrowser = new JSObject(); // the title page's own functions
    dbrowser.setProperty("show", new JSFunction(a -> got.add(a[0])));
    subview.browsersub.executeJavaScriptAndReturnValue("window").asObject()
        .setProperty("dbrowser", dbrowser);
    subview.setSideScreenData("show", "ad");
    // Flushes the event queue so the page call has happened before the list is checked.
    SwingUtilities.invokeAndWait(() -> { });
    assertEquals(List.of("ad"), got);

    subview.playNextVideoAndReport2(); // what the page's timer calls after the stay time
    assertEquals("http://127.0.0.1/1.png", shownImage(subview));

    new File(FileRoot.ROOT_PATH).mkdirs(); // the writer makes only the last folder level itself
    FileWriteThread writer = FileWriteThread.getInstance();
    // A daemon writer cannot keep the JVM running after the test.
    writer.setDaemon(true);
    writer.start();
    long end = System.currentTimeMillis() + 5000;
    while (true) {
      try (Stream<Path> files = Files.walk(new File(FileRoot.ROOT_PATH).toPath())) {
        Optional<Path> dat = files.filter(f -> f.toString().endsWith(".dat")).findFirst();
        // dat.get() throws until a .dat file exists; that, or a read of a half-written file, lands
        // in the catch below and is retried.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(dat.get().toFile()))) {
          // stayTimes:5 in the open call leads to an expected playTime of 5000, the seconds as
          // milliseconds.
          assertEquals(5000L, ((MediaCount) in.readObject()).getPlayTime());
          break;
        }
      } catch (Exception e) {
        // Failures are retried every 50 ms until the 5 s deadline; after that the assertion fails
        // with the last exception's text.
        assertTrue(e.toString(), System.currentTimeMillis() < end);
        Thread.sleep(50);
      }
    }
  }
}

/*
 * Spawns this class's main in a child JVM with DISPLAY set to a single-screen display. There main
 * drives SecondDisplayBridge and SubViewBridge through open, update and close, then calls the
 * SubView facade's openSideScreen. It exits 1 if any thread threw an uncaught exception or any
 * window is displayable, and 0 otherwise. The parent test asserts exit code 0, using the child's
 * output as the failure message, and is skipped when ONE_SCREEN_DISPLAY is unset.
 */
package com.hd123.dpos.nbs.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeNotNull;

import com.hd123.dpos.dbrowser.js2java.SubView;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Runs {@link #main} in a JVM of its own on the one-screen X display named by ONE_SCREEN_DISPLAY. */
public class OneScreenTest {
  @Test
  public void nothingOpensOnOneScreen() throws Exception {
    String display = System.getenv("ONE_SCREEN_DISPLAY");
    assumeNotNull(display);
    // The child uses the same Java, the same classpath and the same log.dbrowser property as the
    // test JVM.
    ProcessBuilder child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-Dlog.dbrowser=" + System.getProperty("log.dbrowser"),
        "-cp", System.getProperty("java.class.path"), OneScreenTest.class.getName());
    child.environment().put("DISPLAY", display);
    // Merging stderr into stdout and reading it all before waitFor keeps the child from blocking
    // on a full pipe.
    Process p = child.redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // The child's combined output becomes the assertion message, so a stack trace or an
    // opened-window line shows up on failure.
    assertEquals(out, 0, p.waitFor());
  }

  public static void main(String[] args) throws Exception {
    List<Throwable> raised = new CopyOnWriteArrayList<>();
    // Collects exceptions thrown on any thread, including the Swing event thread, since a failure
    // there would not reach main.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> raised.add(e));
    String json = "{titleHtml:'" + new File("title.html").getAbsolutePath()
        + "',model:'advertisement',advertisements:{images:['http://127.0.0.1/1.png'],stayTimes:5}}";
    SecondDisplayBridge seconddisplay = SecondDisplayBridge.getInstance();
    seconddisplay.open("");
    seconddisplay.updateLayout("");
    seconddisplay.updateData("show", "x");
    seconddisplay.close();
    SubViewBridge subview = SubViewBridge.getInstance();
    subview.openSideScreen(json);
    subview.setSideScreenData("show", "x");
    subview.closeSideScreen();
    // An empty task on the event thread waits until work queued by the calls above has run, so
    // raised is complete when checked.
    SwingUtilities.invokeAndWait(() -> { });
    if (!raised.isEmpty()) {
      raised.get(0).printStackTrace();
      System.exit(1);
    }
    SubView.getInstance().openSideScreen(json); // the old program's window.subview
    // Two empty rounds let an event-thread task queued by an earlier event-thread task also run
    // before the windows are checked.
    SwingUtilities.invokeAndWait(() -> { });
    SwingUtilities.invokeAndWait(() -> { });
    for (Window w : Window.getWindows()) {
      // Any displayable window counts as opened, even one never made visible.
      if (w.isDisplayable()) {
        System.out.println("opened: " + w);
        System.exit(1);
      }
    }
    System.exit(0);
  }
}

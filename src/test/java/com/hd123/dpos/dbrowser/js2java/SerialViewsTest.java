/*
 * Drives the LED view and the scales serial object exposed to a page against two pseudo-terminals,
 * one per device. show is expected to write one frame to the LED port, and ClosePort a reset
 * frame. Weight text written to the scales device should come back from get as JSON.
 */
package com.hd123.dpos.dbrowser.js2java;

import static com.hd123.dpos.nbs.device.Pty.assertFrame;
import static org.junit.Assert.assertEquals;

import com.hd123.dpos.dbrowser.swing.CommonAdapter;
import com.hd123.dpos.nbs.device.Pty;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.Browser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SerialViewsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void windowLedWritesFramesAndScalesSerialGivesTheWeight() throws Exception {
    System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
    try (Pty led = new Pty(tmp.getRoot(), "l"); Pty scales = new Pty(tmp.getRoot(), "s")) {
      // Both pty ports are listed, joined with the path separator, so the serial library may open
      // either of them.
      System.setProperty("gnu.io.rxtx.SerialPorts", led.port + File.pathSeparator + scales.port);
      Files.write(tmp.getRoot().toPath().resolve("dbrowser.properties"),
          ("led.com=" + led.port + "\nscales.com=" + scales.port + "\n").getBytes());
      PropertiesUtils.init(tmp.getRoot().getPath());
      Browser browser = new Browser();
      browser.addScriptContextListener(CommonAdapter.scriptAdapter());
      browser.loadHTML("<html><body>pos</body></html>");
      LedView view = (LedView) browser.executeJavaScriptAndReturnValue("led").asJavaObject();
      ScalesSerial serial =
          (ScalesSerial) browser.executeJavaScriptAndReturnValue("scalesserial").asJavaObject();

      // The test reads what was sent to the LED port and writes into the scales port through each
      // pty's device path.
      try (InputStream in = new FileInputStream(led.device);
          OutputStream out = new FileOutputStream(scales.device)) {
        view.show(3, "7");
        // For show(3, "7") the expected frame carries 3 and the value padded to two decimals,
        // 7.00.
        assertFrame("\033s3\033QA7.00\r", in);
        view.ClosePort();
        assertFrame("\033s0\033QA0.00\r", in);

        out.write("  1.250kg".getBytes());
        String json = "{}";
        // The weight arrives asynchronously, so get is polled every 20 ms up to 250 times, about 5
        // s; "{}" means no reading yet.
        for (int i = 0; i < 250 && "{}".equals(json); i++, Thread.sleep(20)) {
          json = serial.get();
        }
        assertEquals("{\"weight\":\"1.250\"}", json);
      } finally {
        // The scales port is closed in finally so that a failed assertion does not leave it open
        // when the ptys close.
        serial.ClosePort();
      }
    }
  }
}

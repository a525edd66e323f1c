package com.hd123.dpos.dbrowser.js2java;

import static org.junit.Assert.assertEquals;

import com.hd123.dpos.dbrowser.swing.CommonAdapter;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.Browser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SerialViewsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  private final List<Process> socats = new ArrayList<>();

  @After
  public void tearDown() {
    socats.forEach(Process::destroy);
  }

  /** A socat pty pair: the program's end (short, unique name for RXTX), the device's end + "-device". */
  private String pty(String name) throws Exception {
    String port = new File(tmp.getRoot(), name + ProcessHandle.current().pid()).getPath();
    socats.add(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port,
        "pty,raw,echo=0,link=" + port + "-device").start());
    for (int i = 0; i < 100 && !new File(port + "-device").exists(); i++) {
      Thread.sleep(50);
    }
    return port;
  }

  @Test
  public void windowLedWritesFramesAndScalesSerialGivesTheWeight() throws Exception {
    System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
    String led = pty("l");
    String scales = pty("s");
    System.setProperty("gnu.io.rxtx.SerialPorts", led + File.pathSeparator + scales);
    Files.write(tmp.getRoot().toPath().resolve("dbrowser.properties"),
        ("led.com=" + led + "\nscales.com=" + scales + "\n").getBytes());
    PropertiesUtils.init(tmp.getRoot().getPath());
    Browser browser = new Browser();
    browser.addScriptContextListener(CommonAdapter.scriptAdapter());
    browser.loadHTML("<html><body>pos</body></html>");
    LedView view = (LedView) browser.executeJavaScriptAndReturnValue("led").asJavaObject();
    ScalesSerial serial =
        (ScalesSerial) browser.executeJavaScriptAndReturnValue("scalesserial").asJavaObject();

    try (InputStream in = new FileInputStream(led + "-device");
        OutputStream out = new FileOutputStream(scales + "-device")) {
      view.show(3, "7");
      assertFrame("\033s3\033QA7.00\r", in);
      view.ClosePort();
      assertFrame("\033s0\033QA0.00\r", in);

      out.write("  1.250kg".getBytes());
      String json = "{}";
      for (int i = 0; i < 250 && "{}".equals(json); i++, Thread.sleep(20)) {
        json = serial.get();
      }
      assertEquals("{\"weight\":\"1.250\"}", json);
    }
    serial.ClosePort();
  }

  private static void assertFrame(String expected, InputStream in) throws Exception {
    int n = expected.length();
    byte[] b = new byte[n];
    int got = 0;
    for (int i = 0; i < 250 && got < n; i++, Thread.sleep(20)) {
      got += in.read(b, got, Math.min(n - got, in.available()));
    }
    assertEquals(expected, new String(b, 0, got, "ISO-8859-1"));
  }
}

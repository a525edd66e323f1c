/*
 * Uses one pseudo-terminal as both led.com and scales.com and exposes the bridges to a page
 * through the JsBridge listener. In the LED test, led2.open() should use the configured port and
 * write frames. led.open should report a code through its callback: one for a missing port,
 * another for an empty baud rate, and "0" on success. In the scales test, get should report the
 * scale as not enabled before open, hand out each weight once, warn on an invalid reading and skip
 * a non-kg frame. read should report the scale as not enabled again after close.
 */
package com.hd123.dpos.nbs;

import static com.hd123.dpos.nbs.device.Pty.assertFrame;
import static org.junit.Assert.assertEquals;

import com.hd123.dpos.nbs.bridge.LedBridge;
import com.hd123.dpos.nbs.bridge.LedViewBridge;
import com.hd123.dpos.nbs.bridge.ScalesBridge;
import com.hd123.dpos.nbs.bridge.ScalesSerialBridge;
import com.hd123.dpos.nbs.device.Pty;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.JSFunction;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JsBridgeSerialTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * A new pty for each test, closed in tearDown.
   */
  private Pty pty;
  private Browser browser;

  @Before
  public void setUp() throws Exception {
    // nrjavaserial unpacks its native library under java.io.tmpdir
    System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
    pty = new Pty(tmp.getRoot(), "p");
    // Only this pty's port is listed for the serial library.
    System.setProperty("gnu.io.rxtx.SerialPorts", pty.port);
    Files.write(tmp.getRoot().toPath().resolve("dbrowser.properties"),
        ("led.com=" + pty.port + "\nscales.com=" + pty.port + "\n").getBytes());
    PropertiesUtils.init(tmp.getRoot().getPath());
    browser = new Browser();
    browser.addScriptContextListener(JsBridge.getInstance());
    browser.loadHTML("<html><body>pos</body></html>");
  }

  @After
  public void tearDown() {
    ((LedViewBridge) page("led")).close();
    ((ScalesBridge) page("scales")).close();
    pty.close();
  }

  private Object page(String name) {
    return browser.executeJavaScriptAndReturnValue(name).asJavaObject();
  }

  private static String result(BlockingQueue<Object> callback) throws Exception {
    // Waits up to 10 s; a missing callback yields null and fails the assertion instead of hanging.
    return (String) callback.poll(10, TimeUnit.SECONDS);
  }

  @Test
  public void ledOpensThePortAndWritesEachFrame() throws Exception {
    try (InputStream in = new FileInputStream(pty.device)) {
      LedBridge led2 = (LedBridge) page("led2");
      led2.open(); // led.com
      led2.showPrice("");
      assertFrame("\033s1\033QA0.00\r", in);
      led2.close();
      assertFrame("\033s0\033QA0.00\r", in);

      // Capacity 2 leaves room for the three callbacks, since each one is taken before the next
      // open.
      BlockingQueue<Object> callback = new ArrayBlockingQueue<>(2);
      LedViewBridge led = (LedViewBridge) page("led");
      // Appending "-none" names a port that is not listed; the expected codes are "1" here, "3"
      // for an empty baud rate and "0" for a good open.
      led.open(pty.port + "-none", "2400", new JSFunction(args -> callback.add(args[0])));
      assertEquals("1", result(callback));
      led.open(pty.port, "", new JSFunction(args -> callback.add(args[0])));
      assertEquals("3", result(callback));
      led.open(pty.port, "2400", new JSFunction(args -> callback.add(args[0])));
      assertEquals("0", result(callback));
      led.show(2, "12.3");
      assertFrame("\033s2\033QA12.30\r", in);
    }
  }

  @Test
  public void scalesGiveTheLastWeightOnce() throws Exception {
    ScalesSerialBridge scales = (ScalesSerialBridge) page("scalesserial");
    // Before open, get reports the scale as not enabled.
    assertEquals("{\"errorMsg\":\"未启用电子秤\"}", scales.get());
    BlockingQueue<Object> callback = new ArrayBlockingQueue<>(1);
    scales.open(pty.port, "", new JSFunction(args -> callback.add(args[0])));
    assertEquals("3", result(callback));
    scales.open(pty.port, "9600", new JSFunction(args -> callback.add(args[0])));
    assertEquals("0", result(callback));
    try (FileOutputStream out = new FileOutputStream(pty.device)) {
      assertEquals("{\"weight\":\"1.250\"}", weight(out, "S  1.250kg"));
      // A second get with no new data gives "{}", so each weight is handed out once.
      assertEquals("{}", scales.get());
      // The reading "--.-" comes back as a warning, with the raw text as the weight.
      assertEquals("{\"warnMsg\":\"非法串口数据：--.-\",\"weight\":\"--.-\"}", weight(out, "  --.-kg"));
      out.write("S   125 g".getBytes()); // 不是公斤的一帧
      // The pause gives the non-kg frame time to be read; the next check expects it to be skipped
      // and the last kg weight to win.
      Thread.sleep(300);
      assertEquals("{\"weight\":\"1.250\"}", weight(out, "S  1.250kg\r\n".repeat(100)));
    }
    ((ScalesBridge) page("scales")).close();
    // After close, read reports the scale as not enabled again.
    assertEquals("{\"errorMsg\":\"未启用电子秤\"}", ((ScalesBridge) page("scales")).read());
  }

  private String weight(FileOutputStream out, String data) throws Exception {
    out.write(data.getBytes());
    String json = "{}";
    // Polls the scales page object every 20 ms up to 250 times and returns "{}" if nothing
    // arrived.
    for (int i = 0; i < 250 && "{}".equals(json); i++, Thread.sleep(20)) {
      json = ((ScalesBridge) page("scales")).read();
    }
    return json;
  }
}

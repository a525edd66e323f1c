/*
 * Expects the page's scales serial object to answer get with a connection-error JSON when
 * scales.com in dbrowser.properties names a port that the serial library does not list.
 */
package com.hd123.dpos.dbrowser.js2java;

import static org.junit.Assert.assertEquals;

import com.hd123.dpos.dbrowser.swing.CommonAdapter;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.Browser;

import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScalesSerialMissingPortTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void scalesSerialWithoutItsPortSaysSo() throws Exception {
    System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
    // gnu.io.rxtx.SerialPorts limits which ports the serial library enumerates. Pointing it at a
    // nonexistent path leaves the configured scales path unlisted.
    System.setProperty("gnu.io.rxtx.SerialPorts", tmp.getRoot() + "/none");
    Files.write(tmp.getRoot().toPath().resolve("dbrowser.properties"),
        ("scales.com=" + tmp.getRoot() + "/scales\n").getBytes());
    // init runs after the file is written, since PropertiesUtils reads the file only inside init.
    PropertiesUtils.init(tmp.getRoot().getPath());
    Browser browser = new Browser();
    browser.addScriptContextListener(CommonAdapter.scriptAdapter());
    browser.loadHTML("<html><body>pos</body></html>");
    ScalesSerial serial =
        (ScalesSerial) browser.executeJavaScriptAndReturnValue("scalesserial").asJavaObject();

    assertEquals("{\"errorMsg\":\"串口连接异常!\"}", serial.get());
  }
}

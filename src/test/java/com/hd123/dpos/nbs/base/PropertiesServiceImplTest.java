/*
 * Writes audit and js log settings into dbrowser.properties and checks that PropertiesBridge and
 * the JavaObject facade both return each set as a JS object with url, userName and password.
 */
package com.hd123.dpos.nbs.base;

import static org.junit.Assert.assertEquals;

import com.hd123.dpos.dbrowser.js2java.JavaObject;
import com.hd123.dpos.nbs.bridge.PropertiesBridge;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.JSObject;

import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesServiceImplTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Expects the property keys <name>.log.url, .username and .password to map to url, userName and
   * password; for audit, audit.log.username=audit-user becomes userName audit-user.
   */
  private static void assertCfg(String name, Object cfg) {
    assertEquals(name + "-url", ((JSObject) cfg).getProperty("url").asJavaObject());
    assertEquals(name + "-user", ((JSObject) cfg).getProperty("userName").asJavaObject());
    assertEquals(name + "-pw", ((JSObject) cfg).getProperty("password").asJavaObject());
  }

  @Test
  public void logConfigsComeFromDbrowserProperties() throws Exception {
    StringBuilder props = new StringBuilder();
    // For audit this appends audit.log.url=audit-url, audit.log.username=audit-user and
    // audit.log.password=audit-pw.
    for (String name : new String[] {"audit", "js"}) {
      props.append(name + ".log.url=" + name + "-url\n" + name + ".log.username=" + name
          + "-user\n" + name + ".log.password=" + name + "-pw\n");
    }
    Files.write(tmp.newFile("dbrowser.properties").toPath(), props.toString().getBytes());
    PropertiesUtils.init(tmp.getRoot().getPath());
    Browser browser = new Browser();
    PropertiesBridge.getInstance().init(browser);
    // Only the browser is passed; the other two arguments are null.
    JavaObject.getInstance().init(null, browser, null);

    assertCfg("audit", PropertiesBridge.getInstance().getAuditLogCfg());
    assertCfg("js", PropertiesBridge.getInstance().getJsLogCfg());
    assertCfg("audit", JavaObject.getInstance().getAuditLogCfg());
    assertCfg("js", JavaObject.getInstance().getJsLogCfg());
  }
}

/*
 * Expects setStorageItem and removeStorageItem on the page's window.java to reach the appStorage
 * file under java.io.tmpdir. Each check opens a fresh Storage on that file, so only what is on
 * disk counts.
 */
package com.hd123.dpos.nbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hd123.dpos.dbrowser.js2java.Storage;
import com.hd123.dpos.nbs.bridge.JavaObjectBridge;
import com.teamdev.jxbrowser.chromium.Browser;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JsBridgeStorageTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void storageItemsOfWindowJavaAreKeptInTheStorageFile() throws Exception {
    // Redirecting java.io.tmpdir puts appStorage inside the temporary folder.
    System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
    Browser browser = new Browser();
    browser.addScriptContextListener(JsBridge.getInstance());
    browser.loadHTML("<html><body>pos</body></html>");
    JavaObjectBridge java =
        (JavaObjectBridge) browser.executeJavaScriptAndReturnValue("java").asJavaObject();
    String file = new File(tmp.getRoot(), "appStorage").getPath();

    java.setStorageItem("localhost", "127.0.0.1");
    assertEquals("127.0.0.1", new Storage(file).getItem("localhost"));

    java.removeStorageItem("localhost");
    assertNull(new Storage(file).getItem("localhost"));
  }
}

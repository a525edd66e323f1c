/*
 * Points the Chromium data directory at a temp folder, puts a file in its log and tmp folders and
 * a local storage item in a browser. It then checks that cleanLog empties log, and that
 * cleanStorage empties tmp and removes the storage item.
 */
package com.hd123.dpos.nbs.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;

import java.io.File;

import javax.swing.JFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BrowserBridgeTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void cleanLogAndCleanStorageEmptyTheirFolders() throws Exception {
    // Set before the Browser is created; the log and tmp folders checked below are resolved under
    // this same root.
    BrowserPreferences.setChromiumDir(tmp.getRoot().getPath());
    new File(tmp.newFolder("log"), "dbrowser.log").createNewFile();
    new File(tmp.newFolder("tmp"), "appStorage").createNewFile();
    Browser browser = new Browser();
    browser.getLocalWebStorage().setItem("token", "t");
    BrowserBridge bridge = BrowserBridge.getInstance();
    bridge.init(new JFrame(), browser);

    bridge.cleanLog();
    // An empty array, not null, so the folder itself must still exist with only its contents
    // removed.
    assertArrayEquals(new String[0], new File(tmp.getRoot(), "log").list());

    bridge.cleanStorage();
    assertArrayEquals(new String[0], new File(tmp.getRoot(), "tmp").list());
    assertNull(browser.getLocalWebStorage().getItem("token"));
  }
}

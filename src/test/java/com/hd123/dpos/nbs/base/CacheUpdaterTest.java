/*
 * Expects the first upgrade to delete the Application Cache folder, clear the browser's cache
 * entry and record the jar version under dbrowser.version. Once that version is recorded, a second
 * upgrade should leave a newly cached entry alone.
 */
package com.hd123.dpos.nbs.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.hd123.dpos.dbrowser.util.SingletonUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CacheUpdaterTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void cacheIsClearedOnlyUntilTheJarVersionIsRecorded() throws Exception {
    // java.io.tmpdir and the Chromium dir both point inside the temporary folder.
    System.setProperty("java.io.tmpdir", tmp.newFolder("tmp").getPath());
    BrowserPreferences.setChromiumDir(tmp.getRoot().getPath() + "/chrome");
    File appCache = new File(BrowserPreferences.getDefaultDataDir(), "Application Cache");
    // A child folder is created, so the Application Cache folder is not empty when it is expected
    // to be deleted.
    new File(appCache, "index").mkdirs();
    Browser browser = new Browser();
    browser.getCacheStorage().put("http://pos/app.js", "v1");

    new CacheUpdater().upgrade(browser);
    assertFalse(appCache.exists());
    assertNull(browser.getCacheStorage().get("http://pos/app.js"));
    assertEquals(SingletonUtils.getVersion(), SingletonUtils.getStorage().getItem("dbrowser.version"));

    // Once the version is stored, the new entry v2 is expected to survive the second upgrade.
    browser.getCacheStorage().put("http://pos/app.js", "v2");
    new CacheUpdater().upgrade(browser);
    assertEquals("v2", browser.getCacheStorage().get("http://pos/app.js"));
  }
}

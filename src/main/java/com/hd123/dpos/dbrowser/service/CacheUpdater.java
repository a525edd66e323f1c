/*
 * Clears the browser's file and in-memory caches when the shared storage holds no recorded
 * version, then stores the current jar version so later runs skip the clearing. Both the check and
 * the write use the same storage key.
 */
package com.hd123.dpos.dbrowser.service;

import com.exe4j.runtime.util.FileUtil;
import com.hd123.dpos.dbrowser.util.SingletonUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缓存删除
 *
 */
public class CacheUpdater {
  private Logger logger = LoggerFactory.getLogger(getClass());

  /**
   * 升级方法
   * 
   * @param browser
   */
  public void upgrade(Browser browser) {
    try {
      String version = SingletonUtils.getStorage().getItem("dbrowser.version");
      // A null stored version triggers the clearing. A stored version that differs from the jar's
      // is only overwritten below and never clears anything.
      if (version == null) {
        // 未记录版本时，删除文件缓存
        File applicationCache = new File(BrowserPreferences.getDefaultDataDir(), "Application Cache");
        if (applicationCache.exists()) {
          logger.debug("delete Application Cache");
          FileUtil.deleteDirectory(applicationCache);
        }
        // 未记录版本时，删除jxb的内存缓存
        browser.getCacheStorage().clearCache();
      }

      String jarVersion = SingletonUtils.getVersion();
      // If getVersion returns null, nothing is stored, so the clearing repeats on every call.
      if (jarVersion != null && !jarVersion.equals(version)) {
        SingletonUtils.getStorage().setItem("dbrowser.version", jarVersion);
      }
    } catch (IOException e) {
      // An IOException while deleting the directory jumps here before the version is written, so
      // the next call tries the clearing again.
      logger.error("缓存更新异常", e);
    }
  }
}

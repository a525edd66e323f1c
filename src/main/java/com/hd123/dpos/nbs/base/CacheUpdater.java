/*
 * On a run where storage has no dbrowser.version entry, deletes Chromium's Application Cache
 * folder and clears the browser cache. It then records the current jar version so later runs skip
 * the wipe. An IOException while reading the version is logged and ends the update.
 */
package com.hd123.dpos.nbs.base;

import com.exe4j.runtime.util.FileUtil;
import com.hd123.dpos.dbrowser.util.SingletonUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缓存更新
 */
public class CacheUpdater {

    private Logger logger = LoggerFactory.getLogger(getClass());

    public void upgrade(Browser browser) {
        try {
            String version = SingletonUtils.getStorage().getItem("dbrowser.version");
            if (version == null) {
                File applicationCache = new File(BrowserPreferences.getDefaultDataDir(), "Application Cache");
                if (applicationCache.exists()) {
                    logger.debug("delete Application Cache");
                    FileUtil.deleteDirectory(applicationCache);
                }
                browser.getCacheStorage().clearCache();
            }
            String jarVersion = SingletonUtils.getVersion();
            // The entry is written only when the version changed. A null jar version leaves it
            // unset, so the wipe repeats on the next run.
            if (jarVersion != null && !jarVersion.equals(version)) {
                SingletonUtils.getStorage().setItem("dbrowser.version", jarVersion);
            }
        } catch (IOException e) {
            logger.error("缓存更新异常", e);
        }

    }
}

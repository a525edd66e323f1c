// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// Chromium switches and folders (static) and per-browser settings (stored only).
package com.teamdev.jxbrowser.chromium;

import java.io.File;

public class BrowserPreferences {
  private static String[] switches = {};
  private static String chromiumDir;
  private boolean applicationCacheEnabled = true;

  BrowserPreferences() {
  }

  public void setApplicationCacheEnabled(boolean enabled) {
    applicationCacheEnabled = enabled;
  }

  public static void setChromiumSwitches(String... values) {
    switches = values.clone();
  }

  static String[] getChromiumSwitches() {
    return switches;
  }

  public static void setChromiumDir(String dir) {
    chromiumDir = dir;
  }

  public static String getChromiumDir() {
    return chromiumDir != null ? chromiumDir
        : new File(System.getProperty("java.io.tmpdir"), "jxbrowser-chromium").getPath();
  }

  public static String getDefaultChromiumDir() {
    return getChromiumDir();
  }

  public static String getDefaultDataDir() {
    return new File(getChromiumDir(), "data").getPath();
  }
}

// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// the three java.util.logging loggers of the library.
package com.teamdev.jxbrowser.chromium;

import java.util.logging.Logger;

public class LoggerProvider {
  public static Logger getIPCLogger() {
    return Logger.getLogger("com.teamdev.jxbrowser.chromium.ipc");
  }

  public static Logger getBrowserLogger() {
    return Logger.getLogger("com.teamdev.jxbrowser.chromium.browser");
  }

  public static Logger getChromiumProcessLogger() {
    return Logger.getLogger("com.teamdev.jxbrowser.chromium.chromium");
  }
}

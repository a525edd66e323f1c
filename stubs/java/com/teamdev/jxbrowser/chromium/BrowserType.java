// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// browser kinds; the stand-in treats both alike.
package com.teamdev.jxbrowser.chromium;

public enum BrowserType {
  LIGHTWEIGHT, HEAVYWEIGHT
}

// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// names the stand-in as the product version.
package com.teamdev.jxbrowser.chromium;

public class ProductInfo {
  /**
   * Always this fixed text, unlike JxBrowser, which gives its own version number.
   */
  public static String getVersion() {
    return "6.x stand-in";
  }
}

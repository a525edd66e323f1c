// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// the URL a load handler is asked about.
package com.teamdev.jxbrowser.chromium;

public class LoadParams {
  private final String url;

  LoadParams(String url) {
    this.url = url;
  }

  public String getURL() {
    return url;
  }
}

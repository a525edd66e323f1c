// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// a load handler that lets every load through.
package com.teamdev.jxbrowser.chromium;

public class DefaultLoadHandler implements LoadHandler {
  public boolean onLoad(LoadParams params) {
    return false;
  }

  public boolean canNavigateOnBackspace() {
    return true;
  }
}

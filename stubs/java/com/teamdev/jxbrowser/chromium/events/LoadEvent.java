// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// base of the load events; every frame is the main frame here.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class LoadEvent extends BrowserEvent {
  private final String url;

  public LoadEvent(Browser browser, String url) {
    super(browser);
    this.url = url;
  }

  public boolean isMainFrame() {
    return true;
  }

  public String getValidatedURL() {
    return url;
  }
}

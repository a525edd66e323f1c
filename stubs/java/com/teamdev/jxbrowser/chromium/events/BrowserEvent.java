// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// base of the events a Browser fires.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class BrowserEvent {
  private final Browser browser;

  public BrowserEvent(Browser browser) {
    this.browser = browser;
  }

  public Browser getBrowser() {
    return browser;
  }
}

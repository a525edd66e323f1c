// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// fired when a load has failed.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class FailLoadingEvent extends LoadEvent {
  public FailLoadingEvent(Browser browser, String url) {
    super(browser, url);
  }
}

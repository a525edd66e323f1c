// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// fired when a load starts; never an error page here.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class StartLoadingEvent extends LoadEvent {
  public StartLoadingEvent(Browser browser, String url) {
    super(browser, url);
  }

  public boolean isErrorPage() {
    return false;
  }
}

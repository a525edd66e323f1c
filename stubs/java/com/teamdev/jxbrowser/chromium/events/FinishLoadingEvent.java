// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// fired when a load has finished.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class FinishLoadingEvent extends LoadEvent {
  public FinishLoadingEvent(Browser browser, String url) {
    super(browser, url);
  }
}

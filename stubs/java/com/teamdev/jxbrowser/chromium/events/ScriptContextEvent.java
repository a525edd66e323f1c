// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// fired when a loaded page gets its new window object.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class ScriptContextEvent extends BrowserEvent {
  public ScriptContextEvent(Browser browser) {
    super(browser);
  }
}

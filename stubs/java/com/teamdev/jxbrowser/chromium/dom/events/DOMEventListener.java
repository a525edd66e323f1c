// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// hears DOM events.
package com.teamdev.jxbrowser.chromium.dom.events;

public interface DOMEventListener {
  void handleEvent(DOMEvent event);
}

// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// something DOM events are fired at; dispatchEvent is false when prevented.
package com.teamdev.jxbrowser.chromium.dom.events;

public interface DOMEventTarget {
  void addEventListener(DOMEventType type, DOMEventListener listener, boolean useCapture);

  boolean dispatchEvent(DOMEvent event);
}

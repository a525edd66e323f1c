// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// a DOM event whose default action listeners may prevent.
package com.teamdev.jxbrowser.chromium.dom.events;

public class DOMEvent {
  private final DOMEventType type;
  private final DOMEventTarget target;
  private boolean defaultPrevented;

  public DOMEvent(DOMEventType type, DOMEventTarget target) {
    this.type = type;
    this.target = target;
  }

  public DOMEventType getType() {
    return type;
  }

  public DOMEventTarget getTarget() {
    return target;
  }

  public void preventDefault() {
    defaultPrevented = true;
  }

  public boolean isDefaultPrevented() {
    return defaultPrevented;
  }
}

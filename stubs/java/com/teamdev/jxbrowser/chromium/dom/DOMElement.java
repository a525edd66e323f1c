// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// an element's attributes and events.
package com.teamdev.jxbrowser.chromium.dom;

import com.teamdev.jxbrowser.chromium.dom.events.DOMEventTarget;

public interface DOMElement extends DOMEventTarget {
  String getAttribute(String name);

  void setAttribute(String name, String value);

  void removeAttribute(String name);
}

// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// the element class over a jsoup node; events bubble to its ancestors.
package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEvent;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventListener;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventType;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public class Element implements DOMElement {
  private final org.jsoup.nodes.Element node;
  private final Function<org.jsoup.nodes.Element, Element> wrap;
  private final Map<DOMEventType, List<DOMEventListener>> listeners = new EnumMap<>(DOMEventType.class);

  public Element(org.jsoup.nodes.Element node, Function<org.jsoup.nodes.Element, Element> wrap) {
    this.node = node;
    this.wrap = wrap;
  }

  public String getNodeName() {
    return node.tagName().toUpperCase(Locale.ROOT);
  }

  public String getAttribute(String name) {
    return node.attr(name);
  }

  public void setAttribute(String name, String value) {
    node.attr(name, value);
  }

  public void removeAttribute(String name) {
    node.removeAttr(name);
  }

  /**
   * In this stub useCapture is ignored, so every listener runs while the event bubbles up, unlike
   * the DOM, which runs capturing listeners first, on the way down.
   */
  public void addEventListener(DOMEventType type, DOMEventListener listener, boolean useCapture) {
    listeners.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
  }

  public boolean dispatchEvent(DOMEvent event) {
    for (Element e = this; e != null; e = wrap.apply(e.node.parent())) {
      for (DOMEventListener l : new ArrayList<>(e.listeners.getOrDefault(event.getType(), List.of()))) {
        l.handleEvent(event);
      }
    }
    return !event.isDefaultPrevented();
  }
}

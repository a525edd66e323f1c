// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// a loaded page's DOM over a jsoup document; one Element per node.
package com.teamdev.jxbrowser.chromium.dom;

import com.teamdev.jxbrowser.chromium.dom.internal.Element;
import java.util.IdentityHashMap;
import java.util.Map;
import org.jsoup.nodes.Document;

public class DOMDocument {
  private final Document doc;
  private final Map<org.jsoup.nodes.Element, Element> elements = new IdentityHashMap<>();

  public DOMDocument(Document doc) {
    this.doc = doc;
  }

  public DOMElement findElement(By by) {
    return wrap(by.finder.apply(doc));
  }

  public DOMElement getDocumentElement() {
    return wrap(doc.firstElementChild());
  }

  private Element wrap(org.jsoup.nodes.Element node) {
    if (node == null || node instanceof Document) {
      return null;
    }
    return elements.computeIfAbsent(node, n -> new Element(n, this::wrap));
  }
}

// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// how DOMDocument.findElement finds an element in the jsoup document.
package com.teamdev.jxbrowser.chromium.dom;

import java.util.function.Function;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class By {
  final Function<Document, Element> finder;

  private By(Function<Document, Element> finder) {
    this.finder = finder;
  }

  public static By id(String id) {
    return new By(doc -> doc.getElementById(id));
  }

  public static By cssSelector(String selector) {
    return new By(doc -> doc.selectFirst(selector));
  }
}

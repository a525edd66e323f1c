// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// a read-only JEditorPane showing the current page; a link click fires
// OnClick at its <a> element and, unless prevented, loads the link.
package com.teamdev.jxbrowser.chromium.swing.internal;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.dom.By;
import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEvent;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventType;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.swing.internal.events.LightWeightWidgetListener;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

/**
 * Renders the page with Swing's HTML editor pane rather than with Chromium as JxBrowser does, so
 * page scripts never run and only the HTML and styling Swing supports are shown; link clicks
 * become loads through this pane's own hyperlink listener.
 */
public class LightWeightWidget extends JEditorPane {
  private final List<LightWeightWidgetListener> listeners = new CopyOnWriteArrayList<>();

  public LightWeightWidget(Browser browser) {
    super("text/html", "");
    setEditable(false);
    addHyperlinkListener(e -> {
      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        click(browser, e.getDescription());
      }
    });
    browser.addLoadListener(new LoadAdapter() {
      @Override
      public void onFinishLoadingFrame(FinishLoadingEvent event) {
        show(browser.getHTML());
      }
    });
    if (!browser.getHTML().isEmpty()) {
      show(browser.getHTML());
    }
  }

  public void addLightWeightWidgetListener(LightWeightWidgetListener listener) {
    listeners.add(listener);
  }

  public BufferedImage getImage() {
    BufferedImage image = new BufferedImage(Math.max(1, getWidth()), Math.max(1, getHeight()),
        BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    paint(g);
    g.dispose();
    return image;
  }

  private void show(String html) {
    SwingUtilities.invokeLater(() -> {
      setContentType("text/html");
      try {
        setText(html);
      } catch (RuntimeException e) {
        setContentType("text/plain");
        setText(html);
      }
      Dimension size = getSize();
      for (LightWeightWidgetListener l : listeners) {
        l.onRepaint(new Rectangle(size), size);
      }
    });
  }

  private static void click(Browser browser, String href) {
    DOMElement link = browser.getDocument()
        .findElement(By.cssSelector("a[href=\"" + href + "\"]"));
    if (link != null && !link.dispatchEvent(new DOMEvent(DOMEventType.OnClick, link))) {
      return;
    }
    String url = href;
    String page = browser.getURL();
    try {
      URL base = page.equals("about:blank") ? null
          : page.matches("(?i)(https?|file):.*") ? new URL(page) : Paths.get(page).toUri().toURL();
      url = new URL(base, href).toString().replaceFirst("^file:/(?!/)", "file:///");
    } catch (Exception e) {
      // relative link on an about:blank page: load as given
    }
    browser.loadURL(url);
  }
}

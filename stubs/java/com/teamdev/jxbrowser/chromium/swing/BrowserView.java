// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// a panel holding a LightWeightWidget that shows the browser's pages; the keys typed in
// the page go on to the view's own key listeners.
package com.teamdev.jxbrowser.chromium.swing;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.swing.internal.LightWeightWidget;
import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import javax.swing.JPanel;

public class BrowserView extends JPanel {
  public BrowserView(Browser browser) {
    super(new BorderLayout());
    LightWeightWidget widget = new LightWeightWidget(browser);
    widget.addKeyListener(new KeyListener() {
      @Override
      public void keyPressed(KeyEvent e) {
        for (KeyListener l : getKeyListeners()) {
          l.keyPressed(e);
        }
      }

      @Override
      public void keyReleased(KeyEvent e) {
        for (KeyListener l : getKeyListeners()) {
          l.keyReleased(e);
        }
      }

      @Override
      public void keyTyped(KeyEvent e) {
        for (KeyListener l : getKeyListeners()) {
          l.keyTyped(e);
        }
      }
    });
    add(widget, BorderLayout.CENTER);
  }
}

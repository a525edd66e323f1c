// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// a panel holding a LightWeightWidget that shows the browser's pages.
package com.teamdev.jxbrowser.chromium.swing;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.swing.internal.LightWeightWidget;
import java.awt.BorderLayout;
import javax.swing.JPanel;

public class BrowserView extends JPanel {
  public BrowserView(Browser browser) {
    super(new BorderLayout());
    add(new LightWeightWidget(browser), BorderLayout.CENTER);
  }
}

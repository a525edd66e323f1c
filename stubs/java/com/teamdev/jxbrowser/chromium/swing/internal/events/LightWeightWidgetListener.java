// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// hears each page the widget shows.
package com.teamdev.jxbrowser.chromium.swing.internal.events;

import java.awt.Dimension;
import java.awt.Rectangle;

public interface LightWeightWidgetListener {
  void onRepaint(Rectangle updatedRect, Dimension viewSize);
}

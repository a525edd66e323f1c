// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// DOM event types.
package com.teamdev.jxbrowser.chromium.dom.events;

/**
 * Only OnClick here; JxBrowser's enum names many more DOM event types.
 */
public enum DOMEventType {
  OnClick
}

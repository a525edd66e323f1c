// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// a page's script context; makes new empty objects.
package com.teamdev.jxbrowser.chromium;

public class JSContext {
  JSContext() {
  }

  public JSObject createObject() {
    return new JSObject();
  }
}

// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// a JavaScript object as a property map.
package com.teamdev.jxbrowser.chromium;

import java.util.HashMap;
import java.util.Map;

public class JSObject extends JSValue {
  private final Map<String, Object> properties = new HashMap<>();

  public JSObject() {
    super(null);
  }

  public void setProperty(String name, Object value) {
    properties.put(name, value);
  }

  public JSValue getProperty(String name) {
    return JSValue.of(properties.get(name));
  }
}

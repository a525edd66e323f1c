// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// an in-memory session or local web storage.
package com.teamdev.jxbrowser.chromium;

import java.util.HashMap;
import java.util.Map;

public class WebStorage {
  private final Map<String, String> items = new HashMap<>();

  WebStorage() {
  }

  public void setItem(String key, String value) {
    items.put(key, value);
  }

  public String getItem(String key) {
    return items.get(key);
  }

  public void clear() {
    items.clear();
  }
}

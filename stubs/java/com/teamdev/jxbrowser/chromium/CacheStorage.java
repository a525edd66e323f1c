// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// an in-memory HTTP cache (URL to content) that clearCache empties.
package com.teamdev.jxbrowser.chromium;

import java.util.HashMap;
import java.util.Map;

public class CacheStorage {
  private final Map<String, String> entries = new HashMap<>();

  CacheStorage() {
  }

  public void put(String url, String content) {
    entries.put(url, content);
  }

  public String get(String url) {
    return entries.get(url);
  }

  public void clearCache() {
    entries.clear();
  }
}

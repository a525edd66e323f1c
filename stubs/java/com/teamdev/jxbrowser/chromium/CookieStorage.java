// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// an in-memory cookie jar that deleteAll empties.
package com.teamdev.jxbrowser.chromium;

import java.util.HashMap;
import java.util.Map;

public class CookieStorage {
  private final Map<String, String> cookies = new HashMap<>();

  CookieStorage() {
  }

  public void deleteAll() {
    cookies.clear();
  }
}

// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// a callback taking one value.
package com.teamdev.jxbrowser.chromium;

public interface Callback<T> {
  void invoke(T value);
}

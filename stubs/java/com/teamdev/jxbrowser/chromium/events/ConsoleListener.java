// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// hears console messages; never called (no JavaScript engine).
package com.teamdev.jxbrowser.chromium.events;

public interface ConsoleListener {
  void onMessage(ConsoleEvent event);
}

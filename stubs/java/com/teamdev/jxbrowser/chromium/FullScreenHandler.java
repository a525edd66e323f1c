// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// full-screen callbacks; stored by Browser, never called (no page script).
package com.teamdev.jxbrowser.chromium;

public interface FullScreenHandler {
  void onFullScreenEnter();

  void onFullScreenExit();
}

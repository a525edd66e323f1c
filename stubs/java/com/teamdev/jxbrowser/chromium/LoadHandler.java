// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// asked before each loadURL; onLoad returning true cancels the load.
package com.teamdev.jxbrowser.chromium;

public interface LoadHandler {
  boolean onLoad(LoadParams params);

  boolean canNavigateOnBackspace();
}

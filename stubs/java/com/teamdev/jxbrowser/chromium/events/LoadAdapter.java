// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// a load listener that ignores everything.
package com.teamdev.jxbrowser.chromium.events;

public class LoadAdapter implements LoadListener {
  public void onStartLoadingFrame(StartLoadingEvent event) {
  }

  public void onFinishLoadingFrame(FinishLoadingEvent event) {
  }

  public void onFailLoadingFrame(FailLoadingEvent event) {
  }
}

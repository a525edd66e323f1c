// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// hears the load events of a Browser.
package com.teamdev.jxbrowser.chromium.events;

public interface LoadListener {
  void onStartLoadingFrame(StartLoadingEvent event);

  void onFinishLoadingFrame(FinishLoadingEvent event);

  void onFailLoadingFrame(FailLoadingEvent event);
}

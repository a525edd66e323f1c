// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// hears each new page's script context.
package com.teamdev.jxbrowser.chromium.events;

public interface ScriptContextListener {
  void onScriptContextCreated(ScriptContextEvent event);
}

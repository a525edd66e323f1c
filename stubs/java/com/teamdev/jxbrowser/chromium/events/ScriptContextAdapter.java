// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// a script context listener that ignores everything.
package com.teamdev.jxbrowser.chromium.events;

public class ScriptContextAdapter implements ScriptContextListener {
  public void onScriptContextCreated(ScriptContextEvent event) {
  }
}

// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// a console message.
package com.teamdev.jxbrowser.chromium.events;

public class ConsoleEvent {
  private final String message;

  public ConsoleEvent(String message) {
    this.message = message;
  }

  @Override
  public String toString() {
    return "ConsoleEvent: " + message;
  }
}

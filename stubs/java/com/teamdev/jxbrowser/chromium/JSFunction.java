// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// a JavaScript function played by a Java callback.
package com.teamdev.jxbrowser.chromium;

import java.util.function.Function;

public class JSFunction extends JSObject {
  private final Function<Object[], Object> body;

  public JSFunction(Function<Object[], Object> body) {
    this.body = body;
  }

  public JSValue invoke(JSObject thisObject, Object... args) {
    return JSValue.of(body.apply(args));
  }
}

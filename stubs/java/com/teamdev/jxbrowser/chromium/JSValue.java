// Stand-in for JxBrowser 6 (TeamDev's Chromium component, not served by any registry):
// a JavaScript value: undefined, an object, or a plain Java value.
package com.teamdev.jxbrowser.chromium;

public class JSValue {
  private static final JSValue UNDEFINED = new JSValue(null);
  private final Object value;

  JSValue(Object value) {
    this.value = value;
  }

  static JSValue of(Object value) {
    if (value == null) {
      return UNDEFINED;
    }
    return value instanceof JSValue ? (JSValue) value : new JSValue(value);
  }

  public JSObject asObject() {
    if (this instanceof JSObject) {
      return (JSObject) this;
    }
    throw new IllegalStateException("not an object");
  }

  public JSFunction asFunction() {
    if (this instanceof JSFunction) {
      return (JSFunction) this;
    }
    throw new IllegalStateException("not a function");
  }

  public double getNumberValue() {
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    throw new IllegalStateException("not a number");
  }

  public Object asJavaObject() {
    if (value == null) {
      throw new IllegalStateException("not a Java object");
    }
    return value;
  }
}

/*
 * Exposes a fixed set of Java objects to page scripts. Each object is stored under a name, and
 * whenever the browser creates a new script context, each stored pair is set as a property of
 * window. getInstance lazily builds the shared instance and calls init, which registers eleven
 * bridge singletons.
 */
package com.hd123.dpos.nbs;

import com.hd123.dpos.nbs.bridge.BrowserBridge;
import com.hd123.dpos.nbs.bridge.HardwareBridge;
import com.hd123.dpos.nbs.bridge.JavaObjectBridge;
import com.hd123.dpos.nbs.bridge.LedBridge;
import com.hd123.dpos.nbs.bridge.LedViewBridge;
import com.hd123.dpos.nbs.bridge.LodopBridge;
import com.hd123.dpos.nbs.bridge.PropertiesBridge;
import com.hd123.dpos.nbs.bridge.ScalesBridge;
import com.hd123.dpos.nbs.bridge.ScalesSerialBridge;
import com.hd123.dpos.nbs.bridge.SecondDisplayBridge;
import com.hd123.dpos.nbs.bridge.SubViewBridge;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.events.ScriptContextAdapter;
import com.teamdev.jxbrowser.chromium.events.ScriptContextEvent;

import java.util.HashMap;
import java.util.Map;

public class JsBridge extends ScriptContextAdapter {

  public static JsBridge instance;

  public static JsBridge getInstance() {
    if (instance == null) {
      instance = new JsBridge();
      instance.init();
    }
    return instance;
  }

  /**
   * Name-to-object table. Registering an existing name replaces its object, and HashMap gives no
   * fixed order for the property assignments.
   */
  private Map<String, Object> maps = new HashMap<>();

  @Override
  public void onScriptContextCreated(ScriptContextEvent event) {
    Browser browser = event.getBrowser();
    // Runs for each new script context, so the objects are attached again to every fresh window
    // rather than once.
    JSValue window = browser.executeJavaScriptAndReturnValue("window");
    for (String key : maps.keySet()) {
      window.asObject().setProperty(key, maps.get(key));
    }
  }

  public void register(String name, Object object) {
    // Takes effect only for contexts created after the call; windows that already exist keep their
    // current properties.
    maps.put(name, object);
  }


  /**
   * Called once from getInstance; calling it again only puts the same names back.
   */
  public void init() {
    register("java", JavaObjectBridge.getInstance());
    register("subview", SubViewBridge.getInstance());
    register("led", LedViewBridge.getInstance());
    register("scalesserial", ScalesSerialBridge.getInstance());
    register("browser", BrowserBridge.getInstance());
    register("hardware", HardwareBridge.getInstance());
    register("properties", PropertiesBridge.getInstance());
    register("lodop", LodopBridge.getInstance());
    register("seconddisplay", SecondDisplayBridge.getInstance());
    register("led2", LedBridge.getInstance());
    register("scales",ScalesBridge.getInstance());
  }

}

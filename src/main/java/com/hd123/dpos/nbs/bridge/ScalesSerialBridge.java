/*
 * Second way for page scripts to use the scale: get reads a value, and open reconfigures the port
 * on a background daemon thread and hands the open result to a JavaScript callback.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.device.ScalesService;
import com.hd123.dpos.nbs.device.ScalesServiceImpl;
import com.teamdev.jxbrowser.chromium.JSFunction;

/**
 * 电子秤订阅类，第二种订阅方式
 * 
 * @ClassName ScalesSerialBridge
 */
public class ScalesSerialBridge {

  private ScalesService scalesService;

  private static ScalesSerialBridge instance;

  public static final ScalesSerialBridge getInstance() {
    if (instance == null) {
      instance = new ScalesSerialBridge();
    }
    return instance;
  }

  public ScalesSerialBridge() {
    scalesService = ScalesServiceImpl.getInstance();
  }

  public String get() {
    return scalesService.read();
  }

  public void open(final String port, final String rate, final JSFunction func) {
    Thread thread = new Thread() {
      public void run() {
        // Close, setPort and open run in this order so a new port and rate replace any open
        // connection; the caller's open returns before this runs.
        scalesService.close();
        scalesService.setPort(port, rate);
        String result = scalesService.open();
        func.invoke(func.asObject(), new Object[] {result});
      }
    };
    thread.setDaemon(Boolean.TRUE);
    thread.start();
  }

  public void close() {
    scalesService.close();
  }
}

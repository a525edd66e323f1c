/*
 * Offers page scripts a second way to drive the LED display: one show method picks the figure kind
 * by number, and open reconfigures the port on a background thread and reports back through a
 * JavaScript callback.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.device.LedService;
import com.hd123.dpos.nbs.device.LedServiceImpl;
import com.teamdev.jxbrowser.chromium.JSFunction;

import java.math.BigDecimal;

/**
 * 客显订阅类，第二种订阅方式
 * 
 * @ClassName LedViewBridge
 */
public class LedViewBridge {
  private LedService ledService;

  private static LedViewBridge instance;

  public static final LedViewBridge getInstance() {
    if (instance == null) {
      instance = new LedViewBridge();
    }
    return instance;
  }

  public LedViewBridge() {
    ledService = LedServiceImpl.getInstance();
  }

  public void show(int key, String value) {
    if (value == null || "".equals(value)) {
      value = "0.00";
    }
    BigDecimal amount = new BigDecimal(value);
    // 1 price, 2 sum, 3 receipt, 4 charge, anything else number; e.g. show(3, "12.50") calls
    // showReceipt with 12.50, and show(0, "") shows number 0.00.
    switch (key) {
      case 1:
        ledService.showPrice(amount);
        break;
      case 2:
        ledService.showSum(amount);
        break;
      case 3:
        ledService.showReceipt(amount);
        break;
      case 4:
        ledService.showCharge(amount);
        break;
      default:
        ledService.showNumber(amount);
        break;
    }
  }

  public void clear() {
    ledService.showNumber(new BigDecimal(0));
  }

  public void open(final String port, final String rate, final JSFunction func) {
    Thread thread = new Thread() {
      public void run() {
        // Closes before setPort and open so a new port and rate replace any open connection; the
        // caller's open has already returned when this runs.
        ledService.close();
        ledService.setPort(port, rate);
        String result = ledService.open();
        func.invoke(func.asObject(), new Object[] {result});
      }
    };
    thread.setDaemon(Boolean.TRUE);
    thread.start();
  }

  public void close() {
    ledService.close();
  }
}

/*
 * Turns amount strings from page scripts into BigDecimal values and sends them to the LedService
 * from LedServiceImpl.getInstance, one method per kind of figure; open, close and setPort pass
 * straight through.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.device.LedService;
import com.hd123.dpos.nbs.device.LedServiceImpl;

import java.math.BigDecimal;

/**
 * 客显订阅类
 * 
 * @ClassName LedBridge
 */
public class LedBridge {

  private LedService ledService;

  private static LedBridge instance;

  public static final LedBridge getInstance() {
    if (instance == null) {
      instance = new LedBridge();
    }
    return instance;
  }

  public LedBridge() {
    ledService = LedServiceImpl.getInstance();
  }

  public void showNumber(String value) {
    // Null or empty text shows as 0.00; other text must parse as a decimal, e.g. "12.5" becomes
    // 12.5, while "abc" makes the BigDecimal constructor throw NumberFormatException.
    if (value == null || "".equals(value)) {
      value = "0.00";
    }
    BigDecimal amount = new BigDecimal(value);
    ledService.showNumber(amount);
  }

  public void showPrice(String value) {
    if (value == null || "".equals(value)) {
      value = "0.00";
    }
    BigDecimal amount = new BigDecimal(value);
    ledService.showPrice(amount);
  }

  public void showSum(String value) {
    if (value == null || "".equals(value)) {
      value = "0.00";
    }
    BigDecimal amount = new BigDecimal(value);
    ledService.showSum(amount);
  }

  public void showReceipt(String value) {
    if (value == null || "".equals(value)) {
      value = "0.00";
    }
    BigDecimal amount = new BigDecimal(value);
    ledService.showReceipt(amount);
  }

  public void showCharge(String value) {
    if (value == null || "".equals(value)) {
      value = "0.00";
    }
    BigDecimal amount = new BigDecimal(value);
    ledService.showCharge(amount);
  }

  public void open() {
    ledService.open();
  }

  public void close() {
    ledService.close();
  }

  /**
   * Only forwards; unlike LedViewBridge.open, nothing here closes or reopens the port around the
   * change.
   */
  public void setPort(String port, String rate) {
    ledService.setPort(port, rate);
  }
}

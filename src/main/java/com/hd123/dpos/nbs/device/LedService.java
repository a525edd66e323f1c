package com.hd123.dpos.nbs.device;

import java.math.BigDecimal;

/**
 * Customer-facing LED display; each show method writes one value to its own field.
 */
public interface LedService {

  /** LED 显示数量 */
  public void showNumber(BigDecimal number);

  /** LED 显示单价 */
  public void showPrice(BigDecimal price);

  /** LED 显示金额 */
  public void showSum(BigDecimal sum);

  /** LED 显示收款 */
  public void showReceipt(BigDecimal receipt);

  /** LED 显示找零 */
  public void showCharge(BigDecimal charge);

  /**
   * 打开
   * 
   * @return 0 成功 1 异常 2 端口占用 3 其他异常
   */
  public String open();

  public void close();

  /**
   * Takes effect on the next open; null keeps the default port or rate.
   */
  public void setPort(String serialPort, String baudRate);
}

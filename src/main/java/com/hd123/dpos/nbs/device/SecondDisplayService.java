package com.hd123.dpos.nbs.device;

public interface SecondDisplayService {
  /**
   * open returns 0 success, 1 error, 2 port in use, 3 other error.
   */
  public void updateData(String dataType, Object data);

  /**
   * 打开
   * 
   * @return 0 成功 1 异常 2 端口占用 3 其他异常
   */
  public String open();

  public void close();

  public void updateLayout(String layoutKey);
}

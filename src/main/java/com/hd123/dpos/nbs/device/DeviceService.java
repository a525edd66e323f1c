package com.hd123.dpos.nbs.device;

import java.io.IOException;

/**
 * Base for serial devices; open reports its result as a status code string.
 */
public abstract class DeviceService {

  /**
   * 打开
   * 
   * @return 0 成功 1 异常 2 端口占用 3 其他异常
   */
  public abstract String open() throws Exception;

  public abstract void close() throws IOException;
}

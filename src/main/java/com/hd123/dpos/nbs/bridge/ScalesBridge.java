/*
 * Forwards scale read, open, close and setPort calls from page scripts to the ScalesService from
 * ScalesServiceImpl.getInstance, adding nothing of its own.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.device.ScalesService;
import com.hd123.dpos.nbs.device.ScalesServiceImpl;

/**
 * 获取电子秤对应类
 * 
 * @ClassName ScalesBridge
 */
public class ScalesBridge {
  private ScalesService scalesService;

  private static ScalesBridge instance;

  public static final ScalesBridge getInstance() {
    if (instance == null) {
      instance = new ScalesBridge();
    }
    return instance;
  }

  public ScalesBridge() {
    scalesService = ScalesServiceImpl.getInstance();
  }

  /**
   * Returns the service's reading unchanged; ScalesSerialBridge.get makes the same call.
   */
  public String read() {
    return scalesService.read();
  }

  public void open() {
    scalesService.open();
  }

  public void close() {
    scalesService.close();
  }

  public void setPort(String port, String rate) {
    scalesService.setPort(port, rate);
  }
}

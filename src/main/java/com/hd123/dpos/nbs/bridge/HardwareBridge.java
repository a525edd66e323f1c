/*
 * Forwards the two machine-code requests from page scripts to the HardwareService from
 * HardwareServiceImpl.getInstance, adding no logic of its own.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.base.HardwareService;
import com.hd123.dpos.nbs.base.HardwareServiceImpl;

/**
 * 硬件信息订阅类
 * 
 * @ClassName HardwareBridge
 */
public class HardwareBridge {

  private HardwareService hardwareService;

  private static HardwareBridge instance;

  public static final HardwareBridge getInstance() {
    if (instance == null) {
      instance = new HardwareBridge();
    }
    return instance;
  }

  public HardwareBridge() {
    hardwareService = HardwareServiceImpl.getInstance();
  }

  /**
   * Reaches the service's getNewMachineCode; getMachineCode below calls the other service method.
   */
  public String getNewMachineCode() {
    return hardwareService.getNewMachineCode();
  }

  public String getMachineCode() {
    return hardwareService.getMachineCode();
  }

}

/*
 * Forwards lodop calls from page scripts to the LodopService from LodopServiceImpl.getInstance;
 * getHttpPort, getHttpsPort and getLicense reach getLodopHttpPort, getLodopHttpsPort and
 * getLodopLicense.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.base.LodopService;
import com.hd123.dpos.nbs.base.LodopServiceImpl;
import com.teamdev.jxbrowser.chromium.Browser;

/**
 * lodop订阅类
 * 
 * @ClassName LodopBridge
 */
public class LodopBridge {

  private LodopService lodopService;

  private static LodopBridge instance;

  public static final LodopBridge getInstance() {
    if (instance == null) {
      instance = new LodopBridge();
    }
    return instance;
  }

  public LodopBridge() {
    lodopService = LodopServiceImpl.getInstance();
  }

  /**
   * JavaObjectBridge.init also passes a browser to the service from LodopServiceImpl.getInstance.
   */
  public void init(Browser browser) {
    lodopService.init(browser);
  }

  public void open() {
    lodopService.open();
  }

  public void reboot() {
    lodopService.reboot();
  }

  public String getHttpPort() {
    return lodopService.getLodopHttpPort();
  }

  public String getHttpsPort() {
    return lodopService.getLodopHttpsPort();
  }

  public Object getLicense() {
    return lodopService.getLodopLicense();
  }

}

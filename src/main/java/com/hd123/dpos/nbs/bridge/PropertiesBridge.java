/*
 * Lets page scripts read the audit-log and JS-log settings as JavaScript objects by forwarding to
 * the shared PropertiesServiceImpl instance.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.base.PropertiesService;
import com.hd123.dpos.nbs.base.PropertiesServiceImpl;
import com.teamdev.jxbrowser.chromium.Browser;

/**
 * 系统信息订阅类
 * 
 * @ClassName PropertiesBridge
 */
public class PropertiesBridge {

  private PropertiesService propertiesService;

  private static PropertiesBridge instance;

  public static final PropertiesBridge getInstance() {
    if (instance == null) {
      instance = new PropertiesBridge();
    }
    return instance;
  }

  public PropertiesBridge() {
    propertiesService = PropertiesServiceImpl.getInstance();
  }

  /**
   * Must run before either getter, since the service builds its objects in this browser's JS
   * context.
   */
  public void init(Browser browser) {
    propertiesService.init(browser);
  }
  
  public Object getAuditLogCfg() {
    return propertiesService.getAuditLogCfg();
  }

  public Object getJsLogCfg() {
    return propertiesService.getJsLogCfg();
  }

}

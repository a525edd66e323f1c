/*
 * Exposes the audit-log and JS-log settings from PropertiesUtils to page scripts as JavaScript
 * objects. init stores the Browser, and each getter then builds a new object in that browser's JS
 * context holding url, userName and password.
 */
package com.hd123.dpos.nbs.base;

import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.JSObject;

/**
 * 系统配置信息订阅实现类
 * @ClassName PropertiesServiceImpl
 */
public class PropertiesServiceImpl implements PropertiesService {
  
  private Browser browser;
  
  /**
   * Created lazily on the first getInstance call; the browser given to init on it is seen by both
   * PropertiesBridge and JavaObjectBridge, which fetch it the same way.
   */
  private static PropertiesService instance;

  public static final PropertiesService getInstance() {
    if (instance == null) {
      instance = new PropertiesServiceImpl();
    }
    return instance;
  }

  @Override
  public void init(Browser browser) {
    this.browser = browser;
  }
  
  @Override
  public Object getAuditLogCfg() {
    // init must have run first, otherwise browser is still null here.
    JSObject obj = this.browser.getJSContext().createObject();
    obj.setProperty("url", PropertiesUtils.getAuditLogCfg().getUrl());
    obj.setProperty("userName", PropertiesUtils.getAuditLogCfg().getUserName());
    obj.setProperty("password", PropertiesUtils.getAuditLogCfg().getPassword());
    return obj;
  }

  @Override
  public Object getJsLogCfg() {
    JSObject obj = this.browser.getJSContext().createObject();
    obj.setProperty("url", PropertiesUtils.getJsLogCfg().getUrl());
    obj.setProperty("userName", PropertiesUtils.getJsLogCfg().getUserName());
    obj.setProperty("password", PropertiesUtils.getJsLogCfg().getPassword());
    return obj;
  }

}

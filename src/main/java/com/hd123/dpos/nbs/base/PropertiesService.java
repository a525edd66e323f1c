package com.hd123.dpos.nbs.base;

import com.teamdev.jxbrowser.chromium.Browser;

/**
 * 系统配置信息订阅接口类
 * @ClassName PropertiesService
 */
public interface PropertiesService {

  /**
   * 初始化
   * @Title init
   * @param browser
   * @return void
   */
  public void init(Browser browser);
  
  /**
   * 审计日志配置
   * @Title getAuditLogCfg
   * @return Object
   */
  public Object getAuditLogCfg();
  
  /**
   * js日志配置
   * @Title getJsLogCfg
   * @return Object
   */
  public Object getJsLogCfg();
  
}

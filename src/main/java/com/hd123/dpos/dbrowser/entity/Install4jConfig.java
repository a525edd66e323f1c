/*
 * Serializable holder for update timing: a main update cycle, a config-file update cycle and an
 * error reload delay, each a long with defaults written as second counts (3600, 1800, 600), plus a
 * boxed flag that turns updating off.
 */
package com.hd123.dpos.dbrowser.entity;

import java.io.Serializable;

public class Install4jConfig implements Serializable{

  private static final long serialVersionUID = -2562972543176108859L;

  private long updateCycle = 60 * 60;// 更新周期 1小时
  private long configUpdateCycle = 60 * 30;// 配置文件更新周期
  private long errorReLoad = 60 * 10;
  /**
   * Boxed Boolean, so the setter can store null and the getter returns it unchanged; unboxing a
   * null value throws NullPointerException.
   */
  private Boolean closeUpdate = false;

  public long getErrorReLoad() {
    return errorReLoad;
  }

  public void setErrorReLoad(long errorReLoad) {
    this.errorReLoad = errorReLoad;
  }

  public long getUpdateCycle() {
    return updateCycle;
  }

  public void setUpdateCycle(long updateCycle) {
    this.updateCycle = updateCycle;
  }

  public Boolean getCloseUpdate() {
    return closeUpdate;
  }

  public void setCloseUpdate(Boolean closeUpdate) {
    this.closeUpdate = closeUpdate;
  }

  public long getConfigUpdateCycle() {
    return configUpdateCycle;
  }

  public void setConfigUpdateCycle(long configUpdateCycle) {
    this.configUpdateCycle = configUpdateCycle;
  }
}

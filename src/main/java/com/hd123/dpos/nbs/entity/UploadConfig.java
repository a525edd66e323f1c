/*
 * Settings for loading images from a remote update URL. The update cycle defaults to 3600, which
 * is one hour, and the error reload value defaults to 600.
 */
package com.hd123.dpos.nbs.entity;

/**
 * 远程加载图片配置
 */
public class UploadConfig {
  private String updateUrl;
  private long updateCycle = 60 * 60;// 更新周期 1小时
  private long errorReLoad = 60 * 10;

  public String getUpdateUrl() {
    return updateUrl;
  }

  public void setUpdateUrl(String updateUrl) {
    this.updateUrl = updateUrl;
  }

  public long getUpdateCycle() {
    return updateCycle;
  }

  public void setUpdateCycle(long updateCycle) {
    this.updateCycle = updateCycle;
  }

  public long getErrorReLoad() {
    return errorReLoad;
  }

  public void setErrorReLoad(long errorReLoad) {
    this.errorReLoad = errorReLoad;
  }
}

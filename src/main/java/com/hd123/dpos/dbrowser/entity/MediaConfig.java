/*
 * Serializable settings for media handling: update, report and load cycles and an error reload
 * delay, each a long count of seconds, plus a boxed flag that switches media off.
 */
package com.hd123.dpos.dbrowser.entity;

import java.io.Serializable;

public class MediaConfig implements Serializable{

  private static final long serialVersionUID = 8119003243396388036L;

  private long updateCycle = 60 * 30;// 更新周期 30分钟
  /**
   * FileWriteThread multiplies this by 1000 and compares it with elapsed milliseconds, so the
   * default 3600 starts a report once more than an hour has passed.
   */
  private long reportCycle = 60 * 60;// 上报周期 1小时
  private long loadCycle = 60 * 60;// 加载周期 1小时
  /**
   * Default 60, a much shorter delay than the cycles above.
   */
  private long errorReLoad = 60;
  private Boolean closeMedia = false;

  public long getErrorReLoad() {
    return errorReLoad;
  }

  public void setErrorReLoad(long errorReLoad) {
    this.errorReLoad = errorReLoad;
  }

  public Boolean getCloseMedia() {
    return closeMedia;
  }

  public void setCloseMedia(Boolean closeMedia) {
    this.closeMedia = closeMedia;
  }

  public long getUpdateCycle() {
    return updateCycle;
  }

  public void setUpdateCycle(long updateCycle) {
    this.updateCycle = updateCycle;
  }

  public long getReportCycle() {
    return reportCycle;
  }

  public void setReportCycle(long reportCycle) {
    this.reportCycle = reportCycle;
  }

  public long getLoadCycle() {
    return loadCycle;
  }

  public void setLoadCycle(long loadCycle) {
    this.loadCycle = loadCycle;
  }
}

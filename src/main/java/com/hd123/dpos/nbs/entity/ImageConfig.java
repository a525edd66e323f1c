/*
 * Holds the startup loading images together with the time this configuration was updated.
 */
package com.hd123.dpos.nbs.entity;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 启动加载图片配置
 */
public class ImageConfig {
  private Date updateTime;
  private List<LoadImage> images;

  public Date getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(Date updateTime) {
    this.updateTime = updateTime;
  }

  public List<LoadImage> getImages() {
    return images;
  }

  public void setImages(List<LoadImage> images) {
    this.images = images;
  }

  /** 开始时间最近的在前 */
  public void sort() {
    // Sorts the list in place by start time, latest first, e.g. starts on the 3rd, 1st and 5th
    // come out as 5th, 3rd, 1st. A null list throws, as does a null start time once it is
    // compared.
    images.sort(Comparator.comparing(LoadImage::getStartTime).reversed());
  }
}

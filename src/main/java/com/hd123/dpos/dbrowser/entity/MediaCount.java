/*
 * Records play statistics for one media id: a play time and a count-time string. toString renders
 * the object as a JSON object through fastjson, built from its getter properties.
 */
package com.hd123.dpos.dbrowser.entity;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * 媒体播放统计
 */
public class MediaCount implements Serializable {

  /**
   * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
   * fields stay compatible.
   */
  private static final long serialVersionUID = 3411316924733434583L;

  private String id;
  private long playTime;
  private String countTime;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public long getPlayTime() {
    return playTime;
  }

  public void setPlayTime(long playTime) {
    this.playTime = playTime;
  }

  public String getCountTime() {
    return countTime;
  }

  public void setCountTime(String countTime) {
    this.countTime = countTime;
  }

  @Override
  public String toString() {
    return JSON.toJSONString(this);
  }
}

/*
 * Holds one secondary-screen media item as a plain bean: an id, a URL, a numeric type code, a time
 * in seconds and a count, with getters and setters and no checks or logic.
 */
package com.hd123.dpos.dbrowser.entity;

/**
 * 副屏媒体
 */
public class Media {
  private String id;
  private String url;
  private int type;// 1 视频 2 图片
  private long time;// 秒
  private int count;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }
}

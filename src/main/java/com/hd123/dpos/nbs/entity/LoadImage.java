/*
 * Describes one startup loading image as a plain bean: a start and an end date, the file's
 * location split into a directory and a file name, and a theme color written as #rrggbb. No field
 * is checked.
 */
package com.hd123.dpos.nbs.entity;

import java.util.Date;

/**
 * 启动加载图片
 */
public class LoadImage {
  private Date startTime;
  private Date endTime;
  private String fileDir;
  private String fileName;
  private String themeColor;// #rrggbb

  public Date getStartTime() {
    return startTime;
  }

  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public Date getEndTime() {
    return endTime;
  }

  public void setEndTime(Date endTime) {
    this.endTime = endTime;
  }

  public String getFileDir() {
    return fileDir;
  }

  public void setFileDir(String fileDir) {
    this.fileDir = fileDir;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getThemeColor() {
    return themeColor;
  }

  public void setThemeColor(String themeColor) {
    this.themeColor = themeColor;
  }
}

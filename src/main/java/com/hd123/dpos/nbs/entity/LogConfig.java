/*
 * Holds a log service URL with a user name and a password, as a plain bean with no logic.
 */
package com.hd123.dpos.nbs.entity;

/**
 * 日志服务配置
 */
public class LogConfig {
  private String url;
  private String userName;
  private String password;

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}

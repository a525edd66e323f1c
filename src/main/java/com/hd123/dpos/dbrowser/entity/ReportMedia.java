/*
 * Pairs a statistics file with the data and shop strings of one media report. toString builds a
 * JSON object with only the data and shop keys, so the file never appears in that output.
 */
package com.hd123.dpos.dbrowser.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

/**
 * 上报的媒体统计，file 为统计文件
 */
public class ReportMedia {
  private File file;
  private String data;
  private String shop;

  public File getFile() {
    return file;
  }

  public void setFile(File file) {
    this.file = file;
  }

  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }

  public String getShop() {
    return shop;
  }

  public void setShop(String shop) {
    this.shop = shop;
  }

  @Override
  public String toString() {
    JSONObject body = new JSONObject();
    body.put("data", data);
    body.put("shop", shop);
    return body.toJSONString();
  }
}

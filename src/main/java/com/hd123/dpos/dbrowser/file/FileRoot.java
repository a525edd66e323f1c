/*
 * Shared base thread holding the storage layout ROOT_PATH/yyyy-MM-dd/count_HH.dat, which gives one
 * file per hour of each day under the Chromium data directory.
 */
package com.hd123.dpos.dbrowser.file;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;

/**
 * 文件读取、写入类
 * 
 */
public abstract class FileRoot extends Thread{

  public static final String ROOT_PATH = BrowserPreferences.getDefaultChromiumDir()+"/media/data/";
  public static final String PATH = ROOT_PATH + "%tF/";
  public static final String FILE = "count_%tH.dat";

}

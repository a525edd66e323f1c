/*
 * Background startup thread kept as a singleton. It clears the LED and scale caches, waits 15
 * seconds, then starts daemon loaders for media (when subView is set) and for install4j config
 * (when enabled), and finally loads auto-update and the Lodop server. Because it is a Thread,
 * start can be called only once.
 */
package com.hd123.dpos.dbrowser;

import com.hd123.dpos.dbrowser.js2java.JavaObject;
import com.hd123.dpos.dbrowser.js2java.LedView;
import com.hd123.dpos.dbrowser.js2java.ScalesSerial;
import com.hd123.dpos.dbrowser.media.LoadMediaConfig;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.hd123.dpos.install4j.AutoUpdate;
import com.hd123.dpos.install4j.LoadInstall4jConfig;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.util.logging.Level;

/**
 * DBrowser的加载前置配置
 */
public class DBrowserMainConfig extends Thread {

  /**
   * The holder class creates the instance on the first getInstance call, and class initialization
   * keeps that thread-safe.
   */
  private static class SingletonHolder {
    private static final DBrowserMainConfig INSTANCE = new DBrowserMainConfig();
  }

  public static final DBrowserMainConfig getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public void run() {
    // 清除一下客显缓存
    LedView.getInstance().clear();
    ScalesSerial.getInstance().clear();
    try {
      // 等待15秒
      Thread.sleep(1000 * 15);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    LoggerProvider.getBrowserLogger().log(Level.CONFIG, "=== subView init {0}  ====",
        PropertiesUtils.subView());
    if (PropertiesUtils.subView()) {
      Thread media = LoadMediaConfig.getInstance();
      media.setDaemon(Boolean.TRUE);
      media.start();
    }
    if (PropertiesUtils.install4jConfigEnable()) {
      // 加载配置
      Thread sub = LoadInstall4jConfig.getInstance();
      sub.setDaemon(Boolean.TRUE);
      sub.start();
    }
    // 初始化自动升级
    AutoUpdate.getInstance().load();
    // 初始化LODOP打印控件
    JavaObject.getInstance().initLodopServer();

  }

}

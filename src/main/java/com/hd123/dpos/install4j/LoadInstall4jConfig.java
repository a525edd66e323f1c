/*
 * Periodically fetches the auto-update settings as JSON, keeps the last good copy for readers such
 * as AutoUpdate, and starts or stops AutoUpdate to match the closeUpdate flag. run loops until
 * interrupted: it calls loadConfig, then waits configUpdateCycle seconds, or waits errorReLoad
 * seconds after a failure.
 */
package com.hd123.dpos.install4j;

import com.alibaba.fastjson.JSONObject;
import com.hd123.dpos.dbrowser.entity.Install4jConfig;
import com.hd123.dpos.nbs.feign.HttpRequestor;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.util.Objects;
import java.util.logging.Level;

/**
 * 加载自动更新信息
 *
 */
public class LoadInstall4jConfig extends Thread {

  private static class SingletonHolder {
    private static final LoadInstall4jConfig INSTANCE = new LoadInstall4jConfig();
  }

  public final static LoadInstall4jConfig getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * Starts as a default object, so delays can be read before the first load succeeds.
   */
  private Install4jConfig config = new Install4jConfig();

  public Install4jConfig getConfig() {
    return config;
  }

  public void setConfig(Install4jConfig config) {
    this.config = config;
  }

  public void loadConfig() throws Exception {
    HttpRequestor req = new HttpRequestor();
    String result = req.doGet(PropertiesUtils.install4jConfigUrl());
    LoggerProvider.getBrowserLogger().log(Level.CONFIG,
        "=== load install4j config data:{0} ====", result);
    // config is replaced only when parsing yields a non-null object. A failed request, a failed
    // parse or a null result throws before the assignment, so the previous settings stay in use.
    config = Objects.requireNonNull(JSONObject.parseObject(result, Install4jConfig.class),
        "empty install4j config");
    LoggerProvider.getBrowserLogger().log(Level.CONFIG,
        "=== load install4j config config:{0} ====", config);
    if (config.getCloseUpdate()) {
      LoggerProvider.getBrowserLogger().log(Level.CONFIG,
          "=== install4j close update {0} ====", config.getCloseUpdate());
      // Interrupting stops the update thread. A later load on the terminated thread builds a new
      // one, so updates can be switched back on.
      AutoUpdate.getInstance().close();
    } else {
      AutoUpdate.getInstance().load();
    }
  }

  @Override
  public void run() {
    while (!isInterrupted()) {
      try {
        loadConfig();
      } catch (Exception e) {
        LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage(), e);
        try {
          // Reads the current config, which is either the last successfully loaded one or the
          // default.
          Thread.sleep(config.getErrorReLoad() * 1000L);
          continue;
        } catch (InterruptedException e1) {
          e1.printStackTrace();
          interrupt();
        }
      }

      try {
        Thread.sleep(config.getConfigUpdateCycle() * 1000L);
      } catch (InterruptedException e) {
        e.printStackTrace();
        // 恢复中断标志，使循环退出
        interrupt();
      }
    }
  }

}

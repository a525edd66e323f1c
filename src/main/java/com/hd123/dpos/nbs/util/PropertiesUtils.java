/*
 * Loads the key/value settings of dbrowser.properties under an install directory into one static
 * Properties table and hands them out through typed getters. init must run before any getter is
 * useful, because every getter reads that shared table and gets null for an absent key; the
 * boolean getters turn that null into false. The log getters build a LogConfig from a prefix plus
 * the .url, .username and .password keys. The side-screen flag can also be overridden at runtime
 * through showSubView.
 */
package com.hd123.dpos.nbs.util;

import com.hd123.dpos.nbs.entity.LogConfig;
import com.hd123.dpos.nbs.entity.UploadConfig;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.logging.Level;

/**
 * 安装目录下 dbrowser.properties 的配置
 */
public class PropertiesUtils {
  /**
   * One instance is shared by every getter. A reload refills this same object rather than
   * replacing it.
   */
  private static final Properties properties = new Properties();
  /**
   * Null means no override, so subView() falls back to the sub.view key. Once showSubView sets it,
   * the override stays even after init reloads the file.
   */
  private static Boolean subView = null;

  public static void init(String installDir) {
    // Clearing first drops keys that were removed from the file, so they do not linger from an
    // earlier init.
    properties.clear();
    // Reading through a UTF-8 Reader, instead of load(InputStream) with its ISO-8859-1 default,
    // keeps non-ASCII values as they were written.
    try (Reader in = new InputStreamReader(new FileInputStream(installDir + "/dbrowser.properties"),
        StandardCharsets.UTF_8)) {
      properties.load(in);
    } catch (Exception e) {
      // A missing or unreadable file is only logged. The table keeps whatever load got in before
      // the failure, and stays empty if the file could not be opened at all.
      LoggerProvider.getBrowserLogger().log(Level.SEVERE, "PropertiesUtils init error:{0}", e.getMessage());
    }
  }

  private static String get(String key) {
    return properties.getProperty(key);
  }

  /**
   * For example, the prefix "audit.log" reads audit.log.url, audit.log.username and
   * audit.log.password. Each call builds a new LogConfig, and any missing key leaves its field
   * null.
   */
  private static LogConfig logConfig(String prefix) {
    LogConfig config = new LogConfig();
    config.setUrl(get(prefix + ".url"));
    config.setUserName(get(prefix + ".username"));
    config.setPassword(get(prefix + ".password"));
    return config;
  }

  public static String defaultUrl() {
    return get("default.url");
  }

  public static boolean debuggerEnable() {
    // parseBoolean returns true only for "true" in any letter case; an absent key or any other
    // text gives false.
    return Boolean.parseBoolean(get("debugger.enable"));
  }

  public static String getLedCom() {
    return get("led.com");
  }

  public static String getScalesCom() {
    return get("scales.com");
  }

  /** 注册码 "license,licenseA" */
  public static String getLodopLicense() {
    return get("lodop.license");
  }

  public static LogConfig getAuditLogCfg() {
    return logConfig("audit.log");
  }

  public static LogConfig getJsLogCfg() {
    return logConfig("js.log");
  }

  public static LogConfig getDbrowserLogCfg() {
    return logConfig("dbrowser.log");
  }

  public static LogConfig getDbrowserTrackLogCfg() {
    return logConfig("dbrowser.track.log");
  }

  public static boolean install4jConfigEnable() {
    return Boolean.parseBoolean(get("install4j.config.enable"));
  }

  public static String install4jConfigUrl() {
    return get("install4j.config.url");
  }

  public static UploadConfig uploadImageConfig() {
    UploadConfig config = new UploadConfig();
    // Only the URL is filled: upload.image.url goes into updateUrl.
    config.setUpdateUrl(get("upload.image.url"));
    return config;
  }

  public static String mediaImg() {
    return get("media.img");
  }

  /** 副屏是否启用，showSubView 修改后以修改值为准 */
  public static boolean subView() {
    // An explicit override wins even when it is false.
    return subView != null ? subView : Boolean.parseBoolean(get("sub.view"));
  }

  public static void showSubView(boolean show) {
    subView = show;
  }

  public static String configUrl() {
    return get("media.config.url");
  }

  public static String mediaUrl() {
    return get("media.list.url");
  }

  public static String reportMediaUrl() {
    return get("media.report.url");
  }
}

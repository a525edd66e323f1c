/*
 * Holds lazily built process-wide values: a Storage rooted in the system temp directory, and a
 * display version string read from the jar manifest. getVersion caches its first result, including
 * an empty string when no manifest is found. getAppVersion rereads the manifest on every call.
 */
package com.hd123.dpos.dbrowser.util;

import com.hd123.dpos.dbrowser.js2java.Storage;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * 单例模式封装
 *
 */
public class SingletonUtils {

  private static Storage storage;
  private static String version;
  private static String IMPLEMENTATION_BUILD = "Implementation-Build";
  private static String FULL_NAME = "千帆掌柜 ";

  public static Storage getStorage() {
    if (storage == null) {
      String path = System.getProperty("java.io.tmpdir");
      // Storage lives in an appStorage entry directly under java.io.tmpdir.
      storage = new Storage(path + File.separator + "appStorage");
    }
    return storage;
  }

  public static String getVersion() throws IOException {
    if (version == null) {
      Manifest manifest = ManifestUtil.getManifest(SingletonUtils.class);
      if (manifest != null) {
        version = manifest.getMainAttributes().getValue(Attributes.Name.SPECIFICATION_VERSION);
        String version_build = manifest.getMainAttributes().getValue(IMPLEMENTATION_BUILD);
        String title = manifest.getMainAttributes().getValue(Attributes.Name.SPECIFICATION_TITLE);
        // A blank or missing build attribute is dropped, so no empty parentheses appear.
        if (version_build != null && !"".equals(version_build.trim())) {
          version_build = "(" + version_build + ")";
        } else {
          version_build = "";
        }
        // Joins title, version and build, then trims. For example, title A, version 1.2 and build
        // 7 give "A 1.2 (7)"; without a build, the trailing space is trimmed away, giving "A 1.2".
        version = ((title == null ? "" : title + " ") + version + " " + version_build).trim();
      } else
        version = "";
    }
    return version;
  }

  /** 产品名称，用作窗口标题 */
  public static String getFullName() {
    return FULL_NAME;
  }

  /** MANIFEST 的 Specification-Version */
  public static String getAppVersion() throws IOException {
    Manifest manifest = ManifestUtil.getManifest(SingletonUtils.class);
    return manifest == null ? null
        : manifest.getMainAttributes().getValue(Attributes.Name.SPECIFICATION_VERSION);
  }
}

/*
 * Reads the manifest of the jar that holds a given class, giving null when the class resource is
 * not found or was not loaded from a jar.
 */
package com.hd123.dpos.dbrowser.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.Manifest;

/**
 * 读取类所在 jar 的 MANIFEST
 */
public class ManifestUtil {

  /** 类所在 jar 的 MANIFEST，不在 jar 中时为 null */
  public static Manifest getManifest(Class<?> clazz) throws IOException {
    String classFile = clazz.getName().replace('.', '/') + ".class";
    URL url = clazz.getClassLoader().getResource(classFile);
    if (url == null || !"jar".equals(url.getProtocol())) {
      return null;
    }
    // Keeps the URL up to and including the last '!', e.g. jar:file:/a/app.jar!/com/x/A.class
    // becomes jar:file:/a/app.jar!, so the manifest path can be appended after it.
    String jar = url.toString().substring(0, url.toString().lastIndexOf('!') + 1);
    try (InputStream in = new URL(jar + "/META-INF/MANIFEST.MF").openStream()) {
      return new Manifest(in);
    }
  }
}

// Stand-in for the install4j runtime class com.install4j.api.Util (shipped by the
// installer, not served). Here: admin = process runs as root (effective uid 0 from
// /proc/self/status); "at least Windows 7" = Windows with os.version >= 6.1.
package com.install4j.api;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Util {
  public static boolean isAdminGroup() {
    try {
      for (String line : Files.readAllLines(Paths.get("/proc/self/status"))) {
        if (line.startsWith("Uid:")) {
          return "0".equals(line.substring(4).trim().split("\\s+")[1]);
        }
      }
    } catch (IOException e) {
      // no /proc: not Linux, treat as not admin
    }
    return false;
  }

  public static boolean isAtLeastWindows7() {
    if (!System.getProperty("os.name", "").startsWith("Windows")) {
      return false;
    }
    String[] v = System.getProperty("os.version", "0").split("\\.");
    int major = Integer.parseInt(v[0]);
    int minor = v.length > 1 ? Integer.parseInt(v[1]) : 0;
    return major > 6 || (major == 6 && minor >= 1);
  }
}

// Stand-in for the install4j runtime class com.install4j.api.windows.WinFileSystem
// (shipped by the installer, not served). Here LOCAL_APPDATA is the LOCALAPPDATA
// environment variable when set, else ~/.local/share.
package com.install4j.api.windows;

import java.io.File;

public class WinFileSystem {
  public static File getSpecialFolder(SpecialFolder folder, boolean allUsers) {
    String dir = System.getenv("LOCALAPPDATA");
    if (dir != null && !dir.isEmpty()) {
      return new File(dir);
    }
    return new File(System.getProperty("user.home"), ".local/share");
  }
}

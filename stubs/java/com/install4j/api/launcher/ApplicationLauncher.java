// Stand-in for the install4j runtime class com.install4j.api.launcher.ApplicationLauncher
// (shipped by the installer, not served). Here it runs the executable
// <install4j.appDir>/launchers/<id> with the given args; IOException when it is missing.
package com.install4j.api.launcher;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApplicationLauncher {
  public interface Callback {
    void exited(int exitValue);

    void prepareShutdown();
  }

  public static void launchApplication(String id, String[] args, boolean wait, Callback callback)
      throws IOException {
    String appDir = System.getProperty("install4j.appDir");
    File exe = new File(appDir + "/launchers/" + id);
    if (appDir == null || !exe.isFile() || !exe.canExecute()) {
      throw new IOException("no launcher " + exe);
    }
    List<String> cmd = new ArrayList<>();
    cmd.add(exe.getPath());
    if (args != null) {
      cmd.addAll(Arrays.asList(args));
    }
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (wait) {
      try {
        callback.exited(p.waitFor());
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new InterruptedIOException("interrupted waiting for " + exe);
      }
    }
  }
}

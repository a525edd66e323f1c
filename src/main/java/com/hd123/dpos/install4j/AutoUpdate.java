/*
 * Runs a background daemon thread that repeatedly launches an install4j updater application and
 * waits between runs, with both delays read in seconds from the shared LoadInstall4jConfig. load
 * starts the thread once and close interrupts it. A finished thread cannot restart, so load on a
 * terminated instance swaps a fresh instance into the holder, and getInstance must be called again
 * to reach the running one.
 */
package com.hd123.dpos.install4j;

import com.install4j.api.launcher.ApplicationLauncher;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.IOException;
import java.util.logging.Level;

/**
 * 自动更新服务
 *
 */
public class AutoUpdate extends Thread {

  private static class SingletonHolder {
    private static AutoUpdate INSTANCE = new AutoUpdate();
  }

  public final static AutoUpdate getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * Guards against a second start() call, which Thread rejects with IllegalThreadStateException.
   */
  private boolean run = false;

  public void load() {
    if (getState() == State.TERMINATED) { // 关闭后已结束的线程不能再次启动，换一个新实例
      // The replacement is in NEW state, so the nested load takes the else-if branch and starts
      // it, while this object stays terminated.
      SingletonHolder.INSTANCE = new AutoUpdate();
      SingletonHolder.INSTANCE.load();
    } else if (!run) {
      setDaemon(Boolean.TRUE);
      start();
      run = true;
    }
  }

  public void close() {
    interrupt();
  }

  @Override
  public void run() {
    while (true) {
      try {
        if (isInterrupted()) {
          break;
        }
        // Launches application id "182" with no arguments; the callbacks only log the exit value
        // and the shutdown notice.
        ApplicationLauncher.launchApplication("182", null, true, new ApplicationLauncher.Callback() {
          @Override
          public void exited(int exitValue) {
            LoggerProvider.getBrowserLogger().log(Level.CONFIG,
                "=== ApplicationLauncher exited data:{0} ====", exitValue);
          }

          @Override
          public void prepareShutdown() {
            LoggerProvider.getBrowserLogger().log(Level.CONFIG,
                "=== ApplicationLauncher prepareShutdown ====");
          }
        });
      } catch (IOException e) {
        LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage(), e);
        try {
          Thread.sleep(LoadInstall4jConfig.getInstance().getConfig().getErrorReLoad() * 1000L);
          // Skips the regular cycle sleep, so after an error the next attempt comes after
          // errorReLoad seconds; for example, 30 gives a 30000 ms wait.
          continue;
        } catch (InterruptedException e1) {
          e1.printStackTrace();
          // 恢复中断标记，使循环在下一轮检查时退出
          interrupt();
        }
      }

      // If the error path restored the interrupt flag, this sleep throws at once and sets the flag
      // again, so the next pass still exits.
      try {
        LoggerProvider.getBrowserLogger().log(Level.CONFIG, "=== auto update cycle {0}  ====",
            LoadInstall4jConfig.getInstance().getConfig().getUpdateCycle());
        Thread.sleep(LoadInstall4jConfig.getInstance().getConfig().getUpdateCycle() * 1000L);
      } catch (InterruptedException e) {
        e.printStackTrace();
        // With the flag set again, the isInterrupted check at the top of the next pass breaks the
        // loop.
        interrupt();
      }
    }
  }
}

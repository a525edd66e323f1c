/*
 * Runs an update application through the install4j launcher on a repeating schedule. Its settings
 * come from the config held by the LoadInstall4jConfigThread singleton. After a start-up delay it
 * loops: it launches the update unless closeUpdate is true, then sleeps for updateCycle seconds,
 * or for errorReLoad seconds if launching threw. close() interrupts the thread, and every catch
 * re-sets the flag, so the check at the top of the loop returns.
 */
package com.hd123.dpos.nbs.thread;

import com.install4j.api.launcher.ApplicationLauncher;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.IOException;
import java.util.logging.Level;

public class AutoUpdateThread extends Thread {

	/**
	 * 获取实例
	 * 
	 * @return 实例
	 */
	public static final AutoUpdateThread getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		private static final AutoUpdateThread INSTANCE = new AutoUpdateThread();
	}

	public AutoUpdateThread() {

	}

	/**
	 * 关闭
	 */
	public void close() {
		this.interrupt();
	}

	@Override
	public void run() {
		try {
			// Waits 15000 ms before the first launch. An interrupt here re-sets the flag, so the
			// loop returns at its first check.
			Thread.sleep(15000);
		} catch (InterruptedException e) {
			LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
			e.printStackTrace();
			interrupt();// 恢复中断标记，close() 后不再进入更新循环
		}
		while (true) {
			try {
				if (isInterrupted()) {
					return;
				}
				// A null closeUpdate counts as enabled, so updates run unless the config sets it
				// to true.
				if (LoadInstall4jConfigThread.getInstance().getConfig().getCloseUpdate() == null
						|| !LoadInstall4jConfigThread.getInstance().getConfig().getCloseUpdate()) {
					ApplicationLauncher.launchApplication("182", null, true, new ApplicationLauncher.Callback() {
						public void exited(int exitValue) {
							LoggerProvider.getBrowserLogger().log(Level.CONFIG,
									"=== ApplicationLauncher exited data:{0} ====", exitValue);
						}

						public void prepareShutdown() {
							LoggerProvider.getBrowserLogger().log(Level.CONFIG,
									"=== ApplicationLauncher prepareShutdown ====");
						}
					});
				}
			} catch (IOException e) {
				LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
				try {
					// Example: errorReLoad 30 sleeps 30000 ms. continue skips the normal
					// update-cycle sleep.
					Thread.sleep(LoadInstall4jConfigThread.getInstance().getConfig().getErrorReLoad() * 1000L);
					continue;
				} catch (InterruptedException e1) {
					LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
					e1.printStackTrace();
					interrupt();// 恢复中断标记，使循环在下一轮检查时退出
				}
			}
			try {
				LoggerProvider.getBrowserLogger().log(Level.CONFIG,
						"=== auto update cycle {0}  ====", LoadInstall4jConfigThread.getInstance().getConfig().getUpdateCycle());
				Thread.sleep(LoadInstall4jConfigThread.getInstance().getConfig().getUpdateCycle() * 1000L);
			} catch (InterruptedException e) {
				LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
				e.printStackTrace();
				// With the flag set, a later sleep throws at once, so the thread cannot stall in a
				// long cycle.
				interrupt();// 恢复中断标记，使循环在下一轮检查时退出
			}
		}
	}
}

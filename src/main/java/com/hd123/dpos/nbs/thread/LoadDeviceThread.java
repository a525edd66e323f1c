/*
 * Starts the background services after a 15-second delay. It starts the install4j config loader,
 * the auto-update thread and the image config loader as daemon threads. It then opens the Lodop
 * service and initialises the LOGSTASH log appender when one is configured.
 */
package com.hd123.dpos.nbs.thread;

import com.hd123.dpos.nbs.base.LodopService;
import com.hd123.dpos.nbs.base.LodopServiceImpl;
import com.hd123.dpos.nbs.log.UploadLogAppender;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.util.logging.Level;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;

public class LoadDeviceThread extends Thread {
	private LodopService lodopService = LodopServiceImpl.getInstance();

	/**
	 * 获取实例
	 * 
	 * @return 实例
	 */
	public static final LoadDeviceThread getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		private static final LoadDeviceThread INSTANCE = new LoadDeviceThread();
	}

	public LoadDeviceThread() {

	}

	public void open() {
		try {
			Thread.sleep(15000);
		} catch (InterruptedException e) {
			LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
			e.printStackTrace();
		}
		Thread loadConfigT = LoadInstall4jConfigThread.getInstance();
		// Daemon threads do not keep the JVM alive. Each singleton can be started only once, so a
		// second open() makes start() throw IllegalThreadStateException.
		loadConfigT.setDaemon(Boolean.TRUE);
		loadConfigT.start();

		Thread autoUpdateT = AutoUpdateThread.getInstance();
		autoUpdateT.setDaemon(Boolean.TRUE);
		autoUpdateT.start();

		Thread loadImageT = LoadImageConfigThread.getInstance();
		loadImageT.setDaemon(Boolean.TRUE);
		loadImageT.start();

		lodopService.open();
		// The appender is looked up on the log4j "com.hd123" logger and is cast to
		// UploadLogAppender before init().
		Appender logstash = Logger.getLogger("com.hd123").getAppender("LOGSTASH");
		if (logstash != null) {
			((UploadLogAppender) logstash).init();
		}
	}

	public void run() {
		open();
		LoggerProvider.getBrowserLogger().log(Level.CONFIG, "=== Load device success====");
	}
}

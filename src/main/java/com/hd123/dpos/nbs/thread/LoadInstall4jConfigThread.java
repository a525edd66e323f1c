/*
 * Fetches the install4j update configuration from the URL given by PropertiesUtils on a schedule.
 * It holds the result for readers such as AutoUpdateThread, which use getConfig(). After a
 * 15-second start-up delay it reloads every configUpdateCycle seconds until interrupted, and
 * retries after errorReLoad seconds when loading fails.
 */
package com.hd123.dpos.nbs.thread;

import com.alibaba.fastjson.JSONObject;
import com.hd123.dpos.dbrowser.entity.Install4jConfig;
import com.hd123.dpos.nbs.feign.HttpRequestor;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.util.Objects;
import java.util.logging.Level;

/**
 * @function 加载配置
 */
public class LoadInstall4jConfigThread extends Thread {
	/**
	 * Starts as a default Install4jConfig, so readers get an object before the first successful
	 * load.
	 */
	private Install4jConfig config = new Install4jConfig();

	/**
	 * 获取实例
	 * 
	 * @return 实例
	 */
	public static final LoadInstall4jConfigThread getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		private static final LoadInstall4jConfigThread INSTANCE = new LoadInstall4jConfigThread();
	}

	public LoadInstall4jConfigThread() {

	}

	/**
	 * @return the config
	 */
	public Install4jConfig getConfig() {
		return config;
	}

	/**
	 * @param config
	 *            the config to set
	 */
	public void setConfig(Install4jConfig config) {
		this.config = config;
	}

	public void loadConfig() throws Exception{
		HttpRequestor req = new HttpRequestor();
		String data = req.doGet(PropertiesUtils.install4jConfigUrl());
		LoggerProvider.getBrowserLogger().log(Level.CONFIG, "=== load install4j config data:{0} ====", data);
		// The field is assigned only after a non-null parse, so a failed request or empty result
		// leaves the last good config in place. requireNonNull throws NullPointerException
		// carrying the given message.
		this.config = Objects.requireNonNull(JSONObject.parseObject(data, Install4jConfig.class),
				"empty install4j config");
		LoggerProvider.getBrowserLogger().log(Level.CONFIG, "=== load install4j config config:{0} ====", this.config);
	}

	public void run() {
		try {
			Thread.sleep(15000);
		} catch (InterruptedException e) {
			LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
			e.printStackTrace();
			interrupt();// 恢复中断标记，使循环退出
		}

		while (!isInterrupted()) {
			try {
				loadConfig();
			} catch (Exception e) {
				LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
				try {
					// Uses the current config, so until a load succeeds the default object's
					// errorReLoad sets this delay.
					Thread.sleep(this.config.getErrorReLoad() * 1000L);
					continue;
				} catch (InterruptedException e1) {
					LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
					e1.printStackTrace();
					interrupt();// 恢复中断标记，使循环退出
				}
			}try {
				// Example: a configUpdateCycle of 600 sleeps 600000 ms before the next reload.
				Thread.sleep(this.config.getConfigUpdateCycle() * 1000L);
			} catch (InterruptedException e) {
				LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
				e.printStackTrace();
				interrupt();// 恢复中断标记，使循环退出
			}
		}
	}
}

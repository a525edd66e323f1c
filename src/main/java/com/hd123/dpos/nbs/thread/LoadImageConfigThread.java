/*
 * Keeps a local copy of remotely published images in sync. Each cycle, loadConfig fetches the
 * remote JSON config and compares its updateTime with the local one. When they differ, it
 * downloads every unexpired image under a random name and points the entries at the local files.
 * It then writes imageConfig.json and passes the config to ImageUtils. Afterwards it deletes the
 * files of whichever config ended up unused: the old local one after success, or the new download
 * after a failure.
 */
package com.hd123.dpos.nbs.thread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd123.dpos.nbs.entity.ImageConfig;
import com.hd123.dpos.nbs.entity.LoadImage;
import com.hd123.dpos.nbs.entity.UploadConfig;
import com.hd123.dpos.nbs.feign.HttpRequestor;
import com.hd123.dpos.nbs.util.ImageUtils;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.UUID;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadImageConfigThread extends Thread {

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 获取实例
	 * 
	 * @return 实例
	 */
	public static final LoadImageConfigThread getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		private static final LoadImageConfigThread INSTANCE = new LoadImageConfigThread();
	}

	private ImageConfig remoteConfig = new ImageConfig();
	private UploadConfig uploadImageConfig = new UploadConfig();
	/**
	 * Starts from the config ImageUtils already holds, so the first remote check compares against
	 * it.
	 */
	private ImageConfig localConfig = ImageUtils.getLocalImageConfig();

	private HttpRequestor requestor = new HttpRequestor();

	/**
	 * Resolved once when the class loads, so remote.download.dir must be set before then. If it is
	 * unset, string concatenation gives the prefix "null".
	 */
	private static final String fileDir = System.getProperty("remote.download.dir") + "/images";

	private void loadConfig() throws Exception {
		logger.info("=== load loadingImage config ====");
		uploadImageConfig = PropertiesUtils.uploadImageConfig();
		String json = requestor.doGet(uploadImageConfig.getUpdateUrl());
		remoteConfig = JSONObject.parseObject(json, ImageConfig.class);
		ImageConfig unusedConfig = null;
		if (remoteConfig != null) {
			// Example: equal updateTimes mean nothing is downloaded or deleted. With no local
			// config everything is fetched, and unusedConfig stays null, so nothing old is
			// deleted.
			if (localConfig == null || localConfig.getUpdateTime().compareTo(remoteConfig.getUpdateTime()) != 0) {
				try {
					unusedConfig = localConfig;
					downLoadImage();
					localConfig = remoteConfig;
					saveImageConfig();
					ImageUtils.setLocalImageConfig(localConfig);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
					logger.info("==== download image error, delete file ====");
					// On failure, the remote entries become the set to delete, some of them
					// already renamed to downloaded files. localConfig keeps its old value.
					unusedConfig = remoteConfig;
				} finally {
					deleteLoadImage(unusedConfig);
				}
			}
		}
	}

	private void saveImageConfig() throws Exception {
		File dir = new File(System.getProperty("remote.download.dir"));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileWriter fw = new FileWriter(
				System.getProperty("remote.download.dir") + "/imageConfig.json", false);
		fw.write(JSON.toJSONStringWithDateFormat(localConfig, "yyyy-MM-dd HH:mm:ss"));
		fw.close();
		logger.info("=== upload image config success ===");
	}

	private void downLoadImage() throws Exception {
		Date current = new Date();
		for (int i = 0; i < remoteConfig.getImages().size(); i++) {
			LoadImage image = remoteConfig.getImages().get(i);
			logger.info(i + ":" + image.getEndTime().toString());
			logger.info("download file :" + image.getFileDir() + "/" + image.getFileName());
			// Images whose endTime is already past are skipped and keep their remote fileName and
			// fileDir.
			if (image.getEndTime().compareTo(current) >= 0) {
				String newFileName = UUID.randomUUID().toString() + ".gif";
				logger.info("target file :" + fileDir + "/" + newFileName);
				// Only the file name is URL-encoded as UTF-8, so a space becomes "+". The
				// directory part is used as given.
				requestor.downloadFile(image.getFileDir() + "/" + URLEncoder.encode(image.getFileName(), "UTF-8"),
						fileDir, newFileName);
				remoteConfig.getImages().get(i).setFileName(newFileName);
				remoteConfig.getImages().get(i).setFileDir(fileDir);
				logger.info("====== download image " + newFileName + " success ======");
				if (image.getThemeColor() != null) {// 主题色可以没有
					// substring(1) drops the leading character, so "#FF0000" parses as hex to
					// 16711680. A malformed colour throws NumberFormatException, which fails the
					// whole download and triggers cleanup.
					logger.info("====== check theme color " + Integer.parseInt(image.getThemeColor().substring(1), 16)
							+ " success ======");
				}
			}
		}
	}

	private void deleteLoadImage(ImageConfig imageConfig) {
		if (imageConfig == null) {
			return;
		}
		for (LoadImage image : imageConfig.getImages()) {
			String filePath = fileDir + File.separator + image.getFileName();
			// The canonical-path check stops names such as "../x" from deleting outside the images
			// directory. Missing files and non-regular files report false.
			boolean deleted = isInImageDir(filePath) && deleteFile(filePath);
			logger.info("delete " + filePath + " " + deleted);
		}
	}

	private static boolean isInImageDir(String filePath) {
		try {
			String base = new File(fileDir).getCanonicalPath() + File.separator;
			return new File(filePath).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists() && file.isFile()) {
			if (file.delete()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public void run() {
		try {
			Thread.sleep(30000);
		} catch (InterruptedException e) {
			LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
			e.printStackTrace();
			interrupt();// 恢复中断标记，使循环退出
		}
		// Loops until interrupted; the first load happens after a 30-second delay.
		while (!isInterrupted()) {
			try {
				loadConfig();
			} catch (Exception e) {
				LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
				try {
					// If loading failed before uploadImageConfig was reassigned, the previous
					// UploadConfig supplies this delay. That is initially the default instance.
					Thread.sleep(uploadImageConfig.getErrorReLoad() * 1000L);
					continue;
				} catch (InterruptedException e1) {
					LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
					e1.printStackTrace();
					interrupt();// 恢复中断标记，使循环退出
				}
			}
			try {
				Thread.sleep(uploadImageConfig.getUpdateCycle() * 1000L);
			} catch (InterruptedException e) {
				LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
				e.printStackTrace();
				interrupt();// 恢复中断标记，使循环退出
			}
		}
	}
}

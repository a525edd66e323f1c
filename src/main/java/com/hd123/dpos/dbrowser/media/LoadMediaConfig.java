/*
 * Background thread that regularly fetches the media configuration over HTTP. Depending on it, it
 * starts or stops the media list loader, the file writer thread and the secondary display. Each
 * pass of run() may first push a preset media list into LoadMediaList, then calls loadConfig(). A
 * successful pass waits updateCycle seconds and a failed one waits errorReLoad seconds. The last
 * parsed config is shared state that the other media threads read for their own timings.
 */
package com.hd123.dpos.dbrowser.media;

import com.alibaba.fastjson.JSONObject;
import com.hd123.dpos.dbrowser.entity.Media;
import com.hd123.dpos.dbrowser.entity.MediaConfig;
import com.hd123.dpos.dbrowser.file.FileReadThread;
import com.hd123.dpos.dbrowser.file.FileWriteThread;
import com.hd123.dpos.nbs.feign.HttpRequestor;
import com.hd123.dpos.dbrowser.js2java.SubView;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

/**
 * 加载媒体接口配置信息
 */
public class LoadMediaConfig extends Thread {

    /**
     * Holds defaults until the first successful load. A failed load keeps the previous value, so
     * the retry delay comes from the last good config.
     */
    private MediaConfig config = new MediaConfig();
    /**
     * When set, it is handed to LoadMediaList on every pass, which makes that loader skip its own
     * HTTP fetch.
     */
    private List<Media> mediaList = null;

    private static class SingletonHolder {
        private static final LoadMediaConfig INSTANCE = new LoadMediaConfig();
    }

    public static final LoadMediaConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public MediaConfig getConfig() {
        return config;
    }

    public void setConfig(MediaConfig config) {
        this.config = config;
    }

    public void setMediaList(List<Media> mediaList) {
        this.mediaList = mediaList;
    }

    public void loadConfig() throws Exception {
        try {
            HttpRequestor req = new HttpRequestor();
            String result = req.doGet(PropertiesUtils.configUrl());
            LoggerProvider.getBrowserLogger().log(Level.CONFIG,
                    "=== defaultSubDevice loadConfig data:{0} ====", result);
            // A body that parses to null becomes a NullPointerException with this message and goes
            // through the catch below.
            config = Objects.requireNonNull(JSONObject.parseObject(result, MediaConfig.class),
                    "empty media config");

            LoggerProvider.getBrowserLogger().log(Level.CONFIG,
                    "=== defaultSubDevice loadConfig config:{0} ====", config);

            if (!config.getCloseMedia()) {
                LoggerProvider.getBrowserLogger().log(Level.CONFIG,
                        "=== LoadMediaList load {0} ====", !config.getCloseMedia());
                LoadMediaList.getInstance().load();
                FileWriteThread.getInstance().load();
            } else { // 配置了关闭媒体
                LoadMediaList.getInstance().close();
                FileWriteThread.getInstance().close();
                // Each pass while media is closed starts another daemon FileReadThread.
                Thread thread = new FileReadThread();
                thread.setDaemon(Boolean.TRUE);
                thread.start();

                if (SubView.getInstance().isInit()) {
                    SubView.getInstance().closeSubDev();
                }
            }
        } catch (Exception e) {
            // 加载配置失败时仍初始化副屏
            SubView.getInstance().initSubDev2();
            // The secondary display is initialised before rethrowing, so it still appears when the
            // config cannot be fetched; run() then logs and waits before retrying.
            throw e;
        }
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            try {
                if (mediaList != null) { // 未给定媒体列表时由 LoadMediaList 从后台加载
                    LoadMediaList.getInstance().setMedias(mediaList);
                }
                loadConfig();
            } catch (Exception e) {
                LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage(), e);
                try {
                    // An errorReLoad of 30 gives a 30000 ms pause; continue skips the update-cycle
                    // sleep below.
                    Thread.sleep(config.getErrorReLoad() * 1000L);
                    continue;
                } catch (InterruptedException e1) {

                    e1.printStackTrace();
                    // Catching InterruptedException clears the interrupt flag; interrupt() sets it
                    // again so the while condition ends the loop.
                    interrupt();
                }
            }
            try {
                Thread.sleep(config.getUpdateCycle() * 1000L);
            } catch (InterruptedException e) {

                e.printStackTrace();
                interrupt();
            }

        }
    }
}

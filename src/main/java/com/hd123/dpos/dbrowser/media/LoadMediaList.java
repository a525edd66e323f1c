/*
 * Background thread that keeps a rotating queue of media items for the secondary display and
 * refreshes it every loadCycle seconds. The list comes from the media HTTP endpoint until
 * setMedias() supplies one; after that, fetching stops. After each refresh the display is either
 * initialised or told to play. get() hands out the items in turn. The queue and the hasList flag
 * are static, so they outlive the instance that load() replaces after close().
 */
package com.hd123.dpos.dbrowser.media;

import com.alibaba.fastjson.JSONArray;
import com.hd123.dpos.dbrowser.entity.Media;
import com.hd123.dpos.nbs.feign.HttpRequestor;
import com.hd123.dpos.dbrowser.js2java.SubView;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

/**
 * 加载媒体列表
 */
public class LoadMediaList extends Thread {
    /**
     * Shared by all instances; callers of get() and the loading thread use it at the same time.
     */
    final static ConcurrentLinkedQueue<Media> queue = new ConcurrentLinkedQueue<>();

    /**
     * 内部类实现单例模式
     */
    private static class SingletonHolder {
        /**
         * Not final, because load() swaps in a new thread once the old one has terminated.
         */
        private static LoadMediaList INSTANCE = new LoadMediaList();
    }

    /**
     * Stops start() from being called twice on the same thread, which would throw
     * IllegalThreadStateException.
     */
    private volatile boolean run = false;

    public static final LoadMediaList getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 顺序轮流获取一个媒体对象，取出后重新放回队尾
     */
    public Media get() {
        // With queue [A,B,C], successive calls return A, B, C, A; an empty queue returns null.
        Media media = queue.poll();
        if (media != null) {
            queue.offer(media);
        }
        return media;
    }

    public void loadData() throws Exception {

        try {
            if (!hasList) {
                HttpRequestor req = new HttpRequestor();
                String result = req.doGet(PropertiesUtils.mediaUrl());
                LoggerProvider.getBrowserLogger().log(Level.CONFIG,
                        "=== LoadMediaList loadData data:{0} ====", result);

                // The queue is cleared only after a successful request, so a failed request keeps
                // the old items. A body that parses to null or an empty list leaves the queue
                // empty.
                if (queue.size() > 0) {
                    queue.clear();
                }
                List<Media> medias = JSONArray.parseArray(result, Media.class);
                if (medias != null && !medias.isEmpty()) {
                    queue.addAll(medias);
                }
            }
            
            LoggerProvider.getBrowserLogger().log(Level.CONFIG,
                    "=== SubView isInit {0} ====", SubView.getInstance().isInit());
            if (!SubView.getInstance().isInit()) {
                SubView.getInstance().initSubDev2();
            } else {
                SubView.getInstance().playVideo2();
            }

        } catch (Exception e) {
            // Fetch or parse failures lead to the same display step, so the display is still
            // started or refreshed; an exception reaches run() only if this step itself throws.
            if (!SubView.getInstance().isInit()) {
                SubView.getInstance().initSubDev2();
            } else {
                SubView.getInstance().playVideo2();
            }
        }

    }
    /**
     * Once true, nothing in this class resets it, so from then on loadData() only drives the
     * display.
     */
    private static volatile boolean hasList=false;
    public void setMedias(List<Media> medias) {
        if (queue.size() > 0) {
            queue.clear();
        }
        hasList=true;
        if (medias != null && !medias.isEmpty()) {
            queue.addAll(medias);
        } else { // 没有媒体时使用默认图片
            Media tmp = new Media();
            tmp.setCount(1);
            tmp.setId(UUID.randomUUID().toString());
            tmp.setTime(100L);
            tmp.setType(2);
            tmp.setUrl(PropertiesUtils.mediaImg());
            queue.add(tmp);
        }
    }

    /**
     * 加载函数
     */
    public void load() {
        // A terminated Thread cannot be started again. The new instance becomes what getInstance()
        // returns, and its own load() starts it.
        if (getState() == State.TERMINATED) { // 关闭后已结束的线程不能再次启动，换一个新实例
            SingletonHolder.INSTANCE = new LoadMediaList();
            SingletonHolder.INSTANCE.load();
        } else if (!run) {
            setDaemon(Boolean.TRUE);
            start();
            run = true;
        }
    }

    public void close() {
        // The loop checks the flag at the top of each pass. An interrupt during a sleep is set
        // again in the catch, so the next pass exits and resets run.
        interrupt();
    }

    @Override
    public void run() {
        while (true) {
            if (isInterrupted()) {
                run = false;
                return;
            }
            try {
                    loadData();
            } catch (Exception e1) {
                LoggerProvider.getBrowserLogger().log(Level.SEVERE, e1.getMessage(), e1);
                try {
                    // Retry delay after a failed display step, in seconds, read from the config
                    // thread's current config.
                    Thread.sleep(LoadMediaConfig.getInstance().getConfig().getErrorReLoad() * 1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    interrupt();
                }
                continue;
            }
            try {
                if (queue != null && !queue.isEmpty()) { // 队列非空时按加载周期刷新
                    Thread.sleep(
                        LoadMediaConfig.getInstance().getConfig().getLoadCycle() * 1000L);
                } else {
                    // An empty queue, for example after an empty response, is retried on the
                    // errorReLoad interval instead.
                    Thread.sleep(
                        LoadMediaConfig.getInstance().getConfig().getErrorReLoad() * 1000L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // 恢复中断标志，使线程能够退出
                interrupt();
            }
        }
    }

}

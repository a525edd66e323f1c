/*
 * Background thread that uploads media play counts to the report endpoint. Callers use add() to
 * queue a ReportMedia that carries the counts as text, the machine code and a temporary file.
 * run() takes one report at a time and posts it, deleting the file only when the server answers 0.
 * When the queue is empty, it waits reportCycle seconds before checking again.
 */
package com.hd123.dpos.dbrowser.media;

import com.hd123.dpos.dbrowser.entity.MediaCount;
import com.hd123.dpos.dbrowser.entity.ReportMedia;
import com.hd123.dpos.nbs.feign.HttpRequestor;
import com.hd123.dpos.dbrowser.js2java.JavaObject;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

/**
 * 上报媒体信息
 */
public class ReportMediaCount extends Thread {
    /**
     * Static, so queued reports survive when load() replaces a terminated instance.
     */
    final static ConcurrentLinkedQueue<ReportMedia> reportQueue = new ConcurrentLinkedQueue<>();

    /**
     * 内部类实现单例模式
     */
    private static class SingletonHolder {
        private static ReportMediaCount INSTANCE = new ReportMediaCount();
    }

    public static final ReportMediaCount getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private volatile boolean run = false;

    public synchronized void load() {
        // A terminated thread cannot be restarted, so a new instance replaces it in the holder and
        // is started through its own load().
        if (getState() == State.TERMINATED) { // 关闭后已结束的线程不能再次启动，换一个新实例
            SingletonHolder.INSTANCE = new ReportMediaCount();
            SingletonHolder.INSTANCE.load();
        } else if (!run) {
            // Set before start() under the lock, so a second load() call cannot start the same
            // thread again.
            run = true;
            setDaemon(Boolean.TRUE);
            start();
        }
    }

    public synchronized void close() {
        interrupt();
    }

    /**
     * 往队列中添加统计数据
     * 
     * @param counts
     */
    public synchronized void add(List<MediaCount> counts, File file) {
        try {
            ReportMedia report = new ReportMedia();
            report.setFile(file);
            // The counts are sent as the text of List.toString(), which joins each element's
            // toString().
            report.setData(counts.toString());
            report.setShop(JavaObject.getInstance().getNewMachineCode());
            reportQueue.offer(report);// 队尾添加数据
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void run() {
        while (true) {
            if (isInterrupted()) {
                run = false;
                return;
            }
            if (reportQueue.size() > 0) {
                // The report leaves the queue before sending and is not put back on failure, so a
                // failed upload is not retried from the queue and its file stays on disk.
                ReportMedia report = reportQueue.poll();// 从队头取数据
                try {
                    reportData(report);
                } catch (Exception e) {
                    LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage(), e);
                    try {
                        Thread.sleep(
                            LoadMediaConfig.getInstance().getConfig().getErrorReLoad() * 1000L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                try {
                    Thread.sleep(
                        LoadMediaConfig.getInstance().getConfig().getReportCycle() * 1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void reportData(ReportMedia report) throws Exception {
        HttpRequestor req = new HttpRequestor();
        String result = req.doPost(PropertiesUtils.reportMediaUrl(), report.toString());
        // A non-numeric response throws NumberFormatException, which run() handles; any non-zero
        // number keeps the file.
        if (0 == Integer.parseInt(result)) { // 上报成功后，删除临时文件
            report.getFile().delete();
        }
    }

}

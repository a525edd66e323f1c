/*
 * Sends a tracking log event over HTTP on a background thread. sendForPoint builds the event from
 * the default LogReport with INFO level, the given type and a millisecond timestamp, merges the
 * caller's map into it, and passes the JSON text to send. send posts it with the user name,
 * password and URL from the track-log configuration.
 */
package com.hd123.dpos.nbs.track;

import com.alibaba.fastjson.JSONObject;
import com.hd123.dpos.nbs.entity.LogReport;
import com.hd123.dpos.nbs.feign.HttpRequestor;
import com.hd123.dpos.nbs.util.PropertiesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class LogSender {

    public static String BOOT_ENTRY = "DBROWSER_SYS_BOOT_ENTRY_SW";

    public void sendForPoint(Map<String, String> pointMap, String type) {
        Thread pointTrack = new Thread() {
            public void run() {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
                LogReport logEvent = LogReport.getDefaultLogReport();
                logEvent.setLevel("INFO");
                logEvent.setType(type);
                logEvent.setEvent_time(sdf.format(new Date()));
                JSONObject logContent = JSONObject.parseObject(JSONObject.toJSONString(logEvent));
                // Entries from pointMap are added after the report fields, so a key that matches a
                // report field overwrites that field's value.
                logContent.putAll(pointMap);
                send(logContent.toJSONString());
            }
        };
        pointTrack.setDaemon(Boolean.TRUE);
        pointTrack.start();
    }

    private void send(String logContent) {
        HttpRequestor requestor = new HttpRequestor();
        String userName = PropertiesUtils.getDbrowserTrackLogCfg().getUserName();
        String passWord = PropertiesUtils.getDbrowserTrackLogCfg().getPassword();
        String url = PropertiesUtils.getDbrowserTrackLogCfg().getUrl();
        requestor.doPostAuthorization(userName, passWord, url, logContent);
    }

}

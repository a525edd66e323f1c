/*
 * Turns each log4j event into a LogReport, buffers the reports in memory, and posts them as one
 * JSON array to a configured URL with the configured user name and password. append sends the
 * batch once the buffer grows past its limit, and flush sends whatever remains. Both clear the
 * buffer only after the post returns, so a failed post keeps the reports for the next attempt.
 * Failures go to log4j's error handler instead of being thrown.
 */
package com.hd123.dpos.dbrowser.util;

import com.alibaba.fastjson.JSONObject;
import com.hd123.dpos.nbs.entity.LogReport;
import com.hd123.dpos.nbs.feign.HttpRequestor;
import com.hd123.dpos.dbrowser.js2java.JavaObject;
import com.hd123.dpos.nbs.util.PropertiesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

public class UploadLogAppender extends AppenderSkeleton {

  /**
   * The batch is sent when the list size exceeds this value, so the 51st buffered report triggers
   * the post.
   */
  private final int cacheSize = 50;

  private List<LogReport> eventList;

  public UploadLogAppender() {
    super();
    eventList = new ArrayList<>();
  }

  /**
   * 标记为已关闭
   */
  public void close() {
    // Only sets the flag; buffered reports are not sent here.
    this.closed = true;
  }

  public boolean requiresLayout() {
    // No layout is used because the report takes the event message through its toString.
    return false;
  }

  @Override
  protected void append(LoggingEvent event) {
    try {
      // A new formatter on each call, so no SimpleDateFormat state is shared between events.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
      LogReport report = new LogReport();
      report.setClassName(event.getLoggerName());
      report.setLevel(event.getLevel().toString());
      report.setMachineCode(JavaObject.getInstance().getNewMachineCode());
      report.setStack(event.getMessage().toString());
      report.setThread(event.getThreadName());
      report.setEvent_time(format.format(new Date(event.getTimeStamp())));

      eventList.add(report);
      if (eventList.size() > cacheSize) {
        HttpRequestor req = new HttpRequestor();
        String userName = PropertiesUtils.getDbrowserLogCfg().getUserName();
        String password = PropertiesUtils.getDbrowserLogCfg().getPassword();
        String url = PropertiesUtils.getDbrowserLogCfg().getUrl();
        String message = JSONObject.toJSONString(eventList);
        req.doPostAuthorization(userName, password, url, message);
        // Reached only after a successful post; if the post throws, the list keeps growing and the
        // next event retries the whole batch.
        eventList.clear();
      }
    } catch (Exception e) {
      errorHandler.error("", e, ErrorCode.GENERIC_FAILURE, event);
    }
  }

  public void flush() {
    try {
      if (eventList.size() > 0) {
        HttpRequestor req = new HttpRequestor();
        String userName = PropertiesUtils.getDbrowserLogCfg().getUserName();
        String password = PropertiesUtils.getDbrowserLogCfg().getPassword();
        String url = PropertiesUtils.getDbrowserLogCfg().getUrl();
        String message = JSONObject.toJSONString(eventList);
        req.doPostAuthorization(userName, password, url, message);
        eventList.clear();
      }
    } catch (Exception e) {
      // No event is passed because a flush failure is not tied to a single event.
      errorHandler.error("", e, ErrorCode.GENERIC_FAILURE, null);
    }
  }
}

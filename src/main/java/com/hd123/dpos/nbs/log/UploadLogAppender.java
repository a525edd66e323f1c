/*
 * Collects log4j events as report objects and posts them in batches as a JSON array to the
 * endpoint, user name and password read from the log configuration. The in-memory list is the
 * shared state: append adds to it and sends once it grows past the cache size, flush saves what is
 * left to a temporary file, and init reads that file back and posts it. Calling flush before
 * shutdown and init on the next start carries pending reports across a restart. Errors go to the
 * appender's error handler instead of being thrown.
 */
package com.hd123.dpos.nbs.log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd123.dpos.nbs.entity.LogReport;
import com.hd123.dpos.nbs.feign.HttpRequestor;
import com.hd123.dpos.nbs.util.PropertiesUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

public class UploadLogAppender extends AppenderSkeleton {
  /**
   * Built once when the class loads; if the log.dbrowser property is unset, string concatenation
   * turns it into a path starting with "null/log".
   */
  private static String TMP_LOG_PATH = System.getProperty("log.dbrowser") + "/log/tmp.log";
  /**
   * The check is strictly greater than, so the batch is sent when the 51st report is added, and it
   * holds all 51.
   */
  private final int cacheSize = 50;

  private List<LogReport> eventList = new ArrayList<LogReport>();

  public UploadLogAppender() {

  }

  @Override
  public void close() {
    this.closed = true;
  }

  @Override
  public boolean requiresLayout() {
    return false;
  }

  @Override
  protected void append(LoggingEvent event) {
    try {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
      LogReport report = LogReport.getDefaultLogReport();
      report.setClassName(event.getLoggerName());
      report.setLevel(event.getLevel().toString());
      report.setStack(event.getMessage().toString());
      report.setThread(event.getThreadName());
      report.setEvent_time(format.format(new Date(event.getTimeStamp())));
      eventList.add(report);
      // The list is cleared only after send returns; if send throws, control jumps to the catch,
      // so the reports stay buffered and go out with the next batch.
      if (eventList.size() > cacheSize) {
        send(JSONObject.toJSONString(eventList));
        eventList.clear();
      }
    } catch (Exception e) {
      // The exception is passed to log4j's error handler, so a failed upload never reaches the
      // code that logged the event.
      errorHandler.error("", e, ErrorCode.GENERIC_FAILURE, event);
    }
  }

  public void flush() {
    try {
      if (eventList.size() > 0) {
        // The false flag truncates the file, so each flush replaces the previous saved batch
        // rather than adding to it.
        try (FileOutputStream file = new FileOutputStream(TMP_LOG_PATH, false)) {
          file.write(JSONObject.toJSONBytes(eventList));
        }
        // Cleared only after the write succeeds; on an IO error the reports stay in memory.
        eventList.clear();
      }
    } catch (Exception e) {
      errorHandler.error("", e, ErrorCode.GENERIC_FAILURE, null);
    }
  }

  public void init() {
    String json = readFile(TMP_LOG_PATH);
    // readFile returns an empty string when the file is missing or cannot be read, so nothing is
    // parsed or sent then.
    if (!json.isEmpty()) {
      // Saved reports are added to whatever is already buffered, so the following send also
      // carries events appended before init ran.
      eventList.addAll(JSONArray.parseArray(json, LogReport.class));
      try {
        send(JSONObject.toJSONString(eventList));
        eventList.clear();
      } catch (Exception e) {
        errorHandler.error("", e, ErrorCode.GENERIC_FAILURE, null);
      }
    }
  }

  /**
   * Joins the lines with no separator, which works because flush writes the JSON without line
   * breaks. The file is deleted only after a full read, and the result of the delete is not
   * checked.
   */
  private static String readFile(String path) {
    String laststr = "";
    File file = new File(path);
    if (!file.exists()) {
      return laststr;
    }
    BufferedReader reader = null;
    try {

      FileInputStream in = new FileInputStream(file);
      reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
      String tempString = null;

      while ((tempString = reader.readLine()) != null) {
        laststr += tempString;
      }
      reader.close();
      file.delete();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e1) {
        }
      }
    }
    return laststr;
  }

  /**
   * Reads the URL and credentials from the configuration on every call, and any exception
   * propagates to the caller.
   */
  private static void send(String message) {
    HttpRequestor req = new HttpRequestor();
    String userName = PropertiesUtils.getDbrowserLogCfg().getUserName();
    String password = PropertiesUtils.getDbrowserLogCfg().getPassword();
    String url = PropertiesUtils.getDbrowserLogCfg().getUrl();
    req.doPostAuthorization(userName, password, url, message);
  }
}

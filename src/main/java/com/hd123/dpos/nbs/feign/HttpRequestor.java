/*
 * Sends HTTP requests with HttpURLConnection and returns or saves the response body. Each public
 * method gets its connection from open, which sets the method and 30-second connect and read
 * timeouts, then write sends a UTF-8 JSON body for POSTs, and read collects the response. read
 * turns any status outside 200 to 299 into an IOException, so the other methods pass failures to
 * their callers; only doPostAuthorization catches them and logs them instead.
 */
package com.hd123.dpos.nbs.feign;

import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.logging.Level;

/**
 * HTTP 请求
 */
public class HttpRequestor {
  private static final int TIMEOUT = 30 * 1000;

  public String doGet(String url) throws Exception {
    return new String(read(open(url, "GET")), StandardCharsets.UTF_8);
  }

  public String doPost(String url, String body) throws Exception {
    HttpURLConnection conn = open(url, "POST");
    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
    write(conn, body);
    return new String(read(conn), StandardCharsets.UTF_8);
  }

  /** Basic 认证提交 JSON，失败只记录日志 */
  public void doPostAuthorization(String userName, String password, String url, String body) {
    try {
      HttpURLConnection conn = open(url, "POST");
      // The credentials are user:password encoded as UTF-8 and then as Base64, e.g. user a with
      // password b gives the token YTpi.
      String token = Base64.getEncoder()
          .encodeToString((userName + ":" + password).getBytes(StandardCharsets.UTF_8));
      conn.setRequestProperty("Authorization", "Basic " + token);
      conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
      write(conn, body);
      // The response is read only so that a status outside the 2xx range raises and gets logged;
      // the body itself is discarded.
      read(conn);
    } catch (Exception e) {
      LoggerProvider.getBrowserLogger().log(Level.SEVERE, "post " + url + " error: " + e);
    }
  }

  public void downloadFile(String url, String dir, String fileName) throws Exception {
    // The whole body is held in memory before the file is opened, so a failed request creates no
    // file. mkdirs makes any missing folders, and its result is ignored, so an existing directory
    // is fine.
    byte[] data = read(open(url, "GET"));
    new File(dir).mkdirs();
    try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
      out.write(data);
    }
  }

  private HttpURLConnection open(String url, String method) throws IOException {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    conn.setRequestMethod(method);
    conn.setConnectTimeout(TIMEOUT);
    conn.setReadTimeout(TIMEOUT);
    return conn;
  }

  private void write(HttpURLConnection conn, String body) throws IOException {
    conn.setDoOutput(true);
    try (OutputStream out = conn.getOutputStream()) {
      out.write(body.getBytes(StandardCharsets.UTF_8));
    }
  }

  private byte[] read(HttpURLConnection conn) throws IOException {
    int code = conn.getResponseCode();
    // e.g. 200 and 204 pass, while 304 and 404 throw.
    if (code < 200 || code >= 300) {
      conn.disconnect();
      throw new IOException("HTTP " + code + " " + conn.getURL());
    }
    try (InputStream in = conn.getInputStream()) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // InputStream.transferTo needs Java 9 or later.
      in.transferTo(out);
      return out.toByteArray();
    }
  }
}

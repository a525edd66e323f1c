/*
 * Starts a local HTTP server that records the Authorization header and body of each request,
 * points the dbrowser.log settings at it and logs through log4j. Fifty events post nothing, and
 * the 51st sends one JSON array of all 51 with Basic authentication. A warning still pending at
 * flush is kept in log/tmp.log under log.dbrowser. init at the next start posts it and deletes the
 * file.
 */
package com.hd123.dpos.nbs.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UploadLogAppenderTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void eventsArePostedBy51AndTheRestKeptInTmpLogUntilTheNextStart() throws Exception {
    List<String> posts = new CopyOnWriteArrayList<>();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Each request is recorded as header, a space, then the body, so the assertions below strip
    // the header prefix to get the JSON.
    server.createContext("/", ex -> {
      posts.add(ex.getRequestHeaders().getFirst("Authorization") + " "
          + new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
      // Length -1 sends a 200 with no response body.
      ex.sendResponseHeaders(200, -1);
      ex.close();
    });
    server.start();
    Files.write(tmp.newFile("dbrowser.properties").toPath(), ("dbrowser.log.url=http://127.0.0.1:"
        + server.getAddress().getPort() + "/dbrowser/log\ndbrowser.log.username=dpos\n"
        + "dbrowser.log.password=secret").getBytes());
    PropertiesUtils.init(tmp.getRoot().getPath());
    // A logger under com.hd123, so its events reach the LOGSTASH appender fetched below.
    Logger log = Logger.getLogger(getClass());

    for (int i = 1; i <= 50; i++) {
      log.info("event " + i);
    }
    assertTrue(posts.isEmpty());
    log.info("event 51");
    assertEquals(1, posts.size());
    // The expected header is Basic followed by the base64 of username:password from the
    // properties, plus the separating space.
    String auth = "Basic " + Base64.getEncoder().encodeToString("dpos:secret".getBytes()) + " ";
    assertTrue(posts.get(0).startsWith(auth));
    JSONArray events = JSON.parseArray(posts.get(0).substring(auth.length()));
    assertEquals(51, events.size());
    // Index 50 is the 51st event, and its message is stored under the stack key.
    assertEquals("event 51", events.getJSONObject(50).getString("stack"));

    UploadLogAppender logstash =
        (UploadLogAppender) Logger.getLogger("com.hd123").getAppender("LOGSTASH");
    log.warn("closing");
    logstash.flush(); // at exit
    File tmpLog = new File(System.getProperty("log.dbrowser"), "log/tmp.log");
    assertTrue(tmpLog.isFile());
    logstash.init(); // at the next start
    assertFalse(tmpLog.exists());
    // Exactly one more post, holding the event saved in tmp.log.
    assertEquals(2, posts.size());
    assertTrue(posts.get(1).startsWith(auth + "[{") && posts.get(1).contains("\"stack\":\"closing\""));
  }
}

/*
 * Runs the media config loader against a loopback HTTP server. In the first case three play counts
 * are reported and the writer saves them. The folder is then renamed to look like an earlier hour,
 * and a closeMedia:true config should stop the writer and post one report of summed counts. In the
 * second case the server returns an empty body, and the loader thread should keep running.
 */
package com.hd123.dpos.dbrowser.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd123.dpos.dbrowser.entity.MediaCount;
import com.hd123.dpos.dbrowser.file.FileRoot;
import com.hd123.dpos.dbrowser.file.FileWriteThread;
import com.hd123.dpos.dbrowser.js2java.JavaObject;
import com.hd123.dpos.dbrowser.service.MediaServiceImpl;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.sun.net.httpserver.HttpServer;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoadMediaConfigTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void closeMediaStopsTheWriterAndReportsTheSummedCountsOfEarlierHours() throws Exception {
    // Keeps Chromium's data inside the temporary folder.
    BrowserPreferences.setChromiumDir(tmp.newFolder("chrome").getPath());
    List<String> posts = new CopyOnWriteArrayList<>();
    // Port 0 lets the system pick a free port, which is read back for the URLs.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      String answer = "{\"closeMedia\":true,\"reportCycle\":1}";
      // POSTs are the reports; each body is recorded and answered with "0", and any other request
      // gets the config.
      if ("POST".equals(ex.getRequestMethod())) {
        posts.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        answer = "0";
      }
      // answer.length() counts chars, which equals the byte count here because both answers are
      // ASCII.
      ex.sendResponseHeaders(200, answer.length());
      ex.getResponseBody().write(answer.getBytes());
      ex.close();
    });
    server.start();
    String url = "http://127.0.0.1:" + server.getAddress().getPort();
    Files.write(tmp.newFile("dbrowser.properties").toPath(),
        ("media.config.url=" + url + "/media/config.json\nmedia.report.url=" + url + "/report").getBytes());
    PropertiesUtils.init(tmp.getRoot().getPath());

    MediaServiceImpl media = new MediaServiceImpl();
    // Per id these sum to a: 5 + 7 = 12 and b: 3, the figures expected in the posted data.
    for (String count : new String[] {"{id:'a',playTime:5}", "{id:'b',playTime:3}", "{id:'a',playTime:7}"}) {
      media.report(JSON.parseObject(count, MediaCount.class));
    }
    FileWriteThread writer = FileWriteThread.getInstance();
    writer.load();
    // Waits up to 5 s (250 × 20 ms) until both the writer and the reporter sit in a timed wait, so
    // the counts are on disk before the folder is renamed.
    for (int i = 0; i < 250 && (writer.getState() != Thread.State.TIMED_WAITING
        || ReportMediaCount.getInstance().getState() != Thread.State.TIMED_WAITING); i++) {
      Thread.sleep(20);
    }
    // the hour passes: today's counts become an earlier hour's file
    File earlier = new File(FileRoot.ROOT_PATH, "2000-01-01");
    // Renames the first entry listed under the root to a past date's name.
    new File(FileRoot.ROOT_PATH).listFiles()[0].renameTo(earlier);

    LoadMediaConfig.getInstance().loadConfig();
    // join with a timeout does not fail by itself; isAlive below is the real check.
    writer.join(5000);
    assertFalse(writer.isAlive());
    // Polls up to 10 s for the earlier folder to empty once its counts have been reported.
    for (int i = 0; i < 100 && earlier.list().length > 0; i++) {
      Thread.sleep(100);
    }
    assertEquals(0, earlier.list().length);
    assertEquals(1, posts.size());
    JSONObject body = JSON.parseObject(posts.get(0));
    // The shop field is expected to carry the new-style machine code.
    assertEquals(JavaObject.getInstance().getNewMachineCode(), body.getString("shop"));
    assertEquals("[{\"id\":\"a\",\"playTime\":12}, {\"id\":\"b\",\"playTime\":3}]",
        body.getString("data"));
  }

  @Test
  public void theConfigThreadOutlivesAnEmptyConfig() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      // A response length of -1 sends headers with no body, giving the loader an empty config.
      ex.sendResponseHeaders(200, -1);
      ex.close();
    });
    server.start();
    Files.write(tmp.newFile("dbrowser.properties").toPath(),
        ("media.config.url=http://127.0.0.1:" + server.getAddress().getPort() + "/").getBytes());
    PropertiesUtils.init(tmp.getRoot().getPath());
    LoadMediaConfig thread = LoadMediaConfig.getInstance();
    thread.setDaemon(true);
    thread.start();
    // The loader must still be alive after one second.
    thread.join(1000);
    assertTrue(thread.isAlive());
  }
}

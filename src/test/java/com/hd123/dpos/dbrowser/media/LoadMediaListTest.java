/*
 * Serves a media config and a media list from a loopback server, with answers that the test swaps
 * mid-run. Starting the config thread should make m1 the next media. closeMedia should stop the
 * list loader and the writer and keep the counts in this hour's file. Reopening with a new list
 * should bring m2 and both threads back.
 */
package com.hd123.dpos.dbrowser.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.hd123.dpos.dbrowser.entity.Media;
import com.hd123.dpos.dbrowser.entity.MediaCount;
import com.hd123.dpos.dbrowser.file.FileRoot;
import com.hd123.dpos.dbrowser.file.FileWriteThread;
import com.hd123.dpos.dbrowser.service.MediaServiceImpl;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.sun.net.httpserver.HttpServer;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoadMediaListTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Volatile, because the server thread reads these while the test thread replaces them.
   */
  private volatile String config = "{\"closeMedia\":false,\"updateCycle\":1}";
  private volatile String list = "[{\"id\":\"m1\",\"type\":2,\"url\":\"http://127.0.0.1/m1.png\"}]";

  private static String shown() {
    // A fresh service's get gives the next media or null; null maps to null here instead of
    // throwing.
    Media media = new MediaServiceImpl().get(); // what the second screen plays next
    return media == null ? null : media.getId();
  }

  private static void await(String id) throws InterruptedException {
    // Polls up to 5 s (100 × 50 ms) for the expected id.
    for (int i = 0; i < 100 && !id.equals(shown()); i++) {
      Thread.sleep(50);
    }
    assertEquals(id, shown());
  }

  @Test
  public void theServerListIsLoadedStopsWhenMediaClosesAndLoadsAgainWhenItOpens() throws Exception {
    BrowserPreferences.setChromiumDir(tmp.newFolder("chrome").getPath());
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      // A path ending in "list" gets the list; every other path gets the config.
      byte[] answer = (ex.getRequestURI().getPath().endsWith("list") ? list : config).getBytes();
      ex.sendResponseHeaders(200, answer.length);
      ex.getResponseBody().write(answer);
      ex.close();
    });
    server.start();
    String url = "http://127.0.0.1:" + server.getAddress().getPort();
    Files.write(tmp.newFile("dbrowser.properties").toPath(),
        ("media.config.url=" + url + "/config\nmedia.list.url=" + url + "/list").getBytes());
    PropertiesUtils.init(tmp.getRoot().getPath());
    MediaServiceImpl media = new MediaServiceImpl();
    media.report(JSON.parseObject("{id:'m1',playTime:5}", MediaCount.class));

    Thread configThread = LoadMediaConfig.getInstance(); // as the old program starts it
    configThread.setDaemon(true);
    configThread.start();
    await("m1");
    FileWriteThread writer = FileWriteThread.getInstance();
    // Waits up to 5 s for the writer to reach a timed wait before the second count is reported.
    for (int i = 0; i < 100 && writer.getState() != Thread.State.TIMED_WAITING; i++) {
      Thread.sleep(50);
    }
    media.report(JSON.parseObject("{id:'m1',playTime:7}", MediaCount.class));

    // With updateCycle 1, the next config poll should pick up the close.
    config = "{\"closeMedia\":true,\"updateCycle\":1}";
    LoadMediaList.getInstance().join(5000);
    assertFalse(LoadMediaList.getInstance().isAlive());
    // Only waits here; the file contents below are what is checked.
    writer.join(5000);
    // the count played before the close is kept in this hour's file
    File file = new File(String.format(FileRoot.PATH + FileRoot.FILE, new Date(), new Date()));
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
      // The two counts are read back in report order, 5 then 7, and are not summed.
      assertEquals(5L, ((MediaCount) in.readObject()).getPlayTime());
      assertEquals(7L, ((MediaCount) in.readObject()).getPlayTime());
    }

    // The list is replaced before media reopens, so the reload fetches m2.
    list = "[{\"id\":\"m2\",\"type\":2,\"url\":\"http://127.0.0.1/m2.png\"}]";
    config = "{\"closeMedia\":false,\"updateCycle\":1}";
    await("m2");
    assertTrue(LoadMediaList.getInstance().isAlive());
    assertTrue(FileWriteThread.getInstance().isAlive());
  }
}

/*
 * Serves a new image config and a PNG from a local HTTP server, runs the private loadConfig once
 * and checks which local images survive. The old imageConfig.json lists old.gif and ../keep.gif;
 * afterwards old.gif is gone, keep.gif outside the images folder stays, and one image remains.
 * After clearing the cached config, the loading screen's progress bar paints in the new config's
 * themeColor. Showing and hiding the screen posts a boot-entry track event to the track URL.
 */
package com.hd123.dpos.nbs.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd123.dpos.nbs.swing.LoadingScreen;
import com.hd123.dpos.nbs.util.ImageUtils;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoadImageConfigThreadTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void newImageReplacesTheOldOneAndShowsInItsColourAtTheNextStart() throws Exception {
    // remote/images holds downloaded images, while keep.gif sits one level up in remote, outside
    // that folder.
    File images = tmp.newFolder("remote", "images");
    File remote = images.getParentFile();
    File old = new File(images, "old.gif");
    File outside = new File(remote, "keep.gif");
    old.createNewFile();
    outside.createNewFile();
    String now = "startTime:'2000-01-01 00:00:00',endTime:'2099-01-01 00:00:00'";
    // The old config names old.gif and ../keep.gif with a validity window from 2000 to 2099, so
    // both count as current.
    Files.write(new File(remote, "imageConfig.json").toPath(), ("{updateTime:'2020-01-01 00:00:00',images:[{"
        + now + ",fileName:'old.gif'},{" + now + ",fileName:'../keep.gif'}]}").getBytes());
    System.setProperty("remote.download.dir", remote.getPath());
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // A black 300x100 PNG is returned for every path other than /config.
    ImageIO.write(new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB), "png", png);
    List<String> posts = new CopyOnWriteArrayList<>();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Port 0 is bound at create, so the real port is known before start.
    String url = "http://127.0.0.1:" + server.getAddress().getPort();
    // The new config holds new.png, current and carrying themeColor #12ab34, and ended.png, whose
    // window closed in February 2001.
    String config = "{updateTime:'2024-05-01 08:00:00',images:[{" + now + ",fileDir:'" + url
        + "',fileName:'new.png',themeColor:'#12ab34'},{startTime:'2001-01-01 00:00:00',"
        + "endTime:'2001-02-01 00:00:00',fileDir:'" + url + "',fileName:'ended.png'}]}";
    server.createContext("/", ex -> {
      String path = ex.getRequestURI().getPath();
      byte[] body = path.equals("/config") ? config.getBytes() : png.toByteArray();
      if (path.equals("/track")) {
        posts.add(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
      }
      // ended.png answers 404, so only new.png can be downloaded.
      ex.sendResponseHeaders(path.equals("/ended.png") ? 404 : 200, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.start();
    Files.write(tmp.newFile("dbrowser.properties").toPath(),
        ("upload.image.url=" + url + "/config\ndbrowser.track.log.url=" + url + "/track").getBytes());
    PropertiesUtils.init(tmp.getRoot().getPath());

    // loadConfig is private, so it is invoked through reflection to run one load on the test
    // thread.
    Method load = LoadImageConfigThread.class.getDeclaredMethod("loadConfig");
    load.setAccessible(true);
    load.invoke(LoadImageConfigThread.getInstance());
    assertFalse(old.exists());
    assertTrue(outside.exists());
    // Only one file is left in images, so besides removing old.gif nothing else is kept.
    assertEquals(1, images.list().length);

    ImageUtils.setLocalImageConfig(null); // the next start reads imageConfig.json
    LoadingScreen screen = LoadingScreen.getInstance();
    screen.init(new JFrame());
    BufferedImage shot = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
    screen.progressBar.setProgress(100);
    screen.progressBar.paint(shot.getGraphics());
    // The pixel at (150, 98), near the bottom of the 100 px image, must be the theme colour; the
    // mask drops the alpha byte.
    assertEquals(0x12ab34, shot.getRGB(150, 98) & 0xffffff);

    screen.showDialog(true);
    screen.showDialog(false);
    // Polls up to 5 s (100 rounds of 50 ms) for the track post.
    for (int i = 0; i < 100 && posts.isEmpty(); i++) {
      Thread.sleep(50);
    }
    JSONObject track = JSON.parseObject(posts.get(0));
    assertEquals("DBROWSER_SYS_BOOT_ENTRY_SW", track.getString("type"));
    assertTrue(track.containsKey("begin_time") && track.containsKey("end_time"));
  }
}

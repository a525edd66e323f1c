/*
 * The config server answers every request with whatever the config field holds. Before each test a
 * shell script named 182 is placed under launchers in the app dir, and it touches a marker file
 * when run, so the marker existing shows the updater ran. The first test drives the new program's
 * config thread and AutoUpdateThread; the other two drive the old program's LoadInstall4jConfig
 * and AutoUpdate.
 */
package com.hd123.dpos.install4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.hd123.dpos.nbs.thread.AutoUpdateThread;
import com.hd123.dpos.nbs.thread.LoadInstall4jConfigThread;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The updater jobs of both programs against a loopback config server. */
public class Install4jUpdateTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Volatile, because the server thread reads it while the tests replace it.
   */
  private volatile String config;
  private File marker;

  @Before
  public void configServerAndUpdater() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      // config.length() is used as the byte count, which holds for these ASCII configs.
      ex.sendResponseHeaders(200, config.length());
      ex.getResponseBody().write(config.getBytes());
      ex.close();
    });
    server.start();
    Files.write(tmp.newFile("dbrowser.properties").toPath(), ("install4j.config.url=http://127.0.0.1:"
        + server.getAddress().getPort() + "/install4j/config.json").getBytes());
    PropertiesUtils.init(tmp.getRoot().getPath());
    marker = new File(tmp.getRoot(), "updated");
    File updater = new File(tmp.newFolder("launchers"), "182");
    Files.write(updater.toPath(), ("#!/bin/sh\ntouch '" + marker + "'\n").getBytes());
    // The script must be executable to be launched; install4j.appDir below points at the folder
    // holding launchers.
    updater.setExecutable(true);
    System.setProperty("install4j.appDir", tmp.getRoot().getPath());
  }

  private void awaitUpdate() throws InterruptedException {
    // Polls up to 5 s (100 × 50 ms) for the marker.
    for (int i = 0; i < 100 && !marker.exists(); i++) {
      Thread.sleep(50);
    }
    assertTrue(marker.exists());
  }

  @Test
  public void newProgramRunsTheUpdaterEachCycleUnlessTheConfigClosesIt() throws Exception {
    // With closeUpdate true, no run is expected even after the start delay and one cycle.
    config = "{\"closeUpdate\":true,\"updateCycle\":1}";
    LoadInstall4jConfigThread.getInstance().loadConfig();
    AutoUpdateThread thread = AutoUpdateThread.getInstance();
    thread.setDaemon(true);
    thread.start();
    Thread.sleep(16500); // the 15 s start delay and a cycle
    assertFalse(marker.exists());

    config = "{\"closeUpdate\":false,\"updateCycle\":3600}";
    LoadInstall4jConfigThread.getInstance().loadConfig();
    awaitUpdate();

    config = ""; // an empty answer keeps the config in force
    // An empty body is expected to make loadConfig throw, while the earlier config with
    // updateCycle 3600 stays in place.
    assertThrows(Exception.class, LoadInstall4jConfigThread.getInstance()::loadConfig);
    assertEquals(3600, LoadInstall4jConfigThread.getInstance().getConfig().getUpdateCycle());
    // close is expected to end the thread within the 5 s join.
    thread.close();
    thread.join(5000);
    assertFalse(thread.isAlive());
  }

  @Test
  public void oldProgramStartsTheUpdaterFromTheConfigAndCloseUpdateStopsIt() throws Exception {
    config = "{\"closeUpdate\":false,\"updateCycle\":3600}";
    LoadInstall4jConfig.getInstance().loadConfig();
    awaitUpdate();

    config = "{\"closeUpdate\":true}";
    LoadInstall4jConfig.getInstance().loadConfig();
    // closeUpdate true is expected to end the AutoUpdate thread.
    AutoUpdate.getInstance().join(5000);
    assertFalse(AutoUpdate.getInstance().isAlive());

    // The marker is removed so the next awaitUpdate proves a new run.
    marker.delete();
    // This config has no updateCycle.
    config = "{\"closeUpdate\":false}";
    LoadInstall4jConfig.getInstance().loadConfig();
    awaitUpdate();
  }

  @Test
  public void oldProgramConfigLoaderOutlivesAnEmptyConfig() throws Exception {
    config = "";
    LoadInstall4jConfig loader = LoadInstall4jConfig.getInstance();
    loader.setDaemon(true);
    loader.start();
    // With an empty config the loader must still be alive after one second.
    loader.join(1000);
    assertTrue(loader.isAlive());
  }
}

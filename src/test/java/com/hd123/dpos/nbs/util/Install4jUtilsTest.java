/*
 * Writes MainOption.ini with a given HTTP and HTTPS port, runs checkPort and reads the ports back.
 * Afterwards HTTPS must be HTTP + 443 and the HTTP port must be free. When the ini names a port
 * held by an open socket, checkPort must choose a different one.
 */
package com.hd123.dpos.nbs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

public class Install4jUtilsTest {
  private final File ini =
      new File(System.getenv("LOCALAPPDATA"), "dbrowser/lodop/SetupOption/MainOption.ini");

  private void writeIni(int http, int https) throws Exception {
    ini.getParentFile().mkdirs();
    // Ports are written under the [MainService] section as web_server_port and https_server_port,
    // with https_enable=true.
    Files.write(ini.toPath(), ("[MainService]\nhttps_enable=true\nweb_server_port=" + http
        + "\nhttps_server_port=" + https + "\n").getBytes());
  }

  @Test
  public void checkPortWritesAFreePairWithHttpsAt443AboveHttp() throws Exception {
    writeIni(8000, 9000);
    Install4jUtils.checkPort();
    int http = Integer.parseInt(Install4jUtils.getLodopHttpPort());
    assertEquals(http + 443, Integer.parseInt(Install4jUtils.getLodopHttpsPort()));
    assertFalse(Install4jUtils.isLocalPortUsing(http));

    // The socket stays open while checkPort runs, so its port counts as in use; e.g. if the system
    // gives 50000, the ini names 50000 and 50443.
    try (ServerSocket used = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
      int port = used.getLocalPort();
      writeIni(port, port + 443);
      Install4jUtils.checkPort();
      assertNotEquals(String.valueOf(port), Install4jUtils.getLodopHttpPort());
    }
  }
}

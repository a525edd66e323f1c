/*
 * Checks LodopBridge against a real C-Lodop print service process. One test copies an install tree
 * into LOCALAPPDATA and opens the bridge. It waits until a child process named CLodopPrint32.exe
 * answers HTTP 200 on the bridge's HTTP port, then reboots and expects a different process id to
 * answer. The other test writes a lodop.license property, initialises the bridge with a browser
 * and reads both comma-separated parts back from its license object. After each test every process
 * this JVM spawned is killed, so a service started here does not outlive its test.
 */
package com.hd123.dpos.nbs.base;

import static java.nio.file.StandardCopyOption.COPY_ATTRIBUTES;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeFalse;

import com.hd123.dpos.nbs.bridge.LodopBridge;
import com.hd123.dpos.nbs.util.ProcessHandlerUtils;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.JSObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LodopServiceImplTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Obtained through getInstance, so both tests work on whatever instance that returns rather than
   * a fresh bridge each.
   */
  private final LodopBridge lodop = LodopBridge.getInstance();

  @After
  public void endService() {
    // Uses descendants rather than children so processes started by the service are killed too;
    // destroyForcibly only requests termination and does not wait for it.
    ProcessHandle.current().descendants().forEach(ProcessHandle::destroyForcibly);
  }

  /** the running service that this JVM started, once it answers on the port of MainOption.ini */
  private long answeringService() throws Exception {
    // Polls every 200 ms for up to 30 s, and both conditions (a matching child process and a 200
    // on the port) must hold in the same round.
    for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
      // Only direct children of this JVM count, so a C-Lodop started by anything else is never
      // returned; when the command line is unavailable it becomes an empty string and does not
      // match.
      Optional<ProcessHandle> service = ProcessHandle.current().children()
          .filter(p -> p.info().commandLine().orElse("").contains("CLodopPrint32.exe")).findFirst();
      try {
        URL url = new URL("http://127.0.0.1:" + lodop.getHttpPort() + "/");
        if (service.isPresent() && ((HttpURLConnection) url.openConnection()).getResponseCode() == 200) {
          return service.get().pid();
        }
      } catch (java.io.IOException e) {
        // not answering yet
      }
      Thread.sleep(200);
    }
    // fail throws an AssertionError, so the return below is never reached and only satisfies the
    // compiler.
    fail("C-Lodop service did not answer");
    return 0;
  }

  @Test
  public void openStartsTheServiceAndRebootReplacesIt() throws Exception {
    // Skipped rather than failed when a C-Lodop is already running, since that process would be
    // answering on the port instead of one this test starts.
    assumeFalse("another C-Lodop runs", ProcessHandlerUtils.findRunningLocalProcess("CLodopPrint32.exe"));
    Path from = Paths.get("stubs/lodop");
    // The tree is copied to LOCALAPPDATA/dbrowser/lodop, the same folder Install4jUtilsTest reads
    // SetupOption/MainOption.ini from.
    Path to = new File(System.getenv("LOCALAPPDATA"), "dbrowser/lodop").toPath();
    try (Stream<Path> files = Files.walk(from)) {
      // Files.walk yields a directory before its contents, so each folder exists before files are
      // copied into it; REPLACE_EXISTING lets the test rerun over an earlier copy.
      for (Path f : (Iterable<Path>) files::iterator) {
        if (Files.isDirectory(f)) {
          Files.createDirectories(to.resolve(from.relativize(f)));
        } else {
          Files.copy(f, to.resolve(from.relativize(f)), REPLACE_EXISTING, COPY_ATTRIBUTES);
        }
      }
    }
    lodop.open();
    long first = answeringService();
    // The HTTPS port is kept 443 above the HTTP port, e.g. HTTP 8000 goes with HTTPS 8443.
    assertEquals(Integer.parseInt(lodop.getHttpPort()) + 443, Integer.parseInt(lodop.getHttpsPort()));

    lodop.reboot();
    // Waits up to 10 s for the first service to exit; on timeout join throws and fails the test,
    // and if the process is already gone ProcessHandle.of is empty and nothing is awaited.
    ProcessHandle.of(first).ifPresent(p -> p.onExit().orTimeout(10, TimeUnit.SECONDS).join());
    // A new process id proves reboot started a fresh service instead of leaving the old one
    // answering.
    assertNotEquals(first, answeringService());
  }

  @Test
  public void licenseObjectSplitsLodopLicense() throws Exception {
    // One property holds both license parts separated by a comma.
    Files.write(tmp.newFile("dbrowser.properties").toPath(), "lodop.license=L1,L2\n".getBytes());
    PropertiesUtils.init(tmp.getRoot().getPath());
    lodop.init(new Browser());
    JSObject license = (JSObject) lodop.getLicense();
    // The first part lands in the license property and the second in licenseA.
    assertEquals("L1", license.getProperty("license").asJavaObject());
    assertEquals("L2", license.getProperty("licenseA").asJavaObject());
  }
}

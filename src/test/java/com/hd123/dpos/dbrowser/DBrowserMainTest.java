/*
 * Checks through reflection that the private static initEnvironment reads debugger.enable from
 * dbrowser.properties in the given directory. A Browser created afterwards should have a remote
 * debugging URL only when that setting is true.
 */
package com.hd123.dpos.dbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.teamdev.jxbrowser.chromium.Browser;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBrowserMainTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void debuggingPortOpensOnlyWhenTheSettingsEnableDebugging() throws Exception {
    File settings = tmp.newFile("dbrowser.properties");
    // The method is not public, so it is reached by reflection; it is invoked with a null target,
    // so it must be static.
    Method init = DBrowserMain.class.getDeclaredMethod("initEnvironment", String.class);
    init.setAccessible(true);
    Files.write(settings.toPath(), "debugger.enable=false\n".getBytes());
    init.invoke(null, tmp.getRoot().getPath());
    assertNull(new Browser().getRemoteDebuggingURL());

    // The same file is overwritten and init runs again, so the second Browser is created under the
    // new value.
    Files.write(settings.toPath(), "debugger.enable=true\n".getBytes());
    init.invoke(null, tmp.getRoot().getPath());
    assertEquals("http://localhost:9222", new Browser().getRemoteDebuggingURL());
  }
}

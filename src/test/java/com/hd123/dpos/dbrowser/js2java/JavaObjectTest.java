/*
 * Compares the machine code returned by the page's java object with the board serial that a
 * VBScript file prints when run through cscript. During the check, java.io.tmpdir points at a
 * folder whose path contains a space. It needs Windows, since it runs cscript.
 */
package com.hd123.dpos.dbrowser.js2java;

import static org.junit.Assert.assertEquals;

import com.hd123.dpos.dbrowser.swing.CommonAdapter;
import com.teamdev.jxbrowser.chromium.Browser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavaObjectTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void machineCodeIsTheBoardSerialWhenTheTempFolderHasASpace() throws Exception {
    File vbs = tmp.newFile("board.vbs");
    Files.write(vbs.toPath(), "Select * from Win32_BaseBoard".getBytes());
    // The expected serial is read from the script's standard output and trimmed of its line
    // ending.
    String serial = new String(new ProcessBuilder("cscript", "//NoLogo", vbs.getPath()).start()
        .getInputStream().readAllBytes()).trim();
    // e.g. a Windows user name with a space in LOCALAPPDATA, where the program keeps its temp folder
    System.setProperty("java.io.tmpdir", tmp.newFolder("John Smith").getPath());
    Browser browser = new Browser();
    // The listener is added before loadHTML so it is in place when the page's script context is
    // created; the page's window.java is then expected to be a JavaObject.
    browser.addScriptContextListener(CommonAdapter.scriptAdapter());
    browser.loadHTML("<html><body>pos</body></html>");
    JavaObject java = (JavaObject) browser.executeJavaScriptAndReturnValue("java").asJavaObject();

    assertEquals(serial, java.getMachineCode());
  }
}

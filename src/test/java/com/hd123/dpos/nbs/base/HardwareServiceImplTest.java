/*
 * Compares the hardware bridge's machine codes with values read through Windows commands. The new
 * code is the first root's total space followed by the CPU ProcessorId, and the old code is the
 * board serial printed by a cscript run. The screen size is checked as width*height.
 */
package com.hd123.dpos.nbs.base;

import static org.junit.Assert.assertEquals;

import com.hd123.dpos.nbs.bridge.HardwareBridge;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HardwareServiceImplTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static String run(String... command) throws Exception {
    // Only standard output is read, trimmed of surrounding whitespace.
    return new String(new ProcessBuilder(command).start().getInputStream().readAllBytes()).trim();
  }

  @Test
  public void newCodeIsDiskAndCpuAndOldCodeStaysTheBoardSerial() throws Exception {
    HardwareBridge hardware = HardwareBridge.getInstance();
    // wmic prints a header and then the id, so splitting on whitespace leaves the id at index 1.
    String cpu = run("wmic", "cpu", "get", "ProcessorId").split("\\s+")[1];
    // Plain string concatenation: for example, 500000000000 bytes and an id ABC123 give
    // "500000000000ABC123".
    assertEquals(File.listRoots()[0].getTotalSpace() + cpu, hardware.getNewMachineCode());

    File vbs = tmp.newFile("board.vbs");
    Files.write(vbs.toPath(), "Select * from Win32_BaseBoard".getBytes());
    assertEquals(run("cscript", "//NoLogo", vbs.getPath()), hardware.getMachineCode());
  }

  @Test
  public void screenSizeIsWidthTimesHeight() {
    Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
    // For example, a 1920 by 1080 screen gives "1920*1080".
    assertEquals(size.width + "*" + size.height, HardwareServiceImpl.getInstance().getScreenSize());
  }
}

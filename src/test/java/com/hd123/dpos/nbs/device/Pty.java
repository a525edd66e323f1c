package com.hd123.dpos.nbs.device;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;

/** A socat pair of pseudo-terminals that stands in for a serial device in the tests. */
public class Pty implements AutoCloseable {
  /** The end the program opens: a short, unique name, as RXTX locks a port by its base name. */
  public final String port;
  /** The device's end. */
  public final File device;
  private final Process socat;

  public Pty(File dir, String name) throws Exception {
    // The pid suffix keeps names apart when several JVMs run tests at once.
    port = new File(dir, name + ProcessHandle.current().pid()).getPath();
    device = new File(port + "-device");
    // raw and echo=0 pass bytes unchanged and send nothing written back to its writer.
    socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port,
        "pty,raw,echo=0,link=" + device).start();
    // Waits up to 5 s (100 × 50 ms) for socat to create both links; goes on even if it has not.
    for (int i = 0; i < 100 && !(device.exists() && new File(port).exists()); i++) {
      Thread.sleep(50);
    }
  }

  public static void assertFrame(String expected, InputStream in) throws Exception {
    byte[] b = new byte[expected.length()];
    int got = 0;
    // Reads only what is available, so it never blocks; gives up after about 5 s (250 × 20 ms) and
    // compares what arrived.
    for (int i = 0; i < 250 && got < b.length; i++, Thread.sleep(20)) {
      got += in.read(b, got, Math.min(b.length - got, in.available()));
    }
    // ISO-8859-1 maps each byte to one char, so the expected length equals the byte count.
    assertEquals(expected, new String(b, 0, got, "ISO-8859-1"));
  }

  @Override
  public void close() {
    socat.destroy();
  }
}

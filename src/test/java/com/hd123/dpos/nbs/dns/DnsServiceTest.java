/*
 * Checks that BrowserBridge resolves localhost to a non-null loopback address, with the IP as the
 * failure message.
 */
package com.hd123.dpos.nbs.dns;

import static org.junit.Assert.assertTrue;

import com.hd123.dpos.nbs.bridge.BrowserBridge;

import java.net.InetAddress;

import org.junit.Test;

public class DnsServiceTest {
  @Test
  public void requestIpOfLocalhostIsALoopbackAddress() throws Exception {
    String ip = BrowserBridge.getInstance().getRequestIpByHost("localhost");
    assertTrue(ip, ip != null && InetAddress.getByName(ip).isLoopbackAddress());
  }
}

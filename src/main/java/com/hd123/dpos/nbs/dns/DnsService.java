/*
 * Resolves a host name to an IP address string with the system resolver through one lazily created
 * shared instance. An unknown host is logged at SEVERE and gives null.
 */
package com.hd123.dpos.nbs.dns;

import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;

/**
 * 域名解析（系统解析器）
 */
public class DnsService {
  private static DnsService instance;

  public static final DnsService getInstance() {
    if (instance == null) {
      instance = new DnsService();
    }
    return instance;
  }

  public String getIpByHost(String host) {
    try {
      return InetAddress.getByName(host).getHostAddress();
    } catch (UnknownHostException e) {
      LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
      return null;
    }
  }
}

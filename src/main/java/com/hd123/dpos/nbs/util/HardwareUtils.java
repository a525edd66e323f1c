/*
 * Gathers facts about this machine for reporting. Disk sizes, CPU id and machine code come from
 * the shared JavaObject instance, screen size comes from AWT, and language and OS come from the
 * JVM. getMacAddress builds on getLocalHostLANAddress and looks up the network interface that owns
 * the chosen address.
 */
package com.hd123.dpos.nbs.util;

import com.hd123.dpos.dbrowser.js2java.JavaObject;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.awt.Toolkit;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

/**
 * 本机硬件信息
 */
public class HardwareUtils {

  public static List<String> getDiskSizes() {
    return JavaObject.getInstance().getDiskSizes();
  }

  public static String getCpuId() {
    return JavaObject.getInstance().getCpuId();
  }

  /** 主板序列号 */
  public static String getMotherboardSN() {
    return JavaObject.getInstance().getMachineCode();
  }

  public static int getScreenWidth() {
    return Toolkit.getDefaultToolkit().getScreenSize().width;
  }

  public static int getScreenHeight() {
    return Toolkit.getDefaultToolkit().getScreenSize().height;
  }

  /** 本机局域网地址（非回环的站点本地地址），没有时取 InetAddress.getLocalHost() */
  public static InetAddress getLocalHostLANAddress() {
    try {
      for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        for (InetAddress address : Collections.list(ni.getInetAddresses())) {
          if (!address.isLoopbackAddress() && address.isSiteLocalAddress()) {
            return address;
          }
        }
      }
      return InetAddress.getLocalHost();
    } catch (Exception e) {
      LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
      return null;
    }
  }

  public static String getLocalLanguage() {
    return Locale.getDefault().getLanguage();
  }

  public static String getOsVersion() {
    return System.getProperty("os.name") + " " + System.getProperty("os.version");
  }

  /** 局域网地址所在网卡的 MAC，XX-XX-XX-XX-XX-XX */
  public static String getMacAddress() {
    try {
      // A null address, an unknown interface or a missing hardware address throws here and lands
      // in the catch, which gives "ERROR".
      byte[] mac = NetworkInterface.getByInetAddress(getLocalHostLANAddress()).getHardwareAddress();
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < mac.length; i++) {
        // Each byte is masked to 0 to 255 and printed as two upper-case hex digits, joined by '-',
        // e.g. the bytes 0x0A and 0xFF give 0A-FF.
        sb.append(i == 0 ? "" : "-").append(String.format("%02X", mac[i] & 0xFF));
      }
      return sb.toString();
    } catch (Exception e) {
      LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
      return "ERROR";
    }
  }
}

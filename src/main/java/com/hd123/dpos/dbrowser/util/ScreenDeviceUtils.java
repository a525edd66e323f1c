/*
 * Wraps the local AWT graphics environment as a lazily created singleton that answers screen
 * queries. The device array is captured once in the private constructor, and every index lookup
 * passes through screenIndexCheck, which falls back to the first device. The primary index is
 * parsed from the default device's ID string. defaultSubDevice returns the first device whose ID
 * differs from the default device's ID.
 */
package com.hd123.dpos.dbrowser.util;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

/**
 * 屏幕
 *
 */
public class ScreenDeviceUtils {

  /**
   * Snapshot of the screen devices taken at construction; getScreens hands out this same array.
   */
  private GraphicsDevice[] gds;
  private GraphicsEnvironment ge;
  /**
   * Resolved in a field initializer, which runs before the constructor body, and used as the
   * reference when looking for a secondary screen.
   */
  private GraphicsDevice defaultDevice = GraphicsEnvironment.getLocalGraphicsEnvironment()
      .getDefaultScreenDevice();

  /**
   * The holder class is initialized on the first getInstance call, so the single instance is built
   * lazily then.
   */
  private static class SingletonHolder {
    private static final ScreenDeviceUtils INSTANCE = new ScreenDeviceUtils();
  }

  /**
   * 获取实例
   * 
   * @return
   *
   */
  public final static ScreenDeviceUtils getInstance() {
    return SingletonHolder.INSTANCE;
  }

  private ScreenDeviceUtils() {
    ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    gds = ge.getScreenDevices();
  }

  /**
   * 获取指定屏幕
   * 
   * @param screenIndex
   *          屏幕索引
   * @return
   * 
   */
  public GraphicsConfiguration getScreen(int screenIndex) {
    int index = screenIndexCheck(screenIndex);

    return gds[index].getDefaultConfiguration();
  }

  /**
   * 获取设备（屏幕）集合
   * 
   * @return
   * 
   */
  public GraphicsDevice[] getScreens() {
    return gds;
  }

  /**
   * 获取默认屏幕
   * 
   * @return
   *
   */
  public GraphicsConfiguration getDefaultScreen() {
    int index = screenIndexCheck(getPrimaryScreenIndex());
    return gds[index].getDefaultConfiguration();
  }

  /**
   * An index at or past the end of the array, or a null array, becomes 0, and other values pass
   * through unchanged. For example, index 1 on a single-screen system yields the only screen.
   */
  private int screenIndexCheck(int screenIndex) {
    if (gds == null || screenIndex >= gds.length)
      return 0;
    return screenIndex;
  }

  /**
   * 获取主屏幕编号：单屏幕/多屏幕均可用
   * 
   * @return
   *
   */
  public int getPrimaryScreenIndex() {
    int index = 0;

    String sIndex = ge.getDefaultScreenDevice().getIDstring();

    try {
      // Parses only the ninth character of the ID as a digit. An ID shorter than nine characters,
      // or a non-digit in that position, gives 0 instead of an exception.
      index = Integer.parseInt(sIndex.substring(8, 9));
    } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
      index = 0;
    }
    return index;
  }

  /**
   * 默认设备（默认屏幕）
   * 
   * @return
   *
   */
  public GraphicsDevice defaultDevice() {
    return defaultDevice;
  }

  /**
   * 辅助设备（默认显示屏以外的屏幕,第一个）
   * 
   * @return
   *
   */
  public GraphicsDevice defaultSubDevice() {
    GraphicsDevice subDevice = null;
    for (GraphicsDevice device : gds) {
      // Devices are matched by ID string, so the loop skips only the device that shares the
      // default device's ID.
      if (defaultDevice.getIDstring().equals(device.getIDstring())) {
        continue;
      }

      // 将屏幕全屏显示窗口强制从全屏窗口显示中删除
      if (device.getFullScreenWindow() != null)
        device.getFullScreenWindow().removeNotify();

      subDevice = device;

      // 仅选择第一个
      break;
    }
    return subDevice;
  }
}

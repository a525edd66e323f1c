/*
 * Forwards second-display calls from page scripts to SecondDisplayServiceImpl2, unlike
 * SubViewBridge, which uses SecondDisplayServiceImpl.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.device.SecondDisplayService;
import com.hd123.dpos.nbs.device.SecondDisplayServiceImpl2;

public class SecondDisplayBridge {

  private SecondDisplayService secondDisplayService;

  private static SecondDisplayBridge instance;

  public static final SecondDisplayBridge getInstance() {
    if (instance == null) {
      instance = new SecondDisplayBridge();
    }
    return instance;
  }

  public SecondDisplayBridge() {
    secondDisplayService = SecondDisplayServiceImpl2.getInstance();
  }

  public void updateData(String function, Object data) {
    secondDisplayService.updateData(function, data);
  }

  public void close() {
    secondDisplayService.close();
  }

  /**
   * Opens the display first and then loads the given layout URL, so one call both opens and fills
   * it; updateLayout alone only changes the layout.
   */
  public void open(String url) {
    secondDisplayService.open();
    secondDisplayService.updateLayout(url);
  }

  public void updateLayout(String url) {
    secondDisplayService.updateLayout(url);
  }

}

/*
 * Exposes the side screen to page scripts through the service from
 * SecondDisplayServiceImpl.getInstance, under the names setSideScreenData, closeSideScreen and
 * openSideScreen.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.device.SecondDisplayService;
import com.hd123.dpos.nbs.device.SecondDisplayServiceImpl;

/**
 * 副屏订阅代码
 * 
 * @ClassName SubViewBridge
 */
public class SubViewBridge {

  private SecondDisplayService secondDisplayService;

  private static SubViewBridge instance;

  public static final SubViewBridge getInstance() {
    if (instance == null) {
      instance = new SubViewBridge();
    }
    return instance;
  }

  public SubViewBridge() {
    secondDisplayService = SecondDisplayServiceImpl.getInstance();
  }

  public void setSideScreenData(String function, Object data) {
    secondDisplayService.updateData(function, data);
  }

  public void closeSideScreen() {
    secondDisplayService.close();
  }

  /**
   * Opens the screen before passing sdata as the layout; there is no separate method here to
   * change the layout later.
   */
  public void openSideScreen(String sdata) {
    secondDisplayService.open();
    secondDisplayService.updateLayout(sdata);
  }

}

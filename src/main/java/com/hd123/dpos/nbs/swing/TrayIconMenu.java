/*
 * A popup menu for the tray icon with two items, clean logs and network check, both handled by the
 * shared browser service. The constructor first initializes that service with the given frame and
 * browser, so both items and any other user of the singleton work with them. The success message
 * appears only after cleanLog returns without throwing.
 */
package com.hd123.dpos.nbs.swing;

import com.hd123.dpos.nbs.base.BrowserService;
import com.hd123.dpos.nbs.base.BrowserServiceImpl;
import com.teamdev.jxbrowser.chromium.Browser;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class TrayIconMenu extends PopupMenu {
  private static final long serialVersionUID = -8411963812949445786L;

  private MenuItem cleanLog;
  private MenuItem viewNetwork;
  /**
   * Obtained from the singleton, so the init call in the constructor changes state that other
   * users of the service share.
   */
  private BrowserService browserService = BrowserServiceImpl.getInstance();

  public TrayIconMenu(Browser browser, JFrame frame) {
    browserService.init(frame, browser);
    cleanLog = new MenuItem("清理日志");
    cleanLog.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        browserService.cleanLog();
        JOptionPane.showMessageDialog(null, "清理日志成功");
      }
    });
    add(cleanLog);
    viewNetwork = new MenuItem("网络检查");
    viewNetwork.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        browserService.viewNetwork();
      }
    });
    add(viewNetwork);
  }
}

/*
 * Shows a transparent loading dialog whose bar a background thread advances until startup ends.
 * The single instance is created lazily, and init(frame) must run before showDialog, because
 * showDialog uses the dialog and the frame. showDialog(true) starts the progress thread, and
 * showDialog(false) sets loadEnd, which makes the remaining steps fast. When the count passes 100,
 * the thread sends the begin and end times through LogSender, calls ErrorExitDialog if loading
 * never finished, and hides the dialog.
 */
package com.hd123.dpos.nbs.swing;

import com.hd123.dpos.nbs.track.LogSender;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class LoadingScreen {
  /**
   * Volatile because the UI thread writes it and the progress thread polls it.
   */
  private volatile Boolean loadEnd = Boolean.FALSE;
  /**
   * Never reset, so the count goes on from wherever an earlier run stopped.
   */
  private int index = 0;

  public JDialog loadingDialog;

  private JFrame frame;
  public ProgressBar progressBar;
  private static LoadingScreen instance = null;

  public static LoadingScreen getInstance() {
    if (instance == null) {
      instance = new LoadingScreen();
    }
    return instance;
  }

  public void init(JFrame frame) {
    this.frame = frame;
    progressBar = new ProgressBar();
    progressBar.init();
    progressBar.setSize(new Dimension(500, 260));
    progressBar.setOpaque(false);

    loadingDialog = new JDialog(frame, "Busy", Dialog.ModalityType.MODELESS);
    loadingDialog.setSize(500, 260);
    loadingDialog.setUndecorated(true);
    loadingDialog.getRootPane().setOpaque(false);
    loadingDialog.setBackground(new Color(0, 0, 0, 0));
    loadingDialog.setForeground(new Color(0, 0, 0, 0));
    loadingDialog.setLocationRelativeTo(frame);
    loadingDialog.add(progressBar);
  }

  private void show(Boolean show) {
    Thread t = new Thread() {
      int sleep = 100;
      int tot = 1;

      @Override
      public void run() {
        Map<String, String> pointMap = new HashMap<String, String>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        pointMap.put("begin_time", sdf.format(new Date()));
        while (index <= 100) {
          try {
            // Up to 90, each step sleeps 100 ms, about 9 s in total. After that, each step waits
            // up to tot×500 ms, with tot doubling each time: 1 s at 91, 2 s at 92, up to 512 s at
            // 100. A finished load breaks out of the wait.
            if (index > 90) {
              sleep = 500;
              tot *= 2;
              int tmp = tot;
              while (!loadEnd && tmp > 0) {
                tmp--;
                Thread.sleep(sleep);
              }
            }
            // Once loading has ended, each remaining step takes 5 ms, so the bar quickly runs
            // through to 100.
            if (loadEnd) {
              sleep = 5;
            }
            Thread.sleep(sleep);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          progressBar.setProgress(index++);
        }
        pointMap.put("end_time", sdf.format(new Date()));
        new LogSender().sendForPoint(pointMap, LogSender.BOOT_ENTRY);
        if (index > 100) {
          // The count reached 100 without loadEnd being set, which is treated as a failed startup
          // and ends the process.
          if (!loadEnd) {
            ErrorExitDialog.doExit("此软件加载时发生错误，请尝试重新运行！");
          }
          loadingDialog.setVisible(Boolean.FALSE);
          interrupt();
        }
      }
    };
    // A daemon thread, so it does not keep the JVM alive after the application exits.
    t.setDaemon(Boolean.TRUE);
    t.setName("progress");
    if (show) {
      t.start();
      loadingDialog.setVisible(Boolean.TRUE);
    } else {
      t.interrupt();
      loadEnd = Boolean.TRUE;
    }
  }

  public void showDialog(Boolean show) {
    // Set before the branch, so a running progress thread sees the end signal even before
    // show(false) runs.
    if (!show) {
      loadEnd = true;
    }
    if (show) {
      if (loadingDialog.isVisible()) {
        loadingDialog.setVisible(false);
      }
      show(Boolean.TRUE);
      Point location = frame.getLocation();
      int x = location.x;
      int y = location.y;
      loadingDialog.setLocation(x / 2 - loadingDialog.getWidth() / 2,
          y / 2 - loadingDialog.getHeight() / 2);
      loadingDialog.setLocationRelativeTo(frame);
    } else {
      show(Boolean.FALSE);
    }
  }
}

/*
 * Starts the desktop shell: it stops at once unless the user is in the admin group, sets Chromium
 * switches, data folders and logging, and shows a loading screen. It then builds an embedded
 * Chromium browser on a separate thread, attaches Java bridges, listeners and a tray icon, and
 * places the browser in a maximized JFrame. It also starts a daemon device-loading thread. The
 * order matters: BrowserPreferences and system properties are set in initEnvironment before the
 * worker thread calls new Browser(), and the default URL is loaded only after every handler is
 * registered. Closing the window goes through a Yes/No confirmation, not a direct close.
 */
package com.hd123.dpos.dbrowser;

import com.hd123.dpos.nbs.JsBridge;
import com.hd123.dpos.nbs.base.BrowserKeyAdapter;
import com.hd123.dpos.nbs.base.BrowserLoadAdapter;
import com.hd123.dpos.nbs.base.BrowserServiceImpl;
import com.hd123.dpos.nbs.base.CacheUpdater;
import com.hd123.dpos.nbs.base.LodopServiceImpl;
import com.hd123.dpos.nbs.bridge.BrowserBridge;
import com.hd123.dpos.nbs.bridge.JavaObjectBridge;
import com.hd123.dpos.nbs.bridge.LodopBridge;
import com.hd123.dpos.nbs.bridge.PropertiesBridge;
import com.hd123.dpos.nbs.swing.ErrorExitDialog;
import com.hd123.dpos.nbs.swing.LoadingScreen;
import com.hd123.dpos.nbs.swing.TrayIconMenu;
import com.hd123.dpos.nbs.thread.LoadDeviceThread;
import com.hd123.dpos.nbs.util.ChromeUtils;
import com.hd123.dpos.nbs.util.ImageUtils;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.hd123.dpos.dbrowser.util.SingletonUtils;
import com.install4j.api.Util;
import com.install4j.api.windows.SpecialFolder;
import com.install4j.api.windows.WinFileSystem;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.DefaultLoadHandler;
import com.teamdev.jxbrowser.chromium.LoadParams;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.events.ConsoleEvent;
import com.teamdev.jxbrowser.chromium.events.ConsoleListener;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.slf4j.bridge.SLF4JBridgeHandler;

/**
 * 程序主入口
 */
public class DBrowserMain {

  /**
   * Sets process-wide state that the browser thread reads later: Chromium switches, the Chromium
   * data folder, system properties for the log and install folders, and JUL-to-SLF4J routing.
   */
  private static void initEnvironment(final String installDir) {
    JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    ChromeUtils.getInstance().init();
    PropertiesUtils.init(installDir);
    List<String> switches = new ArrayList<>();
    switches.addAll(Arrays.asList("--ignore-gpu-blacklist",
        "--enable-experimental-canvas-features", "--v8-pac-mojo-out-of-process",
        "--disable-web-security", "--enable-ignition"));
    // The remote debugging switch is added only when the properties enable the debugger.
    if (PropertiesUtils.debuggerEnable()) {
      switches.add("--remote-debugging-port=9222"); // 调试模式下开启远程调试端口
    }
    // GPU stays on only when ChromeUtils.DEFAULT_GPU_ENABLE is true and the OS is at least Windows
    // 7; in every other case --disable-gpu is appended.
    if (!isGpuEnable()) {
      switches.add("--disable-gpu"); // 关闭硬件加速
    }
    BrowserPreferences.setChromiumSwitches(switches.toArray(new String[] {}));
    // Runs before getChromiumDir is read on the next line, so log.dbrowser gets the folder chosen
    // there, or the library default if no folder was set.
    setLocalAppDataDir();
    System.setProperty("log.dbrowser", BrowserPreferences.getChromiumDir());
    System.setProperty("dbrowser.install.dir", installDir);
    // 重置LOG
    LogManager.getLogManager().reset();
    // 清空已有的handlers并安装SLF4j JUL桥接器
    SLF4JBridgeHandler.removeHandlersForRootLogger();
    SLF4JBridgeHandler.install();
    // One handler instance is shared by the three JxBrowser loggers below.
    SLF4JBridgeHandler slf4JBridgeHandler = new SLF4JBridgeHandler();
    // 设置多个logger
    addLogHandler(LoggerProvider.getIPCLogger(), slf4JBridgeHandler);
    addLogHandler(LoggerProvider.getBrowserLogger(), slf4JBridgeHandler);
    addLogHandler(LoggerProvider.getChromiumProcessLogger(), slf4JBridgeHandler);
  }

  /**
   * Removes every handler the logger already has, so the logger then writes only through the given
   * handler. getHandlers returns an array, so removing handlers inside the loop is allowed.
   */
  private static void addLogHandler(Logger logger, Handler handler) {
    for (Handler item : logger.getHandlers()) {
      logger.removeHandler(item);
    }
    logger.addHandler(handler);
  }

  // 设置路径
  private static void setLocalAppDataDir() {
    // If LOCAL_APPDATA is not a directory, or mkdir fails (hence the second exists check), nothing
    // is set and Chromium keeps its default folders.
    String path = "";
    File localAppDataDir = WinFileSystem.getSpecialFolder(SpecialFolder.LOCAL_APPDATA, false);
    if (localAppDataDir.isDirectory()) {
      String dbrowserdir = localAppDataDir.getAbsolutePath() + "/dbrowser";
      File file = new File(dbrowserdir);
      if (!file.exists()) {
        file.mkdir();
      }
      if (file.exists()) {
        // For example, <LOCAL_APPDATA>/dbrowser gives <…>/dbrowser/chrome as the Chromium folder,
        // chrome/tmp as the temp folder, chrome/dmp for dumps and remote for downloads.
        path = file.getAbsolutePath();
        BrowserPreferences.setChromiumDir(path + "/chrome");
        System.setProperty("java.io.tmpdir", path + "/chrome/tmp");
        System.setProperty("jxbrowser.dmp.dir", path + "/chrome/dmp");
        System.setProperty("remote.download.dir", path + "/remote");
      }
    }
  }

  /**
   * Needs at least one argument, since args[0] is the install folder. ifAdmin runs first because
   * it ends the process for non-admin users.
   */
  public static void main(String[] args) throws Exception {
    ifAdmin();
    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    initEnvironment(args[0]);
    final JFrame frame = new JFrame(SingletonUtils.getFullName());
    LoadingScreen loadingScreen = LoadingScreen.getInstance();
    loadingScreen.init(frame);
    loadingScreen.showDialog(true);
    LodopServiceImpl.getInstance().open();
    // The browser is built off the calling thread, so main can go on to start the device loader
    // and then return.
    Thread thread = new Thread() {

      @Override
      public void run() {
        Browser browser = null;
        try {
          browser = new Browser();
        } catch (ExceptionInInitializerError e) {
          e.printStackTrace();
          Throwable childException = e;
          while (childException.getCause() != null) {
            childException = childException.getCause();
          }
          LoggerProvider.getBrowserLogger().log(Level.SEVERE, childException.toString());
          String sChildException = childException.toString();
          if (sChildException.contains(".dat")) {
            ErrorExitDialog.doExit("程序初始化异常，请重启计算机后再做尝试！");
          } else if (sChildException.contains(".dll")) {
            ErrorExitDialog.doExit("程序初始化异常，请关闭杀毒软件后再做尝试！");
          } else if (sChildException.contains("ZipException")) {
            ErrorExitDialog.doExit("程序初始化异常，请检查C盘空间是否充足！");
          } else {
            ErrorExitDialog.doExit("程序初始化异常，请联系掌柜客服！\r\n" + sChildException);
          }
          // Returning here keeps the code below from using a null browser.
          return;
        }
        /* 关闭缓存 */
        browser.getPreferences().setApplicationCacheEnabled(false);
        /* 升级前端缓存 */
        new CacheUpdater().upgrade(browser);
        BrowserView view = new BrowserView(browser);
        LoggerProvider.getIPCLogger().log(Level.CONFIG, " excute init begin");
        browser.setLoadHandler(new DefaultLoadHandler() {
          @Override
          public boolean onLoad(LoadParams params) {
            return params.getURL().startsWith("file:///");
          }

          /**
           * 不使用默认退格键行为
           */
          @Override
          public boolean canNavigateOnBackspace() {
            return false;
          }
        });
        /* 给browser注入java对象 */
        JavaObjectBridge.getInstance().init(frame, browser);
        /* 给browser注入browser对象 */
        BrowserBridge.getInstance().init(frame, browser);
        /* lodop */
        LodopBridge.getInstance().init(browser);
        /* properties */
        PropertiesBridge.getInstance().init(browser);
        // 添加键盘监听
        view.addKeyListener(new BrowserKeyAdapter("DPOS_DEBUG", browser, frame));
        // 添加js脚本监听
        browser.addScriptContextListener(JsBridge.getInstance());
        // 添加console监听，输出到日志
        browser.addConsoleListener(new ConsoleListener() {
          public void onMessage(ConsoleEvent event) {
            LoggerProvider.getChromiumProcessLogger().log(Level.CONFIG, event.toString());
          }
        });
        // 托盘
        if (SystemTray.isSupported()) {
          final TrayIcon trayIcon =
              new TrayIcon(ImageUtils.getIcon("qianfan16.png").getImage());
          trayIcon.setPopupMenu(new TrayIconMenu(browser, frame));
          SystemTray systemTray = SystemTray.getSystemTray();
          try {
            systemTray.add(trayIcon);
          } catch (AWTException e1) {
            LoggerProvider.getBrowserLogger().log(Level.SEVERE, e1.toString());
          }
        } else {
          LoggerProvider.getBrowserLogger().log(Level.SEVERE,
              "System is not support system tray!");
        }
        // The close button does nothing by itself; the windowClosing listener below routes it to
        // the confirmation in doExit.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.add(view, BorderLayout.CENTER);
        // 1040x768, centered, is the restored size; the frame is then maximized.
        frame.setSize(1040, 768);
        frame.setLocationRelativeTo(null);
        frame.setIconImage(ImageUtils.getIcon("qianfan32.png").getImage());
        frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        browser.setFullScreenHandler(new DefaultFullScreenHandler(frame, view));
        browser.addLoadListener(new BrowserLoadAdapter(browser, frame, view));
        /** 添加窗口关闭监听 */
        frame.addWindowListener(new WindowAdapter() {
          @Override
          public void windowClosing(WindowEvent e) {
            doExit(frame);
          }
        });
        LoggerProvider.getBrowserLogger().log(Level.INFO, "load url begin");
        // Called last, after every handler and listener is attached.
        browser.loadURL(PropertiesUtils.defaultUrl());
        LoggerProvider.getBrowserLogger().log(Level.INFO, "load url end");
      }

    };
    thread.setName("main");
    thread.start();
    Thread loadDeviceThread = LoadDeviceThread.getInstance();
    // 设置线程为守护线程
    loadDeviceThread.setDaemon(Boolean.TRUE);
    loadDeviceThread.start();
  }

  /**
   * Builds a Yes/No dialog with custom buttons that also answer to the bare Y and N keys while the
   * dialog window has focus. The modal setVisible(true) blocks until the pane's value changes, and
   * only YES_OPTION calls closeApp.
   */
  private static void doExit(JFrame owner) {
    final JOptionPane pane = new JOptionPane();
    pane.setOptionType(JOptionPane.YES_NO_OPTION);
    pane.setMessageType(JOptionPane.QUESTION_MESSAGE);
    pane.setMessage("确认要退出系统吗?");
    final JButton yesButton = new JButton("确定(Y)");
    final JButton noButton = new JButton("取消(N)");
    yesButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        pane.setValue(JOptionPane.YES_OPTION);
      }
    });
    noButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        pane.setValue(JOptionPane.NO_OPTION);
      }
    });
    yesButton.registerKeyboardAction(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        pane.setValue(JOptionPane.YES_OPTION);
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_Y, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    noButton.registerKeyboardAction(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        pane.setValue(JOptionPane.NO_OPTION);
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_N, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    pane.setOptions(new Object[] {yesButton, noButton});
    JDialog dialog = pane.createDialog(owner, "提示");
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    // Focus is requested on the cancel button, so the exit button is not the focused default.
    noButton.requestFocusInWindow();
    dialog.setModal(true);
    dialog.setVisible(true);
    dialog.setVisible(false);
    dialog.dispose();
    // The null check guards the Integer unboxing when the dialog is closed without either button.
    if (pane.getValue() != null) {
      int choice = (Integer) pane.getValue();
      switch (choice) {
        case JOptionPane.YES_OPTION:
          BrowserServiceImpl.getInstance().closeApp();
          break;
        default:
      }
    }
  }

  /**
   * Returns at once for admin-group users. Otherwise it shows a modal error with a Close button
   * (also the C key) and then exits the process, whichever way the dialog ends.
   */
  private static void ifAdmin() {
    if (Util.isAdminGroup()) {
      return;
    }
    final JFrame errorFrame = new JFrame(SingletonUtils.getFullName());
    // errorFrame is never shown, but closing it still ends the process.
    errorFrame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    final JOptionPane pane = new JOptionPane();
    pane.setOptionType(JOptionPane.DEFAULT_OPTION);
    pane.setMessageType(JOptionPane.ERROR_MESSAGE);
    pane.setMessage("此软件需要具备管理员权限的用户运行！");
    final JButton closeButton = new JButton("关闭(C)");
    closeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        pane.setValue(JOptionPane.CLOSED_OPTION);
      }
    });
    closeButton.registerKeyboardAction(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        pane.setValue(JOptionPane.CLOSED_OPTION);
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_C, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    pane.setOptions(new Object[] {closeButton});
    JDialog dialog = pane.createDialog(errorFrame, "提示");
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.setModal(true);
    dialog.setVisible(true);
    dialog.setVisible(false);
    dialog.dispose();
    System.exit(0);
  }

  private static boolean isGpuEnable() {
    return ChromeUtils.DEFAULT_GPU_ENABLE && Util.isAtLeastWindows7();
  }
}

/*
 * Starts a desktop shell that hosts a JxBrowser Chromium view in a maximized Swing frame. main
 * first requires an admin account, then sets Chromium switches, working directories and logging,
 * and builds the browser on a separate thread while a progress dialog animates. Load events drive
 * shared static state: a failed load of the app's entry page swaps in an error page and sets
 * SHOW_DIALOG, and the next successful main-frame load removes the error component. showDialog and
 * show share loadEnd, index and progressBar, so ending the load speeds up the counting thread,
 * which hides the dialog once the counter passes 100.
 */
package com.hd123.dpos.dbrowser;

import com.hd123.dpos.dbrowser.js2java.JavaObject;
import com.hd123.dpos.dbrowser.service.CacheUpdater;
import com.hd123.dpos.dbrowser.swing.CommonAdapter;
import com.hd123.dpos.dbrowser.util.ChromeUtils;
import com.hd123.dpos.dbrowser.util.ImageUtils;
import com.hd123.dpos.dbrowser.util.SingletonUtils;
import com.hd123.dpos.nbs.swing.ProgressBar;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.install4j.api.Util;
import com.install4j.api.windows.SpecialFolder;
import com.install4j.api.windows.WinFileSystem;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.DefaultLoadHandler;
import com.teamdev.jxbrowser.chromium.LoadParams;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEvent;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventListener;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventType;
import com.teamdev.jxbrowser.chromium.dom.internal.Element;
import com.teamdev.jxbrowser.chromium.events.ConsoleEvent;
import com.teamdev.jxbrowser.chromium.events.ConsoleListener;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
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
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.slf4j.bridge.SLF4JBridgeHandler;

/**
 * <p>
 * DBrowser的主类（备份）
 * </p>
 **/
public class DBrowserMain_backup {

    /**
     * Set after a failed load of the entry page so that the next main-frame start shows the
     * loading dialog again; it is cleared when a successful load removes the error component.
     */
    private static Boolean SHOW_DIALOG = false;

    /**
     * Runs before the browser thread starts, so the switches, directories and logging are in place
     * when the Browser is built; installDir comes from the first program argument.
     */
    private static void initEnvironment(String installDir) {
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        ChromeUtils.getInstance().init();
        PropertiesUtils.init(installDir);
        List<String> switches = new ArrayList<>();
        switches.addAll(Arrays.asList("--ignore-gpu-blacklist",
                "--enable-experimental-canvas-features", "--v8-pac-mojo-out-of-process", "--enable-ignition"));
        // Remote DevTools on port 9222 is opened only when the properties enable the debugger.
        if (PropertiesUtils.debuggerEnable()) {
            switches.add("--remote-debugging-port=9222");
        }
        // GPU is switched off unless isGpuEnable allows it, for example on systems older than
        // Windows 7.
        if (!isGpuEnable()) {
            switches.add("--disable-gpu");
        }
        BrowserPreferences.setChromiumSwitches(switches.toArray(new String[0]));
        // Must come before the next line, which reads the Chromium directory that
        // setLocalAppDataDir may have just set.
        setLocalAppDataDir();
        System.setProperty("log.dbrowser", BrowserPreferences.getChromiumDir());
        System.setProperty("dbrowser.install.dir", installDir);
        // ipc
        LogManager.getLogManager().reset();
        SLF4JBridgeHandler.removeHandlersForRootLogger();
        SLF4JBridgeHandler.install();
        SLF4JBridgeHandler slf4JBridgeHandler = new SLF4JBridgeHandler();
        addLogHandler(LoggerProvider.getIPCLogger(), slf4JBridgeHandler);
    }

    /**
     * Replaces every handler on the logger with the given one, so its records go to that handler
     * alone. The handler array is read once, before any removal begins.
     */
    private static void addLogHandler(Logger logger, Handler handler) {
        for (Handler item : logger.getHandlers()) {
            logger.removeHandler(item);
        }
        logger.addHandler(handler);
    }


    /**
     * 设置LOCAL_APPDATA下面的临时存放目录
     */
    private static void setLocalAppDataDir() {
        // path stays empty, and no directory or property is set, when LOCAL_APPDATA is not a
        // directory or the dbrowser folder cannot be created.
        String path = "";
        File localAppDataDir = WinFileSystem.getSpecialFolder(SpecialFolder.LOCAL_APPDATA, false);
        if (localAppDataDir.isDirectory()) {
            String dbrowserdir = localAppDataDir.getAbsolutePath() + "/dbrowser";
            File file = new File(dbrowserdir);
            // mkdir creates only the last level; its parent was checked above, and a failed
            // creation is caught by the exists check that follows.
            if (!file.exists()) {
                file.mkdir();
            }
            if (file.exists()) {
                // Chromium data, Java temp files and crash dumps all go under the chrome
                // subfolder, e.g. LOCAL_APPDATA/dbrowser/chrome/tmp becomes java.io.tmpdir.
                path = file.getAbsolutePath();
                // chrome的临时存放目录
                BrowserPreferences.setChromiumDir(path + "/chrome");
                // java的临时存放目录
                System.setProperty("java.io.tmpdir", path + "/chrome/tmp");
                System.setProperty("jxbrowser.dmp.dir", path + "/chrome/dmp");
            }
        }
    }

    /**
     * Set when loading ends; it makes the progress thread drop its delay to 5 ms so the bar fills
     * quickly.
     */
    private static Boolean loadEnd = Boolean.FALSE;
    /**
     * Progress counter shared by every progress thread; it only grows, from 0 to past 100.
     */
    private static int index = 0;
    /**
     * Single bar shared by the loading dialog and every progress thread.
     */
    private static ProgressBar progressBar = new ProgressBar();

    /**
     * Requires the install directory as args[0]; an empty array throws before any window is built.
     * The frame is only shown once the first main-frame load finishes.
     */
    public static void main(String[] args) throws Exception {
        // Ends the process here unless the user is in the administrators group.
        ifAdmin();
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        initEnvironment(args[0]);
        JavaObject.getInstance().initLodopServer();
        final JFrame frame = new JFrame(SingletonUtils.getFullName());
        // 初始化渐进条
        progressBar.init();
        progressBar.setSize(new Dimension(500, 260));
        progressBar.setOpaque(false);
        /*
         * 加载完成中...
         */
        final JDialog loadingDialog = new JDialog(frame, "Busy", Dialog.ModalityType.MODELESS);
        loadingDialog.setSize(500, 260);
        loadingDialog.setUndecorated(true);
        loadingDialog.getRootPane().setOpaque(false);
        // Fully transparent colours, together with the undecorated window and the non-opaque root
        // pane, leave only the progress bar visible.
        loadingDialog.setBackground(new Color(0, 0, 0, 0));
        loadingDialog.setForeground(new Color(0, 0, 0, 0));
        loadingDialog.setLocationRelativeTo(frame);
        loadingDialog.add(progressBar);
        // Browser creation and listener setup run on this thread, while the launching thread goes
        // on to show the loading dialog at once.
        Thread thread = new Thread() {
            public void run() {
                final Browser browser = new Browser();
                browser.getPreferences().setApplicationCacheEnabled(false);
                // CacheUpdater receives the browser before any listener is attached or any URL is
                // loaded.
                new CacheUpdater().upgrade(browser);
                final BrowserView view = new BrowserView(browser);
                LoggerProvider.getIPCLogger().log(Level.CONFIG," excute init begin");
                //加载时事件
                browser.setLoadHandler(new DefaultLoadHandler() {
                    public boolean onLoad(LoadParams params) {
                        return params.getURL().startsWith("file:///");
                    }
                    public boolean canNavigateOnBackspace() {
                        return false ;
                    }
                });
                // 设置ipc通信
                JavaObject.getInstance().init(frame, browser, view);
                view.addKeyListener(CommonAdapter.keyAdapter("DPOS_DEBUG", browser, frame));
                browser.addScriptContextListener(CommonAdapter.scriptAdapter());
                browser.addConsoleListener(new ConsoleListener() {
                    @Override
                    public void onMessage(ConsoleEvent event) {
                        // Page console messages are written at CONFIG level to the Chromium
                        // process logger.
                        LoggerProvider.getChromiumProcessLogger().log(Level.CONFIG, event.toString());
                    }
                });

                // The window does not close by itself; the windowClosing listener below routes
                // every close through doExit's confirmation.
                frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                frame.add(view, BorderLayout.CENTER);
                frame.setSize(1040, 768);
                frame.setLocationRelativeTo(null);
                frame.setIconImage(ImageUtils.getIcon("qianfan32.png").getImage());
                // The maximized state overrides the 1040x768 size set above, which stays as the
                // restored size.
                frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
                // Full-screen requests move this view into a separate maximized frame and back
                // again.
                browser.setFullScreenHandler(new DefaultFullScreenHandler(frame, view));
                // 加载的状态
                browser.addLoadListener(new LoadAdapter() {
                    // 开始加载
                    public void onStartLoadingFrame(StartLoadingEvent event) {
                        // Only the main frame of a real page shows the dialog, and only after a
                        // failed entry-page load has set SHOW_DIALOG.
                        if (!event.isErrorPage() && event.isMainFrame() && SHOW_DIALOG) {
                            showDialog(frame, loadingDialog, true);
                        }
                    }

                    // 加载完成
                    public void onFinishLoadingFrame(FinishLoadingEvent event) {
                        // The frame is shown and the dialog hidden here, so the window first
                        // appears after the first main-frame load finishes, whether the page is
                        // real or an error page.
                        if (event.isMainFrame()) {
                            //去掉提示
                            if (!event.getValidatedURL().contains("chromewebdata")) {
                                // A real page (not Chromium's built-in error data) has finished:
                                // any component named as the error browser is removed, SHOW_DIALOG
                                // is cleared, and the view is put back in the center whether or
                                // not one was found.
                                for (int i = 0; i < frame.getContentPane().getComponentCount(); i++) {
                                    Component component = frame.getContentPane().getComponent(i);
                                    if (JavaObject.ERROR_BROWSER_NAME.equals(component.getName())) {
                                        frame.getContentPane().remove(component);
                                        SHOW_DIALOG = false;
                                    }
                                }
                                frame.add(view, BorderLayout.CENTER);
                            }
                            // Ending the load also sets loadEnd, so the progress thread finishes
                            // fast and then hides the dialog.
                            showDialog(frame, loadingDialog, false);
                            frame.setVisible(true);
                        }
                        // a标签在新开的窗口打开
                        for (Long frameId : browser.getFramesIds()) {
                            // Runs on every finished frame, child frames included, so each
                            // document currently in the browser is checked.
                            DOMDocument frameDocument = browser.getDocument(frameId);
                            DOMElement element = frameDocument.getDocumentElement();
                            // 每个页面文档只加一次点击监听
                            if ("true".equals(element.getAttribute("data-dbrowser-click"))) {
                                continue;
                            }
                            // The marker sits on the document element, so a new document after
                            // navigation gets its own listener, once.
                            element.setAttribute("data-dbrowser-click", "true");
                            element.addEventListener(DOMEventType.OnClick, new DOMEventListener() {
                                public void handleEvent(DOMEvent event) {
                                    // Only targets whose class is exactly the DOM Element class
                                    // are considered.
                                    if (event.getTarget().getClass().getName().equals(Element.class.getName())) {
                                        Element el = (Element) event.getTarget();
                                        if (el.getNodeName().equals("A")) {
                                            // Only links with target _blank and a non-empty href
                                            // that does not start with # or javascript (in any
                                            // case) are diverted. For example, href "report.html"
                                            // with target "_blank" is passed to openUrl and the
                                            // default navigation is prevented.
                                            if (el.getAttribute("href") != null && !"".equals(el.getAttribute("href"))) {
                                                if (el.getAttribute("target").equals("_blank")) {
                                                    if (!el.getAttribute("href").startsWith("#")
                                                            && !el.getAttribute("href").toLowerCase().startsWith("javascript")) {
                                                        event.preventDefault();
                                                        JavaObject.getInstance().openUrl(el.getAttribute("href"));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }, false);
                        }
                    }

                    // 加载失败
                    public void onFailLoadingFrame(FailLoadingEvent event) {
                        // Load Html failed
                        if (event.isMainFrame()) {
                            // Only main-frame failures of the app's own entry page lead to the
                            // error view; other failures are ignored here.
                            String url = event.getValidatedURL();
                            // 去掉查询参数后的地址
                            String baseUrl = url.indexOf("?") >= 0 ? url.substring(0, url.indexOf("?")) : url;
                            if (url.replaceAll("/", "").toLowerCase().endsWith("dpos-auth-web") ||
                                    url.replaceAll("/", "").toLowerCase().endsWith("dpos-auth-webindex.html") ||
                                    baseUrl.replaceAll("/", "").toLowerCase().endsWith("dpos-auth-web") ||
                                    (baseUrl.replaceAll("/", "").toLowerCase().endsWith("dpos-auth-webindex.html")) ||
                                    url.replaceAll("/", "").toLowerCase().endsWith("dpos-web") ||
                                    url.replaceAll("/", "").toLowerCase().endsWith("dpos-webindex.html") ||
                                    baseUrl.replaceAll("/", "").toLowerCase().endsWith("dpos-web") ||
                                    (baseUrl.replaceAll("/", "").toLowerCase().endsWith("dpos-webindex.html"))) {
                                // Hides the loading dialog and arms SHOW_DIALOG so the next start
                                // of a main-frame load shows it again.
                                showDialog(frame, loadingDialog, false);
                                SHOW_DIALOG = true;
                                // For each content component not named as the error browser, the
                                // view is removed from the frame and showErrorHtml is called on
                                // the browser.
                                for (int i = 0; i < frame.getContentPane().getComponentCount(); i++) {
                                    Component component = frame.getContentPane().getComponent(i);
                                    if (!JavaObject.ERROR_BROWSER_NAME.equals(component.getName())) {
                                        frame.remove(view);
                                        JavaObject.getInstance().showErrorHtml(browser);
                                    }
                                }
                            }
                        }
                    }
                });
                //增加监听事件
                frame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        doExit(frame);
                    }
                });
                //加载url
                browser.loadURL(PropertiesUtils.defaultUrl());
            }
        };
        thread.setName("main");
        thread.start();
        // The launching thread shows the dialog right away, without waiting for the browser
        // thread.
        showDialog(frame, loadingDialog, true);
        // DBrowserMainConfig's thread is made a daemon, so it does not keep the JVM alive on its
        // own.
        Thread sub = DBrowserMainConfig.getInstance();
        sub.setDaemon(Boolean.TRUE);
        sub.start();
    }

    /**
     * loadEnd is set on the calling thread before the Swing work is queued, so a running progress
     * thread speeds up at once. Showing hides an already visible dialog, starts a new progress run
     * and centres the dialog on the frame; setLocationRelativeTo then replaces the location
     * computed just before it.
     */
    private static void showDialog(final JFrame frame, final JDialog dialog, final Boolean show) {
        if (!show) {
            loadEnd = true;
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (dialog.isVisible()) {
                        dialog.setVisible(false);
                    }
                    show(Boolean.TRUE, dialog);
                    Point location = frame.getLocation();
                    int x = location.x;
                    int y = location.y;
                    dialog.setLocation(x / 2 - dialog.getWidth() / 2, y / 2 - dialog.getHeight() / 2);
                    dialog.setLocationRelativeTo(frame);
                } else {
                    show(Boolean.FALSE, dialog);
                }
            }
        });
    }


    /**
     * show(TRUE) makes the dialog visible and starts a daemon thread that steps index toward 100
     * and hides the dialog once it passes 100. show(FALSE) sets loadEnd so that the running loop
     * speeds up.
     */
    private static void show(final Boolean show, final JDialog dialog) {
        Thread t = new Thread() {
            // Delay per step in milliseconds. It starts at 100, so index 0 to 95 takes about 9.6 s
            // unless loading ends first.
            int sleep = 100;

            public void run() {
                while (index <= 100) {
                    try {
                        // Past 95 the delay multiplies: at index 96 it becomes (96/15+1)*100 = 700
                        // ms, and at 97 it becomes 7*700 = 4900 ms, holding the bar near its end
                        // while loading lasts.
                        if (index > 95) {
                            sleep = (index / 15 + 1) * sleep;
                        }
                        // Once loading ends, every remaining step waits 5 ms, so a run from 0 to
                        // 100 takes about 0.5 s.
                        if (loadEnd) {
                            sleep = 5;
                        }
                        sleep(sleep);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressBar.setProgress(index++);
                }
                // The loop exits only when index reaches 101, so this thread hides the dialog at
                // that point.
                if (index > 100) {
                    dialog.setVisible(Boolean.FALSE);
                    this.interrupt();
                }
            }
        };
        t.setDaemon(Boolean.TRUE);
        t.setName("progress");
        if (show) {
            dialog.setVisible(Boolean.TRUE);
            t.start();
        } else {
            t.interrupt();
            loadEnd = Boolean.TRUE;
        }
    }

    /**
     * Shows a modal Yes/No dialog with Y and N shortcuts. The app closes only when Yes is chosen;
     * choosing No or closing the dialog leaves the window open.
     */
    private static void doExit(JFrame owner) {
        final JOptionPane pane = new JOptionPane();
        pane.setOptionType(JOptionPane.YES_NO_OPTION);
        pane.setMessageType(JOptionPane.QUESTION_MESSAGE);
        pane.setMessage("确认要退出系统吗?");
        JButton yesButton = new JButton("确定(Y)");
        JButton noButton = new JButton("取消(N)");
        yesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pane.setValue(JOptionPane.YES_OPTION);
            }
        });
        noButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pane.setValue(JOptionPane.NO_OPTION);
            }
        });

        // 为窗口增加Y快捷键
        yesButton.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pane.setValue(JOptionPane.YES_OPTION);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_Y, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // 为窗口增加N快捷键
        noButton.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pane.setValue(JOptionPane.NO_OPTION);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_N, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        pane.setOptions(new Object[]{yesButton, noButton});
        JDialog dialog = pane.createDialog(owner, "提示");
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Focus is requested for the No button so that it is the initial choice.
        noButton.requestFocusInWindow();
        dialog.setModal(true);
        // Blocks here until a button, a shortcut or the window close ends the modal dialog.
        dialog.setVisible(true);
        dialog.setVisible(false);
        dialog.dispose();
        // A closed dialog leaves a null or non-Yes value, which takes no action.
        if (pane.getValue() != null) {
            switch ((Integer) pane.getValue()) {
                case JOptionPane.YES_OPTION:
                    JavaObject.getInstance().closeApp();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns at once for users in the admin group. Otherwise it shows a modal error with a C
     * shortcut and ends the process with exit code 0, however the dialog is closed.
     */
    private static void ifAdmin() {
        if (Util.isAdminGroup()) {
            return;
        }
        final JFrame errorFrame = new JFrame(SingletonUtils.getFullName());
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
        JButton closeButton = new JButton("关闭(C)");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pane.setValue(JOptionPane.CLOSED_OPTION);
            }
        });
        // 为窗口增加C快捷键
        closeButton.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pane.setValue(JOptionPane.CLOSED_OPTION);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_C, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        pane.setOptions(new Object[]{closeButton});
        JDialog dialog = pane.createDialog(errorFrame, "提示");
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setModal(true);
        dialog.setVisible(true);
        dialog.setVisible(false);
        dialog.dispose();
        System.exit(0);
    }

    /**
     * GPU stays on only when the ChromeUtils default allows it and the OS is Windows 7 or later.
     */
    private static boolean isGpuEnable() {
        return ChromeUtils.DEFAULT_GPU_ENABLE && Util.isAtLeastWindows7();
    }

    /**
     * Reads EnablePreemption under the graphics scheduler key through reg query and returns true
     * only when its value is 1. The last space-separated token is parsed as hex, so "0x1" becomes
     * 1. A missing entry, a parse error or an I/O error gives false, and the readers are closed
     * and the process destroyed in every path.
     */
    @Deprecated
    public static boolean isGpuEnableReg() {
        Process ps = null;
        InputStreamReader reader = null;
        BufferedReader bufReader = null;
        try {
            ps = Runtime.getRuntime().exec("reg query " +
                    "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\GraphicsDrivers\\Scheduler");
            // Closing the child's input stream means the command cannot wait on input.
            ps.getOutputStream().close();
            reader = new InputStreamReader(ps.getInputStream());
            bufReader = new BufferedReader(reader);
            String line;
            while (true) {
                if ((line = bufReader.readLine()) == null) {
                    return false;
                }
                if (line.contains("EnablePreemption")) {
                    String gpuEnable = line.substring(line.lastIndexOf(" "));
                    int value = Integer.parseInt(gpuEnable.replaceFirst("0x", "").trim(), 16);
                    return value == 1;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufReader != null) {
                    bufReader.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (ps != null) {
                ps.destroy();
            }
        }
        return false;
    }
}

/*
 * Keeps browser options in a chrome.properties file under the user's local application data folder
 * and exposes two of them, GPU enable and lodop-server-init, as static Boolean defaults. init has
 * to run first: it creates the folder, loads the file into the shared Properties and refreshes the
 * defaults. modifyProperty writes a changed key back to that same file. configGpu asks the user in
 * a Yes/No dialog whether to flip the GPU setting and stores the new value.
 */
package com.hd123.dpos.nbs.util;

import com.install4j.api.windows.SpecialFolder;
import com.install4j.api.windows.WinFileSystem;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class ChromeUtils {

    /**
     * Shared by all callers: init clears and refills it, and modifyProperty adds to it and writes
     * all of it out.
     */
    private final static Properties properties = new Properties();

    public static String GPU_ENABLE = "gpu-enable";

    public static Boolean DEFAULT_GPU_ENABLE = true;

    public static String LODOP_SERVER_INIT = "lodop-server-init";

    public static Boolean DEFAULT_LODOP_SERVER_INIT = false;

    public static String EXRESOURCE = "/chrome.properties";

    /**
     * Set by init only when the local folder is a directory; modifyProperty saves to this file.
     */
    private static File file = null;

    private static class SingletonHolder {
        private static final ChromeUtils INSTANCE = new ChromeUtils();
    }

    public final static ChromeUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init() {
        File localDir = WinFileSystem.getSpecialFolder(SpecialFolder.LOCAL_APPDATA, Boolean.FALSE);
        if (localDir.isDirectory()) {
            String absolutePath = localDir.getAbsolutePath() + "/dbrowser/chrome";
            File pathFile = new File(absolutePath);
            if (!pathFile.exists()) {
                pathFile.mkdir();
            }
            file = new File(absolutePath + EXRESOURCE);
            InputStream in = null;
            try {
                // Clearing before loading means a repeated init drops keys that are no longer in
                // the file.
                if (!properties.isEmpty()) {
                    properties.clear();
                }
                if (file.exists()) {
                    int num = 0;
                    // Waits up to about two seconds (20 checks, 100 ms apart) for the file to
                    // become readable, then gives up with an IOException that is logged below.
                    while (!file.canRead()) {
                        Thread.sleep(100);
                        if (++num == 20) {
                            throw new IOException("配置文件已经损坏或被占用");
                        }
                    }
                    in = new BufferedInputStream(new FileInputStream(file.getAbsolutePath()));
                    properties.load(in);
                }
            } catch (Exception e) {
                // Failures are only logged and initParam still runs, so missing values fall back
                // to true for GPU and false for lodop-server-init.
                LoggerProvider.getBrowserLogger().log(Level.SEVERE, "PropertiesUtils initProperties error errorCode:{0}",
                        e.getMessage());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
                }
            }
            initParam();
        }
    }

    private static void initParam() {
        // Boolean.valueOf gives true only for the text "true" in any letter case, so a stored
        // value such as "yes" turns GPU off.
        DEFAULT_GPU_ENABLE = Boolean.valueOf(properties.getProperty(GPU_ENABLE, "true"));
        DEFAULT_LODOP_SERVER_INIT = Boolean.valueOf(properties.getProperty(LODOP_SERVER_INIT, "false"));
    }

    public void modifyProperty(String keyname, String keyvalue) {
        FileOutputStream outFile = null;
        try {
            if (properties.containsKey(keyname)) {
                properties.replace(keyname, keyvalue);
            } else {
                properties.setProperty(keyname, keyvalue);
            }
            // Creates the file on the first save; store then rewrites the whole property set, with
            // a "modify" comment line, not just the changed key.
            if (file != null && !file.exists()) {
                file.createNewFile();
            }
            outFile = new FileOutputStream(file.getAbsolutePath());
            properties.store(outFile, "modify");
            outFile.flush();
            outFile.close();
        } catch (Exception e) {
            LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
        } finally {
            try {
                if (outFile != null) {
                    outFile.close();
                }
            } catch (IOException e) {
                LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
            }
        }
    }

    public void configGpu(JFrame frame) {
        final JOptionPane pane = new JOptionPane();
        pane.setOptionType(JOptionPane.YES_NO_OPTION);
        pane.setMessageType(JOptionPane.WARNING_MESSAGE);
        String msg = "";
        // The question offers the opposite of the current state: with GPU on it asks whether to
        // disable it, and with GPU off whether to enable it.
        if (DEFAULT_GPU_ENABLE) {
            msg = "确定要禁用GPU加速吗?";
        } else {
            msg = "确定要开启GPU加速吗?";
        }
        msg += "\n确定修改后需要重启程序使设置生效!";
        pane.setMessage(msg);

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

        // The Y and N keys work while the dialog window has focus and set the same values as
        // clicking the buttons.
        yesButton.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pane.setValue(JOptionPane.YES_OPTION);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_Y, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        noButton.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pane.setValue(JOptionPane.NO_OPTION);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_N, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        pane.setOptions(new Object[] { yesButton, noButton });

        final JDialog dialog = pane.createDialog(frame, "设置GPU");
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        noButton.requestFocusInWindow();
        dialog.setModal(true);
        // The dialog is modal, so this call blocks until a button sets a value, which hides the
        // option pane's dialog, or until the window is closed.
        dialog.setVisible(true);
        dialog.setVisible(false);
        dialog.dispose();

        // closing the dialog without choosing leaves no Integer value; treat it as "no"
        Object value = pane.getValue();
        int choice = value instanceof Integer ? (Integer) value : JOptionPane.NO_OPTION;
        switch (choice) {
        case JOptionPane.YES_OPTION:
            // Flips the flag in memory and saves it; for example, with GPU on, Yes stores "false".
            // The new value takes effect only after a restart, as the message says.
            DEFAULT_GPU_ENABLE = !DEFAULT_GPU_ENABLE;
            ChromeUtils.getInstance().modifyProperty(GPU_ENABLE, DEFAULT_GPU_ENABLE.toString());
            break;
        case JOptionPane.NO_OPTION:
        default:
            break;
        }
    }
}

/*
 * Manages CLodopPrint32.exe inside dbrowser/lodop under the user's local application data folder.
 * open returns early if the process is already running; otherwise it force-kills the main and
 * backup executables, waits a second, runs Install4jUtils.checkPort and starts the program. reboot
 * does the same kill-and-start on a daemon thread, without the running check. close only kills
 * both executables. getLodopLicense needs the browser set by init.
 */
package com.hd123.dpos.nbs.base;

import com.hd123.dpos.nbs.util.Install4jUtils;
import com.hd123.dpos.nbs.util.ProcessHandlerUtils;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.install4j.api.windows.SpecialFolder;
import com.install4j.api.windows.WinFileSystem;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.JSObject;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

public class LodopServiceImpl implements LodopService {

    private Browser browser;
    private static LodopService instance;

    public final static LodopService getInstance() {
        if (instance == null) {
            instance = new LodopServiceImpl();
        }
        return instance;
    }

    @Override
    public void open() {
        String nameExe = "CLodopPrint32.exe";
        String path = "";
        try {
            // An instance that is already running is left untouched.
            if (ProcessHandlerUtils.findRunningLocalProcess(nameExe)) {
                return;
            }

            File localAppDataDir = WinFileSystem.getSpecialFolder(SpecialFolder.LOCAL_APPDATA, false);
            if (localAppDataDir.isDirectory()) {
                String lodop = localAppDataDir.getAbsolutePath() + "/dbrowser/lodop";
                File lodopdir = new File(lodop);
                if (!lodopdir.exists()) {
                    // A missing folder is only logged; the exists check below then skips the
                    // restart.
                    LoggerProvider.getBrowserLogger().log(Level.SEVERE, lodop + " not exist");
                }
                if (lodopdir.exists()) {
                    path = lodopdir.getAbsolutePath() + "/" + nameExe;
                    Runtime rn = Runtime.getRuntime();
                    // /f forces termination and /t also ends child processes. exec launches the
                    // command without waiting for it, so the one-second sleep gives the kills time
                    // to finish before the port check and restart.
                    rn.exec("taskkill /f /im CLodopPrint32.exe /t", null, lodopdir);
                    rn.exec("taskkill /f /im CLodopPrint32_backup.exe /t", null, lodopdir);
                    Thread.sleep(1000);
                    Install4jUtils.checkPort();
                    // The array form passes the full path as one argument, so spaces in the folder
                    // path do not split it.
                    rn.exec(new String[] {path}, null, lodopdir);
                }
            }
        } catch (Throwable e) {
            LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        File localAppDataDir = WinFileSystem.getSpecialFolder(SpecialFolder.LOCAL_APPDATA, false);
        if (localAppDataDir.isDirectory()) {
            String lodop = localAppDataDir.getAbsolutePath() + "/dbrowser/lodop";
            File lodopdir = new File(lodop);
            if (lodopdir.exists()) {
                Runtime rn = Runtime.getRuntime();
                try {
                    // Both kills are only started, not awaited, so the process may still be alive
                    // when close returns.
                    rn.exec("taskkill /f /im CLodopPrint32.exe /t", null, lodopdir);
                    rn.exec("taskkill /f /im CLodopPrint32_backup.exe /t", null, lodopdir);
                } catch (IOException e) {
                    LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
                }

            }
        }
    }

    @Override
    public void reboot() {
        // The kill, sleep and restart run off the caller's thread. As a daemon, the thread does
        // not keep the JVM alive at exit.
        Thread thread = new Thread() {
            public void run() {
                String nameExe = "CLodopPrint32.exe";
                String path = "";
                try {

                    File localAppDataDir =
                            WinFileSystem.getSpecialFolder(SpecialFolder.LOCAL_APPDATA, false);
                    if (localAppDataDir.isDirectory()) {
                        String lodop = localAppDataDir.getAbsolutePath() + "/dbrowser/lodop";
                        File lodopdir = new File(lodop);
                        if (!lodopdir.exists()) {
                            LoggerProvider.getBrowserLogger()
                                    .log(Level.SEVERE, lodop + " not exist");
                        }
                        if (lodopdir.exists()) {
                            path = lodopdir.getAbsolutePath() + "/" + nameExe;
                            Runtime rn = Runtime.getRuntime();
                            rn.exec("taskkill /f /im CLodopPrint32.exe /t", null, lodopdir);
                            rn.exec("taskkill /f /im CLodopPrint32_backup.exe /t", null, lodopdir);
                            Thread.sleep(1000);
                            Install4jUtils.checkPort();
                            rn.exec(new String[] {path}, null, lodopdir);
                        }
                    }
                } catch (Throwable e) {
                    LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage(), e);
                }
            }
        };
        thread.setDaemon(Boolean.TRUE);
        thread.start();
    }

    @Override
    public String getLodopHttpPort() {
        return Install4jUtils.getLodopHttpPort();
    }

    @Override
    public String getLodopHttpsPort() {
        return Install4jUtils.getLodopHttpsPort();
    }

    @Override
    public Object getLodopLicense() {
        JSObject obj = browser.getJSContext().createObject();
        // The configured license is comma-separated: abc,def yields license abc and licenseA def.
        // A value without a comma makes license[1] throw.
        String[] license = PropertiesUtils.getLodopLicense().split(",");
        obj.setProperty("license", license[0]);
        obj.setProperty("licenseA", license[1]);
        return obj;
    }

    @Override
    public void init(Browser browser) {
        this.browser = browser;
    }
}

/*
 * Keeps the HTTP and HTTPS ports in MainOption.ini, under local application data, usable.
 * checkPort reads the file through the two getters, which reload it on each call and store the
 * values in static fields. It rewrites the file when HTTPS is not enabled, a port is missing, the
 * HTTPS port is not the HTTP port plus 443, or either port already accepts local connections.
 * changePort then scans from 8000/8443 for the first free pair, and setLodopHttpsPort rewrites the
 * whole file with https_enable true and the two ports.
 */
package com.hd123.dpos.nbs.util;

import com.install4j.api.windows.SpecialFolder;
import com.install4j.api.windows.WinFileSystem;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Properties;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Install4jUtils {
    private static Logger logger = LoggerFactory.getLogger(Install4jUtils.class);
    /**
     * Replaced with a new object on each load, and set to null when loading fails.
     */
    private static Properties properties = null;
    private static final String LODOP_PORT = "web_server_port";
    private static final String LODOP_HTTPS_PORT = "https_server_port";
    private static final String LODOP_HTTPS_ENABLE = "https_enable";
    /**
     * Search bounds for changePort: HTTP starts at 8000, HTTPS at 8443, and the HTTPS side stays
     * below 10000.
     */
    private static int httpStart = 8000;
    private static int httpsStart = 8443;
    private static int end = 10000;
    private static String PORT = null;
    private static String HTTPS_PORT = null;
    /**
     * Set as a side effect of getLodopHttpsPort; checkPort reads it after calling that getter.
     */
    private static String HTTPS_ENABLE = null;

    private static void initProperties() throws Exception {
        InputStream in = null;
        File file = null;
        try {
            properties = new Properties();
            File localDir = WinFileSystem.getSpecialFolder(SpecialFolder.LOCAL_APPDATA, Boolean.FALSE);
            String optionPath = null;
            if (localDir.isDirectory()) {
                optionPath = localDir.getAbsolutePath() + "/dbrowser/lodop/SetupOption/MainOption.ini";
            }
            file = new File(optionPath);
            LoggerProvider.getBrowserLogger().log(Level.CONFIG, "=== Install4jUtils lodop MainOption.ini file exists {0}  ====",
                    file.exists());
            if (file.exists()) {
                int num = 0;
                // Waits up to about two seconds (20 checks, 100 ms apart) for the file to become
                // readable before failing.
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
            properties = null;
            // Rethrows with the file path appended; the getters log the error and return the port
            // values they already held.
            throw new Exception(e.getMessage() + file.getAbsolutePath());
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public static void checkPort() {
        String ports = getLodopHttpPort();
        String httpsPorts = getLodopHttpsPort();
        // Both getters run before HTTPS_ENABLE is tested, so it reflects the file just read; any
        // value other than exactly "true" forces new ports.
        if (ports == null || httpsPorts == null || HTTPS_ENABLE == null || !"true".equals(HTTPS_ENABLE)) {
            changePort();
        } else {
            int port = Integer.valueOf(ports).intValue();
            int httpsport = Integer.valueOf(getLodopHttpsPort()).intValue();
            // For example, 8000 with 8443 passes this check, while 8000 with 8444 leads to a
            // rewrite.
            if (port + 443 != httpsport) {
                changePort();
            } else if (isLocalPortUsing(port) || isLocalPortUsing(httpsport)) {
                changePort();
            }
        }
    }

    public static String getLodopHttpPort() {
        try {
            initProperties();
            PORT = properties.getProperty(LODOP_PORT);
        } catch (Exception e) {
            logger.error("读取MainOption错误", e);
        }
        return PORT;
    }

    public static String getLodopHttpsPort() {
        try {
            initProperties();
            HTTPS_ENABLE = properties.getProperty(LODOP_HTTPS_ENABLE);
            HTTPS_PORT = properties.getProperty(LODOP_HTTPS_PORT);
        } catch (Exception e) {
            logger.error("读取MainOption错误", e);
        }
        return HTTPS_PORT;
    }

    private static void setLodopHttpsPort(String port, String httpsPort) {
        FileOutputStream outFile = null;
        File file = null;
        try {
            File localDir = WinFileSystem.getSpecialFolder(SpecialFolder.LOCAL_APPDATA, Boolean.FALSE);
            String optionPath = null;
            if (localDir.isDirectory()) {
                optionPath = localDir.getAbsolutePath() + "/dbrowser/lodop/SetupOption/MainOption.ini";
            }
            file = new File(optionPath);
            LoggerProvider.getBrowserLogger().log(Level.CONFIG, "=== Install4jUtils lodop MainOption.ini file exists {0}  ====",
                    file.exists());
            // Nothing is written when the file does not exist, so these settings only replace an
            // existing file.
            if (file.exists()) {
                int num = 0;
                while (!file.canRead()) {
                    Thread.sleep(100);
                    if (++num == 20) {
                        throw new IOException("配置文件已经损坏或被占用");
                    }
                }
                // Opens without append, so the file is truncated and holds only the section header
                // and these three keys; any other keys are lost.
                outFile = new FileOutputStream(file.getPath(), false);
                outFile.write("[MainService]\r\n".getBytes());
                outFile.write((LODOP_HTTPS_ENABLE + "=" + "true" + "\r\n").getBytes());
                outFile.write((LODOP_PORT + "=" + port + "\r\n").getBytes());
                outFile.write((LODOP_HTTPS_PORT + "=" + httpsPort + "\r\n").getBytes());
            }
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

    // searches the first pair of free ports, keeping the http/https offset of 443
    private static void changePort() {
        int port = httpStart;
        int httpsPort = httpsStart;
        // Both ports step together, so the 443 gap holds: if 8000 is busy, the next pair tried is
        // 8001/8444. When the HTTPS side reaches 10000, the loop stops and that pair is written
        // even if busy.
        while (httpsPort < end && (isLocalPortUsing(port) || isLocalPortUsing(httpsPort))) {
            port++;
            httpsPort++;
        }
        setLodopHttpsPort(String.valueOf(port), String.valueOf(httpsPort));
    }

    public static boolean isLocalPortUsing(int port) {
        return isPortUsing("127.0.0.1", port);
    }

    // a port counts as used when a connection to it succeeds
    public static boolean isPortUsing(String host, int port) {
        boolean flag = false;
        Socket socket = null;
        try {
            InetAddress theAddress = InetAddress.getByName(host);
            // Connecting is the test: a refused or unreachable port throws IOException and counts
            // as free, and an open connection is closed in finally.
            socket = new Socket(theAddress, port);
            port = socket.getPort();
            flag = true;
        } catch (IOException e) {
            flag = false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }
}

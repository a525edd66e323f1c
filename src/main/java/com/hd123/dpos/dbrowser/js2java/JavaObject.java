/*
 * Bridges the embedded browser page and the host machine through one shared instance. It reads
 * machine identifiers and caches two of them: the MAC address, the motherboard serial, and a code
 * built from disk size plus CPU id. It also passes key/value storage calls through, captures the
 * browser area as an image, opens web links, and builds JS objects from configuration values. It
 * restarts an external print executable on background threads and shuts down both serial devices
 * on exit. init must supply the frame, browser and view before any method that touches the window
 * or page; Swing work is queued with invokeLater.
 */
package com.hd123.dpos.dbrowser.js2java;

import com.hd123.dpos.dbrowser.swing.CommonAdapter;
import com.hd123.dpos.dbrowser.util.DebugUtils;
import com.hd123.dpos.nbs.util.Install4jUtils;
import com.hd123.dpos.nbs.util.ProcessHandlerUtils;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.hd123.dpos.dbrowser.util.SingletonUtils;
import com.hd123.dpos.nbs.log.UploadLogAppender;
import com.install4j.api.windows.SpecialFolder;
import com.install4j.api.windows.WinFileSystem;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.JSObject;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Rectangle;
import java.awt.Robot;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;

public class JavaObject{
  private JFrame frame;
  private Browser browser;
  private BrowserView view;
  /**
   * Filled once by getMachineCode; a failed probe yields "ERROR", which is non-null and so stays
   * cached for the life of the instance.
   */
  private String machineCode;

  public Browser getBrowser() {
    return browser;
  }

  public void setBrowser(Browser browser) {
    this.browser = browser;
  }

  public BrowserView getView() {
    return view;
  }

  public void setView(BrowserView view) {
    this.view = view;
  }

  /**
   * Must run before toImage, setTitle, reload, showErrorHtml and the JS-object getters, which all
   * dereference these fields.
   */
  public void init(JFrame frame,Browser browser,BrowserView view){
    this.frame = frame;
    this.browser = browser;
    this.view = view;
  }

  private static class SingletonHolder {
    /**
     * Created when getInstance first loads the holder class, so the instance is built lazily and
     * exactly once by JVM class initialisation.
     */
    private static final JavaObject INSTANCE = new JavaObject();
  }

  public static final JavaObject getInstance() {
    return SingletonHolder.INSTANCE;
  }

  //获取mac地址
  public String getLocalMac() throws SocketException {
    // Looks up the interface bound to the local host address and formats its hardware address; an
    // unresolvable host or a missing interface or address returns "ERROR", while a SocketException
    // from the lookup propagates to the caller.
    InetAddress ia = null;
    try {
      ia = InetAddress.getLocalHost();
    } catch (UnknownHostException e) {
      e.printStackTrace();
      return "ERROR";
    }
    NetworkInterface ni = NetworkInterface.getByInetAddress(ia);
    byte[] mac = ni == null ? null : ni.getHardwareAddress();
    if (mac == null) {
      return "ERROR";
    }

    // 下面代码是把mac地址拼装成String
    StringBuffer sb = new StringBuffer("");
    // Each byte becomes two hex digits joined by dashes, e.g. bytes 0x0A,0xFF give "0a-ff",
    // uppercased on return to "0A-FF".
    for (int i = 0; i < mac.length; i++) {
      if (i != 0) {
        sb.append("-");
      }
      // mac[i] & 0xFF 是为了把byte转化为正整数
      int temp = mac[i] & 0xFF;
      String str = Integer.toHexString(temp);
      // toHexString drops leading zeros, so 0x0A gives "a" and is padded to "0a" to keep two
      // digits per byte.
      if (str.length() == 1) {
        sb.append("0" + str);
      } else {
        sb.append(str);
      }
    }
    // 把字符串所有小写字母改为大写成为正规的mac地址并返回
    return sb.toString().toUpperCase();
  }

  /**
   * The three storage methods are pass-throughs to the shared storage object from SingletonUtils.
   */
  public void setStorageItem(String key, String value) {
    SingletonUtils.getStorage().setItem(key, value);
  }

  public String getStorageItem(String key) {
    return SingletonUtils.getStorage().getItem(key);
  }

  public void removeStorageItem(String key) {
    SingletonUtils.getStorage().removeItem(key);
  }

  public String getMachineCode(){
    if(machineCode==null) machineCode = getMotherboardSN();
    return machineCode;
  }

  public String getVersion() throws IOException{
    return SingletonUtils.getVersion();
  }

  /**
   * Captures the screen rectangle currently covered by the view, so any window overlapping it is
   * captured too, then returns the JPG bytes as Base64; on any failure it alerts in the page and
   * returns null.
   */
  public String toImage(){
    String base64image = null;
    try{
      Rectangle rectangle = new Rectangle(view.getLocationOnScreen(),view.getSize());
      Robot robot = new Robot();
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(robot.createScreenCapture(rectangle), "JPG", out);
      base64image = Base64.getEncoder().encodeToString(out.toByteArray());
    }catch (Exception e){
      browser.executeJavaScript("alert('upload image error')");
    }

    return base64image;
  }

  public void consoleImage() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {

        // Runs on the Swing event thread and hands the browser's remote debugging URL to
        // DebugUtils.
        DebugUtils.getInstance().toImage(browser.getRemoteDebuggingURL());
      }
    });


  }


  /**
   * Only http and https links reach the desktop browser; others, including scheme-less text such
   * as "example.com" or "file:" URIs, are logged as warnings and dropped, and malformed URIs are
   * only printed.
   */
  public void openUrl(String url){
    try {
      URI uri = new URI(url);
      String scheme = uri.getScheme();
      if (scheme == null
              || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
        LoggerProvider.getBrowserLogger().log(Level.WARNING, "unsupported url: " + url);
        return;
      }
      Desktop.getDesktop().browse(uri);
    } catch (URISyntaxException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  public void closeApp() {
    // Flushes the upload appender first so buffered log entries are sent before exit; if an
    // appender named LOGSTASH exists it must be an UploadLogAppender or the cast fails.
    Appender appender = Logger.getLogger("com.hd123").getAppender("LOGSTASH");
    if (appender!=null) ((UploadLogAppender) appender).flush();
    // Both serial devices are closed before System.exit so the LED display is blanked and the
    // ports released.
    LedView.getInstance().ClosePort();
    ScalesSerial.getInstance().ClosePort();
    System.exit(0);
  }
  /**
   * 获取lodop的 httpModel http端口
   */
  public String getLodopHttpPort(){
    return Install4jUtils.getLodopHttpPort();
  }
  /**
   * 获取lodop的 httpModel https端口
   */
  public String getLodopHttpsPort(){
    return Install4jUtils.getLodopHttpsPort();
  }
  /**
   * 获取lodop注册码
   */
  public Object getLodopLicense(){
    JSObject obj = browser.getJSContext().createObject();
    // Expects the stored license as two comma-separated parts; the first becomes license and the
    // second licenseA, and fewer than two parts throws an index exception.
    String[] license = PropertiesUtils.getLodopLicense().split(",");
    obj.setProperty("license", license[0]);
    obj.setProperty("licenseA", license[1]);
    return obj;
  }
  /**
   * 获取审计服务配置
   */
  public Object getAuditLogCfg(){
    // Returns a plain page object with url, userName and password copied from the audit
    // configuration.
    JSObject obj = browser.getJSContext().createObject();
    obj.setProperty("url", PropertiesUtils.getAuditLogCfg().getUrl());
    obj.setProperty("userName", PropertiesUtils.getAuditLogCfg().getUserName());
    obj.setProperty("password", PropertiesUtils.getAuditLogCfg().getPassword());
    return obj;
  }
  /**
   * 获取日志服务配置
   */
  public Object getJsLogCfg() {
    // Same shape as getAuditLogCfg, filled from the JS log configuration.
    JSObject obj = browser.getJSContext().createObject();
    obj.setProperty("url", PropertiesUtils.getJsLogCfg().getUrl());
    obj.setProperty("userName", PropertiesUtils.getJsLogCfg().getUserName());
    obj.setProperty("password", PropertiesUtils.getJsLogCfg().getPassword());
    return obj;
  }
  /**
   * 获取主板序列号
   */
  private String getMotherboardSN() {
    // Writes a WMI query script to a temp file, runs it with cscript and joins its stdout lines;
    // any non-empty stderr line turns the result into "RUNTIME_ERROR", and any Throwable into
    // "ERROR".
    String result = "";
    FileWriter fw = null;
    BufferedReader input = null;
    try {
      File file = File.createTempFile("realhowto", ".vbs");
      file.deleteOnExit();
      fw = new FileWriter(file);

      String vbs = "Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\n"
              + "Set colItems = objWMIService.ExecQuery _ \n"
              + "   (\"Select * from Win32_BaseBoard\") \n" + "For Each objItem in colItems \n"
              + "    Wscript.Echo objItem.SerialNumber \n" + "    exit for  ' do the first cpu only! \n"
              + "Next \n";

      fw.write(vbs);
      // The writer must be closed before cscript runs so the script is fully on disk; the second
      // close in finally is then harmless.
      fw.close();
      Process p = Runtime.getRuntime().exec(new String[] {"cscript", "//NoLogo", file.getAbsolutePath()});
      input = new BufferedReader(new InputStreamReader(p.getInputStream()));
      String line;
      // Stdout lines are appended without separators, then the whole result is trimmed on return.
      while ((line = input.readLine()) != null) {
        result += line;
      }
      input.close();

      input = new BufferedReader(new InputStreamReader(p.getErrorStream()));
      while ((line = input.readLine()) != null) {
        if (line != null && !"".equals(line)) {
          result = "RUNTIME_ERROR";
          break;
        }
      }
      input.close();
      p.destroy();


    } catch (Throwable e) {
      result = "ERROR";
      LoggerProvider.getBrowserLogger().log(Level.SEVERE,e.getMessage(),e);
    }finally {
      try {
        if (fw != null) {
          fw.close();
        }
        if (input != null) {
          input.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return result.trim();
  }
  /**
   * 初始化LODOP
   */
  public void initLodop() {
    // Runs on a new thread so the caller is not blocked by the kill, sleep and launch; it does
    // nothing if the executable is already running.
    new Thread(new Runnable() {

      public void run() {
        try {
          String path = "";
          String nameExe = "CLodopPrint32.exe";

          if (ProcessHandlerUtils.findRunningLocalProcess(nameExe)){
            return;
          }

          File localAppDataDir = WinFileSystem.getSpecialFolder(SpecialFolder.LOCAL_APPDATA, false);
          // If LOCAL_APPDATA is not a directory, or dbrowser/lodop under it is missing, nothing is
          // started; the missing-folder case is only logged.
          if (localAppDataDir.isDirectory()) {
            String lodop = localAppDataDir.getAbsolutePath() + "/dbrowser/lodop";
            File lodopdir = new File(lodop);

            if (!lodopdir.exists()) {
              LoggerProvider.getBrowserLogger().log(Level.SEVERE, lodop + " not exist");
            }
            if (lodopdir.exists()) {
              path = lodopdir.getAbsolutePath() + "/" + nameExe;
              Runtime rn = Runtime.getRuntime();
              // 结束进程
              rn.exec("taskkill /f /im CLodopPrint32.exe /t", null, lodopdir);
              // 暂停
              Thread.sleep(1000);
              // The one-second pause after taskkill gives the old process time to exit before
              // checkPort and the relaunch from the lodop folder as working directory.
              Install4jUtils.checkPort();
              rn.exec(new String[] {path}, null, lodopdir);

            }
          }
        } catch (Throwable e) {
          LoggerProvider.getBrowserLogger().log(Level.SEVERE,e.getMessage(),e);
        }
      }
    }).start();
  }


  /**
   * Same steps as initLodop but without the running-process check, so it kills and relaunches
   * whenever the folder exists.
   */
  public void reBootLodop() {
    new Thread(new Runnable() {
      public void run() {
        try {
          String path = "";
          String nameExe = "CLodopPrint32.exe";

          File localAppDataDir = WinFileSystem.getSpecialFolder(SpecialFolder.LOCAL_APPDATA, false);
          if (localAppDataDir.isDirectory()) {
            String lodop = localAppDataDir.getAbsolutePath() + "/dbrowser/lodop";
            File lodopdir = new File(lodop);

            if (!lodopdir.exists()) {
              LoggerProvider.getBrowserLogger().log(Level.SEVERE, lodop + " not exist");
            }
            if (lodopdir.exists()) {
              path = lodopdir.getAbsolutePath() + "/" + nameExe;
              Runtime rn = Runtime.getRuntime();
              // 结束进程
              rn.exec("taskkill /f /im CLodopPrint32.exe /t", null, lodopdir);
              // 暂停
              Thread.sleep(1000);
              Install4jUtils.checkPort();
              rn.exec(new String[] {path}, null, lodopdir);

            }
          }


        } catch (Throwable e) {
          LoggerProvider.getBrowserLogger().log(Level.SEVERE,e.getMessage(),e);
        }

      }
    }).start();
  }

  public void initLodopServer(){
    initLodop();
  }
  /**
   * Static cache shared by all instances; once set, later calls never re-probe the hardware.
   */
  static String newMachineCode = null;

  public void setTitle(final String dpos_version) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // Queued on the event thread; the fixed escaped prefix is joined with the version by one
        // space.
        String title = "\u5343\u5e06\u638c\u67dc "+dpos_version;
        frame.setTitle(title);
      }
    });
  }

  public String getNewMachineCode() {
    if (newMachineCode != null) {
      return newMachineCode;
    }
    // Joins the first root's total size in bytes with the CPU id, e.g. 256060514304 and "ABC123"
    // give "256060514304ABC123"; an "ERROR" CPU id is cached as part of the code.
    List<String> diskSizes = getDiskSizes();
    String cpuid =  getCpuId();

    newMachineCode = diskSizes.get(0) + cpuid;
    return newMachineCode;
  }

  public List<String> getDiskSizes() {
    List<String> sizes = new ArrayList<String>();
    for (File file : File.listRoots()) {
      // Roots follow File.listRoots order, and getTotalSpace reports 0 for a root whose size is
      // unavailable.
      sizes.add(Long.toString(file.getTotalSpace()));
    }
    return sizes;
  }

  public String getCpuId() {
    Scanner sc = null;
    try {
      /**
       * The reason for the three command words of wmic:
       *
       * wmic --> windows management instrumentation command
       *
       * cpu --> The product or feature
       *
       * get --> Action for do; Other command parameters :
       * wmic os get * ; wmic desktopmonitor get * , etc ...
       */
      Process process = Runtime.getRuntime().exec(new String[] { "wmic", "cpu", "get", "ProcessorId" });
      // Closing the child's stdin lets wmic finish instead of waiting for input.
      process.getOutputStream().close();
      sc = new Scanner(process.getInputStream());
      // 跳过表头
      sc.next();
      // Scanner splits on whitespace, so the first token is the header word and this one is the
      // first CPU's id; further CPUs are ignored.
      String serial = sc.next();
      //去除空格
      if (serial != null) {
        serial = serial.replace(" ", "");
      }
      //转成大写
      if (serial != null) {
        serial = serial.toUpperCase();
      }
      return serial;
    } catch (Throwable e) {
      LoggerProvider.getBrowserLogger().log(Level.SEVERE,e.getMessage(),e);
      return "ERROR";
    } finally {
      if (sc != null)
        sc.close();
    }
  }

  public void reload() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // Queued on the event thread; the page is reloaded bypassing the cache.
        browser.reloadIgnoringCache();
      }
    });
  }
/***
 * 显示错误网页
 */
  public void showErrorHtml(final Browser errorBrowser) {
    // On the event thread it builds a view for the given browser, loads the error page, attaches
    // the shared script and key listeners, and adds the view to the frame centre under the
    // ERROR_BROWSER_NAME constant.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        BrowserView errorView = new BrowserView(errorBrowser);
        loadHtml(errorBrowser);
        errorBrowser.addScriptContextListener(CommonAdapter.scriptAdapter());
        errorView.addKeyListener(CommonAdapter.keyAdapter("DPOS_ERROR_DEBUG", errorBrowser));
        errorView.setVisible(true);
        errorView.setName(ERROR_BROWSER_NAME);
        frame.add(errorView, BorderLayout.CENTER);
      }

      /***
       * 加载错误网页内容
       */

      private void loadHtml(Browser errorBrowser) {
        // Prefers the disconnect page under install4j.appDir; if that property is unset the path
        // starts with "null", the file is normally absent, and the classpath copy is used.
        String userDir = System.getProperty("install4j.appDir");
        File file = new File(userDir + "/resource/html/disconnect.html");
        if (file.exists()) {
          errorBrowser.loadURL(file.getAbsolutePath());
        } else {
          errorBrowser.loadHTML(getErrorHtml());
        }
      }

      /**
       * 获取错误网页内容
       */
      private String getErrorHtml() {
        InputStream is =
                JavaObject.class.getClassLoader().getResourceAsStream("resource/html/disconnect.html");
        BufferedReader br = null;
        String s = "";
        StringBuffer html = new StringBuffer();
        try {
          br = new BufferedReader(new InputStreamReader(is, "utf-8"));
          // Lines are appended without newline separators.
          while ((s = br.readLine()) != null) {
            html.append(s);
          }
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          try {
            if (br != null) {
              br.close();
            }
            if (is != null) {
              is.close();
            }

          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        s = html.toString();
        // Replaces the relative image reference with a data URI of the classpath image, since HTML
        // loaded as a string has no file location for the relative path to resolve against.
        if(s.contains("../../images/disconnect.jpg")){
          s = s.replace("../../images/disconnect.jpg","data:image/jpg;base64,"+getErrorHtmlImgBase64());
        }
        return s;
      }

      /**
       * 获取错误页面图片base64
       */
      private String getErrorHtmlImgBase64()  {
        InputStream in = JavaObject.class.getClassLoader().getResourceAsStream("images/disconnect.jpg");
        byte[] data = null;
        try {
          // Reads the whole image resource into memory before Base64 encoding.
          data = in.readAllBytes();
        } catch (IOException e) {
          e.printStackTrace();
        }finally {
          try {
            if (in != null) {
              in.close();
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        return Base64.getEncoder().encodeToString(data);
      }
    });
  }


  /**
   * Prints whether the print executable is currently running.
   */
  public static void main(String[] args) {
    System.out.println(ProcessHandlerUtils.findRunningLocalProcess("CLodopPrint32.exe"));
  }

  public static final String ERROR_BROWSER_NAME = "errorbrowser";

}

/*
 * Serves as the single object page scripts use under JxBrowser, gathering browser, hardware, lodop
 * and properties calls behind one facade. The constructor fetches each service from its Impl's
 * getInstance, and init then hands the window and browser to the services that need them. Every
 * other method only forwards to one service, sometimes under another name, such as initLodopServer
 * calling open and rebootLodop calling reboot.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.base.BrowserService;
import com.hd123.dpos.nbs.base.BrowserServiceImpl;
import com.hd123.dpos.nbs.base.HardwareService;
import com.hd123.dpos.nbs.base.HardwareServiceImpl;
import com.hd123.dpos.nbs.base.LodopService;
import com.hd123.dpos.nbs.base.LodopServiceImpl;
import com.hd123.dpos.nbs.base.PropertiesService;
import com.hd123.dpos.nbs.base.PropertiesServiceImpl;
import com.teamdev.jxbrowser.chromium.Browser;

import javax.swing.JFrame;

/**
 * jxbrowser 方式对应的订阅类
 * 
 * @ClassName JavaObjectBridge
 */
public class JavaObjectBridge {

  private BrowserService browserService;
  private HardwareService hardwareService;
  private LodopService lodopService;
  private PropertiesService propertiesService;

  private static JavaObjectBridge instance;

  public static final JavaObjectBridge getInstance() {
    if (instance == null) {
      instance = new JavaObjectBridge();
    }
    return instance;
  }

  /**
   * PropertiesServiceImpl.getInstance yields one shared instance, so the browser given to it in
   * init is also seen through PropertiesBridge.
   */
  public JavaObjectBridge() {
    browserService = BrowserServiceImpl.getInstance();
    hardwareService = HardwareServiceImpl.getInstance();
    lodopService = LodopServiceImpl.getInstance();
    propertiesService = PropertiesServiceImpl.getInstance();
  }

  /**
   * 初始化界面
   * @Title init
   * @param frame
   * @param browser
   * @return void
   */
  public void init(JFrame frame, Browser browser) {
    // Call init before the properties getters: PropertiesServiceImpl builds its JS objects from
    // the browser stored here and has none before.
    browserService.init(frame, browser);
    lodopService.init(browser);
    propertiesService.init(browser);
  }

  public void setStorageItem(String key, String value) {
    browserService.setStorageItem(key, value);
  }

  public String getStorageItem(String key) {
    return browserService.getStorageItem(key);
  }

  public void removeStorageItem(String key) {
    browserService.removeStorageItem(key);
  }

  public String getVersion() {
    return browserService.getVersion();
  }

  public void openUrl(String url) {
    browserService.openUrl(url);
  }

  public void closeApp() {
    browserService.closeApp();
  }

  public void setTitle(String dpos_version) {
    browserService.setTitle(dpos_version);
  }

  public void reload() {
    browserService.reload();
  }

  public String getRequestIpByHost(String host) {
    return browserService.getRequestIpByHost(host);
  }

  public Object getChrome() {
    return browserService.getChrome();
  }

  /**
   * 获取硬件
   * @Title getNewMachineCode
   * @return String
   */
  public String getNewMachineCode() {
    return hardwareService.getNewMachineCode();
  }

  /**
   * 获取硬件
   * @Title getMachineCode
   * @return String
   */
  public String getMachineCode() {
    return hardwareService.getMachineCode();
  }

  public String getLodopHttpPort() {
    return lodopService.getLodopHttpPort();
  }

  public String getLodopHttpsPort() {
    return lodopService.getLodopHttpsPort();
  }

  /**
   * The license comes back from the service as Object and is passed to the page unchanged.
   */
  public Object getLodopLicense() {
    return lodopService.getLodopLicense();
  }

  public void initLodopServer() {
    lodopService.open();
  }

  public void rebootLodop() {
    lodopService.reboot();
  }

  /**
   * Each call returns a new JS object built by PropertiesServiceImpl, holding url, userName and
   * password.
   */
  public Object getAuditLogCfg() {
    return propertiesService.getAuditLogCfg();
  }

  public Object getJsLogCfg() {
    return propertiesService.getJsLogCfg();
  }

}

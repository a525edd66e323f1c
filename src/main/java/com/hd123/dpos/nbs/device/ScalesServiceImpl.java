/*
 * Reads weights from a serial-port scale. open configures the port and registers this object as
 * its listener. serialEvent gathers the incoming text into tmpData, and buildWeightedData turns
 * each kilogram reading into tmpWeightedSku. read returns that reading as JSON and replaces it
 * with an empty one. read and serialEvent are both synchronized on the instance, so they never
 * touch the shared reading at the same time.
 */
package com.hd123.dpos.nbs.device;

import com.alibaba.fastjson.JSON;
import com.hd123.dpos.nbs.entity.WeightedSku;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.regex.Pattern;

public class ScalesServiceImpl extends RxtxService implements ScalesService,
    SerialPortEventListener {

  private static ScalesService instance;

  private InputStream inputStream;
  private SerialPort serialPort;
  private WeightedSku tmpWeightedSku = new WeightedSku();
  /**
   * Holds text received since the last 'g' was seen.
   */
  private String tmpData = "";
  private boolean isOpen = false;
  private String userSerialPort = null;
  private String userBaudRate = null;

  public static final ScalesService getInstance() {
    if (instance == null) {
      instance = new ScalesServiceImpl();
    }
    return instance;
  }

  @Override
  public synchronized String read() {
    // Each reading is returned once: the old object is serialized and a fresh one takes its place,
    // so a second read with no new data returns an empty WeightedSku.
    WeightedSku weightedSku = tmpWeightedSku;
    if (serialPort == null) {
      weightedSku.setErrorMsg("串口连接异常!");
    }
    if (!isOpen) {
      weightedSku.setErrorMsg("未启用电子秤");
    }
    tmpWeightedSku = new WeightedSku();
    return JSON.toJSONString(weightedSku);
  }

  @Override
  public String open() {
    String result = null;
    if (!isOpen) {

      try {
        String port = userSerialPort == null ? PropertiesUtils.getScalesCom() : userSerialPort;
        // The default rate is 9600; the result codes and cleanup match LedServiceImpl.open.
        String rate = userBaudRate == null ? "9600" : userBaudRate;
        try {
          serialPort = super.open(port);
        } catch (UnsupportedCommOperationException e) {
          result = "3";// 其他异常
        } catch (PortInUseException e) {
          result = "2";// 串口占用
        }

        if (serialPort != null) {
          try {
            // 设置串口值
            serialPort.setSerialPortParams(Integer.parseInt(rate), SerialPort.DATABITS_8,
                SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            inputStream = new BufferedInputStream(serialPort.getInputStream());
            // serialEvent depends on both the listener and notification; without them
            // tmpWeightedSku is never filled.
            serialPort.addEventListener(this);
            serialPort.notifyOnDataAvailable(true);
            isOpen = true;
            result = "0";// 成功
          } catch (UnsupportedCommOperationException e) {
            result = "3";// 其他异常
          } catch (IOException e) {
            result = "3";// 其他异常
          } catch (NumberFormatException e) {
            result = "3";// 其他异常
          } finally {
            if (!isOpen) {// 设置失败时释放串口
              super.close(serialPort);
              serialPort = null;
            }
          }
        } else if (result == null) {
          result = "1";// 异常
        }
      } catch (Exception e) {
        LoggerProvider.getBrowserLogger().log(Level.SEVERE,
            e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
        result = "3";// 其他异常
      }
    }
    if (result == null) {
      result = "3";// 其他异常
    }
    return result;
  }

  @Override
  public void close() {
    if (isOpen) {
      // Clearing these keeps a partial line or a stale weight from showing up after the next open.
      tmpData = "";
      tmpWeightedSku = new WeightedSku();
      try {
        inputStream.close();
        super.close(serialPort);
        serialPort = null;
        isOpen = false;
      } catch (IOException e) {
        LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
      }
    }
  }

  @Override
  public void setPort(String serialPort, String baudRate) {
    this.userSerialPort = serialPort;
    this.userBaudRate = baudRate;
  }

  public synchronized void serialEvent(SerialPortEvent event) {

    switch (event.getEventType()) {
      case SerialPortEvent.DATA_AVAILABLE:// 串口有数据可读
        // Drains all available bytes in 1024-byte chunks using the platform charset. On
        // IOException the partial text still goes on to be parsed.
        byte[] readBuffer = new byte[1024];
        String data = "";
        try {
          while (inputStream.available() > 0) {
            int length = inputStream.read(readBuffer);
            data += new String(readBuffer, 0, length);
          }
          data = data.trim();

        } catch (IOException e) {
          tmpWeightedSku.setErrorMsg("串口数据转换读取异常：" + e.getMessage());
        }
        buildWeightedData(data);
        break;
      default:
        break;
    }

  }

  private void buildWeightedData(String data) {
    try {

      tmpData = tmpData + data;

      // A 'g' ends a reading. For example, "S  1.250kg" is cut at the first "kg" to "S  1.250",
      // then F, S and U are removed and the result trimmed to "1.250". Text with 'g' but no "kg",
      // such as "500g", clears the buffer and yields nothing.
      if (tmpData != null && tmpData.contains("g")) {
        // 有 g 而没有 kg 的数据不是公斤重量，丢弃
        tmpData = tmpData.contains("kg")
            ? tmpData.replace(tmpData.substring(tmpData.indexOf("kg")), "") : "";
        data = tmpData.replace("F", "").replace("S", "").replace("U", "").trim();
        if (data.length() > 0) {
          tmpWeightedSku = new WeightedSku(data);
          // Only data had F removed, so an F left in tmpData triggers the warning even when the
          // number is valid.
          if (!isNumber(data) || tmpData.contains("F")) {
            tmpWeightedSku.setWarnMsg("非法串口数据：" + tmpData);
          }
        }
        tmpData = "";
      }
      // Text longer than 100 characters with no 'g' is discarded.
      if (tmpData.length() > 100) {
        tmpData = "";
      }
    } catch (Exception e) {
      // Parsing failures are stored on the current reading instead of leaving serialEvent.
      tmpWeightedSku.setErrorMsg("串口数据转换处理异常：" + e.getMessage());
      LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
    }
  }

  /**
   * 判断数字
   */
  private static boolean isNumber(String str) {
    Pattern pattern;
    // Passes 12, 1.250, 1. and .0; fails 01, .5 and -1, which then trigger the warning.
    pattern = Pattern.compile("^[1-9]\\d*$");
    boolean isInt = pattern.matcher(str).find();
    pattern = Pattern.compile("^([0-9]\\d*\\.\\d*|0\\.\\d*[1-9]\\d*|0?\\.0+|0)$");
    boolean isDouble = pattern.matcher(str).find();
    return isInt || isDouble;
  }
}

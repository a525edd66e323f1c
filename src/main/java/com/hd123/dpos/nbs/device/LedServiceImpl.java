/*
 * Drives a serial-port LED customer display. Each show method rounds a BigDecimal to two decimals,
 * wraps it in a framed text command and passes it to send, which writes only while the port is
 * open. open must succeed before anything appears. setPort sets the port and baud rate for the
 * next open, and close blanks the number field before releasing the port.
 */
package com.hd123.dpos.nbs.device;

import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.logging.Level;

public class LedServiceImpl extends RxtxService implements LedService {

  /**
   * Every message has the form BEGIN + field selector + BEGIN + QA + value + END.
   */
  private static final char BEGIN = 27;
  private static final char END = 13;
  private static final String S0 = "s0";
  private static final String S1 = "s1";
  private static final String S2 = "s2";
  private static final String S3 = "s3";
  private static final String S4 = "s4";
  private static final String QA = "QA";

  private static LedService instance;

  private SerialPort serialPort;
  private OutputStream outputStream;
  private boolean isOpen = false;
  private String userSerialPort = null;
  private String userBaudRate = null;

  /**
   * The instance is created on the first call, and later calls return the same object.
   */
  public static final LedService getInstance() {
    if (instance == null) {
      instance = new LedServiceImpl();
    }
    return instance;
  }

  @Override
  public void showNumber(BigDecimal number) {
    // Dividing by one at scale 2 with HALF_UP only rounds: 3.456 becomes 3.46 and 5 becomes 5.00.
    // A null argument throws NullPointerException here.
    BigDecimal divisor = new BigDecimal(1);
    number = number.divide(divisor, 2, BigDecimal.ROUND_HALF_UP);
    // The first operand is a char followed by a String, so + joins text instead of adding char
    // codes. The other show methods differ only in the selector, s1 to s4.
    String message = BEGIN + S0 + BEGIN + QA + number.toString() + END;
    send(message);
  }

  @Override
  public void showPrice(BigDecimal price) {
    BigDecimal divisor = new BigDecimal(1);
    price = price.divide(divisor, 2, BigDecimal.ROUND_HALF_UP);
    String message = BEGIN + S1 + BEGIN + QA + price.toString() + END;
    send(message);
  }

  @Override
  public void showSum(BigDecimal sum) {
    BigDecimal divisor = new BigDecimal(1);
    sum = sum.divide(divisor, 2, BigDecimal.ROUND_HALF_UP);
    String message = BEGIN + S2 + BEGIN + QA + sum.toString() + END;
    send(message);
  }

  @Override
  public void showReceipt(BigDecimal receipt) {
    BigDecimal divisor = new BigDecimal(1);
    receipt = receipt.divide(divisor, 2, BigDecimal.ROUND_HALF_UP);
    String message = BEGIN + S3 + BEGIN + QA + receipt.toString() + END;
    send(message);
  }

  @Override
  public void showCharge(BigDecimal charge) {
    BigDecimal divisor = new BigDecimal(1);
    charge = charge.divide(divisor, 2, BigDecimal.ROUND_HALF_UP);
    String message = BEGIN + S4 + BEGIN + QA + charge.toString() + END;
    send(message);
  }

  @Override
  public String open() {
    String result = null;
    if (!isOpen) {

      try {
        // Values given to setPort take priority; otherwise the port comes from PropertiesUtils and
        // the rate defaults to 2400.
        String port = userSerialPort == null ? PropertiesUtils.getLedCom() : userSerialPort;
        String rate = userBaudRate == null ? "2400" : userBaudRate;
        try {
          // If this throws, serialPort stays null and result keeps the cause. A null return with
          // no exception falls through to "1".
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
            outputStream = serialPort.getOutputStream();
            isOpen = true;
            result = "0";// 成功
          } catch (UnsupportedCommOperationException e) {
            result = "3";// 其他异常
          } catch (IOException e) {
            result = "3";// 其他异常
          } catch (NumberFormatException e) {
            result = "3";// 其他异常
          } finally {
            // Releases the port whenever configuration failed, including a non-numeric rate, so a
            // failed open holds nothing.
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
    // result is still null here when the device was already open, so a repeated open returns "3",
    // not "0".
    if (result == null) {
      result = "3";// 其他异常
    }
    return result;
  }

  @Override
  public void close() {
    if (isOpen) {
      // This runs while isOpen is still true, so send really writes the zero. If IOException
      // follows, isOpen stays true.
      showNumber(new BigDecimal(0));
      try {
        outputStream.close();
        super.close(serialPort);
        serialPort = null;
        isOpen = false;
      } catch (IOException e) {
        LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
      }
    }
  }

  private void send(String message) {
    if (isOpen && serialPort != null) {
      try {
        // getBytes uses the platform default charset.
        outputStream.write(message.getBytes());
        outputStream.flush();
      } catch (IOException e) {
        LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
      }
    }
  }

  @Override
  public void setPort(String serialPort, String baudRate) {
    // Takes effect on the next open; null restores the defaults.
    this.userSerialPort = serialPort;
    this.userBaudRate = baudRate;
  }
}

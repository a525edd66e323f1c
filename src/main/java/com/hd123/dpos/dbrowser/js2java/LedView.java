package com.hd123.dpos.dbrowser.js2java;

import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.logging.Level;

public class LedView {
  private static class SingletonHolder {
    private static final LedView INSTANCE = new LedView();
  }

  public static final LedView getInstance() {
    return SingletonHolder.INSTANCE;
  }

  private LedView() {
    String name = PropertiesUtils.getLedCom();
    // All ports are scanned and the last serial port whose name equals the configured name is
    // kept; with no match nothing is opened.
    Enumeration portList = CommPortIdentifier.getPortIdentifiers();
    while (portList.hasMoreElements())
    {
    CommPortIdentifier temp = (CommPortIdentifier)portList.nextElement();

    if (temp.getPortType() == CommPortIdentifier.PORT_SERIAL) {
      if (temp.getName().equals(name)) portId = temp;

    }
            }
    try
            {
    // open waits up to 10000 ms for the port, and the line is then set to 2400 baud, 8 data bits,
    // 1 stop bit, no parity.
    if (portId != null) {
      // 打开串口，并给串口命名一个名字
        serialPort = (SerialPort)portId.open("My" + name, 10000);

        serialPort.setSerialPortParams(2400, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);

        outputStream = serialPort.getOutputStream();
    }
    }
    catch (Exception e) {
      LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage(), e);
      // A failure after opening closes and clears the port, so later calls become no-ops instead
      // of writing to a half-set-up port.
      if (serialPort != null) {
        serialPort.close();
        serialPort = null;
      }
    }
            }

  /**
   * Byte 27 starts each command and byte 13 ends the value command.
   */
  private static final byte[] BEGIN = { 27 };
  private static final byte[] END = { 13 };
  private static final String S0 = "s0";
  private static final String S1 = "s1";
  private static final String S2 = "s2";
  private static final String S3 = "s3";
  private static final String S4 = "s4";
  private static final String QA = "QA";

  CommPortIdentifier portId;
  SerialPort serialPort;
  OutputStream outputStream;
  /**
   * 发送消息
   */
  private void send(byte[] bytes) {
    try {
      outputStream.write(bytes);
      outputStream.flush();

    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void ClosePort(){
    if(serialPort!=null) {
      show(0, ZERO);
      serialPort.close();
    }
  }
  private static final String ZERO =  "0.00";

  private String format(String number,int scale,int roundingMode){
    try {
      // Null or empty gives "0.00"; otherwise the value is rounded half-up to two places, e.g.
      // "3.14159" gives "3.14", "2.005" gives "2.01" and "5" gives "5.00"; unparsable text is
      // rethrown with the value in the message.
      if(number==null||"".equals(number)) return ZERO;
      BigDecimal num = new BigDecimal(number);
      num = num.divide(new BigDecimal(1),scale,roundingMode);
      number = num.toString();
      return number;
    }catch (NumberFormatException e){
      throw new NumberFormatException("value error\uff1a"+number);
    }
  }
  /**
   * line : 1/2/3/4
   * 0 is clear
   */
  public void show(int key,String value){
    // Keys 1 to 4 select s1 to s4, while 0 and any other key select s0; e.g. show(1,"12.5") sends
    // 27 's' '1' 27 'Q' 'A' "12.50" 13.
    if(serialPort==null) return;
    value = this.format(value, 2, BigDecimal.ROUND_HALF_UP);
    String state = null;
    switch (key){
      case 0:
        state = S0;
        break;
      case 1:
        state = S1;
        break;
      case 2:
        state = S2;
        break;
      case 3:
        state = S3;
        break;
      case 4:
        state = S4;
        break;
      default:
        state = S0;
        break;
    }
    byte[] kb = concatAll(BEGIN, state.getBytes());

    byte[] vb = concatAll(BEGIN,QA.getBytes(),value.getBytes(), END);
    this.send(concatAll(kb,vb));
  }

  private byte[] concatAll(byte[] first, byte[]... rest) {
    int totalLength = first.length;
    for (byte[] array : rest) {
      totalLength += array.length;
    }
    // copyOf pads the first array with zeros to the total length, then each further array is
    // copied in order at the running offset.
    byte[] result = Arrays.copyOf(first, totalLength);
    int offset = first.length;
    for (byte[] array : rest) {
      System.arraycopy(array, 0, result, offset, array.length);
      offset += array.length;
    }
    return result;
  }

  public void clear(){
    if(serialPort==null) return;
    show(0,ZERO);
  }
}

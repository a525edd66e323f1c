/*
 * Reads weights from an electronic scale over a serial port and hands them to callers as JSON. The
 * holder class builds one shared instance, and its constructor finds the configured port, opens it
 * at 9600 baud 8N1 and registers itself for data-available events. The serial event thread
 * collects incoming text and, once a chunk containing g arrives, turns it into a new result. get()
 * serializes that result and swaps in an empty one, so each reading is returned once. Setup
 * failures are not thrown; they are recorded as the error message of result.
 */
package com.hd123.dpos.dbrowser.js2java;

import com.alibaba.fastjson.JSON;
import com.hd123.dpos.nbs.entity.WeightedSku;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;
import java.util.logging.Level;
import java.util.regex.Pattern;

public class ScalesSerial implements SerialPortEventListener {

    /**
     * Holder idiom: the instance, and with it the port opening, is created once, on the first
     * getInstance() call, and JVM class initialization guards concurrent first calls.
     */
    private static class SingletonHolder {
        private static final ScalesSerial INSTANCE = new ScalesSerial();
    }

    public static final ScalesSerial getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /** 去掉单位后的重量字符串 **/
    String weight = "";
    /**
     * 累积接收到的串口数据
     **/
    String received = "";
    String errorCache = "";
    /**
     * Latest reading or error; it is replaced with a new object after each completed reading and
     * after each get(), rather than changed in place.
     */
    WeightedSku result = new WeightedSku();

    // 获得的输出流
    OutputStream outputStream;
    // 获得一个输入流
    InputStream inputStream;

    SerialPort serialPort;
    CommPortIdentifier portId;
    int threadTime = 0;

    private ScalesSerial() {
        // 获取指定的串口名称
        String name = PropertiesUtils.getScalesCom();
        Enumeration portList = CommPortIdentifier.getPortIdentifiers();
        // Every serial port with a matching name is taken, so if several match, the last one
        // enumerated wins; a port of another type with the same name is skipped.
        while (portList.hasMoreElements()) {
            CommPortIdentifier temp = (CommPortIdentifier) portList.nextElement();
            // 判断的时候一定要写portType
            if (temp.getPortType() == CommPortIdentifier.PORT_SERIAL
                    && temp.getName().equals(name)) {
                portId = temp;
            }
        }
        try {
            if (portId != null) {
                // open：（应用程序名【随便命名】，阻塞时等待的毫秒数）
                serialPort = (SerialPort) portId.open("My" + name, 10000);
                // 设置串口参数（波特率，数据位，停止位，校验位）
                // 串口为 9600Buad，数据位 8bit，停止位 1bit，校验位 none
                serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
                        SerialPort.PARITY_NONE);
                // 获得的输出流
                outputStream = serialPort.getOutputStream();
            }
        } catch (Exception e) {
            result.setErrorMsg("端口开启异常：" + e.getMessage());
            LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage(), e);
            return;
        }

        // Reached when no port has the configured name: portId stays null, nothing is opened, and
        // get() keeps reporting this error.
        if (serialPort == null) {
            result.setErrorMsg("串口连接异常!");
            return;
        }

        try {
            // 获得一个输入流
            inputStream = new BufferedInputStream(serialPort.getInputStream());
        } catch (IOException e) {
            result.setErrorMsg("获取端口的InputStream异常：" + e.getMessage());
            LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage(), e);
        }
        try {
            serialPort.addEventListener(this);
        } catch (TooManyListenersException e) {
            result.setErrorMsg("添加端口监听事件异常：" + e.getMessage());
            LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage(), e);
        }
        serialPort.notifyOnDataAvailable(true);// 如果有可以用的数据，就立即触发事件
    }

    public void ClosePort() {
        if (serialPort != null) {
            result = new WeightedSku();
            serialPort.close();
        }
    }

    public void clear() {
        result = new WeightedSku();
    }

    /**
     * Messages set in the constructor last only until the first call, because clear() swaps
     * result; the missing-port message is added again on every call.
     */
    public synchronized String get() {
        if (serialPort == null) {
            result.setErrorMsg("串口连接异常!");
        }
        WeightedSku tmp = result;
        clear();
        return JSON.toJSONString(tmp);
    }

    @Override
    public synchronized void serialEvent(SerialPortEvent event) {
        switch (event.getEventType()) {
            case SerialPortEvent.DATA_AVAILABLE:
                byte[] readBuffer = new byte[1024];
                String data = "";
                try {
                    // Drains all currently buffered bytes, up to 1024 per read, into one string,
                    // which is then trimmed.
                    while (inputStream.available() > 0) {
                        int n = inputStream.read(readBuffer);
                        data += new String(readBuffer, 0, n);
                    }
                    data = data.trim();
                } catch (IOException e) {
                    result.setErrorMsg("串口数据转换读取异常：" + e.getMessage());
                    LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage(), e);
                }

                received += data;
                // A reading may span several events: chunks "1.2" and "50kg" build up to
                // "1.250kg", and only then is weight "1.250" stored. received is emptied after any
                // chunk containing g, whether valid or not.
                if (received.contains("g")) {
                    weight = received.replace("kg", "");
                    // If nothing is left after removing kg, the previous result is kept.
                    if (weight.length() > 0) {
                        result = new WeightedSku(weight);
                        // A non-numeric reading is still stored; only a warning is attached.
                        if (!isNumber(weight)) {
                            result.setWarnMsg("非法串口数据：" + received);
                            LoggerProvider.getBrowserLogger().log(Level.WARNING,
                                    "非法串口数据：" + received);
                        }
                    }
                    received = "";
                }
                break;
            default:
                break;
        }
    }

    /**
     * "12" passes the integer pattern; "1.25" and "1." pass the first decimal branch, "0.5" the
     * second, and "0", ".0" and "0.00" the last two. "012", "-1" and "0." fail.
     */
    public static boolean isNumber(String str) {
        boolean isInt = Pattern.compile("^[1-9]\\d*$").matcher(str).find();
        boolean isDouble = Pattern.compile("^([1-9]\\d*\\.\\d*|0\\.\\d*[1-9]\\d*|0?\\.0+|0)$")
                .matcher(str).find();

        return isInt || isDouble;
    }

}

/*
 * Base for serial-port devices built on RXTX. open walks every port the library reports and opens
 * the first serial port whose name matches exactly, giving null if none does; close releases a
 * port and ignores null.
 */
package com.hd123.dpos.nbs.device;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.util.Enumeration;

/**
 * 串口设备
 */
public abstract class RxtxService extends DeviceService {

  /**
   * 打开指定名称的串口，没有该串口时返回 null
   */
  public SerialPort open(String portName)
      throws PortInUseException, UnsupportedCommOperationException {
    Enumeration<?> portList = CommPortIdentifier.getPortIdentifiers();
    while (portList.hasMoreElements()) {
      CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
      if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL
          && portId.getName().equals(portName)) {
        // The owner name is "My" plus the port name, and the call waits up to 2000 ms for another
        // owner to let go before it throws PortInUseException.
        return (SerialPort) portId.open("My" + portName, 2000);
      }
    }
    return null;
  }

  public void close(SerialPort serialPort) {
    if (serialPort != null) {
      serialPort.close();
    }
  }
}

/*
 * Declares queries for machine identity, screen size, network addresses, local language and OS
 * version.
 */
package com.hd123.dpos.nbs.base;

public interface HardwareService {

    String getNewMachineCode();

    String getMachineCode();

    String getScreenSize();

    String getHostAddress();

    String getMacAddress();

    String getLocalLanguage();

    String getOsVersion();
}

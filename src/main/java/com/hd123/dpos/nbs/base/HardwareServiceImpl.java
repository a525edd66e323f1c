/*
 * Answers hardware queries by calling HardwareUtils and caching each non-null result in a static
 * field, so cached values never change during a run. The singleton is created lazily in
 * getInstance.
 */
package com.hd123.dpos.nbs.base;

import com.hd123.dpos.nbs.util.HardwareUtils;

import java.net.InetAddress;
import java.util.List;

public class HardwareServiceImpl implements HardwareService {
    private static String MACHINECODE = null;
    private static String MOTHERBOARDSN = null;
    private static String OSVERSION = null;
    private static String LANGUAGE = null;
    private static String IP = null;
    private static String MAC = null;
    private static String SIZE = null;

    private static HardwareService instance;

    public final static HardwareService getInstance() {
        if (instance == null) {
            instance = new HardwareServiceImpl();
        }
        return instance;
    }

    @Override
    public String getNewMachineCode() {
        if (MACHINECODE != null)
            return MACHINECODE;
        List<String> diskSizes = HardwareUtils.getDiskSizes();
        String cpuid = HardwareUtils.getCpuId();
        // The machine code is the first disk size followed by the CPU id; a disk value of 500 and
        // id ABC give 500ABC. An empty disk list makes get(0) throw.
        MACHINECODE = diskSizes.get(0) + cpuid;
        return MACHINECODE;
    }

    @Override
    public String getMachineCode() {
        if (MOTHERBOARDSN == null)
            MOTHERBOARDSN = HardwareUtils.getMotherboardSN();
        return MOTHERBOARDSN;
    }

    @Override
    public String getScreenSize() {
        if (SIZE == null) {
            // Width and height are joined by an asterisk, for example 1920*1080.
            SIZE = HardwareUtils.getScreenWidth() + "*" + HardwareUtils.getScreenHeight();
        }
        return SIZE;
    }

    @Override
    public String getHostAddress() {
        if (IP == null) {
            InetAddress localAddress = HardwareUtils.getLocalHostLANAddress();
            if (localAddress != null) {
                IP = localAddress.getHostAddress();
            } else {
                // ERROR is cached too, so a failed address lookup is never retried.
                IP = "ERROR";
            }
        }
        return IP;
    }

    @Override
    public String getLocalLanguage() {
        if (LANGUAGE == null) {
            LANGUAGE = HardwareUtils.getLocalLanguage();
        }
        return LANGUAGE;
    }

    @Override
    public String getOsVersion() {
        if (OSVERSION == null) {
            OSVERSION = HardwareUtils.getOsVersion();
        }
        return OSVERSION;
    }

    @Override
    public String getMacAddress() {
        if (MAC == null) {
            MAC = HardwareUtils.getMacAddress();
        }
        return MAC;
    }
}

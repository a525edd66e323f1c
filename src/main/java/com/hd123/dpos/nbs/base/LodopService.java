/*
 * Declares control of the local Lodop print process: start, stop, restart, port and license
 * queries, and browser binding.
 */
package com.hd123.dpos.nbs.base;

import com.teamdev.jxbrowser.chromium.Browser;

public interface LodopService {

    void open();

    void close();

    void reboot();

    String getLodopHttpPort();

    String getLodopHttpsPort();

    Object getLodopLicense();

    void init(Browser browser);

}

/*
 * Holds one log entry to report: class name, level, stack, thread, event time, type and the
 * machine code of this host, all as strings with plain getters and setters.
 */
package com.hd123.dpos.nbs.entity;

import com.hd123.dpos.nbs.base.HardwareServiceImpl;

/**
 * 上报的日志
 */
public class LogReport {
  private String className;
  private String level;
  private String stack;
  private String thread;
  /**
   * The underscore name gives the accessors getEvent_time and setEvent_time, so bean-based
   * serializers see the property as event_time.
   */
  private String event_time;
  private String type;
  private String machineCode;

  /** 带本机机器码的日志 */
  public static LogReport getDefaultLogReport() {
    // Only the machine code is filled in, taken from HardwareServiceImpl at each call; the other
    // six fields stay null until the caller sets them.
    LogReport report = new LogReport();
    report.setMachineCode(HardwareServiceImpl.getInstance().getNewMachineCode());
    return report;
  }

  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public String getLevel() {
    return level;
  }

  public void setLevel(String level) {
    this.level = level;
  }

  public String getStack() {
    return stack;
  }

  public void setStack(String stack) {
    this.stack = stack;
  }

  public String getThread() {
    return thread;
  }

  public void setThread(String thread) {
    this.thread = thread;
  }

  public String getEvent_time() {
    return event_time;
  }

  public void setEvent_time(String event_time) {
    this.event_time = event_time;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getMachineCode() {
    return machineCode;
  }

  public void setMachineCode(String machineCode) {
    this.machineCode = machineCode;
  }
}

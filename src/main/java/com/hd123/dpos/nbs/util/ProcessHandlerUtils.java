/*
 * Reports whether any visible process's command line, or else its command path, contains the given
 * text.
 */
package com.hd123.dpos.nbs.util;

/**
 * 本地进程查询
 */
public class ProcessHandlerUtils {

  /** 是否有运行中的进程，其命令行含该执行文件名 */
  public static boolean findRunningLocalProcess(String name) {
    return ProcessHandle.allProcesses()
        .anyMatch(p -> p.info().commandLine().orElse(p.info().command().orElse("")).contains(name));
  }
}

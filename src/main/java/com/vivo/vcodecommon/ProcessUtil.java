/*
 * Resolves the current or a given process name by reading the first line of its
 * /proc/<pid>/cmdline file, and builds the /proc/<pid>/maps path for a pid.
 */
package com.vivo.vcodecommon;

import com.vivo.vcodecommon.io.FileUtil;

import java.io.File;

/**
 * 获取进程名字
 *
 */
public final class ProcessUtil {
  private ProcessUtil() {}

  public static String myProcessName() {
    int pid = android.os.Process.myPid();
    return getProcessName(pid);
  }

  public static String myProcessMaps() {
    int pid = android.os.Process.myPid();
    return getProcessMaps(pid);
  }

  public static String getProcessName(int pid) {
    //只读 /proc/目录下的文件.
    final String path = StringUtil.concat(File.separator, "proc", File.separator, pid, File.separator, "cmdline");
    return FileUtil.readFirstLine(new File(path));
  }

  public static String getProcessMaps(int pid) {
    // Returns only the path string, e.g. "/proc/1234/maps"; the file itself is not read here.
    return StringUtil.concat("/proc/", pid, "/maps");
  }
}

/*
 * Static logging helpers: the level methods pass straight through to VLog and return its result,
 * getUidPidTid builds a process and thread identity string, and printStackTrace writes a
 * throwable's trace as a single info-level message.
 */
package com.vivo.vcodetransfer.utils;

import android.os.Process;

import vivo.util.VLog;

public final class LogUtil {

    /**
     * Returns e.g. "uid: 1000, pid: 2345, tid: 2360(57)"; tid is the kernel thread id and the
     * bracketed value is the Java thread id, and the two generally differ.
     */
    public static String getUidPidTid() {
        //获取UID
        int uid = Process.myUid();
        //获取PID
        int pid = Process.myPid();
        //获取TID
        int tid = Process.myTid();
        //获取线程id
        long id = Thread.currentThread().getId();
        return "uid: " + uid + ", pid: " + pid + ", tid: " + tid + "(" + id + ")";
    }

    /******************************* VLog **************************************/

    public static int v(String tag, String msg) {
        return VLog.v(tag, msg);
    }

    public static int v(String tag, String msg, Throwable t) {
        return VLog.v(tag, msg, t);
    }

    public static int d(String tag, String msg) {
        return VLog.d(tag, msg);
    }

    public static int d(String tag, String msg, Throwable t) {
        return VLog.d(tag, msg, t);
    }

    public static int i(String tag, String msg) {
        return VLog.i(tag, msg);
    }

    public static int i(String tag, String msg, Throwable t) {
        return VLog.i(tag, msg, t);
    }

    public static int w(String tag, String msg) {
        return VLog.w(tag, msg);
    }

    public static int w(String tag, String msg, Throwable t) {
        return VLog.w(tag, msg, t);
    }

    public static int e(String tag, String msg) {
        return VLog.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable t) {
        return VLog.e(tag, msg, t);
    }

    public static void printStackTrace(String tag, Throwable t) {
        // Rejects null arguments up front instead of logging a partial message.
        if (tag == null || t == null) {
            throw new NullPointerException();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(t);
        sb.append("\n");
        for (StackTraceElement element : t.getStackTrace()) {
            sb.append("\tat ");
            sb.append(element);
            sb.append("\n");
        }
        // The Suppressed header is written even when there are none, and suppressed entries are
        // appended with no separator between them.
        sb.append("\n").append("Suppressed: ").append("\n");
        for (Throwable throwable : t.getSuppressed()) {
            sb.append("\t").append(throwable);
        }
        sb.append("\n");
        Throwable cause = t.getCause();
        // Only the direct cause's toString is logged, not its stack or any deeper causes.
        if (cause != null) {
            sb.append("Caused by: ").append("\n");
            sb.append("\t").append(cause).append("\n");
        }
        // Logged at info level whatever the severity of the throwable.
        VLog.i(tag, sb.toString());
    }

}

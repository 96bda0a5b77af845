/*
 * Sends analytics log calls to VLog, adding "VivoData." in front of each tag and checking static
 * flags in LogConfig before writing. Most level methods log only when LogConfig.debugEnabled is
 * set and otherwise return -1 without writing anything. s() checks traceEnabled instead. The
 * three-argument e() always writes, so errors that carry a throwable reach the log whichever way
 * the flags are set.
 */
package com.vivo.analytics.util;

import android.os.Handler;
import android.os.HandlerThread;

import com.vivo.analytics.NoPorGuard;

import java.io.File;

import vivo.util.VLog;

@NoPorGuard
public final class LogUtil {
    private static final String EVENT_TAG = "VivoData.EventLog";
    private static final String LOG_FILE = "log/%s_%s.txt";
    private static final String LOG_FILE_DIRECTORY = "log";
    private static final long LOG_MAX_LENGTH = 100000000;
    private static final String LOG_TAG = "VivoData.";
    private static final String REG = "@";
    private static HandlerThread sHandlerThread;
    private static final Object LOCK = new Object();
    private static final Object FILE_LOCK = new Object();
    private static File sLogFile = null;
    private static Handler sHandler = null;

    private LogUtil() {
    }

    /**
     * Returns VLog's result when the line is written and -1 when debug logging is off; i, v and w
     * follow the same pattern.
     */
    public static int d(String tag, String message) {
        if (LogConfig.debugEnabled) {
            return VLog.d(LOG_TAG + tag, message);
        }
        return -1;
    }

    public static int e(String tag, String message) {
        if (LogConfig.debugEnabled) {
            return VLog.e(LOG_TAG + tag, message);
        }
        return -1;
    }

    public static int e(String tag, String message, Throwable tr) {
        // With debug on, the message and throwable go to VLog together; with debug off, the
        // message is dropped and only the throwable's stack-trace string is written.
        return LogConfig.debugEnabled ? VLog.e(LOG_TAG + tag, message, tr) : VLog.e(LOG_TAG + tag, getThrowable(tr));
    }

    public static int e(String tag, Throwable tr) {
        // Uses the fixed message "none!", so this overload also always writes, through the
        // three-argument e().
        return e(tag, "none!", tr);
    }

    private static String getThrowable(Throwable throwable) {
        return VLog.getStackTraceString(throwable);
    }

    public static int i(String tag, String message) {
        if (LogConfig.debugEnabled) {
            return VLog.i(LOG_TAG + tag, message);
        }
        return -1;
    }

    public static int i(String tag, String message, Throwable tr) {
        if (LogConfig.debugEnabled) {
            return VLog.i(LOG_TAG + tag, message, tr);
        }
        return -1;
    }

    /**
     * Trace output is gated on traceEnabled rather than debugEnabled, and is written at info
     * level.
     */
    public static int s(String tag, String message) {
        if (LogConfig.traceEnabled) {
            return VLog.i(LOG_TAG + tag, message);
        }
        return -1;
    }

    public static int v(String tag, String message) {
        if (LogConfig.debugEnabled) {
            return VLog.v(LOG_TAG + tag, message);
        }
        return -1;
    }

    public static int v(String tag, String message, Throwable tr) {
        if (LogConfig.debugEnabled) {
            return VLog.v(LOG_TAG + tag, message, tr);
        }
        return -1;
    }

    public static int w(String tag, String message) {
        if (LogConfig.debugEnabled) {
            return VLog.w(LOG_TAG + tag, message);
        }
        return -1;
    }
}

package com.android.launcher3.util;

import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

/**
 * Log front for the launcher and recents code. Debug lines are written only while debug logging
 * is switched on (an eng build, the "persist.sys.log.ctrl" property set to "yes", or the tag made
 * loggable at DEBUG level), as for the launcher's own Logger; info, warning and error lines are
 * always written.
 */
public class LogUtils {

    /**
     * Evaluated once, when the class loads. Later property changes only matter if this field is
     * set again.
     */
    public static boolean sDebug = Build.TYPE.equals("eng")
            || "yes".equals(SystemProperties.get("persist.sys.log.ctrl", "no"))
            || Log.isLoggable("Launcher3", Log.DEBUG);

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, msg);
        }
    }

    /**
     * Adds msg as one line to builder; with flush set, the collected lines are logged at debug
     * level as one message and the builder is emptied.
     */
    public static void appendLog(String tag, StringBuilder builder, String msg, boolean flush) {
        // The line is always appended. Without flush nothing is logged, and the builder keeps
        // growing.
        builder.append(msg).append('\n');
        if (flush) {
            d(tag, builder.toString());
            // Emptied even when debug logging is off, so the collected lines are then dropped.
            builder.setLength(0);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (sDebug) {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}

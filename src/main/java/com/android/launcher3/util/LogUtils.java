package com.android.launcher3.util;

import android.os.SystemProperties;
import android.util.Log;

/**
 * Log front for the launcher and recents code. Debug lines are written only while debug logging
 * is switched on (the "persist.sys.log.ctrl" property set to "yes", or the tag made loggable at
 * DEBUG level); info, warning and error lines are always written.
 */
public class LogUtils {

    private static final String PREFIX = "Launcher3.";

    public static boolean sDebug = "yes".equals(SystemProperties.get("persist.sys.log.ctrl", "no"))
            || Log.isLoggable("Launcher3", Log.DEBUG);

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(PREFIX + tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (sDebug) {
            Log.d(PREFIX + tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(PREFIX + tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
    }
}

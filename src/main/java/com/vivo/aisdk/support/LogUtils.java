package com.vivo.aisdk.support;

import android.content.Context;
import android.util.Log;

/**
 * The AI SDK's log. Every line goes out under the host's tag (setTag, the host's package name),
 * with the caller's tag in front of the message. setLogValue sets the lowest level written, as an
 * android.util.Log priority; 0 or less keeps the default, DEBUG.
 */
public final class LogUtils {
    private static String sTag = "AISdk";
    /**
     * Lines below this priority are dropped. VERBOSE lines are dropped by default, since DEBUG
     * ranks above it.
     */
    private static int sMinLevel = Log.DEBUG;

    private LogUtils() {
    }

    public static void setTag(String tag) {
        // A null tag is ignored, so the previous tag stays in use.
        if (tag != null) {
            sTag = tag;
        }
    }

    /**
     * The context is not read. Log.WARN (5), for example, drops DEBUG and INFO lines.
     */
    public static void setLogValue(Context context, int logValue) {
        sMinLevel = logValue > 0 ? logValue : Log.DEBUG;
    }

    private static void log(int level, String tag, String msg, Throwable tr) {
        if (level < sMinLevel) {
            return;
        }
        // Without a caller tag the message stands alone. A null message prints as "null".
        String text = tag == null ? String.valueOf(msg) : tag + ": " + msg;
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        // Every line goes under sTag, so logcat filters must use the host tag, not the caller's
        // tag.
        Log.println(level, sTag, text);
    }

    public static void d(String msg) {
        log(Log.DEBUG, null, msg, null);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void i(String msg) {
        log(Log.INFO, null, msg, null);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void w(String msg) {
        log(Log.WARN, null, msg, null);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg, tr);
    }

    public static void e(String msg) {
        log(Log.ERROR, null, msg, null);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }
}

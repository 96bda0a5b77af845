package com.vivo.analytics.core.log;

import vivo.util.VLog;

/**
 * The data-report SDK's internal log. Debug, info and plain messages appear only while enabled
 * is on; errors are always logged.
 */
public final class DebugLog {
    /**
     * Prefixed to every tag, so tag "Net" logs as "VivoData.Net".
     */
    private static final String LOG_TAG = "VivoData.";

    /**
     * Turned on by the app's debug setting; read by the SDK to add detail to its logs.
     */
    public static volatile boolean enabled = false;

    /**
     * Whether logs may show event param values, which can hold personal data; off by default.
     */
    public static volatile boolean showParams = false;

    private DebugLog() {
    }

    /**
     * Same level and gate as debug(tag, msg); both log at debug level only while enabled is on.
     */
    public static void log(String tag, String msg) {
        if (enabled) {
            VLog.d(LOG_TAG + tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            VLog.d(LOG_TAG + tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (enabled) {
            VLog.d(LOG_TAG + tag, msg, t);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            VLog.i(LOG_TAG + tag, msg);
        }
    }

    /**
     * Errors ignore enabled so failures show even in release builds.
     */
    public static void error(String tag, String msg) {
        VLog.e(LOG_TAG + tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        VLog.e(LOG_TAG + tag, msg, t);
    }
}

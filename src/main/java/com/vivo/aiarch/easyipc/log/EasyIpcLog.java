package com.vivo.aiarch.easyipc.log;

import android.util.Log;

/**
 * The log of EasyIpc. Lines below the priority (android.util.Log levels) or with the switch off
 * are dropped; the tag is "EasyIpc-" plus the part the app sets. f() reports go out whatever the
 * switch says.
 */
public final class EasyIpcLog {
    private static final String TAG_PREFIX = "EasyIpc";
    private static final Logger LOGGER = new LogPrinter();

    /**
     * Volatile so that a setting made on one thread is seen by logging threads without locking.
     */
    private static volatile boolean sEnabled = true;
    private static volatile int sPriority = Log.DEBUG;
    private static volatile String sTag = "";

    private EasyIpcLog() {
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static int getPriority() {
        return sPriority;
    }

    public static void setPriority(int priority) {
        sPriority = priority;
    }

    public static String getTag() {
        return sTag;
    }

    public static void setTag(String tag) {
        // A null tag is stored as empty, so fullTag never meets null.
        sTag = tag == null ? "" : tag;
    }

    private static String fullTag() {
        // An empty tag gives "EasyIpc"; a tag "Net" gives "EasyIpc-Net".
        return sTag.isEmpty() ? TAG_PREFIX : TAG_PREFIX + "-" + sTag;
    }

    private static void log(int priority, String msg, Throwable tr) {
        // android.util.Log levels rise from VERBOSE 2 to ASSERT 7. With priority WARN, debug and
        // info lines are dropped.
        if (sEnabled && priority >= sPriority) {
            LOGGER.println(priority, fullTag(), msg, tr);
        }
    }

    public static void debug(String msg) {
        log(Log.DEBUG, msg, null);
    }

    public static void info(String msg) {
        log(Log.INFO, msg, null);
    }

    public static void warn(String msg) {
        log(Log.WARN, msg, null);
    }

    public static void error(String msg) {
        log(Log.ERROR, msg, null);
    }

    public static void error(String msg, Throwable tr) {
        log(Log.ERROR, msg, tr);
    }

    public static void error(Throwable tr) {
        log(Log.ERROR, null, tr);
    }

    /** An exception caught and handled: the message with its stack trace. */
    public static void exception(String msg, Throwable tr) {
        log(Log.ERROR, msg, tr);
    }

    /** A state the code should never reach. */
    public static void alert(String msg) {
        // ASSERT is the highest level and passes any priority, but the switch still applies.
        log(Log.ASSERT, msg, null);
    }

    /** A report that is always written, whatever the switch and priority. */
    public static void f(String msg) {
        LOGGER.println(Log.ERROR, fullTag(), msg, null);
    }
}

/*
 * Stand-in for com.tencent.wcdb.support.Log of WCDB (Tencent's native SQLite/SQLCipher library),
 * which cannot load on the JVM and which no registry here serves. WCDB routes its native log
 * through a chosen logger; the stand-in records the choice: LOGGER_NONE (0) silences the
 * library's messages, LOGGER_DEFAULT (1) writes them to android.util.Log.
 */
package com.tencent.wcdb.support;

public class Log {
    public static final int LOGGER_NONE = 0;
    public static final int LOGGER_DEFAULT = 1;

    private static volatile int sLogger = LOGGER_DEFAULT;

    public static void setLogger(int logger) {
        sLogger = logger;
    }

    /**
     * Writes a message of the library unless its logging was turned off.
     */
    public static void println(int priority, String tag, String msg) {
        if (sLogger != LOGGER_NONE) {
            android.util.Log.println(priority, tag, msg);
        }
    }
}

/*
 * Forwards logging to VLog under tags built as sTagPrefix, then "VipcSDK_3030-", then the caller's
 * tag. Short aliases such as d, e, exception and errorWithThrowable delegate to debug and error,
 * and init only sets the prefix.
 */
package util2;

import vivo.util.VLog;

public final class VipcLog {

    public static String sTagPrefix = "";

    public static boolean sDebugLog;

    public static void debug(String tag, String msg) {
        // Logs on every call; sDebugLog does not gate it.
        VLog.d(sTagPrefix + "VipcSDK_3030-" + tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        VLog.d(sTagPrefix + "VipcSDK_3030-" + tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        VLog.e(sTagPrefix + "VipcSDK_3030-" + tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        VLog.e(sTagPrefix + "VipcSDK_3030-" + tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        VLog.i(sTagPrefix + "VipcSDK_3030-" + tag, msg);
    }

    public static void info(String tag, String msg, Throwable tr) {
        VLog.i(sTagPrefix + "VipcSDK_3030-" + tag, msg, tr);
    }

    /**
     * @param tagPrefix append to before all log tag
     */
    public static void setTagPrefix(String tagPrefix) {
        // The dash is added here, so setTagPrefix("home") with tag X logs as home-VipcSDK_3030-X,
        // and with no prefix set the tag is VipcSDK_3030-X.
        sTagPrefix = tagPrefix + "-";
    }

    /**
     * only do debug when {@link #sDebugLog} is true
     */
    public static void debugIfEnabled(String tag, String msg){
        // Unlike debug(), this is gated on sDebugLog and leaves sTagPrefix out of the tag.
        if (sDebugLog){
            VLog.d("VipcSDK_3030-" + tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        VLog.w(sTagPrefix + "VipcSDK_3030-" + tag, msg);
    }

    public static void warn(String tag, String msg ,Throwable tr) {
        VLog.w(sTagPrefix + "VipcSDK_3030-" + tag, msg, tr);
    }

    // The other names the callers use.

    /**
     * Read by callers as the debug switch; it follows sDebugLog.
     */
    public static boolean debugEnabled = sDebugLog;

    /**
     * Starts the SDK's logging with the given tag prefix.
     */
    public static void init(String tagPrefix) {
        // A null prefix becomes "null-", because string concatenation turns null into text.
        setTagPrefix(tagPrefix);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    public static void exception(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }
}

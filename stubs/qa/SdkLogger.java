/*
 * Stand-in for the logger of the bundled security-key SDK (seckeysdk), whose obfuscated library
 * gives it a name unrelated to what it does. The
 * library itself is served by no registry. It writes through android.util.Log, prefixing each
 * line with the package that set itself as the SDK's user.
 */
package qa;

import android.util.Log;

public final class SdkLogger {
    private static volatile String sPackage = "";

    private SdkLogger() {
    }

    /** Sets the package named at the start of every line the SDK logs. */
    public static void setPackage(String pkgName) {
        sPackage = pkgName == null ? "" : pkgName;
    }

    private static String line(String msg) {
        return sPackage.isEmpty() ? String.valueOf(msg) : "[" + sPackage + "] " + msg;
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, line(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, line(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, line(msg));
    }

    /** A failed operation that the SDK handles itself (a null result, a fallback). */
    public static void fail(String tag, String msg) {
        Log.e(tag, line(msg));
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, line(msg), throwable);
    }
}

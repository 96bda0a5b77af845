package debug;

import android.util.Log;

/**
 * Debug log of the vcode tracker SDK. Each line carries the SDK prefix so the tracker's output
 * can be filtered apart from the launcher's.
 */
public final class DebugLogger {
    private static final String PREFIX = "VCode/";

    public static void log(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }
}

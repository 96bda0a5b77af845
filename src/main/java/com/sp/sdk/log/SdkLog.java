/*
 * Thin static wrappers over android.util.Log that add a default tag. Debug and verbose output are
 * gated by two flags, while info, warning and error always print. Both flags start from
 * BbkLogListener.isBbkLogOn and openLog forces both on. BbkLogListener.onBbkLogChanged rewrites
 * only the debug flag, so the two flags can end up with different values. Overloads take an
 * explicit tag, a Throwable, or both.
 */
package com.sp.sdk.log;

import android.util.Log;

public class SdkLog {

    /**
     * Default tag for every overload that takes no tag argument. It is package-visible and not
     * final, so code in this package can change it.
     */
    static String TAG = "SuperProcessSdk";

    //false - turn off verbose or debug log
    static boolean CAN_LOG_V = BbkLogListener.isBbkLogOn();
    /**
     * Package-visible and mutable. onBbkLogChanged rewrites it, and every d overload reads it on
     * each call instead of caching it.
     */
    static boolean CAN_LOG_D = BbkLogListener.isBbkLogOn();

    /** Turns verbose and debug output on, whatever the system's log switch says. */
    public static void openLog() {
        CAN_LOG_V = true;
        CAN_LOG_D = true;
    }

    /************* Default tag for log **************/
    public static void d(String msg) {
        if (CAN_LOG_D) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Error, info and warning calls ignore both flags and always reach Log.
     */
    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void v(String msg) {
        if (CAN_LOG_V) {
            Log.v(TAG, msg);
        }
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (CAN_LOG_D) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

    public static void i(String msg, Throwable tr) {
        Log.i(TAG, msg, tr);
    }

    public static void v(String tag, String msg) {
        if (CAN_LOG_V) {
            Log.v(tag, msg);
        }
    }

    public static void w(String msg, Throwable tr) {
        Log.w(TAG, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void d(String msg, Throwable tr) {
        if (CAN_LOG_D) {
            Log.d(TAG, msg, tr);
        }
    }

    public static void v(String msg, Throwable tr) {
        if (CAN_LOG_V) {
            Log.v(TAG, msg, tr);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (CAN_LOG_D) {
            Log.d(tag, msg, tr);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (CAN_LOG_V) {
            Log.v(tag, msg, tr);
        }
    }
}

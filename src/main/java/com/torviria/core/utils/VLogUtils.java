/*
 * Wraps the platform VLog so every message is written under the fixed "TorviRia" tag. The
 * one-argument methods look up the calling frame on the current thread's stack and prefix the
 * message with that caller's class and method. The two- and three-argument methods take a sub-tag
 * instead and log the message unchanged. Only the debug-level methods check the switch that init
 * sets, so init changes whether debug lines appear and leaves the other levels untouched.
 */
package com.torviria.core.utils;

import vivo.util.VLog;

public class VLogUtils {
    /**
     * Every message logged through this class carries this prefix. The two-argument methods append
     * their own tag after a slash, for example "TorviRia/Foo".
     */
    private static final String TAG = "TorviRia";
    /**
     * Debug output is on until init(false) is called; both d overloads check this flag and no
     * other level does.
     */
    private static boolean sVivoLogOn = true;

    /**
     * Read once, when the class loads, from a system property; it is true only when that property
     * parses to 1.
     */
    public static boolean sIsDebugOn = VSystemPropertiesUtils.get("com.torviria.debug", 0) == 1;

    public static void d(String msg) {
        if (sVivoLogOn) {
            // Index 3 is taken to be the code that called this method, so the call must come
            // straight from that code. Routing it through another helper would shift the frame and
            // name the helper instead.
            final StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
            String header = getClassAndMethodInfo(caller);
            VLog.d(TAG, header + msg);
        }
    }

    public static void e(String msg) {
        final StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        String header = getClassAndMethodInfo(caller);
        VLog.e(TAG, header + msg);
    }

    public static void i(String msg) {
        final StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        String header = getClassAndMethodInfo(caller);
        VLog.i(TAG, header + msg);
    }

    public static void init(boolean isLogOn) {
        sVivoLogOn = isLogOn;
    }

    public static void v(String msg) {
        final StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        String header = getClassAndMethodInfo(caller);
        VLog.v(TAG, header + msg);
    }

    public static void w(String msg) {
        final StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        String header = getClassAndMethodInfo(caller);
        VLog.w(TAG, header + msg);
    }

    private static String getClassAndMethodInfo(StackTraceElement caller) {
        String className = caller.getClassName();
        // For example, a call from method onCreate in com.a.Foo gives "com.a.Foo#onCreate--> ".
        String header = className + "#" + caller.getMethodName() + "--> ";
        return header;
    }

    /**
     * The tagged overloads add no caller header and log whatever the debug switch is set to.
     */
    public static void e(String tag, String msg) {
        VLog.e(TAG + "/" + tag, msg);
    }

    public static void i(String tag, String msg) {
        VLog.i(TAG + "/" + tag, msg);
    }

    public static void w(String tag, String msg) {
        VLog.w(TAG + "/" + tag, msg);
    }

    /**
     * This is the only tagged method that obeys the debug switch.
     */
    public static void d(String tag, String msg) {
        if (VLogUtils.sVivoLogOn) {
            VLog.d(TAG + "/" + tag, msg);
        }
    }

    public static void e(String tag, String msg, Exception e1) {
        VLog.e(TAG + "/" + tag, msg, e1);
    }
}

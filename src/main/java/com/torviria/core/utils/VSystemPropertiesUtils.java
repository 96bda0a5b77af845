/*
 * Reads system properties as strings, booleans, ints or longs by calling the hidden
 * android.os.SystemProperties getters through reflection. Each overload returns the caller's
 * default when the class or method cannot be reached or the call throws.
 */
package com.torviria.core.utils;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;

public class VSystemPropertiesUtils {

    private static final String TAG = "SystemProperties";
    /**
     * Each overload caches its own Method after its first successful lookup. The class reference
     * is shared and reloaded by whichever overload is performing its lookup.
     */
    private static Class<?> sSystemProperties = null;
    private static Method sGet = null;
    private static Method sGetBoolean = null;
    private static Method sGetInt = null;
    private static Method sGetLong = null;


    @SuppressLint("PrivateApi")
    public static String get(String key, String def) {
        try {
            if (sGet == null) {
                sSystemProperties = Class.forName("android.os.SystemProperties");
                sGet = sSystemProperties.getDeclaredMethod("get", String.class, String.class);
            }
            // The receiver passed to invoke is ignored for these static methods. The result
            // replaces def only if the call returns, so any failure leaves the caller's default in
            // place.
            def = (String) sGet.invoke(sSystemProperties, key, def);
        } catch (Exception e) {
            VLogUtils.d(TAG, "get(<String>), e = " + e);
        }
        return def;
    }

    @SuppressLint("PrivateApi")
    public static boolean get(String key, boolean def) {
        try {
            if (sGetBoolean == null) {
                sSystemProperties = Class.forName("android.os.SystemProperties");
                sGetBoolean = sSystemProperties.getDeclaredMethod("getBoolean", String.class, Boolean.TYPE);
            }
            // The returned Boolean is unboxed into def, and failures are only logged at debug
            // level.
            def = (Boolean) sGetBoolean.invoke(sSystemProperties, key, def);
        } catch (Exception e) {
            VLogUtils.d(TAG, "get(<boolean>), e = " + e);
        }
        return def;
    }

    @SuppressLint("PrivateApi")
    public static int get(String key, int def) {
        try {
            if (sGetInt == null) {
                sSystemProperties = Class.forName("android.os.SystemProperties");
                sGetInt = sSystemProperties.getDeclaredMethod("getInt", String.class, Integer.TYPE);
            }
            // For example, get(key, 3) returns 3 when reflection fails, so a caller cannot tell
            // that case from a property whose value really is 3.
            def = (Integer) sGetInt.invoke(sSystemProperties, key, def);
        } catch (Exception e) {
            VLogUtils.d(TAG, "get(<int>), e = " + e);
        }
        return def;
    }

    @SuppressLint("PrivateApi")
    public static long get(String key, long def) {
        try {
            if (sGetLong == null) {
                sSystemProperties = Class.forName("android.os.SystemProperties");
                sGetLong = sSystemProperties.getDeclaredMethod("getLong", String.class, Long.TYPE);
            }
            def = (Long) sGetLong.invoke(sSystemProperties, key, def);
        } catch (Exception e) {
            VLogUtils.d(TAG, "get(<long>), e = " + e);
        }
        return def;
    }
}

/*
 * Wraps the hidden android.os.SystemProperties through reflection so callers never see an
 * exception. The class is looked up once in the static initializer, and each accessor Method is
 * looked up on first use and kept in a static field. Any failure returns the caller's default, or
 * "" for the one-argument get.
 */
package com.vivo.httpdns.util;

import java.lang.reflect.Method;

public class SystemPropertyAccess {
    private static final String TAG     = "SystemProperties";
    private static final String CLASS_NAME     = "android.os.SystemProperties";
    private static       Class<?> systemPropertiesClass = null;

    static {
        try {
            // If the class is missing the field stays null, and every accessor then throws inside
            // its try, which its catch turns into the default.
            systemPropertiesClass = Class.forName(CLASS_NAME);
        } catch (Throwable ignore) {
        }
    }

    /**
     * 获取 SystemProperties.get 方法
     */
    private static Method getStringMethod = null;
    public static String get(String name) {
        try {
            // A failed lookup leaves the field null, so the next call tries again.
            if (getStringMethod == null) {
                getStringMethod = systemPropertiesClass.getMethod("get", String.class);
            }
            return (String) getStringMethod.invoke(null, name);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 获取 SystemProperties.get(String name, String value) 方法
     */
    private static Method getStringDefaultMethod = null;
    /**
     * Whatever the platform returns is passed through unchanged; defaultValue is substituted only
     * when a Throwable is thrown here.
     */
    public static String get(String name, String defaultValue) {
        try {
            if (getStringDefaultMethod == null) {
                getStringDefaultMethod = systemPropertiesClass.getMethod("get", String.class, String.class);
            }
            return (String) getStringDefaultMethod.invoke(null, name, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    /**
     * 获取 SystemProperties.getInt(String name, int value) 方法
     */
    private static Method getIntMethod = null;

    public static int getInt(String name, int defaultValue) {
        try {
            if (getIntMethod == null) {
                getIntMethod = systemPropertiesClass.getMethod("getInt", String.class, int.class);
            }
            // The boxed result is unboxed, so a null result would throw and also yield
            // defaultValue.
            return (Integer) getIntMethod.invoke(null, name, defaultValue);
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    /**
     * 获取 SystemProperties.getLong(String name, long value) 方法
     */
    private static Method getLongMethod = null;

    public static long getLong(String name, long defaultValue) {
        try {
            if (getLongMethod == null) {
                getLongMethod = systemPropertiesClass.getMethod("getLong", String.class, long.class);
            }
            return (Long) getLongMethod.invoke(null, name, defaultValue);
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    /**
     * 获取 SystemProperties.getBoolean(String name, boolean value) 方法
     */
    private static Method getBooleanMethod = null;
    public static boolean getBoolean(String name, boolean defaultValue) {
        try {
            if (getBooleanMethod == null) {
                getBooleanMethod = systemPropertiesClass.getMethod("getBoolean", String.class, boolean.class);
            }
            // As with getInt, a failed invoke or unboxing gives defaultValue.
            return (Boolean) getBooleanMethod.invoke(null, name, defaultValue);
        } catch (Throwable t) {
            return defaultValue;
        }
    }
}

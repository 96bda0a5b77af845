/*
 * Reads and writes Android system properties by calling the hidden android.os.SystemProperties
 * class through reflection. One shared instance loads the class once. Each get or set Method
 * object is looked up on first use and cached. Failures are printed or logged rather than thrown.
 * Reads fall back to an empty string or a caller default, and getInt builds on get by parsing its
 * string.
 */
package com.sp.sdk.reflect;

import android.text.TextUtils;

import com.sp.sdk.log.SdkLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Get or set system property key value by delegation.
 */
public class SystemPropertiesDelegate {

    private static final String TAG = "SystemPropertiesDelegate";

    private Class<?> mSpClass;
    /**
     * Cached one-argument get(String).
     */
    private Method mGet1;
    /**
     * Cached two-argument get(String, String), which receives the default.
     */
    private Method mGet2;
    /**
     * Cached set(String, String).
     */
    private Method mSet;

    private static SystemPropertiesDelegate sSystemPropertiesDelegate;

    private SystemPropertiesDelegate() {
        try {
            mSpClass = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the instance of {@link SystemPropertiesDelegate}.
     *
     * @return The singleton {@link SystemPropertiesDelegate}.
     */
    public static SystemPropertiesDelegate getInstance() {
        if (sSystemPropertiesDelegate == null) {
            synchronized (SystemPropertiesDelegate.class) {
                if (sSystemPropertiesDelegate == null) {
                    sSystemPropertiesDelegate = new SystemPropertiesDelegate();
                }
            }
        }
        return sSystemPropertiesDelegate;
    }

    public String get(String key) {
        try {
            if (mSpClass != null) {
                if (mGet1 == null) {
                    mGet1 = mSpClass.getMethod("get", String.class);
                    mGet1.setAccessible(true);
                }
                // The key and value are logged at debug level on every successful read.
                String value = (String) mGet1.invoke(null, key);
                SdkLog.d(TAG, "get : " + key + "=" + value);
                return value;
            } else {
                SdkLog.e(TAG, "get but SystemProperties class is null");
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        // Returned when the class is missing or reflection fails, which getInt treats the same as
        // an unset property.
        return "";
    }

    public int getInt(String key) {
        // Uses 0 as the fallback, so an unset or non-numeric property reads as 0.
        return getInt(key, 0);
    }

    public void set(String key, String value) {
        try {
            if (mSpClass != null) {
                if (mSet == null) {
                    mSet = mSpClass.getMethod("set", String.class, String.class);
                    mSet.setAccessible(true);
                }
                // Failures here are only printed; the caller gets no result telling whether the
                // property changed.
                mSet.invoke(null, key, value);
            } else {
                SdkLog.e(TAG, "set but SystemProperties class is null");
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public int getInt(String key, int defaultValue) {
        String value = get(key);
        // For example "42" gives 42; an empty value keeps the default, and "abc" or "4.5" fails to
        // parse and also keeps it.
        if (!TextUtils.isEmpty(value)) {
            try {
                defaultValue = Integer.parseInt(value);
            } catch (Exception e) {
            }
        }

        return defaultValue;
    }

    public String get(String key, String defaultValue) {
        try {
            if (mSpClass != null) {
                if (mGet2 == null) {
                    mGet2 = mSpClass.getMethod("get", String.class, String.class);
                    mGet2.setAccessible(true);
                }
                // The default is handed to SystemProperties itself, which decides what an unset
                // key returns.
                return (String) mGet2.invoke(null, key, defaultValue);
            } else {
                SdkLog.e(TAG, "get but SystemProperties class is null");
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        // Also returned when reflection fails, so a failed read and an unset key look the same to
        // the caller.
        return defaultValue;
    }

}

package com.vivo.aisdk.support;

import java.lang.reflect.Method;

/**
 * Reads system properties through android.os.SystemProperties, which apps reach only by
 * reflection.
 */
public final class SystemPropertiesUtils {

    private static final String TAG = "SystemPropertiesUtils";

    private SystemPropertiesUtils() {
    }

    /**
     * The property's value, or defValue when it is unset or cannot be read.
     */
    public static String getSystemProperty(String key, String defValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            // The method is static, so invoke has no receiver. Any reflection failure, such as the
            // class or method not being found, ends in the catch and gives defValue.
            return (String) get.invoke(null, key, defValue);
        } catch (Exception e) {
            LogUtils.e(TAG, "getSystemProperty " + key + " error " + e);
            return defValue;
        }
    }
}

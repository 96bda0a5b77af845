package app.util3;

import android.os.SystemProperties;

import log2.Logger;

/**
 * Reads and writes system properties through android.os.SystemProperties; a failure gives the
 * default value.
 */
public final class SystemPropertyUtils {
    private static final String TAG = "Launcher.SystemPropertyUtils";

    private SystemPropertyUtils() {
    }

    public static String getProperty(String key, String defaultValue) {
        try {
            return SystemProperties.get(key, defaultValue);
        } catch (Throwable e) {
            Logger.debug(TAG, "getProperty " + key + " failed: " + e);
            return defaultValue;
        }
    }

    public static String get(String key, String defaultValue) {
        return getProperty(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return getProperty(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        try {
            return SystemProperties.getBoolean(key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static int getInt(String key, int defaultValue) {
        try {
            return SystemProperties.getInt(key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static float getFloat(String key, float defaultValue) {
        // The value is read as a string and parsed here. "1.5" gives 1.5f, while an empty or
        // unparsable value such as "abc" gives the default.
        String value = getProperty(key, null);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void set(String key, String value) {
        try {
            SystemProperties.set(key, value);
        } catch (Throwable e) {
            // A failure is only logged, so the caller cannot tell the property was not set.
            Logger.error(TAG, "set " + key + " failed: " + e);
        }
    }
}

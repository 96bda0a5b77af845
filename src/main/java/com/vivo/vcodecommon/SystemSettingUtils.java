package com.vivo.vcodecommon;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * Reads values from the system settings table, where the phone keeps its SIM details (sim
 * names, insert times, main SIM). A missing value or a failed read gives the default.
 */
public final class SystemSettingUtils {
    private static final String TAG = RuleUtil.genTag(SystemSettingUtils.class);

    private SystemSettingUtils() {
    }

    public static int getInt(ContentResolver resolver, String name, int defaultValue) {
        if (resolver == null || TextUtils.isEmpty(name)) {
            return defaultValue;
        }
        try {
            return Settings.System.getInt(resolver, name, defaultValue);
        } catch (Exception e) {
            LogUtil.e(TAG, "getInt " + name + " error " + e.getMessage());
            return defaultValue;
        }
    }

    public static long getLong(ContentResolver resolver, String name, long defaultValue) {
        if (resolver == null || TextUtils.isEmpty(name)) {
            return defaultValue;
        }
        try {
            return Settings.System.getLong(resolver, name, defaultValue);
        } catch (Exception e) {
            LogUtil.e(TAG, "getLong " + name + " error " + e.getMessage());
            return defaultValue;
        }
    }

    /**
     * @return the value, or null when it is not set or cannot be read
     */
    public static String getString(ContentResolver resolver, String name) {
        if (resolver == null || TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            return Settings.System.getString(resolver, name);
        } catch (Exception e) {
            LogUtil.e(TAG, "getString " + name + " error " + e.getMessage());
            return null;
        }
    }
}

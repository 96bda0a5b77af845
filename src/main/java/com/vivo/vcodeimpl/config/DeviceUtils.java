package com.vivo.vcodeimpl.config;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * Reads the device settings that override the SDK's report and config hosts. A host named in
 * the global setting of the key replaces the built-in default, which is how a test device points
 * the SDK at its own server; without the setting the default applies.
 */
public final class DeviceUtils {
    private static final String TAG = RuleUtil.genTag(DeviceUtils.class);

    private DeviceUtils() {
    }

    public static DeviceUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * @param key the setting's key
     * @param defaultValue the value when the setting is absent or empty
     * @param owner the package the setting belongs to, for the log
     */
    public String getString(String key, String defaultValue, String owner) {
        TrackerConfigImpl config = TrackerConfigImpl.getInstance();
        Context context = config == null ? null : config.getContext();
        // Without a tracker config, a context or a key, no setting is read and the default comes
        // back unchanged.
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        // A failure reading the setting is logged and falls through to the default, so callers
        // never see an exception from here.
        try {
            String value = Settings.Global.getString(context.getContentResolver(), key);
            if (!TextUtils.isEmpty(value)) {
                LogUtil.i(TAG, owner + " " + key + " overridden: " + value);
                return value;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getString " + key + " error " + e.getMessage());
        }
        return defaultValue;
    }

    /**
     * Holder class: the instance is built on the first getInstance call, and class loading makes
     * that thread-safe.
     */
    private static class InstanceHolder {
        private static final DeviceUtils INSTANCE = new DeviceUtils();
    }
}

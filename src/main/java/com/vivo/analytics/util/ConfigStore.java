package com.vivo.analytics.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.analytics.core.c.TrackerManager;

/**
 * Settings of the analytics SDK kept in the preference file "vivo_analytics_config". Before the
 * tracker has a context every read gives the default.
 */
public final class ConfigStore {
    private static final String FILE_NAME = "vivo_analytics_config";

    private ConfigStore() {
    }

    public static ConfigStore getInstance() {
        return Holder.INSTANCE;
    }

    private SharedPreferences prefs() {
        // The context is fetched on every read, so settings become readable as soon as the tracker
        // has one.
        Context context = TrackerManager.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
    }

    /**
     * The holder class makes the instance lazily and thread-safely on the first getInstance call.
     */
    private static final class Holder {
        private static final ConfigStore INSTANCE = new ConfigStore();
    }
}

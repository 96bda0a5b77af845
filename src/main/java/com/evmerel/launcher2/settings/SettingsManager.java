package com.evmerel.launcher2.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evmerel.launcher2.LauncherApplication;

/**
 * Launcher settings read outside the settings screens. Home key mode 0: the home key goes back to
 * the default page.
 */
public class SettingsManager {
    public static final String KEY_HOME_KEY_MODE = "home_key_mode";
    private static final SettingsManager INSTANCE = new SettingsManager();

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    public int getHomeKeyMode() {
        // Read on every call, so a value just changed on a settings screen is seen at once.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LauncherApplication.getInstance());
        // Without a saved value, mode 0 (back to the default page) applies.
        return prefs.getInt(KEY_HOME_KEY_MODE, 0);
    }
}

package com.evmerel.launcher2.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The launcher's own preferences file, "com.evmerel.launcher2.prefs" (the file SpProxy keeps the
 * desktop style, count and index in).
 */
public final class PreferenceHelper {
    /**
     * Same name as LauncherSettingsUtil.LAUNCHER_PREFS; the two must stay equal for both to use
     * one file.
     */
    public static final String PREFS_NAME = "com.evmerel.launcher2.prefs";

    private PreferenceHelper() {
    }

    public static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE: only this app reads or writes the file.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

package com.evmerel.launcher2.bubblet;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.evmerel.launcher2.LauncherApplication;

import log2.Logger;

/**
 * Records refused widget additions (a widget dropped where its provider is not allowed), one
 * counter per provider and item type, kept in a private preference file.
 */
public final class WidgetAddRecorder {
    private static final String TAG = "WidgetAddRecorder";
    private static final String PREFS_NAME = "widget_add_refused";

    private static volatile WidgetAddRecorder sInstance;

    private final SharedPreferences mPrefs;

    private WidgetAddRecorder(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static WidgetAddRecorder getInstance() {
        if (sInstance == null) {
            synchronized (WidgetAddRecorder.class) {
                if (sInstance == null) {
                    sInstance = new WidgetAddRecorder(LauncherApplication.getInstance());
                }
            }
        }
        return sInstance;
    }

    /** Counts one refused addition of the given provider's widget of the given item type. */
    public void record(ComponentName provider, int itemType) {
        if (provider == null) {
            return;
        }
        String key = provider.flattenToShortString() + "#" + itemType;
        int count = mPrefs.getInt(key, 0) + 1;
        mPrefs.edit().putInt(key, count).apply();
        Logger.d(TAG, "record refused widget add " + key + " count=" + count);
    }
}

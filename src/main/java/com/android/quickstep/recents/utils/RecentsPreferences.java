/*
 * Stores the recents layout mode in a private shared-preferences file. Access goes through one
 * process-wide instance that is built lazily from the application context.
 */
package com.android.quickstep.recents.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class RecentsPreferences {

    private static final int DEFAULT_RECENTS_LAYOUT_MODE = 0;
    private static final String KEY_RECENTS_LAYOUT_MODE = "recents_layout_mode";

    private static final String PREF_RECENTS_NAME = "pref_recents";

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile RecentsPreferences sInstance;
    private Context mAppContext;
    private SharedPreferences mPreferences;

    private RecentsPreferences(Context context) {
        mAppContext = context;
        mPreferences = mAppContext.getSharedPreferences(PREF_RECENTS_NAME, Context.MODE_PRIVATE);
    }

    public static RecentsPreferences getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RecentsPreferences.class) {
                if (sInstance == null) {
                    // The application context is stored rather than the caller's context, so the
                    // singleton does not keep an activity alive.
                    sInstance = new RecentsPreferences(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public int getLayoutMode() {
        // Returns 0 until saveLayoutMode has stored a value.
        return mPreferences.getInt(KEY_RECENTS_LAYOUT_MODE, DEFAULT_RECENTS_LAYOUT_MODE);
    }

    public void saveLayoutMode(int layoutMode) {
        // apply writes to disk in the background. A following getLayoutMode on this instance
        // already sees the new value.
        mPreferences.edit().putInt(KEY_RECENTS_LAYOUT_MODE, layoutMode).apply();
    }

}

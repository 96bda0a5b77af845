/*
 * Mirrors the system setting "pref_key_global_search_switch" into LauncherEnvironmentManager
 * whenever that setting changes. A single shared instance is created lazily from the application
 * context. Both registration methods pass that static instance rather than `this`, so getInstance
 * must have run before either is called. On each change the current string value is read again.
 * Only "1" counts as on; any other value, including an absent setting, counts as off.
 */
package com.evmerel.launcher2.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import log2.Logger;

public class GlobalSearchContentObserver extends ContentObserver {
    private static final String TAG = "GlobalSearchContentObserver";
    private static final String GLOBAL_SEARCH_SWITCH = "pref_key_global_search_switch";

    /**
     * Volatile so the double-checked locking in getInstance never exposes a half-built object to
     * another thread.
     */
    public static volatile GlobalSearchContentObserver instance = null;
    public Context context;
    
    public GlobalSearchContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context.getApplicationContext();
    }

    public static GlobalSearchContentObserver getInstance() {
        if (instance == null) {
            synchronized (GlobalSearchContentObserver.class) {
                if (instance == null) {
                    // The no-argument Handler binds to the Looper of the thread that makes the
                    // first getInstance call. That thread must have a Looper, and onChange is
                    // delivered on it.
                    instance = new GlobalSearchContentObserver(LauncherApplication.getInstance(),
                            new Handler());
                }
            }
        }
        return instance;
    }

    public void registerContentObserver() {
        Logger.debug(TAG, "registerContentObserver");
        try {
            final ContentResolver resolver = context.getContentResolver();
            // notifyForDescendants is false, so only changes to this exact setting URI reach
            // onChange.
            resolver.registerContentObserver(Settings.System.getUriFor(
                    GLOBAL_SEARCH_SWITCH), false, instance);
        } catch (Exception e) {
            Logger.error(TAG, "registerContentObserver failed!");
        }
    }

    public void unregisterContentObserver() {
        Logger.debug(TAG, "unregisterContentObserver");
        try {
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.unregisterContentObserver(instance);
        } catch (Exception e) {
            Logger.error(TAG, "unregisterContentObserver failed!");
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        String valueString = Settings.System.getString(context.getContentResolver(),
                GLOBAL_SEARCH_SWITCH);
        // Comparing against the constant avoids a null dereference when the setting has never been
        // written; that case reads as off.
        boolean isGlobalSearchOn = "1".equals(valueString);
        Logger.debug(TAG, "onChange isGlobalSearchOn = " + isGlobalSearchOn);
        if (isGlobalSearchOn) {
            LauncherEnvironmentManager.getInstance().setGlobalSearchOn(true);
        } else {
            int sliderDownModeValue = LauncherEnvironmentManager.getInstance()
                    .getSliderDownModeValue();
            // When the switch turns off and the slider-down mode is 0, the mode is set to -1
            // before the global-search flag is cleared. Any other mode value is kept unchanged.
            if (sliderDownModeValue == 0) {
                LauncherEnvironmentManager.getInstance().setSliderDownModeValue(-1);
            }
            LauncherEnvironmentManager.getInstance().setGlobalSearchOn(false);
        }
    }
}

package com.android.launcher3.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;

/**
 * The system's launcher apps service, for activities of any user profile.
 */
public class LauncherAppsCompat {

    private static final Object sInstanceLock = new Object();
    private static LauncherAppsCompat sInstance;

    public static LauncherAppsCompat getInstance(Context context) {
        // Made under the lock so threads racing on first use all get the same single instance.
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                // Keeps the application context, so the instance never holds an activity.
                sInstance = new LauncherAppsCompat(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    private final LauncherApps mLauncherApps;

    private LauncherAppsCompat(Context context) {
        // The service is looked up once and reused for every call.
        mLauncherApps = context.getSystemService(LauncherApps.class);
    }

    /**
     * The launchable activity that the intent resolves to for the user, or null.
     */
    public LauncherActivityInfo resolveActivity(Intent intent, UserHandle user) {
        return mLauncherApps.resolveActivity(intent, user);
    }

    /**
     * Opens the system's app details screen of the component's app for the user.
     */
    public void showAppDetailsForProfile(ComponentName component, UserHandle user,
            Rect sourceBounds, Bundle opts) {
        mLauncherApps.startAppDetailsActivity(component, user, sourceBounds, opts);
    }
}

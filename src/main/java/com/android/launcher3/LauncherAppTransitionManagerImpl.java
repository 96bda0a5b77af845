package com.android.launcher3;

import android.content.Context;

/**
 * The home screen's app transition manager: the quickstep one, made once per process.
 */
public class LauncherAppTransitionManagerImpl extends QuickstepAppTransitionManagerImpl {

    private static LauncherAppTransitionManagerImpl sInstance;

    public static synchronized LauncherAppTransitionManagerImpl getInstance(Context context) {
        if (sInstance == null) {
            // Synchronized so that racing first calls share one instance. It keeps the application
            // context, which lives as long as the process, rather than the caller's context.
            sInstance = new LauncherAppTransitionManagerImpl(context.getApplicationContext());
        }
        return sInstance;
    }

    private LauncherAppTransitionManagerImpl(Context context) {
        super(context);
    }
}

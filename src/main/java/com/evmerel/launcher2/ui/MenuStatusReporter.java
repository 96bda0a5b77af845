package com.evmerel.launcher2.ui;

import com.evmerel.launcher2.Launcher;

import log2.Logger;

/**
 * Keeps and logs the edit menu's app-picked status: an app dragged out of the menu hides it,
 * and letting go shows it again.
 */
public final class MenuStatusReporter {
    private static final String TAG = "MenuStatusReporter";

    private static final MenuStatusReporter sInstance = new MenuStatusReporter();

    /**
     * Both fields are volatile, so each write is seen by other threads.
     */
    private volatile boolean mAppPicked = false;
    private volatile long mChangedAt = 0L;

    private MenuStatusReporter() {
    }

    public static MenuStatusReporter getInstance() {
        return sInstance;
    }

    /** An app was picked up from the menu; menuHidden tells whether the menu was hidden for it. */
    public void onAppPicked(boolean menuHidden, String reason) {
        mAppPicked = true;
        mChangedAt = System.currentTimeMillis();
        Logger.d(TAG, "onAppPicked menuHidden=" + menuHidden + " reason=" + reason);
    }

    /** The picked app was let go while the launcher is in the given state. */
    public void onAppUnpicked(boolean menuShown, Launcher.LauncherState state, String reason) {
        // Hold time is measured only while a pick is on record; an unpick without a pick logs 0.
        long held = mAppPicked ? System.currentTimeMillis() - mChangedAt : 0L;
        mAppPicked = false;
        // The change time is stamped on unpick as well as on pick.
        mChangedAt = System.currentTimeMillis();
        Logger.d(TAG, "onAppUnpicked menuShown=" + menuShown + " state=" + state + " heldMs=" + held
                + " reason=" + reason);
    }
}

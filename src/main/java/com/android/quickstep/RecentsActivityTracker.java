package com.android.quickstep;

import java.lang.ref.WeakReference;

/**
 * Keeps a weak reference to the stand-alone recents activity that was created last. RecentsActivity
 * reports its create and destroy calls here.
 */
public class RecentsActivityTracker {
    /**
     * Starts empty, so getCurrentActivity returns null before any activity is created.
     */
    private static WeakReference<RecentsActivity> sCurrentActivity = new WeakReference<>(null);

    public static void onRecentsActivityCreate(RecentsActivity activity) {
        // Weak, so the tracker never keeps a finished activity in memory.
        sCurrentActivity = new WeakReference<>(activity);
    }

    public static void onRecentsActivityDestroy(RecentsActivity activity) {
        // Only the tracked instance clears it: when a newer activity was created before an older
        // one is destroyed, the newer one stays tracked.
        if (sCurrentActivity.get() == activity) {
            sCurrentActivity.clear();
        }
    }

    public static RecentsActivity getCurrentActivity() {
        return sCurrentActivity.get();
    }
}

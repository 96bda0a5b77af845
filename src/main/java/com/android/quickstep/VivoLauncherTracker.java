package com.android.quickstep;

import com.evmerel.launcher2.Launcher;

import java.lang.ref.WeakReference;

/**
 * Keeps a weak reference to the launcher activity that was created last, so that recents and the
 * gesture code can reach it without holding it alive. Launcher reports its create, new intent and
 * destroy calls here.
 */
public class VivoLauncherTracker {
    /**
     * Starts empty, so getCurrentActivity returns null until the first create.
     */
    private static WeakReference<Launcher> sCurrentActivity = new WeakReference<>(null);

    public static void onLauncherCreate(Launcher launcher) {
        sCurrentActivity = new WeakReference<>(launcher);
    }

    public static void onLauncherNewIntent(Launcher launcher) {
        // A new intent is delivered to the live instance; it stays the tracked one.
        if (sCurrentActivity.get() != launcher) {
            sCurrentActivity = new WeakReference<>(launcher);
        }
    }

    public static void onLauncherDestroy(Launcher launcher) {
        // Only the tracked instance clears the reference; a late destroy of an older instance
        // must not drop the newer one.
        if (sCurrentActivity.get() == launcher) {
            sCurrentActivity.clear();
        }
    }

    /**
     * Null before the first create, after the tracked instance is destroyed, or once it is garbage
     * collected.
     */
    public static Launcher getCurrentActivity() {
        return sCurrentActivity.get();
    }
}

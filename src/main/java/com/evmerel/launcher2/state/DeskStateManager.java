package com.evmerel.launcher2.state;

import android.content.Context;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.deform.DoubleDesktopManager;

/**
 * The desk state of the double desktop: whether desktop B (the second desktop) is the one shown.
 * The environment keeps it as "DeskBMode", which the deformer panels read to place themselves; it
 * is cleared and read again from the desktop manager after the desktops switch.
 */
public final class DeskStateManager {
    private static final String KEY_DESK_B_MODE = "DeskBMode";
    /**
     * volatile, so a thread passing the unlocked null check sees a fully built instance.
     */
    private static volatile DeskStateManager instance;

    private DeskStateManager() {
    }

    public static DeskStateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DeskStateManager.class) {
                if (instance == null) {
                    instance = new DeskStateManager();
                }
            }
        }
        return instance;
    }

    /** Forgets the stored desk state; until refreshed, desk A is assumed. */
    public void clearState() {
        LauncherEnvironmentManager.getInstance().store(KEY_DESK_B_MODE, null);
    }

    /** Stores whether desktop B is current, from the desktop manager. */
    public void refreshState() {
        // Index 1 is desktop B; any other index stores false.
        boolean deskB = DoubleDesktopManager.getInstance().getCurrentDesktopIndex() == 1;
        LauncherEnvironmentManager.getInstance().store(KEY_DESK_B_MODE, deskB);
    }
}

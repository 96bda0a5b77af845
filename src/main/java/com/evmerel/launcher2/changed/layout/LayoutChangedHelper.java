package com.evmerel.launcher2.changed.layout;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.util.CommonUtils;

import java.util.ArrayList;

import app.launcher.layout.LayoutSwitchManager;
import log2.Logger;

/**
 * Brings the desktop in line after the grid size changed: clear, then load, then refresh. Safe
 * to call off the main thread; the reload itself is posted to the launcher's main thread.
 */
public final class LayoutChangedHelper {
    private static final String TAG = "Launcher.LayoutChangedHelper";

    private LayoutChangedHelper() {
    }

    /** Drops the screens queued for the old grid. */
    public static void clear() {
        LayoutSwitchManager.getInstance().setScreenIndexes(new ArrayList<Integer>());
    }

    /** Reads the grid now saved and hands it to the environment. */
    public static void load(Launcher launcher) {
        if (launcher == null) {
            return;
        }
        int[] size = CommonUtils.getCurrentGridSize(launcher);
        Logger.d(TAG, "load grid " + size[0] + "X" + size[1]);
        LauncherEnvironmentManager.getInstance().updateGridSize(size[0], size[1]);
    }

    /** Reloads the desktop for the new grid and leaves layout switching. */
    public static void refresh(Launcher launcher, final boolean immediate) {
        if (launcher == null) {
            return;
        }
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutSwitchManager.getInstance().startLoaderAndExitLayoutSwitch(immediate);
            }
        });
    }
}

package com.evmerel.launcher2.ui.layoutswitch;

import app.launcher.layout.LayoutSwitchManager;
import log2.Logger;

/**
 * Entry point the layout-switch bars use to apply the layout chosen on the switch screen.
 */
public final class LayoutSwitchHelper {
    private static final String TAG = "Launcher.LayoutSwitchHelper";

    private LayoutSwitchHelper() {
    }

    /** Applies the currently chosen grid through the layout-switch manager. */
    public static void performSwitch() {
        Logger.info(TAG, "performSwitch");
        // Applies whatever grid the manager last had set, for example through
        // LayoutSwitchController.applyLayout.
        LayoutSwitchManager.getInstance().onClickApply();
    }
}

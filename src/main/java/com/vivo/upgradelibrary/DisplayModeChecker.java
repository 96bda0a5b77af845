package com.vivo.upgradelibrary;

import android.content.Context;
import android.hardware.display.DisplayManager;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;

/**
 * Tells whether the device drives more than one display, so that the SDK's own activities are
 * started on the default display.
 */
public final class DisplayModeChecker {
    private static final String TAG = "DisplayModeChecker";

    private DisplayModeChecker() {
    }

    public static boolean isAvailable() {
        try {
            Context context = ModuleBridge.getInstance().getContext();
            DisplayManager displayManager =
                    (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            return displayManager != null && displayManager.getDisplays().length > 1;
        } catch (Exception e) {
            LogUtils.error(TAG, "isAvailable error " + e);
            return false;
        }
    }
}

/*
 * Stand-in for com.android.systemui.shared.system.QuickStepContract from the platform's recents
 * library (served by no registry): what the launcher and SystemUI agree on about window corners
 * and remote app transitions.
 */
package com.android.systemui.shared.system;

import android.app.ActivityThread;
import android.content.res.Resources;
import android.os.SystemProperties;

import com.android.internal.policy.ScreenDecorationsUtils;

public class QuickStepContract {

    /**
     * The corner radius of app windows in pixels (0 when they have square corners).
     */
    public static float getWindowCornerRadius(Resources resources) {
        if (!supportsRoundedCornersOnWindows(resources)) {
            return 0f;
        }
        // The radius is read for the default display; a plain application context has no display.
        android.content.Context app = ActivityThread.currentApplication();
        // Unlike the library, this stub does not read the radius from the given resources.
        return ScreenDecorationsUtils.getWindowCornerRadius(app.createDisplayContext(
                app.getSystemService(android.hardware.display.DisplayManager.class)
                        .getDisplay(android.view.Display.DEFAULT_DISPLAY)));
    }

    public static boolean supportsRoundedCornersOnWindows(Resources resources) {
        return ScreenDecorationsUtils.supportsRoundedCornersOnWindows(resources);
    }

    /**
     * Whether remote app transitions were switched off on the device (for debugging).
     */
    public static boolean isRemoteAppTransitionDisabled() {
        return SystemProperties.getBoolean("persist.wm.disable_remote_app_transition", false);
    }
}

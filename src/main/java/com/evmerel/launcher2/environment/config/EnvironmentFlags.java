package com.evmerel.launcher2.environment.config;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

/**
 * Static switches read before the launcher's objects exist (Constants, the search screen); they
 * come from the environment's stored values, so they follow the same settings as the rest.
 */
public final class EnvironmentFlags {
    private EnvironmentFlags() {
    }

    /** Blur effects are turned off for this device. */
    public static boolean isBlurDisabled() {
        // The false argument is the value used when nothing is stored for the key, so such devices
        // keep blur on.
        return LauncherEnvironmentManager.getInstance().flag("BlurDisabled", false);
    }

    /** Switches that default to on are off on this device. */
    public static boolean isDefaultOff() {
        // Reads its own key; it is independent of BlurDisabled.
        return LauncherEnvironmentManager.getInstance().flag("DefaultOff", false);
    }
}

package com.evmerel.launcher2.util.device;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import launcher.config.LauncherConfig;

/**
 * What the device offers the settings screens and the usage reports: icon style support and how
 * apps draw under the display cutout.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /** Whether the device config offers the icon style settings. */
    public static boolean isIconStyleSupported() {
        return LauncherConfig.getInstance().isIconStyleSupported();
    }

    /** Whether apps draw under the display cutout: 1 on, 0 off. */
    public static int getDrawUnderState() {
        return LauncherEnvironmentManager.getInstance().getDrawUnderState();
    }

    /** How apps draw under the display cutout while getDrawUnderState is on. */
    public static int getDrawUnderMode() {
        return LauncherEnvironmentManager.getInstance().getDrawUnderMode();
    }
}

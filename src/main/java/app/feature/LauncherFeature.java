package app.feature;

import sysutil.SystemPropertiesUtils;

/**
 * Switches of launcher features that differ between devices, read from the system properties
 * under persist.vivo.launcher (the same family as LauncherUtilities.isFeatureSwitchOn).
 */
public final class LauncherFeature {
    /** Whether the all-apps drawers list the apps of the clone user; on unless the device turns it off. */
    private static final String KEY_CLONE_APPS_IN_DRAWER = "persist.vivo.launcher.drawer_clone_apps";

    private LauncherFeature() {
    }

    public static boolean supportCloneAppsInDrawer() {
        return SystemPropertiesUtils.getProperty(KEY_CLONE_APPS_IN_DRAWER, true);
    }
}

package appinit;

import app.util.SystemPropertyUtil;

import log2.Logger;

/**
 * Steps of LauncherApplication.onCreate that read the device's settings before any subsystem
 * starts.
 */
public class AppInitHelper {
    private static final String TAG = "AppInitHelper";

    /**
     * Re-reads the log switches from the system properties, so the first log lines of the process
     * follow the current settings.
     */
    public static void initSystemProperties() {
        // Refresh first, so the debug line below already follows the new log switches.
        Logger.refreshLogFlag();
        Logger.debug(TAG, "initSystemProperties: loggable = " + Logger.isLoggable);
    }

    /**
     * Reads the device feature values (product, platform, ROM version) once, on the main thread,
     * before the environment manager reads them.
     */
    public static void initFeatureConfig() {
        // Missing properties come back as the default given here, so they are logged blank rather
        // than as null.
        String product = SystemPropertyUtil.get("ro.vivo.product.model", "");
        String platform = SystemPropertyUtil.get("ro.vivo.product.platform", "");
        String rom = SystemPropertyUtil.get("ro.vivo.rom.version", "");
        Logger.debug(TAG, "initFeatureConfig: product = " + product + ", platform = " + platform
                + ", rom = " + rom);
    }
}

package config;

import log2.Logger;

/**
 * Switch for the runtime configuration of the launcher process; the application turns it on
 * first thing in onCreate.
 */
public class RuntimeConfig {
    private static final String TAG = "RuntimeConfig";

    /**
     * volatile so a change made on one thread is seen by the others without locking.
     */
    private static volatile boolean sEnabled = false;

    public static void setEnabled(boolean enabled) {
        Logger.debug(TAG, "setEnabled: " + sEnabled + " -> " + enabled);
        sEnabled = enabled;
    }
}

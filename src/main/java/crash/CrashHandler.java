package crash;

import log2.Logger;

/**
 * Entry point the applications use to catch crashes: install() starts the crash detector of
 * app.crash.CrashHandler as early as attachBaseContext, and attach()/init() hand it the
 * ExceptionHandler (the application) once that object can take the events.
 */
public final class CrashHandler {
    private static final String TAG = "DetectCrash_CrashHandler";

    /**
     * Initializes and installs the detector with no handler yet; events that arrive before
     * attach() are logged and dropped by the distributor.
     */
    public static void install() {
        app.crash.CrashHandler.initialize();
        app.crash.CrashHandler.install(null);
    }

    /**
     * Sets the handler that receives crash, safe-mode and black-screen events.
     */
    public static void attach(ExceptionHandler handler) {
        if (!app.crash.CrashHandler.initialized) {
            Logger.error(TAG, "attach need call install() first");
            return;
        }
        app.crash.CrashHandler.config.setHandler(handler);
    }

    /**
     * Same as attach(); the launcher calls it once its application is up.
     */
    public static void init(ExceptionHandler handler) {
        attach(handler);
    }

    public static void uninstall() {
        app.crash.CrashHandler.uninstall();
    }
}

/*
 * Static entry point for a crash hook: initialize builds an ExceptionDistributor and a
 * CrashHookThread that wraps it, install gives the distributor a handler and hooks the detector,
 * and uninstall unhooks it. Calls must follow that order, and out-of-order or repeated calls are
 * only logged and then ignored.
 */
package app.crash;

import crash.ExceptionDistributor;
import crash.ExceptionHandler;
import launcher.crashhook.CrashHook;
import launcher.crashhook.CrashHookThread;
import log2.Logger;

/**
 * 捕获error和exception
 */
public final class CrashHandler {

    private static final String TAG = "DetectCrash_DetectCrash";

    //上一次初始化是否成功
    public static boolean initialized = false;
    //上一次安装是否成功
    public static boolean installed = false;

    public static ExceptionDistributor config = null;
    public static CrashHook detector = null;

    /**
     * 初始化配置，重复调用会被忽略
     */
    public static void initialize() {
        long startTime = System.currentTimeMillis();
        if (initialized) {
            Logger.error(TAG, "initialize already");
            return;
        }
        // The flag is set first, so any later call to initialize takes the early return above.
        initialized = true;

        config = new ExceptionDistributor();
        detector = new CrashHookThread(config);
        Logger.debug(TAG, "initialize cost " + (System.currentTimeMillis() - startTime)
                + " ms");
    }

    public static void install(ExceptionHandler handler) {
        long startTime = System.currentTimeMillis();
        if (!initialized) {
            Logger.error(TAG, "install need call DetectCrash.initialize() first");
            return;
        }
        if (installed) {
            Logger.error(TAG, "install already");
            return;
        }
        installed = true;

        // The handler is given to the distributor before hook runs, so it is in place by the time
        // the hook is live.
        config.setHandler(handler);
        detector.hook();
        Logger.debug(TAG, "install cost " + (System.currentTimeMillis() - startTime)
                + " ms");
    }

    public static void uninstall() {
        long startTime = System.currentTimeMillis();
        if (!initialized) {
            Logger.error(TAG, "unInstall need call DefenseCrash.initialize() first");
            return;
        }
        if (!installed) {
            Logger.error(TAG, "uninstall already");
            return;
        }
        // Uninstall leaves initialized, config and detector in place, so install can be called
        // again later with a new handler.
        installed = false;

        detector.unhook();
        Logger.debug(TAG, "unInstall cost " + (System.currentTimeMillis() - startTime)
                + " ms");
    }
}

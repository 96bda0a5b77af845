/*
 * Gets or sets the default uncaught exception handler. When SuperSdk reports that the code runs in
 * the super process, the call goes to a crash-handler object fetched through SuperCaller. Thread's
 * own default handler is used when not in that process, or whenever the SuperCaller calls throw.
 * The fetched object is kept in a static field and reused by both methods.
 */
package com.sp.sdk;

import java.lang.Thread.UncaughtExceptionHandler;

public class SpThread {
    /**
     * Shared by both methods and fetched only while still null, so the first successful lookup is
     * reused.
     */
    private static Object mRemoteImpl = null;

    public static UncaughtExceptionHandler getDefaultUncaughtExceptionHandler() {
        if (SuperSdk.getInstance().isRunOnSuperProcess()) {
            try {
                if (mRemoteImpl == null) {
                    mRemoteImpl = SuperCaller.getInstance().getInstanceObject("com.vivo.sp.SpCrashHandler");
                }
                return (UncaughtExceptionHandler) SuperCaller.getInstance().invokeInstanceMethod(mRemoteImpl,
                        "getDefaultUncaughtExceptionHandler", null);
            } catch (Exception e) {
                // fall back to the local handler
            }
        }

        return Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void setDefaultUncaughtExceptionHandler(UncaughtExceptionHandler handler) {
        if (SuperSdk.getInstance().isRunOnSuperProcess()) {
            try {
                if (mRemoteImpl == null) {
                    mRemoteImpl = SuperCaller.getInstance().getInstanceObject("com.vivo.sp.SpCrashHandler");
                }
                // The module package name is sent along with the handler. If this call succeeds,
                // the method returns at once and Thread's default handler is left as it was; only
                // an exception leads to the local set below.
                SuperCaller.getInstance().invokeInstanceMethod(mRemoteImpl,
                        "setDefaultUncaughtExceptionHandler",
                        new Class[]{String.class, UncaughtExceptionHandler.class},
                        SuperSdk.getInstance().getModulePackageName(),
                        handler);
                return;
            } catch (Exception e) {
                // fall back to the local handler
            }
        }

        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
}

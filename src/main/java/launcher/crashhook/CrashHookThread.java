/*
 * Replaces the thread pre-handler and the default uncaught-exception handler. Exceptions that
 * CustomWidgetCrashHelper identifies as custom-widget crashes are reported and handled in place;
 * any other exception is passed to the handler saved before hooking. hook saves both originals
 * into static fields, then installs the replacements, and unhook puts the saved ones back. mHooked
 * keeps repeated hook or unhook calls from doing anything, but it belongs to each instance while
 * the saved handlers are static and shared by all instances.
 */
package launcher.crashhook;

import android.os.Looper;

import app.crash.widget.CustomWidgetCrashHelper;
import crash.ExceptionDistributor;
import log2.Logger;

public class CrashHookThread implements CrashHook {
    /**
     * Filled by hook and read by the installed handlers and by unhook; either may be null when
     * nothing was installed before.
     */
    public static Thread.UncaughtExceptionHandler sOriginalExceptionPreHandler = null;
    public static Thread.UncaughtExceptionHandler sOriginalExceptionHandler = null;

    public ExceptionDistributor mReporter;
    public boolean mHooked = false;

    public CrashHookThread(ExceptionDistributor reporter) {
        mReporter = reporter;
    }

    /**
     * Thread's pre-handler (run before the default handler) is platform API that the JDK the code
     * is compiled against lacks, so it is reached by reflection; a runtime without it has no
     * pre-handler to save.
     */
    public static Thread.UncaughtExceptionHandler getUncaughtExceptionPreHandler() {
        try {
            return (Thread.UncaughtExceptionHandler) Thread.class.getMethod("getUncaughtExceptionPreHandler").invoke(null);
        } catch (ReflectiveOperationException e) {
            Logger.w("DetectCrash_HookThread", "no uncaught exception pre-handler: " + e);
            return null;
        }
    }

    /**
     * A failed lookup or call is only logged, so hook goes on and still marks itself hooked.
     */
    public static void setUncaughtExceptionPreHandler(Thread.UncaughtExceptionHandler handler) {
        try {
            Thread.class.getMethod("setUncaughtExceptionPreHandler", Thread.UncaughtExceptionHandler.class).invoke(null, handler);
        } catch (ReflectiveOperationException e) {
            Logger.w("DetectCrash_HookThread", "no uncaught exception pre-handler: " + e);
        }
    }

    @Override
    public void unhook() {
        if (!isHooked()) {
            Logger.d("DetectCrash_HookThread", "not hook yet");
            return;
        }
        // Restores whatever hook saved, including null.
        setUncaughtExceptionPreHandler(sOriginalExceptionPreHandler);
        Thread.setDefaultUncaughtExceptionHandler(sOriginalExceptionHandler);
        mHooked = false;
    }

    @Override
    public void hook() {
        if (isHooked()) {
            Logger.d("DetectCrash_HookThread", "hook already");
            return;
        }
        // The originals must be read before the replacements are installed, or the saved fields
        // would point at the new handlers.
        sOriginalExceptionPreHandler =  getUncaughtExceptionPreHandler();
        sOriginalExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Logger.d("DetectCrash_HookThread", "hook, mOriginalExceptionHandler = " + sOriginalExceptionHandler + " mOriginalExceptionPreHandler = " + sOriginalExceptionPreHandler);

        setUncaughtExceptionPreHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // For a custom-widget exception this pre-handler logs and returns without
                // forwarding, so the saved pre-handler never sees it.
                Logger.e("DetectCrash_HookThread", "uncaughtExceptionPre thread = " + thread, ex);
                // 不是自定义widget引起的崩溃，交给原来的handler处理
                if (!CustomWidgetCrashHelper.isCustomWidgetException(ex)) {
                    Logger.w("DetectCrash_HookThread", "uncaughtExceptionPre, launcher crash and let it logging as usual");
                    sOriginalExceptionPreHandler.uncaughtException(thread, ex);
                }
            }
        });

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Logger.e("DetectCrash_HookThread", "uncaughtException thread = " + thread, ex);
                // 不是自定义widget引起的崩溃，交给原来的handler处理
                if (!CustomWidgetCrashHelper.isCustomWidgetException(ex)) {
                    Logger.w("DetectCrash_HookThread", "uncaughtException, launcher crash and let it handle as usual");
                    sOriginalExceptionHandler.uncaughtException(thread, ex);
                    return;
                }
                // For custom-widget crashes, the stack trace is uploaded and the reporter, when
                // present, is given the result of isInSafeMode2. A crash on a thread other than
                // main ends here.
                CustomWidgetCrashHelper.uploadCustomWidgetExceptionStackTrace(ex);
                if (mReporter != null) {
                    mReporter.onUncaughtException(thread, ex, CustomWidgetCrashHelper.isInSafeMode2());
                }
                // The main thread is recognised by comparing with the main Looper's thread.
                boolean isMainThread = (thread == Looper.getMainLooper().getThread());
                Logger.d("DetectCrash_HookThread", "uncaughtException isMainThread:" + isMainThread);
                if (isMainThread) {
                    CustomWidgetCrashHelper.maybeChoreographerException(ex, mReporter);
                    // 进入安全区
                    CustomWidgetCrashHelper.enterSafeModeKeepLoop(mReporter);
                }
            }
        });
        // Set only after both replacement handlers are in place.
        mHooked = true;
    }

    public boolean isHooked() {
        return mHooked;
    }

    /**
     * The handler that was installed before the crash hook replaced it.
     */
    public static Thread.UncaughtExceptionHandler getSavedPreHandler() {
        return sOriginalExceptionPreHandler;
    }

    /**
     * The default handler the crash hook saved.
     */
    public static Thread.UncaughtExceptionHandler getSavedDefaultHandler() {
        return sOriginalExceptionHandler;
    }
}

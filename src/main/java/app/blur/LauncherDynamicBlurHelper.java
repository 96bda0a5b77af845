/*
 * Wraps a display color lock that is reached only through reflection on the DisplayManager.
 * Construction creates a lock tagged "QuickStep" and caches its acquire, release and isHeld
 * methods, and later calls invoke them on that lock. Acquire and release run on the background
 * executor, and each first checks isHeld, so acquiring a held lock or releasing an unheld one is
 * skipped. getInstance lazily creates one shared instance with double-checked locking.
 */
package app.blur;

import android.content.Context;
import android.hardware.display.DisplayManager;

import com.android.systemui.shared.system.BackgroundExecutor;

import log2.Logger;

import java.lang.reflect.Method;

/**
 * LauncherDynamicBlurHelper
 */
public final class LauncherDynamicBlurHelper {
    private static final String TAG = "LauncherDynamicBlurHelper";
    public static LauncherDynamicBlurHelper instance;
    public Context context;
    public DisplayManager displayManager;
    public Object colorLock;
    public Method newColorLockMethod;
    public Method acquireMethod;
    public Method releaseMethod;
    public Method isHeldMethod;

    public LauncherDynamicBlurHelper(Context context) {
        // Keeps the application context so the helper does not hold on to a short-lived caller
        // such as an activity.
        this.context = context.getApplicationContext();
        initColorLock(context);
    }

    public static LauncherDynamicBlurHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LauncherDynamicBlurHelper.class) {
                if (instance == null) {
                    // Only the first caller's context is used; the context passed to any later
                    // call is ignored.
                    instance = new LauncherDynamicBlurHelper(context);
                }
            }
        }
        return instance;
    }

    public void acquireColorLock() {
        BackgroundExecutor.get().submit(new Runnable() {
            @Override
            public void run() {
                // isHeld is checked on the executor thread, so the check and the acquire happen in
                // the order they were submitted.
                if (isHeld()) {
                    Logger.debug(TAG, "acquireColorLock: is held");
                    return;
                }
                Logger.debug(TAG, "acquireColorLock");
                try {
                    acquireMethod.invoke(colorLock);
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, "acquireColorLock occurs error", e);
                }
            }
        });
    }

    public void releaseColorLock() {
        BackgroundExecutor.get().submit(new Runnable() {
            @Override
            public void run() {
                if (!isHeld()) {
                    Logger.debug(TAG, "releaseColorLock: is not held");
                    return;
                }
                Logger.debug(TAG, "releaseColorLock");
                try {
                    releaseMethod.invoke(colorLock);
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, "releaseColorLock occurs error", e);
                }
            }
        });
    }

    public final void initColorLock(Context context) {
        displayManager = (DisplayManager) context.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
        try {
            // getDeclaredMethod finds only methods declared on the exact runtime class of the
            // DisplayManager, not inherited ones.
            newColorLockMethod = displayManager.getClass().getDeclaredMethod("newColorLock", String.class);
            colorLock = newColorLockMethod.invoke(displayManager, "QuickStep");
            acquireMethod = colorLock.getClass().getDeclaredMethod("acquireColorLock");
            releaseMethod = colorLock.getClass().getDeclaredMethod("releaseColorLock");
            isHeldMethod = colorLock.getClass().getDeclaredMethod("isHeld");
        } catch (Exception e) {
            // Fields after the failing step stay null. Later invokes then throw inside their own
            // try blocks, so those failures are logged too rather than crashing.
            Logger.errorWithThrowable(TAG, "init occurs error", e);
        }
    }

    public boolean isHeld() {
        try {
            Object returnVal = isHeldMethod.invoke(colorLock);
            // A non-Boolean result, or any reflection failure, is reported as not held.
            if (returnVal instanceof Boolean) {
                return (boolean) returnVal;
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "isHeld occurs error", e);
        }
        return false;
    }
}

/*
 * Wraps a display colour lock that is reached through reflection on the DisplayManager, and keeps
 * one instance for the whole process. init looks up the factory method, creates a lock named
 * "QuickStep" once, and caches its acquire, release and held-check methods. acquireColorLock and
 * releaseColorLock run on the background executor and consult isHeld first, so repeated calls do
 * not stack. If any reflective step fails, the later fields stay null and each call throws inside
 * its try and is logged, and isHeld then answers false.
 */
package com.android.quickstep.vivo.views;

import android.content.Context;
import android.hardware.display.DisplayManager;

import com.android.launcher3.util.LogUtils;
import com.android.systemui.shared.system.BackgroundExecutor;

import java.lang.reflect.Method;

public class DynamicBlurHelper {
    private static final String TAG = "DynamicBlurHelper";

    /**
     * Created lazily by get. Only the first caller's context is used, and later contexts are
     * ignored.
     */
    private static DynamicBlurHelper sInstance;

    private Context mContext;

    // Method
    private Method newColorLock;
    /**
     * Looked up on the runtime class of the object that newColorLock returned.
     */
    private Method acquireColorLock;
    private Method releaseColorLock;
    private Method isHeld;

    // Obj
    private Object myColorLock;
    private DisplayManager mDisplayManager;

    private DynamicBlurHelper(Context context) {
        mContext = context.getApplicationContext();
        init(context);
    }

    /**
     * Double-checked locking: the outer check skips taking the class lock once the instance
     * exists.
     */
    public static DynamicBlurHelper get(Context context) {
        if (sInstance == null) {
            synchronized (DynamicBlurHelper.class) {
                if (sInstance == null) {
                    sInstance = new DynamicBlurHelper(context);
                }
            }
        }
        return sInstance;
    }

    private void init(Context context) {
        mDisplayManager = (DisplayManager) context.getApplicationContext()
                .getSystemService(Context.DISPLAY_SERVICE);

        try {
            newColorLock = mDisplayManager.getClass()
                    .getDeclaredMethod("newColorLock", String.class);
            myColorLock = newColorLock.invoke(mDisplayManager, "QuickStep");
            acquireColorLock = myColorLock.getClass().getDeclaredMethod("acquireColorLock");
            releaseColorLock = myColorLock.getClass().getDeclaredMethod("releaseColorLock");
            isHeld = myColorLock.getClass().getDeclaredMethod("isHeld");
        } catch (Exception e) {
            LogUtils.e(TAG, "init occurs error: " + e);
        }
    }

    /**
     * Returns at once. The held check and the acquire run later on the background executor, so the
     * lock may not be held yet when this returns.
     */
    public void acquireColorLock() {
        BackgroundExecutor.get().submit(new Runnable() {
            @Override
            public void run() {
                if (isHeld()) {
                    LogUtils.i(TAG, "acquireColorLock: is held");
                    return;
                }
                LogUtils.i(TAG, "acquireColorLock");
                try {
                    acquireColorLock.invoke(myColorLock);
                } catch (Exception e) {
                    LogUtils.e(TAG, "acquireColorLock occurs error: " + e);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread. A non-Boolean result or any exception, including one caused by
     * a failed init, yields false.
     */
    public boolean isHeld() {
        try {
            Object invoke = isHeld.invoke(myColorLock);
            if (invoke instanceof Boolean) {
                return (boolean) invoke;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "isHeld occurs error: " + e);
        }
        return false;
    }

    /**
     * Mirrors acquireColorLock: the release is skipped whenever isHeld is false, which includes
     * the case where the lock could not be set up.
     */
    public void releaseColorLock() {
        BackgroundExecutor.get().submit(new Runnable() {
            @Override
            public void run() {
                if (!isHeld()) {
                    LogUtils.i(TAG, "releaseColorLock: is not held");
                    return;
                }
                LogUtils.i(TAG, "releaseColorLock");
                try {
                    releaseColorLock.invoke(myColorLock);
                } catch (Exception e) {
                    LogUtils.e(TAG, "releaseColorLock occurs error: " + e);
                }
            }
        });
    }
}

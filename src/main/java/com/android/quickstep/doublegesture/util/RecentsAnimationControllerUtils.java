/*
 * Calls two controller methods by name through reflection, so the code still runs when the
 * platform interface lacks them; any lookup or invocation failure is only logged.
 */
package com.android.quickstep.doublegesture.util;

import android.view.IRecentsAnimationController;

import com.android.launcher3.util.LogUtils;

import java.lang.reflect.Method;

public class RecentsAnimationControllerUtils {

    private static final String TAG = DoubleGestureConstants.LOG_PREFIX + "RecentsAnimationController";

    private RecentsAnimationControllerUtils() {
    }

    /**
     * getMethod finds public methods only. A missing method, a null controller or an exception
     * thrown by the call all land in the catch, which writes an error log instead of propagating.
     */
    public static void invokeHideCurrentInputMethod(IRecentsAnimationController controller) {
        try {
            Method method = IRecentsAnimationController.class
                    .getMethod("hideCurrentInputMethod");
            method.setAccessible(true);
            method.invoke(controller);
            LogUtils.d(TAG, "hideCurrentInputMethod");
        } catch (Exception e) {
            LogUtils.e(TAG, "hideCurrentInputMethod exception: ", e);
        }
    }

    public static void invokeMoveNoDisplayTaskToFront(IRecentsAnimationController controller) {
        try {
            Method method = IRecentsAnimationController.class
                    .getMethod("moveNoDisplayTaskToFront");
            method.setAccessible(true);
            method.invoke(controller);
            LogUtils.d(TAG, "moveNoDisplayTaskToFront");
        } catch (Exception e) {
            LogUtils.e(TAG, "moveNoDisplayTaskToFront exception: ", e);
        }
    }
}

/*
 * Calls the controller's moveNoDisplayTaskToFront by reflection, looking the public method up by
 * name on every call, and logs the outcome.
 */
package com.android.quickstep.vivo.doublegesture.util;

import android.view.IRecentsAnimationController;

import com.android.launcher3.util.LogUtils;

import java.lang.reflect.Method;

public class RecentsAnimationControllerUtils {
    private static final String TAG = DoubleGestureConstants.LOG_PREFIX + "RecentsAnimationController";

    private RecentsAnimationControllerUtils() {
    }

    public static void invokeMoveNoDisplayTaskToFront(IRecentsAnimationController controller) {
        try {
            Method method = IRecentsAnimationController.class.getMethod("moveNoDisplayTaskToFront");
            // A null controller, or a platform without this method, ends in an exception that is
            // logged and swallowed, so the caller gets no failure signal.
            method.setAccessible(true);
            method.invoke(controller);
            LogUtils.d(TAG, "moveNoDisplayTaskToFront");
        } catch (Exception e) {
            LogUtils.e(TAG, "moveNoDisplayTaskToFront exception: ", e);
        }
    }

}

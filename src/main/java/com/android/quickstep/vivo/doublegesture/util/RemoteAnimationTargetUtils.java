/*
 * Reads the activityRotation field of RemoteAnimationTarget by reflection and builds a
 * StartedAppInfo from the closing app target. Failures fall back to the NONE_ROTATION sentinel or
 * to null rather than throwing.
 */
package com.android.quickstep.vivo.doublegesture.util;

import android.view.RemoteAnimationTarget;

import com.android.quickstep.vivo.doublegesture.bean.StartedAppInfo;

import java.lang.reflect.Field;

public class RemoteAnimationTargetUtils {
    private static Field sActivityRotationField;

    private RemoteAnimationTargetUtils() {
    }

    public static int getActivityRotation(RemoteAnimationTarget target) {
        // The field is looked up once and cached; if the lookup fails it stays null and is tried
        // again on the next call.
        if (sActivityRotationField == null) {
            try {
                sActivityRotationField = RemoteAnimationTarget.class.getDeclaredField("activityRotation");
                sActivityRotationField.setAccessible(true);
            } catch (Exception e) {
                //ignore
            }
        }
        if (sActivityRotationField != null) {
            try {
                return sActivityRotationField.getInt(target);
            } catch (Exception e) {
                //ignore
            }
        }
        // Returned when the field is absent or its value cannot be read.
        return DoubleGestureConstants.NONE_ROTATION;
    }

    /**
     * 从App对应的RemoteAnimationTarget中解析StartedAppInfo
     * <p>
     * NOTE:
     * 经测试发现，有些情况下，SystemUI中传入的RemoteAnimationTarget值是空的，
     * 比如：com.android.settings/com.android.settings.gestures.SystemNavigationGestureSettingsActivity界面
     */
    public static StartedAppInfo getStartedAppInfo(RemoteAnimationTarget[] appTargets) {
        if (appTargets == null || appTargets.length == 0) {
            return null;
        }
        // Only the first target in MODE_CLOSING is used; if none is closing, the result is null.
        for (RemoteAnimationTarget appTarget : appTargets) {
            if (appTarget.mode == RemoteAnimationTarget.MODE_CLOSING) {
                return StartedAppInfo.obtain(getActivityRotation(appTarget));
            }
        }
        return null;
    }
}

package com.android.quickstep.doublegesture.util;

import android.view.RemoteAnimationTarget;

import com.android.quickstep.doublegesture.bean.StartedAppInfo;
import com.android.quickstep.utils.FeatureUtils;

import java.lang.reflect.Field;

public class RemoteAnimationTargetUtils {

    /**
     * Cached after the first successful lookup. It stays null on frameworks without the field, so
     * the lookup is retried on each call there.
     */
    private static Field sActivityRotationField;

    private RemoteAnimationTargetUtils() {
    }

    public static int getActivityRotation(RemoteAnimationTarget target) {
        if (sActivityRotationField == null) {
            try {
                // The field only exists on frameworks that support double gesture,
                // so it is looked up by reflection.
                Field field = RemoteAnimationTarget.class.getDeclaredField(
                        DoubleGestureConstants.FIELD_ACTIVITY_ROTATION);
                // Assigned before setAccessible. If setAccessible throws, the field stays cached
                // without access, and every read then falls back to NONE_ROTATION in
                // getActivityRotationValue.
                sActivityRotationField = field;
                field.setAccessible(true);
            } catch (Exception e) {
                // Ignore the exception in the old framework.
            }
        }
        return sActivityRotationField != null ? getActivityRotationValue(target)
                : DoubleGestureConstants.NONE_ROTATION;
    }

    private static int getActivityRotationValue(RemoteAnimationTarget target) {
        try {
            // Any read failure, including a null target, yields NONE_ROTATION instead of throwing.
            return sActivityRotationField.getInt(target);
        } catch (Exception e) {
            return DoubleGestureConstants.NONE_ROTATION;
        }
    }

    /**
     * Returns the rotation info of the first matching target: with shell transitions the
     * first target whose mode is neither 2 nor 3, otherwise the first target whose mode is 1.
     */
    public static StartedAppInfo getStartedAppInfo(RemoteAnimationTarget[] appsTarget) {
        // A null or empty array yields null, as does an array where no target matches the mode
        // filter.
        if (appsTarget == null || appsTarget.length == 0) {
            return null;
        }

        for (RemoteAnimationTarget target : appsTarget) {
            if (FeatureUtils.ENABLE_SHELL_TRANSITIONS) {
                if (target.mode == 2
                        || target.mode == 3) {
                    continue;
                }
            } else if (target.mode != 1) {
                continue;
            }

            int rot = getActivityRotation(target);
            return StartedAppInfo.obtain(rot);
        }
        return null;
    }
}

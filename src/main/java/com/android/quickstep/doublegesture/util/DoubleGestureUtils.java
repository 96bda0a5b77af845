/*
 * Checks whether the platform's RemoteAnimationTarget declares the activity-rotation field, and
 * maps rectangles between rotated coordinate spaces. Both transforms copy the input into one
 * shared scratch rectangle, then rewrite the argument in place by swapping axes and mirroring one
 * axis against a supplied display extent. Rotation pairs with no branch leave the rectangle
 * untouched.
 */
package com.android.quickstep.doublegesture.util;

import android.graphics.RectF;
import android.view.RemoteAnimationTarget;
import android.view.Surface;

import com.android.launcher3.util.LogUtils;

import java.lang.reflect.Field;

public class DoubleGestureUtils {

    private static final String TAG = DoubleGestureConstants.LOG_PREFIX + "DoubleGestureUtils";

    private static final boolean DEBUG = false;

    /**
     * Scratch copy of the input bounds, reused by both transforms instead of allocating. Each new
     * edge is computed from the old edges, so out cannot be read while it is being overwritten;
     * calls share this object and must not overlap.
     */
    private static final RectF sTmpRect = new RectF();

    private DoubleGestureUtils() {
    }

    public static boolean isFrameworkSupportDoubleGesture() {
        try {
            Field activityRotationField = RemoteAnimationTarget.class.getDeclaredField(
                    DoubleGestureConstants.FIELD_ACTIVITY_ROTATION);
            return activityRotationField != null;
        } catch (Exception e) {
            // getDeclaredField throws when the field is absent, so that case is logged and
            // reported as false.
            LogUtils.e(TAG, "isFrameworkSupportDoubleGesture", e);
            return false;
        }
    }

    // out: the source bounds & result bounds
    public static void transformBounds(RectF out, int activityRotation, int touchRotation,
            float displayRatioWidth, float displayRatioHeight) {
        sTmpRect.set(out);
        // Activity at 90: the old top becomes the left, and x is mirrored against
        // displayRatioWidth. For example, with width 1080, (100,200,300,400) becomes
        // (200,780,400,980).
        if (activityRotation == Surface.ROTATION_90) {
            out.left = sTmpRect.top;
            out.top = displayRatioWidth - sTmpRect.right;
            out.right = sTmpRect.bottom;
            out.bottom = displayRatioWidth - sTmpRect.left;
        } else if (activityRotation == Surface.ROTATION_270) {
            // At 270 the mirror uses displayRatioHeight on the other axis: left is height minus
            // the old bottom, and top is the old left.
            out.left = displayRatioHeight - sTmpRect.bottom;
            out.top = sTmpRect.left;
            out.right = displayRatioHeight - sTmpRect.top;
            out.bottom = sTmpRect.right;
        } else if (activityRotation == Surface.ROTATION_0) {
            // With activity at 0, the rectangle rotates only when touch is at 90 or 270. Any other
            // activity rotation, including NONE_ROTATION, or a touch rotation of 0 or 180 leaves
            // out as passed.
            if (touchRotation == Surface.ROTATION_90) {
                out.left = displayRatioWidth - sTmpRect.bottom;
                out.top = sTmpRect.left;
                out.right = displayRatioWidth - sTmpRect.top;
                out.bottom = sTmpRect.right;
            } else if (touchRotation == Surface.ROTATION_270) {
                out.left = sTmpRect.top;
                out.top = displayRatioHeight - sTmpRect.right;
                out.right = sTmpRect.bottom;
                out.bottom = displayRatioHeight - sTmpRect.left;
            }
        }
    }

    public static void transformTargetBounds(RectF out, int activityRotation, int touchRotation,
            int displayHeight, float displayRatioWidth) {
        sTmpRect.set(out);
        // With activity at 0 and touch at 90, a height of 2400 maps (100,200,300,400) to
        // (2000,100,2200,300). Activity 90 or 270 is transformed only when touch is at 0.
        if (activityRotation == Surface.ROTATION_0) {
            if (touchRotation == Surface.ROTATION_90) {
                out.left = displayHeight - sTmpRect.bottom;
                out.top = sTmpRect.left;
                out.right = displayHeight - sTmpRect.top;
                out.bottom = sTmpRect.right;
            } else if (touchRotation == Surface.ROTATION_270) {
                out.left = sTmpRect.top;
                out.top = displayRatioWidth - sTmpRect.right;
                out.right = sTmpRect.bottom;
                out.bottom = displayRatioWidth - sTmpRect.left;
            }
        } else if (activityRotation == Surface.ROTATION_90) {
            if (touchRotation == Surface.ROTATION_0) {
                out.left = sTmpRect.top;
                out.top = displayHeight - sTmpRect.right;
                out.right = sTmpRect.bottom;
                out.bottom = displayHeight - sTmpRect.left;
            }
        } else if (activityRotation == Surface.ROTATION_270) {
            if (touchRotation == Surface.ROTATION_0) {
                out.left = displayRatioWidth - sTmpRect.bottom;
                out.top = sTmpRect.left;
                out.right = displayRatioWidth - sTmpRect.top;
                out.bottom = sTmpRect.right;
            }
        }
    }
}

/*
 * Maps rectangles between display orientations for the double-gesture path, and checks whether the
 * platform's RemoteAnimationTarget has an activityRotation field. Both transform methods rewrite
 * the passed RectF in place. Each first copies it into one static scratch rect, so every new edge
 * is computed from the untouched original. Any orientation pair they do not handle leaves the rect
 * as it was.
 */
package com.android.quickstep.vivo.doublegesture.util;

import android.graphics.RectF;
import android.view.RemoteAnimationTarget;
import android.view.Surface;

import com.android.launcher3.util.LogUtils;

import java.lang.reflect.Field;

public class DoubleGestureUtils {
    private static final String TAG = DoubleGestureConstants.LOG_PREFIX + "DoubleGestureUtils";
    private static final boolean DEBUG = false;

    /**
     * Scratch copy of the input rect, shared by both transform methods and overwritten at the
     * start of each call.
     */
    private static final RectF sTmpRect = new RectF();

    private DoubleGestureUtils() {
    }

    /**
     * Returns true only when the reflective lookup succeeds; a missing field throws
     * NoSuchFieldException, which is logged and yields false.
     */
    public static boolean isFrameworkSupportDoubleGesture() {
        try {
            Field field = RemoteAnimationTarget.class.getDeclaredField("activityRotation");
            if (field == null) return false;
            else return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "isFrameworkSupportDoubleGesture", e);
        }
        return false;
    }

    /**
     * transform bounds according to rotation and touchRotation
     * NOTE：width and height is contrary to landscape(rotation and touchRotation)
     */
    public static void transformBounds(RectF rect, int rotation, int touchRotation, float width, float height) {
        sTmpRect.set(rect);
        // Here rotation 90 and 270 ignore touchRotation. With height 200, ROTATION_270 maps
        // (10,20,30,60) to (200-60, 10, 200-20, 30), which is (140,10,180,30).
        if (rotation == Surface.ROTATION_270) {
            //change top <-> bottom (lt -> lb)
            rect.left = height - sTmpRect.bottom;
            rect.top = sTmpRect.left;

            //change top <-> bottom (rt -> rb)
            rect.right = height - sTmpRect.top;
            rect.bottom = sTmpRect.right;

        } else if (rotation == Surface.ROTATION_90) {
            //change left <-> right (lt -> rt)
            rect.left = sTmpRect.top;
            // Example with width 100: rect (10,20,30,60) becomes left 20, top 100-30=70, right 60,
            // bottom 100-10=90, so a 20x40 rect turns into 40x20.
            rect.top = width - sTmpRect.right;

            //change left <-> right (lb -> rb)
            rect.right = sTmpRect.bottom;
            rect.bottom = width - sTmpRect.left;

        } else {
            // With rotation 0, touch rotation 90 reuses the 270 mapping against width, and touch
            // rotation 270 reuses the 90 mapping against height. Every other pair, such as
            // rotation 180 or rotation 0 with touch 0, changes nothing.
            if (rotation == Surface.ROTATION_0 && touchRotation == Surface.ROTATION_90) {
                //change top <-> bottom (lt -> lb)
                rect.left = width - sTmpRect.bottom;
                rect.top = sTmpRect.left;

                //change top <-> bottom (rt -> rb)
                rect.right = width - sTmpRect.top;
                rect.bottom = sTmpRect.right;

            } else if (rotation == Surface.ROTATION_0 && touchRotation == Surface.ROTATION_270) {
                //change left <-> right (lt -> rt)
                rect.left = sTmpRect.top;
                rect.top = height - sTmpRect.right;

                //change left <-> right (lb -> rb)
                rect.right = sTmpRect.bottom;
                rect.bottom = height - sTmpRect.left;

            }
        }
    }

    /**
     * Uses the same mappings as transformBounds, except that rotation 90 and 270 apply only when
     * touchRotation is ROTATION_0. Any other touch rotation, and rotation 180 or an unknown value,
     * leave rect unchanged.
     */
    public static void transformTargetBounds(RectF rect, int rotation, int touchRotation, int width, float height) {
        sTmpRect.set(rect);
        switch (rotation) {
            case Surface.ROTATION_0: {
                if (touchRotation == Surface.ROTATION_90) {
                    rect.left = width - sTmpRect.bottom;
                    rect.top = sTmpRect.left;
                    rect.right = width - sTmpRect.top;
                    rect.bottom = sTmpRect.right;
                } else if (touchRotation == Surface.ROTATION_270) {
                    rect.left = sTmpRect.top;
                    rect.top = height - sTmpRect.right;
                    rect.right = sTmpRect.bottom;
                    rect.bottom = height - sTmpRect.left;
                }
                break;
            }
            case Surface.ROTATION_90: {
                if (touchRotation != Surface.ROTATION_0) break;
                rect.left = sTmpRect.top;
                rect.top = width - sTmpRect.right;
                rect.right = sTmpRect.bottom;
                rect.bottom = width - sTmpRect.left;
                break;
            }
            case Surface.ROTATION_270: {
                if (touchRotation != Surface.ROTATION_0) break;
                rect.left = height - sTmpRect.bottom;
                rect.top = sTmpRect.left;
                rect.right = height - sTmpRect.top;
                rect.bottom = sTmpRect.right;
                break;
            }
        }
    }

}

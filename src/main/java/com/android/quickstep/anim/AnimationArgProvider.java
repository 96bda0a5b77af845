/*
 * Holds one shared set of spring, fling and window fade and crop parameters, and refills it from a
 * type chosen earlier. setCurrentStatus must run first. It reads the strategy from
 * BackHomeAnimationHelper and combines it with the hotseat and toIcon flags to store one of six
 * type constants in static state. provide then writes the values for that type into the single
 * static AnimationArg and returns it, so every caller receives and shares the same object.
 * isHotseatIcon returns the flag recorded by the most recent setCurrentStatus call.
 */
package com.android.quickstep.anim;

import android.content.Context;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.BackHomeAnimationHelper;

public class AnimationArgProvider {
    private static final String TAG = "AnimationArgProvider";

    /**
     * Type codes 1 to 6, set by setCurrentStatus and matched in provide. The medium types come
     * from strategies 1 and 2, and the comfort types from any other strategy value.
     */
    public static int TYPE_MEDIUM_NORMAL_ICON = 1;
    public static int TYPE_MEDIUM_LAST_ICON = 2;
    public static int TYPE_MEDIUM_NON_ICON = 3;
    public static int TYPE_COMFORT_NORMAL_ICON = 4;
    public static int TYPE_COMFORT_LAST_ICON = 5;
    public static int TYPE_COMFORT_NON_ICON = 6;

    /**
     * Single instance reused by every provide call; its fields are overwritten in place and no new
     * object is created, so a holder of an earlier result sees the values change on the next
     * provide.
     */
    private static AnimationArg sAnimationArg = new AnimationArg();

    /**
     * Stays 0 until setCurrentStatus assigns a type, and 0 matches none of the type constants.
     */
    private static int sCurrentType;
    private static boolean sIsHotseatIcon;

    /**
     * Plain field holder filled by provide. Each spring is a ratio paired with a stiffness, each
     * axis has a fling friction, and the window alpha and crop each have a start ratio, an end
     * ratio and an interpolator.
     */
    public static class AnimationArg {
        // base
        public int type = -1;
        // scale
        public float scaleSpringDumpingRatio;
        public int scaleSpringStiffness;
        // fling X
        public float flingFrictionX;
        public float returnSpringDumpingRatioX;
        public int returnSpringStiffnessX;
        // fling Y
        public float flingFrictionY;
        public float returnSpringDumpingRatioY;
        public int returnSpringStiffnessY;
        // window alpha
        public float windowAlphaStartRatio;
        public float windowAlphaEndRatio;
        public Interpolator windowAlphaInterpolator;
        // window crop
        public float windowCropStartRatio;
        public float windowCropEndRatio;
        public Interpolator windowCropInterpolator;
    }

    public static boolean isHotseatIcon() {
        return sIsHotseatIcon;
    }

    /**
     * Fills the shared arg from sCurrentType and returns it. Each branch sets the scale values,
     * the X and Y fling and return values, and the window alpha values. If sCurrentType is still
     * 0, no branch runs, so only the crop fields are written and the others keep their earlier
     * values (zero and null on first use). Each call that reaches a branch creates new
     * PathInterpolator objects.
     */
    public static AnimationArg provide() {
        int type = sCurrentType;
        if (sAnimationArg.type == type) {
            return sAnimationArg;
        } else if (type == TYPE_MEDIUM_NORMAL_ICON) {
            sAnimationArg.scaleSpringDumpingRatio = 0.75f;
            sAnimationArg.scaleSpringStiffness = 240;

            sAnimationArg.flingFrictionX = 5f;
            sAnimationArg.returnSpringDumpingRatioX = 0.88f;
            sAnimationArg.returnSpringStiffnessX = 240;

            sAnimationArg.flingFrictionY = 5;
            sAnimationArg.returnSpringDumpingRatioY = 0.8f;
            sAnimationArg.returnSpringStiffnessY = 240;

            sAnimationArg.windowAlphaStartRatio = 0.5f;
            sAnimationArg.windowAlphaEndRatio = 1.0f;
            sAnimationArg.windowAlphaInterpolator = new PathInterpolator(0.3f, 0, 0.7f, 1f);
        } else if (type == TYPE_MEDIUM_LAST_ICON) {
            sAnimationArg.scaleSpringDumpingRatio = 0.7f;
            sAnimationArg.scaleSpringStiffness = 200;

            sAnimationArg.flingFrictionX = 5f;
            sAnimationArg.returnSpringDumpingRatioX = 0.7f;
            sAnimationArg.returnSpringStiffnessX = 200;

            sAnimationArg.flingFrictionY = 5;
            sAnimationArg.returnSpringDumpingRatioY = 0.7f;
            sAnimationArg.returnSpringStiffnessY = 200;

            sAnimationArg.windowAlphaStartRatio = 0.5f;
            sAnimationArg.windowAlphaEndRatio = 1.0f;
            sAnimationArg.windowAlphaInterpolator = new PathInterpolator(0.3f, 0, 0.7f, 1f);
        } else if (type == TYPE_MEDIUM_NON_ICON) {
            sAnimationArg.scaleSpringDumpingRatio = 0.75f;
            sAnimationArg.scaleSpringStiffness = 200;

            sAnimationArg.flingFrictionX = 5f;
            sAnimationArg.returnSpringDumpingRatioX = 0.8f;
            sAnimationArg.returnSpringStiffnessX = 200;

            sAnimationArg.flingFrictionY = 5;
            sAnimationArg.returnSpringDumpingRatioY = 0.8f;
            sAnimationArg.returnSpringStiffnessY = 200;

            sAnimationArg.windowAlphaStartRatio = 0.5f;
            sAnimationArg.windowAlphaEndRatio = 1.0f;
            sAnimationArg.windowAlphaInterpolator = new PathInterpolator(0, 0f, 1f, 1f);
        } else if (type == TYPE_COMFORT_NORMAL_ICON) {
            sAnimationArg.scaleSpringDumpingRatio = 0.8f;
            sAnimationArg.scaleSpringStiffness = 160;

            sAnimationArg.flingFrictionX = 5f;
            sAnimationArg.returnSpringDumpingRatioX = 0.85f;
            sAnimationArg.returnSpringStiffnessX = 160;

            sAnimationArg.flingFrictionY = 5f;
            sAnimationArg.returnSpringDumpingRatioY = 0.85f;
            sAnimationArg.returnSpringStiffnessY = 160;

            sAnimationArg.windowAlphaStartRatio = 0.6f;
            sAnimationArg.windowAlphaEndRatio = 1.0f;
            sAnimationArg.windowAlphaInterpolator = new PathInterpolator(0.3f, 0, 0.7f, 1f);
        } else if (type == TYPE_COMFORT_LAST_ICON) {
            sAnimationArg.scaleSpringDumpingRatio = 0.8f;
            sAnimationArg.scaleSpringStiffness = 130;

            sAnimationArg.flingFrictionX = 5f;
            sAnimationArg.returnSpringDumpingRatioX = 0.8f;
            sAnimationArg.returnSpringStiffnessX = 130;

            // The Y friction here is 1.69, while every other type uses 5.
            sAnimationArg.flingFrictionY = 1.69f;
            sAnimationArg.returnSpringDumpingRatioY = 0.8f;
            sAnimationArg.returnSpringStiffnessY = 130;

            sAnimationArg.windowAlphaStartRatio = 0.6f;
            sAnimationArg.windowAlphaEndRatio = 1.0f;
            sAnimationArg.windowAlphaInterpolator = new PathInterpolator(0.3f, 0, 0.7f, 1f);
        } else if (type == TYPE_COMFORT_NON_ICON) {
            sAnimationArg.scaleSpringDumpingRatio = 0.8f;
            sAnimationArg.scaleSpringStiffness = 160;

            sAnimationArg.flingFrictionX = 5f;
            sAnimationArg.returnSpringDumpingRatioX = 0.85f;
            sAnimationArg.returnSpringStiffnessX = 160;

            sAnimationArg.flingFrictionY = 5f;
            sAnimationArg.returnSpringDumpingRatioY = 0.85f;
            sAnimationArg.returnSpringStiffnessY = 160;

            sAnimationArg.windowAlphaStartRatio = 0.5f;
            sAnimationArg.windowAlphaEndRatio = 1.0f;
            sAnimationArg.windowAlphaInterpolator = new PathInterpolator(0, 0f, 1f, 1f);
        }

        // Written after whichever branch ran, so every call that reaches this point gets crop
        // ratios 0.0 to 0.9 and the same curve, whatever the type.
        sAnimationArg.windowCropStartRatio = 0.0f;
        sAnimationArg.windowCropEndRatio = 0.9f;
        sAnimationArg.windowCropInterpolator = new PathInterpolator(0.3f, 0.3f, 0.3f, 1.0f);

        return sAnimationArg;
    }

    /**
     * Records the hotseat flag and picks the type that provide will use. A strategy of 1 or 2
     * selects the medium set, and any other value selects the comfort set. When toIcon is false
     * the result is the NON_ICON type; otherwise isHotseatIcon chooses LAST_ICON over NORMAL_ICON.
     * Example: strategy 3, toIcon true and isHotseatIcon false give TYPE_COMFORT_NORMAL_ICON (4).
     */
    public static void setCurrentStatus(Context ctx, boolean isHotseatIcon, boolean toIcon) {
        sIsHotseatIcon = isHotseatIcon;

        int strategy = BackHomeAnimationHelper.getInstance(ctx).getStrategy();
        if (strategy == 1) {
            if (toIcon) {
                sCurrentType = isHotseatIcon ? TYPE_MEDIUM_LAST_ICON : TYPE_MEDIUM_NORMAL_ICON;
            } else {
                sCurrentType = TYPE_MEDIUM_NON_ICON;
            }
        } else if (strategy == 2) {
            if (toIcon) {
                sCurrentType = isHotseatIcon ? TYPE_MEDIUM_LAST_ICON : TYPE_MEDIUM_NORMAL_ICON;
            } else {
                sCurrentType = TYPE_MEDIUM_NON_ICON;
            }
        } else {
            if (toIcon) {
                sCurrentType = isHotseatIcon ? TYPE_COMFORT_LAST_ICON : TYPE_COMFORT_NORMAL_ICON;
            } else {
                sCurrentType = TYPE_COMFORT_NON_ICON;
            }
        }

        // Logs the inputs together with the chosen type, so the selection can be traced to the
        // strategy value.
        LogUtils.i(TAG, "setCurrentStatus: isHotseatIcon=" + isHotseatIcon + " toIcon=" + toIcon +
                " strategy=" + strategy + " sCurrentType=" + sCurrentType);
    }

}

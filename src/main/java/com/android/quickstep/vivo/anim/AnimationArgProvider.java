/*
 * Chooses one of six preset groups of animation parameters and hands them out through a single
 * shared AnimationArg. setCurrentStatus has to run first: it stores the hotseat flag and maps the
 * strategy from BackHomeAnimationHelper, plus whether the window returns to an icon, onto a TYPE_
 * constant held in sCurrentType. provide() then writes that preset's spring, friction and alpha
 * values into the one static AnimationArg, adds crop values common to every preset, and returns
 * it, so all callers share the same mutable object.
 */
package com.android.quickstep.vivo.anim;

import android.content.Context;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.BackHomeAnimationHelper;

/**
 * 返回堆栈处动画参数获取
 */
public class AnimationArgProvider {
    /**
     * Plain mutable holder of tuning values; provide() fills one shared instance, so a field
     * changed by one caller is seen by the next.
     */
    public static class AnimationArg {
        // <editor-fold desc="common configurations">
        public int type = -1;

        public float windowAlphaStartRatio; // 渐变起始处alpha值
        public float windowAlphaEndRatio; // 渐变结束处alpha值
        public Interpolator windowAlphaInterpolator; // 渐变过程插值

        public float windowCropStartRatio; // 裁剪起始处
        public float windowCropEndRatio; // 裁剪结束处
        public Interpolator windowCropInterpolator; // 裁剪过程插值
        // </editor-fold>

        // <editor-fold desc="for icon back">
        public int scaleSpringStiffness; // 刚度, for 回到icon时的scale过程
        public float scaleSpringDumpingRatio; // 阻尼比, for 回到icon时的scale过程
        public float flingFrictionY; // 摩擦力, Y方向使用
        public int returnSpringStiffnessY; // 刚度, 手势释放后恢复至原位时的Y方向弹簧动画
        public float returnSpringDumpingRatioY; // 阻尼比, 手势释放后恢复至原位时的Y方向弹簧动画
        public float flingFrictionX; // X方向使用
        public int returnSpringStiffnessX; // 刚度, 手势释放后恢复至原位时的X方向弹簧动画
        public float returnSpringDumpingRatioX; // 阻尼比, 手势释放后恢复至原位时的X方向弹簧动画
        // </editor-fold>
    }

    private static final String TAG = "AnimationArgProvider";

    /**
     * Preset identifiers compared against sCurrentType; the MEDIUM three are picked for strategies
     * 1 and 2 and the COMFORT three for any other strategy, and within each group the choice is
     * normal icon, hotseat icon or no icon.
     */
    public static int TYPE_MEDIUM_NORMAL_ICON = 1;
    public static int TYPE_MEDIUM_LAST_ICON = 2;
    public static int TYPE_MEDIUM_NON_ICON = 3;
    public static int TYPE_COMFORT_NORMAL_ICON = 4;
    public static int TYPE_COMFORT_LAST_ICON = 5;
    public static int TYPE_COMFORT_NON_ICON = 6;

    /**
     * Single instance reused across calls; provide() overwrites its fields in place instead of
     * creating a new object.
     */
    private static AnimationArg sAnimationArg = new AnimationArg();
    /**
     * Assigned only by setCurrentStatus; before the first call it is 0, which matches no preset,
     * so provide() would then set only the crop fields.
     */
    private static int sCurrentType;
    /**
     * Hotseat flag from the most recent setCurrentStatus call, read back through isHotseatIcon.
     */
    private static boolean sIsHotseatIcon;

    public static boolean isHotseatIcon() {
        return sIsHotseatIcon;
    }

    /**
     * Returns the shared arg untouched when its type field already equals sCurrentType; otherwise
     * the preset for sCurrentType is written into it before it is returned.
     */
    public static AnimationArg provide() {
        if (sAnimationArg.type == sCurrentType) {
            return sAnimationArg;
        } else {
            // 设置不同情况下的默认值
            if (sCurrentType == TYPE_MEDIUM_NORMAL_ICON) {
                sAnimationArg.scaleSpringStiffness = 240;
                sAnimationArg.scaleSpringDumpingRatio = 0.75f;
                sAnimationArg.flingFrictionX = 5f;
                sAnimationArg.returnSpringStiffnessX = 240;
                sAnimationArg.returnSpringDumpingRatioX = 0.88f;
                sAnimationArg.flingFrictionY = 5f;
                sAnimationArg.returnSpringStiffnessY = 240;
                sAnimationArg.returnSpringDumpingRatioY = 0.80f;

                sAnimationArg.windowAlphaStartRatio = 0.5f;
                sAnimationArg.windowAlphaEndRatio = 1.0f;
                // Cubic Bezier curve with control points (0.3, 0) and (0.7, 1), so alpha changes
                // slowly at both ends of its 0.5 to 1.0 range and fastest in the middle.
                sAnimationArg.windowAlphaInterpolator = new PathInterpolator(0.3f, 0, 0.7f, 1.0f);
            } else if (sCurrentType == TYPE_MEDIUM_LAST_ICON) {
                sAnimationArg.scaleSpringStiffness = 200;
                sAnimationArg.scaleSpringDumpingRatio = 0.70f;
                sAnimationArg.flingFrictionX = 5f;
                sAnimationArg.returnSpringStiffnessX = 200;
                sAnimationArg.returnSpringDumpingRatioX = 0.70f;
                sAnimationArg.flingFrictionY = 5f;
                sAnimationArg.returnSpringStiffnessY = 200;
                sAnimationArg.returnSpringDumpingRatioY = 0.70f;

                sAnimationArg.windowAlphaStartRatio = 0.5f;
                sAnimationArg.windowAlphaEndRatio = 1.0f;
                sAnimationArg.windowAlphaInterpolator = new PathInterpolator(0.3f, 0, 0.7f, 1.0f);
            } else if (sCurrentType == TYPE_MEDIUM_NON_ICON) {
                sAnimationArg.scaleSpringStiffness = 200;
                sAnimationArg.scaleSpringDumpingRatio = 0.75f;
                sAnimationArg.flingFrictionX = 5f;
                sAnimationArg.returnSpringStiffnessX = 200;
                sAnimationArg.returnSpringDumpingRatioX = 0.80f;
                sAnimationArg.flingFrictionY = 5f;
                sAnimationArg.returnSpringStiffnessY = 200;
                sAnimationArg.returnSpringDumpingRatioY = 0.80f;

                sAnimationArg.windowAlphaStartRatio = 0.5f;
                sAnimationArg.windowAlphaEndRatio = 1.0f;
                // Control points (0, 0) and (1, 1) make this curve linear, so alpha rises evenly
                // from 0.5 to 1.0 when the window does not return to an icon.
                sAnimationArg.windowAlphaInterpolator = new PathInterpolator(0, 0, 1.0f, 1.0f);
            } else if (sCurrentType == TYPE_COMFORT_NORMAL_ICON) {
                sAnimationArg.scaleSpringStiffness = 160;
                sAnimationArg.scaleSpringDumpingRatio = 0.80f;
                sAnimationArg.flingFrictionX = 5f;
                sAnimationArg.returnSpringStiffnessX = 160;
                sAnimationArg.returnSpringDumpingRatioX = 0.85f;
                sAnimationArg.flingFrictionY = 5f;
                sAnimationArg.returnSpringStiffnessY = 160;
                sAnimationArg.returnSpringDumpingRatioY = 0.85f;

                sAnimationArg.windowAlphaStartRatio = 0.6f;
                sAnimationArg.windowAlphaEndRatio = 1.0f;
                sAnimationArg.windowAlphaInterpolator = new PathInterpolator(0.3f, 0, 0.7f, 1.0f);
            } else if (sCurrentType == TYPE_COMFORT_LAST_ICON) {
                sAnimationArg.scaleSpringStiffness = 130;
                sAnimationArg.scaleSpringDumpingRatio = 0.80f;
                sAnimationArg.flingFrictionX = 5f;
                sAnimationArg.returnSpringStiffnessX = 130;
                sAnimationArg.returnSpringDumpingRatioX = 0.8f;
                // Only preset whose Y friction is 1.69 instead of the 5 used by every other
                // preset.
                sAnimationArg.flingFrictionY = 1.69f;
                sAnimationArg.returnSpringStiffnessY = 130;
                sAnimationArg.returnSpringDumpingRatioY = 0.8f;

                sAnimationArg.windowAlphaStartRatio = 0.6f;
                sAnimationArg.windowAlphaEndRatio = 1.0f;
                sAnimationArg.windowAlphaInterpolator = new PathInterpolator(0.3f, 0, 0.7f, 1.0f);
            } else if (sCurrentType == TYPE_COMFORT_NON_ICON) {
                sAnimationArg.scaleSpringStiffness = 160;
                sAnimationArg.scaleSpringDumpingRatio = 0.80f;
                sAnimationArg.flingFrictionX = 5f;
                sAnimationArg.returnSpringStiffnessX = 160;
                sAnimationArg.returnSpringDumpingRatioX = 0.85f;
                sAnimationArg.flingFrictionY = 5f;
                sAnimationArg.returnSpringStiffnessY = 160;
                sAnimationArg.returnSpringDumpingRatioY = 0.85f;

                sAnimationArg.windowAlphaStartRatio = 0.5f;
                sAnimationArg.windowAlphaEndRatio = 1.0f;
                sAnimationArg.windowAlphaInterpolator = new PathInterpolator(0, 0, 1.0f, 1.0f);
            }
            // Crop values are set after the preset branches in every case, including an unmatched
            // sCurrentType, so all six presets share them.
            sAnimationArg.windowCropStartRatio = 0;
            sAnimationArg.windowCropEndRatio = 0.9f;
            sAnimationArg.windowCropInterpolator = new PathInterpolator(0.3f, 0.3f, 0.3f, 1.0f);
            return sAnimationArg;
        }
    }
    /**
     * Call before provide() so the next provide() sees the new type. Strategies 1 and 2 both lead
     * to MEDIUM presets and any other value to COMFORT presets; for example strategy 2 with toIcon
     * true and isHotseatIcon true gives TYPE_MEDIUM_LAST_ICON, so provide() then sets scale
     * stiffness 200 and damping ratio 0.70.
     */
    public static void setCurrentStatus(Context context, boolean isHotseatIcon, boolean toIcon /*归家后是否是回到icon*/) {
        int currentType;
        // Stored before the type is derived, so isHotseatIcon reflects this call even when toIcon
        // is false and the flag plays no part in the type choice.
        sIsHotseatIcon = isHotseatIcon;
        int strategy = BackHomeAnimationHelper.getInstance(context).getStrategy();
        if (strategy == 1) {
            if (toIcon) {
                if (!isHotseatIcon) {
                    currentType = TYPE_MEDIUM_NORMAL_ICON;
                } else {
                    currentType = TYPE_MEDIUM_LAST_ICON;
                }
            } else {
                currentType = TYPE_MEDIUM_NON_ICON;
            }
        } else if (strategy != 2) {
            if (toIcon) {
                if (!isHotseatIcon) {
                    currentType = TYPE_COMFORT_NORMAL_ICON;
                } else {
                    currentType = TYPE_COMFORT_LAST_ICON;
                }
            } else {
                currentType = TYPE_COMFORT_NON_ICON;
            }
        } else {
            // Same mapping as strategy 1, written with the toIcon test inverted.
            if (!toIcon) {
                currentType = TYPE_MEDIUM_NON_ICON;
            } else {
                if (!isHotseatIcon) {
                    currentType = TYPE_MEDIUM_NORMAL_ICON;
                } else {
                    currentType = TYPE_MEDIUM_LAST_ICON;
                }
            }
        }
        sCurrentType = currentType;
        LogUtils.i(TAG, "setCurrentStatus: isHotseatIcon=" + isHotseatIcon + " toIcon=" + toIcon + " strategy=" + strategy + " sCurrentType=" + sCurrentType);
    }
}

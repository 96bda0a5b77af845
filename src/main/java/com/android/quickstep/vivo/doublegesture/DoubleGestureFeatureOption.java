/*
 * Holds global switches and constants for the double-gesture feature; ENABLED is set once, when
 * the class is initialized, from the framework support check, and it stays writable.
 */
package com.android.quickstep.vivo.doublegesture;

import com.android.quickstep.vivo.doublegesture.util.DoubleGestureUtils;

public class DoubleGestureFeatureOption {
    // 双手势开关
    public static boolean ENABLED = DoubleGestureUtils.isFrameworkSupportDoubleGesture();

    // debug开关
    public static final boolean DEBUG = true;

    // spring动画缩放系数
    public static final float SPRING_ANIM_SCALE = 1f;

    // 双手势超时时间
    public static final int DOUBLE_GESTURE_TIMEOUT = 2000;

}

/*
 * Feature switches for swipe-up animation behaviour, plus scaling factors for simulated gesture
 * velocities.
 */
package com.android.quickstep.vivo.gesture;

public class GestureConfig {
    //手势上滑是否使用wallpaper对应的RemoteAnimationTarget，上滑壁纸跟手
    public static final boolean USE_WALLPAPER_REMOTE_ANIM_TARGET = false;
    //上滑丝滑退出已启动的应用
    public static final boolean SMOOTHLY_SWIPE_UP = true;
    //横屏退出横屏App时，无需旋转的情况
    public static final boolean LANDSCAPE_EXIT_WITHOUT_ROTATION_AVAILABLE = true;

    /**
     * 模拟进入和退出App过程时，传入速度velocityPxPerMs的系数
     */
    public static float ENTER_APP_VELOCITY_RATIO = 1.0f;
    /**
     * Unlike the switches, both ratios are non-final statics that can be reassigned at run time.
     */
    public static float EXIT_APP_VELOCITY_RATIO = 1.0f;
}

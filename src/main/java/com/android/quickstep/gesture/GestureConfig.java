package com.android.quickstep.gesture;

/**
 * 动画控制配置类
 */
public class GestureConfig {

    /**
     * Compile-time constants, so branches that test them are fixed at build time; changing one
     * needs a rebuild, unlike the mutable ratios below.
     */
    public static final boolean SMOOTHLY_SWIPE_UP = true;

    public static final boolean LANDSCAPE_EXIT_WITHOUT_ROTATION_AVAILABLE = true;

    public static final boolean USE_WALLPAPER_REMOTE_ANIM_TARGET = false;

    /**
     * 启动应用进入最近任务速度系数
     * 1.0:不乘系数，<1.0:降低速度
     */
    public static float ENTER_APP_VELOCITY_RATIO = 1.0f;

    /**
     * 退出应用到应用页面是，上滑速度系数
     */
    public static float EXIT_APP_VELOCITY_RATIO = 1.0f;

    /**
     * The broadcasts that tell SystemUI a navigation gesture started and ended, with whether it
     * started as a vertical swipe and where it ended.
     */
    public static final String ACTION_GESTURE_START = "com.vivo.upslide.intent.action.GESTURE_START";
    public static final String ACTION_GESTURE_END = "com.vivo.upslide.intent.action.GESTURE_END";
    public static final String EXTRA_VERTICAL_SWIPE = "vertical_swipe";
    public static final String EXTRA_END_TARGET = "end_target";
    public static final String SYSTEM_UI_PACKAGE = "com.android.systemui";
}

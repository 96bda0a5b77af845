package com.android.quickstep.vivo.doublegesture.bean;

/**
 * These are the states passed to IStateCallback; RESET is where every tracked app start ends.
 */
public enum DoubleGestureState {
    // 双手势归位状态
    RESET,
    // 启动横屏app
    LANDSCAPE_APP_OPENING,
    // 启动横屏app成功
    LANDSCAPE_APP_OPENED,
    // 切换其他app
    SWITCHING_APP,
    // 切换其他app成功
    SWITCH_APP_ROTATED,
}

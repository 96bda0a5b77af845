package com.android.quickstep.vivo.doublegesture.bean;

//========================================================
// Gesture Bar Enums
//========================================================
public enum DoubleGestureBarState {
    // 未知、控制不侧边手势条
    UNKNOWN,
    // 禁用侧边手势条
    DISABLED,
    // 启用侧边手势条
    ENABLED,
}

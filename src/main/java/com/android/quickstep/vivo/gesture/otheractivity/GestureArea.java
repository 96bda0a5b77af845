package com.android.quickstep.vivo.gesture.otheractivity;

/**
 * 判断当前手势落在哪个区域的枚举类型。
 */
public enum GestureArea {
    /**
     * 应用区域。
     */
    APP,
    /**
     * 最近任务区域。
     */
    RECENTS,
    /**
     * 桌面区域。
     */
    HOME
}

package com.android.quickstep.vivo.doublegesture.bean;

/**
 * NONE is the idle value that reset() restores after each handled start.
 */
public enum StartAppSource {
    NONE,
    // 点击图标启动app
    LAUNCHER_SHORTCUT_CLICK,
    // 切换app
    SWITCH_APP,
    // 点击task view
    TASK_VIEW_CLICK,
}

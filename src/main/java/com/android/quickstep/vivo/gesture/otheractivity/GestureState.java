package com.android.quickstep.vivo.gesture.otheractivity;

/**
 * 应用手势变化的枚举。
 */
public enum GestureState {
    /**
     * 初始未滑动状态。
     */
    STATE_IN_APP,
    /**
     * 单个任务卡片（即顶部窗口）随手势进行位移的状态。
     */
    STATE_SINGLE_TASK_MOVING,
    /**
     * 多个任务卡片随手势进行位移的状态。
     */
    STATE_MULTIPLE_TASK_MOVING,
    /**
     * 前往桌面的动画状态。
     */
    STATE_TO_HOME_ANIMATING,
    /**
     * 前往多任务界面的动画状态。
     */
    STATE_TO_RECENTS_ANIMATING,
    /**
     * 返回应用的动画状态。
     */
    STATE_TO_APP_ANIMATING,
    /**
     * 单任务动画被中断后的动画状态。
     */
    STATE_BREAK_ANIMATING_SINGLE,
    /**
     * 多任务动画被中断后的动画状态。
     */
    STATE_BREAK_ANIMATING_MULTI,
}

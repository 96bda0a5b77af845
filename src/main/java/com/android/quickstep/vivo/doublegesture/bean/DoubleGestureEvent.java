package com.android.quickstep.vivo.doublegesture.bean;

/**
 * Events are routed through DoubleGestureStateManager.onEvent; values with no case there fall to
 * its default branch and are only logged.
 */
public enum DoubleGestureEvent {
    // 启动app
    START_APP,
    // 开始执行app启动动画
    START_APP_ANIM_START,
    // launcher过渡动画结束
    LAUNCHER_TRANSITION_FINISH,
    // recents动画开始
    RECENTS_ANIM_START,
    // recents动画结束
    RECENTS_ANIM_FINISH,
    // recents动画取消
    RECENTS_ANIM_CANCELED,
    // 切换其他app结束
    SWITCH_APP_FINISH,
    // 点击taskView启动task结束
    TASK_LAUNCH_FINISH,
    // 手势输入开始
    GESTURE_INPUT_START,
    // 手势输入结束
    GESTURE_INPUT_END,
    // 手势点击事件
    GESTURE_TAP,
    // app之间切换动画开始
    APP_TO_APP_ANIMATION_START,
    // app之间切换动画结束
    APP_TO_APP_ANIMATION_END,
    // 任务出现
    TASK_APPEARED
}

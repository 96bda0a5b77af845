/*
 * Gesture phases: in-app, dragging one or several tasks, animating toward home, recents or app,
 * and break animations.
 */
package com.android.quickstep.gesture.otheractivity;

public enum GestureState {
    STATE_IN_APP,
    STATE_SINGLE_TASK_MOVING,
    STATE_MULTIPLE_TASK_MOVING,
    STATE_TO_HOME_ANIMATING,
    STATE_TO_RECENTS_ANIMATING,
    STATE_TO_APP_ANIMATING,
    STATE_BREAK_ANIMATING_SINGLE,
    STATE_BREAK_ANIMATING_MULTI
}

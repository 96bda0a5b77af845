/*
 * Declares the callbacks that a gesture input consumer sends to a gesture processor: a touch down
 * with the starting bounds, the chosen swipe direction, per-move progress and bounds, pause
 * changes, the end target with velocities, a tap, and an animation reset that returns a flag.
 */
package com.android.quickstep.vivo.gesture.launcher;

import android.graphics.RectF;

import com.android.quickstep.vivo.gesture.GestureEndTarget;
import com.android.quickstep.vivo.gesture.GestureSwipeDirection;

public interface ILauncherGestureProcessor {
    void onMotionDown(boolean isInOverview, boolean disableQuickSwitch, RectF curAppRectF, boolean isSupportFullyGesture);

    void onGestureStarted(GestureSwipeDirection direction);

    void updateCurrentAppBounds(float swipeUpRatio, RectF curAppRectF);

    void onMotionPauseChanged(boolean isPaused);

    void onGestureEnd(GestureEndTarget endTarget, float velocityX, float velocityY);

    void onMotionTap();

    boolean resetAnim();
}

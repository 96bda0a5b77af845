/*
 * Defines the callbacks a launcher-side gesture tracker sends as a touch gesture runs: the down,
 * each change of pause state, a tap, the chosen swipe direction, the running progress and window
 * rect, and the final target with its fling velocity.
 */
package com.android.quickstep.gesture.launcher;

import android.graphics.RectF;

import com.android.quickstep.gesture.GestureEndTarget;
import com.android.quickstep.gesture.GestureSwipeDirection;

public interface ILauncherGestureProcessor {
    void onMotionDown(boolean flingAfterDeferredAnimation, boolean clearRecentOnHome, RectF frameAnim, boolean isEnterOverviewAnyway);

    void onMotionPauseChanged(boolean isPaused);

    void onMotionTap();

    void onGestureStarted(GestureSwipeDirection gestureSwipeDirection);

    void updateCurrentAppBounds(float ratio, RectF currentRectF);

    void onGestureEnd(GestureEndTarget target, float xVelocity, float yVelocity);

    boolean resetAnim();
}

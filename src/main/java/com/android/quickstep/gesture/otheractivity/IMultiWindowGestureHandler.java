/*
 * Contract for a multi-window gesture handler: it takes touch events, pause and start notices,
 * blur progress and home bounds, and may replace the computed gesture end target.
 */
package com.android.quickstep.gesture.otheractivity;

import android.view.MotionEvent;

import com.android.quickstep.gesture.GestureEndTarget;

public interface IMultiWindowGestureHandler {
    void handleTouchEvent(MotionEvent motionEvent);

    void setIsPaused(boolean z);

    void onGestureStarted();

    void onAppToHomeStart();

    void showBlurIfNeed(float f);

    void updateHomeBounds(float width,float height);

    GestureEndTarget calculateGestureEndTarget(GestureEndTarget gestureEndTarget);

    void isAppToAppAnimationRunning(boolean z);

    void onAnimationEnd();
}

/*
 * Contract for multi-window gesture handling: it consumes touch events, follows the pause and
 * app-to-app animation state, shows blur, sizes home bounds and may adjust the gesture's end
 * target.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.view.MotionEvent;

import com.android.quickstep.vivo.gesture.GestureEndTarget;

public interface IMultiWindowGestureHandler {
    void handleTouchEvent(MotionEvent event);

    void isAppToAppAnimationRunning(boolean isAppToAppAnimationRunning);

    void setIsPaused(boolean isPaused);

    void showBlurIfNeed(float alpha);

    void updateHomeBounds(float containerWidth, float containerHeight);

    /**
     * Receives the end target computed so far and returns the target to use.
     */
    GestureEndTarget calculateGestureEndTarget(GestureEndTarget endTarget);
}

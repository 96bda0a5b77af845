/*
 * Contract for handling a gesture that starts over another app. It is driven by motion down, tap,
 * gesture start, pause change and gesture end. Motion down supplies the running task, a listener
 * for home stack bounds and a callback for recents animation outcomes.
 */
package com.android.quickstep.gesture.otheractivity;

import android.app.ActivityManager;
import android.graphics.RectF;

import com.android.quickstep.gesture.GestureEndTarget;
import com.android.quickstep.gesture.GestureSwipeDirection;

public interface IOtherActivityGestureProcessor {
    void onMotionDown(boolean reLoadTarget,boolean windowTransition, boolean handlingAtVSync, ActivityManager.RunningTaskInfo runningTaskInfo, HomeStackBoundsListener listener, RecentsAnimationCallback callback);

    void updateCurrentAppBounds(RectF homeStackBounds, GestureArea gestureArea);

    void onMotionTap();

    void onGestureStarted(GestureSwipeDirection gestureSwipeDirection, IMultiWindowGestureHandler iMultiWindowGestureHandler);

    void onMotionPauseChanged(boolean pause);

    void onGestureEnded(GestureEndTarget gestureEndTarget, float downX, float downY, float endX, float endY);

    /**
     * Every method has an empty default, so implementers override only the outcomes they care
     * about.
     */
    interface RecentsAnimationCallback {
        default void onRecentsAnimationStarted() {
        }

        default void onRecentsAnimationToApp() {
        }

        default void onRecentsAnimationToHome() {

        }

        default void onRecentsAnimationCancelled() {

        }
    }

    /**
     * Receives the home stack bounds once they are known.
     */
    interface HomeStackBoundsListener {
        void onHomeStackBounds(RectF homeStackBounds);
    }

}

/*
 * Callbacks that a gesture consumer implements. The swipe and event checks each receive the shared
 * GestureTracker, which holds the gesture's points, spans and velocities. The remaining methods
 * report the detector area, threshold, root-view location and interaction state.
 */
package app.gesture;

import android.graphics.Rect;

public interface GestureListener {
    boolean canHandleEvent(GestureTracker gestureTracker);

    void getDetectorArea(Rect rect);

    int getDetectorThresholdValue();

    void getLocationInRootView(int[] location);

    boolean isHotseatVisible();

    boolean isInteractive();

    boolean isSwipeValid(GestureTracker gestureTracker);

    boolean onSwipeEnd(GestureTracker gestureTracker);

    boolean onSwipeMove(GestureTracker gestureTracker);

    boolean onSwipeStart(GestureTracker gestureTracker);

    boolean setInterceptMode(boolean enabled);

    boolean shouldInterceptEvent(GestureTracker gestureTracker);
}

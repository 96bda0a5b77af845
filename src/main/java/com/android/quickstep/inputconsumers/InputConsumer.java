package com.android.quickstep.inputconsumers;

import android.view.MotionEvent;

import com.android.quickstep.SysUINavigationMode;

/**
 * Handles the touches of one gesture on the navigation bar / gesture bar area. The service picks
 * one consumer per gesture and hands it every motion event of that gesture.
 */
public interface InputConsumer {

    /**
     * @return the bit flags that name this consumer's kind.
     */
    int getType();

    /**
     * Gets every event of the gesture from down to up or cancel; after up or cancel the service
     * drops the consumer.
     */
    void onMotionEvent(MotionEvent ev);

    /**
     * @return the gesture-bar key area this consumer serves.
     */
    default int getKeyIndex() {
        // KEY_INDEX_UNKNOWN for consumers that are not tied to a key area.
        return SysUINavigationMode.KEY_INDEX_UNKNOWN;
    }

    /**
     * Runs the action of this consumer's key area once its gesture is recognised.
     */
    default void performFunction() {
    }

    /**
     * @return whether the key area of this consumer is switched off by the user.
     */
    default boolean isDisabled() {
        // Returning true makes the service ignore the whole gesture before it starts.
        return false;
    }

    /**
     * @return whether a wrapping consumer may take over the gesture from this one.
     */
    default boolean allowInterceptByParent() {
        // A DelegateInputConsumer passes this check on from its delegate.
        return true;
    }

    /**
     * Adapts the swipe angles to the screen edge or rotation the gesture starts from.
     */
    default void updateSwipeAngle(int direction) {
    }

    default void setInputProducer(IInputProducer inputProducer) {
    }

    default void setDisableHorizontalSwipe(boolean disableHorizontalSwipe) {
    }

    /**
     * @return whether the consumer keeps its recents animation in the swipe state shared with the
     * next gesture.
     */
    default boolean useSharedSwipeState() {
        return false;
    }
}

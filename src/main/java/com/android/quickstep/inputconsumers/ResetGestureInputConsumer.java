/*
 * Ignores every event except a down and forwards nothing. On a down, it clears the shared swipe
 * state, passing false, only when an earlier gesture's listener is still registered.
 */
package com.android.quickstep.inputconsumers;

import android.view.MotionEvent;

import com.android.quickstep.SwipeSharedState;

/**
 * 按下时若上一次手势仍有活动的监听，清理其状态
 */
public class ResetGestureInputConsumer implements InputConsumer {

    private final SwipeSharedState mSwipeSharedState;

    public ResetGestureInputConsumer(SwipeSharedState sharedState) {
        mSwipeSharedState = sharedState;
    }

    @Override
    public int getType() {
        return 256;
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        // The action is unmasked, so secondary-pointer downs are ignored.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mSwipeSharedState.getActiveListener() != null) {
                // Clean up the previous gesture if any
                mSwipeSharedState.clearAllState(false);
            }
        }
    }
}

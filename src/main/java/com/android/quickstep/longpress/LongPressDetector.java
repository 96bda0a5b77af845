/*
 * Turns a held touch into a long-press state after a 150 ms delay and then consumes the rest of
 * that touch stream. checkForLongPress posts a shared runnable on the main looper, and
 * removeLongPressCallback withdraws it before it fires. When the runnable fires, it notifies the
 * listener, and handleMotionEvent then returns true for each event until an up or cancel. That
 * final event is also consumed and clears the state. mAllowLongPress gates every entry point,
 * including the runnable at the moment it runs.
 */
package com.android.quickstep.longpress;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.android.launcher3.util.LogUtils;

import log2.Logger;

public class LongPressDetector {

    private static final String TAG = "LongPressDetector";
    private static final boolean DEBUG = Logger.isLoggable;
    /**
     * Delay in milliseconds between checkForLongPress and the long press firing.
     */
    private static final int LONG_PRESS_TIMEOUT = 150;

    /**
     * Bound to the main looper, so the runnable always runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mAllowLongPress = true;
    private boolean mLongPressed;

    private ConsumerLongPressedListener mLongPressedListener;
    private CheckForLongPress mPendingCheckForLongPress;

    public void checkForLongPress() {
        if (!mAllowLongPress) {
            return;
        }
        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }
        // Cleared before posting, so handleMotionEvent consumes nothing until this post fires.
        mLongPressed = false;
        mHandler.postDelayed(mPendingCheckForLongPress, LONG_PRESS_TIMEOUT);
        if (DEBUG) {
            LogUtils.d(TAG, "checkForLongPress");
        }
    }

    /**
     * return value indicate the consume status
     */
    public boolean handleMotionEvent(MotionEvent ev) {
        if (!mAllowLongPress) {
            return false;
        }
        int action = ev.getAction();
        LogUtils.d(TAG, "handleMotionEvent - action:  " + action + ", longPressed: " + mLongPressed);
        // Before the runnable fires, no event is consumed and the caller handles it normally.
        if (!mLongPressed) {
            return false;
        }
        // Once the gesture has entered longpress animation state, hence it shouldn't get down
        // motion event
        if (action == MotionEvent.ACTION_DOWN) {
            LogUtils.e(TAG, "wrong state for long press");
            mLongPressed = false;
            return false;
        }
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // if long pressed we still need eat the up or cancel event
            mLongPressed = false;
        }
        return true;
    }

    public void removeLongPressCallback() {
        if (!mAllowLongPress) {
            return;
        }
        if (mPendingCheckForLongPress != null) {
            // removeCallbacks drops every pending post of the shared runnable, not only the most
            // recent one.
            mHandler.removeCallbacks(mPendingCheckForLongPress);
        }
        if (DEBUG) {
            LogUtils.d(TAG, "removeLongPressCallback");
        }
    }

    public void setAllowLongPress(boolean allowLongPress) {
        LogUtils.d(TAG, "setAllowLongPress - allowLongPress: " + allowLongPress);
        mAllowLongPress = allowLongPress;
    }

    public void setLongPressedListener(ConsumerLongPressedListener listener) {
        mLongPressedListener = listener;
    }

    public final class CheckForLongPress implements Runnable {
        private CheckForLongPress() {}

        @Override
        public void run() {
            if (DEBUG) {
                LogUtils.d(TAG, "CheckForLongPress - onLongPressed");
            }
            // Checked again when the runnable runs, because long press may have been disallowed
            // after it was posted.
            if (!mAllowLongPress) {
                return;
            }
            if (mLongPressedListener != null) {
                mLongPressedListener.onLongPressed();
            }
            mLongPressed = true;
            // 长按了要把cancel事件也拦截
        }
    }

    public interface ConsumerLongPressedListener {
        void onLongPressed();
    }
}

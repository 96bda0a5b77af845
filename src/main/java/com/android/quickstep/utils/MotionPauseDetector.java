package com.android.quickstep.utils;

import android.content.Context;

/**
 * Watches the speed of a swipe and tells when the finger pauses (slows down almost to a stop) and
 * when it moves on again.
 */
public class MotionPauseDetector {

    // Speeds in dp per millisecond.
    private static final float SPEED_VERY_SLOW_DP = 0.0285f;
    private static final float SPEED_SLOW_DP = 0.15f;
    private static final float SPEED_SOMEWHAT_FAST_DP = 0.5f;
    // How long the finger has to stay slow before it counts as paused.
    private static final long PAUSE_HOLD_MS = 60;
    private static final long HARDER_PAUSE_HOLD_MS = 150;
    // A newer speed sample weighs this much against the older ones.
    private static final float SPEED_SMOOTHING = 0.5f;

    private final float mSpeedVerySlow;
    private final float mSpeedSlow;
    private final float mSpeedSomewhatFast;
    private final long mPauseHoldMs;

    private OnMotionPauseListener mOnMotionPauseListener;
    private boolean mIsPaused;
    private boolean mDisallowPause;
    private boolean mHasPosition;
    private float mPrevPosition;
    private long mPrevTime;
    private Float mSmoothedSpeed;
    private long mSlowStartTime = -1;

    public MotionPauseDetector(Context context) {
        this(context, false);
    }

    /**
     * @param makePauseHarderToTrigger the finger has to stay slow for longer to count as paused
     */
    public MotionPauseDetector(Context context, boolean makePauseHarderToTrigger) {
        float density = context.getResources().getDisplayMetrics().density;
        // Thresholds become pixels per millisecond; at density 3 the very slow one is 0.0855
        // px/ms.
        mSpeedVerySlow = SPEED_VERY_SLOW_DP * density;
        mSpeedSlow = SPEED_SLOW_DP * density;
        mSpeedSomewhatFast = SPEED_SOMEWHAT_FAST_DP * density;
        mPauseHoldMs = makePauseHarderToTrigger ? HARDER_PAUSE_HOLD_MS : PAUSE_HOLD_MS;
    }

    /**
     * The listener is told the current state at once and then of each change.
     */
    public void setOnMotionPauseListener(OnMotionPauseListener listener) {
        mOnMotionPauseListener = listener;
        if (mOnMotionPauseListener != null) {
            // Told the current state at once, so it starts in step without waiting for a change.
            mOnMotionPauseListener.onMotionPauseChanged(mIsPaused);
        }
    }

    /**
     * While set, the swipe never counts as paused.
     */
    public void setDisallowPause(boolean disallowPause) {
        mDisallowPause = disallowPause;
        // Re-applies the state, so disallowing while paused ends the pause and tells the listener.
        updatePaused(mIsPaused);
    }

    /**
     * Adds a position along the swipe's axis, with the time of its event.
     */
    public void addPosition(float position, long time) {
        if (mHasPosition) {
            long timeDelta = time - mPrevTime;
            // An event with the same or an earlier time gives no speed, but its position still
            // becomes the previous one.
            if (timeDelta > 0) {
                float speed = Math.abs(position - mPrevPosition) / timeDelta;
                mSmoothedSpeed = mSmoothedSpeed == null ? speed
                        : SPEED_SMOOTHING * speed + (1 - SPEED_SMOOTHING) * mSmoothedSpeed;
                checkMotionPaused(mSmoothedSpeed, time);
            }
        }
        mHasPosition = true;
        mPrevPosition = position;
        mPrevTime = time;
    }

    private void checkMotionPaused(float speed, long time) {
        boolean isPaused = mIsPaused;
        if (mIsPaused) {
            // Moving on needs a clearly faster finger than the one that paused.
            if (speed > mSpeedSomewhatFast) {
                isPaused = false;
            }
            // The slow timer is reset while paused, so after moving on the hold is counted afresh.
            mSlowStartTime = -1;
        } else if (speed < mSpeedVerySlow) {
            // Very slow pauses at once, with no hold.
            isPaused = true;
        } else if (speed < mSpeedSlow) {
            if (mSlowStartTime < 0) {
                mSlowStartTime = time;
            }
            // Slow since 1000 ms with a 60 ms hold: at 1059 not yet paused, at 1060 paused.
            isPaused = time - mSlowStartTime >= mPauseHoldMs;
        } else {
            // A faster sample ends the slow stretch, so the hold restarts from the next slow
            // sample.
            mSlowStartTime = -1;
        }
        updatePaused(isPaused);
    }

    private void updatePaused(boolean isPaused) {
        if (mDisallowPause) {
            isPaused = false;
        }
        if (mIsPaused != isPaused) {
            mIsPaused = isPaused;
            if (mOnMotionPauseListener != null) {
                mOnMotionPauseListener.onMotionPauseChanged(mIsPaused);
            }
        }
    }

    /**
     * Forgets the swipe; the next position starts a new one.
     */
    public void clear() {
        mHasPosition = false;
        mSmoothedSpeed = null;
        mSlowStartTime = -1;
        mDisallowPause = false;
        // Resets without telling the listener; the listener itself is kept.
        mIsPaused = false;
    }

    public interface OnMotionPauseListener {
        void onMotionPauseChanged(boolean isPaused);
    }
}

package com.android.quickstep.recents.mics;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.android.launcher3.util.LogUtils;

import java.util.ArrayList;

/**
 * Counts pending work, such as the animations of several task views, and runs the last-decrement
 * actions once the count drops back to zero.
 */
public class ReferenceCountedTrigger {
    private static final String TAG = "ReferenceCountedTrigger";

    /**
     * Not synchronized, so use it from one thread. After a decrement it is never below zero.
     */
    private int mCount;
    private final ArrayList<Runnable> mLastDecRunnables = new ArrayList<>();


    public ReferenceCountedTrigger() {
    }

    public void increment() {
        mCount++;
    }

    /**
     * Added actions run the next time the count drops to zero, not at once, even if the count is
     * already zero.
     */
    public void addLastDecrementRunnable(Runnable r) {
        mLastDecRunnables.add(r);
    }

    public void clearLastDecRunnables() {
        mLastDecRunnables.clear();
    }

    /**
     * Counts one piece of work as done; the last one runs the last-decrement actions.
     */
    public void decrement() {
        mCount--;
        // Only the step down to exactly zero runs the actions. An extra decrement is logged and
        // the count goes back to 0 without running them again.
        if (mCount == 0) {
            flushLastDecrementRunnables();
        } else if (mCount < 0) {
            LogUtils.w(TAG, "Invalid ref count: " + mCount);
            mCount = 0;
        }
    }

    private void flushLastDecrementRunnables() {
        if (!mLastDecRunnables.isEmpty()) {
            // The list is copied and cleared before the actions run, so each runs once and any
            // action added while they run waits for the next zero.
            ArrayList<Runnable> runnables = new ArrayList<>(mLastDecRunnables);
            mLastDecRunnables.clear();
            for (Runnable r : runnables) {
                r.run();
            }
        }
    }

    /**
     * @return a listener that decrements when the animation it is set on ends; one listener per
     * increment.
     */
    public Animator.AnimatorListener decrementOnAnimationEnd() {
        return new AnimatorListenerAdapter() {
            // The flag belongs to one listener, so set each listener on one animation only.
            private boolean mHasEnded;

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each animation decrements once, even if it ends more than once.
                if (mHasEnded) {
                    return;
                }
                mHasEnded = true;
                decrement();
            }
        };
    }
}

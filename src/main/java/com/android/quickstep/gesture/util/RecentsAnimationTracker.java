/*
 * Detects an unbalanced recents animation. startRecentsAnimation increments a counter, and
 * onRecentsAnimationStart or onRecentsAnimationCanceled decrements it. A start that finds the
 * counter off its recorded base logs a warning and rebases; for example, with base 0, a second
 * start without a callback sees 1, warns and sets the base to 1.
 */
package com.android.quickstep.gesture.util;

import com.android.launcher3.util.LogUtils;

import java.util.concurrent.atomic.AtomicLong;

public class RecentsAnimationTracker {

    private static final String TAG = "RecentsAnimationTracker";
    private AtomicLong mTraceId = new AtomicLong();
    private long mTraceBaseId;

    public void onRecentsAnimationCanceled() {
        mTraceId.decrementAndGet();
    }

    public void onRecentsAnimationStart() {
        mTraceId.decrementAndGet();
    }


    public void startRecentsAnimation() {
        long traceId = mTraceId.get();
        if (traceId != mTraceBaseId) {
            LogUtils.w(TAG, "traceId is: " + traceId + ", baseId: " + mTraceBaseId + ", maybe recents animation not finish");
            mTraceBaseId = traceId;
        }
        mTraceId.incrementAndGet();

    }

}

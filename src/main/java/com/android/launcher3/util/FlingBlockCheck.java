package com.android.launcher3.util;

import android.os.SystemClock;

/**
 * Keeps a fling from ending a drag right after the drag changed direction: once blocked, flings
 * stay blocked until the drag has gone on in the new direction for a short while.
 */
public class FlingBlockCheck {

    // Time, in milliseconds, the drag must go on in one direction before flings count again.
    private static final long UNBLOCK_FLING_PAUSE_DURATION = 200;

    private boolean mBlockFling;
    private long mBlockFlingTime;

    public void blockFling() {
        mBlockFling = true;
        // Uptime, which does not advance during deep sleep, measured from this call. Blocking
        // again restarts the wait.
        mBlockFlingTime = SystemClock.uptimeMillis();
    }

    public void unblockFling() {
        mBlockFling = false;
        mBlockFlingTime = 0;
    }

    /**
     * Called for each drag event in the current direction.
     */
    public void onEvent() {
        // Flings only unblock on an event that arrives at least 200 ms after blockFling. Without
        // events, they stay blocked.
        if (mBlockFling && SystemClock.uptimeMillis() - mBlockFlingTime
                >= UNBLOCK_FLING_PAUSE_DURATION) {
            mBlockFling = false;
        }
    }

    public boolean isBlocked() {
        return mBlockFling;
    }
}

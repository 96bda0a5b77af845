package com.evmerel.launcher2.animation;

import android.os.SystemClock;

import app.perf.PerformanceManager;

/**
 * Marks a window in which a heavy view animation runs. start() asks for a performance boost for
 * the expected length, stop() gives it back as soon as the animation is over.
 */
public class AnimationTimer {
    private static final AnimationTimer INSTANCE = new AnimationTimer();

    /** Uptime at which the current window ends, 0 when none is open. */
    private long endTime;

    private AnimationTimer() {
    }

    public static AnimationTimer getInstance() {
        return INSTANCE;
    }

    /** Opens a window of duration ms and boosts for that long. */
    public synchronized void start(int duration) {
        endTime = SystemClock.uptimeMillis() + duration;
        PerformanceManager.getInstance().requireBoost(duration);
    }

    /** Closes the window; the boost is released only when one is still open. */
    public synchronized void stop() {
        boolean open = endTime != 0 && SystemClock.uptimeMillis() < endTime;
        endTime = 0;
        if (open) {
            PerformanceManager.getInstance().releaseAsync("AnimationTimer");
        }
    }
}

package com.evmerel.launcher2;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Lets the program's worker threads and main looper run until a result shows, for at most ten seconds. */
public final class Wait {
    private Wait() {
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /**
     * Waits until the work the application's start queued on its heavy-worker thread has run, so that a short test
     * does not end (and the host tear down its application) while that thread still registers receivers.
     */
    public static void forStartUp() throws InterruptedException {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        app.launcher.util.HeavyWorker.getHandler().post(done::countDown);
        done.await(10, java.util.concurrent.TimeUnit.SECONDS);
    }
}

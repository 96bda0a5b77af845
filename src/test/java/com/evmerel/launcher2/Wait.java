package com.evmerel.launcher2;

import android.os.Looper;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Lets the program's worker threads and main looper run until a result shows, for at most ten seconds. */
public final class Wait {
    private Wait() {
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 100 ms of looper time plus 50 ms of sleep. It returns without
        // failing if the result never shows, so callers assert it themselves.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /**
     * Waits until the launcher's load has ended as the launcher marks it, for at most a minute: its views bound
     * (Launcher.finishBinding, at the load's finish) and the loading flag cleared by Launcher.finishLoading after the
     * load's last bind. Whether it ended.
     */
    public static boolean forLoadEnd(Launcher launcher) throws InterruptedException {
        BooleanSupplier ended = () -> launcher.hasBoundViews && !LauncherEnvironmentManager.getInstance().isLoading();
        // 400 rounds, each of 100 ms of looper time plus 50 ms of sleep, 60 s in all.
        for (int i = 0; i < 400 && !ended.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return ended.getAsBoolean();
    }

    /**
     * Waits until the work the application's start queued on its heavy-worker thread has run, so that a short test
     * does not end (and the host tear down its application) while that thread still registers receivers.
     */
    public static void forStartUp() throws InterruptedException {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        app.launcher.util.HeavyWorker.getHandler().post(done::countDown);
        // The result of await is ignored: after 10 s the test goes on, whether or not the queued
        // work has run.
        done.await(10, java.util.concurrent.TimeUnit.SECONDS);
    }
}

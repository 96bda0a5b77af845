package com.evmerel.launcher2;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helper: waits for what the application registers and posts off the main thread, as time passes on a device. */
public final class SystemBroadcasts {
    private SystemBroadcasts() {
    }

    /** Waits until a receiver of this class is registered at runtime, letting the main looper run meanwhile. */
    public static <T extends BroadcastReceiver> T awaitRegistered(Class<T> type) throws InterruptedException {
        // At most 100 rounds of 50 ms of real time, about 5 s, before the wait fails.
        for (int i = 0; i < 100; i++) {
            // Runs what has been posted to the main looper so far, so registrations posted there
            // are done before the list is read.
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                if (type.isInstance(w.broadcastReceiver)) {
                    return type.cast(w.broadcastReceiver);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(type.getName() + " was never registered");
    }

    /** Whether a receiver of this class is registered at runtime now. */
    public static boolean isRegistered(Class<?> type) {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (type.isInstance(w.broadcastReceiver)) {
                return true;
            }
        }
        return false;
    }

    /** Waits up to 10 s, running the main looper, until the condition holds (work on the app's thread pools). */
    public static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s. The condition is checked before each round, so
        // one that already holds returns without running the looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    /** Runs the main looper and waits until each handler has run what was posted to it before this call. */
    public static void drain(Handler... handlers) throws InterruptedException {
        // Two rounds, so that work a handler posts to the main looper, and work the main looper
        // then posts back, is also run. With no handlers given, this only runs the main looper.
        for (int round = 0; round < 2; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Handler handler : handlers) {
                CountDownLatch done = new CountDownLatch(1);
                // The latch is counted down only after the handler has run the messages queued
                // ahead of it.
                handler.post(done::countDown);
                // Each handler gets 10 s; a handler whose thread is blocked fails the test instead
                // of hanging it.
                if (!done.await(10, TimeUnit.SECONDS)) {
                    throw new AssertionError("worker " + handler.getLooper().getThread().getName() + " is stuck");
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

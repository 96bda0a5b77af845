/*
 * Runs blur work one task at a time on a single background thread and sets that thread's priority
 * for each task. execute and executeBoost differ only in the priority they wrap around the task.
 * RunnableWrapper applies that priority and brackets the task with a BLUR_THREAD trace section.
 * SimpleThreadFactory names the thread with the prefix plus a counter.
 */
package com.android.quickstep.utils;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class BlurThreadHelper {

    /**
     * With a single thread, tasks run in submission order, so a boosted task does not jump ahead
     * of tasks already queued.
     */
    private static final Executor BLUR_EXECUTOR = Executors.newSingleThreadExecutor(
            new SimpleThreadFactory("BlurThreadHelper"));

    public static void execute(Runnable runnable) {
        BLUR_EXECUTOR.execute(new RunnableWrapper(Process.THREAD_PRIORITY_FOREGROUND, runnable));
    }

    public static void executeBoost(Runnable runnable) {
        BLUR_EXECUTOR.execute(new RunnableWrapper(Process.THREAD_PRIORITY_VIDEO, runnable));
    }

    public static class SimpleThreadFactory implements ThreadFactory {
        private final String mNamePrefix;
        private final AtomicInteger mCount = new AtomicInteger(0);

        public SimpleThreadFactory(String namePrefix) {
            mNamePrefix = namePrefix;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // incrementAndGet runs before the name is formed, so the first thread is named
            // BlurThreadHelper1.
            return new Thread(() -> runnable.run(), mNamePrefix + mCount.incrementAndGet());
        }
    }

    public static class RunnableWrapper implements Runnable {

        private final int mPriority;
        private final Runnable mRunnable;

        private RunnableWrapper(int priority, Runnable runnable) {
            mPriority = priority;
            mRunnable = runnable;
        }

        @Override
        public void run() {
            // The priority is reset on every run because one thread serves both entry points; a
            // plain execute after a boosted one sets it back to foreground.
            Process.setThreadPriority(mPriority);
            TraceUtils.begin(TraceUtils.TraceTag.BLUR_THREAD);
            if (mRunnable != null) {
                mRunnable.run();
            }
            TraceUtils.end(TraceUtils.TraceTag.BLUR_THREAD);
        }
    }
}

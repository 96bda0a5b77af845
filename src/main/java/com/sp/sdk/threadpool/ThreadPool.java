/*
 * Runs Job objects on a shared background executor or inline on the caller's thread, returning a
 * Worker that is both the Runnable and the Future. The single pool is built lazily through a
 * holder class, and its threads come from a factory that names them and lowers their priority. A
 * Worker publishes its result under its own monitor, wakes blocked get callers, then calls the
 * optional listener.
 */
package com.sp.sdk.threadpool;

import android.os.Process;

import com.sp.sdk.log.SdkLog;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {
    private static final int CORE_POOL_SIZE = 2;
    private static final int MAX_POOL_SIZE = 12;
    private static final int KEEP_ALIVE_TIME = 8;

    private final Executor mExecutor;

    private ThreadPool() {
        // Two core threads, at most 12, an 8-second keep-alive, an unbounded FIFO queue, and
        // background-priority threads named thread-pool-0, thread-pool-1 and so on.
        mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new PriorityThreadFactory("thread-pool", Process.THREAD_PRIORITY_BACKGROUND));
    }

    public static class ThreadPoolInstance {
        /**
         * Created on the first getInstance call; JVM class initialization guarantees a single
         * instance even when first calls race, without explicit locking.
         */
        private static final ThreadPool INSTANCE = new ThreadPool();

        private ThreadPoolInstance() {}
    }

    public static ThreadPool getInstance() {
        return ThreadPoolInstance.INSTANCE;
    }

    private static Object sMsgIdLock = new Object();

    private static int sMsgId = 0;

    /**
     * Returns 0, 1, 2 and so on, one counter shared across instances under one lock.
     */
    private int nextMsgId() {
        synchronized (sMsgIdLock) {
            return sMsgId++;
        }
    }

    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
        Worker<T> worker = new Worker<>(job, listener);
        mExecutor.execute(worker);
        return worker;
    }

    public <T> Future<T> submit(Job<T> job) {
        return submit(job, null);
    }

    /**
     * Runs the job on the calling thread, so the returned Future is already done. Exceptions from
     * doJob are not caught here: they reach the caller and the listener is skipped.
     */
    public <T> Future<T> submitSync(Job<T> job, FutureListener<T> futureListener) {
        Worker<T> worker = new Worker<>(job, futureListener);
        worker.mResult = job.doJob();
        worker.mIsDone = true;
        if (futureListener != null) {
            futureListener.onFutureDone(worker);
        }
        return worker;
    }

    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener, boolean runOnMainThread) {
        return runOnMainThread ? submitSync(job, listener) : submit(job, listener);
    }

    public class Worker<T> implements Runnable, Future<T> {

        private static final String TAG = "Worker";
        private T mResult;
        private Job<T> mJob;
        private FutureListener<T> mListener;
        private boolean mIsDone;

        public Worker(Job<T> job, FutureListener<T> listener) {
            mJob = job;
            mListener = listener;
        }

        @Override
        public synchronized T get() {
            while (!mIsDone) {
                try {
                    wait();
                } catch (Exception e) {
                    SdkLog.w(TAG, "ingore exception", e);
                }
            }
            return mResult;
        }

        @Override
        public synchronized boolean isDone() {
            return mIsDone;
        }

        @Override
        public void run() {
            // Stays null if the job throws, so the Worker still completes and waiters are
            // released.
            T result = null;
            try {
                result = mJob.doJob();
            } catch (Throwable t) {
                SdkLog.w(TAG, "Exception in running a job", t);
            }
            synchronized (this) {
                mResult = result;
                mIsDone = true;
                notifyAll();
            }
            // Runs after the monitor is released, so listener code does not hold this Worker's
            // lock.
            if (mListener != null) {
                mListener.onFutureDone(this);
            }
        }

        @Override
        public void waitDone() {
            get();
        }
    }

    public class PriorityThreadFactory implements ThreadFactory {

        private final String mName;

        private final AtomicInteger mNumber = new AtomicInteger();

        private final int mPriority;

        public PriorityThreadFactory(String name, int priority) {
            mName = name;
            mPriority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, mName + '-' + mNumber.getAndIncrement()) {
                @Override
                public void run() {
                    // Set here because Process.setThreadPriority(int) affects the calling thread;
                    // calling it in newThread would change the thread that creates workers
                    // instead.
                    Process.setThreadPriority(mPriority);
                    super.run();
                }
            };
        }
    }
}

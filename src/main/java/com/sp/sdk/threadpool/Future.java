package com.sp.sdk.threadpool;

/** The pending result of a Job submitted to ThreadPool. */
public interface Future<T> {
    /** Waits until the job has run and returns its result (null when it threw). */
    T get();

    /**
     * Does not wait, unlike get and waitDone.
     */
    boolean isDone();

    /** Waits until the job has run. */
    void waitDone();
}

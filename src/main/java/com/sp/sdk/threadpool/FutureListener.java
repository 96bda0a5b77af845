package com.sp.sdk.threadpool;

/** Told when a submitted Job has run, on the thread that ran it. */
public interface FutureListener<T> {
    /**
     * Runs on the job's thread, so keep it short and move UI work to the main thread.
     */
    void onFutureDone(Future<T> future);
}

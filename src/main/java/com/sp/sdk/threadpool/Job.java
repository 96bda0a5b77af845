package com.sp.sdk.threadpool;

/** A piece of work for ThreadPool; its result becomes the Future's value. */
public interface Job<T> {
    /**
     * If this throws, the Future's value is null rather than the exception being passed on.
     */
    T doJob();
}

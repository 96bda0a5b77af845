/*
 * Numbers each thread the pool creates, giving names like "ThreadPool #1" and "ThreadPool #2", and
 * wraps it as a background-priority PriorityThread.
 */
package com.vivo.upgradelibrary.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class ThreadPoolThreadFactory implements ThreadFactory {
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    public ThreadPoolThreadFactory() {
    }

    public final Thread newThread(Runnable runnable) {
        // getAndIncrement keeps numbers unique even when the pool creates threads concurrently.
        return new ThreadPool.PriorityThread(runnable, "ThreadPool #" + this.threadNumber.getAndIncrement());
    }
}

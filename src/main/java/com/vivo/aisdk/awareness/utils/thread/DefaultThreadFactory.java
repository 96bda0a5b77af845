/*
 * Produces threads for executors, naming each with a prefix plus a number from a counter that is
 * static and so shared by every factory instance, not restarted per pool. The no-argument
 * constructor also takes the next pool number for its prefix. Each thread gets the factory's
 * daemon flag, normal priority and a handler that only logs uncaught exceptions.
 */
package com.vivo.aisdk.awareness.utils.thread;

import com.vivo.aisdk.support.LogUtils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultThreadFactory implements ThreadFactory {

    private static final String TAG = "DefaultThreadFactory";

    private static final AtomicInteger threadPoolNum = new AtomicInteger(1);
    private static final AtomicInteger threadNum = new AtomicInteger(1);
    private final ThreadGroup group;
    private final String namePrefix;
    private final boolean daemon;
    //创建线程守护进程属性

    /**
     * <p>Constructor.</p>
     */
    public DefaultThreadFactory() {
        // Example: the first factory built this way has prefix "SDK Thread pool No.1, thread No.",
        // and a thread drawing global number 3 is named "SDK Thread pool No.1, thread No.3".
        this("SDK Thread pool No." + threadPoolNum.getAndIncrement() + ", thread No.",
                false);
    }

    /**
     * <p>Constructor.</p>
     *
     * @param prefix a {@link java.lang.String} object.
     * @param daemon a boolean.
     */
    public DefaultThreadFactory(String prefix, boolean daemon) {
        SecurityManager securityManager = System.getSecurityManager();
        this.group = securityManager != null ? securityManager
                .getThreadGroup() : Thread.currentThread().getThreadGroup();

        this.namePrefix = prefix;
        this.daemon = daemon;


    }

    @Override
    public Thread newThread(Runnable r) {
        String name = namePrefix + threadNum.getAndIncrement();
        Thread ret = new Thread(group, r, name, 0);
        ret.setDaemon(daemon);
        // A new Thread inherits its creator's priority, so it is reset to normal here.
        if (ret.getPriority() != Thread.NORM_PRIORITY) {
            ret.setPriority(Thread.NORM_PRIORITY);
        }
        LogUtils.d(TAG, "Thread Pool create a new thread, name is [" + name + "]");
        ret.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                LogUtils.w(TAG, "Running thread uncaughtException! Thread [" + t.getName()
                        + "]," + " because [" + e.getMessage() + "]");
            }
        });
        return ret;
    }

}

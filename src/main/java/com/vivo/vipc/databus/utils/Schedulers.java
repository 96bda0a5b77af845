package com.vivo.vipc.databus.utils;

import com.vivo.vipc.databus.interfaces.Scheduler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** The data bus's default scheduler: a cached pool for io and a single thread for timers. */
public class Schedulers implements Scheduler {
    /**
     * volatile so double-checked locking never hands out a half-built instance.
     */
    private static volatile Schedulers sInstance;

    /**
     * A cached pool creates threads on demand and drops idle ones after 60 seconds, so io work
     * never queues behind other io work.
     */
    private final ExecutorService mIo = Executors.newCachedThreadPool(new NamedFactory("vipc-bus-io"));
    /**
     * One thread, so timer work runs one task at a time in submit order.
     */
    private final ExecutorService mCalculate = Executors.newSingleThreadExecutor(new NamedFactory("vipc-bus-calc"));

    private Schedulers() {
    }

    public static Schedulers getInstance() {
        if (sInstance == null) {
            synchronized (Schedulers.class) {
                if (sInstance == null) {
                    sInstance = new Schedulers();
                }
            }
        }
        return sInstance;
    }

    @Override
    public Executor io() {
        return mIo;
    }

    @Override
    public Executor calculate() {
        return mCalculate;
    }

    private static class NamedFactory implements ThreadFactory {
        private final String mName;
        private final AtomicInteger mCount = new AtomicInteger();

        NamedFactory(String name) {
            mName = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Names run vipc-bus-io-0, vipc-bus-io-1 and so on; each factory keeps its own
            // counter.
            return new Thread(r, mName + "-" + mCount.getAndIncrement());
        }
    }
}

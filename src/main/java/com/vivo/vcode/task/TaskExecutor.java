package com.vivo.vcode.task;

import com.vivo.vcodecommon.RuleUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Worker threads for the SDK's synchronous queries: callers submit a task and wait on the
 * Future with their own timeout, so a slow query never blocks the reporting thread.
 */
public final class TaskExecutor {
    private static final String TAG = RuleUtil.genTag(TaskExecutor.class);

    private final ExecutorService mExecutor;

    private TaskExecutor() {
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, TAG + "-" + mCount.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static TaskExecutor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public <V> Future<V> submit(Callable<V> task) {
        return mExecutor.submit(task);
    }

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }

    private static class InstanceHolder {
        private static final TaskExecutor INSTANCE = new TaskExecutor();
    }
}

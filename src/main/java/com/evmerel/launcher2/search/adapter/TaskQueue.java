package com.evmerel.launcher2.search.adapter;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Queues the updates of the search result sections on the main thread, in order, keyed by search
 * type, so that updates of a superseded keyword can be dropped before they reach the list.
 */
public class TaskQueue {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<SearchTask> pending = new ArrayList<>();

    public void enqueue(int type, SearchTask.TaskCallback callback) {
        SearchTask task = new SearchTask(this, type, callback);
        // Every access to pending holds its lock.
        synchronized (pending) {
            // The task is added before it is posted, so it is already in pending when the handler
            // runs it.
            pending.add(task);
        }
        handler.post(task);
    }

    /** Drops every pending update; each one's onCancel runs. */
    public void cancelAll() {
        ArrayList<SearchTask> dropped;
        synchronized (pending) {
            // Copied and cleared under the lock, then cancelled outside it, so no onCancel runs
            // while the lock is held.
            dropped = new ArrayList<>(pending);
            pending.clear();
        }
        for (SearchTask task : dropped) {
            // Stops a posted task that has not run yet.
            handler.removeCallbacks(task);
            task.cancel();
        }
    }

    /** True when no update is waiting to run. */
    public boolean isIdle() {
        synchronized (pending) {
            return pending.isEmpty();
        }
    }

    /**
     * False once cancelAll has dropped the task.
     */
    boolean remove(SearchTask task) {
        synchronized (pending) {
            return pending.remove(task);
        }
    }
}

package com.evmerel.launcher2.search.adapter;

/**
 * One queued update of a search result section, run on the main thread by {@link TaskQueue}
 * unless it is cancelled first.
 */
public class SearchTask implements Runnable {

    /** The update itself, and what to release when it will never run. */
    public interface TaskCallback {
        void run();

        void onCancel();
    }

    final int type;
    private final TaskCallback callback;
    private final TaskQueue queue;
    private boolean cancelled;

    SearchTask(TaskQueue queue, int type, TaskCallback callback) {
        this.queue = queue;
        this.type = type;
        this.callback = callback;
    }

    /** Marks the task dropped and lets the callback release what it holds; a task already run is left alone. */
    void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        // A second cancel returns early, so onCancel runs at most once.
        callback.onCancel();
    }

    @Override
    public void run() {
        // The task leaves the queue before its update runs, so an adapter refreshed by it sees
        // the queue idle once this was the last one.
        if (!queue.remove(this) || cancelled) {
            return;
        }
        callback.run();
    }
}

/*
 * Runs on the launcher's handler and hands the search results, with the task's keyword, to the
 * container's applySearchResult.
 */
package com.evmerel.launcher2.ui.allapps;

import java.util.List;

public class PostResultRunnable implements Runnable {

    private final WidgetLoadCallback callback;
    private final List results;

    public PostResultRunnable(WidgetLoadCallback callback, List results) {
        this.callback = callback;
        this.results = results;
    }

    @Override
    public void run() {
        callback.task.container.applySearchResult(results, callback.task.keyword);
    }
}

/*
 * Forwards a progress value to the task's progress listener, together with whether a network retry
 * is scheduled; the flag is read when the runnable executes, not when it was posted.
 */
package com.vivo.upgradelibrary.common.download;

/**
 * @moduleName: 更新下载任务进度的runnable
 */
final class TaskProgressRunnable implements Runnable {
    final DownloadTask task;
    final float progress;

    public TaskProgressRunnable(DownloadTask task, float progress) {
        this.task = task;
        this.progress = progress;
    }

    @Override
    public final void run() {
        if (this.task.progressListener != null) {
            this.task.progressListener.onProgressUpdate(this.progress, this.task.isRetryScheduled());
        }

    }
}

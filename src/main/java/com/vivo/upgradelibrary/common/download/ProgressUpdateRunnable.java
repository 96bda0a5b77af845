/*
 * Forwards one progress value to the task's progress listener, if set, always passing false as the
 * second argument; TaskProgressRunnable passes the retry flag there instead.
 */
package com.vivo.upgradelibrary.common.download;

/**
 * @moduleName: 更新下载进度的runnable
 */
final class ProgressUpdateRunnable implements Runnable {
    final BaseDownloadTask task;
    final float progress;

    public ProgressUpdateRunnable(BaseDownloadTask task, float progress) {
        this.task = task;
        this.progress = progress;
    }

    @Override
    public final void run() {
        BaseDownloadTask.ProgressListener listener = this.task.progressListener;
        if (listener != null) {
            listener.onProgressUpdate(this.progress, false);
        }

    }
}

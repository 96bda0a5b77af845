/*
 * Tells the listener how much of the download already exists before it starts: the temp file's
 * length divided by the task's total size, or 0 when there is no temp file.
 */
package com.vivo.upgradelibrary.common.download;

import java.io.File;

/**
 * @moduleName: 预下载回调的runnable
 */
final class PrepareDownloadRunnable implements Runnable {
    final BaseDownloadTask task;

    public PrepareDownloadRunnable(BaseDownloadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (BaseDownloadTask.getListener(task) != null) {
            DownloadListener listener = BaseDownloadTask.getListener(this.task);
            File tempFile = this.task.tempFile;
            float progress;
            if (tempFile == null) {
                progress = 0.0F;
            } else {
                // Float division: a 5,242,880-byte temp file of a 20,971,520-byte total gives
                // 0.25. A zero total gives Infinity, or NaN when the file is also empty.
                // File.length() returns 0 for a missing file.
                progress = (float) tempFile.length() / BaseDownloadTask.getTotalSize(task);
            }

            listener.prepareDownload(progress);
        }

    }
}

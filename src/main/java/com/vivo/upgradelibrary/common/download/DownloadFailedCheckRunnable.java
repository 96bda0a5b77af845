/*
 * Delivers a failure callback only while the task is still live. If DownloadManager holds no
 * tasks, or reports this package's task as cancelled, it logs and returns. Otherwise it resets the
 * package's ConfigRegistry entry to 60 and passes the state to the listener's onDownloadFailed.
 */
package com.vivo.upgradelibrary.common.download;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ConfigRegistry;

final class DownloadFailedCheckRunnable implements Runnable {
    final BaseDownloadTask task;
    final DownloadState state;

    public DownloadFailedCheckRunnable(BaseDownloadTask task, DownloadState state) {
        this.task = task;
        this.state = state;
    }

    @Override
    public final void run() {
        if (!DownloadManager.InstanceHolder.get().hasTasks() || DownloadManager.InstanceHolder.get().isTaskCancelled(this.task.pkgName)) {
            LogUtils.log("BaseDownload", "not has download task or has downloading task,don't callback");
            return;
        }
        // Unlike DownloadFailedRunnable, this leaves the task in DownloadManager's map and does
        // not call reportError.
        ConfigRegistry.getInstance().setDefaultValue(this.task.pkgName, 60);
        if (BaseDownloadTask.getListener(this.task) != null) {
            BaseDownloadTask.getListener(this.task).onDownloadFailed(this.state);
        }

    }
}

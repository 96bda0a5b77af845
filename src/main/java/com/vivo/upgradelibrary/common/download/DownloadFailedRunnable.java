/*
 * Delivers a final failure in a fixed order: reset the package's ConfigRegistry entry, remove the
 * task from DownloadManager, report the error through the task, then notify the listener.
 */
package com.vivo.upgradelibrary.common.download;

import com.vivo.upgradelibrary.common.manager.ConfigRegistry;

/**
 * @moduleName: 下载失败回调的runnable
 */
final class DownloadFailedRunnable implements Runnable {
    final BaseDownloadTask task;
    final DownloadState state;

    public DownloadFailedRunnable(BaseDownloadTask task, DownloadState state) {
        this.task = task;
        this.state = state;
    }

    @Override
    public final void run() {
        DownloadState currentState = this.state;
        // Code 22 is what markAsCancelled sets, so a state marked cancelled keeps its
        // ConfigRegistry entry; a null state still resets it.
        if (currentState == null || currentState.getCode() != 22) {
            ConfigRegistry.getInstance().setDefaultValue(this.task.pkgName, 60);
        }

        // Removing before notifying means a listener that calls addTask for the same package gets
        // a fresh task instead of being dropped as a duplicate.
        DownloadManager.InstanceHolder.get().removeTask(this.task.pkgName);
        this.task.reportError(this.state);
        if (BaseDownloadTask.getListener(this.task) != null) {
            BaseDownloadTask.getListener(this.task).onDownloadFailed(this.state);
        }

    }
}

/*
 * Delivers a success callback. It resets the package's ConfigRegistry entry to 60, removes the
 * task from DownloadManager so the id can be added again, then passes the file path to the
 * listener's onDownloadSuccess.
 */
package com.vivo.upgradelibrary.common.download;

import com.vivo.upgradelibrary.common.manager.ConfigRegistry;

/**
 * @moduleName: 下载成功回调的runnable
 */
final class DownloadSuccessRunnable implements Runnable {
    final BaseDownloadTask task;
    final String filePath;

    public DownloadSuccessRunnable(BaseDownloadTask task, String filePath) {
        this.task = task;
        this.filePath = filePath;
    }

    @Override
    public final void run() {
        ConfigRegistry.getInstance().setDefaultValue(this.task.pkgName, 60);
        DownloadManager.InstanceHolder.get().removeTask(this.task.pkgName);
        if (BaseDownloadTask.getListener(this.task) != null) {
            BaseDownloadTask.getListener(this.task).onDownloadSuccess(this.filePath);
        }

    }
}

/*
 * Delivers a cancel callback for one task. It resets the package's ConfigRegistry entry to 60,
 * then calls the listener's onDownloadCancel if one is set. The task stays in DownloadManager's
 * map.
 */
package com.vivo.upgradelibrary.common.download;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ConfigRegistry;

/**
 * @moduleName: 下载取消回调的runnable
 */
final class DownloadCancelRunnable implements Runnable {
    final BaseDownloadTask task;

    public DownloadCancelRunnable(BaseDownloadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        LogUtils.log("BaseDownload", "callback download cancel");
        ConfigRegistry.getInstance().setDefaultValue(this.task.pkgName, 60);
        if (BaseDownloadTask.getListener(this.task) != null) {
            BaseDownloadTask.getListener(this.task).onDownloadCancel();
        }

    }
}

/*
 * Download task that adds network-failure retries to BaseDownloadTask. Results arrive in
 * onStateChanged. Success notifies with the file path, or a merged path for a .patch file. A
 * network failure is rerun in place up to five times, then parked with a NetworkChangeMonitor.
 * Other codes go to the base class's handleResult or finish. While parked, the monitor's mobile
 * and Wi-Fi callbacks ask DownloadManager.resumeTask to resubmit the task, each with its own retry
 * limit. The atomic flags are also read by DownloadManager and TaskProgressRunnable on other
 * threads.
 */
package com.vivo.upgradelibrary.common.download;

import android.content.Context;
import android.os.Process;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.manager.PathManager;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @moduleName: 在线包下载\合包下载任务
 */
public final class DownloadTask extends BaseDownloadTask implements NetworkChangeMonitor.NetworkRetryListener {

    /**
     * 数据网络重试次数
     */
    private int mobileRetryCount;
    /**
     * 无线网络重试次数
     */
    private AtomicInteger wifiRetryCount;
    /**
     * 等待自动重试
     */
    private AtomicBoolean retryScheduled;
    /**
     * 添加任务时的网络状态
     */
    private AtomicBoolean waitingForNetwork;
    /**
     * 是否已取消
     */
    private AtomicBoolean cancelled;

    /**
     * 网络失败重试次数
     */
    private int networkRetryCount;

    {
        this.mobileRetryCount = 0;
        this.wifiRetryCount = new AtomicInteger(0);
        this.retryScheduled = new AtomicBoolean(false);
        this.waitingForNetwork = new AtomicBoolean(false);
        this.cancelled = new AtomicBoolean(false);
    }

    /**
     * Does nothing if no monitor was ever created; the context comes from ModuleBridge.
     */
    private void unregisterNetworkMonitor() {
        if (this.networkMonitor != null) {
            this.networkMonitor.unregister(ModuleBridge.getInstance().getContext());
        }
    }

    /**
     * Before the base check, clears the install controller's installing flag. On overseas devices
     * with accessible external storage it also calls isInstallable. The returned answer comes only
     * from super.canDownload.
     */
    @Override
    public final boolean canDownload() {
        LogUtils.log("DownloadTask", "start download " + this.targetFile + " in thread " + Process.myTid());
        if (this.installController != null) {
            this.installController.setInstalling(false);
            Context context = ModuleBridge.getInstance().getContext();
            if (DeviceRegionUtils.isOverseas()) {
                PathManager.getInstance();
                if (!PathManager.isExternalStorageAccessible()) {
                    LogUtils.log("DownloadTask", "tryBindAppStore no ExternalStorage");
                } else {
                    this.installController.isInstallable();
                }
            }
        }

        return super.canDownload();
    }

    /**
     * Sets the flag that DownloadManager.isTaskCancelled reads, then runs the base cancel;
     * onStateChanged clears the flag again on the next result.
     */
    @Override
    public final void cancel(boolean cancelFlag) {
        this.cancelled.set(true);
        super.cancel(cancelFlag);
    }

    @Override
    public final void onStop() {
        if (this.installController != null) {
            this.installController.prepare();
        }

    }

    public final boolean isWaitingForNetwork() {
        return this.waitingForNetwork.get();
    }

    public final boolean isRetryScheduled() {
        return this.retryScheduled.get();
    }

    public final boolean isCancelled() {
        return this.cancelled.get();
    }

    /**
     * Each mobile connection event advances a per-task counter. Counts 0, 1 and 2 request a resume
     * with isOnWifi false, count 3 reports a failure with code 25 and category 2, and later events
     * only increase the counter. Nothing happens while retry is disabled.
     */
    @Override
    public final void onMobileConnected() {
        LogUtils.log("DownloadTask", "connect mobile and mobile retry times" + "：" + this.mobileRetryCount);
        if (!super.retryEnabled) {
            return;
        }
        int retryCount = this.mobileRetryCount;
        if (retryCount < 3) {
            DownloadManager.InstanceHolder.get().resumeTask(super.pkgName, false);
        }

        if (retryCount == 3) {
            String message = "Exception:" + super.lastException;
            DownloadState failedState = new DownloadState(25, 2, message);
            this.reportError(failedState);
        }

        ++this.mobileRetryCount;
    }

    /**
     * Allows up to 30 Wi-Fi resumes, at counts 0 to 29. From the 31st event on, it unregisters the
     * monitor. Then, only if DownloadManager reports the task cancelled, it pushes a code 24 state
     * through onStateChanged, which sends it to handleResult.
     */
    @Override
    public final void onWifiConnected() {
        LogUtils.log("DownloadTask", "connect wifi and wifi retry times" + "：" + this.wifiRetryCount.get());
        if (!super.retryEnabled) {
            return;
        }
        int retryCount = this.wifiRetryCount.get();
        if (retryCount < 30) {
            LogUtils.log("DownloadTask", "continue download");
            DownloadManager.InstanceHolder.get().resumeTask(super.pkgName, true);
            this.wifiRetryCount.set(retryCount + 1);
        } else {
            this.unregisterNetworkMonitor();
            if (DownloadManager.InstanceHolder.get().isTaskCancelled(super.pkgName)) {
                String message = "Exception:" + super.lastException;
                DownloadState failedState = new DownloadState(24, 2, message);
                this.onStateChanged(failedState);
            }
        }
    }

    /**
     * Every result clears the cancelled flag. Any code other than 2 unregisters the network
     * monitor, so only network failures keep listening.
     */
    @Override
    public final void onStateChanged(DownloadState state) {
        this.cancelled.set(false);
        if (state.getCode() != 2) {
            this.unregisterNetworkMonitor();
        }

        int code = state.getCode();
        // Code 5 goes to finish, and codes other than 0, 2 and 5 go to handleResult; both paths
        // clear retryScheduled.
        if (code != 0) {
            if (code != 2) {
                if (code != 5) {
                    this.retryScheduled.set(false);
                    super.handleResult(state);
                } else {
                    this.retryScheduled.set(false);
                    this.finish(state);
                }
            } else {
                LogUtils.log("DownloadTask", "download network failed and retrytimes is " + this.networkRetryCount);
                // Code 2, logged as a network failure: once the Wi-Fi retries are used up, the
                // failure is final.
                if (this.wifiRetryCount.get() >= 30) {
                    this.retryScheduled.set(false);
                    super.handleResult(state);
                    return;
                }

                // Example: networkRetryCount starts at 0, so failures seen at counts 0 to 4 rerun
                // immediately (five reruns). The sixth failure, at count 5, parks the task with a
                // monitor and a delayed error when retry is enabled; otherwise it ends through
                // handleResult.
                if (this.networkRetryCount >= 5) {
                    if (super.retryEnabled) {
                        if (super.networkMonitor == null) {
                            super.networkMonitor = new NetworkChangeMonitor(this);
                        }

                        // register does nothing if the monitor already holds a receiver or
                        // callback, so repeated failures do not register twice.
                        super.networkMonitor.register(ModuleBridge.getInstance().getContext());
                        this.retryScheduled.set(true);
                        this.postDelayedError(state);
                    } else {
                        super.handleResult(state);
                    }

                    return;
                }

                this.retryScheduled.set(false);
                ++this.networkRetryCount;
                // Reruns on the current thread instead of resubmitting to DownloadExecutor.
                this.run();
            }
        } else {
            // Code 0: a target file ending in .patch is reported by the path PathManager builds
            // for the package, and any other file by its own absolute path. No notification is
            // sent if targetFile is null.
            File file = super.targetFile;
            if (file != null) {
                String path = file.getAbsolutePath();
                if (path != null && path.endsWith(".patch")) {
                    String mergedPath = PathManager.getInstance().buildFileName(super.pkgName, false);
                    this.notifyMessage(mergedPath);
                } else {
                    this.notifyMessage(path);
                }
            }

            this.retryScheduled.set(false);
        }

    }

    /**
     * Set by DownloadManager.addTask from whether the network was connected when the task was
     * added.
     */
    public final void setWaitingForNetwork(boolean waiting) {
        this.waitingForNetwork.set(waiting);
    }

    @Override
    public final void notifyProgress(float progress) {
        // Posted on the task's handler; TaskProgressRunnable reads the retryScheduled flag when it
        // runs.
        super.handler.post(new TaskProgressRunnable(this, progress));
    }

    @Override
    public final void notifyMessage(String filePath) {
        this.retryScheduled.get();
        // Shows the upgrade dialog through the module's task callback, with this task's update
        // info, before the base notification.
        ModuleBridge.getInstance().getTaskCallback().
        showUpgradeDialogWithOptions(super.pkgName, super.updateInfo, true, "", "");
        super.notifyMessage(filePath);
    }

}

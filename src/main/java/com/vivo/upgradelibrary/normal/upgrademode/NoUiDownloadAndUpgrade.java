/*
 * Runs an upgrade with no UI: preparing the upgrade starts the download at once, and each download
 * outcome is passed to the caller's OnDownloadListener as a category code plus an APK path. A
 * successful download and an already present file both report category 0 with the path. A cancel
 * reports 9 with no path, and a failure reports the failure state's own category. Starting a
 * download also sends a report event through ModuleBridge when update info is present.
 */
package com.vivo.upgradelibrary.normal.upgrademode;

import com.vivo.upgrade.library.callback.OnDownloadListener;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.download.DownloadState;
import com.vivo.upgradelibrary.common.upgrade.BaseUpgrade;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;

public class NoUiDownloadAndUpgrade extends BaseUpgrade {
    public NoUiDownloadAndUpgrade(BaseUpgrade.UpgradeBuilder builder) {
        super(builder);
    }

    @Override
    public void prepareUpgrade(boolean showWifi) {
        // The showWifi flag is ignored, and the download always starts with wifiAutoDownload set
        // to false.
        download(false);
    }

    /**
     * Left empty, so nothing runs before a download in this mode.
     */
    @Override
    public void prepareDownload(float progress) {

    }

    @Override
    public void dealDownloadFileExist(String apkPath) {
        super.dealDownloadFileExist(apkPath);
        // Reads the listener field once into a local, so the null check and the call use the same
        // reference.
        OnDownloadListener listener = downloadListener;
        if (listener != null) {
            listener.onApkDownload(0, apkPath);
        }
    }

    @Override
    public void download(boolean wifiAutoDownload) {
        startDownload(
                wifiAutoDownload,
                tag);
        // The event is sent only when update info exists; without it the download still starts,
        // but nothing is reported.
        if (appUpdateInfo != null) {
            ModuleBridge.getInstance().getTaskCallback().reportEvent(packageName,
                    "11",
                    String.valueOf(appUpdateInfo.vercode), String.valueOf(appUpdateInfo.level),
                    DeviceRegionUtils.getPatchType(appUpdateInfo), String.valueOf(appUpdateInfo.originalLevel)
                    , null);
        }
    }

    @Override
    public void onDownloadCancel() {
        OnDownloadListener listener = downloadListener;
        if (listener != null) {
            listener.onApkDownload(
                    9,
                    null);
        }
    }

    @Override
    public void onDownloadFailed(DownloadState state) {
        OnDownloadListener listener = downloadListener;
        if (listener != null) {
            // The failure category comes straight from the DownloadState, so the listener sees the
            // same code the downloader chose.
            listener.onApkDownload(
                    state.getCategory(),
                    null);
        }
    }

    @Override
    public void onProgressUpdate(float progress, boolean onlyOnBackground) {
        OnDownloadListener listener = downloadListener;
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    @Override
    public void onDownloadSuccess(String apkPath) {
        OnDownloadListener listener = downloadListener;
        if (listener != null) {
            listener.onApkDownload(
                    0,
                    apkPath);
        }
    }
}

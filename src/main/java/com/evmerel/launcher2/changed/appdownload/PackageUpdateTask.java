/*
 * Handles the store's progress-update callback. For a tracked package it dispatches a
 * DownloadEvent with code 3 filled by initDownloadMessage, then notifies the task handler. Unlike
 * the other tasks it skips the isValidData and hidden-app checks. While the workspace is loading,
 * it drops updates whose status equals the AppInfo's stored extra count.
 */
package com.evmerel.launcher2.changed.appdownload;

import com.evmerel.appstore.openinterface.DownloadPackageData;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.AppEntryInfo;
import com.evmerel.launcher2.data.info.AppInfo;

import app.launcher.changed.ChangedManager;
import download.DownloadEvent;
import com.android.launcher3.util.LogUtils;

public class PackageUpdateTask implements Runnable {
    private static final String TAG = "DownloadPackageService";

    public final LauncherServiceStub owner;
    public final DownloadPackageData data;

    public PackageUpdateTask(LauncherServiceStub owner, DownloadPackageData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        LogUtils.d(TAG, "onDownloadPackageUpdate -- data = " + data);
        if (owner.service.getDownloadPackageManager() == null) {
            LogUtils.w(TAG, "DownloadPackageManager is null!!");
            return;
        }
        final String packageName = data.mPackageName;
        if (packageName == null) {
            LogUtils.w(TAG, "packageName is null");
            return;
        }
        if (Launcher.getInstance() == null) {
            LogUtils.d(TAG, "onDownloadPackageUpdate -- launcher activity is null.");
            return;
        }
        AppInfo app = owner.service.getDownloadPackageManager().findAppInfo(packageName);
        // While the workspace is loading, a repeated status for a tracked app is ignored. For
        // example, status 3 arriving when getExtraCount() is already 3 returns before any event or
        // task-handler call.
        if (Launcher.getInstance() != null && Launcher.getInstance().isWorkspaceLoading() && app != null) {
            if (data.mStatus == app.getExtraCount()) {
                LogUtils.d(TAG, "onDownloadPackageUpdate -- state is same, not need update.");
                return;
            }
        }
        if (null != app) {
            LogUtils.d(TAG, "onDownloadPackageUpdate info progress = " + app.getExtraIndex()
                    + ", data.mProgress = " + data.mProgress);
            LogUtils.d(TAG, "onDownloadPackageUpdate data title = " + data.mTitle + ", info. getTtile = " + app.getTitle());

            DownloadEvent event = new DownloadEvent(3);
            event.setAppInfo(app);
            AppEntryInfo entry = event.build();

            entry.setFlags(3);
            // The flag is 3, not 1, so the original title comes from the service's map rather than
            // from data.mOrginalTitle.
            owner.service.initDownloadMessage(data, entry);
            ChangedManager.getInstance(owner.service.getApplicationContext()).handleChangedRequest(event);
        } else {
            LogUtils.w(TAG, "package not exist in the download apps list ! packageName = "
                    + packageName);
        }
        // Reached even when the package is untracked, but not after the early same-status return.
        owner.service.getDownloadPackageManager().getTaskHandler().onPackageUpdate(data);
    }
}

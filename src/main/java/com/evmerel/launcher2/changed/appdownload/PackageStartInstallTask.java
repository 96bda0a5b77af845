/*
 * Handles the store's start-install callback. It runs the guards for manager, valid data, Launcher
 * instance, package name and hidden app. For a tracked package it then dispatches a DownloadEvent
 * with code 5 with progress pinned to full, and notifies the task handler.
 */
package com.evmerel.launcher2.changed.appdownload;

import com.evmerel.appstore.openinterface.DownloadPackageData;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.AppEntryInfo;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.hideapps.HideAppsManager;

import app.launcher.changed.ChangedManager;
import download.DownloadEvent;
import com.android.launcher3.util.LogUtils;

public class PackageStartInstallTask implements Runnable {
    private static final String TAG = "DownloadPackageService";

    public final LauncherServiceStub owner;
    public final DownloadPackageData data;

    public PackageStartInstallTask(LauncherServiceStub owner, DownloadPackageData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        LogUtils.i(TAG, "onPackageStartInstall -- data = " + data);
        if (owner.service.getDownloadPackageManager() == null) {
            LogUtils.w(TAG, "DownloadPackageManager is null!!");
            return;
        }
        if (!owner.service.getDownloadPackageManager().isValidData(data)) {
            return;
        }
        if (Launcher.getInstance() == null) {
            LogUtils.d(TAG, "onDownloadPackageUpdate -- launcher activity is null or activity is stop.");
            return;
        }
        String packageName = data.mPackageName;
        if (packageName == null) {
            LogUtils.w(TAG, "packageName is null");
            return;
        }
        if (HideAppsManager.getInstance().isHideApp(packageName,
                30, "onPackageStartInstall")) {
            LogUtils.w(TAG, "packageName:  " + packageName + " is hide app !");
            return;
        }
        AppInfo app = owner.service.getDownloadPackageManager().findAppInfo(packageName);
        if (app != null) {
            DownloadEvent event = new DownloadEvent(5);
            event.setAppInfo(app);
            AppEntryInfo entry = event.build();
            // Flag 5 lasts only until initDownloadMessage replaces it with data.mStatus.
            entry.setFlags(5);
            owner.service.initDownloadMessage(data, entry);
            // Must come after initDownloadMessage, which sets the count from the clamped
            // mProgress. Setting it here makes the install step always show 100.
            entry.setCount(100);
            ChangedManager.getInstance(owner.service.getApplicationContext()).handleChangedRequest(event);
        } else {
            LogUtils.w(TAG, "onPackageStartInstall package not exist in the download apps list ! packageName = "
                    + packageName);
        }
        // Called whether or not an event was dispatched.
        owner.service.getDownloadPackageManager().getTaskHandler().onPackageStartInstall(data);
    }
}

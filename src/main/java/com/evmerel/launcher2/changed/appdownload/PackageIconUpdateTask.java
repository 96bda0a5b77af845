/*
 * Handles the store's icon-update callback. First it runs the usual guards: manager, valid data,
 * Launcher instance, package name and hidden app. It then dispatches a DownloadEvent with code 2,
 * whose entry initDownloadMessage fills from the data, and notifies the task handler.
 */
package com.evmerel.launcher2.changed.appdownload;

import com.evmerel.appstore.openinterface.DownloadPackageData;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.AppEntryInfo;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.hideapps.HideAppsManager;

import download.DownloadEvent;
import app.launcher.changed.ChangedManager;
import com.android.launcher3.util.LogUtils;

public class PackageIconUpdateTask implements Runnable {
    private static final String TAG = "DownloadPackageService";

    public final LauncherServiceStub owner;
    public final DownloadPackageData data;

    public PackageIconUpdateTask(LauncherServiceStub owner, DownloadPackageData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        LogUtils.d(TAG, "onPackageIconUpdate -- data = " + data);

        if (owner.service.getDownloadPackageManager() == null) {
            LogUtils.w(TAG, "DownloadPackageManager is null!!");
            return;
        }
        if (!owner.service.getDownloadPackageManager().isValidData(data)) {
            return;
        }
        if (Launcher.getInstance() == null) {
            LogUtils.d(TAG, "onPackageIconUpdate -- launcher activity is null or activity is stop. ");
            return;
        }
        String packageName = data.mPackageName;
        if (packageName == null) {
            LogUtils.w(TAG, "packageName is null");
            return;
        }
        if (HideAppsManager.getInstance().isHideApp(packageName,
                30, "onPackageIconUpdate")) {
            LogUtils.w(TAG, "packageName:  " + packageName + " is hide app !");
            return;
        }
        String path = data.mIconPath;
        AppInfo app = owner.service.getDownloadPackageManager().findAppInfo(packageName);
        // Needs both a tracked AppInfo and an icon path. If either is missing, only the warning is
        // logged. initDownloadMessage stores the icon URL only when a path exists.
        if (app != null && path != null) {
            DownloadEvent event = new DownloadEvent(2);
            event.setAppInfo(app);
            AppEntryInfo entry = event.build();
            // The flag is 2, not 1, so initDownloadMessage reads the original title from the
            // service's map, then replaces this flag with data.mStatus.
            entry.setFlags(2);
            owner.service.initDownloadMessage(data, entry);
            ChangedManager.getInstance(owner.service.getApplicationContext()).handleChangedRequest(event);
        } else {
            LogUtils.w(TAG, "onPackageIconUpdate package not exist in the download apps list ! packageName = "
                    + packageName);
        }
        // Called even when no event was dispatched.
        owner.service.getDownloadPackageManager().getTaskHandler().onPackageIconUpdate(data);
    }
}

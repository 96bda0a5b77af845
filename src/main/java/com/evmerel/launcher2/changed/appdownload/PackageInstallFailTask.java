/*
 * Handles the store's install-failure callback. For a package the filter manager tracks, it
 * dispatches a DownloadEvent with code 6 carrying the data that initDownloadMessage fills in. It
 * checks the manager, data validity, package name and hidden state, but does not check for a
 * Launcher instance.
 */
package com.evmerel.launcher2.changed.appdownload;

import com.evmerel.appstore.openinterface.DownloadPackageData;
import com.evmerel.launcher2.data.info.AppEntryInfo;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.hideapps.HideAppsManager;

import app.launcher.changed.ChangedManager;
import download.DownloadEvent;
import com.android.launcher3.util.LogUtils;

public class PackageInstallFailTask implements Runnable{
    private static final String TAG = "DownloadPackageService";

    public final LauncherServiceStub owner;
    public final DownloadPackageData data;

    public PackageInstallFailTask(LauncherServiceStub owner, DownloadPackageData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        LogUtils.d(TAG, "onPackageInstallFail -- data = " + data);
        if (owner.service.getDownloadPackageManager() == null) {
            LogUtils.w(TAG, "DownloadPackageManager is null!!");
            return;
        }
        if (!owner.service.getDownloadPackageManager().isValidData(data)) {
            return;
        }
        String packageName = data.mPackageName;
        if (packageName == null) {
            LogUtils.w(TAG, "packageName is null");
            return;
        }
        if (HideAppsManager.getInstance().isHideApp(packageName,
                30, "onPackageInstallFail")) {
            LogUtils.w(TAG, "packageName:  " + packageName + " is hide app !");
            return;
        }
        AppInfo app = owner.service.getDownloadPackageManager().findAppInfo(packageName);
        if (app != null) {
            DownloadEvent event = new DownloadEvent(6);
            event.setAppInfo(app);
            AppEntryInfo entry = event.build();
            // initDownloadMessage overwrites this flag with data.mStatus. Status 2 or 4 then shows
            // progress 100, and any other status has its progress clamped into 0..100.
            entry.setFlags(6);

            owner.service.initDownloadMessage(data, entry);
            ChangedManager.getInstance(owner.service.getApplicationContext()).handleChangedRequest(event);
        } else {
            LogUtils.w(TAG, "onPackageInstallFail package not exist in the download apps list ! packageName = " + packageName);
        }
        // The task handler is notified even when the package was not tracked.
        owner.service.getDownloadPackageManager().getTaskHandler().onPackageInstallFail(data);

    }
}

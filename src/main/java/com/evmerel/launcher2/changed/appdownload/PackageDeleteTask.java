/*
 * Handles the store's delete callback. If the filter manager tracks the package, it dispatches a
 * DownloadEvent with code 4, clears the persisted original title and drops the AppInfo from the
 * manager. No download data is copied in: the entry gets only flag 4 and the package name as its
 * title.
 */
package com.evmerel.launcher2.changed.appdownload;

import com.evmerel.appstore.openinterface.DownloadPackageData;
import com.evmerel.launcher2.data.info.AppEntryInfo;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.hideapps.HideAppsManager;

import app.launcher.changed.ChangedManager;
import download.DownloadEvent;
import app.locate.NewAppTracker;
import com.android.launcher3.util.LogUtils;
import app.util3.SpProxy;

public class PackageDeleteTask implements Runnable {
    private static final String TAG = "DownloadPackageService";

    public final LauncherServiceStub owner;
    public final DownloadPackageData data;

    public PackageDeleteTask(LauncherServiceStub owner, DownloadPackageData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        LogUtils.d(TAG, "onDownloadPackageDelete -- data = " + data);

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
                30, "onDownloadPackageDelete")) {
            LogUtils.w(TAG, "packageName:  " + packageName + " is hide app !");
            return;
        }

        AppInfo app = owner.service.getDownloadPackageManager().findAppInfo(packageName);
        if (app != null) {
            DownloadEvent event = new DownloadEvent(4);
            event.setAppInfo(app);
            AppEntryInfo entry = event.build();
            entry.setFlags(4);
            entry.setTitle(packageName);
            // The event is dispatched while the AppInfo is still in the manager. It is removed
            // only afterwards.
            ChangedManager.getInstance(owner.service.getApplicationContext()).handleChangedRequest(event);
            SpProxy.clearDownloadApp(packageName);
            owner.service.getDownloadPackageManager().removeAppInfo(app);
        } else {
            LogUtils.w(TAG, "onDownloadPackageDelete package not exist in the download apps list ! packageName = "
                    + packageName);
        }
        // Runs whether or not the package was tracked, and so does the new-app unmark below. The
        // task handler and NewAppTracker are cleared even for an unknown package.
        owner.service.getDownloadPackageManager().getTaskHandler().onPackageDelete(data);

        NewAppTracker.getInstance().removeNewApp(packageName);
    }
}

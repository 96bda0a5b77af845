/*
 * Handles the store's create callback. After a chain of guards it gets an AppInfo for the package,
 * registers it with the filter manager, marks it as new, and dispatches a DownloadEvent whose
 * entry initDownloadMessage has filled. The guards return early when the manager is missing, the
 * data is invalid, the package is null, already in the model, installed on the device or hidden,
 * or when there is no Launcher instance.
 */
package com.evmerel.launcher2.changed.appdownload;

import com.evmerel.appstore.openinterface.DownloadPackageData;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.AppEntryInfo;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.hideapps.HideAppsManager;

import download.DownloadEvent;
import app.launcher.changed.ChangedManager;
import app.locate.NewAppTracker;
import com.android.launcher3.util.LogUtils;
import app.launcher.LauncherModel;

public class PackageCreateTask implements Runnable {
    private static final String TAG = "DownloadPackageService";

    public final LauncherServiceStub owner;
    public final DownloadPackageData data;

    public PackageCreateTask(LauncherServiceStub owner, DownloadPackageData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        LogUtils.d(TAG, "onDownloadPackageCreate -- data = " + data);

        if (owner.service.getDownloadPackageManager() == null) {
            LogUtils.w(TAG, "DownloadPackageManager is null!!");
            return;
        }
        if (!owner.service.getDownloadPackageManager().isValidData(data)) {
            return;
        }
        final String packageName = data.mPackageName;
        if (packageName == null) {
            LogUtils.w(TAG, "packageName is null");
            return;
        }
        // Keeps a package the launcher model already shows from getting a second download entry.
        if (owner.service.getDownloadPackageManager().isPackageInModel(packageName)) {
            LogUtils.w(TAG, "packageName is exist in launcher model.");
            return;
        }
        // 判断当前的Launcher实例是否存在，无则返回
        if (Launcher.getInstance() == null) {
            LogUtils.d(TAG, "onDownloadPackageCreate -- launcher activity is null.");
            return;
        }

        if (LauncherModel.getInstance(owner.service.getApplicationContext()).checkPackageInstall(data.mPackageName)) {
            LogUtils.d(TAG, "onDownloadPackageCreate -- packageName is exist in device.");
            return;
        }

        if (HideAppsManager.getInstance().isHideApp(packageName,
                30, "onDownloadPackageCreate")) {
            LogUtils.w(TAG, "packageName:  " + packageName + " is hide app !");
            return;
        }

        // A package the filter manager already tracks is not created again, so a repeated create
        // call only logs.
        AppInfo app = owner.service.getDownloadPackageManager().findAppInfo(packageName);
        if (app == null) {
            LogUtils.d(TAG, "onDownloadPackageCreate info is null");
            // May reuse a model entry for this package, or else build a placeholder one.
            app = owner.service.findOrCreateInfo(packageName);
            // 加入 downloadPackageManager
            owner.service.getDownloadPackageManager().addAppInfo(app);

            NewAppTracker.getInstance().markNewApp(packageName);

            DownloadEvent event = new DownloadEvent(1);
            event.setAppInfo(app);
            AppEntryInfo entry = event.build();
            // Flag 1 makes initDownloadMessage record the original title. That call then
            // overwrites the flags with data.mStatus.
            entry.setFlags(1);
            owner.service.initDownloadMessage(data, entry);
            // Dispatched only after the entry is filled, so change handlers see its title and
            // progress.
            ChangedManager.getInstance(owner.service.getApplicationContext()).handleChangedRequest(event);
            // Unlike the other tasks, this one tells the task handler only when an entry was
            // actually created.
            owner.service.getDownloadPackageManager().getTaskHandler().onPackageCreate(data);
        } else {
            LogUtils.d(TAG, "onDownloadPackageCreate info is not null, return.");
        }
    }
}

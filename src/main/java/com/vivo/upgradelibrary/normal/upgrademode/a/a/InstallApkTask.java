/*
 * Runnable queued by AppStoreConnection.installApk that asks the bound store interface to install
 * one APK silently, passing true and 0 as given. The path is put into ApkInfo only when
 * PathManager reports it as an external file path; otherwise ApkInfo is sent without it. Remote
 * and other exceptions are logged and not rethrown, so the executor thread keeps serving later
 * tasks.
 */
package com.vivo.upgradelibrary.normal.upgrademode.a.a;

import android.os.RemoteException;

import com.vivo.appstore.installserver.ApkInfo;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.PathManager;

final class InstallApkTask implements Runnable {
    final AppStoreConnection owner;
    final String apkPath;
    final ApkInfo apkInfo;

    public InstallApkTask(AppStoreConnection owner, String apkPath, ApkInfo apkInfo) {
        this.owner = owner;
        this.apkPath = apkPath;
        this.apkInfo = apkInfo;
    }

    @Override
    public final void run() {
        try {
            LogUtils.debug("AppStoreImpl", "apkpath is :" + apkPath);
            if (PathManager.getInstance().isExternalFilePath(apkPath)) {
                apkInfo.setApkPath(apkPath);
            }
            // The interface is read when the task runs, not when it was queued.
            AppStoreConnection.getInstallInterface(owner).installApkWithSilent(apkInfo, true, 0);
        } catch (RemoteException e) {
            LogUtils.error("AppStoreImpl", "onStartInstall RemoteException Exception:" + e);
        } catch (Exception e) {
            LogUtils.error("AppStoreImpl", "onStartInstall Exception Exception:" + e);
        }
    }
}

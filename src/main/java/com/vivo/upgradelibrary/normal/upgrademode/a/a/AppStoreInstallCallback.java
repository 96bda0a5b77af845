/*
 * Receives install status from the app store service. onRegisterJoin marks the store usable and,
 * if the connection holds a pending APK path, starts that install. onInstallError asks the bound
 * interface to describe the error code and to classify it as a verification or install failure,
 * logs the result, and unbinds through prepare. onInstallStatusChanged only logs the status.
 */
package com.vivo.upgradelibrary.normal.upgrademode.a.a;

import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.appstore.installserver.IApkInstallStatusCallback;
import com.vivo.upgradelibrary.common.log.LogUtils;

final class AppStoreInstallCallback extends IApkInstallStatusCallback.Stub {
    final AppStoreConnection owner;

    public AppStoreInstallCallback(AppStoreConnection owner) {
        this.owner = owner;
    }

    @Override
    public final void onInstallError(String apkPath, int errCode, int level) {
        String errorType = null;
        boolean verifyFail = false;
        boolean installFail = false;

        // With no interface, the error is logged with a fixed disconnected message, and both
        // failure flags stay false.
        if (AppStoreConnection.getInstallInterface(owner) == null) {
            errorType = "远程服务可能已经断开连接";
        } else {
            // Each remote call has its own try, so one failing call still lets the others run and
            // the log still be written.
            try {
                errorType = AppStoreConnection.getInstallInterface(owner).transformError(errCode);
            } catch (RemoteException e) {
                LogUtils.error("AppStoreImpl", "onInstallError Exception:" + e);
                errorType = "调用远程服务异常";
            }

            try {
                verifyFail = AppStoreConnection.getInstallInterface(owner).isVerifyFailed(errCode);
            } catch (RemoteException e) {
                LogUtils.error("AppStoreImpl", "onInstallError Exception:" + e);
            }

            try {
                installFail = AppStoreConnection.getInstallInterface(owner).isInstallFailed(errCode);
            } catch (RemoteException e) {
                LogUtils.error("AppStoreImpl", "onInstallError Exception:" + e);
            }
        }

        LogUtils.debug("AppStoreImpl", "apkpath: " + apkPath + "\n" +
                "source: " + level + "\n" +
                "错误码: " + errorType + "\n" +
                "校验阶段失败: " + verifyFail + "\n" +
                "安装阶段失败: " + installFail);

        // Unbinds after every error, so a later install must bind again.
        owner.prepare();
    }

    @Override
    public final void onInstallStatusChanged(String apkPath, int errCode, int level) {
        String status = null;
        // Codes 1000, 1001 and 1002 map to the pre-install check, installing and success labels;
        // any other code logs a null status.
        switch (errCode) {
            case 1000:
                status = "安装前校验";
                break;
            case 1001:
                status = "安装中";
                break;
            case 1002:
                status = "安装成功";
                break;
        }

        LogUtils.debug("AppStoreImpl", "apkpath: " + apkPath + " source: " + level + "\n" +
                "安装状态: " + status);


    }

    @Override
    public final void onRegisterJoin() {
        // The usable flag is set to true before the path check, even when no path is stored.
        owner.setInstalling(true);
        if (TextUtils.isEmpty(AppStoreConnection.getApkPath(owner))) {
            LogUtils.debug("AppStoreImpl", "apkPath is null ");
            return;
        }
        LogUtils.debug("AppStoreImpl", "接收到已经注册成功的回调，可以启动安装 :" + AppStoreConnection.isInstallPending(owner));
        // Only binds made with the pending flag true, such as from bindAppStore, lead to an
        // install; the availability bind from isInstallable stops here.
        if (AppStoreConnection.isInstallPending(owner)) {
            AppStoreConnection.installApk(owner, AppStoreConnection.getApkPath(owner));
        }
    }
}

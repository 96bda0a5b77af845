/*
 * Installs a downloaded APK through the app store's install service. startUpgrade checks the
 * params and canInstall, records the start with mode "2", then runs checkAndInstall either inline
 * or on the given executor. checkAndInstall computes the file's SHA-256 through PathManager. On
 * success it may copy the file into the default download directory before asking
 * AppStoreInstallHelper to bind the store; on failure it deletes the file. Both branches set a
 * high limit for the package in ConfigRegistry: 80 after a passed check and 90 after a failed one.
 */
package com.vivo.upgradelibrary.normal.upgrademode.a;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ConfigRegistry;
import com.vivo.upgradelibrary.common.manager.PathManager;
import com.vivo.upgradelibrary.common.install.BaseInstall;
import com.vivo.upgradelibrary.common.install.InstallParams;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;
import com.vivo.upgradelibrary.normal.upgrademode.a.a.AppStoreInstallHelper;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 通过应用商店的安装服务完成安装
 */
public final class AppStoreUpgrade extends BaseInstall {
    public AppStoreUpgrade(Context context, AppUpdateInfo info) {
        super(context, info);
    }

    /**
     * Static bridge so that AppStoreInstallTask can reach the private checkAndInstall.
     */
    public static boolean runCheckAndInstall(AppStoreUpgrade upgrade, InstallParams params) {
        return upgrade.checkAndInstall(params);
    }

    /**
     * 校验文件后交给商店安装，校验失败则删除文件
     */
    private boolean checkAndInstall(InstallParams params) {
        String checkFile = PathManager.getInstance().computeFileSha256(updateInfo, params.getFilePath());
        if (checkFile != null) {
            ConfigRegistry.getInstance().setHighLimit(pkgName, 80);
            boolean inEmulated = PathManager.getInstance().isExternalFilePath(checkFile);
            // When the checked path is not an external file path but external storage is
            // accessible, the file is copied to the default download directory under
            // updateInfo.filename, and that copy's path goes to the store instead.
            if (!inEmulated && PathManager.getInstance().isExternalStorageAccessible()) {
                File curent = new File(checkFile);
                File toFile = new File(PathManager.getInstance().getDefaultDownloadDir() + updateInfo.filename);
                PathManager.getInstance().copyFile(curent, toFile);
                checkFile = toFile.getAbsolutePath();
            }
            // The result only tells whether the store bind started; the install runs later, once
            // the store's registration callback arrives with the pending flag set.
            return AppStoreInstallHelper.getInstance().bindAppStore(checkFile);
        } else {
            LogUtils.debug("AppStoreInstall", "checkMd5 error before install");
            PathManager.getInstance().deleteFile(params.getFilePath());
            ConfigRegistry.getInstance().setHighLimit(pkgName, 90);
        }
        return false;
    }


    @Override
    public final boolean isSupported() {
        return DeviceRegionUtils.isAppStoreSupported();
    }

    @Override
    public final boolean isAvailable() {
        return PathManager.getInstance().isExternalStorageMounted()
                && DeviceRegionUtils.isAppStoreUsable();
    }

    public final boolean startUpgrade(final InstallParams params, ThreadPoolExecutor executor) {
        if (params == null || TextUtils.isEmpty(params.getFilePath())
                || TextUtils.isEmpty(params.getPkgName())) {
            return false;
        }
        if (!canInstall()) {
            LogUtils.debug("AppStoreInstall", "can not use this mode!");
            return false;
        }

        startInstall("2", params);

        // startInstall has already run at this point, so with null update info the start is
        // recorded but no install follows.
        if (updateInfo == null) {
            return false;
        }

        if (executor == null) {
            return checkAndInstall(params);
        }
        // With an executor, true only means the task was queued; the check and bind result is not
        // returned.
        executor.execute(new AppStoreInstallTask(this, params));
        return true;
    }
}

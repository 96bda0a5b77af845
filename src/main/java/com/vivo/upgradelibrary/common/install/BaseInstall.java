/*
 * Base for installers that check a downloaded package and hand it to the platform installer.
 * Subclasses control whether installing is allowed through the isAvailable, isSupported and
 * isEnabled hooks, which canInstall combines. Callers then call startInstall to record the
 * attempt, show the dialog and post the start callback, and follow it with installNormally or
 * installSilently. Both install paths hash the file first and delete it when the hash comes back
 * null.
 */
package com.vivo.upgradelibrary.common.install;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.install.apk.version.AppVersionUtils;
import com.vivo.upgradelibrary.common.core.install.impl.SilentInstaller;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ConfigRegistry;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.manager.PackageInfoManager;
import com.vivo.upgradelibrary.common.manager.PathManager;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

public abstract class BaseInstall {

    protected Context context;
    protected String pkgName;
    protected AppUpdateInfo updateInfo;

    /**
     * Bound to the main looper, so InstallStartCallback runs on the UI thread whatever thread
     * calls startInstall.
     */
    private Handler handler;

    public BaseInstall(Context context, AppUpdateInfo appUpdateInfo) {
        this.context = context;
        this.updateInfo = appUpdateInfo;
        handler = new Handler(Looper.getMainLooper());
        // A null info or an empty package name falls back to PackageInfoManager's package name, so
        // pkgName is filled from one of the two sources.
        if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getPkgName())) {
            pkgName = updateInfo.getPkgName();
        }else {
            pkgName =
                    PackageInfoManager.getInstance().getPackageName();
        }
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean isSupported() {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Final, so subclasses change the outcome only through the three hooks; a single false, as
     * ManagerInstall.isAvailable can return, blocks installation.
     */
    public final boolean canInstall() {
        return isAvailable() && isSupported() && isEnabled();
    }

    public final void startInstall(String installMode, InstallParams params) {
        DeviceRegionUtils.saveUpgradeRecord(updateInfo, installMode, params);
        // The record and the dialog happen synchronously on the caller's thread; only the start
        // callback is posted, so it fires later on the main thread.
        ModuleBridge.getInstance().getTaskCallback().showUpgradeDialog(pkgName, updateInfo);
        handler.post(new InstallStartCallback(this));
    }

    public final boolean installNormally(InstallParams params) {
        String sign = PathManager.getInstance().computeFileSha256(updateInfo, params.getFilePath());
        // A null hash is treated as a failed check: the file is deleted and false is returned
        // without setting the limit.
        if (sign != null) {
            ConfigRegistry.getInstance().setHighLimit(pkgName, 80);
            return AppVersionUtils.install(context, sign, params.isAutoInstall(), params.isSupportsSilent());
        }
        LogUtils.debug("BaseInstall", "checkMd5 error before install");
        PathManager.getInstance().deleteFile(params.getFilePath());
        return false;
    }

    public final boolean installSilently(InstallParams params) {
        String sign = PathManager.getInstance().computeFileSha256(updateInfo, params.getFilePath());
        if (sign != null) {
            ConfigRegistry.getInstance().setHighLimit(pkgName, 80);
            int result =
                    SilentInstaller.install(context, sign,
                            context.getPackageName(), params.isAutoInstall());
            LogUtils.debug("BaseInstall", "slient result:" + result);
            // Only result 1 counts as success; any other code is reported together with the update
            // info before false is returned.
            if (result != 1) {
                DeviceRegionUtils.reportUpdate(pkgName, updateInfo, result);
                return false;
            } else {
                return true;
            }
        } else {
            LogUtils.debug("BaseInstall", "checkMd5 error before install");
            PathManager.getInstance().deleteFile(params.getFilePath());
        }
        return false;
    }

}

/*
 * Installs an APK silently when the app holds install permission. startUpgrade checks the file
 * path, canInstall and update info, records the start with mode "1", and then installs either
 * inline or on the given executor.
 */
package com.vivo.upgradelibrary.normal.upgrademode.a;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ConfigRegistry;
import com.vivo.upgradelibrary.common.install.BaseInstall;
import com.vivo.upgradelibrary.common.install.InstallParams;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 静默安装实现类
 */
public final class SilentInstallUpgrade extends BaseInstall {
    public SilentInstallUpgrade(Context ctx, AppUpdateInfo info) {
        super(ctx, info);
    }

    public static boolean runSilentInstall(SilentInstallUpgrade upgrade, InstallParams params) {
        // Static bridge used by SilentInstallTask to reach the private installer.
        return upgrade.installSilently2(params);
    }

    @Override
    public final boolean isEnabled() {
        return DeviceRegionUtils.hasInstallPermission(context);
    }

    private boolean installSilently2(InstallParams params) {
        boolean res = installSilently(params);
        // A high limit of 90 is set after every attempt, whatever installSilently returned.
        ConfigRegistry.getInstance().setHighLimit(pkgName, 90);
        return res;
    }


    public final boolean startUpgrade(final InstallParams params, ThreadPoolExecutor executor) {
        // Only the file path is required here; unlike the app store mode, the package name is not
        // checked.
        if (params == null || TextUtils.isEmpty(params.getFilePath())) {
            return false;
        }
        if (!canInstall()) {
            LogUtils.debug("SlientInstall", "can not use this mode!");
            return false;
        }

        // This check comes before startInstall, so nothing is recorded when update info is
        // missing.
        if (updateInfo == null) {
            return false;
        }

        startInstall("1", params);
        if (executor == null) {
            return installSilently2(params);
        }
        // Here true only means the install was queued.
        executor.execute(new SilentInstallTask(this, params));
        return true;
    }
}

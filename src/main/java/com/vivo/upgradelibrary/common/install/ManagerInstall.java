/*
 * Installer that can run only when the app is not under the system uid or when the download path
 * is external, and that installs either inline or on a supplied executor. install checks the file
 * path, canInstall and the update info, records the attempt through startInstall, then runs
 * installInternal directly or through ManagerInstallTask.
 */
package com.vivo.upgradelibrary.common.install;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ConfigRegistry;
import com.vivo.upgradelibrary.common.manager.PathManager;
import com.vivo.upgradelibrary.common.utils.SystemUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.concurrent.ThreadPoolExecutor;

public class ManagerInstall extends BaseInstall {

    public ManagerInstall(Context context, AppUpdateInfo appUpdateInfo) {
        super(context, appUpdateInfo);
    }

    /**
     * 执行安装
     */
    private boolean installInternal(InstallParams installParams) {
        boolean installResult = installNormally(installParams);
        // Set to 90 after installNormally whatever its result, following the 80 that
        // installNormally sets when the hash succeeds.
        ConfigRegistry.getInstance().setHighLimit(pkgName, 90);
        return installResult;
    }

    @Override
    public final boolean isAvailable() {
        // Example: a system-uid app with an internal path gets false, so canInstall fails and
        // install returns false.
        if (!SystemUtils.isSystemUid(context) || PathManager.getInstance().isPathExternal()) {
            return true;
        }
        return false;
    }

    /**
     * 安装提供外部使用
     *
     * @param installParams 当前安装参数
     * @param executor      线程池
     */
    public final boolean install(InstallParams installParams, ThreadPoolExecutor executor) {
        if (installParams == null) {
            return false;
        }
        boolean allowInstall = false;
        if (!TextUtils.isEmpty(installParams.getFilePath())) {
            if (!canInstall()) {
                LogUtils.debug("InstallManagerInstall", "can not use this mode!");
            } else if (updateInfo != null) {
                allowInstall = true;
            }
        }
        if (!allowInstall) {
            return false;
        }

        startInstall(InstallManager.MANAGER_INSTALL_TYPE, installParams);
        // With an executor, the method returns true right after queueing, before the install
        // result is known; without one, it blocks and returns that result.
        if (executor == null) {
            return installInternal(installParams);
        } else {
            executor.execute(new ManagerInstallTask(this, installParams));
            return true;
        }
    }

    /**
     * Static bridge, so ManagerInstallTask can call the private installInternal.
     */
    public static boolean runInstall(ManagerInstall managerInstall, InstallParams installParams) {
        return managerInstall.installInternal(installParams);
    }
}

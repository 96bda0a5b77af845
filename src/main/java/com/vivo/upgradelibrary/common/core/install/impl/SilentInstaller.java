package com.vivo.upgradelibrary.common.core.install.impl;

import android.content.Context;

import com.vivo.upgradelibrary.common.install.ShellUtils;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.upmode.appdialog.TransparentActivity;

/**
 * Installs an apk without user interaction through "pm install", which needs the system uid.
 * Without auto install the system installer is opened instead.
 */
public final class SilentInstaller {
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 0;
    /** pm could not be run at all. */
    public static final int RESULT_NOT_RUN = -1;

    private SilentInstaller() {
    }

    /**
     * @param installerPackage the package that pm records as installer
     * @return RESULT_SUCCESS, RESULT_FAILED or RESULT_NOT_RUN
     */
    public static int install(Context context, String apkPath, String installerPackage,
            boolean autoInstall) {
        if (!autoInstall) {
            return TransparentActivity.startInstallActivity(context, apkPath)
                    ? RESULT_SUCCESS : RESULT_FAILED;
        }
        LogUtils.debug("SilentInstaller", "install " + apkPath + " by " + installerPackage);
        ShellUtils.ShellResult result = ShellUtils.runPmInstall(context, apkPath);
        LogUtils.debug("SilentInstaller", "result " + result);
        if (result.exitCode < 0) {
            return RESULT_NOT_RUN;
        }
        if (result.exitCode == 0 && result.successMsg != null
                && result.successMsg.contains("Success")) {
            return RESULT_SUCCESS;
        }
        return RESULT_FAILED;
    }
}

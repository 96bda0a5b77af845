/*
 * Singleton entry point that starts installs of cached updates on a ThreadPool worker and reports
 * each outcome to an OnInstallListener on the main thread. installWithPolicy hands off to
 * DispatchInstallTask, which may try the store installer before the system installer, and
 * installWithCheck hands off to ShellInstallTask with the silent installer. The three installer
 * fields are shared with those tasks through static accessors, and once created they are kept for
 * later calls. Every outcome, including early failures on a cache miss, goes through
 * dispatchInstall.
 */
package com.vivo.upgradelibrary.common.install;

import android.os.Handler;
import android.os.Looper;

import com.vivo.upgrade.library.callback.OnInstallListener;
import com.vivo.upgradelibrary.common.chain.app.AppRequestManager;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.manager.PathManager;
import com.vivo.upgradelibrary.common.prefs.SharedPrefs;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;
import com.vivo.upgradelibrary.common.utils.SystemUtils;
import com.vivo.upgradelibrary.normal.upgrademode.a.AppStoreUpgrade;
import com.vivo.upgradelibrary.normal.upgrademode.a.InstallModeUpgrade;
import com.vivo.upgradelibrary.normal.upgrademode.a.SilentInstallUpgrade;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;
import com.vivo.upgradelibrary.utils.ThreadPool;

public final class InstallManager {
    /**
     * Install mode string that ManagerInstall passes to startInstall, where it is saved with the
     * upgrade record.
     */
    public static final String MANAGER_INSTALL_TYPE = "3";

    /**
     * These fields start null; DispatchInstallTask creates the normal and system installers, and
     * installWithCheck creates the silent one.
     */
    private AppStoreUpgrade normalInstaller;
    private InstallModeUpgrade silentInstaller;
    private SilentInstallUpgrade systemInstaller;

    private Handler handler;

    private InstallManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static InstallManager getInstance() {
        return InstallManagerHolder.getInstance();
    }

    /**
     * Static accessors let the task classes, which hold only an InstallManager reference, read and
     * replace the private fields; each setter returns the installer it stored.
     */
    public static AppStoreUpgrade setNormalInstaller(InstallManager installManager, AppStoreUpgrade installer) {
        installManager.normalInstaller = installer;
        return installer;
    }

    public static AppStoreUpgrade getNormalInstaller(InstallManager installManager) {
        return installManager.normalInstaller;
    }

    public static SilentInstallUpgrade getSystemInstaller(InstallManager installManager) {
        return installManager.systemInstaller;
    }

    public static InstallModeUpgrade getSilentInstaller(InstallManager installManager) {
        return installManager.silentInstaller;
    }

    public static SilentInstallUpgrade setSystemInstaller(InstallManager installManager, SilentInstallUpgrade installer) {
        installManager.systemInstaller = installer;
        return installer;
    }

    /**
     * Lets the worker tasks reach the private dispatchInstall.
     */
    public static void notifyInstall(InstallManager installManager, OnInstallListener onInstallListener, String pkgName, boolean result) {
        installManager.dispatchInstall(onInstallListener, pkgName, result);
    }

    public final void installSilently(final String pkgName, final OnInstallListener onInstallListener, final boolean autoInstall) {
        // Silent support follows whether the app runs under the system uid, which is the same
        // value InstallParams picks by default.
        installWithCheck(pkgName, onInstallListener, autoInstall, SystemUtils.isSystemUid(ModuleBridge.getInstance().getContext()));
    }

    public final void installWithPolicy(final String pkgName, final OnInstallListener onInstallListener, final boolean autoInstall) {
        AppUpdateInfo appUpdateInfo = AppRequestManager.getInstance().getAppInfoCache().get(pkgName);
        // A package with no cached update info fails at once; the listener still gets false,
        // posted to the main thread.
        if (appUpdateInfo == null) {
            dispatchInstall(onInstallListener, pkgName, false);
            return;
        }
        // Overseas devices need a nonzero allowSiUpdate; a value of 0 ends the request with false
        // before the preference flag is written.
        if (DeviceRegionUtils.isOverseas() && appUpdateInfo.allowSiUpdate == 0) {
            LogUtils.info("UpgradeManager", "oversea not allowed installSilent ,return");
            dispatchInstall(onInstallListener, pkgName, false);
            return;
        }
        SharedPrefs.getPreferences().putBoolean("vivo_upgrade_have_click_installed", true);
        InstallParams installParams = new InstallParams();
        installParams.setPkgName(pkgName);
        // Each key is a fixed prefix plus the package name, so every package keeps its own version
        // entries; for com.example.app, the key ends in com.example.app.
        String versionCodeKey = "vivo_upgrade_version_code_" + pkgName;
        String targetVersionCodeKey = "vivo_upgrade_target_version_code_" + pkgName;
        installParams.setTargetVersionCodeKey(targetVersionCodeKey);
        installParams.setVersionCodeKey(versionCodeKey);
        installParams.setAutoInstall(autoInstall);
        // supportsSilent keeps its constructor default here, while installWithCheck sets it
        // explicitly.
        installParams.setFilePath(PathManager.getInstance().buildFileName(pkgName, false));
        ThreadPool.getExecutor()
                .execute(
                        new DispatchInstallTask(
                                this, appUpdateInfo, installParams, onInstallListener, pkgName));
    }

    public final void installWithCheck(final String pkgName, final OnInstallListener onInstallListener, final boolean autoInstall, boolean supportSilent) {
        AppUpdateInfo appUpdateInfo = AppRequestManager.getInstance().getAppInfoCache().get(pkgName);
        if (appUpdateInfo == null) {
            dispatchInstall(onInstallListener, pkgName, false);
            return;
        }
        // Built only on the first call, with that call's AppUpdateInfo; later calls for any
        // package reuse it.
        if (silentInstaller == null) {
            silentInstaller = new InstallModeUpgrade(ModuleBridge.getInstance().getContext(), appUpdateInfo);
        }
        InstallParams installParams = new InstallParams();
        installParams.setPkgName(pkgName);
        String versionCodeKey = "vivo_upgrade_version_code_" + pkgName;
        String targetVersionCodeKey = "vivo_upgrade_target_version_code_" + pkgName;
        installParams.setTargetVersionCodeKey(targetVersionCodeKey);
        installParams.setVersionCodeKey(versionCodeKey);
        installParams.setAutoInstall(autoInstall);
        installParams.setFilePath(PathManager.getInstance().buildFileName(pkgName, false));
        installParams.setSupportsSilent(supportSilent);
        ThreadPool.getExecutor().execute(new ShellInstallTask(this, onInstallListener, pkgName, installParams));
    }

    private void dispatchInstall(OnInstallListener onInstallListener, String pkgName, boolean result) {
        // A null listener drops the result. Otherwise, posting keeps callbacks on the main thread
        // even when called from a worker, and makes them asynchronous for callers already on the
        // main thread.
        if (onInstallListener == null) {
            return;
        }
        handler.post(new InstallCallbackTask(this, onInstallListener, pkgName, result));
    }

    public static final class InstallManagerHolder {
        /**
         * Created when the holder class is first initialised, which the JVM does once.
         */
        private static InstallManager INSTANCE = new InstallManager();

        public static InstallManager getInstance() {
            return INSTANCE;
        }
    }
}

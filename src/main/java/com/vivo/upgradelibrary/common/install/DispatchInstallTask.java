/*
 * Worker runnable that InstallManager.installWithPolicy queues on ThreadPool; it reaches the
 * singleton's private installer fields only through InstallManager's static accessors. Both
 * installers are built lazily with this task's AppUpdateInfo and kept on the singleton, so later
 * runs reuse the first instances. Outcomes go back through InstallManager.notifyInstall, which
 * posts them to the main thread.
 */
package com.vivo.upgradelibrary.common.install;

import com.vivo.upgrade.library.callback.OnInstallListener;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;
import com.vivo.upgradelibrary.normal.upgrademode.a.AppStoreUpgrade;
import com.vivo.upgradelibrary.normal.upgrademode.a.SilentInstallUpgrade;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * Worker task for installWithPolicy: tries the app store path overseas, then the system
 * installer unless the store install succeeded.
 */
final class DispatchInstallTask implements Runnable {
    final InstallManager owner;
    final AppUpdateInfo info;
    final InstallParams params;
    final OnInstallListener listener;
    final String packageName;

    public DispatchInstallTask(InstallManager installManager, AppUpdateInfo appUpdateInfo, InstallParams installParams, OnInstallListener onInstallListener, String pkgName) {
        this.owner = installManager;
        this.info = appUpdateInfo;
        this.params = installParams;
        this.listener = onInstallListener;
        this.packageName = pkgName;
    }

    @Override
    public final void run() {
        // The controller comes from ModuleBridge's dialog listener and is consulted only on
        // overseas devices.
        InstallController installController = ModuleBridge.getInstance().getDialogListener();
        // The store path needs both an overseas region and an install in progress according to the
        // InstallController; otherwise control goes straight to the system installer.
        if (DeviceRegionUtils.isOverseas()) {
            if (installController.isInstalling()) {
                if (InstallManager.getNormalInstaller(this.owner) == null) {
                    InstallManager.setNormalInstaller(this.owner,
                            new AppStoreUpgrade(ModuleBridge.getInstance().getContext(), this.info));
                }
                // A false result here is not reported; control moves on, and the system
                // installer's result becomes the one the listener sees.
                boolean installInfo = InstallManager.getNormalInstaller(this.owner).startUpgrade(this.params, null);
                // A successful store install notifies true and skips the system installer.
                if (installInfo) {
                    InstallManager.notifyInstall(this.owner, this.listener, this.packageName, true);
                    return;
                }
            }
        }
        if (InstallManager.getSystemInstaller(this.owner) == null) {
            InstallManager.setSystemInstaller(this.owner,
                    new SilentInstallUpgrade(ModuleBridge.getInstance().getContext(), this.info));
        }
        // Its result is always reported.
        boolean result = InstallManager.getSystemInstaller(this.owner).startUpgrade(this.params, null);
        InstallManager.notifyInstall(this.owner, this.listener, this.packageName, result);
    }
}

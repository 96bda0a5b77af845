/*
 * Runnable that lets an executor run an AppStoreUpgrade's check-and-install for one set of install
 * params off the calling thread; its boolean result is dropped.
 */
package com.vivo.upgradelibrary.normal.upgrademode.a;

import com.vivo.upgradelibrary.common.install.InstallParams;

final class AppStoreInstallTask implements Runnable {
    final AppStoreUpgrade owner;
    final InstallParams info;

    public AppStoreInstallTask(AppStoreUpgrade owner, InstallParams info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public final void run() {
        AppStoreUpgrade.runCheckAndInstall(owner, info);
    }
}

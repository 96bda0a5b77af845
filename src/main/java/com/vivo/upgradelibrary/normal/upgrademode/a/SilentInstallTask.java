/*
 * Runnable that runs one SilentInstallUpgrade install for the given params on an executor thread
 * through the static bridge, dropping the boolean result.
 */
package com.vivo.upgradelibrary.normal.upgrademode.a;

import com.vivo.upgradelibrary.common.install.InstallParams;

final class SilentInstallTask implements Runnable {
    final SilentInstallUpgrade owner;
    final InstallParams info;
    public SilentInstallTask(SilentInstallUpgrade owner, InstallParams info) {
        this.owner = owner;
        this.info = info;
    }
    @Override
    public final void run() {
        SilentInstallUpgrade.runSilentInstall(owner, info);
    }
}

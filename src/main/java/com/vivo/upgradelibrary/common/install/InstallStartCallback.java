/*
 * Runnable that BaseInstall.startInstall posts to the main thread to tell the registered install
 * callback that installation has started.
 */
package com.vivo.upgradelibrary.common.install;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;

final class InstallStartCallback implements Runnable {
    final BaseInstall owner;

    public InstallStartCallback(BaseInstall baseInstall) {
        this.owner = baseInstall;
    }

    @Override
    public final void run() {
        // With no callback registered, the run does nothing.
        if (ModuleBridge.getInstance().getInstallCallback() != null) {
            LogUtils.debug("BaseInstall", "callback from upgrade:callback onInstallCallback");
            ModuleBridge.getInstance().getInstallCallback().onInstallStart();
        }
    }
}

/*
 * Main-thread runnable that InstallManager.dispatchInstall posts to hand one install outcome to
 * the listener.
 */
package com.vivo.upgradelibrary.common.install;

import com.vivo.upgrade.library.callback.OnInstallListener;

final class InstallCallbackTask implements Runnable {
    final InstallManager owner;
    final OnInstallListener listener;
    final String packageName;
    final boolean success;


    public InstallCallbackTask(InstallManager installManager, OnInstallListener onInstallListener, String pkgName, boolean success) {
        this.owner = installManager;
        this.listener = onInstallListener;
        this.packageName = pkgName;
        this.success = success;
    }

    @Override
    public final void run() {
        // The listener is not null here, because dispatchInstall drops null listeners before
        // posting.
        this.listener.onInstall(this.packageName, this.success);
    }
}

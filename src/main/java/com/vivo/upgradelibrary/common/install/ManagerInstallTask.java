/*
 * Executor runnable queued by ManagerInstall.install; it runs installInternal on the worker thread
 * and discards the boolean result.
 */
package com.vivo.upgradelibrary.common.install;

final class ManagerInstallTask implements Runnable {
    final ManagerInstall owner;
    final InstallParams params;

    public ManagerInstallTask(ManagerInstall managerInstall, InstallParams installParams) {
        this.owner = managerInstall;
        this.params = installParams;
    }

    @Override
    public final void run() {
        ManagerInstall.runInstall(this.owner, this.params);
    }
}

/*
 * ThreadPool runnable from InstallManager.installWithCheck; it runs the silent installer, passing
 * null as the executor, then posts the outcome to the listener through notifyInstall.
 */
package com.vivo.upgradelibrary.common.install;

import com.vivo.upgrade.library.callback.OnInstallListener;

final class ShellInstallTask implements Runnable {
    final InstallManager owner;
    final OnInstallListener listener;
    final String packageName;
    final InstallParams params;

    public ShellInstallTask(InstallManager installManager, OnInstallListener listener, String packageName, InstallParams installParams) {
        this.owner = installManager;
        this.listener = listener;
        this.packageName = packageName;
        this.params = installParams;
    }

    @Override
    public final void run() {
        // installWithCheck builds the silent installer before it queues this task, so the
        // installer is set by the time run executes.
        boolean shellInfo = InstallManager.getSilentInstaller(this.owner).install(this.params, null);
        InstallManager.notifyInstall(this.owner, this.listener, this.packageName, shellInfo);
    }
}

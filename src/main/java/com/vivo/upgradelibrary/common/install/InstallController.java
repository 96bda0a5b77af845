/*
 * Install-state contract that DispatchInstallTask queries through isInstalling before the store
 * path.
 */
package com.vivo.upgradelibrary.common.install;

public interface InstallController {
    boolean isInstalling();

    boolean isInstallable();

    void setInstalling(boolean installing);

    void prepare();
}

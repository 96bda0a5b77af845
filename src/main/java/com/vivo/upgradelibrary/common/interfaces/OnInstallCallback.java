package com.vivo.upgradelibrary.common.interfaces;

/**
 * 安装开始时的回调，接入方通过 VivoUpgradeClient.setOnInstallCallback 传入
 */
public interface OnInstallCallback {

    /**
     * Takes no arguments; neither the package nor the apk path is passed.
     */
    void onInstallStart();
}

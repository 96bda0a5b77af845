package com.vivo.upgrade.library.callback;

/**
 * 安装结果回调
 */
public interface OnInstallListener {

    /**
     * @param pkgName 安装的包名
     * @param success 是否安装成功
     */
    void onInstall(String pkgName, boolean success);
}

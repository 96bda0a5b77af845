package com.vivo.upgrade.library.callback;

import com.vivo.upgrade.library.data.AppUpgradeInfo;

/**
 * 检查更新结果回调
 */
public interface OnCheckUpgradeListener {

    /**
     * @param code 检查结果码，0 与 8 表示有新版本
     * @param appUpgradeInfo 新版本信息，检查失败时可能为 null
     */
    void onCheckUpgrade(int code, AppUpgradeInfo appUpgradeInfo);
}

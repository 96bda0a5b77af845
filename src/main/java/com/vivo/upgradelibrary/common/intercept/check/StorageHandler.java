/*
 * Hands the info to DeviceRegionUtils.adjustDownloadFileName before the callback step and always
 * returns true, so this step never fails the chain.
 */
package com.vivo.upgradelibrary.common.intercept.check;

import com.vivo.upgradelibrary.common.chain.Chain;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * 存储空间校验链条
 */
public final class StorageHandler implements ChainHandler {
    @Override
    public final boolean handle(Object data, Chain chain) {
        AppUpdateInfo info = (AppUpdateInfo) data;
        DeviceRegionUtils.adjustDownloadFileName(info);
        return true;
    }
}

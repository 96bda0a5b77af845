/*
 * Checks DeviceRegionUtils.hasBasicNetworkPermission; without it the step dispatches code 4 with 4
 * and returns false, otherwise it returns true.
 */
package com.vivo.upgradelibrary.common.intercept.check;

import com.vivo.upgradelibrary.common.chain.Chain;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * 手机系统状态校验链
 */
public final class SystemStateCheck implements ChainHandler {
    @Override
    public final boolean handle(Object data, Chain chain) {
        AppUpdateInfo info = (AppUpdateInfo) data;
        if (!DeviceRegionUtils.hasBasicNetworkPermission()) {
            chain.dispatch(4, info, 4);
            return false;
        }
        return true;
    }
}

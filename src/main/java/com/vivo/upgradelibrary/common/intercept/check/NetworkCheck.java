/*
 * Network step of the update chain: the device counts as online only when the module context
 * exists and NetworkUtils reports a connection, and then the step returns true. Otherwise it marks
 * the info with stat 302, dispatches code 3 with 6 through the chain and returns false.
 */
package com.vivo.upgradelibrary.common.intercept.check;

import android.content.Context;

import com.vivo.upgradelibrary.common.chain.Chain;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.manager.UpgradeFlags;
import com.vivo.upgradelibrary.common.net.UpdateHandler;
import com.vivo.upgradelibrary.common.utils.NetworkUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * 网络处理校验
 */
public final class NetworkCheck implements ChainHandler {

    @Override
    public final boolean handle(Object data, Chain chain) {
        AppUpdateInfo info = (AppUpdateInfo) data;
        // Stays 0 when the context is null, so a missing context counts as no network.
        int netState = 0;//默认无网络情况
        Context context = ModuleBridge.getInstance().getContext();
        if (context != null && NetworkUtils.isNetworkConnected(context)) {
            netState = 1;
            LogUtils.info("NetWorkHelperUtils", "Network true");
        } else {
            LogUtils.info("NetWorkHelperUtils", "Network false");
        }

        if (netState == 1) {
            return true;
        } else {
            LogUtils.info("CheckNetWorkChain", "net work error , abort request");
            if (UpgradeFlags.containsFlags(UpdateHandler.threadFlags.get(), 67108864)) {
                ModuleBridge.getInstance().getStatsProvider();
                ModuleBridge.getInstance().getContext();
            }
            // Set before dispatch so the info handed on already carries 302.
            info.stat = 302;
            chain.dispatch(3, info, 6);
        }
        return false;
    }
}

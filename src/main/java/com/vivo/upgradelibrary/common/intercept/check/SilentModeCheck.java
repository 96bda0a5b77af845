/*
 * First step of the update chain: when ConfigRegistry's default value for the package is 50, it
 * dispatches code 6 with 4 and, because stopOnMatch is true, returns false; any other value passes
 * with true.
 */
package com.vivo.upgradelibrary.common.intercept.check;

import com.vivo.upgradelibrary.common.chain.Chain;
import com.vivo.upgradelibrary.common.manager.ConfigRegistry;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * 静默模式处理校验链
 */
public final class SilentModeCheck implements ChainHandler {

    private boolean stopOnMatch = true; // true: 命中后则停止后续链任务执行

    @Override
    public final boolean handle(Object data, Chain chain) {
        AppUpdateInfo info = (AppUpdateInfo) data;
        if (ConfigRegistry.getInstance().getDefaultValue(info.getPkgName()) == 50) {
            chain.dispatch(6, info, 4);
            return stopOnMatch ? false : true;
        }
        return true;
    }
}

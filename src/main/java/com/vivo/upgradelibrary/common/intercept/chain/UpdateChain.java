/*
 * Builds the app-update interceptor chain: prepare registers six ChainHandler steps in a fixed
 * order, namely silent mode, network, system state, backend query, download file name and result
 * callback. The constructor passes its tag, ChainTask callback and reset flag to UpdateChainBase.
 * The query step receives the inherited queryListener and manualCheck as its callback and reset
 * flag.
 */
package com.vivo.upgradelibrary.common.intercept.chain;

import com.vivo.upgradelibrary.common.chain.app.UpdateChainBase;
import com.vivo.upgradelibrary.common.intercept.check.ChainTask;
import com.vivo.upgradelibrary.common.intercept.check.NetworkCheck;
import com.vivo.upgradelibrary.common.intercept.check.PreCallBackHandler;
import com.vivo.upgradelibrary.common.intercept.check.QueryRequestHandler;
import com.vivo.upgradelibrary.common.intercept.check.SilentModeCheck;
import com.vivo.upgradelibrary.common.intercept.check.StorageHandler;
import com.vivo.upgradelibrary.common.intercept.check.SystemStateCheck;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * 升级事务链条
 */
public final class UpdateChain extends UpdateChainBase {

    public UpdateChain(String tag, ChainTask<AppUpdateInfo> callback, boolean reset) {
        super(tag, callback, reset);
    }

    @Override
    public final void prepare() {
        addHandler(new SilentModeCheck());
        addHandler(new NetworkCheck());
        addHandler(new SystemStateCheck());
        addHandler(new QueryRequestHandler(queryListener, manualCheck));
        addHandler(new StorageHandler());
        addHandler(new PreCallBackHandler());
    }
}

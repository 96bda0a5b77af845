/*
 * Runnable that Chain.dispatch posts to the main thread to deliver one result. Before forwarding,
 * if DeviceRegionUtils.isSilentUpdateAllowed accepts the info, its level is overwritten with -1.
 * The info object is changed in place, so anyone else holding it sees the new level. The result is
 * then passed to the adapter along with the request code and the raw flag value.
 */
package com.vivo.upgradelibrary.common.chain;

import com.vivo.upgradelibrary.common.chain.app.UpgradeCheckCallbackAdapter;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * 返回结果对象
 */
final class ChainCallbackTask implements Runnable {
    final Chain chain;
    final UpgradeCheckCallbackAdapter adapter;
    final AppUpdateInfo info;
    final int requestCode;
    /**
     * The callback-type flag bits given to dispatch; notifyResult uses them to choose which
     * listeners receive the result.
     */
    final int raw;

    public ChainCallbackTask(Chain chain, AppUpdateInfo info, UpgradeCheckCallbackAdapter adapter, int requestCode, int raw) {
        this.chain = chain;
        this.info = info;
        this.adapter = adapter;
        this.requestCode = requestCode;
        this.raw = raw;
    }

    @Override
    public final void run() {
        if (info != null && DeviceRegionUtils.isSilentUpdateAllowed(info)) {
            LogUtils.info("ChainManagerBase", "OverSeaLevelCompliance : " + info.level + " to " + -1);
            info.level = -1;
        }
        LogUtils.info("ChainManagerBase", "callback from upgrade:callback info is " + (info == null ? "null " : info.toString()));
        // adapter is non-null here because dispatch posts this task only when the thread-local
        // adapter is present.
        adapter.notifyResult(requestCode, info, raw);
    }
}

/*
 * Query step of the update chain: it obtains an UpdateHandler from ModuleBridge, sends the request
 * and checks the response before later steps run. It shares the thread-local
 * UpdateHandler.threadFlags with the request code, clearing the bit with value 2 to force full
 * mode when patching is off or a patch is invalid. It dispatches and returns false when no handler
 * exists, when the chain stopped during the request, or when no response came back.
 */
package com.vivo.upgradelibrary.common.intercept.check;

import android.text.TextUtils;

import com.vivo.upgradelibrary.common.chain.Chain;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.manager.PackageInfoManager;
import com.vivo.upgradelibrary.common.manager.UpgradeFlags;
import com.vivo.upgradelibrary.common.patch.PatchManager;
import com.vivo.upgradelibrary.common.net.UpdateHandler;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * 查询请求校验
 */
public final class QueryRequestHandler implements ChainHandler {
    private boolean resetFlag;
    /**
     * Attached to the chain before the request, when not null.
     */
    private ChainTask<AppUpdateInfo> callback;

    public QueryRequestHandler(ChainTask<AppUpdateInfo> callback, boolean resetFlag) {
        this.callback = callback;
        this.resetFlag = resetFlag;
    }

    @Override
    public final boolean handle(Object data, Chain chain) {
        AppUpdateInfo info = (AppUpdateInfo) data;
        UpdateHandler<AppUpdateInfo> handler = ModuleBridge.getInstance().createUpdateHandler();
        if (handler == null) {
            chain.dispatch(1, info, 4);
            return false;
        }
        if (callback != null)
            callback.attach(chain);
        // Cleared when resetFlag is false or the patcher version is "0"; a null flag value is left
        // as it is.
        if (!resetFlag || PatchManager.getInstance().getPatcher().getVersion().equals("0")) {//复位清零差分开关，切换到全量模式
            ThreadLocal<Integer> threadFlags = UpdateHandler.threadFlags;
            if (threadFlags.get() != null)
                threadFlags.set(threadFlags.get() & ~2);
        }
        AppUpdateInfo response = handler.request(info);
        // Checked after request returns, since the chain may have stopped while it ran; the
        // response, possibly null, is still dispatched with code 1.
        if (!chain.isRunning()) {//被外部中断，则不进行后续处理
            LogUtils.debug("QueryRequestChain", "this app request has been stop " + Thread.currentThread().getId());
            chain.dispatch(1, response, 4);
            return false;
        }
        if (response != null) {
            boolean isPatchReady = true;
            if (!TextUtils.isEmpty(response.patch)) {
                long versionCode = PackageInfoManager.getInstance().getVersionCode();
                // A patch passes only with a positive size, a non-empty patch SHA-256, properties
                // and fitting versions: with installed version 100, oldVersionCode 100 and
                // newVersionCode 105 fit a response vercode of 105, while oldVersionCode 99 or
                // newVersionCode 100 fail.
                if (response.patchSize <= 0 || TextUtils.isEmpty(response.getPatchSha256())
                        || response.patchProperties == null
                        || response.patchProperties.oldVersionCode != versionCode
                        || response.patchProperties.newVersionCode <= versionCode
                        || response.patchProperties.newVersionCode != response.vercode) {
                    isPatchReady = false;
                    LogUtils.debug("QueryRequestChain", "checkUpdateInfo versionCode:" + versionCode + " appinfo.vercode:  " + response.vercode);
                }
            }
            if (isPatchReady) {
                LogUtils.debug("QueryRequestChain", " QueryRequestChain response " + response.toString());
                return true;
            } else {
                ThreadLocal<Integer> threadFlags = UpdateHandler.threadFlags;
                threadFlags.set(threadFlags.get() & ~2);//增量出问题则标记不准增量
                // A failed patch still ends in true at the final return; the patch field is
                // blanked only when filename ends with .patch.
                if (!TextUtils.isEmpty(response.filename) && response.filename.endsWith(".patch")) {
                    LogUtils.debug("QueryRequestChain", " patch check error , change to full mode");
                    response.patch = "";
                }
            }
        }
        if (response == null) {
            LogUtils.debug("QueryRequestChain", "response is null  , query fail");
            if (UpgradeFlags.containsFlags(UpdateHandler.threadFlags.get(), 67108864)) {
                ModuleBridge.getInstance().getStatsProvider();
                ModuleBridge.getInstance().getContext();
            }
            // The dispatched object comes from info.newInstance() and carries stat 303.
            response = info.newInstance();
            response.stat = 303;//请求后台失败
            chain.dispatch(3, response, 6);
            return false;
        }
        LogUtils.debug("QueryRequestChain", " QueryRequestChain response " + response.toString());
        return true;
    }
}

/*
 * Turns one internal query result into calls on two listener types, chosen by bits in the type
 * value. Bit 4 sends the code and a copied AppUpgradeInfo to the check listener; bit 2 sends the
 * raw AppUpdateInfo to the query listener. Both calls are made when both bits are set.
 * ChainCallbackTask calls this on the main thread.
 */
package com.vivo.upgradelibrary.common.chain.app;

import com.vivo.upgrade.library.callback.OnCheckUpgradeListener;
import com.vivo.upgrade.library.data.AppUpgradeInfo;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener;
import com.vivo.upgradelibrary.common.manager.UpgradeFlags;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

public final class UpgradeCheckCallbackAdapter {
    private OnCheckUpgradeListener checkListener;
    private OnUpgradeQueryListener queryListener;

    public UpgradeCheckCallbackAdapter(OnCheckUpgradeListener listener) {
        checkListener = listener;
    }

    public final void notifyResult(int code, AppUpdateInfo info, int type) {
        // Example: type 4 reaches only the check listener, type 2 only the query listener, and
        // type 6 reaches both, in that order.
        if (checkListener != null && UpgradeFlags.containsFlags(type, 4)) {
            AppUpgradeInfo upgradeInfo;
            if (info == null) {
                // A null info is passed on as a null upgrade info, so the listener still receives
                // the code, such as 1 or 5 from AppRequestManager.
                upgradeInfo = null;
            } else {
                // Each call builds a new object; the listener gets field values copied from the
                // internal info, not the info itself.
                upgradeInfo = new AppUpgradeInfo();
                upgradeInfo.setLevel(info.level);
                upgradeInfo.setAllowSiUpdate(info.allowSiUpdate);
                upgradeInfo.setPackageName(info.getPkgName());
                upgradeInfo.setNewVerCode(info.vercode);
                upgradeInfo.setNewVerName(info.vername);
                upgradeInfo.setApkSize(info.size);
                upgradeInfo.setUpdateContent(info.description);
                upgradeInfo.setPatch(info.patch);
                upgradeInfo.setPatchMd5(info.getPatchSha256());
                upgradeInfo.setPatchSize(info.patchSize);
            }
            checkListener.onCheckUpgrade(code, upgradeInfo);
        }
        if (queryListener != null && UpgradeFlags.containsFlags(type, 2)) {
            queryListener.onUpgradeQueryResult(info);
        }
    }
}

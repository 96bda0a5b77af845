/*
 * Last step of the update chain: it caches the queried info under its package name and turns
 * info.stat into a dispatch code. For stat 210 it decides whether an already downloaded apk can be
 * reused, using two preference values kept across runs: a flag for a clicked install and a count
 * of install errors. A null info is skipped, and the step returns true in every case.
 */
package com.vivo.upgradelibrary.common.intercept.check;

import android.text.TextUtils;

import com.vivo.upgradelibrary.common.chain.Chain;
import com.vivo.upgradelibrary.common.chain.app.AppRequestManager;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.manager.PathManager;
import com.vivo.upgradelibrary.common.prefs.SharedPrefs;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * 回调处理
 */
public final class PreCallBackHandler implements ChainHandler {

    @Override
    public final boolean handle(Object data, Chain chain) {
        AppUpdateInfo info = (AppUpdateInfo) data;
        LogUtils.debug("NoUiCallBackChain", "PreCallBackChain work");
        LogUtils.debug("NoUiCallBackChain", "doBeforeUpdate");
        if (info != null) {
            AppRequestManager.getInstance().cacheAppInfo(info.getPkgName(), info);
            int stat = info.stat;
            // 0: 已删除错误的apk, 1: 已下载的apk可直接使用, 2: 删除错误apk次数超限
            int installState = 2;
            if (stat == 200) {
                // 已是最新版本的情况，解除所有静默定时
                LogUtils.debug("NoUiCallBackChain", "now LATEAST_VERSION , unRegisterAllSilentTiming ");
                chain.dispatch(2, info, 4);
            } else if (stat == 210) {
                // With no downloaded file, or an empty hash of it, the result is code 0.
                if (PathManager.getInstance().isFileDownloaded(info.getPkgName())) {
                    PathManager.getInstance();
                    // Only an empty hash is rejected here; the hash is not compared with any
                    // expected value.
                    if (!TextUtils.isEmpty(PathManager.computeFileSha256(info,
                            PathManager.getInstance().buildFileName(info.getPkgName(), false)))) {
                        String pkgName = info.getPkgName();
                        // With the click flag true, the stored count is raised before the old
                        // value is tested: old values 0, 1 and 2 delete the file and clear the
                        // flag (installState 0, code 0); from old value 3 on, the flag stays true,
                        // nothing is deleted and code 8 is sent. This handler never resets the
                        // count.
                        if (SharedPrefs.getPreferences().getBoolean("vivo_upgrade_have_click_installed", false)) {
                            int errorTimes = SharedPrefs.getPreferences().getInt("vivo_upgrade_install_error_times", 0);
                            SharedPrefs.getPreferences().putInt("vivo_upgrade_install_error_times", errorTimes + 1);
                            if (errorTimes >= 0 && errorTimes < 3) {
                                PathManager.getInstance().deleteFile(PathManager.getInstance().buildFileName(pkgName, false));
                                LogUtils.debug("NoUiCallBackChain", "error apk delete success");
                                SharedPrefs.getPreferences().putBoolean("vivo_upgrade_have_click_installed", false);
                                installState = 0;
                            }
                        } else {
                            // Without a prior click the file is reused as it is (installState 1,
                            // code 7).
                            SharedPrefs.getPreferences().putBoolean("vivo_upgrade_have_click_installed", false);
                            installState = 1;
                        }
                        if (installState != 0) {
                            if (1 == installState) {
                                LogUtils.debug("NoUiCallBackChain", "apk already downloaded, md5 match.");
                                chain.dispatch(7, info, 4);
                            } else {
                                LogUtils.debug("NoUiCallBackChain", "silent install , delete error apk over max number.");
                                chain.dispatch(8, info, 4);
                            }
                        } else {
                            chain.dispatch(0, info, 4);
                        }
                    } else {
                        chain.dispatch(0, info, 4);
                    }
                } else {
                    chain.dispatch(0, info, 4);
                }

                // Event 10 is reported for every stat 210 outcome, after the dispatch.
                ModuleBridge.getInstance().getTaskCallback().reportEvent(info.getPkgName(),
                        "10",
                        String.valueOf(info.vercode),
                        String.valueOf(info.level),
                        DeviceRegionUtils.getPatchType(info),
                        String.valueOf(info.originalLevel),
                        null);
            } else {
                // Any stat other than 200 or 210 is dispatched as code 3.
                chain.dispatch(3, info, 4);
            }
        }
        return true;
    }
}

/*
 * Holds process-wide static SDK settings: the AppType derived from the open flag and
 * DeviceRegionUtils.isOverseas, a public reporting switch, and a force-file-authority flag. The
 * download-path calls pass straight through to the PathManager singleton. Until initAppType runs,
 * getAppType returns DOMESTIC.
 */
package com.vivo.upgrade.library.common;

import android.content.Context;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.PathManager;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;

public class SdkConfig {
    private static final String TAG = "SdkConfig";
    private static AppType sAppType = AppType.DOMESTIC;
    public static boolean sIsReportBuried = true;
    private static boolean sForceUseFileAuthority = false;

    /**
     * The open flag picks an _OPEN variant, and an overseas device picks EX over DOMESTIC.
     */
    public static void initAppType(boolean open) {
        boolean isEx = DeviceRegionUtils.isOverseas();
        if (open) {
            sAppType = isEx ? AppType.EX_OPEN : AppType.DOMESTIC_OPEN;
        } else {
            sAppType = isEx ? AppType.EX : AppType.DOMESTIC;
        }
    }

    public static AppType getAppType() {
        return sAppType;
    }

    public static void setDownloadPath(String path) {
        LogUtils.debug(TAG, "=============setDownloadPath :" + path + "=============");
        PathManager.getInstance().setPath(path);
    }

    public static void initDownloadPath(Context context) {
        PathManager.getInstance().setContext(context);
    }

    public static String getDownloadPath() {
        return PathManager.getInstance().getPath2();
    }

    public static boolean isStorageOk() {
        return PathManager.getInstance().isPathUsable();
    }

    /**
     * Turning the flag on also resets the PathManager path. Turning it off only stores false and
     * leaves the current path in place.
     */
    public static void setIsForceUseFileAuthority(boolean isForceUseFileAuthority) {
        LogUtils.info(TAG, "=============setIsForceUseFileAuthority :" + isForceUseFileAuthority + "=============");
        sForceUseFileAuthority = isForceUseFileAuthority;
        if (sForceUseFileAuthority) {
            PathManager.getInstance().resetPath();
        }
    }

    public static boolean issForceUseFileAuthority() {
        return sForceUseFileAuthority;
    }
}

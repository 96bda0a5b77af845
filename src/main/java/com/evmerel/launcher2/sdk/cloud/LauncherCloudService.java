/*
 * Serves the cloud SDK's backup and restore calls for the launcher. A backup builds a
 * CloudDataInfo tagged with this package name, version name and version code, then has
 * LauncherCloudManager fill in the launcher settings. A restore passes the received object to
 * LauncherCloudManager and returns its result.
 */
package com.evmerel.launcher2.sdk.cloud;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.evmerel.cloud.sdk.BBKCloudService;
import com.evmerel.cloud.sdk.CloudDataInfo;
import com.evmerel.launcher2.LauncherApplication;

import log2.Logger;

import app.cloud.LauncherCloudManager;

/**
 * 云服务备份还原入口
 */
public class LauncherCloudService extends BBKCloudService {
    private static final String TAG = "LauncherCloudService";

    /**
     * 查询应用版本号。
     *
     * @param context 上下文对象
     * @param type 0：获取versionName ，1：获取versionCode
     * @return versionName 或者 versionCode
     */
    public String getVersion(Context context, int type) {
        // Any type other than 0 or 1, or any failure reading the package info, returns null.
        String version = null;
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            switch (type) {
                case 0: {
                    version = pi.versionName;
                    break;
                }
                case 1: {
                    // The int versionCode becomes its decimal string, for example 123 becomes
                    // "123". backUpAppData parses it back to an int.
                    version = pi.versionCode + "";
                    break;
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getVersion, e : ", e);
        }
        return version;
    }

    /**
     * 获取备份数据
     * @return CloudDataInfo 备份对象
     */
    @Override
    public CloudDataInfo backUpAppData() {
        Logger.info2(TAG, "backUpAppData start");
        CloudDataInfo backUpContent = new CloudDataInfo();
        backUpContent.setModuleName(getPackageName());

        String versionName = getVersion(LauncherApplication.getInstance(), 0);
        // A null version name is stored as an empty string, not null.
        backUpContent.setVersionName(null == versionName ? "" : versionName);
        String version = getVersion(LauncherApplication.getInstance(), 1);
        // A null or empty version code is stored as 0. Otherwise the string produced by getVersion
        // is parsed back, so 123 round-trips to 123.
        backUpContent.setVersion(TextUtils.isEmpty(version) ? 0 : Integer.parseInt(version));

        LauncherCloudManager.getInstance().loadLauncherSettings(backUpContent);
        Logger.info2(TAG, "backUpAppData end");
        return backUpContent;
    }

    /**
     * 还原数据
     * @param cloudDataInfo 备份信息
     * @return 是否成功
     */
    @Override
    public boolean restoreAppData(CloudDataInfo cloudDataInfo) {
        Logger.info2(TAG, "restoreAppData start");
        // A null payload fails at once without reaching LauncherCloudManager.
        if (null == cloudDataInfo) {
            return false;
        }

        boolean ret = LauncherCloudManager.getInstance().restoreLauncherSettings(cloudDataInfo);
        Logger.info2(TAG, "restoreAppData end");
        return ret;
    }

}

/*
 * Singleton entry point to the app store install service. A static block touches the store's
 * ApkInfo, IApkInstallInterface and IApkInstallStatusCallback classes, and the constructor creates
 * an AppStoreConnection only if they all loaded. Every method then delegates to that connection,
 * or returns false or does nothing when there is none.
 */
package com.vivo.upgradelibrary.normal.upgrademode.a.a;

import com.vivo.appstore.installserver.ApkInfo;
import com.vivo.appstore.installserver.IApkInstallInterface;
import com.vivo.appstore.installserver.IApkInstallStatusCallback;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.install.InstallController;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;

/**
 * 商店安装服务的入口，只有能加载商店安装接口时才创建连接
 */
public final class AppStoreInstallHelper implements InstallController {
    private volatile AppStoreConnection connection;
    /**
     * Written once by the static block, which finishes before the constructor reads it; stays
     * false where the store is unsupported.
     */
    private static boolean mHasAppStoreTool = false;

    // 检查商店安装接口相关的类是否可用
    static {
        if (DeviceRegionUtils.isAppStoreSupported()) {
            try {
                // Calling getSimpleName forces each class to load. If any class is absent, the
                // resulting Throwable, such as NoClassDefFoundError, is caught and the flag stays
                // false. The comparison only guards a log line.
                if (!ApkInfo.class.getSimpleName().equals("")) {
                    LogUtils.debug("AppStoreInstallUtils", "com.vivo.appstore.installserver" +
                            ".ApkInfo ok ");
                }
                if (!IApkInstallInterface.class.getSimpleName().equals("")) {
                    LogUtils.debug("AppStoreInstallUtils",
                            "com.vivo.appstore.installserver" +
                                    ".IApkInstallInterface ok ");
                }
                if (!IApkInstallStatusCallback.class.getSimpleName().equals("")) {
                    LogUtils.debug("AppStoreInstallUtils",
                            "com.vivo.appstore.installserver" +
                                    ".IApkInstallStatusCallback ok ");
                }
                mHasAppStoreTool = true;
            } catch (Throwable e1) {
                mHasAppStoreTool = false;
                LogUtils.error("AppStoreInstallUtils", "mHasAppStoreTool error " + e1);
            }
        }
        LogUtils.info("AppStoreInstallUtils", "mHasAppStoreTool is " + mHasAppStoreTool);
    }

    /**
     * Holder class, so the single instance is built on first access, after the outer class's
     * static check has run.
     */
    public static final class SingletonHolder {
        private static AppStoreInstallHelper sInstance = new AppStoreInstallHelper();

        public static AppStoreInstallHelper getInstance() {
            return sInstance;
        }
    }

    public static AppStoreInstallHelper getInstance() {
        return SingletonHolder.getInstance();
    }

    private AppStoreInstallHelper() {
        if (mHasAppStoreTool) {
            connection = new AppStoreConnection();
        }
    }

    @Override
    public final boolean isInstallable() {
        return connection != null && connection.isInstallable();
    }

    @Override
    public final boolean isInstalling() {
        return connection != null && connection.isInstalling();
    }

    @Override
    public final void prepare() {
        if (connection != null) {
            connection.prepare();
        }
    }

    @Override
    public final void setInstalling(boolean statue) {
        if (connection != null) {
            connection.setInstalling(statue);
        }
    }

    /**
     * Binds with the pending flag true, so the store installs apkpath once it confirms
     * registration; false means there is no connection or the bind did not start.
     */
    public final boolean bindAppStore(String apkpath) {
        if (connection != null) {
            return connection.bindService2(apkpath, true);
        }

        return false;
    }
}

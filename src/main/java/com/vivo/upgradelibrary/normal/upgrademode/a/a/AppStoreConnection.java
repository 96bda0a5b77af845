/*
 * Holds the binding to the app store's install service and sends APKs to it. bindService2 stores
 * the APK path and a pending flag, unbinds any earlier connection, and binds with
 * BIND_AUTO_CREATE. AppStoreServiceConnection and AppStoreInstallCallback reach the private state
 * through static accessors. When the store confirms registration, the callback calls installApk if
 * the install was pending. installApk queues an InstallApkTask on a single-thread executor. A
 * preference flag written by setInstalling records whether the store may be used; it defaults to
 * true.
 */
package com.vivo.upgradelibrary.normal.upgrademode.a.a;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.vivo.appstore.installserver.ApkInfo;
import com.vivo.appstore.installserver.IApkInstallInterface;
import com.vivo.appstore.installserver.IApkInstallStatusCallback;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.manager.PathManager;
import com.vivo.upgradelibrary.common.prefs.SharedPrefs;
import com.vivo.upgradelibrary.common.install.InstallController;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class AppStoreConnection implements InstallController {

    private Token lock = new Token();
    /**
     * Set by bindService2: true when the store should install apkPath right after registration,
     * false for a bind that only checks availability.
     */
    private boolean installPending;
    private String apkPath;
    private IApkInstallInterface installInterface;
    /**
     * A single thread, so queued install calls run one at a time and in order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private ServiceConnection serviceConnection = new AppStoreServiceConnection(this);

    public AppStoreConnection() {
    }

    /**
     * Returns the stored interface, so a caller can assign and use it in one expression.
     */
    public static IApkInstallInterface setInstallInterface(AppStoreConnection connection,
            IApkInstallInterface installInterface) {
        connection.installInterface = installInterface;
        return installInterface;
    }

    public static IApkInstallInterface getInstallInterface(AppStoreConnection connection) {
        return connection.installInterface;
    }

    public static IApkInstallStatusCallback.Stub getStatusCallback(AppStoreConnection connection) {
        return connection.statusCallback;
    }

    public static String getApkPath(AppStoreConnection connection) {
        return connection.apkPath;
    }

    public static boolean isInstallPending(AppStoreConnection connection) {
        return connection.installPending;
    }

    @Override
    public final void prepare() {
        // Does nothing where the store is unsupported; otherwise it unbinds, logging instead of
        // throwing if Android rejects an unbind of a connection that was never bound.
        if (!DeviceRegionUtils.isAppStoreSupported()) {
            return;
        }
        try {
            ModuleBridge.getInstance().getContext().unbindService(serviceConnection);
        } catch (Exception e) {
            LogUtils.error("AppStoreImpl", "unbindAppStoreService Exception:" + e);
        }
    }

    @Override
    public final boolean isInstalling() {
        // The lock field is set at construction and never reassigned, so the result rests on the
        // preference flag: true until setInstalling(false) runs.
        return lock != null
                && SharedPrefs.getPreferences().getBoolean("vivo_upgrade_is_can_use_appstore", true);
    }

    @Override
    public final boolean isInstallable() {
        // Binds for the path from getPath2 with pending set to false, so success shows the store
        // can be bound, but no install starts.
        String apkPath = PathManager.getInstance().getPath2();
        return bindService2(apkPath, false);
    }

    public final boolean bindService2(String apkpath, boolean isInstallPending) {
        if (!DeviceRegionUtils.isAppStoreSupported()) {
            return false;
        }
        apkPath = apkpath;
        installPending = isInstallPending;
        Intent intent = new Intent();
        intent.setAction("com.vivo.appstore.action.INSTALL_SERVICE");
        intent.setPackage("com.vivo.appstore");

        try {
            boolean serviceStatus;
            // Unbinding first means a repeated bind replaces the earlier binding rather than
            // adding to it.
            prepare();
            serviceStatus = ModuleBridge.getInstance().getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            LogUtils.debug("AppStoreImpl", "appstore is bind success:" + serviceStatus);
            return serviceStatus;
        } catch (Exception e) {
            LogUtils.error("AppStoreImpl", "bindService failed : " + "Exception:" + e);
            // A failed bind writes false to the flag, so isInstalling reports false afterwards.
            setInstalling(false);
            return false;
        }
    }

    public static final class Token {

    }


    private final IApkInstallStatusCallback.Stub statusCallback = new AppStoreInstallCallback(this);

    @Override
    public final void setInstalling(boolean statue) {
        SharedPrefs.getPreferences().putBoolean("vivo_upgrade_is_can_use_appstore", statue);
    }

    /**
     * ApkInfo starts empty; InstallApkTask sets its path only for external file paths.
     */
    public static void installApk(AppStoreConnection connection, String apkPath) {
        LogUtils.info("AppStoreImpl", "onStartInstall");
        final String apkPath2 = apkPath;
        ApkInfo apkInfo = new ApkInfo();

        // Without an interface from the service connection, the request is only logged and
        // dropped.
        if (connection.installInterface == null) {
            LogUtils.debug("AppStoreImpl", "商店可能因异常被杀，需要退出后再进入这个页面，与商店重新建立连接");
            return;
        }

        connection.executor.execute(new InstallApkTask(connection, apkPath2, apkInfo));
    }
}

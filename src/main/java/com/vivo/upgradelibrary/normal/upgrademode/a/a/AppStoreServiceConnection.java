package com.vivo.upgradelibrary.normal.upgrademode.a.a;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.vivo.appstore.installserver.IApkInstallInterface;
import com.vivo.upgradelibrary.common.log.LogUtils;

/**
 * Receives the store's install service. Once bound it registers the status callback; the store
 * answers with onRegisterJoin, which starts a pending install.
 */
final class AppStoreServiceConnection implements ServiceConnection {
    final AppStoreConnection owner;

    AppStoreServiceConnection(AppStoreConnection owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        LogUtils.debug("AppStoreImpl", "onServiceConnected");
        IApkInstallInterface installInterface = AppStoreConnection.setInstallInterface(owner,
                IApkInstallInterface.Stub.asInterface(service));
        try {
            installInterface.registerInstallStatusCallback(AppStoreConnection.getStatusCallback(owner));
        } catch (Exception e) {
            LogUtils.error("AppStoreImpl", "registerInstallStatusCallback Exception:" + e);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        LogUtils.debug("AppStoreImpl", "onServiceDisconnected");
        AppStoreConnection.setInstallInterface(owner, null);
    }
}

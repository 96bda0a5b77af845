/*
 * Bound service that returns the binder stub held by WidgetServerManager for bind intents carrying
 * its action, and null for anything else. The package extra on the intent is only logged.
 */
package com.evmerel.launcher2.bubblet;

import android.app.Service;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.IBinder;

import log2.Logger;

/**
 * <p>气泡运行的服务</p>
 */
public final class LauncherWidgetService extends Service {
    public final String serviceAction = "vivo.intent.component.server.action";
    public final String packageKey = "package";
    @Override
    public IBinder onBind(Intent intent) {
        // A null intent or any other action returns null, so no binder is handed out.
        if (intent != null && serviceAction.equals(intent.getAction())) {
            BaseBundle extras = intent.getExtras();
            String pkg = null;
            if (extras != null) {
                pkg = extras.getString(packageKey);
                if (pkg != null) {
                    Logger.d("LauncherWidgetService", "onBind widget pkg " + pkg);
                }
            }
            // The package extra has no effect on which binder is returned.
            return (IBinder) WidgetServerManager.getInstance().getServerStub();
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("LauncherWidgetService", "widget service onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("LauncherWidgetService", "widget service onDestroy");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent,
                              int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.d("LauncherWidgetService", "onUnbind ");
        // The base result is false by default, so onRebind is not called for later binds.
        return super.onUnbind(intent);
    }

}

/*
 * A bound service through which a remote client subscribes to widget plugin download state.
 * Binding returns a ModuleSubscriber. Its register builds a JSON snapshot of the known widget
 * packages, stores the caller's listener in the static moduleListener and sends the snapshot
 * through onModuleStateUpdate. After that, dispatchDownloadInfo forwards each update string to the
 * same listener. Only the most recently registered listener is kept.
 */
package com.evmerel.launcher2.widgetdownload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.evmerel.appstore.openinterface.ModuleInfoListener;
import com.evmerel.appstore.openinterface.ModuleSubscribe;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

import log2.Logger;
import download.DownloadProgress;
import cache.WidgetCacheBean;

public class WidgetDownloadProgressService extends Service {
    /**
     * Static, so every binding shares it; each register call overwrites it.
     */
    public static ModuleInfoListener moduleListener;

    public static ModuleInfoListener getListener() {
        return moduleListener;
    }

    public static ModuleInfoListener setListener(ModuleInfoListener listener) {
        moduleListener = listener;
        return moduleListener;
    }

    /**
     * Does nothing until a listener has registered. A RemoteException, such as one from a client
     * process that has died, is logged and dropped.
     */
    public static void dispatchDownloadInfo(String downloadInfo) {
        if (moduleListener != null) {
            try {
                moduleListener.onModuleDownloadInfoUpdate(downloadInfo);
            } catch (RemoteException e) {
                Logger.errorWithThrowable("ModuleProviderService", "onModuleStateUpdate", e);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new stub, but all stubs write to the same static listener.
        return new ModuleSubscriber();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("ModuleProviderService", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("ModuleProviderService", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    public static class ModuleSubscriber extends ModuleSubscribe.Stub {

        /**
         * Runs on a binder thread. The snapshot has the shape {appPkg: {widgetPkg: {status,
         * progress}}}. Cached widgets seed the entries, then live download progress overwrites
         * status and progress for the same keys or adds new ones. E.g. cached widget W of app A
         * with matching versions starts at status 3, progress 100; a download entry A/W with
         * status 1 and progress 40 turns it into status 1, progress 40.
         */
        @Override
        public void register(ModuleInfoListener listener) throws RemoteException {
            Logger.debug("ModuleProviderService", "register");
            JsonObject listJsonObject = new JsonObject();
            List<WidgetCacheBean> widgetCacheList = LauncherLoadManager.getInstance(LauncherApplication.getInstance()).getWidgetInfoList();
            for (WidgetCacheBean widgetCache : widgetCacheList) {
                String appPkgName = widgetCache.mAppPkgName;
                String widgetPkgName = widgetCache.mPkgName;
                JsonObject appObject;
                JsonObject pkgObject;
                // Existing objects are fetched and changed in place, so the widgets of one app
                // share one app object, which is added to the tree only the first time.
                if (listJsonObject.has(appPkgName)) {
                    appObject = (JsonObject) listJsonObject.get(appPkgName);
                } else {
                    appObject = new JsonObject();
                }
                if (appObject.has(widgetPkgName)) {
                    pkgObject = (JsonObject) appObject.get(widgetPkgName);
                } else {
                    pkgObject = new JsonObject();
                }
                // Equal current and old plugin version codes give status 3, progress 100;
                // otherwise the entry starts at status 0, progress 0.
                if (widgetCache.mPluginVersionCode.equals(widgetCache.mOldPluginVersionCode)) {
                    pkgObject.addProperty("status", 3);
                    pkgObject.addProperty("progress", 100);
                } else {
                    pkgObject.addProperty("status", 0);
                    pkgObject.addProperty("progress", 0);
                }
                if (!appObject.has(widgetPkgName)) {
                    appObject.add(widgetPkgName, pkgObject);
                }
                if (!listJsonObject.has(appPkgName)) {
                    listJsonObject.add(appPkgName, appObject);
                }
            }
            HashMap<String, HashMap<String, DownloadProgress>> downloadProgressMap = WidgetPackageManager.getInstance().getDownloadProgressByApp();
            for (String appPkgName : downloadProgressMap.keySet()) {
                JsonObject appObject;
                if (listJsonObject.has(appPkgName)) {
                    appObject = (JsonObject) listJsonObject.get(appPkgName);
                } else {
                    appObject = new JsonObject();
                }
                HashMap<String, DownloadProgress> value = downloadProgressMap.get(appPkgName);
                // Null inner maps and null progress entries are skipped.
                if (value == null) {
                    continue;
                }
                for (String widgetPkgName : value.keySet()) {
                    DownloadProgress downloadProgress = value.get(widgetPkgName);
                    if (downloadProgress == null) {
                        continue;
                    }
                    JsonObject pkgObject;
                    if (appObject.has(widgetPkgName)) {
                        pkgObject = (JsonObject) appObject.get(widgetPkgName);
                    } else {
                        pkgObject = new JsonObject();
                    }
                    pkgObject.addProperty("status", downloadProgress.status);
                    pkgObject.addProperty("progress", downloadProgress.progress);
                    if (!appObject.has(widgetPkgName)) {
                        appObject.add(widgetPkgName, pkgObject);
                    }
                }
                if (!listJsonObject.has(appPkgName)) {
                    listJsonObject.add(appPkgName, appObject);
                }
            }
            // The listener is stored before the snapshot is sent, so later dispatchDownloadInfo
            // calls reach it even if sending the snapshot throws.
            WidgetDownloadProgressService.setListener(listener);
            WidgetDownloadProgressService.getListener().onModuleStateUpdate(listJsonObject.toString());
        }

        /**
         * Only logs. The stored listener stays in place and keeps getting dispatchDownloadInfo
         * updates until another register replaces it.
         */
        @Override
        public void unRegister(ModuleInfoListener listener) throws RemoteException {
            Logger.debug("ModuleProviderService", "unRegister");
        }
    }

}

package com.evmerel.launcher2.widgetdownload;

import app.iconcache.IconCache;
import app.launcher.contract.NotificationSink;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.widget.Toast;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.quickstep.recents.utils.RecentsUtils;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.AppInfoItem;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetProviderInfo;
import com.evmerel.launcher2.data.info.PackageFileInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.data.info.WidgetProviderHolder;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.foldernamerecommend.FlowWarningManager;
import com.evmerel.launcher2.foldernamerecommend.NetworkStateListener;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.settings.othersettings.launcherwidgets.LauncherWidgetUpgradeManager;
import com.evmerel.launcher2.ui.menu.WidgetMenuModel;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.google.gson.JsonObject;

import launcher.message.AppListMessage;
import launcher.message.LauncherMessage;
import launcher.message.ReplaceWidgetRequest;

import compat.reflection.IconRedrawReflection;
import compat.reflection.PackageManagerReflection;
import compat.reflection.PendingIntentReflection;

import app.clone.CloneAppManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import widget2.WidgetsModel;

import app.launcher.compat.LauncherAppsCompat2;

import cache.WidgetCacheBean;

import device.DeviceUtils;

import app.update.model.AppUpgradeInfo2;
import app.update.model.AppUpgradeListResponse;
import app.update.model.AppUpgradeResponse;
import app.update.model.PluginConfig;
import app.update.model.PluginManifest;
import app.update.model.StringListResponse;

import app.uninstall2.AppExecutors;
import app.uninstall2.AppRemoveManager;

import app.util3.AppWidgetUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import app.util3.SystemPropertyUtils;
import app.util3.TraceHelper;

import app.util2.FileUtil2;
import app.util.JsonUtil;

import app.launcher.DataWorkerThread;
import app.launcher.LauncherModel;
import app.launcher.util.HeavyWorker;
import app.launcher.base.ResponsibilityChainManager;
import executor.TaskExecutor;

import app.callback.LoadCallback;
import app.callback.ModeChangeListener;
import app.callback.ResultCallback;

import app.net.OkHttpHelper;

import sysutil.SystemServices;

import app.compat.DeviceCompatInfo;

import push.PushConfig;
import push.PushManager;
import pushbase.PushException;

import download.DownloadProgress;

import app.collection.VersionedList;

import launcher.upgrade.CommonUtils;

import dispatch.ReportParam;

import app.widget2.WidgetLoadRequest;

import overlay.MirafenOverlay;

import com.vivo.jovi.remoteservice.launcherclient.MirafenOverlayClient;

import launcher.easytransfer.EasyTransferManager;

import log2.Logger;

/**
 * widget包管理器
 */
public final class WidgetPackageManager extends BroadcastReceiver
        implements NetworkStateListener.NetworkChangeListener, LauncherAppsCompat2.AppsChangedCallback {

    /**分享或者云服务器下载桌面小组件时，数据是否刷新*/
    public boolean downloadWidgetFromEasyOrCloud = false;

    private static final String TAG = "WidgetPackageManager";

    /**
     * Set by init(). While it is null, the batch, single-app and version checks return early and
     * record writes are skipped, so nothing reaches the network before init() has run.
     */
    public WidgetsModel widgetModel;
    /**
     * Sent as the imei parameter only when useImei is true, and always passed to buildRequestJson
     * for batch requests. It starts empty.
     */
    public String imei = "";
    /** 网络连接是否可用 */
    public boolean networkAvailable = true;
    /**
     * 是否使用imei，true使用imei；false使用vaid
     */
    public boolean useImei = false;

    /**
     * Read by onLauncherResume. When its enabled flag is set, a full plugin check is scheduled
     * five seconds after resume. The flags are then reset, so later resumes do nothing until
     * something sets enabled again.
     */
    public WidgetLoadRequest launcherState = null;

    /**
     * Queue of host app package names still waiting to go to the batch endpoint.
     * requestWidgetBatch takes at most ten names from the front of the queue for each request and
     * removes them. Each successful batch reply calls requestWidgetBatch again, so the queue
     * drains ten names at a time.
     */
    public final CopyOnWriteArrayList<String> repetitionList = new CopyOnWriteArrayList<>();
    /**
     * Cached widget records, plus placeholder records that have only mAppPkgName set, one for each
     * queued app that has no cached record. This list is sent with every batch while
     * useRepetitionList is false.
     */
    public final CopyOnWriteArrayList<WidgetCacheBean> dbAndNewAddList = new CopyOnWriteArrayList<>();
    /**
     * True when the last fetch found no cached widget records, so batches carry only package
     * names. False makes every batch also carry dbAndNewAddList.
     */
    public boolean useRepetitionList = true;

    /**
     * Scanned by isSinaWidgetOff over every host app's list. The field is volatile, so a map that
     * is replaced as a whole is seen by other threads.
     */
    public volatile Map<String, List<String>> offSaleWidgetsByApp = new HashMap<>();
    public volatile Map<String, List<String>> forbiddenWidgetsByApp = new HashMap<>();
    /** key -- widget package name, value -- download status */
    public final ConcurrentHashMap<String, Integer> downloadStatus = new ConcurrentHashMap<>();
    /** key -- app package name, value -- <key --widget package name, value -- download progress> */
    public final HashMap<String, HashMap<String, DownloadProgress>> downloadProgressByApp = new HashMap<>();
    /** 预览图标 */
    public Drawable defaultIcon = null;
    /** 预览label */
    public String widgetLabel = "";
    /** vname */
    public String widgetVersionName = "";
    /** 下载进度监听 */
    public final List<WeakReference<NotificationSink>> downloadUiListeners = new ArrayList<>();

    /**
     * Filled by initWidgetBuildIn. It maps each host app package to the plugin configs found in
     * APKs under the system app paths. Each config has mApkPath set, so
     * pluginCheckUpdateForPackage can install the plugin from that file when the host app appears.
     */
    public static final Map<String, List<PluginConfig>> buildInWidgetsByApp = new HashMap<>();
    /**
     * Package names of the built-in widget APKs. Automatic checks never download one of these
     * while it is not installed, so a built-in plugin first arrives from its bundled file and is
     * only upgraded from the network after that.
     */
    public static final Set<String> buildInPackages = new HashSet<>();
    /**
     * Every download status code in this class passes through this sink. That keeps five things in
     * step: downloadStatus, the WidgetDownloadListener callbacks for the SINA_WIDGET_PROVIDER
     * package, the registered UI listeners, downloadProgressByApp and
     * WidgetDownloadProgressService.
     */
    public final NotificationSink downloadListener = new NotificationSink() {
        @Override
        public void showMessage(String widgetPkgName, boolean isShow) {
            Logger.debug(TAG, "onShowDownloadState widgetPkgName:" + widgetPkgName + " isShow:" + isShow);
            // downloadUiListeners is a plain list guarded by its own monitor. The register and
            // unregister methods lock the same object, so this iteration never runs during an add
            // or a remove.
            synchronized (downloadUiListeners) {
                for (Iterator<WeakReference<NotificationSink>> iter = downloadUiListeners.iterator(); iter.hasNext();) {
                    WeakReference<NotificationSink> listnerRef = iter.next();
                    // Null references, and references whose listener has been collected, are
                    // dropped while broadcasting, so the list shrinks without anyone calling
                    // unregister.
                    if (listnerRef == null) {
                        iter.remove();
                        continue;
                    }

                    NotificationSink listener = listnerRef.get();
                    if (listener == null) {
                        iter.remove();
                        continue;
                    }
                    listener.showMessage(widgetPkgName, isShow);
                }
            }
        }

        @Override
        public void showCode(int type, String widgetPkgName, int downloadProgress) {
            Logger.debug(TAG, "onDownloadStateChanged type:" + type + " widgetPkgName:" + widgetPkgName);
            // Recorded first, so getDownloadType already returns this code while the listeners
            // run. startPluginDownload refuses to start a second download while the stored code is
            // 2 or 3.
            downloadStatus.put(widgetPkgName, type);
            // Only the SINA_WIDGET_PROVIDER package also drives the WidgetDownloadListener
            // callbacks of the launcher's own widget, and those callbacks are told before the UI
            // listeners.
            if (SINA_WIDGET_PROVIDER.getPackageName().equals(widgetPkgName)) {
                notifyWidgetDownload(type);
            }
            synchronized (downloadUiListeners) {
                for (Iterator<WeakReference<NotificationSink>> iter = downloadUiListeners.iterator(); iter.hasNext();) {
                    WeakReference<NotificationSink> listnerRef = iter.next();
                    if (listnerRef == null) {
                        iter.remove();
                        continue;
                    }

                    NotificationSink listener = listnerRef.get();
                    if (listener == null) {
                        iter.remove();
                        continue;
                    }
                    listener.showCode(type, widgetPkgName, downloadProgress);
                }
            }
            // Progress is stored per host app, so the widget's cache record is needed to find its
            // app. A widget without a loaded record stops here, after the UI listeners have
            // already been told.
            HashMap<String, WidgetCacheBean> widgetInfos
                    = LauncherLoadManager.getInstance(LauncherApplication.getInstance()).getWidgetInfos();
            if (widgetInfos == null) {
                return;
            }
            WidgetCacheBean widgetCacheBean = widgetInfos.get(widgetPkgName);
            if (widgetCacheBean == null) {
                return;
            }
            String appPkgName = widgetCacheBean.mAppPkgName;
            // The inner map is created on first use. The put below stores it either way, so a host
            // app gets an entry on its first status code.
            HashMap<String, DownloadProgress> stringStringHashMap = downloadProgressByApp.get(appPkgName);
            if (stringStringHashMap == null) {
                stringStringHashMap = new HashMap<>();
            }
            // An existing DownloadProgress is updated in place, so anyone holding the object sees
            // the new values. Example: showCode(2, w, 40) and then showCode(2, w, 70) leave a
            // single entry for w, with status 2 and progress 70.
            if (stringStringHashMap.containsKey(widgetPkgName)) {
                DownloadProgress progress = stringStringHashMap.get(widgetPkgName);
                if (progress != null) {
                    progress.status = type;
                    progress.progress = downloadProgress;
                }
            } else {
                stringStringHashMap.put(widgetPkgName, new DownloadProgress(type, downloadProgress));
            }
            downloadProgressByApp.put(appPkgName, stringStringHashMap);

            JsonObject ProgressItem = new JsonObject();
            ProgressItem.addProperty("status", type);
            ProgressItem.addProperty("progress", downloadProgress);

            // JsonObject property names must not be null, so the service dispatch is skipped when
            // either name is missing. The map update above has already happened by then.
            if (widgetPkgName == null || appPkgName == null) {
                return;
            }
            // The dispatched JSON nests the host app, then the widget, then status and progress.
            // Example: app a with widget w at 40 percent gives
            // {"a":{"w":{"status":2,"progress":40}}}.
            JsonObject innerItem = new JsonObject();
            innerItem.add(widgetPkgName, ProgressItem);
            JsonObject outerItem = new JsonObject();
            outerItem.add(appPkgName, innerItem);
            Logger.debug(TAG, "onModuleDownloadInfoUpdate" + outerItem.toString());
            WidgetDownloadProgressService.dispatchDownloadInfo(outerItem.toString());
        }
    };

    /**
     * The application context is used, so this long-lived singleton never holds an activity.
     */
    public final Context context;
    public DeviceCompatInfo deviceType = new DeviceCompatInfo();

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built object.
     * unregisterInstallReceiver sets it back to null, after which getInstance builds a new manager
     * whose state is empty.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile WidgetPackageManager instance;

    /**
     * Private, so instances come only from getInstance. registerInstallReceiver can also create
     * one when the singleton is missing.
     */
    private WidgetPackageManager() {
        context = LauncherApplication.getInstance();
    }

    /**
     * 获取widget管理器实例
     *
     * @return widget管理器
     */
    /**
     * The widgets' plugin manifests are loaded: the widget list is reloaded so it shows them.
     */
    public void onWidgetExtInfoLoaded() {
        // Before the launcher activity or its widget list exists there is nothing to refresh. The
        // list reloads itself when it is created.
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || launcher.getAllWidgetContainerView() == null) {
            return;
        }
        launcher.getAllWidgetContainerView().notifyDataChanged(500, 5, null);
    }

    public static WidgetPackageManager getInstance() {
        // The first check avoids taking the lock on every call. The second check, made inside the
        // lock, stops two threads that both saw null from each building a manager.
        if (null == instance) {
            synchronized (WidgetPackageManager.class) {
                if (null == instance) {
                    instance = new WidgetPackageManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化插件管理器
     */
    public void init() {
        // The order of steps matters. Push is set up first. Then this object subscribes to package
        // events and widgetModel is assigned. Only then is the result receiver registered, so an
        // install result that arrives afterwards can use widgetModel.
        TraceHelper.INSTANCE.beginTraceWithResult("WidgetPackageManager init");
        initVPush();
        LauncherAppsCompat2.getInstance(context).addOnAppsChangedCallback(this);
        widgetModel = WidgetsModel.getInstance();
        registerInstallReceiver(context);
        TraceHelper.INSTANCE.endTraceInstance();
    }

    /**
     * vPush初始化
     */
    public void initVPush() {
        try {
            // A push init failure is only logged. The status listener below is attached either
            // way.
            PushConfig pushConfig = new PushConfig.Builder().setDebug(true).build();
            PushManager.getInstance(LauncherApplication.getInstance()).init(pushConfig);
        } catch (PushException e) {
            Logger.debugWithThrowable(TAG, "initVPush e = ", e);
        }

        // Push status changes are only logged. They do not feed into the download logic.
        PushManager.getInstance(LauncherApplication.getInstance()).setStatusListener(status -> logDownloadStatus(status));

    }

    /**
     * Static, so the push status listener does not capture this manager.
     */
    public static void logDownloadStatus(final int status) {
        Logger.warn(TAG, "status:" + status);
    }

    /**
     * 初始化符合条件的widget内置包
     */
    @WorkerThread
    public void initWidgetBuildIn() {
        // Both collections are cleared first, so each run rebuilds them from the files on disk and
        // a system APK that has gone no longer counts as built-in.
        buildInWidgetsByApp.clear();
        buildInPackages.clear();

        List<String> allPluginInfoPaths = new ArrayList<>();
        // Gathers every APK under each expanded system app path into one list before any of them
        // is parsed.
        for (String path : AppWidgetUtils.expandAppPaths(LauncherSpecialConstants.SYSTEM_APP_PATHS)) {
            LauncherUtilities.collectApkFiles(new File(path), allPluginInfoPaths);
        }
        for (String fullPath : allPluginInfoPaths) {
            // An APK that is not a widget plugin gives a null config and is skipped.
            PluginConfig config = AppWidgetUtils.getWidgetInfoByPkgFile(fullPath);
            if (config != null) {
                config.mApkPath = fullPath;
                // Configs are grouped by host app, because one app can own several built-in
                // plugins.
                if (buildInWidgetsByApp.get(config.mAppPackage) == null) {
                    buildInWidgetsByApp.put(config.mAppPackage, new ArrayList<PluginConfig>());
                }
                buildInWidgetsByApp.get(config.mAppPackage).add(config);
            }
        }

        // Built from the named widget APKs only. Membership in buildInPackages is what makes
        // automatic checks skip a plugin that is not installed.
        List<PackageFileInfo> pkgInfos = AppWidgetUtils.loadPackageFileInfos(
                AppWidgetUtils.expandAppPaths(LauncherSpecialConstants.SYSTEM_APP_PATHS),
                LauncherSpecialConstants.WIDGET_APK_NAMES, null);
        for (PackageFileInfo pkgInfo : pkgInfos) {
            buildInPackages.add(pkgInfo.getPackageName());
        }

        Logger.debug(TAG, "initWidgetBuildIn: mWidgetBuildIn size = " + buildInWidgetsByApp.size()
                + ", WIDGET_BUILDIN_PKG size = " + buildInPackages.size());
    }

    /**
     * 注册安装监听广播
     *
     * @param context -
     */
    public final void registerInstallReceiver(Context context) {
        // The singleton is registered rather than this object, and is created if it is missing, so
        // unregisterInstallReceiver later removes the same receiver object.
        if (null == instance) {
            instance = new WidgetPackageManager();
        }

        IntentFilter intentFilter = new IntentFilter();
        // This action matches the intent that installPackageInternal wraps in its PendingIntent,
        // so session results come back to onReceive.
        intentFilter.addAction("com.vivo.widget.install");

        try {
            context.registerReceiver(instance, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            // A registration failure is only logged. Installs still run, but their results never
            // reach onReceive, so no cleanup or record update follows.
            Logger.debug(TAG, "install: registerReceiver failed !" + e);
        }

        IntentFilter uninstallIntentFilter = new IntentFilter();
        // This action matches the PendingIntent that uninstallPackageSilent hands to the
        // installer. onReceive only logs these results.
        uninstallIntentFilter.addAction("com.vivo.widget.uninstall");
        try {
            context.registerReceiver(instance, uninstallIntentFilter, Context.RECEIVER_EXPORTED);
        } catch (Exception e) {
            Logger.debug(TAG, "uninstall: registerReceiver failed !" + e);
        }

        Logger.debug(TAG, "registerReceiver");
    }

    /**
     * 注销安装监听广播
     *
     * @param context -
     */
    public final void unregisterInstallReceiver(Context context) {
        if (null == instance) {
            return;
        }
        try {
            // IllegalArgumentException means the receiver was not registered with this context.
            // That case is logged and tolerated.
            context.unregisterReceiver(instance);
        } catch (IllegalArgumentException e) {
            if (Logger.isLoggable) {
                Logger.errorWithThrowable(TAG, "unRegisterReceiver ", e);
            }
        }
        Logger.debug(TAG, "unRegisterReceiver");
        // After this, getInstance builds a fresh manager with empty maps and a null widgetModel,
        // which stays null until init runs on the new instance.
        instance = null;
    }

    public void registerListeners() {
        // Detaches this manager: package callbacks stop, and unregisterInstallReceiver also clears
        // the singleton reference.
        LauncherAppsCompat2.getInstance(context).removeOnAppsChangedCallback(this);
        unregisterInstallReceiver(context);
    }

    /**
     * 请求批量更新，每次最多10条
     */
    public final void requestWidgetBatch(boolean isFromManual) {
        String requestJson;
        try {
            // The mode was chosen by the last successful fetch in fetchAllPluginPackageNames.
            // Example: 23 queued names give three requests of 10, 10 and 3 names, each sent from
            // the reply to the one before.
            if (!useRepetitionList) {
                // With cached records in use, an empty cache list also ends the cycle, even if
                // names are still queued.
                if (repetitionList.size() == 0 || dbAndNewAddList.size() == 0 || widgetModel == null) {
                    Logger.error(TAG, "requestWidgetBatch dbAndNewAddList is null " + widgetModel);
                    return;
                }
                // 每次请求10条数据
                if (repetitionList.size() <= 10) {
                    // Ten names or fewer: the whole queue is sent and then cleared, which ends the
                    // chain after this reply.
                    requestJson = widgetModel.buildRequestJson(repetitionList, dbAndNewAddList, imei);
                    repetitionList.clear();
                    requestWidgetBatchFromCache(requestJson, true, isFromManual);
                } else {
                    // The request is built from this view before the same ten entries are removed.
                    // Clearing first would leave the view stale.
                    List<String> tmpRepetitionFirstTenList = repetitionList.subList(0, 10);
                    requestJson = widgetModel.buildRequestJson(tmpRepetitionFirstTenList, dbAndNewAddList, imei);
                    repetitionList.subList(0, 10).clear();
                    requestWidgetBatchFromCache(requestJson, true, isFromManual);
                }
            } else {
                if (repetitionList.size() == 0 || widgetModel == null) {
                    Logger.error(TAG, "requestWidgetBatch repetitionList is null");
                    return;
                }
                // 每次请求10条数据
                if (repetitionList.size() <= 10) {
                    // Without cached records only names are sent, with a null list in place of the
                    // records.
                    requestJson = widgetModel.buildRequestJson(repetitionList, null, imei);
                    repetitionList.clear();
                    requestWidgetBatchFromCache(requestJson, true, isFromManual);
                } else {
                    List<String> repetitionFirstTenList = repetitionList.subList(0, 10);
                    requestJson = widgetModel.buildRequestJson(repetitionFirstTenList, null, imei);
                    repetitionList.subList(0, 10).clear();
                    requestWidgetBatchFromCache(requestJson, true, isFromManual);
                }
            }
        } catch (Exception e) {
            // Any exception ends this cycle. Names still in the queue wait until the next full
            // fetch clears and refills it.
            Logger.error(TAG, "requestWidgetBatch Exception " + e);
        }
    }

    public void requestWidgetBatchFromCache(String requestJson, boolean isAppRequest, boolean isFromManual) {
        // The origin flag selects the download flags. A call with isFromManual true passes
        // isManual false and isFromManual true. Any other call passes isManual true and
        // isFromManual false.
        if (isFromManual) {
            downloadPluginList(requestJson, isAppRequest, false, true);
        } else {
            downloadPluginList(requestJson, isAppRequest, true, isFromManual);
        }
    }

    public void pluginCheckUpdateByPackageAll(String caller) {
        // Always passes true, which becomes requestWidgetBatch's isFromManual once the names have
        // been fetched.
        fetchAllPluginPackageNames(caller, true);
    }

    public void fetchAllPluginPackageNames(String caller, boolean isAutoCheck) {
        // Starts a full check. It fetches the list of app packages the service supports, queues
        // the ones the launcher holds plus every REGION_CODES entry, snapshots the cached widget
        // records, and then sends the first batch.
        Logger.debug(TAG, "getAllPluginPackageName : caller = " + caller);
        HashMap<String, String> params = new HashMap<>();
        OkHttpHelper.getInstance().sendGet("https://appupgrade.example/datomAppList", params, false, new ResultCallback<String>() {
            @Override
            public void onFailure(String errorMsg) {
                // 发送失败
                Logger.debug(TAG, "errorMsg == " + errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                // Both queues are reset on every successful fetch, so a cycle that was still
                // draining is dropped and rebuilt.
                repetitionList.clear();
                dbAndNewAddList.clear();
                List<String> netAppData = JsonUtil.fromJson(result, StringListResponse.class).mData;
                if (netAppData != null && netAppData.size() > 0) {
                    VersionedList<AppInfo> allApps;
                    // The drawer layout uses the full app list, and other layouts use the
                    // workspace app items, so the queue follows the apps the current layout shows.
                    if (LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()) {
                        allApps = LauncherModel.getInstance(context).getAllAppItems();
                    } else {
                        allApps = LauncherModel.getInstance(context).getAppItems();
                    }
                    if (allApps.size() > 0) {
                        for (int i = 0; i < allApps.size(); i++) {
                            // Only apps that the launcher holds and that the service lists are
                            // queued.
                            if (netAppData.contains(allApps.get(i).getPackageName())) {
                                repetitionList.add(allApps.get(i).getPackageName());
                            }
                        }
                    }

                    //在数组中的元素不在列表里面，就直接添加到里面去，当成是已安装的
                    for (String value : LauncherSpecialConstants.REGION_CODES) {
                        // An entry is added only when absent, so each code appears once even if an
                        // installed app already put the same string in the queue.
                        if (!repetitionList.contains(value)) {
                            repetitionList.add(value);
                        }
                    }

                    Logger.debug(TAG, "allApps size = " + allApps.size() + ", isDrawerLayoutStyle = " + LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()
                            + ", netAppData size = " + netAppData.size()
                            + ", repetitionList size = " + repetitionList.size());

                    List<WidgetCacheBean> dbList = LauncherLoadManager.getInstance(context).getWidgetInfoList();
                    // Null records are dropped before the mode is chosen, so a list that held only
                    // nulls counts as empty.
                    dbList.removeIf(Objects::isNull);
                    if (dbList.size() > 0) {
                        // With cached records present, batches carry the records plus a
                        // placeholder for every queued app that has none.
                        useRepetitionList = false;
                        dbAndNewAddList.addAll(dbList);
                        // The distinct host package names of the cached records, used only for the
                        // membership test in the loop below.
                        List<String> dbPkgList = dbList.stream().map(bean -> bean.mAppPkgName).distinct().collect(Collectors.toList());
                        // 加上重复里监听到新安装的list
                        for (String str : repetitionList) {
                            if (!dbPkgList.contains(str)) {
                                WidgetCacheBean wData = new WidgetCacheBean();
                                wData.mAppPkgName = str;
                                dbAndNewAddList.add(wData);
                            }
                        }
                    } else {
                        useRepetitionList = true;
                    }
                }else{
                    // An empty or missing list leaves both queues empty, so no batch is sent.
                    Logger.error(TAG,  "result no data");
                    return;
                }

                // isAutoCheck is passed on as requestWidgetBatch's isFromManual.
                requestWidgetBatch(isAutoCheck);
            }
        });

    }

    public void checkWidgetsOfPackageNow(String packageName) {
        // Passes true as isAutoCheck, which downloadPluginList receives as isManual, so the reply
        // also clears the uninstall mark of each listed plugin.
        checkWidgetsOfPackage(packageName, true);
    }

    public final void checkWidgetsOfPackage(String appPackageName, boolean isAutoCheck) {
        // Called from package events that can come before init().
        if (widgetModel == null) {
            Logger.warn(TAG, "widgetmodel is null");
            return;
        }
        List<String> appPackages = new ArrayList<>();
        appPackages.add(appPackageName);
        // The host app's cached widget records are sent, so the reply can be compared against what
        // is already known for this app.
        ArrayList<WidgetCacheBean> dbList =
                WidgetsModel.getInstance().getWidgetCachesByPkg(appPackageName);
        String requestJson = widgetModel.buildRequestJson(appPackages, dbList, imei);

        // isAppRequest is false, so this reply never chains into requestWidgetBatch and leaves the
        // batch queue alone.
        downloadPluginList(requestJson, false, isAutoCheck, true);
    }

    public void checkoutWidgetRunningType(String newWidgetPkgName, String caller) {
        // The package name only gates the call and appears in the logs. The items below are chosen
        // from the whole workspace, not from this package.
        if (TextUtils.isEmpty(newWidgetPkgName)) {
            return;
        }
        Logger.warn(TAG, "checkoutWidgetRunningTypeAndReplace: newWidgetPkgName = " + newWidgetPkgName + ",caller = " + caller);
        LauncherModel appModel = LauncherModel.getInstance(context);


        ArrayList<ItemInfo2> modifyItems = new ArrayList<>();

        // Workspace widgets whose provider passes isComponentAllowed are collected.
        VersionedList<LauncherAppWidgetInfo> allWidgets = appModel.getWidgetsList();
        for (int i = 0; i < allWidgets.size(); ++i) {
            LauncherAppWidgetInfo info = allWidgets.get(i);
            // Every link down to the provider component is checked, because an item can exist
            // without a resolved provider info.
            if (info != null && info.getProvider() != null && info.getProviderInfo() != null &&
                    info.getProviderInfo().provider != null) {
                if (LauncherUtilities.isComponentAllowed(info.getProviderInfo().provider)) {
                    modifyItems.add(info);
                }
            }
        }

        // Special items are collected on the opposite test, when their provider is not allowed.
        VersionedList<LauncherActivityViewInfo> specialItems = appModel.getSpecialItems();
        for (int i = 0; i < specialItems.size(); ++i) {
            LauncherActivityViewInfo info = specialItems.get(i);
            if (info != null) {
                if (!LauncherUtilities.isComponentAllowed(info.getProviderComponent())) {
                    modifyItems.add(info);
                }
            }
        }

        Logger.debug(TAG, "handleWidgetReplace:" + newWidgetPkgName + ", size:" + modifyItems.size());
        // Nothing is sent when no item qualifies.
        if (modifyItems.size() > 0) {
            // 替换widget
            ReplaceWidgetRequest request = new ReplaceWidgetRequest(33, LauncherMessage.Target.WORKSPACE);
            request.setItems(modifyItems);
            ResponsibilityChainManager.getInstance().sendRequest(request);
        }
    }

    /**
     * 启动网络请求进行插件更新检查
     */
    public final void requestPluginUpdate(final String appPkgName, final String pluginPkgName, final String pluginVersionCode,
                                     @Nullable final NotificationSink uiCallback, final boolean isManual) {
        //参数拼接
        HashMap<String, String> params = new HashMap<>();
        // Checks a single plugin. The request carries the host and plugin versions and device
        // details. A reply with a new version records the plugin, fetches its attachment and
        // starts its APK download. A reply without one refreshes or drops the cached record.
        // uiCallback gets a final code only when no download starts.
        params.put("appPkgName", appPkgName);
        // The name is trimmed only for the version lookup. The untrimmed value is what is sent as
        // appPkgName.
        params.put("appVersionCode", LauncherUtilities.getLongVersionCodeString(appPkgName.trim()));
        params.put("pluginPkgName", pluginPkgName);
        params.put("pluginVersionCode", pluginVersionCode);
        params.put("deskVersionCode", CommonUtils.getVersion(true));
        params.put("an", Build.VERSION.RELEASE);
        params.put("av", String.valueOf(Build.VERSION.SDK_INT));
        params.put("deviceType", getDeviceType());
        // Exactly one device identifier is sent, either imei or vaid, depending on useImei.
        if (useImei) {
            params.put("imei", imei);
        } else {
            params.put("vaid", DeviceUtils.getVaid());
        }
        params.put("model", LauncherEnvironmentManager.getInstance().getDeviceInfo().getModel());
        params.put("supNfc", LauncherEnvironmentManager.getInstance().getDeviceInfo().supportsNfc() ? "true" : "false");
        String requestJson = JsonUtil.toJson(params);
        OkHttpHelper.getInstance().sendPostBody("https://appupgrade.example/pluginUpgrade", requestJson, pluginPkgName, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The byte size of the reply is reported as download type 2. reportWidgetDownload
                // records it only when not on Wi-Fi.
                reportWidgetDownload(pluginPkgName, 2, result.getBytes().length);
                // Stays false unless a download actually starts. In that case the callback gets
                // code 4 and the progress UI is hidden.
                boolean isEffectiveData = false;
                AppUpgradeInfo2 pluginInfo = JsonUtil.fromJson(result, AppUpgradeResponse.class).mData;
                if (pluginInfo != null) {
                    String mDownloadUrl = pluginInfo.mDownloadUrl;
                    String mAttachmentUrl = pluginInfo.mAttachmentUrl;
                    String mPkgName = pluginInfo.mPkgName;
                    String mAppPkgName = pluginInfo.mAppPkgName;
                    Integer mVersionCode = pluginInfo.mVersionCode;
                    Integer mAppMinVerCode = pluginInfo.mAppMinVerCode;
                    Integer mDeskMinVerCode = pluginInfo.mDeskMinVerCode;
                    String mVersionName = pluginInfo.mVersionName;
                    // A manual request removes the plugin from its app's uninstall set, so it may
                    // be installed again. Automatic checks respect that set instead.
                    if (isManual) {
                        updateWidgetSpWhenInstall(mAppPkgName, mPkgName);
                    } else if (SpProxy.getWidgetUninstallSet(mAppPkgName).contains(mPkgName)) {
                        // 之前已经创建过的插件，需要判断是否有用户卸载的操作
                        if (LauncherUtilities.getPackageVersionCode(mPkgName) <= 0) {
                            // The plugin is in the uninstall set and is not installed, so an
                            // automatic check leaves it alone. If it has been installed again
                            // since then, the mark is dropped and the check goes on.
                            Logger.debug(TAG, "pluginCheckUpdate :" + mPkgName + " is uninstall by user!");
                            return;
                        }
                        updateWidgetSpWhenInstall(mAppPkgName, mPkgName);
                    } else if (buildInPackages.contains(mPkgName)
                            && LauncherUtilities.getPackageVersionCode(mPkgName) <= 0) {
                        // A built-in plugin that is not installed is never fetched by an automatic
                        // check, only by a manual one.
                        Logger.debug(TAG, "pluginCheckUpdate :" + mPkgName + " is build in!");
                        return;
                    }

                    AppUpgradeInfo2.CurrentState curState = pluginInfo.mCurState;
                    if (curState != null) {
                        Boolean hasNewVersion = curState.mHasNewVersion;
                        if (hasNewVersion) {
                            reportWidgetVersion(mPkgName, mVersionName);
                            if (mAttachmentUrl != null && mDownloadUrl != null && widgetModel != null) {
                                // updateWidgetStates builds the ext string from the reply, and
                                // that string is stored with the record.
                                String extParam = widgetModel.updateWidgetStates(pluginInfo);
                                // The record is written before either download starts, so the
                                // install result handler can find it by package name.
                                insertWidgetRecord(mPkgName, mAppPkgName, mAppMinVerCode, mDeskMinVerCode, mVersionCode,
                                        extParam);
                                // The attachment and the APK download run in parallel, each on its
                                // own callback. The APK install does not wait for the preview.
                                attachmentDownload(mAttachmentUrl, mPkgName, mVersionCode, DeviceUtils.getNetworkType(context), isManual);
                                startPluginDownload(mDownloadUrl, mPkgName, mVersionCode,
                                        DeviceUtils.getNetworkType(context), uiCallback, isManual, true);
                                isEffectiveData = true;
                            } else {
                                Logger.warn(TAG, "pluginCheckUpdate : attachmentUrl = null or downloadUrl = null!");
                            }
                        } else {
                            // With no new version, the record of a plugin that was installed
                            // before, meaning mOldPluginVersionCode is above 0, is refreshed from
                            // the reply. A record for a plugin that was never installed is
                            // deleted.
                            WidgetCacheBean bean = WidgetsModel.getInstance().getWidgetCache(mPkgName);
                            if (bean != null && bean.mPkgName != null && widgetModel != null) {
                                if (Long.parseLong(bean.mOldPluginVersionCode) > 0) {
                                    String extParam = widgetModel.updateWidgetStatesByCache(pluginInfo, bean);
                                    WidgetsModel.getInstance().updatePlugin(bean.mPkgName, bean.mOldPluginVersionCode,
                                            bean.mOldVersionCode, extParam);
                                } else {
                                    WidgetsModel.getInstance().deleteWidgetCache(mPkgName);
                                }
                            }
                        }

                        // Runs whether or not there is a new version. Without one, the package's
                        // widgets whose id is -1001 are also removed.
                        handleOffSaleAndForbidden(mPkgName, curState.mOffSaleWidgets, curState.mForbiddenWidgets,
                                hasNewVersion);
                    } else {
                        Logger.error(TAG, "server error. curState data is null ");
                    }
                }

                if (!isEffectiveData) {
                    if (uiCallback != null) {
                        uiCallback.showCode(4, pluginPkgName, 0);
                        uiCallback.showMessage(pluginPkgName, false);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // 发送失败
                Logger.error(TAG, "pluginCheckUpdate onFailed: pluginPkgName =" + pluginPkgName + ", errorMsg = " + errorMsg);
                if (uiCallback != null) {
                    // A cancelled request reports 5 and any other failure reports 4. Both then
                    // hide the progress UI.
                    int code = "Cancel request".equals(errorMsg) ? 5 : 4;
                    uiCallback.showCode(code, pluginPkgName, 0);
                    uiCallback.showMessage(pluginPkgName, false);
                }
            }
        });
    }

    public void pluginCheckUpdate(String appPkgName, String pluginPkgName, String pluginVersionCode, boolean isManual) {
        Logger.debug(TAG, "pluginCheckUpdate appPkgName: " + appPkgName + " pluginPkgName:" + pluginPkgName + " pluginVersionCode:" + pluginVersionCode);
        // Reports through downloadListener, so the status map, progress map and UI listeners all
        // see the result.
        requestPluginUpdate(appPkgName, pluginPkgName, pluginVersionCode, downloadListener, isManual);
    }

    public void pluginDownload(String appPkgName, String pluginPkgName, int pluginVersionCode, String networkType) {
        // Both isManual and isLauncher are true, so startPluginDownload skips its Wi-Fi and
        // auto-download tests and no overlay client is told the result.
        startPluginDownload(appPkgName, pluginPkgName, pluginVersionCode, networkType, downloadListener, true, true);
    }

    /**
     * Fetches the preview attachment zip for one plugin version and unpacks it into a directory
     * named after that version, inside the plugin's download directory. Nothing is fetched when
     * that directory already holds a .json file and an image. Unpacking and the list refresh run
     * in onStart, whose log marks a successful download.
     */
    public void attachmentDownload(final String url, final String pluginPkgName, final int widgetVersion,
                                   final String networkType, final boolean isManual) {
        Logger.debug(TAG, "attachmentDownload : pluginPkgName = " + pluginPkgName + ";isManual = " + isManual);
        String widgetDirPath = "/data/bbkcore/download/widget/" + pluginPkgName + "/" + widgetVersion;
        // The canonical-path test rejects a package name or version that resolves outside the
        // download root, for example one that contains ../ segments.
        if (!isInWidgetDownloadDir(widgetDirPath)) {
            Logger.warn(TAG, "attachmentDownload invalid pluginPkgName = " + pluginPkgName);
            return;
        }
        // Reuses files unpacked earlier for this version, so reopening the list does not fetch the
        // preview again.
        if (isLocalSaveWidgetAttachment(widgetDirPath)) {
            Logger.debug(TAG, "attachmentDownload pluginPkgName = " + pluginPkgName + ", res file is exists" + " widgetVersion: " + widgetVersion);
            return;
        }
        HashMap<String, String> pars = new HashMap<>();
        pars.put("model", LauncherEnvironmentManager.getInstance().getDeviceInfo().getModel());
        if (useImei) {
            pars.put("imei", imei);
        } else {
            pars.put("vaid", DeviceUtils.getVaid());
        }
        pars.put("nt", networkType);
        pars.put("av", String.valueOf(Build.VERSION.SDK_INT));
        pars.put("an", Build.VERSION.RELEASE);
        // The manual flag travels to the service as 1 or 0.
        pars.put("manual", isManual ? "1" : "0");
        pars.put("deviceType", getDeviceType());

        // The zip is always saved as attachment.zip in the plugin directory, shared by all
        // versions. The version only names the directory it is unpacked into.
        OkHttpHelper.getInstance().downloadFile(url + "&", "/data/bbkcore/download/widget/" + pluginPkgName + "/", "attachment.zip", pars,
                pluginPkgName, new LoadCallback<String>() {
                    @Override
                    public void onProgress(int progress) {
                        // 预览文件进度不用关心
                    }

                    @Override
                    public void onError(@Nullable String errorMsg) {

                    }

                    @Override
                    public void onMessage(String errorMsg) {
                        Logger.warn(TAG, "attachmentDownload onDownloadFailed: pluginPkgName = " + pluginPkgName);
                    }

                    @Override
                    public void onStart() {
                        Logger.debug(TAG, "attachmentDownload onDownloadSuccess: pluginPkgName = " + pluginPkgName);
                        // Recreates the plugin directory with access rights if needed, and returns
                        // its path, to which the zip name is appended.
                        String saveFile = FileUtil2.ensureDirectoryWithAccess("/data/bbkcore/download/widget/"
                                + pluginPkgName + "/", true) + "attachment.zip";
                        String targetDir = "/data/bbkcore/download/widget/" + pluginPkgName + "/" + widgetVersion;
                        FileUtil2.unzipFile(saveFile, targetDir);
                        Launcher launcher = Launcher.getInstance();
                        if (null == launcher || null == launcher.getAllWidgetContainerView()) {
                            return;
                        }
                        // Only this package's entry in the widget list is refreshed, so the new
                        // preview appears without a full reload.
                        launcher.getAllWidgetContainerView().notifyWidgetChanged(500, 5, pluginPkgName);
                    }

                    @Override
                    public void onRetry(@Nullable int nextDelay, boolean forceRetry) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            // An empty result counts as zero bytes. A result that is not a number
                            // is logged and not reported.
                            if ("".equals(result)) {
                                result = "0";
                            }
                            reportWidgetDownload(pluginPkgName, 0, Integer.parseInt(result));
                        } catch (Exception e) {
                            Logger.errorWithThrowable(TAG, "Widget Preview Download Exception error : ", e);
                        }
                    }
                }, isManual);
    }

    /**
     * Compares the app's current version with the version it had before. An upgrade queues a
     * plugin check. A downgrade acts on each cached plugin. Example: old 300, current 250. A
     * plugin with mOldVersionCode 280 is removed and uninstalled. One with mOldVersionCode 200 and
     * mAppMinVerCode 260 is rolled back. One with both values below 250 is kept as it is.
     */
    @WorkerThread
    public void pluginCheckUpdateByPackage(String packageName, long appPkgVersion) {
        long newVersion = LauncherUtilities.getPackageVersion(LauncherApplication.getInstance(), packageName);

        Logger.debug(TAG, "pluginCheckUpdateByPackage: packageName = " + packageName + ", oldVer = " + appPkgVersion +
                ",curVersion = " + newVersion);
        if (newVersion > appPkgVersion) {
            // A newer app may unlock newer plugins, so the server is asked about this app.
            checkWidgetsOfPackageLater(packageName);
        } else if (newVersion < appPkgVersion) {
            List<WidgetCacheBean> widgets = WidgetsModel.getInstance().getWidgetCachesByPkg(packageName);
            for (WidgetCacheBean container : widgets) {
                // Records without a plugin package name are placeholders and are skipped.
                if (TextUtils.isEmpty(container.mPkgName)) {
                    continue;
                }
                // The app is now older than the version the plugin first needed. The plugin's
                // widgets and record are removed, its uninstall count is set to 1, and the
                // uninstall runs on a worker. If the uninstall cannot start, the mark is cleared
                // again.
                if (newVersion < Long.parseLong(container.mOldVersionCode)) {
                    deleteWidgetBeforeUninstall(container.mPkgName, 2);
                    WidgetsModel.getInstance().deleteWidgetCache(container.mPkgName);
                    setWidgetStatus(container.mPkgName, 1);
                    HeavyWorker.post2(new Runnable() {
                        @Override
                        public void run() {
                            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "widgetPmUp_" + packageName);
                            if (!uninstallPackageSilent(container.mPkgName)) {
                                SpProxy.clearWidgetUninstallKey(container.mPkgName);
                            }
                            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                        }
                    });
                } else if (newVersion < Long.parseLong(container.mAppMinVerCode)) {
                    deleteWidgetBeforeUninstall(container.mPkgName, 0);
                    // Never installed before, so the record is dropped. Otherwise the record goes
                    // back to the old plugin and app versions.
                    if (Long.parseLong(container.mOldPluginVersionCode) <= 0) {
                        WidgetsModel.getInstance().deleteWidgetCache(container.mPkgName);
                    } else {
                        WidgetsModel.getInstance().updateAppVersion(container.mPkgName,
                                container.mOldPluginVersionCode, container.mOldVersionCode);
                    }
                    Logger.debug(TAG, "curVersion < appMinVerCode");
                }
            }
        }
    }

    /**
     * 处理appInfo变化
     *
     * @param packageName     包名
     * @param isFromHideList  是否从隐藏应用处理，true表示是从隐藏应用列表处理，false表示非隐藏应用列表
     */
    @WorkerThread
    public void pluginCheckUpdateForPackage(String packageName, boolean isFromHideList) {
        Logger.debug(TAG, "pluginCheckUpdateByPackage : packageName = " + packageName + ", isFromHideList = " + isFromHideList);
        // All known plugins of the app are enabled first, because removeWidgetByHostApp disables
        // them while the app is hidden.
        List<WidgetCacheBean> container = WidgetsModel.getInstance().getWidgetCachesByPkg(packageName);
        for (WidgetCacheBean bean : container) {
            if (!TextUtils.isEmpty(bean.mPkgName)) {
                enableOrDisableApplication(bean.mPkgName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
            }
        }
        // When the app comes back from the hide list, the plugins are only re-enabled. No install
        // and no network check follow.
        if (isFromHideList) {
            return;
        }
        List<PluginConfig> configs = buildInWidgetsByApp.get(packageName);
        // Built-in plugins are installed from their system APK when the app meets the plugin's
        // minimum version and the plugin is missing. isDownload is false, so a failure is silent,
        // and launcher is true, so no overlay client is told.
        if (configs != null) {
            long version = LauncherUtilities.getPackageVersionCode(packageName);
            for (PluginConfig config : configs) {
                if (version < config.mAppMinVersion) {
                    continue;
                }
                if (LauncherUtilities.isPackageInstalled(LauncherApplication.getInstance(), config.mPackage)) {
                    Logger.warn(TAG, config.mPackage + " is exist!");
                } else {
                    Logger.debug(TAG, "Buildin widget install: plugin pkgName = " + config.mPackage);
                    installWidgetPackage(config.mApkPath, config.mPackage, false, true);
                }
            }
        }

        // Also asks the service about the app, after any built-in installs have been started.
        checkWidgetsOfPackageLater(packageName);
    }

    @WorkerThread
    public void handlePackageRemoved(String packageName) {
        // The removed package may be a plugin or a host app. A plugin has a host app recorded in
        // WidgetsModel. Anything without one is treated as a host app.
        String appPackage = WidgetsModel.getInstance().getAppPkgName(packageName);
        // Type 2 clears any uninstall count for this package, so the boot-time pass does not try
        // to uninstall it again.
        setWidgetStatus(packageName, 2);
        if (TextUtils.isEmpty(appPackage)) {
            removeWidgetByHostApp(packageName);
        } else {
            // For a removed plugin, its widgets and record are dropped and it is added to the host
            // app's uninstall set, so automatic checks stop installing it again.
            deleteWidgetBeforeUninstall(packageName, 2);
            WidgetsModel.getInstance().deleteWidgetCache(packageName);
            updateWidgetSp(appPackage, packageName);
        }
    }

    public final void checkWidgetsOfPackageLater(final String packageName) {
        // isAutoCheck false reaches downloadPluginList as isManual false, so uninstall marks and
        // the built-in rule are respected.
        checkWidgetsOfPackage(packageName, false);
    }

    /**
     * 插件升级后刷新桌面上已添加的widget
     */
    public final void handleWidgetUpdate(String packageName) {
        // Only packages in WALLET_COPILOT_PACKAGES are refreshed here. Every other package returns
        // at once.
        if (!LauncherSpecialConstants.WALLET_COPILOT_PACKAGES.contains(packageName)) {
            Logger.debug(TAG, "handleWidgetUpdate return, packageName : " + packageName);
            return;
        }

        // 如果此时是加载状态，则直接返回
        if (LauncherEnvironmentManager.getInstance().isLoading()) {
            Logger.debug(TAG, "handleWidgetUpdate launcher is loading, return.");
            return;
        }

        LauncherModel appModel = LauncherModel.getInstance(context);
        VersionedList<LauncherAppWidgetInfo> allWidgets = appModel.getWidgetsList();
        final AppWidgetManager appWidgetManager = SystemServices.getAppWidgetManager();
        for (int i = 0; i < allWidgets.size(); i++) {
            final LauncherAppWidgetInfo widget = allWidgets.get(i);
            if (widget == null) {
                continue;
            }
            if (packageName.equals(widget.getPackageName())) {
                // Copies are changed and handed to updateLocationAndAttribute, so the live
                // attribute object is never changed directly.
                ItemAttribute newAttr = widget.getAttribute().clone();
                ItemLocation newLoc = widget.getLocation().clone();
                //获取新的appwidgetInfo
                final AppWidgetProviderInfo newWidgetprivoderInfo = appWidgetManager.getAppWidgetInfo(widget.getWidgetId());
                if (newWidgetprivoderInfo == null) {
                    continue;
                }
                newAttr.setTitle(newWidgetprivoderInfo.label);
                widget.updateLocationAndAttribute(context, newLoc, newAttr);
                //刷新已添加的widget的显示数据
                final LauncherAppWidgetHostView hostView = widget.getHostView();
                if (hostView != null) {
                    // The title change is posted to the host view so that it runs on the view's
                    // thread, since this method can run on a worker.
                    hostView.post(new Runnable() {
                        @Override
                        public void run() {
                            hostView.updateTitle(widget.getTitle(), false);
                        }
                    });
                }
            }
        }
    }

    /**
     * A linear scan with TextUtils.equals, so a null name matches a null entry and an empty list
     * gives false.
     */
    public boolean containsPackage(String packageName, List<String> pkgs) {
        for (String pkg : pkgs) {
            if (TextUtils.equals(packageName, pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查是否有指定插件桌面小组件
     *
     * @param appPackage 插件包名
     * @return true 拥有桌面小组件
     */
    public boolean hasWidgetOfPackage(String appPackage) {
        List<AppInfoItem> list = WidgetsModel.getInstance().getLauncherWidgets();
        for (AppInfoItem item : list) {
            // Upgrade list entries keep the plugin package name in their data URI, which is why
            // the URI is compared to a package name.
            if (appPackage.equals(item.getDataUri())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 添加到首页的widget相关信息
     *
     * @param versionCode 版本号
     * @param versionName 版本名
     * @param appPkgName  所属的应用包名
     * @param pkgName     所属的插件包名
     * @param logTime     启动时间
     */
    public void addWidgetList(int versionCode, String versionName, String appPkgName, String pkgName, long logTime,
                              String downloadUrl, String attachmentUrl, Integer hapsize) {
        Logger.debug(TAG, "addWidgetList hasNewVersion == " + pkgName + ",widgetNewVersionCode=" + versionCode);
        // Fills the shared fields defaultIcon, widgetLabel and widgetVersionName, which the
        // constructor call below reads.
        loadWidgetPackageInfo(context, pkgName, appPkgName);
        long apkSize = 0;
        // Uses the same file name pattern as downloadPlugin, version code followed by widget.apk.
        // apkSize stays 0 until that file exists.
        File widgetApkFile = new File("/data/bbkcore/download/widget/" + pkgName + "/" + versionCode + "widget.apk");
        if (widgetApkFile.exists()) {
            apkSize = widgetApkFile.length();
        }
        AppInfoItem info = new AppInfoItem(defaultIcon, widgetLabel, versionCode,
                widgetVersionName, versionName, appPkgName, pkgName, logTime, downloadUrl,
                attachmentUrl, hapsize, apkSize);
        WidgetsModel.getInstance().addLauncherWidget(info);
    }

    /** Download callbacks of the launcher's own widget, which waits for the Sina widget package. */
    public interface WidgetDownloadListener {
        /** The package was downloaded and is being installed; type is what started the download. */
        void onDownloadSuccess(int type);

        /** The download was requested or is running. */
        void onDownloadProgress(int type);

        /** The download failed or was refused (type 2: the widget is switched off). */
        void onDownloadStopped(int type);
    }

    /** The launcher's own widget, shown until the Sina widget is installed. */
    public static final ComponentName LAUNCHER_WIDGET_PROVIDER = new ComponentName("com.evmerel.launcher2",
            "com.evmerel.launcher2.ui.widget.provider.MatchWidgetProvider");

    /** The Sina news widget that the launcher's own widget downloads. */
    public static final ComponentName SINA_WIDGET_PROVIDER = new ComponentName("com.sina.news.vivo.widget",
            "com.sina.news.vivo.widget.modules.appwidget.receiver.MatchWidgetProvider");

    /**
     * Copy-on-write, so a listener can add or remove itself during notifyWidgetDownload without
     * breaking the iteration.
     */
    private final List<WidgetDownloadListener> widgetDownloadListeners = new CopyOnWriteArrayList<>();

    /** What started the current Sina widget download (1: a tap on the launcher widget). */
    private int widgetTriggerType = 0;

    public void addDownloadListener(WidgetDownloadListener listener) {
        widgetDownloadListeners.add(listener);
    }

    public void removeDownloadListener(WidgetDownloadListener listener) {
        widgetDownloadListeners.remove(listener);
    }

    /** Codes 1 and 2 are a running download, 3 a downloaded package being installed, other codes a stopped one. */
    private void notifyWidgetDownload(int code) {
        // Read once, so every listener in this pass gets the same trigger type even if a new
        // download changes it meanwhile.
        int type = widgetTriggerType;
        for (WidgetDownloadListener listener : widgetDownloadListeners) {
            // Example: the code 4 sent by downloadSinaWidget, when the cloud has not listed the
            // widget, ends in onDownloadStopped.
            if (code == 3) {
                listener.onDownloadSuccess(type);
            } else if (code == 1 || code == 2) {
                listener.onDownloadProgress(type);
            } else {
                listener.onDownloadStopped(type);
            }
        }
    }

    /** The Sina widget is switched off while the cloud lists it as off sale. */
    private boolean isSinaWidgetOff() {
        // Any host app's list counts. Null lists are skipped.
        for (List<String> widgets : offSaleWidgetsByApp.values()) {
            if (widgets != null && widgets.contains(SINA_WIDGET_PROVIDER.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the Sina widget download for the launcher's own widget, as the network allows: none
     * offline (a toast), after a confirmation on mobile data, at once on Wi-Fi.
     */
    public void checkNetStateForInstall(Context context, ComponentName provider, final int type) {
        // Only a request from the launcher's own widget provider may start this download.
        if (context == null || !LAUNCHER_WIDGET_PROVIDER.equals(provider)) {
            Logger.debug(TAG, "checkNetStateForInstall not in whitelist, " + provider);
            return;
        }
        // When the cloud lists the widget as off sale, the user is told and nothing is downloaded,
        // whatever the network state.
        if (isSinaWidgetOff()) {
            showOffDialog();
            return;
        }
        // The network check and the toast use the application context. The dialog below uses the
        // caller's context, because a dialog needs an activity window.
        String networkType = DeviceUtils.getNetworkType(this.context);
        // A null network type means offline. Only a toast is shown and no listener is called.
        if (networkType == null) {
            Toast.makeText(this.context, R.string.no_internet_connect, Toast.LENGTH_SHORT).show();
        } else if ("MOBILE".equalsIgnoreCase(networkType)) {
            // On mobile data the download starts only from the dialog's continue button. Cancel or
            // dismiss leaves the listeners uncalled.
            new AlertDialog.Builder(context).setCancelable(true)
                    .setTitle(R.string.mobile_net_warn)
                    .setMessage(R.string.mobile_network_download)
                    .setNegativeButton(R.string.dlg_cancle, (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(R.string.check_btn_continue_install, (dialog, which) -> downloadSinaWidget(type))
                    .show();
        } else {
            downloadSinaWidget(type);
        }
    }

    private void downloadSinaWidget(int type) {
        String widgetPkg = SINA_WIDGET_PROVIDER.getPackageName();
        // Already installed means nothing to do, and no listener callback is made.
        if (LauncherUtilities.isPackageInstalled(context, widgetPkg)) {
            Logger.debug(TAG, "Sina widget is installed");
            return;
        }
        // Stored before any notification, so the listeners receive this trigger type.
        widgetTriggerType = type;
        if (TextUtils.isEmpty(WidgetsModel.getInstance().getAppPkgName(widgetPkg))) {
            // The cloud has not listed the widget, so there is nothing to download.
            notifyWidgetDownload(4);
            return;
        }
        // From here on the progress codes come back through downloadListener, which forwards them
        // to notifyWidgetDownload.
        manualWidgetDownload(widgetPkg);
    }

    /** Tells the user that the Sina widget is switched off. */
    public void showOffDialog() {
        // The dialog needs the launcher activity as its owner. Without the activity the call only
        // logs.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.error(TAG, "showOffDialog launcher = null!");
            return;
        }
        // The message is formatted with the widget's display name from resources.
        String text = context.getResources().getString(R.string.widget_download_off,
                context.getResources().getString(R.string.sina_widget));
        AlertDialog dialog = new AlertDialog.Builder(launcher).setCancelable(true)
                .setTitle(R.string.dlg_enable_appstore_title).setMessage(text)
                .setPositiveButton(R.string.confirm, null).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 手动下载指定插件
     *
     * @param widgetPkgName 插件包名
     */
    public void manualWidgetDownload(String widgetPkgName) {
        String packageName = WidgetsModel.getInstance().getAppPkgName(widgetPkgName);
        Logger.debug(TAG, "manualWidgetDownload appPkgName = " + packageName);
        // A plugin the cloud has not listed has no host app in WidgetsModel and is ignored.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // The progress UI is shown and status 1 with progress -1 is recorded before the check
        // request goes out.
        notifyShowDownloadState(widgetPkgName, true);
        downloadListener.showCode(1, widgetPkgName, -1);
        // isManual is true, so the reply ignores uninstall marks and the built-in rule and clears
        // this plugin's mark.
        pluginCheckUpdate(packageName, widgetPkgName,
                LauncherUtilities.getLongVersionCodeString(widgetPkgName), true);
    }

    /**
     * At start, finishes uninstalls that were marked earlier. A count of 1 means an uninstall is
     * pending, and it is tried again. A count of 2 only has its mark cleared. Any other count is
     * left alone.
     */
    public void checkIfNeedUninstallWidgetWhenBoot() {
        Logger.debug(TAG, "checkIfNeedUninstallWidgetWhenBoot");
        List<WidgetCacheBean> widgetCacheBeanList = LauncherLoadManager.getInstance(context).getWidgetInfoList();
        if (widgetCacheBeanList == null) {
            return;
        }
        int widgetUninstallCount;
        for (WidgetCacheBean bean : widgetCacheBeanList) {
            String pkgName = bean.mPkgName;
            widgetUninstallCount = SpProxy.getWidgetUninstallCount(pkgName, 0);
            if (widgetUninstallCount == 2) {
                SpProxy.clearWidgetUninstallKey(pkgName);
            } else if (widgetUninstallCount == 1) {
                Logger.warn(TAG, "Widgets need to uninstall" + pkgName);
                deleteWidgetBeforeUninstall(pkgName, 2);

                // When the uninstall cannot start, the mark is cleared, so the next start does not
                // try it again.
                if (!uninstallPackageSilent(pkgName)) {
                    SpProxy.clearWidgetUninstallKey(pkgName);
                }
            }
        }
    }

    /**
     * Builds a cache record from the plugin's own package metadata when a package is added or
     * changed. It keeps the time, the activation tip and any newer target version from an existing
     * record, and does nothing for a package that is not a widget plugin.
     */
    public void saveWidgetPluginRecord(String pkgName) {
        // The existing record is read before insertWidgetCache replaces it, so its fields can be
        // carried over.
        WidgetCacheBean bean = widgetModel.getWidgetCache(pkgName);
        PluginConfig widgetInfo = AppWidgetUtils.getWidgetInfoByPackage(pkgName);
        if (widgetInfo != null) {
            String widgetPackage = widgetInfo.mPackage;
            // save plugin ext info to db
            PluginManifest manifest = new PluginManifest();
            manifest.mPackageName = widgetPackage;
            // The manifest's mVersionCode holds the app's minimum version, the same value stored
            // below as oldVersionCode and appMinVerCode.
            manifest.mVersionCode = widgetInfo.mAppMinVersion;
            manifest.mSdkVersion = widgetInfo.mSdkVersion;
            manifest.mInfos = new ArrayList<>();
            for (PluginConfig.ProviderInfo provider : widgetInfo.getProvider()) {
                PluginManifest.WidgetInfo info = new PluginManifest.WidgetInfo();
                info.mClassName = provider.mClassName;
                info.mWidgetName = provider.mWidgetName;
                info.mDescription = provider.mDescription;
                info.mMinHeight = String.valueOf(provider.mMinHeight);
                info.mMinWidth = String.valueOf(provider.mMinWidth);
                // Every provider is stored with state 0 and the type that AppWidgetUtils works out
                // for its component.
                info.mState = 0;
                info.mType = AppWidgetUtils.getWidgetType(new ComponentName(widgetPackage, provider.mClassName));
                manifest.mInfos.add(info);
            }
            // The installed plugin version, used both as the old version and, by default, as the
            // target version.
            long oldPluginVersionCode = LauncherUtilities.getPackageVersionCode(widgetPackage);
            ContentValues cv = new ContentValues();
            cv.put("appPkgName", widgetInfo.mAppPackage);
            cv.put("pkgName", widgetInfo.mPackage);
            cv.put("oldPluginVersionCode", Long.valueOf(oldPluginVersionCode));
            cv.put("oldVersionCode", Integer.valueOf(widgetInfo.mAppMinVersion));
            cv.put("deskMinVerCode", Integer.valueOf(110000010));
            cv.put("ext", JsonUtil.toJson(manifest));
            cv.put("time", Integer.valueOf(0));
            // By default the target version equals the installed version, so no upgrade is
            // pending.
            cv.put("pluginVersionCode", Long.valueOf(oldPluginVersionCode));
            cv.put("appMinVerCode", Integer.valueOf(widgetInfo.mAppMinVersion));
            if (bean != null) {
                cv.put("time", bean.mTime);
                cv.put("activateTip", bean.mActivateTip);
                if (bean.mPluginVersionCode != null) {
                    // A record that points at a newer version than the installed one keeps that
                    // target and its app minimum, so a pending upgrade survives. Example:
                    // installed 5 and record 7 leave pluginVersionCode at 7.
                    if (oldPluginVersionCode < Long.parseLong(bean.mPluginVersionCode)) {
                        cv.put("pluginVersionCode", bean.mPluginVersionCode);
                        cv.put("appMinVerCode", bean.mAppMinVerCode);
                    }
                }
            }
            // false is the second argument to insertWidgetCache.
            widgetModel.insertWidgetCache(cv, false);
        }

    }

    /**
     * Signals that the initial workspace load has finished.
     *
     * @param isOnResume resume
     */
    public void onFinishLoading(final boolean isOnResume, final boolean isStartActivity, final boolean isFromEasyOrCloud) {
        // Runs on an executor. After a load from transfer or cloud restore, a full check runs now
        // if the network is up. Otherwise downloadWidgetFromEasyOrCloud is set so onNetworkChanged
        // runs the check later. A first load that is not a resume or an activity start rebuilds
        // the built-in list, then checks once the launcher is ready.
        AppExecutors.execute(new Runnable() {

            @Override
            public void run() {
                if (isFromEasyOrCloud) {
                    if (NetworkStateListener.getInstance().isAvailable()) {
                        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "widgetPm_FnshLoad1");
                        WidgetPackageManager.getInstance().pluginCheckUpdateByPackageAll("finishLoading-easyOrCloud");
                        downloadWidgetFromEasyOrCloud = false;
                        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                    } else {
                        downloadWidgetFromEasyOrCloud = true;
                    }
                } else if (!isOnResume && !isStartActivity) {
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "widgetPm_FnshLoad2");
                    // Rebuilt before the check, so buildInPackages is current when the replies are
                    // processed.
                    initWidgetBuildIn();
                    // 检查新wiget插件
                    if (LauncherEnvironmentManager.getInstance().isLauncherReady()) {
                        WidgetPackageManager.getInstance().pluginCheckUpdateByPackageAll("finishLoading");
                    }
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);

                }
                // Only that same first load enables the default-disabled widgets of
                // SPECIAL_PACKAGE_NAMES, and it does so whatever the origin of the load.
                if (!isOnResume && !isStartActivity) {
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "widgetPm_FnshLoad3");
                    enableWidgetsForList(LauncherSpecialConstants.SPECIAL_PACKAGE_NAMES);
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                }
            }
        });
    }

    public void onLauncherResume() {
        // A pending check runs five seconds after resume. enabled is cleared either way, so
        // repeated resumes do not queue more checks.
        WidgetLoadRequest state = launcherState;
        if (state != null) {
            if (state.enabled) {
                HeavyWorker.postDelayed2(new Runnable() {

                    @Override
                    public void run() {
                        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "widgetPm_Resume");
                        pluginCheckUpdateByPackageAll("onLauncherResume");
                        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                    }
                }, 5000L);
            }
            launcherState.enabled = false;
            launcherState.visible = true;
        }
    }

    public void setLauncherState(WidgetLoadRequest state) {
        // Replaces the request object, so onLauncherResume uses the flags of the newest one.
        launcherState = state;
    }

    public WidgetLoadRequest getLauncherState() {
        return launcherState;
    }

    /**
     * Swaps in a widget built from the system provider when WidgetsModel knows the provider and
     * the stored getInstallTime value is no greater than the package's version code. The new
     * LauncherAppWidgetInfo keeps the old location. Every other case returns the input unchanged,
     * including null.
     */
    public LauncherAppWidgetInfo checkWidgetInstalledAndReplace(@NonNull LauncherAppWidgetInfo widget) {
        if (widget == null) {
            return widget;
        }
        if (WidgetsModel.getInstance().hasWidgetInfo(widget.getProvider())) {
            if (widget.getProviderInfo() instanceof LauncherAppWidgetProviderInfo) {
                LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo = (LauncherAppWidgetProviderInfo) widget.getProviderInfo();
                if (launcherAppWidgetProviderInfo.getInstallTime() <= LauncherUtilities.getPackageVersionCode(widget
                        .getProvider().getPackageName())) {
                    Logger.debug(TAG, "checkWidgetInstalledAndReplace, widget installed, so replace");
                    AppWidgetProviderInfo appWidgetProviderInfo = AppWidgetUtils.findProviderForUser(
                            widget.getProvider());
                    if (appWidgetProviderInfo != null) {
                        return new LauncherAppWidgetInfo(appWidgetProviderInfo, widget.getLocation());
                    } else {
                        Logger.debug(TAG, "appWidgetProviderInfo is null");
                    }
                }
            }
        }
        return widget;
    }

    /**
     * Builds the upgrade list shown to the user. A plugin qualifies when it has a new version, is
     * installed and is named in allAppPkgNames. listener gets (true, 0) when any plugin qualified,
     * (false, 0) when none did or the list is empty, and (false, 1) when the request fails.
     */
    public void checkNewVersion(final List<String> allAppPkgNames, final List<String> pluginPkgNames, final ModeChangeListener listener) {
        if (widgetModel == null) {
            Logger.warn(TAG, "widgetmodel is null");
            return;
        }
        // No plugins means no list. The list is cleared without any request.
        if (pluginPkgNames.size() == 0) {
            WidgetsModel.getInstance().clearLauncherWidgets();
            listener.onModeChanged(false, 0);
            return;
        }
        ArrayList<WidgetCacheBean> dbList =
                WidgetsModel.getInstance().getWidgetCachesByPkgs(pluginPkgNames);
        String requestJson = widgetModel.buildRequestJson(pluginPkgNames, dbList, imei);
        Logger.debug(TAG, "checkNewVersion: requestJson == " + requestJson);

        OkHttpHelper.getInstance().sendPostBody("https://appupgrade.example/mPluginUpgrade", requestJson, null, new ResultCallback<String>() {
            @Override
            public void onFailure(String errorMsg) {
                // 发送失败
                listener.onModeChanged(false, 1);
                Logger.debug(TAG, "checkNewVersion errorMsg == " + errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                // The reply size is reported as a check reply under the package name launcher.
                reportWidgetDownload("launcher", 2, result.getBytes().length);
                AppUpgradeListResponse batchPluginResponseBean = JsonUtil.fromJson(result, AppUpgradeListResponse.class);
                List<AppUpgradeInfo2> data = batchPluginResponseBean.mData;
                Logger.debug(TAG, "checkNewVersion data.size == " + data.size());
                if (data.size() > 0) {
                    boolean mIsHasNewVersion = false;
                    for (int i = 0; i < data.size(); i++) {
                        AppUpgradeInfo2 pluginInfo = data.get(i);
                        String mDownloadUrl = pluginInfo.mDownloadUrl;
                        String mAttachmentUrl = pluginInfo.mAttachmentUrl;
                        String mPkgName = pluginInfo.mPkgName;
                        String mAppPkgName = pluginInfo.mAppPkgName;
                        Integer mVersionCode = pluginInfo.mVersionCode;
                        Integer mAppMinVerCode = pluginInfo.mAppMinVerCode;
                        Integer mDeskMinVerCode = pluginInfo.mDeskMinVerCode;
                        String mVersionName = pluginInfo.mVersionName;
                        Integer fileSize = pluginInfo.mFileSize;
                        long logTime = System.currentTimeMillis();
                        // Every plugin in the reply has its uninstall mark removed, including
                        // plugins that do not qualify below.
                        updateWidgetSpWhenInstall(mAppPkgName, mPkgName);

                        AppUpgradeInfo2.CurrentState curState = pluginInfo.mCurState;
                        boolean hasNewVersion = false;
                        if (curState != null && curState.mHasNewVersion) {
                            hasNewVersion = true;
                        }
                        boolean isInstalled = isPackageInstalled(context, mPkgName);
                        if (hasNewVersion && containsPackage(mPkgName, allAppPkgNames) && isInstalled) {
                            if (mAttachmentUrl != null && widgetModel != null) {
                                String extParam = widgetModel.updateWidgetStates(pluginInfo);
                                insertWidgetRecord(mPkgName, mAppPkgName, mAppMinVerCode, mDeskMinVerCode, mVersionCode, extParam);
                                // Only the attachment is fetched here. The APK is not downloaded
                                // by this method.
                                attachmentDownload(mAttachmentUrl, mPkgName, mVersionCode, DeviceUtils.getNetworkType(context), true);
                            } else {
                                Logger.warn(TAG, "checkNewVersion : attachmentUrl = null or downloadUrl = null!");
                            }
                            mIsHasNewVersion = true;
                            // The result of hasVersionMismatch chooses between two updates. True
                            // rebuilds the existing list entry. False only refreshes its APK size.
                            boolean isVersionCodeSame = WidgetsModel.getInstance().hasVersionMismatch(mPkgName, mVersionCode);
                            if (hasWidgetOfPackage(mPkgName)) {
                                if (isVersionCodeSame) {
                                    WidgetsModel.getInstance().removeLauncherWidgetByPkg(mPkgName);
                                    addWidgetList(mVersionCode, mVersionName, mAppPkgName, mPkgName, logTime, mDownloadUrl, mAttachmentUrl, fileSize);
                                } else {
                                    WidgetsModel.getInstance().updateWidgetApkSize(mVersionCode, mPkgName);
                                }
                            } else {
                                addWidgetList(mVersionCode, mVersionName, mAppPkgName, mPkgName, logTime, mDownloadUrl, mAttachmentUrl, fileSize);
                            }
                        }
                    }
                    Logger.debug(TAG, "mIsHasNewVersion=" + mIsHasNewVersion);
                    if (mIsHasNewVersion) {
                        listener.onModeChanged(true, 0);
                    } else {
                        // No plugin qualified, so any older entries are cleared before the
                        // listener is told.
                        if (WidgetsModel.getInstance().getLauncherWidgetCount() != 0) {
                            WidgetsModel.getInstance().clearLauncherWidgets();
                        }
                        listener.onModeChanged(false, 0);
                    }
                } else {
                    listener.onModeChanged(false, 0);
                }
            }
        });

    }

    public String getDeviceType() {
        // Sent as deviceType with every check and download request.
        return deviceType.getDeviceTypeName();
    }

    /**
     * Two triggers. A deferred restore check runs whenever the network becomes available. A full
     * check runs when Wi-Fi returns after the network was unavailable and the launcher is not
     * loading. Example: a restore while offline, then Wi-Fi on, meets both conditions, so both
     * calls run.
     */
    @Override
    public void onNetworkChanged(NetworkStateListener.NetworkType type, boolean isAvailable) {
        Logger.debug(TAG, "onChange state = " + type + ", available = " + isAvailable + ", mIsAvailable = " + networkAvailable
                + ", mDownloadWidgetFromEasyOrCloud = " + downloadWidgetFromEasyOrCloud);
        if (isAvailable && downloadWidgetFromEasyOrCloud) {
            pluginCheckUpdateByPackageAll("onChange");
            downloadWidgetFromEasyOrCloud = false;
        }
        if (!networkAvailable && isAvailable && !LauncherEnvironmentManager.getInstance().isLoading()
                && type == NetworkStateListener.NetworkType.NETWORK_WIFI) {
            pluginCheckUpdateByPackageAll("onChange");
        }
        // Stored last, so the test above compares against the previous state.
        networkAvailable = isAvailable;
    }

    /**
     * @param pkgName pkgName
     * @return widget 下载状态，未记录时为0
     */
    public int getDownloadType(String pkgName) {
        // Returns 0 when nothing is recorded. Codes as used in this class: 1 before a manual check
        // request, 2 while downloading, 3 when the file is complete, 4 on failure, 5 on cancel or
        // a retry wait, and 6 when the install fails.
        if (downloadStatus.get(pkgName) instanceof Integer) {
            return downloadStatus.get(pkgName);
        }
        return 0;
    }

    /**
     * Widget packages whose download was started from the widget upgrade screen.
     */
    public final Set<String> upgradingPackages = ConcurrentHashMap.newKeySet();

    /**
     * Marks a widget package as upgraded from the widget upgrade screen, or clears the mark.
     */
    public void setUpgrading(String pkgName, boolean upgrading) {
        // A null name is ignored, because the concurrent key set cannot hold null.
        if (pkgName == null) {
            return;
        }
        if (upgrading) {
            upgradingPackages.add(pkgName);
        } else {
            upgradingPackages.remove(pkgName);
        }
    }

    /**
     * Returns true when an uninstall was started and false when it was refused or could not start.
     * Callers clear the uninstall mark on false. System apps go through the reflected
     * deletePackage, with flags from AppRemoveManager. Other apps go through PackageInstaller,
     * with a broadcast for the result.
     */
    public boolean uninstallPackageSilent(String packageName) {
        // The launcher never uninstalls itself. The caller stack is logged.
        if ("com.evmerel.launcher2".equals(packageName)) {
            Logger.warnWithCallers(TAG, "uninstallPackageSilent packageName = " + packageName);
            return false;
        }
        if (RecentsUtils.isPackageExist(context, packageName)) {
            if (LauncherUtilities.isSystemApp(packageName)) {
                int flags = AppRemoveManager.getUninstallFlags(LauncherApplication.getInstance().getPackageManager(), packageName);
                PackageManagerReflection.deletePackage(SystemServices.getPackageManager(), packageName, null, flags);
                Logger.debug(TAG, "Uninstall system App\uff1a" + packageName);
            } else {
                // The installer adds status extras to the result intent, which needs a mutable
                // PendingIntent where needMutablePendingIntent says so.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                if (LauncherUtilities.needMutablePendingIntent()) {
                    flags |= PendingIntentReflection.getFlagMutable();
                }
                // 执行卸载逻辑
                Intent unInstallIntent = new Intent("com.vivo.widget.uninstall").setPackage("com.evmerel.launcher2");
                // The broadcast is addressed to the launcher package and the uninstall action that
                // registerInstallReceiver listens for.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, unInstallIntent, flags);
                PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();

                try {
                    packageInstaller.uninstall(packageName, pendingIntent.getIntentSender());
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, "uninstallPackageSilent,uninstall fail:", e);
                    return false;
                }
                Logger.debug(TAG, "uninstallPackageSilent:" + packageName);
            }
        } else {
            Logger.warn(TAG, packageName + "is not exist!");
            return false;
        }
        return true;
    }

    /**
     * Creates an install session, then copies and commits on a HeavyWorker thread. isDownload true
     * means the file came from a download, so a failure cleans up and reports. launcher false
     * means the MirafenOverlay remote client is also told the result.
     */
    public void installWidgetPackage(final String apkFilePath, final String packageName,
                                     final boolean isDownload, final boolean launcher) {
        PackageManager pm = context.getPackageManager();
        PackageInstaller packageInstaller = pm.getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller
                .SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // Bundled APKs under the custom system path get the reflected custom-system install flag.
        // Downloaded files never get it.
        if (!isDownload && apkFilePath != null && apkFilePath.startsWith("/system/custom/app/")) {
            params.installFlags |= PackageManagerReflection.getInstallCustomSystemFlag();
        }
        int sessionId = createInstallSession(packageInstaller, params);
        // A session id above 0 means createSession succeeded. createInstallSession returns -1 on
        // failure.
        if (sessionId > 0) {
            HeavyWorker.post2(() -> installPackageSilent(packageInstaller, sessionId, apkFilePath, packageName, isDownload, launcher));
        } else {
            if (null != MirafenOverlay.getInstance().getRemoteClient() && !launcher) {
                MirafenOverlay.getInstance().getRemoteClient().notifyWidgetsDownloadResult(false);

                Logger.debug(TAG, "installPackageFailed. notifyWidgetsDownloadResult result is false");
            }
            installPackageFailed(apkFilePath, packageName, isDownload);
        }
    }

    /**
     * Returns -1 when the session cannot be created, which installWidgetPackage treats as an
     * install failure.
     */
    public final int createInstallSession(PackageInstaller packageInstaller, PackageInstaller.SessionParams params) {
        int sessionId = -1;
        try {
            sessionId = packageInstaller.createSession(params);
        } catch (IOException e) {
            Logger.debugWithThrowable(TAG, "createSession:", e);
        }
        Logger.debug(TAG, "sessionId:" + sessionId);
        return sessionId;
    }

    private void installPackageSilent(PackageInstaller packageInstaller, int sessionId,
                                      final String apkFilePath, final String packageName,
                                      final boolean isDownload, boolean launcher) {
        // The copy must finish before the commit. A failed copy goes straight to failure handling,
        // and the session is never committed.
        boolean success = copyInstallFile(packageInstaller, sessionId, apkFilePath);
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "widgetPm_" + success);
        if (success) {
            // The plugin's providers listed in its record are enabled before the commit, so the
            // installed plugin's widgets are usable.
            checkWidgetProviderState(WidgetsModel.getInstance().getWidgetCache(packageName));
            installPackageInternal(packageInstaller, sessionId, apkFilePath, packageName, isDownload);
        } else {
            installPackageFailed(apkFilePath, packageName, isDownload);
        }

        // Only installs that launcher did not start are reported to the overlay client, and the
        // report carries the copy result.
        if (null != MirafenOverlay.getInstance().getRemoteClient() && !launcher) {
            MirafenOverlay.getInstance().getRemoteClient().notifyWidgetsDownloadResult(success);

            Logger.debug(TAG, "installPackageSilent. notifyWidgetsDownloadResult result is " + success);
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    public final void installPackageInternal(PackageInstaller packageInstaller, int sessionId,
                                        final String apkFilePath, final String packageName, boolean isDownload) {
        PackageInstaller.Session session = null;
        try {
            session = packageInstaller.openSession(sessionId);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (LauncherUtilities.needMutablePendingIntent()) {
                flags |= PendingIntentReflection.getFlagMutable();
            }
            Intent intent = new Intent("com.vivo.widget.install")
                    .setPackage("com.evmerel.launcher2");
            // Every install uses request code 0 with FLAG_UPDATE_CURRENT, so they share one
            // PendingIntent, and its extras are replaced by the latest call.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    intent.putExtra("extra_install_download", isDownload)
                            .putExtra("extra_install_download_apk_path", apkFilePath),
                    flags);
            session.commit(pendingIntent.getIntentSender());
            Logger.debug(TAG, "installPackageSilent");
        } catch (Exception e) {
            // Failure handling runs before the session is closed. It only acts for downloaded
            // files.
            installPackageFailed(apkFilePath, packageName, isDownload);
            if (session != null) {
                session.close();
            }
            Logger.errorWithThrowable(TAG, "installPackageInternal:", e);
        }
    }

    /**
     * Streams the APK into the session as base.apk in 64 KiB chunks and fsyncs it. Returns true
     * only when every step succeeded. The three handles are closed in finally, and a failure while
     * closing is logged without changing the result.
     */
    public final boolean copyInstallFile(PackageInstaller packageInstaller, int sessionId, final String apkFilePath) {
        PackageInstaller.Session session = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean success = false;
        try {
            File apkFile = new File(apkFilePath);
            session = packageInstaller.openSession(sessionId);
            // The declared length is the file's size, so the session knows how many bytes to
            // expect.
            outputStream = session.openWrite("base.apk", 0, apkFile.length());
            inputStream = new FileInputStream(apkFile);
            byte[] buffer = new byte[65536];
            int c;
            while ((c = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, c);
            }
            session.fsync(outputStream);
            success = true;
        } catch (IOException e) {
            Logger.debugWithThrowable(TAG, "copyInstallFile:", e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (session != null) {
                    session.close();
                }
            } catch (IOException e) {
                Logger.debugWithThrowable(TAG, "close:", e);
            }
        }
        Logger.debug(TAG, "copyInstallFile success:" + success);
        return success;
    }

    /**
     * Acts only for downloaded packages. It tells the overlay, drops the status, reports code 6,
     * hides the progress and deletes the APK, so the next attempt downloads it again. Bundled
     * installs, where isDownload is false, fail silently.
     */
    public void installPackageFailed(final String apkFilePath, final String packageName, boolean isDownload) {
        if (isDownload && packageName != null) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_install_download_apk_path", apkFilePath);
            bundle.putBoolean("extra_install_download", isDownload);
            bundle.putString(PackageInstaller.EXTRA_PACKAGE_NAME, packageName);
            notifyMirafenInstallState(bundle, false);
            // Removed first, but the showCode call below records 6 again, so the status ends at 6.
            downloadStatus.remove(packageName);
            downloadListener.showCode(6, packageName, 0);
            downloadListener.showMessage(packageName, false);
            if (!TextUtils.isEmpty(apkFilePath)) {
                try {
                    File apkFile = new File(apkFilePath);
                    if (apkFile.exists()) {
                        Logger.debug(TAG, "installPackageFailed apkFilePath:" + apkFilePath + ", delete:" + apkFile.delete());
                    }
                } catch (Exception e) {
                    Logger.warnWithThrowable(TAG, "installPackageFailed", e);
                }
            }
        }
    }

    /**
     * Copies the APK from the content URI and installs it only when the copy succeeded and its MD5
     * equals the supplied value. Any mismatch goes to failure handling, which deletes the copied
     * file.
     */
    private void installFromMirafen(ContentResolver resolver, String apkFilePath, Uri uri, String apkMd5,
                                    String packageName) {
        boolean success = FileUtil2.copyFromUri(resolver, apkFilePath, uri);
        String fileMd5 = FileUtil2.getFileMd5(new File(apkFilePath));
        Logger.debug(TAG, "success : " + success + " , fileMd5 : " + fileMd5 + " , MD5 : " + apkMd5);
        if (success && TextUtils.equals(fileMd5, apkMd5)) {
            installWidgetPackage(apkFilePath, packageName, true, false);
        } else {
            installPackageFailed(apkFilePath, packageName, true);
            Logger.debug(TAG, "download widget from mirafen installPackageFailed ");
        }
    }

    /**
     * Both the zip path and the unpack directory must resolve inside the download root before any
     * copying starts.
     */
    public static void copyAttachmentFromMirafen(ContentResolver resolver, String zipPath, Uri uri, long fileSize,
                                                 String packageName, int widgetVersion) {
        if (!isInWidgetDownloadDir(zipPath)
                || !isInWidgetDownloadDir("/data/bbkcore/download/widget/" + packageName + "/" + widgetVersion)) {
            Logger.warn(TAG, "copyFileFromMirafen invalid packageName = " + packageName);
            return;
        }
        boolean success = FileUtil2.copyFromUri(resolver, zipPath, uri);
        long length = new File(zipPath).length();
        Logger.debug(TAG, "copyFileFromMirafen  success :" + success + " ,size :" + length);
        // The copy is unpacked only when its length equals the announced size exactly. Example:
        // fileSize 2048 and 2047 bytes on disk means nothing is unpacked.
        if (success && length == fileSize) {
            FileUtil2.unzipFile(zipPath, "/data/bbkcore/download/widget/" + packageName + "/" + widgetVersion);
            Logger.debug(TAG, "copyFileFromMirafen  success :" + success + " ,size :" + length);
        } else {
            Logger.debug(TAG, "download attachment from mirafen failed ");
        }
    }

    /**
     * Canonical paths resolve .. segments and symbolic links. The base gets a trailing separator,
     * so a sibling directory whose name merely starts with the same letters does not match. The
     * root itself also returns false.
     */
    private static boolean isInWidgetDownloadDir(String path) {
        try {
            String base = new File("/data/bbkcore/download/widget").getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            Logger.warnWithThrowable(TAG, "isInWidgetDownloadDir", e);
            return false;
        }
    }

    /**
     * 处理包安装与卸载广播
     *
     * @param context -
     * @param intent  -
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Only install results are acted on. Uninstall broadcasts reach this method too, but they
        // only pass the checks and are logged at the end.
        if (null == intent) {
            Logger.warn(TAG, "intent == null,return!");
            return;
        }

        final String action = intent.getAction();
        if (null == action) {
            Logger.warn(TAG, "action null");
            return;
        }

        Bundle extras = intent.getExtras();
        if (null == extras) {
            Logger.warn(TAG, "bundle null");
            return;
        }
        String packageName = extras.getString(PackageInstaller.EXTRA_PACKAGE_NAME);
        String msg = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);
        // getInt returns 0 when the extra is absent, and 0 equals STATUS_SUCCESS.
        int status = extras.getInt(PackageInstaller.EXTRA_STATUS);

        int sessionId = -1;
        if (action.equals("com.vivo.widget.install")) {
            sessionId = extras.getInt(PackageInstaller.EXTRA_SESSION_ID);
            // Defaults to true, so a result without the extra is treated as a download when
            // cleanup runs.
            boolean isDownload = extras.getBoolean("extra_install_download", true);
            String apkFilePath = extras.getString("extra_install_download_apk_path");
            if (status == PackageInstaller.STATUS_SUCCESS) {
                notifyMirafenInstallState(extras, true);
                if (isDownload && packageName != null) {
                    downloadStatus.remove(packageName);
                }
                // Database work moves to DataWorkerThread. There the providers are enabled again
                // and the ext states are reset. If the installed version equals the record's
                // target, that target becomes the recorded old version.
                DataWorkerThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        WidgetCacheBean bean = WidgetsModel.getInstance().getWidgetCache(packageName);
                        checkWidgetProviderState(bean);
                        String extParam = widgetModel.resetWidgetStates(bean);
                        //版本号相同，则更新数据库表项
                        if (bean != null &&
                                LauncherUtilities.getLongVersionCodeString(packageName).equals(bean.mPluginVersionCode)) {
                            Logger.debug(TAG, "updateWidgetOldVersionAndAppOldVersionInDB: packageName = "
                                    + packageName + ", pluginVersionCode = " + bean.mPluginVersionCode
                                    + ", appMinVerCode = " + bean.mAppMinVerCode);
                            WidgetsModel.getInstance().updatePluginVersion(packageName,
                                    bean.mPluginVersionCode, bean.mAppMinVerCode, extParam);
                        }
                    }
                });
            } else {
                // Any status other than success, including the pending user-action status, is
                // treated as a failure.
                installPackageFailed(apkFilePath, packageName, isDownload);
            }
        }

        Logger.debug(TAG, "action:" + action + ",status:" + status + ",sessionID:" + sessionId +
                ",packageName:" + packageName + ",statusMessage:" + msg);
    }

    /**
     * Parses the record's ext manifest and enables each listed provider class that is currently
     * disabled. A bad or empty ext is logged and changes nothing.
     */
    @WorkerThread
    public final void checkWidgetProviderState(WidgetCacheBean bean) {
        if (bean == null) {
            return;
        }
        String packageName = bean.mPkgName;
        Logger.debug(TAG, "checkWidgetProviderState: packageName = " + packageName);
        String extParam = bean.mExt;

        try {
            PluginManifest plugInfo = JsonUtil.fromJson(extParam, PluginManifest.class);
            List<PluginManifest.WidgetInfo> widgetState = plugInfo.mInfos;
            for (int j = 0; j < widgetState.size(); j++) {
                String className = widgetState.get(j).mClassName;
                //check widget
                if (!isComponentEnabled(new ComponentName(packageName, className))) {
                    enableOrDisableWidgets(new ComponentName(packageName, className), PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
                }
            }
        } catch (Exception e) {
            Logger.warnWithThrowable(TAG, "loadDownloadPoviderInfoList exception", e);
        }
    }

    /**
     * Adds the result flag to the given bundle, which changes the caller's bundle, then hands it
     * to the overlay client. Does nothing when the overlay or its client is absent.
     */
    public final void notifyMirafenInstallState(Bundle bundle, boolean result) {
        MirafenOverlay instance = MirafenOverlay.getInstance();
        if (instance == null) {
            return;
        }
        MirafenOverlayClient client = instance.getRemoteClient();

        if (client == null) {
            return;
        }
        //通知hiboard
        bundle.putBoolean("extra_install_download_state", result);
        client.notifyWidgetState(0, bundle);
        Logger.debug(TAG, "notifyMirafenInstallState:" + result);
    }

    public final void enableOrDisableApplication(String packageName, int state) {
        Logger.debug(TAG, "enableOrDisableApplication packageName:" + packageName
                + ", newState:" + state);
        try {
            // Flags 0, so no extra options are passed with the state change.
            SystemServices.getPackageManager().setApplicationEnabledSetting(packageName, state, 0);
        } catch (Exception ex) {
            Logger.errorWithThrowable(TAG, "enableOrDisableApplication exception:", ex);
        }
    }

    /**
     * 将此包的widget都进行删掉
     *
     * @param pkgName pkgName
     */
    public final void deleteWidgetsOfPackage(String pkgName, int type) {
        // The type selects which widgets go. 0 takes only widgets whose id is -1001. 1 takes all
        // widgets except those. Any other value takes every widget of the package, matched on the
        // provider's package.
        if (TextUtils.isEmpty(pkgName)) {
            Logger.warn(TAG, "deleteWidget : pkgName is empty!");
            return;
        }
        Logger.debug(TAG, "deleteWidget : pkgName = " + pkgName + ", deleteType = " + type);
        LauncherModel model = LauncherModel.getInstance(context);
        VersionedList<LauncherAppWidgetInfo> allWidgets = model.getWidgetsList();
        ArrayList<ItemInfo2> items = new ArrayList<>();
        LauncherAppWidgetInfo widgetInfo;
        for (int j = 0; j < allWidgets.size(); ++j) {
            widgetInfo = allWidgets.get(j);
            if (widgetInfo.getProvider() == null) {
                continue;
            }
            // Example: with type 0, a package with widget ids 12 and -1001 loses only the -1001
            // widget.
            if (type == 0 && widgetInfo.getWidgetId() != -1001) {
                continue;
            }
            if (type == 1 && widgetInfo.getWidgetId() == -1001) {
                continue;
            }
            if (pkgName.equals(widgetInfo.getProvider().getPackageName())) {
                items.add(widgetInfo);
            }
        }

        // widgets (specials)
        VersionedList<LauncherActivityViewInfo> specialItems = model.getSpecialItems();
        for (int j = 0; j < specialItems.size(); ++j) {
            LauncherActivityViewInfo aii = specialItems.get(j);
            if (aii.getProviderComponent() == null) {
                continue;
            }
            if (type == 0 && aii.getAppWidgetId() != -1001) {
                continue;
            }
            if (type == 1 && aii.getAppWidgetId() == -1001) {
                continue;
            }
            if (pkgName.equals(aii.getProviderComponent().getPackageName())) {
                items.add(aii);
            }
        }

        int deleteCount = items.size();
        Logger.debug(TAG, "deleteNotInstalledWidget delete count " + deleteCount);
        if (deleteCount > 0) {
            // One message removes every matched item, with refresh off and the enabled flag set.
            AppListMessage msg = new AppListMessage(23, LauncherMessage.Target.ALL);
            msg.setItems(items);
            msg.setNeedRefresh(false);
            msg.setCaller("deleteWidget");
            msg.setEnabled(true);
            ResponsibilityChainManager.getInstance().sendRequest(msg);
        }
    }

    /**
     * 将此组件的widget都进行删掉
     *
     * @param appPackage appPackage
     * @param cls        cls
     */
    public final void deleteWidgetByComponent(String appPackage, String cls, int type) {
        // Same type filter as deleteWidgetsOfPackage, but matches one exact provider component.
        if (TextUtils.isEmpty(cls) || TextUtils.isEmpty(appPackage)) {
            Logger.warn(TAG, "deleteWidget : pkgName or className is empty!");
            return;
        }
        Logger.debug(TAG, "deleteWidget : pkgName = " + appPackage + ", className = " + cls + ", deleteType = " + type);
        ComponentName component = new ComponentName(appPackage, cls);
        LauncherModel model = LauncherModel.getInstance(context);
        VersionedList<LauncherAppWidgetInfo> allWidgets = model.getWidgetsList();
        ArrayList<ItemInfo2> items = new ArrayList<>();
        LauncherAppWidgetInfo widgetInfo;
        for (int j = 0; j < allWidgets.size(); ++j) {
            widgetInfo = allWidgets.get(j);
            if (widgetInfo.getProvider() == null) {
                continue;
            }
            if (type == 0 && widgetInfo.getWidgetId() != -1001) {
                continue;
            }
            if (type == 1 && widgetInfo.getWidgetId() == -1001) {
                continue;
            }
            if (component.equals(widgetInfo.getProvider())) {
                items.add(widgetInfo);
            }
        }

        // widgets (specials)
        VersionedList<LauncherActivityViewInfo> specialItems = model.getSpecialItems();
        for (int j = 0; j < specialItems.size(); ++j) {
            LauncherActivityViewInfo aii = specialItems.get(j);
            if (aii.getProviderComponent() == null) {
                continue;
            }
            if (type == 0 && aii.getAppWidgetId() != -1001) {
                continue;
            }
            if (type == 1 && aii.getAppWidgetId() == -1001) {
                continue;
            }
            if (component.equals(aii.getProviderComponent())) {
                items.add(aii);
            }
        }

        int deleteCount = items.size();
        Logger.debug(TAG, "deleteNotInstalledWidget delete count " + deleteCount);
        if (deleteCount > 0) {
            AppListMessage msg = new AppListMessage(23, LauncherMessage.Target.ALL);
            msg.setItems(items);
            msg.setNeedRefresh(false);
            msg.setCaller("deleteWidget");
            msg.setEnabled(true);
            ResponsibilityChainManager.getInstance().sendRequest(msg);
        }
    }

    /**
     * 卸载前删除桌面上属于此包的widget
     *
     * @param pkgName pkgName
     * @param type    type
     */
    public final void deleteWidgetBeforeUninstall(String pkgName, int type) {
        // Matches on each item's own package name rather than on its provider, and sends the
        // message without setEnabled. The type filter is the same as in deleteWidgetsOfPackage.
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        LauncherModel model = LauncherModel.getInstance(context);
        VersionedList<LauncherAppWidgetInfo> allWidgets = model.getWidgetsList();
        ArrayList<ItemInfo2> items = new ArrayList<>();
        LauncherAppWidgetInfo widgetInfo;
        for (int j = 0; j < allWidgets.size(); ++j) {
            widgetInfo = allWidgets.get(j);
            if (type == 0 && widgetInfo.getWidgetId() != -1001) {
                continue;
            }
            if (type == 1 && widgetInfo.getWidgetId() == -1001) {
                continue;
            }
            if (pkgName.equals(widgetInfo.getPackageName())) {
                items.add(widgetInfo);
            }
        }

        // widgets (specials)
        VersionedList<LauncherActivityViewInfo> specialItems = model.getSpecialItems();
        for (int j = 0; j < specialItems.size(); ++j) {
            LauncherActivityViewInfo aii = specialItems.get(j);
            if (type == 0 && aii.getAppWidgetId() != -1001) {
                continue;
            }
            if (type == 1 && aii.getAppWidgetId() == -1001) {
                continue;
            }
            if (pkgName.equals(aii.getPackageName())) {
                items.add(aii);
            }
        }

        int deleteCount = items.size();
        Logger.debug(TAG, "deleteWidgetBeforeUninstallApk delete count " + deleteCount);
        if (deleteCount > 0) {
            AppListMessage msg = new AppListMessage(23, LauncherMessage.Target.ALL);
            msg.setItems(items);
            msg.setNeedRefresh(false);
            msg.setCaller("deleteWidgetBeforeUninstallApk");
            ResponsibilityChainManager.getInstance().sendRequest(msg);
        }
    }

    /**
     *
     * @param cn - cn
     * @param newState - newstate
     */
    public final void enableOrDisableWidgets(ComponentName cn, int newState) {
        // DONT_KILL_APP keeps the plugin process running while its component state changes.
        Logger.debug(TAG, "enableOrDisableWidgets componentName:" + cn + ", newState:" + newState);
        try {
            SystemServices.getPackageManager().setComponentEnabledSetting(cn, newState, PackageManager.DONT_KILL_APP);
        } catch (Exception ex) {
            Logger.errorWithThrowable(TAG, "enableOrDisableWidgets exception:", ex);
        }
    }

    /**
     * 记录插件的卸载状态
     *
     * @param packageName packageName
     * @param type        type
     */
    public void setWidgetStatus(String packageName, int type) {
        // Type 2 clears the uninstall count and type 1 stores a count of 1. Other types only log.
        Logger.debug(TAG, "setWidgetStatus packageName:" + packageName
                + ", status:" + type);
        if (type == 2) {
            SpProxy.clearWidgetUninstallKey(packageName);
        } else if (type == 1) {
            //key : widget package
            SpProxy.setWidgetUninstallCount(packageName, type);
        }
    }

    /**
     * Posts one batch request and handles each plugin in the reply the way requestPluginUpdate
     * handles one. Automatic new-version downloads also wait while FlowWarningManager wants a data
     * warning. For app batches the next batch is sent before this reply is processed, so the queue
     * keeps draining.
     */
    public void downloadPluginList(String requestJson, final boolean isAppRequest, final boolean isManual,
                                   final boolean isFromManual) {
        // A null or empty body means there is nothing to ask, and no request is made.
        if (requestJson == null || requestJson.length() == 0) {
            Logger.error(TAG, "batch request json is null");
            return;
        }
        OkHttpHelper.getInstance().sendPostBody("https://appupgrade.example/mPluginUpgrade", requestJson, null, new ResultCallback<String>() {
            @Override
            public void onFailure(String errorMsg) {
                // 发送失败
                Logger.debug(TAG, "errorMsg == " + errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                Logger.debug(TAG, "downloadWidgetBatch onSuccess : result == " + result);
                reportWidgetDownload("launcher", 2, result.getBytes().length);
                String mDownloadUrl;
                String mAttachmentUrl;
                String mPkgName;
                String mAppPkgName;
                Integer mVersionCode;
                Integer mAppMinVerCode;
                Integer mDeskMinVerCode;
                String mVersionName;
                AppUpgradeListResponse batchPluginResponseBean = JsonUtil.fromJson(result, AppUpgradeListResponse.class);
                List<AppUpgradeInfo2> data = batchPluginResponseBean.mData;
                Logger.debug(TAG, "batchPluginResponseBean.data.size == " + batchPluginResponseBean.mData.size());

                // Chaining happens only for app batches, and only while the list for the current
                // mode still holds entries.
                if (isAppRequest) {
                    if (useRepetitionList) {
                        if (repetitionList.size() > 0) {
                            requestWidgetBatch(isFromManual);
                        }
                    } else {
                        if (dbAndNewAddList.size() > 0) {
                            requestWidgetBatch(isFromManual);
                        }
                    }
                }

                if (data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        AppUpgradeInfo2 pluginInfo2 = data.get(i);
                        mDownloadUrl = pluginInfo2.mDownloadUrl;
                        mAttachmentUrl = pluginInfo2.mAttachmentUrl;
                        mPkgName = pluginInfo2.mPkgName;
                        mAppPkgName = pluginInfo2.mAppPkgName;
                        mVersionCode = pluginInfo2.mVersionCode;
                        mAppMinVerCode = pluginInfo2.mAppMinVerCode;
                        mDeskMinVerCode = pluginInfo2.mDeskMinVerCode;
                        mVersionName = pluginInfo2.mVersionName;
                        if (isManual) {
                            updateWidgetSpWhenInstall(mAppPkgName, mPkgName);
                        } else {
                            /* avoid enabling plugins that the user has uninstalled. */
                            Set<String> uninstallSet = SpProxy.getWidgetUninstallSet(mAppPkgName);
                            // A plugin the user uninstalled stays skipped until it is installed
                            // again, at which point its mark is dropped.
                            if (uninstallSet.contains(mPkgName)) {
                                long wVerCode = LauncherUtilities.getPackageVersionCode(mPkgName);

                                if (wVerCode <= 0) {
                                    Logger.debug(TAG, "downloadWidgetBatch :" + mPkgName + " is uninstall by user!");
                                    continue;
                                } else {
                                    updateWidgetSpWhenInstall(mAppPkgName, mPkgName);
                                }
                                // 未安装的内置插件不进行下载升级，直接跳过
                            } else if (buildInPackages.contains(mPkgName)) {
                                long wVerCode = LauncherUtilities.getPackageVersionCode(mPkgName);
                                if (wVerCode <= 0) {
                                    Logger.debug(TAG, "downloadWidgetBatch :" + mPkgName + " is build in!");
                                    continue;
                                }
                            }
                        }

                        AppUpgradeInfo2.CurrentState curState = pluginInfo2.mCurState;
                        if (curState != null) {
                            Boolean hasNewVersion = curState.mHasNewVersion;
                            // A new version is not downloaded while a data-usage warning is due.
                            // The record-refresh branch below runs instead.
                            if (hasNewVersion && !FlowWarningManager.getInstance().shouldShowFlowWarning()) {
                                reportWidgetVersion(mPkgName, mVersionName);
                                if (mAttachmentUrl != null && mDownloadUrl != null && widgetModel != null) {
                                    String extParam = widgetModel.updateWidgetStates(pluginInfo2);
                                    insertWidgetRecord(mPkgName, mAppPkgName, mAppMinVerCode, mDeskMinVerCode, mVersionCode,
                                            extParam);
                                    attachmentDownload(mAttachmentUrl, mPkgName, mVersionCode, DeviceUtils.getNetworkType(context), isManual);
                                    // Progress goes through downloadListener, which is also how
                                    // the batch path reaches the UI listeners.
                                    startPluginDownload(mDownloadUrl, mPkgName, mVersionCode,
                                            DeviceUtils.getNetworkType(context), downloadListener, isManual, isFromManual);
                                } else {
                                    Logger.warn(TAG, "downloadWidgetBatch : attachmentUrl = null or downloadUrl = null!");
                                }
                            } else {
                                WidgetCacheBean bean = WidgetsModel.getInstance().getWidgetCache(mPkgName);
                                if (bean != null && bean.mPkgName != null && widgetModel != null) {
                                    if (Long.parseLong(bean.mOldPluginVersionCode) > 0) {
                                        String extParam = widgetModel.updateWidgetStatesByCache(pluginInfo2, bean);
                                        WidgetsModel.getInstance().updatePlugin(bean.mPkgName, bean.mOldPluginVersionCode,
                                                bean.mOldVersionCode, extParam);
                                    } else {
                                        WidgetsModel.getInstance().deleteWidgetCache(mPkgName);
                                    }
                                }
                                Logger.debug(TAG, "downloadWidgetBatch : pkgName = " + mPkgName + ", hasNewVersion = " + hasNewVersion);
                            }

                            // Applied for every plugin in the reply, after the version branch.
                            handleOffSaleAndForbidden(mPkgName, curState.mOffSaleWidgets, curState.mForbiddenWidgets,
                                    hasNewVersion);
                        } else {
                            Logger.error(TAG, "server error. curState data is null ");
                        }

                    }
                }
            }
        });
    }

    /**
     * Decides whether to download now. Without isManual, a download needs all three: auto download
     * set to 1, Wi-Fi, and the plugin either wanted by the overlay client or already used by a
     * widget. When one is missing, the UI gets code 4 if the status was 1, else 0. In both
     * branches a status of 2 or 3 returns at once.
     */
    public final void startPluginDownload(final String downloadUrl, final String pluginPkgName, final int wVerCode,
                                     final String networkType, @Nullable NotificationSink uiCallback, final boolean isManual,
                                     final boolean isLauncher) {
        // The auto-download preference defaults to 1, so automatic downloads are on until the user
        // turns them off.
        int widgetAutoDownload = SpProxy.getPrefWidgetDownload(1);
        Logger.debug(TAG, "pluginDownload active = " + isManual + ", widgetAutoDownload = " + widgetAutoDownload);
        List<ComponentName> mAddWidgets = new ArrayList<>();
        // The overlay client's added widgets count as demand for the plugin, so a download can go
        // ahead even before any workspace widget uses it.
        if (null != MirafenOverlay.getInstance().getRemoteClient()) {
            mAddWidgets = MirafenOverlay.getInstance().getRemoteClient().getAddedWidgets();
        }
        if (!isManual && (widgetAutoDownload != 1 || !NetworkStateListener.getInstance().isWifiConnected()
                || (!isOnlyMirafenPackage(mAddWidgets, pluginPkgName) && !LauncherUtilities.hasWidgetForPackage(pluginPkgName)))) {
            int type = getDownloadType(pluginPkgName);
            if (type == 2 || type == 3) {
                Logger.warn(TAG, "pluginDownload2 :" + pluginPkgName + " is downloading, type = " + type);
                return;
            }
            if (uiCallback != null) {
                if (type == 1) {
                    uiCallback.showCode(4, pluginPkgName, -1);
                } else {
                    uiCallback.showCode(0, pluginPkgName, -1);
                }
                uiCallback.showMessage(pluginPkgName, false);
            }
        } else {
            int type = getDownloadType(pluginPkgName);
            if (type == 2 || type == 3) {
                Logger.warn(TAG, "pluginDownload1 :" + pluginPkgName + " is downloading, type = " + type);
                return;
            }
            if (uiCallback != null) {
                // Code 2 with progress -1 is set before the request, so a second call sees a
                // download in progress.
                uiCallback.showCode(2, pluginPkgName, -1);
            }
            downloadPlugin(downloadUrl, pluginPkgName, wVerCode, networkType, uiCallback, isManual, true, isLauncher);
        }
    }

    /**
     * Starts or resumes the APK download into the plugin directory, named version code followed by
     * widget.apk. Other APK files there are deleted first, so only the wanted version remains on
     * disk.
     */
    public final void downloadPlugin(final String downloadUrl, final String pluginPkgName, final int wVerCode,
                                final String networkType, final NotificationSink uiCallback, final boolean isManual,
                                boolean isRetry, final boolean isLauncher) {

        Logger.debug(TAG, "pluginDownload : pluginPkgName = " + pluginPkgName + ";isManual = " + isManual  + ";isRetry = "+ isRetry  + ";isLauncher = "+ isLauncher);
        HashMap<String, String> pars = new HashMap<>();
        pars.put("model", LauncherEnvironmentManager.getInstance().getDeviceInfo().getModel());
        if (useImei) {
            pars.put("imei", imei);
        } else {
            pars.put("vaid", DeviceUtils.getVaid());
        }
        pars.put("nt", networkType);
        pars.put("av", String.valueOf(Build.VERSION.SDK_INT));
        pars.put("an", Build.VERSION.RELEASE);
        pars.put("manual", isManual ? "1" : "0");
        pars.put("deviceType", getDeviceType());

        // The directory is built from the package name, so it must resolve inside the download
        // root before anything is created.
        File f = new File("/data/bbkcore/download/widget/" + pluginPkgName + "/");
        if (!isInWidgetDownloadDir(f.getPath())) {
            Logger.warn(TAG, "pluginDownload invalid pluginPkgName = " + pluginPkgName);
            if (uiCallback != null) {
                uiCallback.showCode(4, pluginPkgName, -1);
                uiCallback.showMessage(pluginPkgName, false);
            }
            return;
        }
        // A failed mkdirs is only logged. The download below then fails on its own and reports
        // through onMessage or onError.
        if (!f.exists()) {
            boolean result = f.mkdirs();
            FileUtil2.grantReadExecute(f);
            if (!result) {
                Logger.debug(TAG, "was not successful.");
            }
        }
        final String mSaveFileName = wVerCode + "widget.apk";

        // Older versions' APKs are removed, but a partial file for this version is kept so the
        // download can resume.
        File[] files = f.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".apk");
            }
        });
        if (files != null) {
            for (File ttf : files) {
                if (!mSaveFileName.equals(ttf.getName()) && ttf.exists()) {
                    ttf.delete();
                }
            }
        }
        // 若文件存在，则是上次下载未完成的文件,且进度不能为1,避免下载进度不准确
        long fileLength;
        File saveFile = new File(f, mSaveFileName);
        if (saveFile.length() > 0) {
            // Example: a partial file of 4096 bytes gives a resume offset of 4095. An empty or
            // missing file gives 0.
            fileLength = saveFile.length() - 1;
        } else {
            fileLength = 0;
        }
        OkHttpHelper.getInstance().downloadFileResume(downloadUrl + "&", saveFile, fileLength,
                pars, pluginPkgName, new LoadCallback<String>() {
                    // The log calls this event the successful download. Code 3 with 100 is
                    // reported and the install starts.
                    @Override
                    public void onStart() {
                        Logger.verbose(TAG, "onDownloadSuccess: pluginPkgName = " + pluginPkgName);
                        if (uiCallback != null) {
                            uiCallback.showCode(3, pluginPkgName, 100);
                        }
                        String apkFilePath = "/data/bbkcore/download/widget/" + pluginPkgName + "/" + mSaveFileName;
                        installWidgetPackage(apkFilePath, pluginPkgName, true, isLauncher);
                    }

                    @Override
                    public void onProgress(int progress) {
                        Logger.verbose(TAG, "plug onDownProgress == " + progress);
                        if (uiCallback != null) {
                            uiCallback.showCode(2, pluginPkgName, progress);
                        }
                    }

                    // Restarts the download with isRetry false and isLauncher true, keeping the
                    // other arguments.
                    @Override
                    public void onError(@Nullable String errorMsg) {
                        downloadPlugin(downloadUrl, pluginPkgName, wVerCode, networkType, uiCallback, isManual,
                                false, true);
                    }

                    @Override
                    public void onMessage(String errorMsg) {
                        Logger.verbose(TAG, "onDownloadFailed : pluginPkgName = " + pluginPkgName);
                        if (uiCallback != null) {
                            // A cancelled request reports 5 and any other failure reports 4, and
                            // the progress UI is hidden in both cases.
                            int code = "Cancel request".equals(errorMsg) ? 5 : 4;
                            uiCallback.showCode(code, pluginPkgName, -1);
                            uiCallback.showMessage(pluginPkgName, false);
                        }
                        if (null != MirafenOverlay.getInstance().getRemoteClient() && !isLauncher) {
                            MirafenOverlay.getInstance().getRemoteClient().notifyWidgetsDownloadResult(false);

                            Logger.debug(TAG, "onDownloadFailed. notifyWidgetsDownloadResult result is false");
                        }
                    }

                    @Override
                    public void onRetry(@Nullable int nextDelay, boolean forceRetry) {
                        // A forced retry cancels the upgrade screen's waiting state. The UI gets
                        // code 5 with the next delay.
                        if (forceRetry) {
                            LauncherWidgetUpgradeManager.getInstance().cancelWaiting();
                        }
                        if (uiCallback != null) {
                            uiCallback.showCode(5, pluginPkgName, nextDelay);
                            uiCallback.showMessage(pluginPkgName, false);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        // An empty result counts as zero bytes and is reported as download type 1.
                        try {
                            if ("".equals(result)) {
                                result = "0";
                            }
                            reportWidgetDownload(pluginPkgName, 1, Integer.parseInt(result));
                        } catch (Exception e) {
                            Logger.errorWithThrowable(TAG, "Widget Download Exception error : ", e);
                        }
                    }
                }, isManual, isRetry);
    }

    /**
     * 更新数据库
     *
     * @param pkgName   pkgName
     * @param appPkg    appPkg
     * @param minVer    minVer
     * @param deskMinV  deskMinV
     * @param ver       ver
     * @param extParams extParams
     */
    public void insertWidgetRecord(String pkgName, String appPkg, Integer minVer, Integer deskMinV, Integer ver, String extParams) {
        // Nothing is saved without a host app or a widgetModel. The time is stored as a string of
        // epoch milliseconds.
        if (appPkg != null && widgetModel != null) {
            ContentValues values = new ContentValues();
            values.put("appPkgName", appPkg);
            values.put("time", String.valueOf(System.currentTimeMillis()));
            values.put("pkgName", pkgName);
            values.put("pluginVersionCode", ver);
            values.put("appMinVerCode", minVer);
            values.put("deskMinVerCode", deskMinV);
            values.put("ext", extParams);
            widgetModel.saveWidgetCache(values);
        } else {
            Logger.debug(TAG, "insert database fail. app package name is null");
        }
    }

    /**
     * Read, change and write back. Removing the plugin means automatic checks no longer treat it
     * as uninstalled by the user.
     */
    public final void updateWidgetSpWhenInstall(String appPackage, String widgetPackage) {
        Logger.debug(TAG, "updateWidgetSpWhenInstall : appPackage = " + appPackage + ", widgetPackage = " + widgetPackage);
        Set<String> unInstallSet = SpProxy.getWidgetUninstallSet(appPackage);
        unInstallSet.remove(widgetPackage);
        SpProxy.putWidgetUninstallSet(appPackage, unInstallSet);
    }

    /**
     * Handles each plugin of a removed host app. Any download is cancelled first. A hidden app
     * only has its plugins' widgets removed and the plugins disabled. Otherwise, if linked
     * uninstall is allowed for the plugin, its progress, pending load, widgets and record are
     * removed, its count is set to 1, and it is uninstalled on a worker.
     */
    public final void removeWidgetByHostApp(String packageName) {
        boolean isHiddenPackage = HideAppsManager.getInstance().getHideAppsCache().containsKey(packageName + "30");
        List<WidgetCacheBean> widgetCacheBeanList = WidgetsModel.getInstance().getWidgetCachesByPkg(packageName);
        Logger.debug(TAG, "removeWidgetByHostApp " + packageName + ",size:" + widgetCacheBeanList.size()
                + ",isHide:" + isHiddenPackage);
        for (WidgetCacheBean bean : widgetCacheBeanList) {
            // Placeholder records without a plugin package name are skipped.
            if (TextUtils.isEmpty(bean.mPkgName)) {
                continue;
            }
            OkHttpHelper.getInstance().cancelWidgetDownload(bean.mPkgName);
            if (isHiddenPackage) {
                deleteWidgetBeforeUninstall(bean.mPkgName, 2);
                enableOrDisableApplication(bean.mPkgName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
            } else if (!AppWidgetUtils.isLinkUninstall(bean.mPkgName)) {
                Logger.debug(TAG, "LinkUninstall is flase : widgetPackage = " + bean.mPkgName);
            } else {
                // Progress is keyed by host app, so the whole entry for the removed app goes.
                removeDownloadProgress(packageName);
                LauncherLoadManager.getInstance(context).removePendingRequest(bean.mPkgName);
                deleteWidgetBeforeUninstall(bean.mPkgName, 2);
                WidgetsModel.getInstance().deleteWidgetCache(bean.mPkgName);
                setWidgetStatus(bean.mPkgName, 1);
                HeavyWorker.post2(new Runnable() {
                    @Override
                    public void run() {
                        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "widgetPmRm_" + packageName);
                        // When the uninstall cannot start, the mark is cleared, so the boot-time
                        // pass does not retry it.
                        if (!uninstallPackageSilent(bean.mPkgName)) {
                            SpProxy.clearWidgetUninstallKey(bean.mPkgName);
                        }
                        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                    }
                });
            }
        }
    }

    /**
     * True only when the version directory holds at least one .json file and one .png, .jpg, .jpeg
     * or .bmp file, matched without regard to case.
     */
    public final boolean isLocalSaveWidgetAttachment(String widgetDirPath) {
        try {
            File file = new File(widgetDirPath);
            if (file.exists() && file.isDirectory()) {
                File[] widgetJsonFiles = file.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(final File dir, final String filename) {
                        return filename.toLowerCase(Locale.getDefault()).endsWith(".json");
                    }
                });
                if (widgetJsonFiles != null && widgetJsonFiles.length > 0) {
                    File[] widgetPreviewFiles = file.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(final File dir, final String filename) {
                            return filename.toLowerCase(Locale.getDefault()).endsWith(".png")
                                    || filename.toLowerCase(Locale.getDefault()).endsWith(".jpg")
                                    || filename.toLowerCase(Locale.getDefault()).endsWith(".jpeg")
                                    || filename.toLowerCase(Locale.getDefault()).endsWith(".bmp");
                        }
                    });
                    if (widgetPreviewFiles != null && widgetPreviewFiles.length > 0) {
                        return true;
                    } else {
                        Logger.debug(TAG, "isLocalSaveWidgetAttachment widgetPreviewFiles is null!");
                    }
                } else {
                    Logger.debug(TAG, "isLocalSaveWidgetAttachment widgetJsonFiles = null!");
                }
            }
        } catch (NullPointerException | SecurityException e) {
            Logger.warnWithThrowable(TAG, "isLocalSaveWidgetAttachment", e);
        }
        return false;
    }

    /**
     * The reverse of updateWidgetSpWhenInstall. The plugin joins its app's uninstall set, so
     * automatic checks skip it while it is not installed.
     */
    public final void updateWidgetSp(String appPackage, String widgetPackage) {
        Logger.debug(TAG, "updateWidgetSp : appPackage = " + appPackage + ", widgetPackage = " + widgetPackage);
        Set<String> unInstallSet = SpProxy.getWidgetUninstallSet(appPackage);
        unInstallSet.add(widgetPackage);
        SpProxy.putWidgetUninstallSet(appPackage, unInstallSet);
    }

    public boolean isPackageInstalled(Context context, final String packageName) {
        try {
            // Found means installed. NameNotFoundException means not installed, and is logged.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
                    0);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(TAG, "installedWidget PackageManager.NameNotFoundException" + e);
        }
        return false;
    }

    public void removeDownloadProgress(String packageName) {
        // Keyed by host app package, not by plugin package.
        downloadProgressByApp.remove(packageName);
    }

    public final boolean isOnlyMirafenPackage(final List<ComponentName> mirafenDownloadingWidgets,
                                        String widgetPackage) {
        // A null list, or one with no component from this package, gives false.
        if (mirafenDownloadingWidgets != null) {
            for (ComponentName component : mirafenDownloadingWidgets) {
                final String pkgName = component.getPackageName();
                if (pkgName.equals(widgetPackage)) {
                    Logger.debug(TAG, "isOnlyMirafenLists: pkg " + pkgName);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 注册widget下载UI监控
     *
     * @param listener 监控器
     */
    public void registerWidgetDownloadUiListener(NotificationSink listener) {
        Logger.debug(TAG, "registerWidgetDownloadUiListener");
        // Held weakly, so a listener that never unregisters can still be garbage collected, and
        // downloadListener then prunes it.
        if (listener != null) {
            WeakReference<NotificationSink> downloadUiListener = new WeakReference<>(listener);
            synchronized (downloadUiListeners) {
                downloadUiListeners.add(downloadUiListener);
            }
        }
    }

    /**
     * 取消注册widget下载UI监控
     *
     * @param listener 监控器
     */
    public void unregisterWidgetDownloadUiListener(NotificationSink listener) {
        Logger.debug(TAG, "unregisterWidgetDownloadUiListener");
        if (listener != null) {
            synchronized (downloadUiListeners) {
                // Stops after the first match, and prunes dead references on the way. A listener
                // registered twice needs two calls.
                for (Iterator<WeakReference<NotificationSink>> iter = downloadUiListeners.iterator(); iter.hasNext();) {
                    WeakReference<NotificationSink> listnerRef = iter.next();
                    if (listnerRef == null || listnerRef.get() == null) {
                        iter.remove();
                        continue;
                    }

                    if (listnerRef.get() == listener) {
                        iter.remove();
                        break;
                    }
                }
            }
        }
    }

    public void notifyDownloadState(int type, String widgetPkgName, int downloadProgress) {
        // Goes through downloadListener, so the status and progress maps are updated as well as
        // the UI.
        downloadListener.showCode(type, widgetPkgName, downloadProgress);
    }

    public void notifyShowDownloadState(String widgetPkgName, boolean isShow) {
        downloadListener.showMessage(widgetPkgName, isShow);
    }

    /**
     * Returns the live map, not a copy. It is a plain HashMap that the download callbacks write
     * to.
     */
    public HashMap<String, HashMap<String, DownloadProgress>> getDownloadProgressByApp() {
        return downloadProgressByApp;
    }

    @WorkerThread
    public final void handleOffSaleAndForbidden(String pkgName, List<String> offSaleWidgets, List<String> forbiddenWidgets, boolean hasNewVersion) {
        Logger.debug(TAG, "offSaleAndforbiddenWidgets: pkgName = " + pkgName + ", offSaleWidgets = " + offSaleWidgets +
                ", forbiddenWidgets = " + forbiddenWidgets + ", hasNewVersion =" + hasNewVersion);
        if (!hasNewVersion) {
            deleteWidgetsOfPackage(pkgName, 0);
        }
        if (forbiddenWidgets != null && forbiddenWidgets.size() > 0) {
            for (String className : forbiddenWidgets) {
                deleteWidgetByComponent(pkgName, className, 1);
                enableOrDisableWidgets(new ComponentName(pkgName, className), 2);
            }
        }

        if (Launcher.getInstance() != null) {
            final Launcher launcher = Launcher.getInstance();
            launcher.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (launcher.getAllWidgetContainerView() != null) {
                        Logger.debug(TAG, "onPackageRemoved notifyDataSetChanged : ");
                        launcher.getAllWidgetContainerView().notifyWidgetChanged(500, 7, null);
                    }
                }
            });
        }
    }

    /**
     * 检查小组件状态是否可用
     * @param compName 组件名
     * @return 是否可用
     */
    public boolean isComponentEnabled(ComponentName compName) {
        // Any state other than disabled counts as enabled, including default and disabled-user. A
        // failed lookup is treated as default, so it also counts as enabled.
        boolean isComponentEnabled = false;
        if ( compName == null ) {
            return isComponentEnabled;
        }

        int appState;
        try {
            appState = SystemServices.getPackageManager().getComponentEnabledSetting(compName);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG,"error",e);
            appState = PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        }
        Logger.debug(TAG, "cn: " + compName
                + "appState: " + appState);
        if (appState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            isComponentEnabled = true;
        }

        return isComponentEnabled;
    }

    public boolean containsMenuWidget(ComponentName name) {
        if (name == null) {
            return false;
        }
        // A null component is never in the menu.
        return WidgetMenuModel.getInstance().containsComponent(name);
    }

    public boolean containsMenuPackage(ComponentName name) {
        if (name != null && !TextUtils.isEmpty(name.getPackageName())) {
            // A null component or an empty package name gives false without asking the menu model.
            return WidgetMenuModel.getInstance().containsPackage(name.getPackageName());
        }
        return false;
    }

    /**
     * 加载插件的图标、名称和版本名，失败时使用宿主应用或默认图标
     */
    public final void loadWidgetPackageInfo(Context context, String pkgName, String appPkgName) {
        // Fills three shared fields, in order of preference. First the plugin's own label, version
        // and icon. If the plugin is missing, the host app's icon and a label formatted from a
        // string resource with the host's label. As a last resort, the platform's default activity
        // icon.
        defaultIcon = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            PackageItemInfo applicationInfo = packageInfo.applicationInfo;
            widgetLabel = applicationInfo.loadLabel(packageManager).toString();
            widgetVersionName = packageInfo.versionName;
            Drawable drawable = applicationInfo.loadIcon(packageManager);
            Bitmap bitmap = IconRedrawReflection.createIconBitmap(LauncherApplication.getInstance(), null, null, drawable, true);
            defaultIcon = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), bitmap);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug(TAG, "PackageManager.NameNotFoundException " + e);
        }
        // The host fallback is skipped when the host is the launcher itself.
        if (defaultIcon == null && !TextUtils.equals("com.evmerel.launcher2", appPkgName)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageItemInfo applicationInfo = packageManager.getPackageInfo(appPkgName, 0).applicationInfo;
                String appLabel = applicationInfo.loadLabel(packageManager).toString();
                Drawable drawable = applicationInfo.loadIcon(packageManager);
                Bitmap bitmap = IconRedrawReflection.createIconBitmap(LauncherApplication.getInstance(), null, null, drawable, true);
                defaultIcon = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), bitmap);
                widgetLabel = context.getResources().getString(2131887760, appLabel);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.warn(TAG, "PackageManager.NameNotFoundException appPkg" + e);
            }
        }
        // Runs when neither package could be read, so defaultIcon is never left null while a
        // package manager exists.
        if (defaultIcon == null) {
            createDefaultWidgetIcon();
        }
    }

    public final void createDefaultWidgetIcon() {
        PackageManager packageManager = SystemServices.getPackageManager();
        if (packageManager != null) {
            Drawable defaultActivityIcon = packageManager.getDefaultActivityIcon();
            Bitmap bitmap = IconRedrawReflection.createIconBitmap(LauncherApplication.getInstance(), null, null, defaultActivityIcon, true);
            defaultIcon = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), bitmap);
        } else {
            Logger.error(TAG, "failed to create default widget icon, reason : packageManager is null");
        }
    }

    /**
     * The type says what the overlay reports: 0 a check reply, 1 a downloaded APK, 2 a downloaded
     * attachment, 3 the list of widgets it is downloading. For types 0 to 2, statusCode 3 means
     * success, and other codes are only logged.
     */
    public void handleDownloadStatusFromMirafen(int type, Bundle bundle) {
        if (bundle == null) {
            Logger.error(TAG, "handleDownloadStatusFromMirafen extraInfo is null ! ");
            return;
        }
        if (type == 0) {
            try {
                int statusCode = bundle.getInt("statusCode");
                String widgetPkg = bundle.getString("widgetPkg");
                if (statusCode == 3) {
                    String serverResponse = bundle.getString("serverResponse");
                    Logger.debug(TAG, "handleDownloadStatusFromMirafen , type = " + type + " pkg = " + widgetPkg
                            + " ,statusCode = " + statusCode + " ,result :" + serverResponse);
                    // A missing reply counts as zero bytes.
                    reportWidgetDownload(widgetPkg, 2, TextUtils.isEmpty(serverResponse) ? 0 : serverResponse.getBytes().length);
                    AppUpgradeInfo2 pluginInfo = JsonUtil.fromJson(serverResponse, AppUpgradeResponse.class).mData;
                    if (pluginInfo != null) {
                        String mDownloadUrl = pluginInfo.mDownloadUrl;
                        String mAttachmentUrl = pluginInfo.mAttachmentUrl;
                        String mPkgName = pluginInfo.mPkgName;
                        String mAppPkgName = pluginInfo.mAppPkgName;
                        Integer mVersionCode = pluginInfo.mVersionCode;
                        Integer mAppMinVerCode = pluginInfo.mAppMinVerCode;
                        Integer mDeskMinVerCode = pluginInfo.mDeskMinVerCode;
                        String mVersionName = pluginInfo.mVersionName;
                        // A reply from the overlay always clears the plugin's uninstall mark, as a
                        // manual request does.
                        updateWidgetSpWhenInstall(mAppPkgName, mPkgName);
                        AppUpgradeInfo2.CurrentState curState = pluginInfo.mCurState;
                        if (curState != null) {
                            Boolean hasNewVersion = curState.mHasNewVersion;
                            if (hasNewVersion) {
                                reportWidgetVersion(mPkgName, mVersionName);
                                if (mAttachmentUrl != null && mDownloadUrl != null) {
                                    WidgetsModel model = widgetModel;
                                    // Only the record is written here. The overlay does the
                                    // downloads itself and reports them as types 1 and 2.
                                    if (model != null) {
                                        insertWidgetRecord(mPkgName, mAppPkgName, mAppMinVerCode, mDeskMinVerCode,
                                                mVersionCode, model.updateWidgetStates(pluginInfo));
                                    } else {
                                        Logger.warn(TAG, "pluginCheckUpdate from mirafen : attachmentUrl = null or downloadUrl = null!");
                                    }
                                } else {
                                    Logger.warn(TAG, "pluginCheckUpdate from mirafen : attachmentUrl = null or downloadUrl = null!");
                                }
                            } else {
                                WidgetCacheBean bean = WidgetsModel.getInstance().getWidgetCache(mPkgName);
                                if (bean != null && bean.mPkgName != null && widgetModel != null) {
                                    if (Long.parseLong(bean.mOldPluginVersionCode) > 0) {
                                        String extParam = widgetModel.updateWidgetStatesByCache(pluginInfo, bean);
                                        WidgetsModel.getInstance().updatePlugin(bean.mPkgName, bean.mOldPluginVersionCode,
                                                bean.mOldVersionCode, extParam);
                                    } else {
                                        WidgetsModel.getInstance().deleteWidgetCache(mPkgName);
                                    }
                                }
                            }
                            handleOffSaleAndForbidden(mPkgName, curState.mOffSaleWidgets, curState.mForbiddenWidgets,
                                    hasNewVersion);
                        } else {
                            Logger.error(TAG, "server error. curState data is null ");
                        }
                    }
                } else {
                    Logger.error(TAG, "plugin check update from mirafen error : " + statusCode);
                }
            } catch (Exception e) {
                Logger.error(TAG, "plugin check update from mirafen error : " + e);
            }
        } else if (type == 1) {
            try {
                int statusCode = bundle.getInt("statusCode");
                String widgetPkg = bundle.getString("widgetPkg");
                if (statusCode == 3) {
                    long contentLength = bundle.getLong("contentLength");
                    // The long length is cast to int for the report, so a size above
                    // Integer.MAX_VALUE wraps.
                    int length = (int) contentLength;
                    try {
                        reportWidgetDownload(widgetPkg, 1, length);
                    } catch (Exception e) {
                        Logger.errorWithThrowable(TAG, "Widget Download Exception error : ", e);
                    }
                    String widgetApkUri = bundle.getString("widgetApkUri");
                    String widgetApkMd5 = bundle.getString("widgetApkMd5");
                    Uri uri = Uri.parse(widgetApkUri);
                    int widgetVersion = bundle.getInt("widgetVersion");
                    Logger.debug(TAG, "download widget from mirafen : type = " + type + " ,pkg = " + widgetPkg
                            + " ,version = " + widgetVersion + " ,result :" + contentLength + " ,widgetApkPath = "
                            + widgetApkUri + " ,uri = " + uri);
                    String apkFilePath = "/data/bbkcore/download/widget/" + widgetPkg + "/" + widgetVersion + "widget.apk";
                    // The target is built from the package name and version, so it must resolve
                    // inside the download root.
                    if (!isInWidgetDownloadDir(apkFilePath)) {
                        Logger.warn(TAG, "download widget from mirafen invalid pkg = " + widgetPkg);
                        return;
                    }
                    ContentResolver contentResolver = context.getContentResolver();
                    // Copying, the MD5 check and the install run off the calling thread.
                    AppExecutors.execute(() -> installFromMirafen(contentResolver, apkFilePath, uri, widgetApkMd5, widgetPkg));
                } else if (statusCode == 4) {
                    Logger.debug(TAG, "download widget from mirafen fail code :" + statusCode);
                }
            } catch (Exception e) {
                Logger.error(TAG, "download widget from mirafen err :" + e);
            }
        } else if (type == 2) {
            try {
                int statusCode = bundle.getInt("statusCode");
                String widgetPkg = bundle.getString("widgetPkg");
                if (statusCode == 3) {
                    long contentLength = bundle.getLong("contentLength");
                    int length = (int) contentLength;
                    try {
                        reportWidgetDownload(widgetPkg, 0, length);
                    } catch (Exception e) {
                        Logger.errorWithThrowable(TAG, "attachment Download Exception error : ", e);
                    }
                    int widgetVersion = bundle.getInt("widgetVersion");
                    if (!isInWidgetDownloadDir("/data/bbkcore/download/widget/" + widgetPkg + "/" + widgetVersion)) {
                        Logger.warn(TAG, "download attachment from mirafen invalid pkg = " + widgetPkg);
                        return;
                    }
                    // The zip goes to the shared attachment.zip in the plugin directory, which is
                    // created if needed.
                    String zipPath = FileUtil2.ensureDirectory("/data/bbkcore/download/widget/" + widgetPkg + "/") + "attachment.zip";
                    String attachmentUri = bundle.getString("attachmentUri");
                    long fileSize = bundle.getLong("fileSize");
                    Uri uri = Uri.parse(attachmentUri);
                    Logger.debug(TAG, "download attachment from mirafen : type = " + type + " ,pkg = " + widgetPkg
                            + " ,version = " + widgetVersion + " ,result :" + contentLength + " ,statusCode = "
                            + statusCode + " ,attachmentUri = " + attachmentUri + " ,fileSize = " + fileSize);
                    ContentResolver contentResolver = context.getContentResolver();
                    AppExecutors.execute(() -> copyAttachmentFromMirafen(contentResolver, zipPath, uri, fileSize, widgetPkg, widgetVersion));
                    Launcher launcher = Launcher.getInstance();
                    if (launcher != null && launcher.getAllWidgetContainerView() != null) {
                        launcher.getAllWidgetContainerView().notifyWidgetChanged(500, 5, widgetPkg);
                    }
                } else {
                    Logger.warn(TAG, "attachmentDownload onDownloadFailed from mirafen: pluginPkgName = " + widgetPkg);
                }
            } catch (Exception e) {
                Logger.warn(TAG, "attachmentDownload from mirafen err : " + e);
            }
        } else if (type == 3) {
            try {
                // The overlay's list replaces the one WidgetMenuModel holds. It feeds
                // isOnlyMirafenPackage through getAddedWidgets and the widget menu.
                ArrayList<ComponentName> downloadWidgetComps = bundle.getParcelableArrayList("downloadWidgetComps",
                        ComponentName.class);
                WidgetMenuModel.getInstance().setMirafenDownloadingWidgets(downloadWidgetComps);
                Logger.debug(TAG, "getMirafenDownloadingWidgets : "
                        + WidgetMenuModel.getInstance().getMirafenDownloadingWidgets());
            } catch (Exception e) {
                Logger.warn(TAG, " get download widgetComps from mirafen err : " + e);
            }
        }
    }

    /**
     * Only for a plugin WidgetsModel knows. It collects the workspace and special items whose id
     * is -1001 and whose provider is in that package, and sends one replace request with a
     * one-second delay.
     */
    public final void handleWidgetReplace(String newWidgetPkgName, String caller) {
        if (TextUtils.isEmpty(newWidgetPkgName)) {
            return;
        }
        Logger.warn(TAG, "handleWidgetReplace: newWidgetPkgName = " + newWidgetPkgName + ",caller = " + caller);
        if (WidgetsModel.getInstance().hasAppPkgName(newWidgetPkgName)) {
            LauncherModel appModel = LauncherModel.getInstance(context);
            VersionedList<LauncherAppWidgetInfo> allWidgets = appModel.getWidgetsList();
            ArrayList<ItemInfo2> modifyItems = new ArrayList<>();
            for (int i = 0; i < allWidgets.size(); ++i) {
                LauncherAppWidgetInfo info = allWidgets.get(i);
                if (info != null && info.getProvider() != null && info.getWidgetId() == -1001
                        && newWidgetPkgName.equals(info.getProvider().getPackageName())) {
                    modifyItems.add(info);
                }
            }

            VersionedList<LauncherActivityViewInfo> specialItems = appModel.getSpecialItems();
            for (int i = 0; i < specialItems.size(); ++i) {
                LauncherActivityViewInfo info = specialItems.get(i);
                if (info != null && info.getAppWidgetId() == -1001 && info.getProviderComponent() != null
                        && newWidgetPkgName.equals(info.getProviderComponent().getPackageName())) {
                    modifyItems.add(info);
                }
            }

            Logger.debug(TAG, "handleWidgetReplace:" + newWidgetPkgName + ", size:" + modifyItems.size());
            if (modifyItems.size() > 0) {
                // 替换widget
                ReplaceWidgetRequest request = new ReplaceWidgetRequest(33, LauncherMessage.Target.WORKSPACE);
                request.setItems(modifyItems);
                ResponsibilityChainManager.getInstance().sendRequestDelayed(request, 1000);
            }
        }
    }

    public final void enableWidgetForDefaultDisable(String packageName) {
        PackageManager packageManager = SystemServices.getPackageManager();
        // Under the test switch in that system property, two specific packages are left untouched.
        if ("yes".equals(SystemPropertyUtils.get("persist.sys.vivo.park_beta_test", "no"))
                && ("com.baidu.BaiduMap".equals(packageName) || "com.autonavi.minimap".equals(packageName))) {
            Logger.debug(TAG, "beta_test pkg:" + packageName);
        } else if (LauncherSpecialConstants.SPECIAL_PACKAGE_NAMES.contains(packageName)) {
            Logger.debug(TAG, "enableWidgetForDefaultDisable : pkg = " + packageName);
            // Only receivers with a provider resource and a minimum-version key no greater than
            // the constant are enabled. A missing key defaults to Integer.MAX_VALUE, so such
            // receivers are never enabled here.
            PackageInfo packageInfo = LauncherUtilities.getPackageInfo(context, packageName, 674);
            if (packageInfo == null || packageInfo.receivers == null) {
                return;
            }
            for (ActivityInfo receiver : packageInfo.receivers) {
                if (receiver == null || receiver.metaData == null) {
                    continue;
                }
                Bundle metaData = receiver.metaData;
                int providerRes = metaData.getInt("android.appwidget.provider", -1);
                int minLauncherVersion = metaData.getInt("widget_link_launcher_version_phone", Integer.MAX_VALUE);
                if (providerRes >= 0 && minLauncherVersion <= 141000240) {
                    try {
                        ComponentName componentName = new ComponentName(packageName, receiver.name);
                        // 1 is COMPONENT_ENABLED_STATE_ENABLED, so receivers that are already
                        // enabled are not touched again.
                        if (packageManager.getComponentEnabledSetting(componentName) != 1) {
                            enableOrDisableWidgets(componentName, 1);
                        }
                    } catch (Exception e) {
                        Logger.errorWithThrowable(TAG, "exception", e);
                    }
                }
            }
        }
    }

    public void enableWidgetsForList(List<String> packageNames) {
        // Applies the default-disable rules to each package in turn, and skips packages outside
        // SPECIAL_PACKAGE_NAMES.
        for (String packageName : packageNames) {
            enableWidgetForDefaultDisable(packageName);
        }
    }

    /**
     * Reported only when not on Wi-Fi. downloadType is 0 for an attachment, 1 for an APK and 2 for
     * a check reply, as the callers in this class use it.
     */
    public void reportWidgetDownload(String packageName, int downloadType, int flow) {
        if (!NetworkStateListener.getInstance().isWifiConnected()) {
            VCodeDataReport.getInstance(LauncherApplication.getInstance())
                    .reportTraceEvent("097|34|1|188", ReportParam.ofString("widget_package_name", packageName),
                            ReportParam.ofInt("widget_download_type", downloadType),
                            ReportParam.ofInt("widget_flow", flow));
        }
    }

    /**
     * Reported for every new version found, whatever the network.
     */
    public void reportWidgetVersion(String packageName, String versionName) {
        VCodeDataReport.getInstance(LauncherApplication.getInstance())
                .reportTraceEvent("097|34|2|188", ReportParam.ofString("widget_package_name", packageName),
                        ReportParam.ofString("widget_version_name", versionName));
    }

    /**
     * Only the add, remove and change events are acted on. The other LauncherAppsCompat2 events
     * are ignored.
     */
    @Override
    public void onShortcutsChanged(String packageName, List<ShortcutInfo> shortcuts, UserHandleCompat user) {}

    @Override
    public void onPackagesSuspended(String[] packageNames, UserHandleCompat user) {}

    @Override
    public void onPackagesAvailable(String[] packageNames, UserHandleCompat user, boolean replacing) {}

    @Override
    public void onPackagesUnavailable(String[] packageNames, UserHandleCompat user, boolean replacing) {}

    @Override
    public void onPackagesUnsuspended(String[] packageNames, UserHandleCompat user) {}

    /**
     * The work runs on TaskExecutor and skips clone users. A hidden app only gets
     * pluginCheckUpdateForPackage with isHidden true. Any other app is marked installed, cleared
     * from its uninstall set, has its replace and record work done and its default-disabled
     * widgets enabled, and then gets the plugin check.
     */
    @Override
    public void onPackageAdded(String packageName, UserHandleCompat user) {
        Logger.verbose(TAG, "onPackageAdded: " + packageName + ", user: " + user + ":this:" + this);
        if (!TextUtils.isEmpty(packageName) && !"com.evmerel.launcher2".equals(packageName) && user != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    boolean isCloneApp = CloneAppManager.getInstance().isCloneUser(context, user);
                    Logger.debug(TAG, "onPackageAdded isCloneApp : " + isCloneApp);
                    if (!isCloneApp) {
                        boolean isHidden = HideAppsManager.getInstance().isHideApp(packageName, 30, "onPackageAdded");
                        if (!isHidden) {
                            SpProxy.onApplicationInstalled(packageName);
                            // When the added package is a known plugin, its host app's uninstall
                            // set drops it, so checks no longer skip it.
                            String appPackage = LauncherSpecialConstants.getAppPackageOfWidget(packageName);
                            if (!TextUtils.isEmpty(appPackage)) {
                                updateWidgetSpWhenInstall(appPackage, packageName);
                            }
                            WidgetPackageManager.getInstance().handleWidgetReplace(packageName, "onPackageAdded");
                            WidgetPackageManager.getInstance().saveWidgetPluginRecord(packageName);
                            enableWidgetForDefaultDisable(packageName);
                            if (LauncherSpecialConstants.WIDGET_MENU_PACKAGES.contains(packageName)) {
                                SpProxy.setApplicationReinstall(packageName, true);
                            }
                        }
                        // Runs for hidden apps too. The flag limits it to enabling their plugins
                        // again.
                        WidgetPackageManager.getInstance().pluginCheckUpdateForPackage(packageName, isHidden);
                    }
                    Launcher launcher = Launcher.getInstance();
                    if (launcher != null && launcher.getAllWidgetContainerView() != null) {
                        Logger.debug(TAG, "onPackageAdded notifyDataSetChanged : " + packageName);
                        // Refreshes only this package's entry in the widget list, including for
                        // clone users.
                        launcher.getAllWidgetContainerView().notifyWidgetChanged(500, 2, packageName);
                    }
                }
            };
            TaskExecutor.getInstance().execute(task);
        }
    }

    /**
     * Runs on TaskExecutor and skips clone users. It removes the package's plugins or records,
     * drops its entries from the widget menu when it is a menu package, then refreshes the list.
     */
    @Override
    public void onPackageRemoved(String packageName, UserHandleCompat user) {
        Logger.verbose(TAG, "onPackageRemoved: " + packageName + ", user: " + user);
        if (!TextUtils.isEmpty(packageName) && !"com.evmerel.launcher2".equals(packageName) && user != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    boolean isCloneApp = CloneAppManager.getInstance().isCloneUser(context, user);
                    Logger.debug(TAG, "onPackageRemoved isCloneApp: " + isCloneApp);
                    if (!isCloneApp) {
                        WidgetPackageManager.getInstance().handlePackageRemoved(packageName);
                        Launcher launcher = Launcher.getInstance();
                        List<WidgetProviderHolder> holders =
                                new ArrayList<>(WidgetMenuModel.getInstance().getComponentWidgets());
                        if (LauncherSpecialConstants.WIDGET_MENU_PACKAGES.contains(packageName) && holders.size() > 0) {
                            for (WidgetProviderHolder holder : holders) {
                                AppWidgetProviderInfo info = holder.getProviderInfo();
                                if (packageName.equals(info.provider.getPackageName())) {
                                    WidgetMenuModel.getInstance().removeComponentWidget(holder);
                                }
                            }
                        }
                        if (launcher != null && launcher.getAllWidgetContainerView() != null) {
                            Logger.debug(TAG, "onPackageRemoved notifyDataSetChanged : " + packageName);
                            launcher.getAllWidgetContainerView().notifyWidgetChanged(500, 3, packageName);
                        }
                    }
                }
            };
            TaskExecutor.getInstance().execute(task);
        }
    }

    /**
     * The overlay widget reload and the transfer check run on the calling thread. Everything else
     * runs on TaskExecutor.
     */
    @Override
    public void onPackageChanged(String packageName, UserHandleCompat user) {
        Logger.verbose(TAG, "onPackageChanged: " + packageName + ", user: " + user);
        if (!TextUtils.isEmpty(packageName) && !"com.evmerel.launcher2".equals(packageName) && user != null) {
            if ("com.vivo.mirafen".equals(packageName)) {
                WidgetMenuModel.getInstance().reloadMirafenWidgets();
            }
            if (EasyTransferManager.getInstance().isAppDisabledByEasyShare(context, packageName)) {
                Logger.debug(TAG, "onPackageChanged isAppDisabledByEasyShare is true ,so return pkg:" + packageName);
                return;
            }
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    boolean isCloneApp = CloneAppManager.getInstance().isCloneUser(context, user);
                    Logger.debug(TAG, "onPackageChanged isCloneApp = " + isCloneApp);
                    if (isCloneApp) {
                        return;
                    }
                    if (HideAppsManager.getInstance().isHideApp(packageName, 30, "onPackageChanged")) {
                        Logger.debug(TAG, "This app is in hide app list, so return");
                        return;
                    }
                    // While the launcher is loading, the replace and record steps are skipped. The
                    // other steps still run.
                    if (!LauncherEnvironmentManager.getInstance().isLoading()) {
                        handleWidgetReplace(packageName, "onPackageChanged");
                        saveWidgetPluginRecord(packageName);
                    }
                    checkoutWidgetRunningType(packageName, "onPackageChanged");
                    enableWidgetForDefaultDisable(packageName);
                    VersionedList<AppInfo> allApps;
                    if (LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()) {
                        allApps = LauncherModel.getInstance(context).getAllAppItems();
                    } else {
                        allApps = LauncherModel.getInstance(context).getAppItems();
                    }
                    for (int i = 0; i < allApps.size(); i++) {
                        ItemInfo2 item = allApps.get(i);
                        if (item == null) {
                            Logger.error(TAG, "appInfo is null");
                        } else if (user.equals(item.getAttribute().getUser()) && packageName.equals(item.getPackageName())
                                && item.getItemType() == 30) {
                            // IconCache's stored version is passed as the old version, so
                            // pluginCheckUpdateByPackage compares the current version with it.
                            WidgetPackageManager.getInstance().pluginCheckUpdateByPackage(packageName, IconCache.getInstance().getAppVersionCode(packageName));
                        }
                    }
                    try {
                        // A locked user stops here, before the list refresh and
                        // handleWidgetUpdate.
                        if (!SystemServices.isUserUnlocked()) {
                            Logger.warn(TAG, " user is not unlocked, do not need to update, return");
                            return;
                        }
                        List<AppWidgetProviderInfo> installedProviders = AppWidgetManager.getInstance(LauncherApplication.getInstance())
                                .getInstalledProvidersForPackage(packageName, user.getUser());
                        if (installedProviders == null || installedProviders.isEmpty()) {
                            Logger.warn(TAG, packageName + " has no installedProviders, return");
                            return;
                        }
                    } catch (Exception e) {
                        // An exception during the lookup is only logged, and processing goes on to
                        // the refresh.
                        Logger.errorWithThrowable(TAG, "getInstalledProviders error", e);
                    }
                    Launcher launcher = Launcher.getInstance();
                    if (launcher != null && launcher.getAllWidgetContainerView() != null) {
                        Logger.debug(TAG, "onPackageChanged notifyDataSetChanged : " + packageName);
                        launcher.getAllWidgetContainerView().notifyWidgetChanged(500, 4, packageName);
                    }
                    // Runs last, after the list refresh.
                    handleWidgetUpdate(packageName);
                }
            };
            TaskExecutor.getInstance().execute(task);
        }
    }
}

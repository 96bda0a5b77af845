/*
 * Manages downloadable widget plugins for the launcher. It asks a server whether a plugin has a
 * newer version, downloads the plugin APK and an attachment zip, installs the APK through a
 * PackageInstaller session, and removes or disables widgets that the server reports as forbidden.
 * Callers use a single instance: getInstance, then init once. The main path is
 * manualWidgetDownload or pluginCheckUpdate, then checkPluginUpdate, then insertWidgetRecord
 * together with attachmentDownload and requestPluginDownload, then pluginDownload,
 * scheduleInstall, and finally the install broadcast handled in onReceive. Every progress report
 * passes through downloadStateListener, which caches the latest state per plugin package in
 * downloadStates and forwards it to weakly held UI listeners. On boot, checkUninstallWidgetsOnBoot
 * uninstalls plugins whose stored status is 1.
 */
package com.evmerel.fenvatec.widgetdownload;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.quickstep.vivo.recents.utils.RecentUtils;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.upgradeopen.UpgradeHelper;
import com.evmerel.fenvatec.ShakeDeleteController;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.changed.appclone.AppCloneIconHelper;
import com.evmerel.fenvatec.data.AppDataManager;
import com.evmerel.fenvatec.data.DataExecutor;
import com.evmerel.fenvatec.data.dispatch.DataManager;
import com.evmerel.fenvatec.data.dispatch.event.ArrangeEvent;
import com.evmerel.fenvatec.data.dispatch.event.DataEvent;
import com.evmerel.fenvatec.data.info.AllWidgetInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.data.info.VSLauncherAppWidgetProviderInfo;
import com.evmerel.fenvatec.data.list.DataList;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.environment.compat.apps.LauncherAppsCompat2;
import com.evmerel.fenvatec.environment.compat.usercompat.VSUserHandleCompat;
import com.evmerel.fenvatec.foldernamerecommend.VSNetworkStateListener;
import com.evmerel.fenvatec.helper.device.DeviceIdHelper;
import com.evmerel.fenvatec.ui.contract.DownloadProgressContract;
import com.evmerel.fenvatec.util.AppWidgetUtils;
import com.evmerel.fenvatec.util.DeviceUtils;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.app.PackageUninstaller;
import com.evmerel.fenvatec.util.app.PendingIntentUtils;
import com.evmerel.fenvatec.util.log.Logger;
import com.evmerel.fenvatec.util.system.InputMethodUtils;
import com.evmerel.fenvatec.util.thread.BackgroundExecutor2;
import com.evmerel.fenvatec.widgetdownload.callback.DownloadCallback;
import com.evmerel.fenvatec.widgetdownload.callback.RequestCallback;
import com.evmerel.fenvatec.widgetdownload.db.PackageMapper;
import com.evmerel.fenvatec.widgetdownload.model.record.WidgetRecord;
import com.evmerel.fenvatec.widgetdownload.model.response.PluginInfo;
import com.evmerel.fenvatec.widgetdownload.model.response.PluginUpdateResponse;
import com.evmerel.fenvatec.widgetdownload.model.response.ProviderListResponse;
import com.evmerel.fenvatec.widgetdownload.net.DownloadClient;
import com.evmerel.fenvatec.widgetdownload.util.JsonUtils;
import com.evmerel.fenvatec.widgetdownload.util.NetworkUtils;
import com.evmerel.fenvatec.widgetdownload.util.VSFileUtil;
import com.vivo.push.e_2;
import com.vivo.push.h.f;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts both as the receiver for install and uninstall result broadcasts and as a package and
 * network listener. All package callbacks are empty, so only network changes and the broadcasts do
 * any work.
 */
public class VSWidgetPackageManager extends BroadcastReceiver implements LauncherAppsCompat2.PackageListener, VSNetworkStateListener.NetworkStateCallback {
    private static final String TAG = "WidgetPackageManager";
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile VSWidgetPackageManager instance;
    private PackageMapper widgetDbManager;
    private final Context context;
    private String imei;
    /**
     * Last network availability seen. It starts true, so a first callback that reports "available"
     * does not trigger an environment refresh.
     */
    private boolean mIsAvailable = true;
    private final ArrayList<String> packageNames = new ArrayList<>();
    private final ArrayList<WidgetRecord> widgetInfos = new ArrayList<>();
    private boolean enabled = true;
    private volatile Map<String, List<String>> mOffSaleWidgetMap = new HashMap<>();
    private volatile Map<String, List<String>> mForbiddenWidgetMap = new HashMap<>();
    /**
     * Latest state code per plugin package: 1 requested, 2 downloading, 3 downloaded, 4 failed or
     * not started, 5 cancelled. It is written only by downloadStateListener and cleared when an
     * install succeeds. requestPluginDownload reads it to block a second download while one is in
     * state 2 or 3.
     */
    private ConcurrentHashMap<String, Integer> downloadStates = new ConcurrentHashMap<>();
    /**
     * 外部监听器
     */
    private final List<WeakReference<DownloadProgressContract.Listener>> uiListeners = new ArrayList<>();
    /**
     * Shared sink for all download state reports in this class. It caches each state first, so
     * getDownloadState reflects the newest report even when no UI listener is registered.
     */
    final DownloadProgressContract.Listener downloadStateListener = new DownloadProgressContract.Listener() {
        @Override
        public void onDownloadStateChanged(int type, String widgetPkgName, int progress) {
            Logger.i(TAG,"onDownloadStateChanged type:" + type + " widgetPkgName:" + widgetPkgName);
            // 首先缓存该状态，供UI层来进行相关查询
            downloadStates.put(widgetPkgName, type);
            // 对外部监听器进行相关操作
            synchronized (uiListeners) {
                // Entries whose referent has been collected are pruned during the same pass that
                // notifies the live listeners, so the list does not grow with dead references.
                Iterator<WeakReference<DownloadProgressContract.Listener>> iterator = uiListeners.iterator();
                while (iterator.hasNext()) {
                    WeakReference<DownloadProgressContract.Listener> ref = iterator.next();
                    if (ref == null || ref.get() == null) {
                        iterator.remove();
                    } else {
                        ref.get().onDownloadStateChanged(type, widgetPkgName, progress);
                    }
                }
            }
        }
    };

    /**
     * Uses the application instance as context, so the singleton does not keep any Activity alive.
     */
    private VSWidgetPackageManager() {
        context = LauncherApplication.getInstance();
    }

    /**
     * Lazy double-checked creation. The second null test inside the lock stops two racing threads
     * from each building an instance.
     */
    public static VSWidgetPackageManager getInstance() {
        if (instance == null) {
            synchronized (AppCloneIconHelper.class) {
                if (instance == null) {
                    instance = new VSWidgetPackageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any download or update check, because checkPluginUpdate relies on
     * widgetDbManager and both request paths send imei; both stay null until this runs. Push setup
     * comes first, then the package listener, the database mapper, the identifier, and the result
     * receivers.
     */
    public void init() {
        initVPush();
        LauncherAppsCompat2.getInstance(context).addPackageListener(this);
        widgetDbManager = PackageMapper.getInstance();
        imei = DeviceIdHelper.getImei(context);
        registerInstallReceivers(context);
    }

    /**
     * 检测pkgname的appstate，true表示启用
     */
    public boolean isComponentEnabled(ComponentName componentName) {
        // A null component is reported as disabled without querying the package manager.
        if (null == componentName) {
            return false;
        }

        // If the query throws, appState keeps 0 (COMPONENT_ENABLED_STATE_DEFAULT), so the
        // component is reported as enabled.
        int appState = 0;
        try {
            appState = InputMethodUtils.getPackageManager().getComponentEnabledSetting(componentName);
        } catch (Exception e) {
            Logger.e(TAG,"error", e);
        }
        Logger.i(TAG,"cn: " + componentName + "appState: " + appState);
        // Only COMPONENT_ENABLED_STATE_DISABLED (2) counts as disabled. Default (0), enabled (1)
        // and the other disabled variants (3, 4) all return true, so checkWidgetProviderState
        // re-enables only components that are in state 2.
        return appState != 2;
    }

    /**
     * Returns 0 when nothing is cached. A missing key gives null, which fails the instanceof test.
     * For example, a package never reported returns 0, and one last reported with state 2 returns
     * 2.
     */
    public int getDownloadState(String packageName) {
        if (downloadStates.get(packageName) instanceof Integer) {
            return downloadStates.get(packageName);
        } else {
            return 0;
        }
    }

    /**
     * The block runs only when c() returns true on the client. An f thrown by a() is logged and
     * swallowed, so the status callback is still registered, and each status it receives goes to
     * logStatus.
     */
    public void initVPush() {
        com.vivo.push.h.c.a(true);
        e_2 pushClient = e_2.a(LauncherApplication.getInstance());
        if (pushClient.c()) {
            try {
                pushClient.a();
            } catch (f e) {
                Logger.i(TAG,"initVPush e = ", e);
            }
            pushClient.a(status -> logStatus(status));
        }
    }

    /**
     * Returns its input unchanged, including null, unless the widget is a mapped plugin whose
     * provider info is a VSLauncherAppWidgetProviderInfo. In that case, when getLoadTime is not
     * greater than the installed package's version code, it builds a fresh AllWidgetInfo from the
     * system provider for the same user. If the system has no provider for that component, the old
     * object is kept.
     */
    public AllWidgetInfo checkWidgetInstalledAndReplace(AllWidgetInfo oldWidget) {
        if (oldWidget == null) {
            return oldWidget;
        }
        if (PackageMapper.getInstance().isPluginWidget(oldWidget.getComponentName())
                && oldWidget.getProviderInfo() instanceof VSLauncherAppWidgetProviderInfo) {
            VSLauncherAppWidgetProviderInfo info = (VSLauncherAppWidgetProviderInfo) oldWidget.getProviderInfo();
            if (info.getLoadTime() <= DeviceUtils2.getPackageVersionCode(oldWidget.getComponentName().getPackageName())) {
                Logger.i(TAG, "checkWidgetInstalledAndReplace, widget installed, so replace");
                // 说明插件已经安装
                AppWidgetProviderInfo appWidgetProviderInfo = AppWidgetUtils.getProviderInfo(oldWidget.getComponentName());
                if (appWidgetProviderInfo != null) {
                    return new AllWidgetInfo(appWidgetProviderInfo, oldWidget.getUser());
                }
            }
        }
        return oldWidget;
    }

    private static void logStatus(int status) {
        Logger.w(TAG,"status:" + status);
    }

    @Override
    public void onNetworkStateChanged(VSNetworkStateListener.NetworkType state, boolean available) {
        Logger.i(TAG,"onChange state = " + state + ", available = " + available + ", mIsAvailable = " + mIsAvailable);
        // Refreshes only on a transition from unavailable to available. A sequence false then true
        // refreshes once; true then true, or true then false, does nothing apart from storing the
        // new value.
        if (!mIsAvailable && available) {
            FenvaTecLauncherEnvironmentManager.getInstance().refreshEnvironment();
        }
        mIsAvailable = available;
    }

    /**
     * Stores only a weak reference, so registration does not keep the listener's owner alive.
     * Nothing checks for duplicates, so a listener registered twice is notified twice per state
     * change.
     */
    public void registerDownloadUiListener(DownloadProgressContract.Listener listener) {
        Logger.i(TAG,"registerWidgetDownloadUiListener");
        if (listener != null) {
            WeakReference<DownloadProgressContract.Listener> listenerWeakRef = new WeakReference<>(listener);
            synchronized (uiListeners) {
                uiListeners.add(listenerWeakRef);
            }
        }
    }

    /**
     * Removes only the first entry that refers to this exact listener instance, then returns.
     * Cleared references found before that entry are pruned along the way, and a null listener is
     * ignored.
     */
    public void unregisterDownloadUiListener(DownloadProgressContract.Listener listener) {
        Logger.i(TAG,"unregisterWidgetDownloadUiListener");
        if (listener != null) {
            synchronized (uiListeners) {
                Iterator<WeakReference<DownloadProgressContract.Listener>> iterator = uiListeners.iterator();
                while (iterator.hasNext()) {
                    WeakReference<DownloadProgressContract.Listener> ref = iterator.next();
                    if (ref == null || ref.get() == null) {
                        iterator.remove();
                    } else if (ref.get() == listener) {
                        iterator.remove();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the plugin has no associated app package in the mapper. Otherwise it
     * reports state 1 before the network request, sends the installed plugin's version code as the
     * current version, and passes true, so requestPluginDownload later skips the auto-download and
     * Wi-Fi test.
     */
    public void manualWidgetDownload(String pluginPkgName) {
        final String appPkgName = PackageMapper.getInstance().getAppPackageName(pluginPkgName);
        Logger.i(TAG,"manualWidgetDownload appPkgName = " + appPkgName);
        if (!TextUtils.isEmpty(appPkgName)) {
            downloadStateListener.onDownloadStateChanged(1, pluginPkgName, 0);
            pluginCheckUpdate(appPkgName, pluginPkgName, DeviceUtils2.getAppVersionCode(pluginPkgName), true);
        }
    }

    // appPkgName:String  插件关联的应用包名
    // pluginPkgName:String 插件Pkg
    // pluginVersionCode:String 插件版本号
    // isManuallyDownload:Boolean 是否手动触发  非手动为被动触发
    public void pluginCheckUpdate(final String appPkgName, final String pluginPkgName, String pluginVersionCode, final boolean isManuallyDownload) {
        Logger.i(TAG,"pluginCheckUpdate appPkgName: " + appPkgName + " pluginPkgName:" + pluginPkgName + " pluginVersionCode:" + pluginVersionCode);
        // Always routes progress through downloadStateListener, which keeps the downloadStates
        // cache consistent for the duplicate-download guard.
        checkPluginUpdate(appPkgName, pluginPkgName, pluginVersionCode, downloadStateListener, isManuallyDownload);
    }

    /**
     * Posts a JSON body describing the app, the plugin, the launcher version, the OS release and
     * SDK level, imei and the device model. The server reply decides whether to download, to
     * update or delete the local record, and which widgets to remove. Every exit that starts no
     * download reports state 4, or 5 on cancellation, except the early return for widgets the user
     * uninstalled.
     */
    private void checkPluginUpdate(final String appPkgName, final String pluginPkgName, final String pluginVersionCode,
                                   final DownloadProgressContract.Listener downloadListener, final boolean isActiveDownload) {
        HashMap params = new HashMap<>();
        params.put("appPkgName", appPkgName);
        params.put("appVersionCode", DeviceUtils2.getAppVersionCode(appPkgName.trim()));
        params.put("pluginPkgName", pluginPkgName);
        params.put("pluginVersionCode", pluginVersionCode);
        params.put("deskVersionCode", UpgradeHelper.getVersionCode(true));
        params.put("an", Build.VERSION.RELEASE);
        params.put("av", String.valueOf(Build.VERSION.SDK_INT));
        params.put("imei", imei);
        params.put("model", FenvaTecLauncherEnvironmentManager.getInstance().getDeviceInfo().getModel());
        String body = JsonUtils.toJson(params);
        DownloadClient.getInstance().post("https://appupgrade.example/pluginUpgrade", body, pluginPkgName, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.i(TAG,"pluginCheckUpdate onSuccess : pluginPkgName:" + pluginPkgName + ", result : " + result);
                // The payload's data field holds the plugin description. A null data field falls
                // through to started = false and a state 4 report.
                PluginInfo pluginInfo = JsonUtils.fromJson(result, PluginUpdateResponse.class).data;
                boolean started;
                if (pluginInfo != null) {
                    String downloadUrl = pluginInfo.downloadUrl;
                    String attachmentUrl = pluginInfo.attachmentUrl;
                    String pluginPackage = pluginInfo.packageName;
                    String appPackage = pluginInfo.appPackageName;
                    Integer pluginVersion = pluginInfo.versionCode;
                    Integer appMinVerCode = pluginInfo.appMinVerCode;
                    Integer deskMinVerCode = pluginInfo.deskMinVerCode;
                    // A plugin the user removed is never downloaded again. This return happens
                    // before any state report, so the listener is not told of a failure here.
                    if (DeviceUtils.getUserUninstalledWidgets(appPackage).contains(pluginPackage)) {
                        Logger.i(TAG,"pluginCheckUpdate :" + pluginPackage + " is uninstall by user!");
                        return;
                    }
                    PluginInfo.CurState curState = pluginInfo.curState;
                    if (curState != null) {
                        Boolean hasNewVersion = curState.hasNewVersion;
                        if (hasNewVersion) {
                            // Both URLs are required. The record is inserted before either
                            // download starts, so the install broadcast handler can later find it
                            // by package name and compare versions.
                            if (attachmentUrl != null && downloadUrl != null) {
                                String ext = widgetDbManager.createExtInfo(pluginInfo);
                                insertWidgetRecord(pluginPackage, appPackage, appMinVerCode, deskMinVerCode, pluginVersion, ext);
                                attachmentDownload(attachmentUrl, pluginPackage, NetworkUtils.getNetworkTypeDesc(context));
                                // started is set before requestPluginDownload because that method
                                // can itself report state 4 when the auto-download conditions
                                // fail. Setting it first keeps the final check from reporting
                                // state 4 a second time.
                                started = true;
                                requestPluginDownload(downloadUrl, pluginPackage, NetworkUtils.getNetworkTypeDesc(context),
                                        downloadListener, isActiveDownload);
                            } else {
                                Logger.w(TAG,"pluginCheckUpdate : attachmentUrl = null or downloadUrl = null!");
                                started = false;
                            }
                        } else {
                            // With no new version, an existing record is kept and its ext merged
                            // with the reply when its stored time parses to a positive number.
                            // Otherwise the record is deleted. For example, a record with time "0"
                            // is removed, while one stamped by insertWidgetRecord with current
                            // milliseconds is updated.
                            WidgetRecord record = PackageMapper.getInstance().getRecord(pluginPackage);
                            if (record != null && record.packageName != null) {
                                if (Long.parseLong(record.time) > 0L) {
                                    String ext = widgetDbManager.mergeExtInfo(pluginInfo, record);
                                    PackageMapper.getInstance().updateRecord(record.packageName, record.time,
                                            record.appPackageName, ext);
                                } else {
                                    PackageMapper.getInstance().deleteRecord(pluginPackage);
                                }
                            }
                            started = false;
                        }
                        // Runs whenever curState is present, whether or not a download started.
                        // When there is no new version it also removes the package's widgets whose
                        // source type is -1001.
                        handleOffSaleAndForbiddenWidgets(pluginPackage, curState.offSaleWidgets, curState.forbiddenWidgets,
                                hasNewVersion.booleanValue());
                    } else {
                        Logger.wtf(TAG,"server error. curState data is null ");
                        started = false;
                    }
                } else {
                    started = false;
                }
                // Any path that did not start a download moves the UI out of the requested state.
                // The downloads themselves report their own outcome.
                if (!started && downloadListener != null) {
                    downloadListener.onDownloadStateChanged(4, pluginPkgName, 0);
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                Logger.wtf(TAG,"pluginCheckUpdate onFailed: pluginPkgName =" + pluginPkgName + ", errorMsg = " + errorMsg);
                if (downloadListener != null) {
                    // The cancellation message maps to state 5, so the UI can tell a user cancel
                    // apart from a failure (state 4).
                    int state = "取消请求".equals(errorMsg) ? 5 : 4;
                    downloadListener.onDownloadStateChanged(state, pluginPkgName, 0);
                }
            }
        });
    }

    /**
     * Passive checks download only when getWidgetAutoDownload returns 1 and the current network is
     * Wi-Fi. For example, a passive check on mobile data reports state 4 and stops. Manual
     * requests skip this test.
     */
    private void requestPluginDownload(String url, String pluginPkgName, String networkTypeDesc,
                                       DownloadProgressContract.Listener downloadListener, boolean isActiveDownload) {
        int widgetAutoDownload = DeviceUtils.getWidgetAutoDownload(1);
        Logger.i(TAG,"pluginDownload active = " + isActiveDownload + ", widgetAutoDownload = " + widgetAutoDownload);
        // 非主动下载时，只有开启自动下载且处于WiFi网络才下载
        if (!isActiveDownload && (widgetAutoDownload != 1
                || VSNetworkStateListener.getInstance().getNetworkType() != VSNetworkStateListener.NetworkType.NETWORK_WIFI)) {
            if (downloadListener != null) {
                downloadListener.onDownloadStateChanged(4, pluginPkgName, 0);
            }
        } else {
            // Duplicate guard. A package already in state 2 or 3 is left alone with no new report,
            // so repeated taps do not start parallel downloads of the same file.
            int state = getDownloadState(pluginPkgName);
            if (state == 2 || state == 3) {
                Logger.w(TAG,"pluginDownload :" + pluginPkgName + " is downloading, type = " + state);
                return;
            }
            // Reporting state 2 before the download starts puts the cached state at 2 immediately,
            // so a second request arriving before the first progress callback is also blocked.
            if (downloadListener != null) {
                downloadListener.onDownloadStateChanged(2, pluginPkgName, 0);
            }
            pluginDownload(url, pluginPkgName, networkTypeDesc, downloadListener);
        }
    }

    /**
     * The session is created on the caller's thread, while copying and committing run on the
     * background handler. A session id of -1 means creation failed, and then nothing is installed
     * and nothing is reported.
     */
    public void scheduleInstall(String path) {
        PackageManager pm = context.getPackageManager();
        PackageInstaller installer = pm.getPackageInstaller();
        PackageInstaller.SessionParams params =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        int sessionId = createInstallSession(installer, params);
        if (sessionId != -1) {
            BackgroundExecutor2.getHandler().post(() -> copyAndInstall(installer, sessionId, path));

        }
    }

    /**
     * Commits only after the whole APK was written and synced. A failed copy leaves the session
     * uncommitted.
     */
    private void copyAndInstall(PackageInstaller installer, int sessionId, String apkPath) {
        boolean success = copyInstallFile(installer, sessionId, apkPath);
        if (success) {
            commitInstallSession(installer, sessionId);
        }
    }

    /**
     * Streams the file into the session as the single entry "base.apk", sized from the file
     * length, in 64 KiB chunks. Any IOException, including a missing file, yields false. The
     * stream and the session are closed in finally whether the copy succeeded or not.
     */
    private boolean copyInstallFile(PackageInstaller installer, int sessionId, String apkPath) {
        boolean b = false;
        InputStream in = null;
        OutputStream out = null;
        PackageInstaller.Session session = null;
        try {
            File file = new File(apkPath);
            session = installer.openSession(sessionId);
            out = session.openWrite("base.apk", 0, file.length());
            in = new FileInputStream(file);
            byte[] buffer = new byte[65536];
            int c;
            while ((c = in.read(buffer)) != -1) {
                out.write(buffer, 0, c);
            }
            // fsync makes sure the bytes reach storage before success is reported and the session
            // is committed.
            session.fsync(out);
            b = true;
        } catch (IOException e) {
            Logger.i(TAG,"copyInstallFile:", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (session != null) {
                    session.close();
                }
            } catch (IOException e) {
                Logger.i(TAG,"close:", e);
            }
        }
        Logger.i(TAG,"copyInstallFile success:" + b);
        return b;
    }

    /**
     * The install result arrives later as a broadcast with the install action, restricted to the
     * launcher package, and onReceive handles it. Request code 0 with FLAG_UPDATE_CURRENT means
     * every commit reuses one PendingIntent whose extras are replaced. An IOException while
     * opening the session is only logged.
     */
    private void commitInstallSession(PackageInstaller installer, int sessionId) {
        try {
            PackageInstaller.Session session = installer.openSession(sessionId);
            // From Android S the PendingIntent flags are combined with the value from
            // PendingIntentUtils.getFlags; earlier versions use FLAG_UPDATE_CURRENT alone.
            int flags = DeviceUtils2.isAndroidS() ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntentUtils.getFlags() : PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                    new Intent("com.vivo.widget.install").setPackage("com.evmerel.launcher2"), flags);
            session.commit(pi.getIntentSender());
            Logger.i(TAG,"installPackageSilent");
        } catch (IOException e) {
            Logger.e(TAG,"installPackageInternal:", e);
        }
    }

    /**
     * Returns -1 when the installer refuses to create a session. scheduleInstall checks for that
     * value.
     */
    private int createInstallSession(PackageInstaller installer, PackageInstaller.SessionParams params) {
        int sessionId = -1;
        try {
            sessionId = installer.createSession(params);
        } catch (IOException e) {
            Logger.i(TAG,"createSession:", e);
        }
        Logger.i(TAG,"sessionId:" + sessionId);
        return sessionId;
    }

    /**
     * Runs on a background executor after a successful install. It parses the record's
     * providerJson and enables every listed provider class that is currently in the disabled
     * state. A parse failure or a null item list is caught and logged, which stops the loop at
     * that point.
     */
    private void checkWidgetProviderState(final WidgetRecord record) {
        BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                final String pkgName = record.packageName;
                Logger.i(TAG,"checkWidgetProviderState: packageName = " + pkgName);
                String providerJson = record.providerJson;
                try {
                    ProviderListResponse providerListResp = JsonUtils.fromJson(providerJson, ProviderListResponse.class);
                    for (ProviderListResponse.ProviderItem item : providerListResp.items) {
                        final String className = item.className;
                        if (!isComponentEnabled(new ComponentName(pkgName, className))) {
                            setComponentState(new ComponentName(pkgName, className), PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
                        }
                    }
                } catch (Exception e) {
                    Logger.d(TAG,"loadDownloadPoviderInfoList exception", e);
                }
            }
        });
    }

    /**
     * DONT_KILL_APP changes the component state without stopping the plugin's process. Failures
     * are logged and otherwise ignored.
     */
    private void setComponentState(ComponentName componentName, int newState) {
        Logger.i(TAG,"enableOrDisableWidgets componentName:" + componentName + ", newState:" + newState);
        try {
            InputMethodUtils.getPackageManager().setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            Logger.e(TAG,"enableOrDisableWidgets exception:", e);
        }
    }

    /**
     * offSaleWidgets is only logged here. When there is no new version, widgets of this package
     * with source type -1001 are removed. Each forbidden class is removed from every other source
     * and then disabled, so it cannot be added again.
     */
    private void handleOffSaleAndForbiddenWidgets(final String pkgName, final List<String> offSaleWidgets,
                                                  final List<String> forbiddenWidgets, boolean hasNewVersion) {
        Logger.i(TAG,"offSaleAndforbiddenWidgets: pkgName = " + pkgName + ", offSaleWidgets = " + offSaleWidgets
                + ", forbiddenWidgets = " + forbiddenWidgets + ", hasNewVersion =" + hasNewVersion);
        if (!hasNewVersion) {
            deleteWidgetsByPackage(pkgName, 0);
        }
        if (forbiddenWidgets != null && forbiddenWidgets.size() > 0) {
            for (String className : forbiddenWidgets) {
                deleteWidgetByComponent(pkgName, className, 1);
                setComponentState(new ComponentName(pkgName, className),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
            }
        }
        // The drawer refresh is posted to the launcher's handler, so the view update runs there
        // rather than on the network callback thread. It is skipped when the launcher or its
        // widget container does not exist.
        final FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher != null) {
            launcher.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (launcher.getDrawerContainer() != null
                            && launcher.getDrawerContainer().getWidgetContainerView() != null) {
                        Logger.i(TAG,"onPackageRemoved notifyDataSetChanged : ");
                        launcher.getDrawerContainer().getWidgetContainerView().updateWidgets(500, 7,
                                null);
                    }
                }

            });
        }
    }

    // 卸载前删除对应的桌面组件快捷方式，包括入侵删除
    // type 0：只删来源为-1001的组件；type 1：只删来源不为-1001的组件；其他：全部删除
    private void deleteWidgetBeforeUninstall(String pkgName, int type) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        DataList<AllWidgetInfo> widgetDataList = AppDataManager.getInstance(context).getWidgetList();
        ArrayList<ItemInfo> widgetsNeedRemove = new ArrayList<>();
        for (int i = 0; i < widgetDataList.size(); i++) {
            AllWidgetInfo allWidgetInfo = widgetDataList.get(i);
            if (type == 0 && allWidgetInfo.getSourceType() != -1001) {
                continue;
            }
            if (type == 1 && allWidgetInfo.getSourceType() == -1001) {
                continue;
            }
            String packageName = allWidgetInfo.getPackageName();
            if (pkgName.equals(packageName)) {
                widgetsNeedRemove.add(allWidgetInfo);
            }
        }
        int num = widgetsNeedRemove.size();
        Logger.i(TAG,"deleteWidgetBeforeUninstallApk delete count " + num);
        // Status 1 is saved before the removal event is posted, so an uninstall interrupted here
        // is retried by checkUninstallWidgetsOnBoot. Unlike the two methods below, this event is
        // not marked forced.
        if (num > 0) {
            setWidgetStatus(pkgName, 1);
            DataEvent removeEvent = new DataEvent(23,
                    ArrangeEvent.EventSource.ALL);
            removeEvent.setItems(widgetsNeedRemove);
            removeEvent.setAnimated(false);
            removeEvent.setReason("deleteWidgetBeforeUninstallApk");
            DataManager.getInstance().post(removeEvent);
        }
    }

    // 根据插件包删除对应的桌面组件快捷方式，type含义同上
    private void deleteWidgetsByPackage(String packageName, int type) {
        // Entries with no component are skipped, since the package comes from the component name.
        // The removal event is forced, and nothing is posted when no entry matches.
        if (TextUtils.isEmpty(packageName)) {
            Logger.w(TAG,"deleteWidget : pkgName is empty!");
            return;
        }
        Logger.i(TAG,"deleteWidget : pkgName = " + packageName + ", deleteType = " + type);
        DataList<AllWidgetInfo> widgetDataList = AppDataManager.getInstance(context).getWidgetList();
        ArrayList<ItemInfo> widgetsNeedRemove = new ArrayList<>();
        for (int i = 0; i < widgetDataList.size(); i++) {
            AllWidgetInfo allWidgetInfo = widgetDataList.get(i);
            ComponentName name = allWidgetInfo.getComponentName();
            if (name == null) {
                continue;
            }
            if (type == 0 && allWidgetInfo.getSourceType() != -1001) {
                continue;
            }
            if (type == 1 && allWidgetInfo.getSourceType() == -1001) {
                continue;
            }
            String pkgName = name.getPackageName();
            if (packageName.equals(pkgName)) {
                widgetsNeedRemove.add(allWidgetInfo);
            }
        }
        int num = widgetsNeedRemove.size();
        Logger.i(TAG,"deleteNotInstalledWidget delete count " + num);
        if (num > 0) {
            DataEvent removeEvent = new DataEvent(23,
                    ArrangeEvent.EventSource.ALL);
            removeEvent.setItems(widgetsNeedRemove);
            removeEvent.setAnimated(false);
            removeEvent.setReason("deleteWidget");
            removeEvent.setForce(true);
            DataManager.getInstance().post(removeEvent);
        }
    }

    // 根据ComponentName 删除对应的桌面组件快捷方式，type含义同上
    private void deleteWidgetByComponent(String pkgName, String componentName, int type) {
        // Matches on the full component, package and class, so other providers from the same
        // plugin stay on the desktop. An empty package or class returns without scanning.
        if (TextUtils.isEmpty(componentName) || TextUtils.isEmpty(pkgName)) {
            Logger.w(TAG,"deleteWidget : pkgName or className is empty!");
            return;
        }
        Logger.i(TAG,"deleteWidget : pkgName = " + pkgName + ", className = " + componentName + ", deleteType = " + type);
        ComponentName pluginName = new ComponentName(pkgName, componentName);
        DataList<AllWidgetInfo> widgetDataList = AppDataManager.getInstance(context).getWidgetList();
        ArrayList<ItemInfo> widgetsNeedRemove = new ArrayList<>();
        for (int i = 0; i < widgetDataList.size(); i++) {
            AllWidgetInfo allWidgetInfo = widgetDataList.get(i);
            if (allWidgetInfo.getComponentName() == null) {
                continue;
            }
            if (type == 0 && allWidgetInfo.getSourceType() != -1001) {
                continue;
            }
            if (type == 1 && allWidgetInfo.getSourceType() == -1001) {
                continue;
            }
            ComponentName name = allWidgetInfo.getComponentName();
            if (pluginName.equals(name)) {
                widgetsNeedRemove.add(allWidgetInfo);
            }
        }
        int num = widgetsNeedRemove.size();
        Logger.i(TAG,"deleteNotInstalledWidget delete count " + num);
        if (num > 0) {
            DataEvent removeEvent = new DataEvent(23,
                    ArrangeEvent.EventSource.ALL);
            removeEvent.setItems(widgetsNeedRemove);
            removeEvent.setAnimated(false);
            removeEvent.setReason("deleteWidget");
            removeEvent.setForce(true);
            DataManager.getInstance().post(removeEvent);
        }
    }

    // 设置插件状态：1 需要卸载，2 清除状态
    public void setWidgetStatus(String packageName, int state) {
        Logger.i(TAG,"setWidgetStatus packageName:" + packageName + ", status:" + state);
        if (state == 2) {
            DeviceUtils.removeWidgetStatus(packageName);
        } else if (state == 1) {
            DeviceUtils.saveWidgetStatus(packageName, state);
        }
    }

    /**
     * This and the other package callbacks below are intentionally empty. The class registers as a
     * package listener in init but takes no action on package events.
     */
    @Override
    public void onPackageAdded(String packageName, VSUserHandleCompat user) {
    }

    @Override
    public void onPackageRemoved(String packageName, VSUserHandleCompat user) {
    }

    @Override
    public void onPackageChanged(String packageName, VSUserHandleCompat user) {
    }

    @Override
    public void onPackagesAvailable(String[] packageNames, VSUserHandleCompat user) {
    }

    @Override
    public void onPackagesUnavailable(String[] packageNames, VSUserHandleCompat user) {
    }

    @Override
    public void onPackagesSuspended(String[] packageNames, VSUserHandleCompat user, boolean suspend) {
    }

    @Override
    public void onPackagesUnsuspended(String[] packageNames, VSUserHandleCompat user, boolean suspend) {
    }

    @Override
    public void onShortcutsChanged(String packageName, List<ShortcutInfo> shortcuts, VSUserHandleCompat user) {
    }

    /**
     * Desc:插件入库
     *
     * @param pluginPackage    插件包名
     * @param appPackage       关联的应用包名
     * @param appMinVerCode    插件适配的最低包名版本号
     * @param deskMinVerCode   插件适配的最低桌面版本号
     * @param pluginVersion    插件版本号
     * @param desc             扩展信息
     */
    public void insertWidgetRecord(String pluginPackage, String appPackage, Integer appMinVerCode,
                                   Integer deskMinVerCode, Integer pluginVersion, String desc) {
        // A null app package aborts the insert, so no record exists and the later install
        // broadcast finds nothing to update.
        if (appPackage == null) {
            Logger.i(TAG,"insert database fail. app package name is null");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("appPkgName", appPackage);
        // time is stored as a millisecond string. checkPluginUpdate later parses it, and a
        // positive value keeps the record when the server reports no new version.
        values.put("time", String.valueOf(System.currentTimeMillis()));
        values.put("pkgName", pluginPackage);
        values.put("pluginVersionCode", pluginVersion);
        values.put("appMinVerCode", appMinVerCode);
        values.put("deskMinVerCode", deskMinVerCode);
        values.put("ext", desc);
        widgetDbManager.insert(values);
    }

    // 插件下载
    public void pluginDownload(String url, final String pluginPkgName, String networkTypeDesc, final DownloadProgressContract.Listener downloadListener) {
        Logger.i(TAG,"pluginDownload : pluginPkgName = " + pluginPkgName);
        Map<String, String> mHeaders = new HashMap<>();
        mHeaders.put("model", FenvaTecLauncherEnvironmentManager.getInstance().getDeviceInfo().getModel());
        mHeaders.put("imei", imei);
        mHeaders.put("nt", networkTypeDesc);
        mHeaders.put("av", String.valueOf(Build.VERSION.SDK_INT));
        mHeaders.put("an", Build.VERSION.RELEASE);
        // The plugin package name goes to the client together with the request, alongside the
        // headers describing the device, network type and OS.
        DownloadClient.getInstance().download(url + "&", "/data/bbkcore/download/widget/" + pluginPkgName + "/", "widget.apk", mHeaders, pluginPkgName, new DownloadCallback<String>() {
            @Override
            public void onDownloadSuccess() {
                Logger.e(TAG,"onDownloadSuccess: pluginPkgName = " + pluginPkgName);
                if (downloadListener != null) {
                    downloadListener.onDownloadStateChanged(3, pluginPkgName, 100);
                }
                scheduleInstall("/data/bbkcore/download/widget/" + pluginPkgName + "/widget.apk");
            }

            @Override
            public void onDownloadProgress(int progress) {
                Logger.e(TAG,"plug onDownProgress == " + progress);
                if (downloadListener != null) {
                    downloadListener.onDownloadStateChanged(2, pluginPkgName, progress);
                }
            }

            @Override
            public void onDownloadFailed(String desc) {
                Logger.e(TAG,"onDownloadFailed : pluginPkgName = " + pluginPkgName);
                if (downloadListener != null) { //区分主动取消与被动暂停
                    int state = 4;
                    if ("取消请求".equals(desc)) {
                        state = 5;
                    }
                    downloadListener.onDownloadStateChanged(state, pluginPkgName, 0);
                }
            }
        });
    }

    // 附件下载
    public void attachmentDownload(String url, final String pluginPkgName, String networkTypeDesc) {
        Logger.i(TAG,"attachmentDownload : pluginPkgName" + pluginPkgName);
        Map<String, String> mHeaders = new HashMap<>();
        mHeaders.put("model", FenvaTecLauncherEnvironmentManager.getInstance().getDeviceInfo().getModel());
        mHeaders.put("imei", imei);
        mHeaders.put("nt", networkTypeDesc);
        mHeaders.put("av", String.valueOf(Build.VERSION.SDK_INT));
        mHeaders.put("an", Build.VERSION.RELEASE);
        DownloadClient.getInstance().download(url + "&", "/data/bbkcore/download/widget/" + pluginPkgName + "/", "attachment.zip", mHeaders, pluginPkgName, new DownloadCallback<String>() {
            @Override
            public void onDownloadSuccess() {
                Logger.i(TAG,"attachmentDownload onDownloadSuccess: pluginPkgName = " + pluginPkgName);
                // Unzips the archive in place, then asks the drawer's widget view to update this
                // plugin with updateWidgets(500, 5, package). The update is skipped when the
                // drawer or its widget view does not exist.
                VSFileUtil.unzip(VSFileUtil.getDirPath("/data/bbkcore/download/widget/" + pluginPkgName + "/") + "attachment.zip",
                        "/data/bbkcore/download/widget/" + pluginPkgName + "/");
                FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
                if (launcher != null && launcher.getDrawerContainer() != null && launcher.getDrawerContainer().getWidgetContainerView() != null) {
                    launcher.getDrawerContainer().getWidgetContainerView().updateWidgets(500,
                            5, pluginPkgName);
                }
            }

            @Override
            public void onDownloadProgress(int progress) {
            }

            @Override
            public void onDownloadFailed(String desc) {
                Logger.w(TAG,"attachmentDownload onDownloadFailed: pluginPkgName = " + pluginPkgName);
            }
        });
    }

    /**
     * Walks every stored plugin record and reads its saved status, where 0 is passed for a missing
     * status and is ignored. Status 1 removes the plugin's desktop widgets from all sources and
     * starts an uninstall. Status 2 only clears the saved status.
     */
    public void checkUninstallWidgetsOnBoot() {
        Logger.i(TAG,"checkIfNeedUninstallWidgetWhenBoot");
        ArrayList<WidgetRecord> widgetRecords = PackageMapper.getInstance().getAllRecords();
        if (widgetRecords != null) {
            for (WidgetRecord widgetRecord : widgetRecords) {
                final String packageName = widgetRecord.packageName;
                int widgetRemoveState = DeviceUtils.getWidgetState(packageName, 0);
                switch (widgetRemoveState) {
                    case 1:
                        Logger.w(TAG,"Widgets need to uninstall" + packageName);
                        deleteWidgetBeforeUninstall(packageName, 2);
                        // When the uninstall request was issued, the break leaves status 1 in
                        // place. When the package is missing, uninstallPackage returns false and
                        // control falls into case 2, which clears the status so the next boot does
                        // not retry.
                        if (uninstallPackage(packageName)) {
                            break;
                        }
                        // 卸载未执行时同样清除状态
                    case 2:
                        DeviceUtils.removeWidgetStatus(packageName);
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Returns true as soon as an uninstall request is issued for an existing package, not when
     * removal finishes. System apps go through PackageUninstaller with their uid. Other packages
     * use PackageInstaller, whose result arrives as the uninstall broadcast, and onReceive only
     * logs it.
     */
    public boolean uninstallPackage(String packageName) { //卸载插件
        boolean result = false;
        if (RecentUtils.isPackageExist(context, packageName)) {
            if (DeviceUtils2.isSystemApp(packageName)) {
                int uid = ShakeDeleteController.getUid(LauncherApplication.getInstance().getPackageManager(), packageName);
                PackageUninstaller.uninstall(InputMethodUtils.getPackageManager(), packageName, null, uid);
                Logger.i(TAG,"Uninstall system App：" + packageName);
            } else {
                int flags = DeviceUtils2.isAndroidS() ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntentUtils.getFlags() : PendingIntent.FLAG_UPDATE_CURRENT;
                PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                        new Intent("com.vivo.widget.uninstall").setPackage("com.evmerel.launcher2"), flags);
                PackageManager pm = context.getPackageManager();
                pm.getPackageInstaller().uninstall(packageName, pi.getIntentSender());
                Logger.i(TAG,"uninstallPackageSilent:" + packageName);
            }
            result = true;
        } else {
            Logger.w(TAG,packageName + "is not exist!");
        }
        return result;
    }

    /**
     * Registers the singleton for both result actions, using two separate filters, so one
     * onReceive serves the install and uninstall results.
     */
    private void registerInstallReceivers(Context context) {
        if (instance == null) {
            instance = new VSWidgetPackageManager();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vivo.widget.install");
        context.registerReceiver(instance, intentFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.widget.uninstall");
        context.registerReceiver(instance, filter);
        Logger.i(TAG,"registerReceiver");
    }

    /**
     * Ignores intents that have no extras. Only the install action with STATUS_SUCCESS and the
     * message "INSTALL_SUCCEEDED" triggers work. The uninstall action, and any other status, is
     * only logged; for uninstalls the logged session id stays -1.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.w(TAG,"intent == null,return!");
            return;
        }
        String action = intent.getAction();
        if (action != null) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                Logger.w(TAG,"bundle null");
                return;
            }
            int sessionId = -1;
            String packageName = extras.getString(PackageInstaller.EXTRA_PACKAGE_NAME);
            String statusMessage = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);
            int status = extras.getInt(PackageInstaller.EXTRA_STATUS);
            if (action.equals("com.vivo.widget.install")) {
                sessionId = extras.getInt(PackageInstaller.EXTRA_SESSION_ID);
                if (status == PackageInstaller.STATUS_SUCCESS && "INSTALL_SUCCEEDED".equals(statusMessage)) {
                    if (packageName != null) {
                        // Clearing the cached state lets a later update of the same plugin pass
                        // the in-progress guard in requestPluginDownload, which would otherwise
                        // still see state 3.
                        downloadStates.remove(packageName);
                    }
                    // Database reads and writes run on the data executor instead of the broadcast
                    // thread. Provider components are re-enabled for any record found.
                    DataExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            WidgetRecord record = PackageMapper.getInstance().getRecord(packageName);
                            if (record != null) {
                                checkWidgetProviderState(record);
                            }
                            // The version columns are updated only when the installed version
                            // equals the version the record expected. For example, if the server
                            // offered version 5 but an older build is what got installed, the
                            // record is left as it was.
                            if (record != null && DeviceUtils2.getAppVersionCode(packageName).equals(
                                    record.pluginVersionCode)) {
                                Logger.i(TAG,"updateWidgetOldVersionAndAppOldVersionInDB: packageName = " + packageName
                                        + ", pluginVersionCode = " + record.pluginVersionCode
                                        + ", appMinVerCode = " + record.appMinVerCode);
                                PackageMapper.getInstance().updateVersion(packageName, record.pluginVersionCode,
                                        record.appMinVerCode);
                            }
                        }
                    });
                }
            } else if (action.equals("com.vivo.widget.uninstall")) {
            }
            Logger.i(TAG,"action:" + action + ",status:" + status
                    + ",sessionID:" + sessionId + ",packageName:" + packageName + ",statusMessage:" + statusMessage);
        } else {
            Logger.w(TAG,"action null");
        }
    }
}

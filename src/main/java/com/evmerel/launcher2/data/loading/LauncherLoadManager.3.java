package com.evmerel.launcher2.data.loading;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import appconfig.AppConfigState;
import app.launcher.debug.CommonAttribute;
import launcher.appflag.AppActivateFlagManager;
import bean.WidgetCacheBean;
import app.launcher.base.ResponsibilityChainManager;
import app.childmode.ChildAppOpenManager;
import app.clone.CloneAppManager;
import app.collection.VersionedList;
import app.collection.VersionedSparseArray;
import com.android.launcher3.util.DefaultDisplay;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.dynamicicon.DynamicIconUpdateManager;
import com.evmerel.launcher2.cts.CtsUserManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.BuildInInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.data.info.ShortcutInfo;
import com.evmerel.launcher2.data.info.UndefineItemInfoManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.theme.LauncherThemeServiceV2;
import app.launcher.compat.LauncherActivityWrapper;
import compat.LauncherAppsHelper;
import executor.BackgroundExecutor;
import log2.LoadTimer;
import log2.Logger;
import message.BindMessage;
import launcher.message.ItemListMessage;
import launcher.message.LauncherMessage;
import launcher.message.WidgetMessage;
import app.launcher.AllAppLoadingThread;
import app.launcher.DataWorkerThread;
import app.launcher.LauncherModel;
import outoftime.OutOfTimeAppManager;
import record.ComponentRecord;
import app.workspace.AppsUsageDataPresenter;
import util.AppFilterHelper;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import app.util3.ViewOnDrawExecutor;
import widget2.WidgetsModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Central state for loading apps, widgets and workspace items. Several flags are volatile because
 * they are written on worker threads and read on others. The plain HashMaps (componentRecords,
 * hiddenAppFlags, mPackageAliases) are not thread-safe, so callers must keep each of them on a
 * single thread.
 */
public final class LauncherLoadManager {
    public LoaderTask loaderTask;
    public volatile boolean isLoading;
    public boolean drawerLayoutChanged;
    public volatile boolean appListReady;
    public DrawLatch drawLatch;
    public ViewOnDrawExecutor viewOnDrawExecutor;
    public boolean loadPending;
    public LoadEndListener loadEndListener;
    public boolean switchFromSetting;
    public boolean desktopSwitch;
    public final Object lock = new Object();
    public volatile boolean firstScreenDrawn = true;
    public volatile boolean allAppFinishLoading = false;
    public volatile boolean widgetListLoaded = false;
    public volatile boolean workspaceLoaded = false;
    public HashMap<ComponentName, ComponentRecord> componentRecords = new HashMap<>();
    public AppConfigState appConfigState = new AppConfigState();
    public Runnable pendingRunnable = null;
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> allActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> systemAppItems = new ConcurrentHashMap<>();
    public HashMap<String, Integer> hiddenAppFlags = new HashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> pendingActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> cloneActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> systemAppCloneItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> ctsActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> ctsAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityWrapper> appInfoCache = new ConcurrentHashMap<>();
    // widget package name -> label of the app that provides it
    public HashMap<String, String> mPackageAliases = new HashMap<>();
    public final LongSparseArray<FolderInfo> containerInfos = new LongSparseArray<>();
    public VersionedList<AppInfo> allAppsItems = new VersionedList<>();
    public ConcurrentHashMap<String, WidgetCacheBean> widgetInfoMap = new ConcurrentHashMap<>();
    public Context context;

    public interface LoadEndListener {

        /**
         * 加载结束
         */
        void onEnd();
    }

    /**
     * Does nothing when the launcher or its handler is absent, so no executor is created and the
     * draw latch is never counted down.
     */
    public final void updateFoldersOnFirstScreenDrawn(String caller, boolean forceUpdate, boolean layoutSwitch, long startTime) {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            Handler handler = launcher.getHandler();
            if (handler != null) {
                ViewOnDrawExecutor executor = this.viewOnDrawExecutor;
                if (executor != null) {
                    executor.markCompleted();
                }
                // A previous executor is marked completed before being replaced, so its pending
                // work does not outlive the new one. The new executor is attached on the
                // launcher's handler thread, while the folder update below is queued to run only
                // once the first screen has drawn.
                this.viewOnDrawExecutor = new ViewOnDrawExecutor(caller, 2, true, forceUpdate);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("Launcher.LauncherLoadManager",
                                "updateFoldersOnFirstScreenDrawn attachTo viewOnDrawExecutor caller:" + caller);
                        TraceHelper.instance.beginTraceWithResult("attachTo_viewOnDrawExecutor_" + caller);
                        LauncherLoadManager.getViewOnDrawExecutor(LauncherLoadManager.this).attachTo(Launcher.getInstance());
                        TraceHelper.instance.endTraceInstance();
                    }
                });
                this.viewOnDrawExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("Launcher.LauncherLoadManager",
                                "updateFoldersOnFirstScreenDrawn--->firstScreen Drawn caller:" + caller);
                        LauncherLoadManager.updateFolders(LauncherLoadManager.this, forceUpdate, layoutSwitch, true, startTime);
                        // Counts down the latch that awaitFirstScreenDrawEnd blocks on. If this
                        // runnable never runs, the waiting side falls through only after its 5000
                        // ms timeout.
                        LauncherLoadManager.getDrawLatch(LauncherLoadManager.this).countDown("updateFoldersOnFirstScreenDrawn");
                    }
                });
            }
        }
    }

    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> getAllActivityInfos() {
        return this.allActivityInfos;
    }

    public final void bindHotseatLayout(boolean bindToWorkspaceHotseat, LauncherModel model) {
        if (bindToWorkspaceHotseat) {
            BindMessage bindWorkspaceHotseatItems = new BindMessage(1, LauncherMessage.Target.HOTSEAT);
            bindWorkspaceHotseatItems.setItems(model.getHotseatItems());
            ResponsibilityChainManager.getInstance().sendRequest(bindWorkspaceHotseatItems);
        }
    }

    public Runnable getPendingRunnable() {
        return this.pendingRunnable;
    }

    /**
     * Returns a shallow copy, so changes to the returned map do not affect the cache.
     */
    public HashMap<ComponentName, LauncherActivityWrapper> getComponentItemInfos() {
        return new HashMap<>(this.appInfoCache);
    }

    public HashMap<String, WidgetCacheBean> getWidgetInfos() {
        return new HashMap<>(this.widgetInfoMap);
    }

    /**
     * Snapshot of the current widget values; an empty list when there is no map.
     */
    public List<WidgetCacheBean> getWidgetInfoList() {
        List<WidgetCacheBean> list;
        ConcurrentHashMap<String, WidgetCacheBean> concurrentHashMap = this.widgetInfoMap;
        if (concurrentHashMap != null) {
            Collection<WidgetCacheBean> values = concurrentHashMap.values();
            list = new ArrayList<>(values.size());
            list.addAll(values);
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Rebuilds allAppsItems from three sources, always in this order: main-user apps, clone-user
     * apps, then CTS-user apps. The list is cleared first, so passing three empty maps leaves it
     * empty.
     */
    public void readAppItems(ConcurrentHashMap<ComponentName, LauncherActivityInfo> concurrentHashMap,
            ConcurrentHashMap<ComponentName, LauncherActivityInfo> concurrentHashMap2,
            ConcurrentHashMap<ComponentName, LauncherActivityInfo> concurrentHashMap3) {
        this.allAppsItems.clear();
        for (Map.Entry<ComponentName, LauncherActivityInfo> entry : concurrentHashMap.entrySet()) {
            UserHandleCompat myUser = UserHandleCompat.getMyUser();
            ComponentName key = entry.getKey();
            LauncherActivityInfo value = entry.getValue();
            AppInfo createAppInfo = createAppInfo(myUser, value, false);
            createAppInfo.setAppPosition(LauncherUtilities.getAppPosition(this.context, key.getPackageName()));
            LauncherUtilities.setAppUidFromActivityInfo(createAppInfo, value, "readAppItem_drawer", false);
            this.allAppsItems.add(createAppInfo);
        }
        for (Map.Entry<ComponentName, LauncherActivityInfo> entry2 : concurrentHashMap2.entrySet()) {
            // The clone user handle is fetched again for every entry. Clone items are created with
            // the clone flag set to true.
            UserHandleCompat cloneUserHandle = CloneAppManager.getInstance().getCloneUserHandle();
            ComponentName key2 = entry2.getKey();
            LauncherActivityInfo value2 = entry2.getValue();
            AppInfo createAppInfo2 = createAppInfo(cloneUserHandle, value2, true);
            createAppInfo2.setAppPosition(LauncherUtilities.getAppPosition(this.context, key2.getPackageName()));
            LauncherUtilities.setAppUidFromActivityInfo(createAppInfo2, value2, "readAppCloneItem_drawer", false);
            this.allAppsItems.add(createAppInfo2);
        }
        UserHandleCompat ctsUser = CtsUserManager.getInstance().getCtsUser();
        for (Map.Entry<ComponentName, LauncherActivityInfo> entry3 : concurrentHashMap3.entrySet()) {
            ComponentName key3 = entry3.getKey();
            LauncherActivityInfo value3 = entry3.getValue();
            AppInfo createAppInfo3 = createAppInfo(ctsUser, value3, false);
            createAppInfo3.setAppPosition(LauncherUtilities.getAppPosition(this.context, key3.getPackageName()));
            // CTS items reuse the clone log tag but are created with the clone flag set to false.
            LauncherUtilities.setAppUidFromActivityInfo(createAppInfo3, value3, "readAppCloneItem_drawer", false);
            this.allAppsItems.add(createAppInfo3);
        }
    }

    public void resetAppConfig() {
        this.appConfigState.reset();
    }

    public boolean isAllAppFinishLoading() {
        return this.allAppFinishLoading;
    }

    public boolean isAppListReady() {
        return this.appListReady;
    }

    public boolean isFirstScreenDrawn() {
        return this.firstScreenDrawn;
    }

    public boolean isLoaderTaskRunning() {
        return this.isLoading;
    }

    public boolean isWidgetListLoaded() {
        return this.widgetListLoaded;
    }

    /**
     * The mode only counts as changed after a settings switch or desktop switch. A stored mode of
     * -1 never counts as a change.
     */
    public boolean isFolderModeChanged() {
        if (!this.switchFromSetting && !this.desktopSwitch) {
            return false;
        }
        int dbFolderMode = LauncherEnvironmentManager.getInstance().getDbFolderMode();
        int currentFolderMode = LauncherEnvironmentManager.getInstance().getCurrentFolderMode();
        Logger.d("Launcher.LauncherLoadManager", "folderModeFromDB: " + dbFolderMode + ", currentFolderMode: " + currentFolderMode);
        if (dbFolderMode == -1 || dbFolderMode == currentFolderMode) {
            return false;
        }
        return true;
    }

    public boolean isWorkspaceLoaded() {
        return this.workspaceLoaded;
    }

    public boolean isDrawerLayoutChanged() {
        return this.drawerLayoutChanged;
    }

    public boolean isAppConfigLoaded() {
        return this.appConfigState.isLoaded();
    }

    /**
     * Notification info is read for every layout. The rest only runs in drawer layout or in the
     * global drawer process.
     */
    public final void loadAndBindAllApp() {
        final long startTimeload = LoadTimer.logStart("loadAndBindAllApp");
        TraceHelper.instance.beginTraceWithResult("readCommonAttributeFromDb");
        initAppNotificationInfo();
        TraceHelper.instance.endTraceInstance();
        if (!LauncherEnvironmentManager.getInstance().isDrawerLayout() && !LauncherApplication.isQuadeTixProcess()) {
            return;
        }
        TraceHelper.instance.beginTraceWithResult("LCM_init_initAppsUsageDataPresenter");
        AppsUsageDataPresenter.getInstance().init(context);
        TraceHelper.instance.endTraceInstance();
        TraceHelper.instance.beginTraceWithResult("initAllApps");
        readAppItems(systemAppItems, systemAppCloneItems, ctsAppItems);
        TraceHelper.instance.endTraceInstance();
        Logger.d("Launcher.LauncherLoadManager", "mSystemAppItems size= " + systemAppItems.size()
                + "; mSystemAppCloneItems size= " + systemAppCloneItems.size()
                + "; mAllApps size= " + allAppsItems.size());
        final int N = allAppsItems.size();
        TraceHelper.instance.beginTraceWithResult("Update public attributes");
        for (int i = 0; i < N; i++) {
            AppInfo item = allAppsItems.get(i);
            if (item != null) {
                CommonAttribute commonAttribute = findLayoutEntry(item.getAttribute().getComponentName(), item.getItemType());
                if (commonAttribute != null) {
                    item.setAppSpec(commonAttribute);
                }
            }
        }
        TraceHelper.instance.endTraceInstance();
        Logger.d("Launcher.LauncherLoadManager", "loadAndBindAllApp mAllApps size:" + allAppsItems.size());
        LauncherModel.getInstance(LauncherApplication.getInstance()).setAllAppViewItems(allAppsItems);
        // allAppFinishLoading is set after the model has received the list and the all-apps event
        // has been posted. resetAllApps then sees the finished state, although in drawer layout it
        // skips its refresh while a loader task is running.
        postAllAppsEvent();
        this.allAppFinishLoading = true;
        // Runs on the calling thread, so which maps get cleared follows the thread rule described
        // in resetAllApps.
        resetAllApps(false);
        // The end listener fires at most once per registration because it is nulled after the
        // call.
        LoadEndListener listener = loadEndListener;
        if (listener != null) {
            listener.onEnd();
            loadEndListener = null;
        }
        LoadTimer.logEnd("loadAndBindAllApp", startTimeload);
    }

    public void loadSystemAppOnApplicationStart() {
        Logger.d("Launcher.LauncherLoadManager", "loadSystemAppOnApplicationStart ");
        DataWorkerThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                TraceHelper.instance.beginTraceWithResult("loadSystemAppOnApplicationStart");
                // Skip-load is turned off while the system, clone and CTS app lists are read, and
                // turned back on afterwards. If any of these reads throws, the flag stays false.
                LauncherLoadManager.setSkipLoad(LauncherLoadManager.this, false);
                AppFilterHelper.init();
                LauncherLoadManager.readSystemApps(LauncherLoadManager.this);
                LauncherLoadManager.readCloneApps(LauncherLoadManager.this);
                OutOfTimeAppManager.getInstance().loadFromDatabase(LauncherLoadManager.getContext(LauncherLoadManager.this));
                LauncherLoadManager.this.loadCtsSystemAppItems();
                TraceHelper.instance.endTraceInstance();
                LauncherLoadManager.setSkipLoad(LauncherLoadManager.this, true);
                Logger.d("Launcher.LauncherLoadManager", "loadSystemAppOnApplicationStart end");
            }
        });
    }

    public void addSpecialAppToLauncher(boolean skipTipsCheck) {
        LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
        LauncherAppsHelper launcherApps = LauncherAppsHelper.getInstance(LauncherApplication.getInstance());
        Iterator<ComponentName> iterator = allActivityInfos.keySet().iterator();
        UserHandleCompat myUserHandleCompat = UserHandleCompat.getMyUser();
        Logger.d("Launcher.LauncherLoadManager", "activeFlagApps: " + AppActivateFlagManager.getInstance().getActivateFlags());
        // A copy of the unbound items, so adding the special apps does not change the model's own
        // list.
        VersionedList<ItemInfo> pendingItems = new VersionedList<>(model.getUnboundItems(true));

        while (iterator.hasNext()) {
            ComponentName cn = iterator.next();
            LauncherActivityWrapper info = launcherApps.getLauncherActivityInfo(cn, myUserHandleCompat);
            if (info != null) {
                ItemInfo itemInfo = new AppInfo(info, myUserHandleCompat, false, false, false);
                String packageName = cn.getPackageName();
                // Only the listed special activities pass this filter; every other component is
                // skipped.
                if (!LauncherSpecialConstants.cameraPacketActivity.equals(cn)
                        && !LauncherSpecialConstants.cameraPacketShortcutActivity.equals(cn)
                        && !LauncherSpecialConstants.pelsaLiaEmptyActivity.equals(cn)
                        && !LauncherSpecialConstants.interactionActivity.equals(cn)) {
                    continue;
                }
                boolean isChild = ChildAppOpenManager.getInstance().isChildAppPackage(packageName);
                // Install type is 2 for child-mode app packages and 1 for everything else.
                itemInfo.getAttribute().setInstallType(isChild ? 2 : 1);
                pendingItems.add(itemInfo);
            }
        }
        //Vivo Tips 可能默认放在其他屏
        if (!skipTipsCheck) {
            VersionedSparseArray<ItemInfo> itemCache = model.getItemCache();
            boolean isTipExistOnDesktop = false;
            // The scan does not stop at the first match. It also assumes every cached value is
            // non-null.
            for (int i = 0; i < itemCache.size(); i++) {
                ComponentName cn = itemCache.valueAt(i).getComponentName();
                if (cn != null && "com.vivo.Tips".equals(cn.getPackageName())) {
                    isTipExistOnDesktop = true;
                }
            }
            Logger.d("Launcher.LauncherLoadManager", "addSpecialAppToLauncher isTipExistOnDesktop:" + isTipExistOnDesktop);
            if (!isTipExistOnDesktop) {
                LauncherActivityWrapper info = launcherApps.getLauncherActivityInfo(LauncherSpecialConstants.tipsMainActivity, myUserHandleCompat);
                if (info != null) {
                    ItemInfo itemInfo = new AppInfo(info, myUserHandleCompat, false, false, false);
                    boolean isChild = ChildAppOpenManager.getInstance().isChildAppPackage("com.vivo.Tips");
                    itemInfo.getAttribute().setInstallType(isChild ? 2 : 1);
                    pendingItems.add(itemInfo);
                }
            }
        }

        if (!pendingItems.isEmpty()) {
            WidgetMessage widgetMessage = new WidgetMessage(2, LauncherMessage.Target.ALL);
            widgetMessage.setItems(null, pendingItems);
            widgetMessage.setCaller("bindExtraWorkspace");
            ResponsibilityChainManager.getInstance().sendRequest(widgetMessage);
        }
    }

    /**
     * Rebuilds the widget-package-to-app-label aliases from the current widget cache. Built-in
     * widget packages and widgets with no app package get no alias. Each alias uses the label of
     * the first activity found for the app package.
     */
    public final void loadWidgetList() {
        TraceHelper.instance.beginTraceWithResult("loadWidgetList");
        Logger.d("Launcher.LauncherLoadManager", "loadWidgetList start!");
        mPackageAliases.clear();
        widgetInfoMap.clear();
        widgetInfoMap.putAll(WidgetsModel.getInstance().getWidgetCacheMap());
        HashMap<String, BuildInInfo> buildInMap = LauncherEnvironmentManager.getInstance().getBuildInManager().getBuildInMap();
        for (WidgetCacheBean widgetInfo : getWidgetInfoList()) {
            String widgetPkg = widgetInfo.mPkgName;
            String appPkg = widgetInfo.mAppPkgName;
            if (!TextUtils.isEmpty(appPkg)) {
                if (buildInMap.containsKey(widgetPkg)) {
                    Logger.d("Launcher.LauncherLoadManager", "loadWidgetList " + widgetPkg + " is buildIn!");
                } else {
                    for (Map.Entry<ComponentName, LauncherActivityInfo> entry : allActivityInfos.entrySet()) {
                        if (entry.getKey() != null && appPkg.equals(entry.getKey().getPackageName())) {
                            LauncherActivityInfo info = entry.getValue();
                            if (info != null) {
                                // getLabel() is assumed non-null here.
                                String appName = info.getLabel().toString();
                                mPackageAliases.put(widgetPkg, appName);
                                Logger.d("Launcher.LauncherLoadManager", "loadWidgetList start : pkg =" + widgetPkg + ", name =" + appName);
                                break;
                            }
                        }
                    }
                }
            }
        }
        TraceHelper.instance.endTraceInstance();
        Logger.d("Launcher.LauncherLoadManager", "loadWidgetList: size = " + mPackageAliases.size());
    }

    public void resetAllApps(boolean isLayoutSwitch) {
        Logger.d("Launcher.LauncherLoadManager",
                "isLayoutSwitch= " + isLayoutSwitch + "; isDrawerLayoutStyle= " + LauncherEnvironmentManager.getInstance().isDrawerLayout()
                + "; mIsLoaderTaskRunning= " + isLoading + "; isAllAppFinishLoading()= " + isAllAppFinishLoading());
        // Which maps get cleared depends on the calling thread. On the data worker looper only the
        // raw activity-info maps are cleared. On any other thread the drawer lists and the
        // system/clone/CTS item maps are cleared instead. Calling from the wrong thread leaves the
        // other set untouched.
        if (Looper.myLooper() == DataWorkerThread.getInstance().getLooper()) {
            Logger.d("Launcher.LauncherLoadManager", "dataworker clear");
            this.ctsActivityInfos.clear();
            allActivityInfos.clear();
            cloneActivityInfos.clear();
            hiddenAppFlags.clear();
            pendingActivityInfos.clear();
        } else {
            Logger.d("Launcher.LauncherLoadManager", "allapp clear");
            allAppsItems.clear();
            ctsAppItems.clear();
            systemAppItems.clear();
            systemAppCloneItems.clear();
        }
        // In a non-drawer layout the refresh always runs. In drawer layout it runs only when no
        // loader task is active, and for a normal (non-switch) refresh only once all apps have
        // finished loading.
        if (!LauncherEnvironmentManager.getInstance().isDrawerLayout()) {
            clearAndRefresh(isLayoutSwitch);
        } else if (!isLayoutSwitch && !isLoading && isAllAppFinishLoading()) {
            clearAndRefresh(false);
        } else if (isLayoutSwitch && !isLoading) {
            clearAndRefresh(true);
        }
    }

    public final void notifyIThemeFirstScreenDrawn() {
        if (LauncherThemeServiceV2.getThemeCallback() != null) {
            try {
                Logger.d("Launcher.LauncherLoadManager", "notifyIThemeFirstScreenDrawn notify iTheme");
                LauncherThemeServiceV2.getThemeCallback().notifyFirstScreenDrawn();
                LauncherThemeServiceV2.setThemeCallback(null);
            } catch (RemoteException e) {
                Logger.w("Launcher.LauncherLoadManager", "notifyIThemeFirstScreenDrawn exception:" + e);
            }
        }
    }

    /**
     * Only the directlyBind path waits. It blocks the calling thread for up to 5000 ms on the draw
     * latch, then sleeps for one more display frame. The finally block marks the executor
     * completed even if the wait times out or is interrupted.
     */
    public final void awaitFirstScreenDrawEnd(boolean layoutSwitch, long startTime, boolean directlyBind) {
        if (directlyBind) {
            updateFoldersOnFirstScreenDrawn("directlyBind", true, layoutSwitch, startTime);
            try {
                // The await result is ignored, so a timeout proceeds the same way as a normal
                // count-down.
                drawLatch.await(5000L, TimeUnit.MILLISECONDS);
                Thread.sleep(DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance()));
            } catch (Exception e) {
                Logger.w("Launcher.LauncherLoadManager", "awaitFirstScreenDrawEnd exception:" + e);
            } finally {
                ViewOnDrawExecutor executor = this.viewOnDrawExecutor;
                if (executor != null) {
                    executor.markCompleted();
                }
            }
        }
    }

    public final void onFirstScreenDrawn(boolean notifyTheme) {
        Launcher launcher = Launcher.getInstance();
        // Only when switching from settings: waits 30 ms, then dismisses the loading dialog on the
        // UI handler.
        if (switchFromSetting && launcher != null) {
            Handler handler = launcher.getHandler();
            if (handler != null) {
                try {
                    Thread.sleep(30L);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            launcher.dismissSettingLoadingDialog();
                        }
                    });
                } catch (Exception e) {
                    Logger.e("Launcher.LauncherLoadManager", "onFirstScreenDrawn dissmissSettingLoadingDlg error");
                }
            }
        }
        // The theme callback is used once and then cleared, so it is notified at most once.
        // Dynamic icons are refreshed only when the theme is not being notified.
        if (notifyTheme) {
            notifyIThemeFirstScreenDrawn();
        }
        firstScreenDrawn = true;
        if (!notifyTheme) {
            DynamicIconUpdateManager.getInstance().updateDynamicIcons(true, true);
        }
    }

    public final void postAllAppsEvent() {
        if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
            // On devices whose level equals 1, the all-apps event is delayed by 4000 ms; otherwise
            // it is posted immediately.
            boolean delayed = LauncherEnvironmentManager.getInstance().getDeviceLevel() == 1;
            Launcher.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LauncherMessage message = new LauncherMessage(3, LauncherMessage.Target.ALLAPPS);
                    ResponsibilityChainManager.getInstance().sendRequest(message);
                }
            }, delayed ? 4000L : 0L);
        }
    }

    public void clearWorkerTasks() {
        BackgroundExecutor.getInstance().clearTasks();
        DataWorkerThread.getInstance().clearTasks();
        AllAppLoadingThread.getInstance().clearTasks();
    }

    /**
     * Sends every non-null pending folder to the workspace in a single message. containerInfos is
     * cleared even if every entry was null.
     */
    public void bindPendingWorkspaceItems() {
        if (containerInfos.size() > 0) {
            ArrayList<FolderInfo> list = new ArrayList<>();
            int size = containerInfos.size();
            for (int i = 0; i < size; i++) {
                FolderInfo info = containerInfos.valueAt(i);
                if (info != null) {
                    list.add(info);
                }
            }
            if (list.size() > 0) {
                ItemListMessage itemListMessage = new ItemListMessage(34, LauncherMessage.Target.WORKSPACE);
                itemListMessage.setItems(list);
                ResponsibilityChainManager.getInstance().sendRequest(itemListMessage);
            }
            containerInfos.clear();
        }
    }

    public final void prepareLoad() {}

    public final void bindHotseatItems(VersionedList<ItemInfo> itemList, boolean needClear) {
        long startTime = LoadTimer.logStart("bindHotseatItems:");
        if (itemList != null && !itemList.isEmpty()) {
            BindMessage bindWorkspaceHotseatItems = new BindMessage(1, LauncherMessage.Target.HOTSEAT);
            bindWorkspaceHotseatItems.setItems(itemList);
            bindWorkspaceHotseatItems.setNeedClear(needClear);
            ResponsibilityChainManager.getInstance().sendRequest(bindWorkspaceHotseatItems);
        }
        LoadTimer.logEnd("bindHotseatItems:", startTime);
    }

    public void clearWorkerTasks(String tag) {
        BackgroundExecutor.getInstance().clearTasks(tag);
        DataWorkerThread.getInstance().clearTasks(tag);
        AllAppLoadingThread.getInstance().clearTasks(tag);
    }

    public final void bindUndefineApps() {
        Logger.d("Launcher.LauncherLoadManager", "Bind undefine apps");
        VersionedList<ItemInfo> items = LauncherModel.getInstance(LauncherApplication.getInstance()).getUnboundItems(true);
        // Hidden and invalid items are dropped before binding. Nothing is sent if the list ends up
        // empty.
        AppFilterHelper.filterHiddenItems(items);
        AppFilterHelper.filterInvalidItems(items);
        if (!items.isEmpty()) {
            WidgetMessage widgetMessage = new WidgetMessage(2, LauncherMessage.Target.ALL);
            widgetMessage.setItems(null, items);
            widgetMessage.setCaller("bindUndefineApps");
            ResponsibilityChainManager.getInstance().sendRequest(widgetMessage);
        }
    }

    public void loadAppConfig() {
        appConfigState.load();
    }

    public final void bindClassicLauncherApps() {
        Logger.d("Launcher.LauncherLoadManager", "bindClassicLauncherApps");
        LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
        // Nothing is bound when there are no undefined items.
        if (model.getUndefineItems().size() <= 0) {
            Logger.d("Launcher.LauncherLoadManager", "bindClassicLauncherApps: no undefine item");
            return;
        }
        VersionedList<ItemInfo> items = UndefineItemInfoManager.getInstance().convertItems(model.getUndefineItems());
        VersionedList<ShortcutInfo> shortcutItems = model.getShortcutItems();
        VersionedList<ItemInfo> bindItems = new VersionedList<>();
        ArrayList<ComponentName> shortcutComponents = new ArrayList<>();
        try {
            if (shortcutItems != null) {
                for (int i = 0; i < shortcutItems.size(); i++) {
                    ItemInfo info = shortcutItems.get(i);
                    // Item types 40 and 41 collect the components of existing shortcuts. Matching
                    // undefined shortcuts are skipped if an item with the same deep-shortcut id
                    // already exists.
                    if (info != null && info.getIntent() != null && (info.getItemType() == 40 || info.getItemType() == 41)) {
                        ComponentName component = info.getIntent().getComponent();
                        if (component != null) {
                            shortcutComponents.add(component);
                        }
                    }
                }
            }
            int count = items.size();
            for (int i = 0; i < count; i++) {
                ItemInfo itemInfo = items.get(i);
                if (itemInfo != null) {
                    if (shortcutComponents.contains(itemInfo.getComponentName()) && itemInfo instanceof ShortcutInfo) {
                        ArrayList<ItemInfo> existingItems = model.getItemsByShortcutId(((ShortcutInfo) itemInfo).getDeepShortcutId());
                        if (existingItems != null && !existingItems.isEmpty()) {
                            continue;
                        }
                    }
                    // Deduplicates by deep-shortcut id within this batch. The loop is quadratic in
                    // the number of items bound, and a null id never counts as a duplicate.
                    boolean duplicated = false;
                    for (int j = 0; j < bindItems.size(); j++) {
                        ItemInfo info = bindItems.get(j);
                        if (info instanceof ShortcutInfo && itemInfo instanceof ShortcutInfo) {
                            Logger.d("Launcher.LauncherLoadManager",
                                    "((ShortcutInfo) info).getDeepShortcutId()= " + ((ShortcutInfo) info).getDeepShortcutId()
                                    + "; ((ShortcutInfo) itemInfo).getDeepShortcutId()= " + ((ShortcutInfo) itemInfo).getDeepShortcutId());
                            if (((ShortcutInfo) info).getDeepShortcutId() != null
                                    && ((ShortcutInfo) info).getDeepShortcutId().equals(((ShortcutInfo) itemInfo).getDeepShortcutId())) {
                                duplicated = true;
                            }
                        }
                    }
                    if (duplicated) {
                        Logger.d("Launcher.LauncherLoadManager", "duplicated: itemInfo= " + itemInfo);
                    } else {
                        Logger.d("Launcher.LauncherLoadManager", "bind undefine items: itemInfo= " + itemInfo);
                        bindItems.add(itemInfo);
                    }
                }
            }
            // The check is on items rather than bindItems, so a message can be sent with an empty
            // bind list.
            if (!items.isEmpty()) {
                WidgetMessage widgetMessage = new WidgetMessage(2, LauncherMessage.Target.ALL);
                widgetMessage.setItems(null, bindItems, false);
                widgetMessage.setCaller("bindClassicLauncherApps");
                ResponsibilityChainManager.getInstance().sendRequest(widgetMessage);
            }
        } catch (Exception e) {
            Logger.e("Launcher.LauncherLoadManager", "failed", e);
        }
    }
}

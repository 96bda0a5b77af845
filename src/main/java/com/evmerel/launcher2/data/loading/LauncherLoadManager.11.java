package com.evmerel.launcher2.data.loading;

import app.launcher.debug.CommonAttribute;
import app.launcher.debug.LauncherLoadDataCollection;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.net.Uri;

import androidx.collection.LongSparseArray;

import com.android.launcher3.util.DefaultDisplay;
import com.android.launcher3.util.PackageManagerHelper;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.cts.CtsUserManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.provider.LauncherProvider;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import launcher.message.LauncherMessage;
import launcher.message.WidgetMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.launcher.AllAppLoadingThread;
import app.launcher.DataWorkerThread;
import app.launcher.LauncherModel;

import app.collection.VersionedList;

import app.util3.CommonUtils2;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.LocaleIndexer;
import app.util3.SpProxy;
import app.util3.SpecialAiIconUtils;
import app.util3.TraceHelper;
import app.util3.ViewOnDrawExecutor;

import log2.LoadTimer;
import log2.Logger;
import app.grid.FailureReporter;
import app.uninstall2.AppExecutors;
import app.clone.CloneAppManager;
import app.launcher.base.ResponsibilityChainManager;
import outoftime.OutOfTimeAppManager;
import app.childmode.ChildAppOpenManager;
import app.launcher.compat.LauncherActivityWrapper;
import app.launcher.compat.LauncherAppsCompat2;
import app.workspace.table.TableManager;
import badge.PermissionAdapter;
import launcher.appflag.AppActivateFlagManager;
import widget.WidgetCacheBean;

public final class LauncherLoadManager {
    private static final String TAG = "Launcher.LoaderTask";
    private static final int MAX_LOAD_TIME = 10000;

    public LoaderTask mLoaderTask;
    public volatile boolean mIsLoading;
    public volatile boolean mIsAppReady;
    public ViewOnDrawExecutor mAppWidgetInfoHelper;
    public boolean mIsFirstLoad;
    public DrawLatch mFirstScreenSync;
    public LoadEndListener mLoadEndListener;
    public volatile Uri mContentUri;
    public boolean mIsPendingLoadAffectedLauncher;
    public boolean mIsPendingLoadAppWhenScreenOn;
    public boolean mIsDesktopSwitch;
    public final Object mLock = new Object();
    public volatile boolean mIsBindFinished = true;
    public volatile boolean mIsLayoutSwitch = false;
    public volatile boolean mIsPaused = false;
    public volatile boolean mIsDeferredLoad = false;
    public HashMap<ComponentName, PermissionAdapter> mComponentInfoMap = new HashMap<>();
    public HashMap<ComponentName, PermissionAdapter> mComponentInfoBackup = new HashMap<>();
    public LauncherLoadDataCollection mCacheData = new LauncherLoadDataCollection();
    public Runnable mPendingRunnable = null;
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> mSystemAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> mAllActivities = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> mLoadedAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> mWorkspaceAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> mCtsAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> mCloneAppItems = new ConcurrentHashMap<>();
    public final ArrayList<ItemInfo2> workspaceItems = new ArrayList<>();
    public final ArrayList<ItemInfo2> hotseatItems = new ArrayList<>();
    public final ArrayList<ItemInfo2> allAppItems = new ArrayList<>();
    public final LongSparseArray<FolderInfo> mFolderInfos = new LongSparseArray<>();
    public final LongSparseArray<FolderInfo> mPendingFolderInfos = new LongSparseArray<>();
    public final ArrayList<ItemInfo2> loadedItems = new ArrayList<>();
    public final ArrayList<ItemInfo2> mPendingItems = new ArrayList<>();
    public final ArrayList<ItemInfo2> containerItems = new ArrayList<>();
    public final ArrayList<ComponentName> mRemovedComponents = new ArrayList<>();
    public ArrayList<FolderInfo> mFolderList = new ArrayList<>();
    public final HashMap<String, ItemInfo2> mItemsByKey = new HashMap<>();
    public final HashMap<String, AppInfo> mWorkspaceItemsByKey = new HashMap<>();
    public VersionedList<AppInfo> mAllAppsItems = new VersionedList<>();
    public UserUnLockedBroadcast mUserUnlockedReceiver = null;
    public boolean mIsFbeAvailable = false;
    public ArrayList<ItemInfo2> mDeferredItems = new ArrayList<>();
    public boolean mHasLoaded = false;
    public ConcurrentHashMap<String, WidgetCacheBean> mDynamicIcons = new ConcurrentHashMap<>();
    public Context mContext;

    public interface LoadEndListener {
        /**
         * load end
         */
        void onEnd();
    }

    public class LoaderTask {
        public boolean mStopped;
        public boolean mIsFinishedLoading;
        public Locale mLocale;
        public boolean mIsAllAppsLoaded;
        public boolean mFbeLoading = false;

        /**
         * Removes fullscreen activities from both activity maps on the caller's thread. The backup
         * cache is pruned on the all-apps loading thread instead, so that removal can happen later
         * than the map removals.
         */
        public final void removeAppInSimpleStyle() {
            Logger.d(TAG, "removeAppInSimpleStyle");
            //remove problem system app in simple style
            for (ComponentName component : LauncherSpecialConstants.fullscreenActivities) {
                if (getSystemAppItems(LauncherLoadManager.this) != null
                        && getSystemAppItems(LauncherLoadManager.this).containsKey(component)) {
                    getSystemAppItems(LauncherLoadManager.this).remove(component);
                }
                if (getAllActivities(LauncherLoadManager.this) != null
                        && getAllActivities(LauncherLoadManager.this).containsKey(component)) {
                    getAllActivities(LauncherLoadManager.this).remove(component);
                }
                AllAppLoadingThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (getAppCacheBackup(LauncherLoadManager.this) != null
                                && getAppCacheBackup(LauncherLoadManager.this).containsKey(component)) {
                            getAppCacheBackup(LauncherLoadManager.this).remove(component);
                        }
                    }
                });
            }
        }

        /**
         * Does nothing when the list is null or empty. The target table depends on isHotseat. A
         * delete failure is logged, not thrown.
         */
        public final void removeIllegalItems(ArrayList<Long> removeItems, boolean isHotseat) {
            if (removeItems == null || removeItems.isEmpty()) {
                return;
            }
            ContentResolver resolver = LauncherApplication.getInstance().getContentResolver();
            final Uri contentUri = (isHotseat ? TableManager.getCurrentHotseatTable() : TableManager.getCurrentWorkspaceTable()).getUri();
            //remove illegal items
            if (removeItems.size() > 0) {
                String sql = CommonUtils2.toInClause("_id", removeItems);
                Logger.i2(TAG, "removeIllegalItems sql:" + sql);
                try {
                    resolver.delete(contentUri, sql, null);
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage(), e);
                }
            }
        }

        /**
         * Each remaining keyed item is deleted from the current workspace table by its id, and
         * from the drawer table by its flattened intent component and type. Entries with a null
         * key or value are skipped. The map is always cleared at the end, even when empty.
         */
        public final void removeUnusedDownloadItems(ContentResolver resolver) {
            Logger.d(TAG, "removeUnusedDownloadInLauncher no check items size : " + getItemsByKey(LauncherLoadManager.this).size());
            if (getItemsByKey(LauncherLoadManager.this).size() > 0) {
                for (Map.Entry<String, ?> entry : getItemsByKey(LauncherLoadManager.this).entrySet()) {
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    AppInfo info = (AppInfo) entry.getValue();
                    //not found uninstalled dynamic items, to remove
                    resolver.delete(TableManager.getCurrentWorkspaceTable().getItemUri(info.getItemId()), null, null);
                    //remove from drawer table
                    resolver.delete(TableManager.getDrawerTable().getUri(),
                            "intent=? AND itemType=?",
                            new String[]{info.getAttribute().getIntentComponent().flattenToString(),
                                    String.valueOf(info.getType())});
                }
            }
            getItemsByKey(LauncherLoadManager.this).clear();
        }

        /**
         * Returns false only when the Launcher instance exists, has never been resumed, and the
         * environment is not ready. In every other case, including a null Launcher, it returns
         * true.
         */
        public final boolean shouldWaitFirstScreen() {
            boolean shouldWaitFirstScreen = true;
            if (Launcher.getInstance() != null && !(Launcher.getInstance().hasBeenResumed())) {
                if (!(LauncherEnvironmentManager.getInstance().isEnvironmentReady())) {
                    shouldWaitFirstScreen = false;
                }
            }
            return shouldWaitFirstScreen;
        }

        /**
         * Posts the load onto the data worker thread so the caller never blocks. Stale package
         * data is dropped first, synchronously, so the posted task starts from a cleared state.
         * The hash code is captured here so log lines from a later task can be matched to the call
         * that scheduled it.
         */
        public void startLoading() {
            DataWorkerThread workerThread = DataWorkerThread.getInstance();
            LauncherLoadManager.this.removeDataForPackage("startLoading");
            final int loaderHash = hashCode();
            final Runnable task = new Runnable() {
                public void run() {
                    final long logStart = LoadTimer.logStart("startLoading");
                    TraceHelper.INSTANCE.beginTraceWithResult("loader_startLoading");
                    CtsUserManager.getInstance().updateCtsUser("loader_startLoading");
                    Logger.d(TAG, "mStopped:" + LoaderTask.isStopped(LoaderTask.this) + ",mIsLayoutSwitch:"
                            + LoaderTask.isLayoutSwitch(LoaderTask.this) + ", hashcode:" + loaderHash);
                    // The stop check runs under the task's monitor, the same lock that
                    // stopLocked() takes. A stop request therefore either lands before this check
                    // or waits until it is done, never in between.
                    synchronized (LoaderTask.this) {
                        if (LoaderTask.isStopped(LoaderTask.this)) {
                            ArrayList<?> mDBScreens = mCacheData.getDbScreens();
                            Logger.e(TAG, "mDBScreens" + mDBScreens.isEmpty());
                            // A stopped task whose cached DB screen list is empty during a layout
                            // switch has no screens to show. It reports the error and kills its
                            // own process after 50 ms, so the report can be queued before the
                            // process dies.
                            if (mDBScreens.isEmpty() && LoaderTask.isLayoutSwitch(LoaderTask.this)) {
                                FailureReporter.reportLauncherLoadingError(" ", "launcher_load_db_screen_empty");
                                AppExecutors.schedule(new Runnable() {
                                    @Override
                                    public void run() {
                                        LauncherUtilities.killProcess(android.os.Process.myPid(), "Screen Data error");
                                    }
                                }, 50);
                            }
                            TraceHelper.INSTANCE.endTraceInstance();
                            return;
                        }
                    }
                    CloneAppManager.getInstance().loadCloneUserId(getContext(LauncherLoadManager.this));

                    setLoading(LauncherLoadManager.this, true);

                    // A layout switch rebinds the workspace from what is already loaded and
                    // returns early. The flag is cleared first so the next startLoading runs a
                    // full load. Each early return must end the trace itself, because these paths
                    // skip the shared endTraceInstance at the bottom.
                    if (LoaderTask.isLayoutSwitch(LoaderTask.this)) {
                        LoaderTask.setLayoutSwitch(LoaderTask.this, false);
                        LoaderTask.this.bindWorkspaceQuick("layout-switch", true, false);
                        LoaderTask.setLoadFinished(LoaderTask.this, true);
                        LauncherModel.getInstance(LauncherApplication.getInstance()).refreshWidgetCells();
                        LauncherLoadManager.this.releaseAll();
                        TraceHelper.INSTANCE.endTraceInstance();
                        return;
                    }
                    // When isUnlocked() holds, both kinds of responsibility-chain items are
                    // removed before the quick rebind. This path also returns without reloading
                    // app data.
                    if (isUnlocked(LauncherLoadManager.this)) {
                        ResponsibilityChainManager.getInstance().removeFirstKindItems();
                        ResponsibilityChainManager.getInstance().removeSecondKindItems();
                        LoaderTask.this.bindWorkspaceQuick("folder-switch", false, true);
                        LoaderTask.setLoadFinished(LoaderTask.this, true);
                        LauncherLoadManager.this.releaseAll();
                        TraceHelper.INSTANCE.endTraceInstance();
                        return;
                    }
                    // Everything below this point is the full load path. It is reached only when
                    // neither early return above was taken.
                    setFirstLoad(LauncherLoadManager.this, false);
                    // Overflow icons are cleared only after the previous bind has finished. A
                    // failure here is logged and swallowed, so it can never abort the load.
                    if (isBindFinished(LauncherLoadManager.this)) {
                        try {
                            invokeClearOverflowIcons(LauncherLoadManager.this);
                        } catch (Exception e) {
                            Logger.e(TAG, "checkAndClearOrverFlowView", e);
                        }
                    }
                    LauncherModel.getInstance(getContext(LauncherLoadManager.this)).clear();
                    if (LauncherLoadManager.this.isFolderModeChanged()) {
                        ResponsibilityChainManager.getInstance().removeFirstKindItems();
                        ResponsibilityChainManager.getInstance().removeSecondKindItems();
                    }
                    setPackageManagerHelper(LauncherLoadManager.this, new PackageManagerHelper(getContext(LauncherLoadManager.this)));
                    // Safe mode turns on deferred loading. The helper has to be created first,
                    // because the safe-mode check is read from it.
                    setDeferredLoad(LauncherLoadManager.this, getPackageManagerHelper(LauncherLoadManager.this).isSafeMode());
                    Logger.d(TAG, "start--mIsSafeMode:" + isDeferredLoad(LauncherLoadManager.this));
                    try {
                        Logger.d(TAG, "startLoading system app load in application: " + isSkipLoad(LauncherLoadManager.this)
                                + ", mSystemAppItems.size = " + getSystemAppItems(LauncherLoadManager.this).size());
                        // The full app load runs unless skipping is allowed and system apps are
                        // already cached. If the cache is empty, it loads anyway, so a skip flag
                        // never leaves the app list empty. The system-apps-only fallback runs only
                        // when the environment enables it.
                        if (!isSkipLoad(LauncherLoadManager.this) || getSystemAppItems(LauncherLoadManager.this).isEmpty()) {
                            loadAppItems(LauncherLoadManager.this);
                            loadAppData(LauncherLoadManager.this);
                            OutOfTimeAppManager.getInstance().loadFromDatabase(getContext(LauncherLoadManager.this));
                            LauncherLoadManager.this.loadCtsSystemAppItems();
                            LocaleIndexer.getInstance().onLanguageChanged("startLoading");
                        } else if (LauncherEnvironmentManager.getInstance().isSystemAppLoadEnabled()) {
                            LoaderTask.loadSystemAppsOnly(LoaderTask.this);
                        }
                        // The all-apps flag is reset before the bind is posted. onAllAppsBound
                        // then runs on the all-apps loading thread after bindAllApps, so readers
                        // of the flag see false until the bind completes.
                        setAllAppsLoaded(LauncherLoadManager.this, false);
                        AllAppLoadingThread.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d(TAG, "start bindAllApp");
                                getSparseItems(LauncherLoadManager.this).bindAllApps();
                                onAllAppsBound(LauncherLoadManager.this);
                            }
                        });
                        mCacheData.refreshIfNeeded();
                        LoaderTask.finishLoadingState(LoaderTask.this);
                        LauncherLoadManager.setRefreshing(LauncherLoadManager.this, true);
                    } catch (SQLiteBlobTooBigException e) {
                        Logger.e(TAG, "SQLiteBlobTooBigException:", e);
                        FailureReporter.reportLauncherLoadingError(FailureReporter.stackTraceToString(e), "launcher_load_sq_blob_too_big");
                    } catch (Exception e) {
                        Logger.d(TAG, "Loader cancelled", e);
                        FailureReporter.reportLauncherLoadingError(FailureReporter.stackTraceToString(e), "launcher_load_exception");
                        AppExecutors.schedule(new Runnable() {
                            @Override
                            public void run() {
                                LauncherUtilities.killProcess(android.os.Process.myPid(), "Loader cancelled");
                            }
                        }, 50);
                    }
                    LoadTimer.logEnd("startLoading", logStart);
                    TraceHelper.INSTANCE.endTraceInstance();
                }
            };
            // When ADB is enabled and the shared preferences still report a first load, the task
            // is held back by MAX_LOAD_TIME (10000 ms) instead of running at once. Otherwise it is
            // queued straight away.
            if (CtsUserManager.getInstance().isAdbEnabled() && SpProxy.isFirstLoad(true)) {
                workerThread.postDelayed(task, MAX_LOAD_TIME);
            } else {
                workerThread.post(task);
            }
        }

        /**
         * Sorts an item into a bind list by its priority value. Each branch checks contains()
         * first, so adding the same item twice is a no-op. Null is ignored. A priority that
         * matches no branch, for example -500, is silently dropped.
         */
        public final void addToBindList(ItemInfo2 info) {
            if (info == null) {
                return;
            }
            // Hotseat items, priority -101, also go into the overflow list. The duplicate check
            // covers only hotseatItems, so the overflow list gets an entry only when the hotseat
            // list does.
            if (info.getPriority() == -101L) {
                if (hotseatItems.contains(info)) {
                    return;
                }
                hotseatItems.add(info);
                getOverflowItems(LauncherLoadManager.this).add(info);
                return;
            }
            if (info.getPriority() == -107L) {
                if (allAppItems.contains(info)) {
                    return;
                }
                allAppItems.add(info);
                return;
            }
            // Both -100 and -999 go into workspaceItems.
            if (info.getPriority() == -100L || info.getPriority() == -999L) {
                if (workspaceItems.contains(info)) {
                    return;
                }
                workspaceItems.add(info);
                return;
            }
            if (info.getPriority() >= 0) {
                if (loadedItems.contains(info)) {
                    return;
                }
                loadedItems.add(info);
                return;
            }
            // Any priority at or below -2000 counts as a container item.
            if (info.getPriority() <= -2000L) {
                Logger.d(TAG, "addToBindList container component info=" + info);
                if (containerItems.contains(info)) {
                    return;
                }
                containerItems.add(info);
            }
        }

        /**
         * Tells the task to stop.
         */
        public synchronized void stopLocked() {
            Logger.d(TAG, "stopLocked... hashcode=" + hashCode());

            mStopped = true;
            mFbeLoading = false;
            this.notify();
        }

        /**
         * Waits at most 5000 ms for the first screen latch, then sleeps one display frame so the
         * last draw can land. The workspace loader is finished in finally, so it is released even
         * on timeout or interrupt.
         */
        public final void awaitFirstScreenEnd() {
            try {
                getLoadTask(LauncherLoadManager.this).await(5000, TimeUnit.MILLISECONDS);
                Thread.sleep(DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance()));
            } catch (Exception e) {
                Logger.e(TAG, "awaitFirstScreenEnd exception:" + e);
            } finally {
                if (getWorkspaceLoader(LauncherLoadManager.this) != null) {
                    getWorkspaceLoader(LauncherLoadManager.this).finish();
                }
            }
        }

        /**
         * A new latch is installed on every call, even when not waiting. A bind is requested only
         * when waiting, with -1 as the last argument.
         */
        public final void syncFirstScreenItems(ArrayList<ItemInfo2> items) {
            boolean shouldWait = shouldWaitFirstScreen();
            Logger.d(TAG, "syncFirstScreenItem--->shouldWait:" + shouldWait);
            setLoadTask(LauncherLoadManager.this, new DrawLatch(items, shouldWait));
            if (shouldWait) {
                requestBind(LauncherLoadManager.this, "loadAndBind", false, false, -1L);
            }
        }

        /**
         * Adds the app items that are not yet on the workspace.
         */
        public final void bindExtraWorkspace() {
            final long t = LoadTimer.logStart("bindExtraWorkspace");

            if (LauncherLoadManager.this.isAppListReady()) {
                onAppListReady(LauncherLoadManager.this);
                LauncherLoadManager.this.setBindFinished(false);
            }

            SpecialAiIconUtils.refreshAiWidgetExist();
            // When the extra workspace is skipped, only special apps may be added. The
            // overflow-loading flag is reset, and the method returns before building any items.
            if (LauncherEnvironmentManager.getInstance().isExtraWorkspaceSkipped()) {
                if (LauncherEnvironmentManager.getInstance().shouldAddSpecialApps()) {
                    addSpecialAppToLauncher(isLoadingOverflow(LauncherLoadManager.this));
                }
                setLoadingOverflow(LauncherLoadManager.this, false);
                onExtraWorkspaceSkipped(LauncherLoadManager.this);
                return;
            }
            Logger.d(TAG, "Bind Extra Workspace mSystemAppItems:" + getSystemAppItems(LauncherLoadManager.this).size());
            final LauncherModel launcherModel = LauncherModel.getInstance(LauncherApplication.getInstance());
            LauncherAppsCompat2 launcherAppsCompat = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance());

            Iterator<ComponentName> iterator = getSystemAppItems(LauncherLoadManager.this).keySet().iterator();
            UserHandleCompat currentUser = UserHandleCompat.getMyUser();
            LauncherProvider launcherProvider = LauncherEnvironmentManager.getInstance().getLauncherProvider();
            // A null provider counts as not a first load.
            boolean isFirstLoad = launcherProvider != null ? launcherProvider.isFirstLoad() : false;
            Map<String, Integer> activeFlagApps = AppActivateFlagManager.getInstance().takeActivateFlags();
            Logger.d(TAG, "activeFlagApps: " + activeFlagApps);
            Logger.d(TAG, "isFirstLoad: " + isFirstLoad);

            // Starts from a copy of the model's pending items. The apps found below are appended
            // to it.
            VersionedList appInfos = new VersionedList(launcherModel.getPendingItemsCopy(true));

            // A setting value of 0 hides the matching special activity, so the loop skips it.
            boolean isDeformHide = launcherModel.getDeformSwitch() == 0;
            boolean isInteractHide = launcherModel.getDeformSetting() == 0;
            for (; iterator.hasNext(); ) {
                ComponentName componentName = iterator.next();
                LauncherActivityWrapper launcherActivityInfo = launcherAppsCompat.getLauncherActivityInfo(componentName, currentUser);
                if (launcherActivityInfo == null) {
                    continue;
                }
                ItemInfo2 info = new AppInfo(launcherActivityInfo, currentUser, false, false, false);


                String packageName = componentName.getPackageName();
                if (LauncherSpecialConstants.pelsaLiaEmptyActivity.equals(componentName) && isDeformHide) {
                    Logger.d(TAG, "workspace delete deform");
                    continue;
                }
                if (LauncherSpecialConstants.interactionActivity.equals(componentName) && isInteractHide) {
                    Logger.d(TAG, "workspace delete interact");
                    continue;
                }
                boolean isChildMode = ChildAppOpenManager.getInstance().isChildAppPackage(packageName);
                info.getAttribute().setAppType(isChildMode ? 2 : 1);
                // On first load every app gets kind 0. Otherwise an explicit activate flag wins.
                // Failing that, kind 1 is set unless the package's activated flag equals that one
                // specific package name. In that case the kind is left unchanged.
                if (isFirstLoad) {
                    info.setAttributeKind(0);
                } else if (activeFlagApps.containsKey(packageName) && activeFlagApps.get(packageName) != null) {
                    info.setAttributeKind(activeFlagApps.get(packageName));
                } else if (!"com.vivo.easyshare".equals(AppActivateFlagManager.getActivatedPackageFlag(getContext(LauncherLoadManager.this), componentName.getPackageName()))) {
                    info.setAttributeKind(1);
                }
                CommonAttribute commonAttribute = getCommonAttribute(LauncherLoadManager.this, componentName, info.getType());
                if (commonAttribute != null) {
                    info.setAppSpec(commonAttribute);
                }
                appInfos.add(info);
            }

            for (Iterator<ComponentName> iterator1 = getLoadedAppItems(LauncherLoadManager.this).keySet().iterator(); iterator1.hasNext(); ) {
                ComponentName componentName = iterator1.next();
                // The user handle is taken from each loaded entry, so apps of other profiles
                // resolve under their own user. Components that no longer resolve are skipped.
                UserHandleCompat user = UserHandleCompat.fromUserHandle(getLoadedAppItems(LauncherLoadManager.this).get(componentName).getUser());
                if (user != null) {
                    Logger.d(TAG, "ctsUser " + " " + user.getUserHandle());
                }
                LauncherActivityWrapper launcherActivityInfo = launcherAppsCompat.getLauncherActivityInfo(componentName, user);
                if (launcherActivityInfo == null) {
                    continue;
                }
                ItemInfo2 info = new AppInfo(launcherActivityInfo, user, false, false, false);
                appInfos.add(info);
            }

            Iterator<ComponentName> iterator2 = getWorkspaceAppItems(LauncherLoadManager.this).keySet().iterator();
            UserHandleCompat cloneUser = CloneAppManager.getInstance().getCloneUserHandle();
            for (; iterator2.hasNext(); ) {
                ComponentName componentName = iterator2.next();
                // Workspace app items are resolved under the clone user. They are skipped when
                // that user is null or the activity is not found.
                LauncherActivityWrapper launcherActivityInfo = launcherAppsCompat.getLauncherActivityInfo(componentName, cloneUser);
                if (launcherActivityInfo == null || cloneUser == null) {
                    continue;
                }
                ItemInfo2 info = new AppInfo(launcherActivityInfo, cloneUser, false, true, false);
                String packageName = componentName.getPackageName();
                boolean isChildMode = ChildAppOpenManager.getInstance().isChildAppPackage(packageName);
                info.getAttribute().setAppType(isChildMode ? 2 : 1);

                CommonAttribute commonAttribute = getCommonAttribute(LauncherLoadManager.this, componentName, info.getType());
                if (commonAttribute != null) {
                    info.setAppSpec(commonAttribute);
                }
                appInfos.add(info);
            }
            Logger.d(TAG, "download item not in launcher size is " + getWorkspaceItemsByKey(LauncherLoadManager.this).size());
            for (Map.Entry<String, ?> entry : getWorkspaceItemsByKey(LauncherLoadManager.this).entrySet()) {
                AppInfo info = (AppInfo) entry.getValue();
                appInfos.add(info);
                Logger.d(TAG, "need add occupied items: " + info);
            }
            // The occupied items are consumed once. The map is cleared so a later bind does not
            // add them again.
            getWorkspaceItemsByKey(LauncherLoadManager.this).clear();
            SpecialAiIconUtils.addCopilotIconIfNeeded(appInfos);
            Logger.d(TAG, "need add occupied items size = " + appInfos.size());

            // A message is sent only when there is something to add. Type 2 goes to every target.
            if (!appInfos.isEmpty()) {
                WidgetMessage message = new WidgetMessage(2, LauncherMessage.Target2.ALL);
                message.setPayload(null, appInfos);

                message.setDebugTag("bindExtraWorkspace#2");

                ResponsibilityChainManager.getInstance().sendRequest(message);
            }

            LoadTimer.logEnd("bindExtraWorkspace", t);
        }
    }
}

package com.evmerel.launcher2.data.loading;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.ViewTreeObserver;

import androidx.collection.LongSparseArray;
import allapps.controller.AllAppSuggestionsManager;
import app.launcher.base.ResponsibilityChainManager;
import app.collection.IterableSparseArray;
import app.collection.VersionedList;
import app.collection.VersionedSparseArray;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.cts.CtsUserManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.ScreenInfo2;
import com.evmerel.launcher2.data.info.WidgetInfo3;
import com.evmerel.launcher2.data.provider.LauncherProvider;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.TipsManager;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetManager;
import app.launcher.compat.LauncherActivityWrapper;
import app.launcher.AllAppLoadingThread;
import app.launcher.DataWorkerThread;
import app.launcher.LauncherModel;
import app.launcher.debug.CommonAttribute;
import app.launcher.debug.LauncherLoadDataCollection;
import app.launcher.debug.LoadTimeRecord;
import app.grid.GridOccupancy;
import app.iconcache.BitmapCache;
import app.iconcache.IconCache;
import iconstyle.IconStyleChangeTask;
import app.launcher.layout.LayoutSwitchManager;
import app.loading.FirstLoadingPopWindow;
import log2.Logger;
import message.BindScreenTask;
import launcher.message.LauncherMessage;
import launcher.message.ReplaceWidgetRequest;
import launcher.search.SearchShortCutAndWidgetManager;
import app.launcher.style.PelsaLiaManager;
import app.suggest.widget.SugWidgetRefreshControl;
import sysutil.SystemServices;
import app.util3.LauncherUtilities;
import util.LoadMonitor;
import app.util3.LocaleIndexer;
import app.util3.TraceHelper;
import widgetcache.WidgetCacheBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class LauncherLoadManager {
    private static final String TAG = "Launcher.LauncherLoadManager";

    public Context context;
    public final Object lock = new Object(); // Lock for loading state.

    public LoaderTask loaderTask;

    public DrawLatch bindTask;
    public DrawLatch firstScreenSync;
    public LoadMonitor loadMonitor;

    public volatile boolean appListReady;
    public Runnable pendingRunnable = null;

    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> allActivities =
            new ConcurrentHashMap<ComponentName, LauncherActivityInfo>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> systemActivities =
            new ConcurrentHashMap<ComponentName, LauncherActivityInfo>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> disabledActivityInfos =
            new ConcurrentHashMap<ComponentName, LauncherActivityInfo>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> cachedActivityInfos =
            new ConcurrentHashMap<ComponentName, LauncherActivityInfo>();

    public HashMap<ItemInfo2, Integer> itemIndexMap = new HashMap<ItemInfo2, Integer>();

    public boolean isFirstLoad;

    public volatile boolean canLoad = true;

    public final IterableSparseArray<GridOccupancy> componentIconCache =
            new IterableSparseArray<GridOccupancy>();
    public volatile boolean dataLoaded = false;
    public volatile boolean isLoading;
    public volatile boolean folderSwitching = false;
    public volatile boolean allAppFinishLoading = false;
    public boolean bindPending;
    public boolean bindPaused;
    public boolean desktopSwitch;
    public LauncherLoadDataCollection dataCache = new LauncherLoadDataCollection();
    public volatile Uri favoritesUri;

    // The workspace model collection.
    public final ArrayList<ItemInfo2> workspaceItems = new ArrayList<ItemInfo2>();
    public final ArrayList<ItemInfo2> hotseatItems = new ArrayList<ItemInfo2>();
    public final ArrayList<ItemInfo2> allAppItems = new ArrayList<ItemInfo2>();
    public final LongSparseArray<FolderInfo> folderInfos = new LongSparseArray<FolderInfo>();
    public final LongSparseArray<FolderInfo> cloneFolderItems = new LongSparseArray<FolderInfo>();
    public final LongSparseArray<FolderInfo> containerInfos = new LongSparseArray<FolderInfo>();
    public final ArrayList<ItemInfo2> loadedItems = new ArrayList<ItemInfo2>();
    public final LongSparseArray<ComponentGroupInfo> appWidgetInfos = new LongSparseArray<ComponentGroupInfo>();
    public final ArrayList<ItemInfo2> containerItems = new ArrayList<ItemInfo2>();

    // Callback after all data is loaded.
    public LoadEndListener loadEndListener;

    public final ArrayList<ComponentName> appComponents = new ArrayList<ComponentName>();
    public final ArrayList<ComponentName> pendingComponents = new ArrayList<ComponentName>();

    // Launcher folder data collection.
    public ArrayList<FolderInfo> folderList = new ArrayList<FolderInfo>();

    public final HashMap<String, ItemInfo2> itemsByKey = new HashMap<String, ItemInfo2>();
    public final HashMap<String, AppInfo> appsByKey = new HashMap<String, AppInfo>();

    public UserUnLockedBroadcast userUnlockedReceiver = null;

    public final HashMap<String, CommonAttribute> appInfoCache2 = new HashMap<>();
    public ConcurrentHashMap<String /* pkg */, WidgetCacheBean> dynamicIconMap =
            new ConcurrentHashMap<>();
    public HashMap<String, String> mPackageAliases = new HashMap<String, String>();
    public volatile boolean hasNewItems = false;

    public final void registerUserUnlockReceiver() {
        Logger.d(TAG, "register Receiver");
        Context context = LauncherApplication.getInstance();
        if (userUnlockedReceiver == null) {
            userUnlockedReceiver = new UserUnLockedBroadcast();
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_USER_UNLOCKED);
                filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
                // The receiver runs on the data worker handler, not the main thread; a
                // registration failure is logged, and the receiver field stays set so it is not
                // retried.
                context.registerReceiver(userUnlockedReceiver, filter, null,
                        DataWorkerThread.getInstance().getHandler(), Context.RECEIVER_EXPORTED);
            } catch (Exception e) {
                Logger.w(TAG, "registerReceiver e : ", e);
            }
        }
    }

    // Clears cached attributes, refreshes app titles after a language change and notifies the launcher.
    public final void clearAndRefresh(boolean refresh) {
        boolean isLanguageChanged = LocaleIndexer.getInstance().isLocaleChanged();
        final boolean clearWallpaper = refresh;
        Logger.d(TAG, "clearAndreFresh= " + clearWallpaper + ", isLanguageChanged:"
                + isLanguageChanged);
        hasNewItems = false;

        appInfoCache2.clear();

        if (isLanguageChanged) {
            VersionedList<AppInfo> apps = LauncherModel.getInstance(
                    LauncherApplication.getInstance()).getAllAppViewItemList();
            for (int i = 0; i < apps.size(); i++) {
                AppInfo appInfo = apps.get(i);
                if (null != appInfo) {
                    appInfo.onLanguageChanged();
                }
            }
        }
        AllAppSuggestionsManager.getInstance().init3(isLanguageChanged);
        // Caches and titles are refreshed even when no launcher exists; only the presenter
        // notification is skipped.
        if (null == Launcher.getInstance() || null == Launcher.getInstance().getHandler()) {
            return;
        }

        Launcher.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (Launcher.getInstance() != null) {
                    Launcher.getInstance().notifyPresenterVisible(clearWallpaper);
                }
            }
        });
    }

    public void removePendingRequest(String pkgName) {
        if (dynamicIconMap != null) {
            dynamicIconMap.remove(pkgName);
        }
    }

    // Clears data collected during workspace binding.
    public final void clearBindData() {
        Logger.d(TAG, "clearBindDate");
        workspaceItems.clear();
        hotseatItems.clear();
        folderInfos.clear();
        loadedItems.clear();
        containerItems.clear();
        allAppItems.clear();
    }

    // Replaces a single-item folder with its contained item.
    public void replaceFolderWithFinalItem(FolderInfo folderInfo, boolean isAdd) {
        // Only the first content item is promoted; an empty folder leaves everything unchanged.
        ItemInfo2 finalItem = folderInfo.contents.getOrNull(0);
        if (finalItem == null) {
            return;
        }
        Logger.d(TAG, "replaceFolderWithFinalItem finalItem = " + finalItem.getTitle());
        ItemLocation folderLoc = folderInfo.getLocation();
        // The item's location is cloned and given the folder's cell, screen and container with a
        // 1x1 span, so a multi-span item shrinks to one cell when it takes the folder's place.
        final ItemLocation itemLoc = finalItem.getLocation().clone();
        itemLoc.setCellX(folderLoc.getCellX());
        itemLoc.setCellY(folderLoc.getCellY());
        itemLoc.setSpanX(1);
        itemLoc.setSpanY(1);
        itemLoc.setScreenId(folderLoc.getScreenId(), 0L);
        itemLoc.setContainer(folderLoc.getContainer(), 0L);
        finalItem.updateLocation(context, itemLoc);
        if (isAdd) {
            // -101 is the hotseat container.
            if (folderInfo.getContainer() == -101L) {
                hotseatItems.add(finalItem);
            } else {
                workspaceItems.add(finalItem);
            }
        }
    }

    /**
     * Clears all cached data.
     */
    public final void clearAllData() {
        Logger.d(TAG, "clear data.");
        componentIconCache.clear();
        appComponents.clear();
        pendingComponents.clear();
        folderList.clear();
        itemsByKey.clear();
        appsByKey.clear();
        // clearBindData runs as part of this, so clearing everything also empties the bind lists.
        clearBindData();
        cloneFolderItems.clear();
        containerInfos.clear();
    }

    /**
     * Refreshes the provider info of the given widgets and requests their replacement on the workspace.
     * 
     * @param widgetMap Map of widget items.
     */
    public void handleWidgetReplace(HashMap<ItemInfo2, Integer> widgetMap) {
        Logger.d(TAG, "handleWidgetReplace:" + widgetMap + ", size:" + widgetMap.size());
        // An empty map sends no replace request. A failure while refreshing provider info is
        // logged, and the request is still sent for every key.
        if (widgetMap.size() > 0) {
            AppWidgetManager manager = SystemServices.getAppWidgetManager();
            try {
                Set<ItemInfo2> itemSets = widgetMap.keySet();
                for (ItemInfo2 itemInfo : itemSets) {
                    if (itemInfo instanceof WidgetInfo3) {
                        WidgetInfo3 info = (WidgetInfo3) itemInfo;
                        info.setProviderInfo(manager.getAppWidgetInfo(info.getAppWidgetId()));
                        info.onProviderChanged();
                    }
                }
            } catch (Exception e) {
                Logger.w(TAG, "replaceWidgetForFbe" + e);
            }
            ReplaceWidgetRequest request = new ReplaceWidgetRequest(
                    33, LauncherMessage.Target2.WORKSPACE);
            request.setItems(
                    new ArrayList<ItemInfo2>(widgetMap.keySet()));
            request.setReason("replaceWidgetForFbe");
            ResponsibilityChainManager.getInstance().sendRequest(request);
        }
    }

    public WidgetInfo3 convertToAppWidgetInfo(final LauncherActivityViewInfo info) {
        final int widgetId = LauncherEnvironmentManager.getInstance().getAppWidgetHostId();
        AppWidgetHost widgetHost = new AppWidgetHost(context, widgetId);
        final int appWidgetId = widgetHost.allocateAppWidgetId();

        boolean success = SystemServices.getAppWidgetManager()
                .bindAppWidgetIdIfAllowed(appWidgetId, info.getProvider());
        Logger.d(TAG, "convert2AppWidgetInfoAndLoad  bindAppWidgetIdIfAllowed " + success);

        final WidgetInfo3 launcherAppWidgetInfo = new WidgetInfo3(info, appWidgetId);

        final ContentResolver cr = LauncherApplication.getInstance().getContentResolver();
        ContentValues values = new ContentValues();
        // The favorites row is rewritten as item type 20 with the widget's component and new id;
        // the returned WidgetInfo3 is produced whether or not binding succeeded.
        values.put("itemType", Integer.valueOf(20));
        values.put("intent", launcherAppWidgetInfo.getComponentName()
                .flattenToString());
        values.put("appWidgetId", Integer.valueOf(appWidgetId));

        final int id = cr.update(LauncherEnvironmentManager.getInstance().getFavoriteContentUri(
                launcherAppWidgetInfo.getId()), values, null, null);
        Logger.d(TAG, "convert2AppWidgetInfoAndLoad id " + id);
        return launcherAppWidgetInfo;
    }

    public void setFavoritesUri(
            Uri uri) {
        this.favoritesUri = uri;
    }

    public interface LoadEndListener {
        /**
         * Called when loading ends.
         */
        void onEnd();
    }

    public final BindScreenTask.VirtualDisplayListener createBindScreenCallback() {
        return LauncherEnvironmentManager.getInstance().isAlphaResetEnabled() ? new BindScreenTask.VirtualDisplayListener() {
            @Override
            public void onBindScreenFinish(boolean animate) {
                final Launcher launcher = Launcher.getInstance();
                if (launcher == null) {
                    return;
                }

                final DragLayer dragLayer = launcher.getDragLayer();
                if (dragLayer == null) {
                    return;
                }

                final FirstLoadingPopWindow loadingView = launcher.getDataManager();
                if (loadingView == null) {
                    return;
                }

                // Keep the drag layer hidden while the first loading window is showing.
                if (animate && loadingView.isShowing()
                        && dragLayer.getAlpha() != 0
                        && !LauncherApplication.debugFlag) {
                    dragLayer.setAlpha(0);
                    Logger.d(TAG, "onBindScreenFinish reset dragLayer alpha");
                }
            }
        } : null;
    }

    public void setWorkspaceBound(boolean isWorkspaceBound) {
        // hasNewItems stores the workspace-bound state; clearAndRefresh resets it to false.
        this.hasNewItems = isWorkspaceBound;
    }

    public final void doAvailableForFBEOnDrawFinished() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }
        Handler handler = launcher.getHandler();
        boolean shouldWait = launcher.shouldWaitForDraw();
        Logger.d(TAG, "doAvailableForFBEOnDrawFinished shouldWait:" + shouldWait);
        // Shared by the draw listener and the timeout so the loader step runs only once.
        final boolean[] isWorkDone = {false};
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "doAvailableForFBEOnDrawFinished isWorkDone:" + isWorkDone[0] + ",mLoaderTask: "
                        + LauncherLoadManager.getLoader(LauncherLoadManager.this));
                if (LauncherLoadManager.getLoader(LauncherLoadManager.this) != null) {
                    if (!isWorkDone[0]) {
                        isWorkDone[0] = true;
                        LauncherLoadManager.getLoader(LauncherLoadManager.this).doAvailableForFBE();
                    }
                }
            }
        };
        if (shouldWait) {
            ViewTreeObserver viewTreeObserver = workspace.getViewTreeObserver();
            if (viewTreeObserver != null) {
                viewTreeObserver.addOnDrawListener(new WorkspaceDrawListener(this, workspace, handler, runnable));
            }
            if (handler != null) {
                // Removing the runnable first keeps only one pending timeout if this method is
                // called again before it fires.
                handler.removeCallbacks(runnable);
                // The 2000 ms fallback runs the step even if the workspace never reports a draw.
                handler.postDelayed(runnable, 2000L);
            }
        } else {
            runnable.run();
        }
    }

    public void setAppListReady(boolean ready) {
        this.appListReady = ready;
    }

    public final void updateFolderAndApps(final boolean isDirectlyBind, final boolean isThemeChanged, final boolean isFirstScreen, final long firstScreenId) {
        final LauncherModel model = LauncherModel.getInstance(context);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String traceName = "updateFolderAndApps_" + (isFirstScreen ? "first" : "other");
                TraceHelper.instance.beginTraceWithResult(traceName);
                VersionedSparseArray<FolderInfo> folderMap =
                        model.getFolderMap();
                Logger.d(TAG, "updateFolderAndApps folderSize:"+folderMap.size() + ",isDirectlyBind:"+isDirectlyBind
                        + ",isThemeChanged:"+isThemeChanged+",isFirstScreen:"+isFirstScreen
                        + ",firstScreenId:"+firstScreenId);
                for (int i = 0; i < folderMap.size(); i++) {
                    FolderInfo folderInfo =
                            folderMap.valueAt(i);
                    if (folderInfo == null || !(folderInfo.getItemIcon() instanceof FolderIcon)) {
                        continue;
                    }
                    // With direct binding, the first-screen pass updates only folders on
                    // firstScreenId and the other pass updates only the rest, so two calls
                    // together cover each folder once.
                    if (isDirectlyBind) {
                        if (isFirstScreen && folderInfo.getScreenId() == firstScreenId) {
                            folderInfo.clearListeners();
                            ((FolderIcon) folderInfo.getItemIcon())
                                    .updateFolder(folderInfo, folderInfo.getAttribute(),
                                            isThemeChanged);
                            for (int j = 0; j < folderInfo.getContents().size(); j++) {
                                ItemInfo2 info = folderInfo.getContents().get(j);
                                LayoutSwitchManager.getInstance().updateIcon(info);
                            }
                        } else if (!isFirstScreen && folderInfo.getScreenId() != firstScreenId) {
                            folderInfo.clearListeners();
                            ((FolderIcon) folderInfo.getItemIcon())
                                    .updateFolder(folderInfo, folderInfo.getAttribute(),
                                            isThemeChanged);
                            for (int j = 0; j < folderInfo.getContents().size(); j++) {
                                ItemInfo2 info = folderInfo.getContents().get(j);
                                LayoutSwitchManager.getInstance().updateIcon(info);
                            }
                        }
                    } else {
                        folderInfo.clearListeners();
                        ((FolderIcon) folderInfo.getItemIcon())
                                .updateFolderOnLoad(folderInfo, folderInfo.getAttribute(),
                                        LauncherLoadManager.isUnlocked(LauncherLoadManager.this));
                        for (int j = 0; j < folderInfo.getContents().size(); j++) {
                            ItemInfo2 info = folderInfo.getContents().get(j);
                            LayoutSwitchManager.getInstance().updateIcon(info);
                        }
                    }
                }
                Logger.d(TAG, "updateFolderAndApps done");
                TraceHelper.instance.endTraceInstance();
                int loadingType = LoadTimeRecord.loadingType;
                // Screen readiness is recorded only for loading types 2, 3 and 4; other types
                // leave it untouched.
                if (loadingType == 2 || loadingType == 4 || loadingType == 3) {
                    if (isFirstScreen) {
                        LoadTimeRecord.setFirstScreenReady(true, "updateFolderAndApps first");
                    } else {
                        LoadTimeRecord.setOtherScreenReady(true, "updateFolderAndApps other");
                    }
                }
            }
        };
        // Folder icons are views, so the update runs inline on the main thread and is otherwise
        // posted to the launcher handler; with no launcher or handler it is dropped silently.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            if (null == Launcher.getInstance()
                    || null == Launcher.getInstance().getHandler()) {
                return;
            }
            Launcher.getInstance().getHandler().post(runnable);
        }
    }

    public final void unregisterUserUnlockReceiver() {
        Logger.d(TAG, "unregister Receiver");
        if (userUnlockedReceiver != null) {
            try {
                LauncherApplication.getInstance().unregisterReceiver(userUnlockedReceiver);
            } catch (IllegalArgumentException e) {
                Logger.e(TAG, " unregisterReceiver ", e);
            }
            // The field is cleared even if unregistering threw, so a later register creates a
            // fresh receiver.
            userUnlockedReceiver = null;
        }
    }

    public void restartLoader(boolean easyOrCloud, boolean isFRPMode) {
        this.folderSwitching = false;
        // The parameters are shifted on purpose: easyOrCloud lands in the third slot, which
        // startLoader logs as easyOrCloud and stores in bindPending, and isFRPMode lands in
        // trashManager.
        this.startLoaderWithFlags(false, false, easyOrCloud, false, isFRPMode);
    }

    public void startLoaderWithFlags(boolean easyOrCloud, boolean isFRPMode, boolean isOrientationChanged, boolean forDesktop, boolean trashManager) {
        // The final argument (logged as isCTS) is always false here, so this path never skips the
        // direct-bind shortcut for that reason.
        this.startLoader(easyOrCloud, isFRPMode, isOrientationChanged, forDesktop, trashManager, false);
    }

    public void setEasyOrCloud(boolean flag) {
        // bindPending doubles as the easy-or-cloud flag; startLoader overwrites it on every start.
        this.bindPending = flag;
    }

    public boolean isEasyOrCloud() {
        return bindPending;
    }

    public void restartLoaderWithSwitches(boolean easyOrCloud, boolean isFRPMode, boolean isDesktopSwitch) {
        this.folderSwitching = false;
        // The flags are shifted the same way: easyOrCloud goes to isOrientationChanged, isFRPMode
        // to forDesktop and isDesktopSwitch to trashManager.
        this.startLoaderWithFlags(false, false, easyOrCloud, isFRPMode, isDesktopSwitch);
    }

    public void setModelLoaded(boolean loaded) {
        // folderSwitching is the model-loaded flag that enables direct binding in startLoader;
        // both restart methods reset it to false to force a full load.
        this.folderSwitching = loaded;
    }

    public final CommonAttribute getCommonAttribute(ComponentName componentName, int keyPrefix) {
        if (componentName == null) {
            return null;
        }
        // The cache key is the prefix number followed by the component string, for example prefix
        // 1 with "pkg/.Main" gives "1ComponentInfo{pkg/.Main}". A null component returns null
        // without a lookup.
        String key = keyPrefix + componentName.toString();
        return appInfoCache2.getOrDefault(key, null);
    }

    public void setAllAppFinishLoading(boolean finished) {
        this.allAppFinishLoading = finished;
    }

    public Uri getFavoritesUri() {
        return favoritesUri;
    }

    public void setLoadEndListener(LoadEndListener listener) {
        this.loadEndListener = listener;
    }

    public void setPendingRunnable(Runnable runnable) {
        this.pendingRunnable = runnable;
    }

    public IterableSparseArray<GridOccupancy> getComponentIconCache() {
        return componentIconCache;
    }

    public void startLoader(boolean easyOrCloud, boolean isFRPMode, boolean isOrientationChanged, boolean forDesktop, boolean trashManager, boolean animate) {
        // Everything that follows runs under lock, the same lock stopLoader takes; stopLoader is
        // re-entered on the same thread here, which Java monitors permit.
        synchronized (lock) {
            final LauncherEnvironmentManager manager = LauncherEnvironmentManager.getInstance();
            Logger.d(TAG, "startLoader isLayoutSwitch: " + easyOrCloud + ", isDesktopSwitch: "
                    + isFRPMode + ", easyOrCloud: " + isOrientationChanged + ", isFolderSwitch: "
                    + forDesktop + ", isStyleSwitch: " + trashManager + ",isCTS: " + animate);
            // A second start while the environment reports loading kills the whole process instead
            // of queuing, so callers must not call this during a load they expect to survive.
            if (manager.isLoaderRunning()) {
                Logger.d(TAG, "startLoader loader is running...kill self.");
                LauncherUtilities.killProcess(Process.myPid(),
                        "startLoader when loading");
                return;
            }

            AllAppSuggestionsManager.getInstance().cancelInactivityTimer();
            if (isFRPMode || trashManager) {
                final LauncherAppWidgetManager launcherAppWidgetManager = LauncherApplication.getInstance().getAppWidgetManager();
                if (launcherAppWidgetManager != null) {
                    DataWorkerThread.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            launcherAppWidgetManager.resetWidgetListening("resetlistning for new WidgetHostId");
                        }
                    });
                } else {
                    Logger.e(TAG, "startLoader: launcherAppWidgetManager is null");
                }
            }

            IconStyleChangeTask.clearIconCache();
            BitmapCache.getInstance().clear();
            SearchShortCutAndWidgetManager.getInstance().clearPending();
            SugWidgetRefreshControl.getInstance().release();
            Launcher activity = Launcher.getInstance();
            if (activity != null) {
                Launcher.getInstance().setDragEnabled(false);
            }
            manager.startLoading();
            if (!easyOrCloud && !forDesktop) {
                PelsaLiaManager.getInstance().initColorModels(null);
            }
            // Any loader task still held is stopped and dropped before a new LoaderTask is
            // created, so at most one task is referenced while the lock is held.
            this.stopLoader(); // Stop loading logic.
            this.registerUserUnlockReceiver();
            this.bindPending = isOrientationChanged;
            TipsManager.getInstance().setShowTipsEnabled(false);
            BitmapCache.getInstance().clear();
            // More than 5 hotseat items in the model counts as a corrupt model; the direct-bind
            // shortcut is then skipped and a full load always runs.
            final boolean isModelError = LauncherModel.getInstance(LauncherApplication.getInstance()).getHotseatItems().size() > 5;

            final boolean isChangeLanguageUnderQ = !LauncherUtilities.isFeatureFlagK()
                    && LocaleIndexer.getInstance().isLocaleChanged();
            this.isFirstLoad = forDesktop;
            bindPaused = trashManager;
            // startLoader's parameters are passed through under different names: isFRPMode here is
            // logged as the desktop-switch flag and also selects the widget-listening reset,
            // trashManager is logged as the style switch, and forDesktop is logged as the folder
            // switch.
            desktopSwitch = isFRPMode;
            this.loaderTask = new LoaderTask(easyOrCloud, isFRPMode);
            Logger.d(TAG, "startLoader isModelError:" + isModelError + ",mModelLoaded: "
                    + folderSwitching + ",mIsLoaderTaskRunning:"
                    + this.isLoading + "; isLanguageChanged: "
                    + LocaleIndexer.getInstance().isLocaleChanged() + "; isChangeLanguageUnderQ "
                    + isChangeLanguageUnderQ);
            if (!isModelError) {
                if (LauncherEnvironmentManager.getInstance().isIconPreloadEnabled()) {
                    AllAppLoadingThread.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            IconCache.getInstance().createIconBitmapEntries();
                        }
                    });
                }
                // Direct binding is allowed only when folderSwitching (the model-loaded flag set
                // by setModelLoaded) is true, no load is in progress and none of the switch,
                // language or CTS flags is set; any one of them forces a full load.
                if (this.folderSwitching && !isLoading && !easyOrCloud
                        && !forDesktop && !isFRPMode && !isChangeLanguageUnderQ && !animate) {
                    // Model already loaded: bind the workspace directly.
                    DataWorkerThread.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            CtsUserManager.getInstance().updateCtsUser("bindWorkspaceDirectly");
                            LocaleIndexer.getInstance().refreshLanguage();
                            LoaderTask.bindWorkspaceDirectly(LauncherLoadManager.getLoader(LauncherLoadManager.this));
                        }
                    });
                    // The return leaves loaderTask created but not started; bindWorkspaceDirectly
                    // later reads it through getLoader on the data worker thread.
                    return;
                }
            } else {
                Logger.e(TAG, "model error,hotseat size= "
                        + LauncherModel.getInstance(LauncherApplication.getInstance())
                                .getHotseatItems().size());
            }
            this.loaderTask.startLoading();
        }
    }

    public DrawLatch getPrimaryLoader() {
        return bindTask;
    }

    /**
     * Stop the loader if it is running.
     */
    public void stopLoader() {
        Logger.d(TAG, "stopLoader.");
        synchronized (lock) {
            LoaderTask oldTask = loaderTask;
            loaderTask = null;
            if (oldTask != null) {
                oldTask.stopLocked();
            }
            // isLoading is reset even when there was no task to stop.
            isLoading = false; // Reset loader state.
        }
    }

    public DrawLatch getSecondaryLoader() {
        return firstScreenSync;
    }

    /**
     * Creates an AppInfo for the given launcher activity info.
     */
    public AppInfo createAppInfo(UserHandleCompat userHandle, LauncherActivityInfo rInfo,
            boolean updateing) {
        AppInfo newInfo = new AppInfo(new LauncherActivityWrapper(rInfo), userHandle, false, updateing, false);
        newInfo.setLoaded(true);
        return newInfo;
    }

    public HashMap<ItemInfo2, Integer> getWidgetIdMap() {
        return itemIndexMap;
    }

    public VersionedList<ScreenInfo2> getCachedItems(long folderId) {
        VersionedList<ScreenInfo2> cloned =
                dataCache.getFolderScreens(folderId);
        return cloned;
    }

    public void getShortcutPermissionList(final HashMap<String, Integer> itemsMap) {
        Logger.d(TAG, "parser getShortcutPermissionList");
        if (itemsMap == null) {
            return;
        }
        // The caller's map is cleared before the query, so on a query failure it comes back empty
        // rather than stale.
        itemsMap.clear();
        final ContentResolver contentResolver = LauncherApplication.getInstance()
                .getContentResolver();
        Cursor cursor = null;
        try {
            // get all shortcut list
            final Uri contentUri = Uri.parse("content://" + LauncherProvider.AUTHORITY
                    + "/favorites");
            final String selection = " itemType = ?";
            final String[] selectionArgs = {String
                    .valueOf(30)};
            // The query selects rows whose itemType is 30 and reads their intent and
            // shortcutPermission columns.
            cursor = contentResolver.query(contentUri, null, selection, selectionArgs, null);
            if (cursor != null) {
                final int intentIndex = cursor.getColumnIndexOrThrow("intent");
                final int shortcutPermissionIndex = cursor
                        .getColumnIndexOrThrow("shortcutPermission");
                while (cursor.moveToNext()) {
                    // get the component name
                    String intentDescription = cursor.getString(intentIndex);
                    ComponentName sourceCompanet = ComponentName.unflattenFromString(
                            intentDescription);
                    if (sourceCompanet != null) {
                        // Only the first row seen for each package sets its permission; later
                        // shortcuts from the same package are ignored.
                        if (!itemsMap.containsKey(sourceCompanet.getPackageName())) {
                            int permission = cursor.getInt(shortcutPermissionIndex);
                            itemsMap.put(sourceCompanet.getPackageName(), permission);
                        }
                    } else {
                        if (Logger.isLoggable) {
                            Logger.w(TAG, "can get component from intent description : "
                                    + intentDescription);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "getShortcutPermissionList exception.", e);
        } finally {
            // The cursor is closed on every path, including when getColumnIndexOrThrow throws.
            LauncherUtilities.closeQuietly(cursor);
        }
    }

    public final void updateFolderScreenAndItemInfo(LauncherModel mModel,boolean isBind, String msgTip) {
        Logger.d(TAG, "updateFolderScreenAndItemInfo start!");
        Iterator<ScreenInfo2> screens = mModel.getWorkspaceScreens().iterator();
        if (isBind) {
            while (screens.hasNext()) {
                final ScreenInfo2 screenInfo = screens.next();
                // Only screens with a non-negative id are refreshed, and only when isBind is set.
                if (screenInfo != null && screenInfo.getId() >= 0L) {
                    screenInfo.updateScreen(context);
                }
            }
        }
        if (LauncherEnvironmentManager.getInstance().isOriginFolderMode()) {
            changeToOriginFolderMode(mModel, isBind, msgTip);
        } else {
            changeToWidgetFolderMode(mModel, msgTip);
        }

        Logger.d(TAG, "updateFolderScreenAndItemInfo end!");
    }

    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> getSystemActivities() {
        return systemActivities;
    }
}

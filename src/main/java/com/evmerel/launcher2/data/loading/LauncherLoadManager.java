package com.evmerel.launcher2.data.loading;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import androidx.collection.LongSparseArray;
import app.childmode.ChildAppOpenManager;
import app.collection.IterableSparseArray;
import app.collection.VersionedList;
import app.collection.VersionedSparseArray;
import com.android.launcher3.util.PackageManagerHelper;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.smartshowicon.SmartShowIconManager;
import app.launcher.compat.LauncherActivityWrapper;
import app.launcher.compat.LauncherAppsCompat2;
import calendar.icon.DynamicIconBase;
import app.copilot.ShortcutServiceInfo;
import app.copilot.SuggestWidgetsModel;
import app.grid.GridOccupancy;
import iconstyle.IconStyleHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import app.launcher.AllAppLoadingThread;
import app.launcher.LauncherModel;
import app.launcher.debug.CommonAttribute;
import app.launcher.debug.LauncherLoadDataCollection;
import log2.LoadTimer;
import log2.Logger;
import app.servicecard.ServiceItemInfo;
import app.util3.CommonUtils2;
import app.util3.LauncherSpecialConstants;
import app.util3.SpProxy;
import app.util3.TraceHelper;
import app.util3.ViewOnDrawExecutor;
import app.workspace.OverFlowPresenter;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.view.ViewTreeObserver;
import allapps.controller.AllAppSuggestionsManager;
import app.launcher.base.ResponsibilityChainManager;
import com.evmerel.launcher2.cts.CtsUserManager;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.ScreenInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.data.provider.LauncherProvider;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.TipsManager;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetManager;
import app.launcher.DataWorkerThread;
import app.launcher.debug.LoadTimeRecord;
import app.iconcache.BitmapCache;
import app.iconcache.IconCache;
import iconstyle.IconStyleChangeTask;
import app.launcher.layout.LayoutSwitchManager;
import app.loading.FirstLoadingPopWindow;
import launcher.message.LauncherMessage;
import launcher.message.ReplaceWidgetRequest;
import launcher.search.SearchShortCutAndWidgetManager;
import app.launcher.style.PelsaLiaManager;
import app.suggest.widget.SugWidgetRefreshControl;
import sysutil.SystemServices;
import app.util3.LauncherUtilities;
import monitor.LoadMonitor;
import app.util3.LocaleIndexer;
import java.util.Iterator;
import java.util.Set;
import android.os.RemoteException;
import android.text.TextUtils;
import appconfig.AppConfigState;
import launcher.appflag.AppActivateFlagManager;
import app.clone.CloneAppManager;
import com.android.launcher3.util.DefaultDisplay;
import com.evmerel.launcher2.changed.dynamicicon.DynamicIconUpdateManager;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.data.info.ShortcutInfo;
import com.evmerel.launcher2.data.info.UndefineItemInfoManager;
import com.evmerel.launcher2.theme.LauncherThemeServiceV2;
import app.launcher.compat.LauncherAppsCompat2;
import executor.BackgroundExecutor;
import message.BindItemsMessage;
import launcher.message.ItemListMessage;
import launcher.message.WidgetMessage;
import outoftime.OutOfTimeAppManager;
import app.workspace.AppsUsageDataPresenter;
import util.AppFilterHelper;
import widget2.WidgetsModel;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import android.content.BroadcastReceiver;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.ViewGroup;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.ui.CellLayout;
import app.crypto.SettingsProviderCall;
import app.workspace.CellPresenter;
import app.workspace.OriginFolderCellPresenter;
import compat.reflection.UserUtils;
import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import android.graphics.Bitmap;
import com.evmerel.launcher2.data.info.DownloadInfo;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import app.workspace.table.TableManager;
import icon.IconProcessUtil;
import installer.PackageSourceUtils;
import filter.AppFilterManager;
import appstore.AppIconLoader;
import appstore.AppStoreContract;
import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import java.util.HashSet;
import app.badge.NotificationBadgeSwitchManager;
import cache.WidgetCacheBean;
import app.uninstall2.AppExecutors;
import launcher.ffpm.FFPMCollectManager;
import app.grid.FailureReporter;
import app.workspace.table.DbTable;
import app.theme.ThemeUtils;
import app.util3.SpecialAiIconUtils;
import app.fenvatec.XSpaceManager;
import app.launcher.util.HeavyWorker;
import com.evmerel.launcher2.ui.OverlayDialogManager;
import android.provider.Settings;
import appcache.AppCacheEntry;
import com.evmerel.launcher2.launcheroverlay.CustomLayoutContainer;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;
import app.launcher.CmpIconManager;
import launcher.widget.replace.ReplacedWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import app.shortcut.ShortcutLoader;
import app.util3.AppWidgetUtils;
import com.evmerel.launcher2.data.info.ComponentItemInfo;
import com.vivo.content.ImageUtil;
import app.badge.BadgeInfo;
import android.content.pm.PackageInfo;
import app.callback.LoadCallback;
import com.evmerel.launcher2.data.info.ItemInfoBase;
import component.ComponentEntry;
import app.launcher.debug.DataItem;
import app.launcher.SingleAppMultiActivityManager;
import pai.PaiUtils;
import android.database.sqlite.SQLiteBlobTooBigException;
import component.ComponentRecord;
import packages.PackageRecord;
import app.split.ItemPartitioner;


public final class LauncherLoadManager {

    private static final String TAG = "Launcher.LauncherLoadManager";

    public final Object lock = new Object();
    public static int loadCounter = 0;
    public volatile boolean canLoad = true;
    public volatile boolean appListReady = false;

    public static volatile LauncherLoadManager instance = null;

    public volatile boolean allAppFinishLoading = false;

    public volatile boolean folderSwitching = false;

    public volatile boolean loadCancelled;
    public HashMap<ComponentName, BadgeInfo> componentInfoMap =
            new HashMap<ComponentName, BadgeInfo>();
    public HashMap<ComponentName, BadgeInfo> appCacheBackup =
            new HashMap<ComponentName, BadgeInfo>();

    public boolean bindPending;
    public boolean bindPaused;
    public boolean desktopSwitch;
    public LauncherLoadDataCollection dataCache = new LauncherLoadDataCollection();
    public Runnable pendingRunnable = null;

    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> systemAppItems = new ConcurrentHashMap<>();

    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> allActivities = new ConcurrentHashMap<>();

    public HashMap<String, Integer> hiddenAppFlags = new HashMap<>();

    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> allActivities2 = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> systemActivities = new ConcurrentHashMap<>();

    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> mPendingAppInfos = new ConcurrentHashMap<>();

    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> disabledActivityInfos = new ConcurrentHashMap<>();

    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> cachedActivityInfos = new ConcurrentHashMap<>();

    public ConcurrentHashMap<ComponentName, LauncherActivityWrapper> appInfoCache = new ConcurrentHashMap<>();

    public HashMap<ItemInfo2, Integer> itemIndexMap = new HashMap<>();

    public HashMap<String, String> mPackageAliases = new HashMap<>();

    public Context context;

    public final ArrayList<ItemInfo2> workspaceItems = new ArrayList<ItemInfo2>();

    public final ArrayList<ItemInfo2> hotseatItems = new ArrayList<ItemInfo2>();

    public final ArrayList<ItemInfo2> allAppItems = new ArrayList<ItemInfo2>();

    public final LongSparseArray<com.evmerel.launcher2.data.info.FolderInfo> folderInfos =
            new LongSparseArray<com.evmerel.launcher2.data.info.FolderInfo>();

    public final LongSparseArray<com.evmerel.launcher2.data.info.FolderInfo> cloneFolderItems =
            new LongSparseArray<com.evmerel.launcher2.data.info.FolderInfo>();
    public final LongSparseArray<com.evmerel.launcher2.data.info.FolderInfo> containerInfos =
            new LongSparseArray<com.evmerel.launcher2.data.info.FolderInfo>();
    public final ArrayList<ItemInfo2> loadedItems = new ArrayList<ItemInfo2>();

    public final ArrayList<ItemInfo2> mPendingShortcuts = new ArrayList<ItemInfo2>();

    public final LongSparseArray<com.evmerel.launcher2.data.info.ComponentGroupInfo> appWidgetInfos = new LongSparseArray<com.evmerel.launcher2.data.info.ComponentGroupInfo>();

    public final ArrayList<ItemInfo2> containerItems = new ArrayList<ItemInfo2>();

    public ArrayList<ItemInfo2> deferredItems = new ArrayList<ItemInfo2>();

    public final IterableSparseArray<GridOccupancy> componentIconCache =
            new IterableSparseArray<GridOccupancy>();

    public final ArrayList<ComponentName> appComponents
            = new ArrayList<ComponentName>();
    public final ArrayList<ComponentName> removedComponents
            = new ArrayList<ComponentName>();
    public ArrayList<FolderInfo> folderList = new ArrayList<>();

    public final HashMap<String, ItemInfo2> itemsByKey = new HashMap<String, ItemInfo2>();

    public final HashMap<String, AppInfo> appsByKey = new HashMap<String, AppInfo>();

    public VersionedList<AppInfo> allAppsItems = new VersionedList<>();

    public UserUnLockedBroadcast userUnlockedReceiver = null;

    public DrawLatch firstScreenSync;
    public DrawLatch bindTask;

    public boolean isFirstLoad;

    public boolean isFbeAvailable = false;
    public boolean drawerLayoutStyle;

    public ViewOnDrawExecutor appWidgetInfoHelper;

    public PackageManagerHelper packageManagerHelper;

    public boolean hasLoaded = false;

    public final HashMap<String, CommonAttribute> appInfoCache2 = new HashMap<>();

    public volatile boolean hasNewItems = false;
    public VersionedList<ItemInfo2> itemList = new VersionedList<>();

    public LoaderTask loaderTask;

    public LoadEndListener loadEndListener;

    public volatile boolean dataLoaded;

    public ConcurrentHashMap<String, WidgetCacheBean> dynamicIconMap = new ConcurrentHashMap<>();
    public volatile Uri favoritesUri;


    public interface LoadEndListener{
        void onEnd();
    }

    public LauncherLoadManager(Context context) {
        // The application context is kept so the long-lived singleton does not hold an activity.
        this.context = context.getApplicationContext();
    }


    /*
     * The loader's steps reach this manager's state and steps through the static accessors below;
     * each reads or writes the field, or runs the method, that holds that state or does that step.
     */
    public boolean skipLoad;
    public boolean unlocked;
    public boolean refreshing;
    public boolean loadingOverflow;
    public final ArrayList<ItemInfo2> overflowItems = new ArrayList<>();

    public static Context getContext(LauncherLoadManager manager) {
        return manager.context;
    }

    public static ConcurrentHashMap<ComponentName, LauncherActivityInfo> getSystemAppItems(LauncherLoadManager manager) {
        return manager.systemAppItems;
    }

    public static ConcurrentHashMap<ComponentName, LauncherActivityInfo> getSystemAppInfos(LauncherLoadManager manager) {
        return manager.systemAppItems;
    }

    public static ConcurrentHashMap<ComponentName, LauncherActivityInfo> getAllActivities(LauncherLoadManager manager) {
        return manager.allActivities;
    }

    /** The apps of the CTS (work) user. */
    public static ConcurrentHashMap<ComponentName, LauncherActivityInfo> getAllAppInfos(LauncherLoadManager manager) {
        return manager.ctsAppItems;
    }

    /** The apps of the clone user. */
    public static ConcurrentHashMap<ComponentName, LauncherActivityInfo> getPendingAppInfos(LauncherLoadManager manager) {
        return manager.systemAppCloneItems;
    }

    public static ConcurrentHashMap<ComponentName, LauncherActivityInfo> getWorkspaceAppInfos(LauncherLoadManager manager) {
        return manager.workspaceAppItems;
    }

    public static ConcurrentHashMap<ComponentName, LauncherActivityInfo> getWorkspaceAppItems(LauncherLoadManager manager) {
        return manager.workspaceAppItems;
    }

    public static ConcurrentHashMap<ComponentName, LauncherActivityInfo> getInstalledAppInfos(LauncherLoadManager manager) {
        return manager.installedAppItems;
    }

    public static ConcurrentHashMap<ComponentName, LauncherActivityInfo> getLoadedAppInfos(LauncherLoadManager manager) {
        return manager.mLoadedAppItems;
    }

    public static ConcurrentHashMap<ComponentName, LauncherActivityInfo> getLoadedAppItems(LauncherLoadManager manager) {
        return manager.mLoadedAppItems;
    }

    public static HashMap<ComponentName, BadgeInfo> getAppCacheBackup(LauncherLoadManager manager) {
        return manager.appCacheBackup;
    }

    public static HashMap<ComponentName, ComponentRecord> getComponentStates(LauncherLoadManager manager) {
        return manager.componentRecords;
    }

    public static HashMap<ComponentName, ComponentRecord> getSecondaryComponentStates(LauncherLoadManager manager) {
        return manager.pendingComponentRecords;
    }

    public static HashMap<String, ItemInfo2> getItemsByKey(LauncherLoadManager manager) {
        return manager.itemsByKey;
    }

    public static HashMap<String, AppInfo> getWorkspaceItemsByKey(LauncherLoadManager manager) {
        return manager.appsByKey;
    }

    /**
     * The extra-workspace bind consumes the app-list-ready flag: it forces the database rewrite
     * of one load only.
     */
    public static void onAppListReady(LauncherLoadManager manager) {
        manager.appListReady = false;
    }

    /**
     * With the extra workspace skipped, the download items kept by key for that bind are never
     * added; they are dropped as the bind itself would after adding them.
     */
    public static void onExtraWorkspaceSkipped(LauncherLoadManager manager) {
        Logger.d(TAG, "extra workspace skipped, drop " + manager.appsByKey.size() + " download items");
        manager.appsByKey.clear();
    }

    public static ArrayList<FolderInfo> getFolderInfoList(LauncherLoadManager manager) {
        return manager.folderList;
    }

    /** The folder items held back while the folder mode changes. */
    public static ArrayList<ItemInfo2> getRemovedFolderItems(LauncherLoadManager manager) {
        return manager.folderItems;
    }

    public static ArrayList<ItemInfo2> getOverflowItems(LauncherLoadManager manager) {
        return manager.overflowItems;
    }

    public static HashMap<String, String> getPackageAliases(LauncherLoadManager manager) {
        return manager.mPackageAliases;
    }

    public static LoaderTask getLoader(LauncherLoadManager manager) {
        return manager.loaderTask;
    }

    public static LoaderTask getLoaderTask(LauncherLoadManager manager) {
        return manager.loaderTask;
    }

    public static ViewOnDrawExecutor getWorkspaceLoader(LauncherLoadManager manager) {
        return manager.viewOnDrawExecutor;
    }

    public static ViewOnDrawExecutor getViewOnDrawExecutor(LauncherLoadManager manager) {
        return manager.viewOnDrawExecutor;
    }

    public static void setWorkspaceLoader(LauncherLoadManager manager, ViewOnDrawExecutor executor) {
        manager.viewOnDrawExecutor = executor;
    }

    /** The latch the first-screen bind waits on (getPrimaryLoader). */
    public static DrawLatch getDrawLatch(LauncherLoadManager manager) {
        return manager.bindTask;
    }

    public static DrawLatch getLoadTask(LauncherLoadManager manager) {
        return manager.bindTask;
    }

    public static void setLoadTask(LauncherLoadManager manager, DrawLatch latch) {
        manager.bindTask = latch;
    }

    public static void setBindTask(LauncherLoadManager manager, DrawLatch latch) {
        manager.bindTask = latch;
    }

    public static PackageManagerHelper getPackageManagerHelper(LauncherLoadManager manager) {
        return manager.packageManagerHelper;
    }

    public static void setPackageManagerHelper(LauncherLoadManager manager, PackageManagerHelper helper) {
        manager.packageManagerHelper = helper;
    }

    public static boolean isDeferredLoad(LauncherLoadManager manager) {
        return manager.mIsDeferredLoad;
    }

    public static void setDeferredLoad(LauncherLoadManager manager, boolean deferred) {
        manager.mIsDeferredLoad = deferred;
    }

    public static void setFirstLoad(LauncherLoadManager manager, boolean firstLoad) {
        manager.isFirstLoad = firstLoad;
    }

    public static void setLoading(LauncherLoadManager manager, boolean loading) {
        manager.isLoading = loading;
    }

    public static void setHasNewItems(LauncherLoadManager manager, boolean hasNew) {
        manager.hasNewItems = hasNew;
    }

    public static boolean isWorkspaceBound(LauncherLoadManager manager) {
        return manager.hasNewItems; // setWorkspaceBound stores the state in hasNewItems
    }

    public static boolean isLoadingAppsDone(LauncherLoadManager manager) {
        return manager.allAppFinishLoading;
    }

    public static void setLoadingAppsDone(LauncherLoadManager manager, boolean done) {
        manager.allAppFinishLoading = done;
    }

    public static boolean isSystemAppsReady(LauncherLoadManager manager) {
        return manager.appListReady;
    }

    public void setBindFinished(boolean finished) {
        mIsBindFinished = finished;
    }

    public static boolean isBindFinished(LauncherLoadManager manager) {
        return manager.mIsBindFinished;
    }

    public static boolean isSkipLoad(LauncherLoadManager manager) {
        return manager.skipLoad;
    }

    public static void setSkipLoad(LauncherLoadManager manager, boolean skip) {
        manager.skipLoad = skip;
    }

    public static boolean isUnlocked(LauncherLoadManager manager) {
        return manager.unlocked;
    }

    public static boolean isUserUnlocked(LauncherLoadManager manager) {
        return manager.unlocked;
    }

    public static void setUnlocked(LauncherLoadManager manager, boolean value) {
        manager.unlocked = value;
    }

    public static void setRefreshing(LauncherLoadManager manager, boolean value) {
        manager.refreshing = value;
    }

    public static boolean isLoadingOverflow(LauncherLoadManager manager) {
        return manager.loadingOverflow;
    }

    public static void setLoadingOverflow(LauncherLoadManager manager, boolean value) {
        manager.loadingOverflow = value;
    }

    public static void setAllAppsLoaded(LauncherLoadManager manager, boolean loaded) {
        manager.isAllAppsLoaded = loaded;
    }

    /** All apps were bound: the flag setAllAppsLoaded cleared before the bind is set again. */
    public static void onAllAppsBound(LauncherLoadManager manager) {
        manager.isAllAppsLoaded = true;
    }

    /** The task whose all-apps pass binds the drawer. */
    public static LoaderTask getSparseItems(LauncherLoadManager manager) {
        return manager.loaderTask;
    }

    /** Binds a list of workspace items (bindWorkspaceItems). */
    public static void bindItems(LauncherLoadManager manager, String loadAgent, VersionedList<ItemInfo2> items,
            boolean bindPriority) {
        manager.bindWorkspaceItems(loadAgent, items, bindPriority);
    }

    public static void bindRemainingItems(LauncherLoadManager manager, String loadAgent,
            VersionedList<ItemInfo2> items, boolean bindPriority) {
        manager.bindWorkspaceItems(loadAgent, items, bindPriority);
    }

    public static void invokeClearOverflowIcons(LauncherLoadManager manager) {
        manager.clearOverflowIcons();
    }

    /** Reads the installed apps of the current user into the system app cache. */
    public static void readSystemApps(LauncherLoadManager manager) {
        manager.loadSystemAppCache();
    }

    public static void readCloneApps(LauncherLoadManager manager) {
        manager.loadSystemAppCloneItems();
    }

    /** The start pass reads the apps under these names too: the system apps, then the clone apps. */
    public static void loadAppItems(LauncherLoadManager manager) {
        manager.loadSystemAppCache();
    }

    public static void loadAppData(LauncherLoadManager manager) {
        manager.loadSystemAppCloneItems();
    }

    /*
     * The folder and app update after a (first-screen) bind: updateFolderAndApps, reached under
     * the names of the steps that run it.
     */
    public static void updateFolders(LauncherLoadManager manager, boolean directlyBind, boolean themeChanged,
            boolean firstScreen, long startTime) {
        manager.updateFolderAndApps(directlyBind, themeChanged, firstScreen, startTime);
    }

    public static void invokeT1(LauncherLoadManager manager, boolean directlyBind, boolean themeChanged,
            boolean firstScreen, long startTime) {
        manager.updateFolderAndApps(directlyBind, themeChanged, firstScreen, startTime);
    }

    public static void updateBindState(LauncherLoadManager manager, boolean directlyBind, boolean themeChanged,
            boolean firstScreen, long startTime) {
        manager.updateFolderAndApps(directlyBind, themeChanged, firstScreen, startTime);
    }

    public static void bindStage(LauncherLoadManager manager, boolean directlyBind, boolean themeChanged,
            boolean firstScreen, long startTime) {
        manager.updateFolderAndApps(directlyBind, themeChanged, firstScreen, startTime);
    }

    public static void refreshWorkspace(LauncherLoadManager manager, boolean directlyBind, boolean themeChanged,
            boolean firstScreen, long startTime) {
        manager.updateFolderAndApps(directlyBind, themeChanged, firstScreen, startTime);
    }

    /** Waits for the first screen to be drawn (awaitFirstScreenDrawEnd). */
    public static void beginDirectBind(LauncherLoadManager manager, boolean layoutSwitch, long startTime,
            boolean directlyBind) {
        manager.awaitFirstScreenDrawEnd(layoutSwitch, startTime, directlyBind);
    }

    public static void markFirstScreenDrawn(LauncherLoadManager manager, boolean notifyTheme) {
        manager.onFirstScreenDrawn(notifyTheme);
    }

    public static void prepareWorkspaceLoad(LauncherLoadManager manager) {
        manager.prepareLoad();
    }

    /** Drops the data of the pass that ended. */
    public static void releaseLoadResources(LauncherLoadManager manager) {
        manager.clearBindData();
    }

    /** Tells the listener that loading ended. */
    public static void notifyLoadEnd(LauncherLoadManager manager) {
        if (manager.loadEndListener != null) {
            manager.loadEndListener.onEnd();
        }
    }

    /** The load task has ended: the loader no longer counts as running (isLoaderTaskRunning). */
    public static void onLoadTaskFinished(LauncherLoadManager manager) {
        manager.isLoading = false;
    }

    /** A workspace stage (first screen, other screens, folder check) has been loaded. */
    public static void onLoadStageFinished(LauncherLoadManager manager) {
        manager.workspaceLoaded = true;
    }

    /** The step after the workspace pass: the widget list is read (isWidgetListLoaded). */
    public static void invokeLoadStep(LauncherLoadManager manager) {
        manager.loadWidgetList();
        manager.widgetListLoaded = true;
    }

    /** The cached database rows of the layout are read before the workspace pass. */
    public static void setupLayoutCache(LauncherLoadManager manager) {
        manager.mCacheData.readFromUri(manager.context);
    }

    /**
     * After a folder mode change every folder is converted to the mode now set: the origin
     * layout or the paged widget layout.
     */
    public static void relocateFolderItems(LauncherLoadManager manager, LauncherModel model, boolean alreadyBound,
            String loadAgent) {
        if (LauncherEnvironmentManager.getInstance().isOriginFolderMode()) {
            manager.changeToOriginFolderMode(model, alreadyBound, loadAgent);
        } else {
            manager.changeToWidgetFolderMode(model, loadAgent);
        }
    }

    /** The folders are checked before binding: too few items or a wrong span are corrected. */
    public static void collectFolderItems(LauncherLoadManager manager, LauncherModel model) {
        manager.checkFolders(model);
    }

    /**
     * Double-checked locking on the volatile field creates one instance; the Context of later
     * calls is ignored.
     */
    public static LauncherLoadManager getInstance(Context context){
        if(instance == null){
            synchronized (LauncherLoadManager.class) {
                if (instance == null) {
                    instance = new LauncherLoadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Work is posted to the launcher's handler so the view is touched on its thread; with no
     * launcher or handler nothing is cleared at all.
     */
    public final void clearOverflowIcons(){
        final Launcher launcher = Launcher.getInstance();
        final LauncherModel model = LauncherModel.getInstance(context);
        if (launcher != null) {
            Handler handler = launcher.getHandler();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (launcher != null) {
                            if (model != null && !model.getPendingAppItems().isEmpty()
                                    && launcher.getWorkspace() != null
                                    && launcher.getWorkspace().getOverFlowIconView() != null
                                    && !launcher.getWorkspace().getOverFlowIconView().isHidden()) {
                                Logger.info2(TAG, "OverFlowView is visible");
                                // The pending items are copied first because the list is cleared
                                // after the view deletes its icons.
                                final ArrayList<ItemInfo2> pendingAppInfos = new ArrayList<ItemInfo2>();
                                VersionedList<ItemInfo2> allPendingAppInfos = model.getPendingAppItems();
                                for(int i = 0; i < allPendingAppInfos.size(); i++){
                                    pendingAppInfos.add(allPendingAppInfos.get(i));
                                }
                                if (!pendingAppInfos.isEmpty()) {
                                    Logger.info2(TAG, "success clear OverFlowView,size:" + pendingAppInfos.size());
                                    ((OverFlowPresenter) launcher.getWorkspace().getOverFlowIconView().getPresenter())
                                            .deleteIcons(pendingAppInfos, false, false);
                                }
                            }
                        }
                        //clear OverFlow cache
                        model.getPendingAppItems().clear();
                    }
                });
            }
        }
    }

    /**
     * Fills screenOrders with screen id to rank pairs, read in ascending screen_order.
     */
    public static void loadScreenOrderFromDb(final LongSparseArray<Integer> screenOrders){
        final Uri uri = LauncherEnvironmentManager.getInstance().getScreensUri();
        ContentResolver cr = LauncherApplication.getInstance().getContentResolver();
        Cursor c = null;
        try {
            c = cr.query(uri, null, null, null, "screen_order");

            // When the query returns null the column indexes fall back to 0 and the loop never
            // runs, so screenOrders is left unchanged.
            final int idIndex = c != null ? c.getColumnIndexOrThrow("_id") : 0;
            final int rankIndex = c != null ? c.getColumnIndexOrThrow("screen_order") : 0;

            while (c != null && c.moveToNext()) {
                long id = c.getLong(idIndex);
                int rank = c.getInt(rankIndex);
                screenOrders.put(id, rank);
                Logger.debug(TAG, " loadScreensFromDB id:" + id + ", rank:" + rank);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, " loadScreensFromDB,there has an Exception:", e);
        } finally {
            CommonUtils2.closeQuietly(c);
        }
    }
    
    /**
     * 读取系统中该用户的应用.
     *
     * @param user 用户
     * @param readHideApps 是否重新读取隐藏应用列表
     * @return ConcurrentHashMap 获取的桌面应用元数据列表
     */
    public final ConcurrentHashMap<ComponentName, LauncherActivityInfo> readSystemAppItems(final UserHandleCompat user, boolean readHideApps) {
        long start = LoadTimer.logStart("readSystemAppItem" + " user: " + user);
        Logger.debugTagged(TAG, LauncherSpecialConstants.logTag, "read all app in system." + "user= " + user.getUserHandle());
        
        ConcurrentHashMap<ComponentName, LauncherActivityInfo> systemAppItems =
                new ConcurrentHashMap<ComponentName, LauncherActivityInfo>();
        TraceHelper.INSTANCE.beginTraceWithResult("readSystemAppItem_getActivityList");
        List<LauncherActivityInfo> allApps = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance())
                .getActivityList(null, user);
        TraceHelper.INSTANCE.endTraceInstance();

        // The hide list is refreshed only on request; otherwise the flags from the previous read
        // are used again.
        if(readHideApps){
            hiddenAppFlags = HideAppsManager.getInstance().getHideAppsCache();
        }

        // A null or empty activity list gives an empty map rather than an error.
        if (null != allApps && !allApps.isEmpty()) {
            Logger.debug(TAG, "readSystemAppItem allApp.size:" + allApps.size());
            StringBuilder installedApps = new StringBuilder("----------dump system app installed begin----\n");
            for (int i = 0; i < allApps.size(); i++) {
                LauncherActivityInfo info = allApps.get(i);
                ComponentName component = info.getComponentName();
                if (component == null) {
                    Logger.debug(TAG, "readSystemAppItem info.getComponentName() == null "
                            + " so continue");
                    continue;
                }
                // The dump breaks onto a new line every tenth app so the log stays readable;
                // skipped apps are still logged because the append runs before the skip checks.
                if (i > 0 && i % 10 == 0) {
                    installedApps.append(component).append("\n");
                } else {
                    installedApps.append(component).append(", ");
                }
                // The presence of this package marks a mode switch as pending even if the app
                // itself is later filtered out.
                if ("com.vivo.childrenmode".equals(component.getPackageName())){
                    ChildAppOpenManager.getInstance().setModeSwitchPending(true);
                }
                if (LauncherSpecialConstants.isSearchActivity(component)) {
                    Logger.debugTagged(TAG, LauncherSpecialConstants.logTag, "This app is Conceal icon.");
                    continue;
                }
                if(SmartShowIconManager.getInstance().needHideIcon(context, info)){
                    Logger.debug(TAG, "This app is smart icon, but need hide.");
                    continue;
                }

                //判断是否需要隐藏这个应用
                Integer flag = hiddenAppFlags.get(component.getPackageName() + "30");
                if (flag != null && flag == 30) {
                    Logger.debugTagged(TAG, LauncherSpecialConstants.logTag, "This app is in hide list, return.");
                    continue;
                }
                systemAppItems.put(component, info);
            }
            installedApps.append("\n--------dump system installed app end----\n");
            Logger.info2(TAG, installedApps.toString());
        }
        LoadTimer.logEnd("readSystemAppItem + user: " + user, start);
        Logger.debugTagged(TAG, LauncherSpecialConstants.logTag, "readSystemAppItem systemAppSize:" + systemAppItems.size());
        return systemAppItems;
    }


    /**
     * Gathers cached items, drawer items in drawer style, and suggested shortcuts into a snapshot,
     * then brings each one's notification count in line with the badge maps.
     */
    public void updateItemUsers(){
        final LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());

        List<ItemInfo2> tempInfos = new ArrayList<ItemInfo2>();

        VersionedSparseArray<ItemInfo2> itemsCache = model.getItemCache();
        for(int i = 0; i < itemsCache.size(); i++){
            tempInfos.add(itemsCache.valueAt(i));
        }

        if(LauncherEnvironmentManager.getInstance().isDrawerStyle()){
            VersionedList<AppInfo> items = model.getAllAppViewItemList();
            for(int i = 0; i < items.size(); i++){
                tempInfos.add(items.get(i));
            }
        }

        VersionedList<ItemInfo2> allCopilotShortcuts = SuggestWidgetsModel.getInstance().getShortcuts();
        for(int i = 0; allCopilotShortcuts!= null && i < allCopilotShortcuts.size(); i++){
            ItemInfo2 itemInfo = allCopilotShortcuts.get(i);
            // Shortcut and service entries from the suggestion model carry no app badge and are
            // skipped.
            if(itemInfo instanceof ShortcutServiceInfo || itemInfo instanceof ServiceItemInfo){
                continue;
            }
            tempInfos.add(allCopilotShortcuts.get(i));
        }

        int size = tempInfos.size();
        for (int i = 0; i < size; i++) {
            ItemInfo2 info = tempInfos.get(i);
            if (info == null) {
                continue;
            }
            com.evmerel.launcher2.data.info.ItemAttribute attr = info.getAttribute();
            ComponentName component = info.getComponent2();
            if (component == null) {
                continue;
            }
            // Type 30 items take their badge count from componentInfoMap and type 31 items from
            // appCacheBackup; the model is updated only when the count differs, so unchanged
            // badges cause no writes.
            if (info.getType() == 30) {
                BadgeInfo badgeItem = componentInfoMap.get(component);
                if (badgeItem != null) {
                    if (badgeItem.getNotificationNum() != attr.getNotificationNum()) {
                        // The attribute is cloned before it is changed, so the change reaches the
                        // item only through updateAttributeInModel.
                        com.evmerel.launcher2.data.info.ItemAttribute cloneAttr = attr.clone();
                        cloneAttr.setFlags(badgeItem.getNotificationNum());
                        info.updateAttributeInModel(context, cloneAttr);
                    }
                }
            }else if(info.getType() == 31){
                BadgeInfo badgeItem = appCacheBackup.get(component);
                if(badgeItem != null){
                    if(badgeItem.getNotificationNum() != attr.getNotificationNum()){
                        com.evmerel.launcher2.data.info.ItemAttribute cloneAttr = attr.clone();
                        cloneAttr.setFlags(badgeItem.getNotificationNum());
                        info.updateAttributeInModel(context, cloneAttr);
                    }
                }
            }

        }
    }

    /**
     * Reads the current user's launchable apps, with the hide list refreshed, into the system app
     * caches.
     */
    public final void loadSystemAppCache() {

        TraceHelper.INSTANCE.beginTraceWithResult("readSystemAppItem");
        final UserHandleCompat user = UserHandleCompat.getMyUser();
        IconStyleHelper.reset();
        final ConcurrentHashMap<ComponentName, LauncherActivityInfo>
                systemApps = readSystemAppItems(user, true);

        // The shared map is cleared and refilled rather than replaced, so holders of the same map
        // object see the new contents.
        systemAppItems.clear();
        systemAppItems.putAll(systemApps);

        // allActivities2 only gains entries here; apps that are no longer installed stay in it.
        allActivities2.putAll(systemApps);

        // allActivities is rebuilt on the all-apps loading thread, so it may briefly lag behind
        // systemAppItems.
        AllAppLoadingThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                allActivities.clear();
                allActivities.putAll(systemApps);

            }
        });

        Logger.debug(TAG, "readSystemAppItem");
    }

    /**
     * 文件夹数据检查: 文件夹内元素不能少于两个, 文件夹内的图标宽度高度指定为1x1
     * @param model
     */
    public final void checkFolders(LauncherModel model) {
        final VersionedSparseArray<com.evmerel.launcher2.data.info.FolderInfo> folders = model.getFolderMap();
        final ArrayList<FolderInfo> temp = new ArrayList<>();
        Launcher launcher = Launcher.getInstance();
        for (int i = 0; i < folders.size(); i++) {
            temp.add(folders.valueAt(i));
        }
        if (LauncherEnvironmentManager.getInstance().isGridFolderStyle()) {
            for (int i = 0; i < temp.size(); i++) {
                FolderInfo folderInfo = temp.get(i);
                if (folderInfo == null) {
                    Logger.warn(TAG, "checkFolderData : folderInfo is null !");
                    continue;
                }
                int size = folderInfo.getContentCount();
                final VersionedList<ItemInfo2> removeInfos = new VersionedList<>();
                // The loop runs over the count read before removal, and removals are collected in
                // removeInfos and applied afterwards, so the contents list is never changed while
                // it is being indexed.
                for (int k = 0; k < size; k++) {
                    ItemInfo2 info = folderInfo.getContents().get(k);
                    if (info == null) {
                        Logger.warn(TAG, "checkFolderData info is null : k = " + k +
                                "folderInfo = " + folderInfo.toString());
                        continue;
                    }
                    // Folder contents must be movable and span exactly 1x1; anything else is
                    // either pulled out or shrunk to one cell.
                    if (!info.isMovable() || info.getSpanX() != 1 || info.getSpanY() != 1) {
                        ItemLocation newLocation = info.getLocation();
                        ItemLocation loc = newLocation.clone();
                        // An item that cannot move is taken out of the folder and put in container
                        // -100 with cell (-1, -1), then queued in itemList so it can be placed
                        // again later.
                        if (!info.isMovable()) {
                            loc.setContainer(-100L);
                            loc.setCellPosition(-1,-1);
                            info.updateLocationInMemory(context, loc);
                            removeInfos.add(info);
                            itemList.add(info);
                            continue;
                        }
                        loc.setSpan(1, 1);
                        // Grid folder cells are laid out three per row; for example k = 4 gives
                        // column 1, row 1, and k = 10 gives column 1, row 0, because the row wraps
                        // modulo 3 past the ninth item.
                        loc.setCellPosition(k % 3, (k / 3) % 3);
                        info.updateLocationInMemory(context, loc);
                    }
                }
                for (int j = 0; j < removeInfos.size(); j++) {
                    Logger.debug(TAG, "checkFolderData : removeInfoTitle "
                            + (removeInfos.get(j) == null ? "" : removeInfos.get(j).getTitle()));
                    folderInfo.getContents().remove(removeInfos.get(j));
                }

                int resultSize = removeInfos.size();
                // When every checked item was moved out, the folder has nothing left and is
                // deleted and dropped from both the workspace and hotseat lists.
                if (resultSize == size) {
                    Logger.debug(TAG, "checkFolderData deleteSelfFromCollection : " + folderInfo.getTitle());
                    folderInfo.deleteItem(launcher);
                    folderInfo.removeFolderListener(folderInfo.getFolder());
                    workspaceItems.remove(folderInfo);
                    hotseatItems.remove(folderInfo);
                }
                else if (resultSize == (size-1)) {
                    Logger.debug(TAG, "checkFolderData replace folder: " + folderInfo.getTitle());
                    replaceFolderWithFinalItem(folderInfo, true);
                    folderInfo.deleteItem(launcher);
                    folderInfo.removeFolderListener(folderInfo.getFolder());
                    workspaceItems.remove(folderInfo);
                    hotseatItems.remove(folderInfo);
                }
            }
        }

        // Unless the folder style is fixed, the current style is saved: 0 for grid folders, 1
        // otherwise.
        if (!LauncherEnvironmentManager.getInstance().isFolderStyleFixed()) {
            SpProxy.setFolderMode(!LauncherEnvironmentManager.getInstance().isGridFolderStyle() ? 1 : 0);
        }

    }
    public LoadMonitor loadMonitor;
    public volatile boolean isLoading;
    public final ArrayList<ComponentName> pendingComponents = new ArrayList<ComponentName>();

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
                    appInfo.updateTitle();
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
        finalItem.updateLocationInModel(context, itemLoc);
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
     * Drops the cached package data before a reload, so the load starts from a cleared state; the
     * tag names the caller in the log.
     */
    public final void removeDataForPackage(String tag) {
        Logger.d(TAG, "removeDataForPackage caller:" + tag);
        clearAllData();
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
                    if (itemInfo instanceof LauncherAppWidgetInfo) {
                        LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) itemInfo;
                        info.setProviderInfo(manager.getAppWidgetInfo(info.getWidgetId()));
                        info.parseProviderMetadata();
                    }
                }
            } catch (Exception e) {
                Logger.w(TAG, "replaceWidgetForFbe" + e);
            }
            ReplaceWidgetRequest request = new ReplaceWidgetRequest(
                    33, LauncherMessage.Target.WORKSPACE);
            request.setItems(
                    new ArrayList<ItemInfo2>(widgetMap.keySet()));
            request.setReason("replaceWidgetForFbe");
            ResponsibilityChainManager.getInstance().sendRequest(request);
        }
    }

    public LauncherAppWidgetInfo convertToAppWidgetInfo(final LauncherActivityViewInfo info) {
        final int widgetId = LauncherEnvironmentManager.getInstance().getAppWidgetHostId();
        AppWidgetHost widgetHost = new AppWidgetHost(context, widgetId);
        final int appWidgetId = widgetHost.allocateAppWidgetId();

        boolean success = SystemServices.getAppWidgetManager()
                .bindAppWidgetIdIfAllowed(appWidgetId, info.getProvider());
        Logger.d(TAG, "convert2AppWidgetInfoAndLoad  bindAppWidgetIdIfAllowed " + success);

        final LauncherAppWidgetInfo launcherAppWidgetInfo = new LauncherAppWidgetInfo(info, appWidgetId);

        final ContentResolver cr = LauncherApplication.getInstance().getContentResolver();
        ContentValues values = new ContentValues();
        // The favorites row is rewritten as item type 20 with the widget's component and new id;
        // the returned LauncherAppWidgetInfo is produced whether or not binding succeeded.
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

    public final WidgetMessage.VirtualDisplayListener createBindScreenCallback() {
        return LauncherEnvironmentManager.getInstance().isAlphaResetEnabled() ? new WidgetMessage.VirtualDisplayListener() {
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

                final FirstLoadingPopWindow loadingView = Launcher.getDataHolder(launcher);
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
                        LauncherLoadManager.getLoader(LauncherLoadManager.this).continueLoadOnUserAvailable();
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
                                    .bindFolderData(folderInfo, false, isThemeChanged);
                            for (int j = 0; j < folderInfo.getContents().size(); j++) {
                                ItemInfo2 info = folderInfo.getContents().get(j);
                                LayoutSwitchManager.getInstance().updateIcon(info);
                            }
                        } else if (!isFirstScreen && folderInfo.getScreenId() != firstScreenId) {
                            folderInfo.clearListeners();
                            ((FolderIcon) folderInfo.getItemIcon())
                                    .bindFolderData(folderInfo, false, isThemeChanged);
                            for (int j = 0; j < folderInfo.getContents().size(); j++) {
                                ItemInfo2 info = folderInfo.getContents().get(j);
                                LayoutSwitchManager.getInstance().updateIcon(info);
                            }
                        }
                    } else {
                        folderInfo.clearListeners();
                        ((FolderIcon) folderInfo.getItemIcon())
                                .bindFolderData(folderInfo, false,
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

    /** Items of a restore (easy transfer or cloud) still waiting to be placed. */
    public List<ItemInfo2> getPendingItems() {
        return mPendingItems;
    }

    /** Called by the launcher once its first load has been bound. */
    public void onLoadingFinished() {
        mHasLoaded = true;
    }

    /** True while a reload pass started by a theme, icon or density change is running. */
    public boolean isReloading() {
        return reloadPending;
    }

    public void setLauncherRunning(boolean running) {
        this.launcherRunning = running;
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
            if (manager.isLoading()) {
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
            manager.setLoading(true);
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
            this.unlocked = forDesktop;
            bindPaused = trashManager;
            // startLoader's parameters are passed through under different names: isFRPMode here is
            // logged as the desktop-switch flag and also selects the widget-listening reset,
            // trashManager is logged as the style switch, and forDesktop is logged as the folder
            // switch.
            desktopSwitch = isFRPMode;
            mIsLayoutSwitch = easyOrCloud;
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
                            LauncherLoadManager.getLoader(LauncherLoadManager.this).bindWorkspaceDirectly();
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
        newInfo.getAttribute().setLoaded(true);
        return newInfo;
    }

    public HashMap<ItemInfo2, Integer> getWidgetIdMap() {
        return itemIndexMap;
    }

    public VersionedList<ScreenInfo> getCachedItems(long folderId) {
        VersionedList<ScreenInfo> cloned =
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
        Iterator<ScreenInfo> screens = mModel.getWorkspaceScreens().iterator();
        if (isBind) {
            while (screens.hasNext()) {
                final ScreenInfo screenInfo = screens.next();
                // Only screens with a non-negative id are refreshed, and only when isBind is set.
                if (screenInfo != null && screenInfo.getId() >= 0L) {
                    mModel.updateWorkspaceScreen(screenInfo);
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
    public boolean drawerLayoutChanged;
    public DrawLatch drawLatch;
    public ViewOnDrawExecutor viewOnDrawExecutor;
    public boolean loadPending;
    public boolean switchFromSetting;
    public volatile boolean firstScreenDrawn = true;
    public volatile boolean widgetListLoaded = false;
    public volatile boolean workspaceLoaded = false;
    public HashMap<ComponentName, ComponentRecord> componentRecords = new HashMap<>();
    public AppConfigState appConfigState = new AppConfigState();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> allActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> pendingActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> cloneActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> systemAppCloneItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> ctsActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> ctsAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, WidgetCacheBean> widgetInfoMap = new ConcurrentHashMap<>();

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
            BindItemsMessage bindWorkspaceHotseatItems = new BindItemsMessage(1, LauncherMessage.Target.HOTSEAT);
            bindWorkspaceHotseatItems.setItems(model.getHotseatItems());
            ResponsibilityChainManager.getInstance().sendRequest(bindWorkspaceHotseatItems);
        }
    }

    public static Runnable getPendingRunnable(LauncherLoadManager manager) {
        return manager.pendingRunnable;
    }

    public static void setPendingRunnable(LauncherLoadManager manager, Runnable runnable) {
        manager.pendingRunnable = runnable;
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

    public boolean isDrawerLayoutStyle() {
        return LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle();
    }

    /**
     * Clears the flags a load pass sets (loader running, workspace loaded, widget list read, all
     * apps finished, first screen drawn), so the next pass starts from the beginning.
     */
    public void resetLoadState() {
        isLoading = false;
        workspaceLoaded = false;
        widgetListLoaded = false;
        allAppFinishLoading = false;
        firstScreenDrawn = false;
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
        AppsUsageDataPresenter.getInstance().init2(context);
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
                CommonAttribute commonAttribute = getCommonAttribute(item.getAttribute().getComponentName(), item.getItemType());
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
        LauncherAppsCompat2 launcherApps = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance());
        Iterator<ComponentName> iterator = allActivityInfos.keySet().iterator();
        UserHandleCompat myUserHandleCompat = UserHandleCompat.getMyUser();
        Logger.d("Launcher.LauncherLoadManager", "activeFlagApps: " + AppActivateFlagManager.getInstance().getActivateFlags());
        // A copy of the unbound items, so adding the special apps does not change the model's own
        // list.
        VersionedList<ItemInfo2> pendingItems = new VersionedList<>(model.getPendingItemsCopy(true));

        while (iterator.hasNext()) {
            ComponentName cn = iterator.next();
            LauncherActivityWrapper info = launcherApps.getLauncherActivityInfo(cn, myUserHandleCompat);
            if (info != null) {
                AppInfo itemInfo = new AppInfo(info, myUserHandleCompat, false, false, false);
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
            VersionedSparseArray<ItemInfo2> itemCache = model.getItemCache();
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
                    AppInfo itemInfo = new AppInfo(info, myUserHandleCompat, false, false, false);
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
        Set<String> buildInMap = WidgetPackageManager.buildInPackages;
        for (WidgetCacheBean widgetInfo : getWidgetInfoList()) {
            String widgetPkg = widgetInfo.mPkgName;
            String appPkg = widgetInfo.mAppPkgName;
            if (!TextUtils.isEmpty(appPkg)) {
                if (buildInMap.contains(widgetPkg)) {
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
                LauncherThemeServiceV2.getThemeCallback().notifyDone();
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
            DynamicIconUpdateManager.getInstance().onUpdateDynamicIcon(true, true);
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
                itemListMessage.setFolders(list);
                ResponsibilityChainManager.getInstance().sendRequest(itemListMessage);
            }
            containerInfos.clear();
        }
    }

    public final void prepareLoad() {}

    public final void bindHotseatItems(VersionedList<ItemInfo2> itemList, boolean needClear) {
        long startTime = LoadTimer.logStart("bindHotseatItems:");
        if (itemList != null && !itemList.isEmpty()) {
            BindItemsMessage bindWorkspaceHotseatItems = new BindItemsMessage(1, LauncherMessage.Target.HOTSEAT);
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
        VersionedList<ItemInfo2> items = LauncherModel.getInstance(LauncherApplication.getInstance()).getPendingItemsCopy(true);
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
        // A copy of the model's undefined items, so the binding below works on a stable list.
        VersionedList<ItemInfo2> items = new VersionedList<>();
        for (ItemInfo2 undefineItem : model.getUndefineItems().getItems()) {
            items.add(undefineItem);
        }
        VersionedList<AppInfo> shortcutItems = model.getShortcutItems();
        VersionedList<ItemInfo2> bindItems = new VersionedList<>();
        ArrayList<ComponentName> shortcutComponents = new ArrayList<>();
        try {
            if (shortcutItems != null) {
                for (int i = 0; i < shortcutItems.size(); i++) {
                    ItemInfo2 info = shortcutItems.get(i);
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
                ItemInfo2 itemInfo = items.get(i);
                if (itemInfo != null) {
                    if (shortcutComponents.contains(itemInfo.getComponentName()) && itemInfo instanceof ShortcutItemInfo) {
                        // The model's items that are deep shortcuts with the same id.
                        ArrayList<ItemInfo2> existingItems = new ArrayList<>();
                        String shortcutId = ((ShortcutItemInfo) itemInfo).getShortcutId();
                        VersionedSparseArray<ItemInfo2> itemCache = model.getItemCache();
                        for (int k = 0; k < itemCache.size(); k++) {
                            ItemInfo2 cached = itemCache.valueAt(k);
                            if (cached instanceof ShortcutItemInfo && shortcutId != null
                                    && shortcutId.equals(((ShortcutItemInfo) cached).getShortcutId())) {
                                existingItems.add(cached);
                            }
                        }
                        if (existingItems != null && !existingItems.isEmpty()) {
                            continue;
                        }
                    }
                    // Deduplicates by deep-shortcut id within this batch. The loop is quadratic in
                    // the number of items bound, and a null id never counts as a duplicate.
                    boolean duplicated = false;
                    for (int j = 0; j < bindItems.size(); j++) {
                        ItemInfo2 info = bindItems.get(j);
                        if (info instanceof ShortcutItemInfo && itemInfo instanceof ShortcutItemInfo) {
                            Logger.d("Launcher.LauncherLoadManager",
                                    "((ShortcutItemInfo) info).getShortcutId()= " + ((ShortcutItemInfo) info).getShortcutId()
                                    + "; ((ShortcutItemInfo) itemInfo).getShortcutId()= " + ((ShortcutItemInfo) itemInfo).getShortcutId());
                            if (((ShortcutItemInfo) info).getShortcutId() != null
                                    && ((ShortcutItemInfo) info).getShortcutId().equals(((ShortcutItemInfo) itemInfo).getShortcutId())) {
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

    /**
     * Loads the launcher activities of the dynamic-icon packages (clock, weather) and has their
     * icons drawn with the current time and weather.
     */
    public void loadDynamicIconActivities() {
        LauncherAppsCompat2 launcherApps = LauncherAppsCompat2.getInstance(context);
        List<LauncherActivityInfo> clockActivities = launcherApps.getActivityList(
                DynamicIconBase.CLOCK_COMPONENT.getPackageName(), UserHandleCompat.getMyUser());
        if (clockActivities != null && !clockActivities.isEmpty()) {
            DynamicIconUpdateManager.getInstance().updateDynamicClockIcon(clockActivities);
        }
        DynamicIconUpdateManager.getInstance().prepareDynamicWeatherIcon(context);
    }

    /**
     * Rebuilds both badge maps from scratch. The maps are cleared before the query, so if the
     * query fails or returns nothing, both stay empty rather than keeping stale counts.
     */
    public void loadBadgeNumbers() {
        String desc = "readBadgeNumber";
        long start = LoadTimer.logStart(desc);
        Uri uri = Uri.parse("content://com.vivo.abe.provider.launcher.notification.num");
        String tableName1 = "isQuickApp";
        componentInfoMap.clear();
        appCacheBackup.clear();
        Cursor c = null;
        try {
            c = LauncherApplication.getInstance().getContentResolver().query(uri, null,
                    tableName1 + "=? ", new String[] { String.valueOf(0) }, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        final int packageNameIndex = c.getColumnIndex("pkg");
                        final int classNameIndex = c.getColumnIndex("class");
                        final int userIdIndex = c.getColumnIndex("userId");
                        final int notificationNumIndex = c.getColumnIndex("num");
                        final String packageName = c.getString(packageNameIndex);
                        final String className = c.getString(classNameIndex);
                        final int userId = c.getInt(userIdIndex);
                        final int alertFlag = c.getInt(notificationNumIndex);
                        // Rows with an empty package or class are dropped, because a ComponentName
                        // key cannot be built from them.
                        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
                            BadgeInfo badgeInfo = new BadgeInfo();
                            badgeInfo.setPackageName(packageName);
                            badgeInfo.setNotificationNum(alertFlag);
                            // User id 0 goes into componentInfoMap and user id 999 goes into
                            // appCacheBackup. Rows for any other user id are read and then
                            // ignored. A repeated component for the same user overwrites the
                            // earlier entry.
                            if (userId == 0) {
                                badgeInfo.setHideNotification(false);
                                ComponentName componentName = new ComponentName(packageName, className);
                                componentInfoMap.put(componentName, badgeInfo);
                            } else if (userId == 999){
                                badgeInfo.setHideNotification(false);
                                ComponentName componentName = new ComponentName(packageName, className);
                                appCacheBackup.put(componentName, badgeInfo);
                            }
                        }
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, desc + " error", e);
        } finally {
            LauncherUtilities.closeQuietly(c);
            LoadTimer.logEnd(desc, start);
        }
    }

    /**
     * 将workspace中的图标信息封装成绑定消息发送出去
     *
     * @param loadAgent    标记当前时机
     * @param workspaceItems     所有信息
     * @param bindPriority 绑定优先级
     */
    public final void bindWorkspaceItems(String loadAgent, final VersionedList<ItemInfo2> workspaceItems, boolean bindPriority) {
        // The timer is always closed, so a null or empty list still logs a timing entry but sends
        // no bind message.
        String sysName = "bindWorkspaceItems:" + loadAgent;
        // 记录绑定的开始时间
        long startBindTime = LoadTimer.logStart("bindWorkspaceItems:" + loadAgent);
        if (workspaceItems != null && !workspaceItems.isEmpty()) {
            // 创建一条需要绑定的消息
            WidgetMessage bindMsg = new WidgetMessage(0, LauncherMessage.Target.WORKSPACE);
            bindMsg.setItems(null, workspaceItems);
            bindMsg.setTag(loadAgent);
            bindMsg.setFlag(bindPriority);
            // Any agent beginning with "other-screen" marks the message as a non-first-screen
            // bind, and the tag is kept equal to the agent.
            if (loadAgent.startsWith("other-screen")) {
                bindMsg.setOtherScreen(true);
                bindMsg.setTag(loadAgent);
            }

            // 绑定workspace的信息
            ResponsibilityChainManager.getInstance().sendRequest(bindMsg);
        }

        LoadTimer.logEnd(sysName, startBindTime);
    }

    /**
     * Caches notification-related columns for rows whose itemType is 30 or 31. The cache is
     * cleared first, so a failed query leaves it empty.
     */
    public final void initAppNotificationInfo() {
        appInfoCache2.clear();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(LauncherEnvironmentManager.getInstance().getFavoritesUri(),
                    new String[] {"intent",
                            "itemType",
                            "notificationNum", "unclickedFlag",
                            "shortcutPermission", "installType",
                            "appClassfication", "appIndicate"},
                    "itemType" + "=? or " + "itemType" + "=?",
                    new String[]{String.valueOf(30),
                            String.valueOf(31)}, null);
            if (c != null && c.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, values);
                    CommonAttribute item = new CommonAttribute();
                    item.readFromValues(values);
                    // The key is the item type followed by the component string, so one component
                    // can appear once as type 30 and once as type 31. Duplicate rows keep only the
                    // last one read.
                    String key = item.getItemType() + item.getComponentName().toString();
                    appInfoCache2.put(key, item);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "initAppNotificationInfo exception", e);
        } finally {
            LauncherUtilities.closeQuietly(c);
        }
    }

    /**
     * Converts every folder back to the origin layout. Movable items get a 1x1 span, screen 0, and
     * a rank equal to their index in the sorted contents. Non-movable items are pushed out to
     * container -100 with cell (-1, -1). Folders left with no items are deleted, and folders left
     * with one item are replaced by that item.
     */
    public final void changeToOriginFolderMode(LauncherModel model, boolean alreadyBound, String loadAgent) {
        VersionedSparseArray<FolderInfo> folderInfos;
        long firstScreenId;
        Launcher launcher;
        ArrayList<FolderInfo> folderInfoList = new ArrayList<>();
        boolean hasFolderInHotseat = false;

        // The "check-folders-finish" agent never converts anything. The hotseat is not rebound
        // either.
        if (Objects.equals(loadAgent, "check-folders-finish")) {
            Logger.e(TAG, "changeToOriginFolderMode check-folders-finish so return");
            return;
        }

        // The folders are copied into a list first, so deleting folders inside the loop does not
        // disturb the iteration over the model's map.
        folderInfos = model.getFolderMap();
        for (int i = 0; i < folderInfos.size(); i++) {
            folderInfoList.add(folderInfos.valueAt(i));
        }
        firstScreenId = model.getDefaultScreenId();
        Logger.d(TAG, "changeToOriginFolderMode firstScreenId : " + firstScreenId + " ,bindName: " + loadAgent);
        launcher = Launcher.getInstance();
        Logger.d(TAG, "folderInfos.size: " + folderInfos.size());
        for (int i = 0; i < folderInfoList.size(); i++) {
            FolderInfo folderInfo = folderInfoList.get(i);
            if (folderInfo == null) {
                Logger.w(TAG, "changeToOriginFolderMode : folderInfo is null !");
                continue;
            }
            long screenId = folderInfo.getScreenId();
            int folderInfoCount = folderInfo.getContentCount();
            Logger.d(TAG, "changeToOriginFolderMode: screenId = " + screenId + ", folderInfoCount = " + folderInfoCount +
                    ", folderInfo = " + folderInfo.toString());
            // On other-screen binds, folders on the default screen are skipped, because the
            // first-screen pass handles them. Any bind-download-app agent skips every folder.
            if (loadAgent.startsWith("other-screen") && screenId == firstScreenId) {
                Logger.d(TAG, "other-screen firstScreenId");
                continue;
            }
            if (loadAgent.startsWith("bind-download-app")) {
                Logger.d(TAG, "other-screen firstScreenId");
                continue;
            }
                // 释放文件夹页面中各CellLayout的presenter
                if (folderInfo.getFolder() != null && folderInfo.getFolder().getFolderPagedView() != null) {
                    ViewGroup container = folderInfo.getFolder().getFolderPagedView();
                    for (int j = 0; j < container.getChildCount(); j++) {
                        if (container.getChildAt(j) instanceof CellLayout) {
                            CellLayout child = (CellLayout) container.getChildAt(j);
                            if (child != null && child.getPresenter() != null && child.getPresenter() instanceof CellPresenter) {
                                ((CellPresenter) child.getPresenter()).release();
                            }
                        }
                    }
                }

                // An order index of -101 marks a hotseat folder. Any such folder causes
                // bindHotseatLayout to be told the hotseat holds a folder.
                if (folderInfo.getOrderIndex() == -101) {
                    hasFolderInHotseat = true;
                }
                // 按照所在屏及格子位置排序
                folderInfo.getContents().sort(new Comparator<ItemInfo2>() {
                    @Override
                    public int compare(ItemInfo2 info1, ItemInfo2 info2) {
                        if (info1 == null || info2 == null) {
                            return 0;
                        }
                        int screenPos1 = folderInfo.findPositionById(info1.getScreenId());
                        int screenPos2 = folderInfo.findPositionById(info2.getScreenId());
                        if (screenPos1 == -1 || screenPos2 == -1) {
                            return 0;
                        }
                        return (screenPos1 * 4 * 4 +
                                info1.getPriority() * 4 + info1.getAttributeType()) -
                                (screenPos2 * 4 * 4 +
                                        info2.getPriority() * 4 + info2.getAttributeType());
                    }
                });
                // Old page infos are recycled and cleared before items are relocated, so no page
                // still refers to the views being dropped.
                VersionedList<ScreenInfo> infos = folderInfo.getCellInfos();
                if (infos != null) {
                    for (int j = 0; j < infos.size(); j++) {
                        ScreenInfo info = infos.get(j);
                        info.delete(launcher);
                    }
                    infos.clear();
                }
                VersionedList<ItemInfo2> tempRemoveInfo = new VersionedList<>();
                // The loop is bounded by the count read before sorting. Removals are deferred to
                // tempRemoveInfo, so that indexes stay valid while iterating.
                for (int k = 0; k < folderInfoCount; k++) {
                    ItemInfo2 info = folderInfo.getContents().get(k);
                    if (info == null) {
                        Logger.w(TAG, "changeToOriginFolderMode info is null : k = " + k + "folderInfo = "
                                + folderInfo.toString());
                        continue;
                    }
                    // Previews and icon views are cleared so that the items are re-created by the
                    // next bind instead of keeping views from the old folder layout.
                    info.clearPreview();
                    info.setItemView(null);
                    Logger.d(TAG, "changeToOriginFolderMode title = " + info.getTitle() + ", getInfoVewPresenter() = "
                            + info.getItemView());

                    if (info.isMovable()) {
                        ItemLocation location = info.getLocation().clone();
                        ItemAttribute itemAttribute = info.getAttribute().clone();
                        location.setSpan(1, 1);
                        location.setScreen(0);
                        itemAttribute.setRank(k);
                        info.updateLocationAndAttribute(context, location, itemAttribute);
                    } else {
                        tempRemoveInfo.add(info);
                        ItemLocation location = info.getLocation().clone();
                        location.setContainer(-100L);
                        location.setCellPosition(-1, -1);
                        info.updateLocationInModel(context, location);
                    }
                }
                for (int p = 0; p < tempRemoveInfo.size(); p++) {
                    Logger.d(TAG, "changeToOriginFolderMode : removeInfoTitle "
                            + (tempRemoveInfo.get(p) == null ? "" : tempRemoveInfo.get(p).getTitle()));
                    folderInfo.getContents().remove(tempRemoveInfo.get(p));
                }

                // remove folder if has 0 or 1 element
                if (alreadyBound) {
                    if (tempRemoveInfo.size() == folderInfoCount) {
                        Logger.d(TAG, "deleteSelfFromCollection : " + folderInfo.getTitle());
                        folderInfo.deleteItem(launcher);
                        folderInfo.removeFolderListener(folderInfo.getFolder());
                    }
                    if (tempRemoveInfo.size() == folderInfoCount - 1) {
                        Logger.d(TAG, "replace folder: " + folderInfo.getTitle());
                        replaceFolderWithFinalItem(folderInfo, false);
                        folderInfo.deleteItem(launcher);
                        folderInfo.removeFolderListener(folderInfo.getFolder());
                    }
                } else {
                    // When views are not yet bound, the evicted items are appended to
                    // workspaceItems so the coming bind places them. Dropped folders are also
                    // taken out of the pending workspace and hotseat lists.
                    workspaceItems.addAll(tempRemoveInfo.getItems());
                    if (tempRemoveInfo.size() == folderInfoCount) {
                        Logger.d(TAG, "deleteSelfFromCollection : " + folderInfo.getTitle());
                        folderInfo.deleteItem(launcher);
                        folderInfo.removeFolderListener(folderInfo.getFolder());
                        workspaceItems.remove(folderInfo);
                        hotseatItems.remove(folderInfo);
                    }
                    if (tempRemoveInfo.size() == folderInfoCount - 1) {
                        Logger.d(TAG, "replace folder: " + folderInfo.getTitle());
                        replaceFolderWithFinalItem(folderInfo, true);
                        folderInfo.deleteItem(launcher);
                        folderInfo.removeFolderListener(folderInfo.getFolder());
                        workspaceItems.remove(folderInfo);
                        hotseatItems.remove(folderInfo);
                    }
                }
                // Both folder views are detached, so the next bind builds fresh ones for the new
                // mode.
                folderInfo.setFolder(null);
                folderInfo.setOriginFolder(null);
                Logger.d(TAG, "changeToOriginFolderMode : tempRemoveInfo size = " + tempRemoveInfo.size()
                        + ", hasFolderInHotseat = " + hasFolderInHotseat);
            }
        bindHotseatLayout(hasFolderInHotseat, model);
    }

    /**
     * The CTS user's activities replace disabledActivityInfos immediately on the caller's thread.
     * The all-app map is replaced later on the all-app loading thread. Nothing changes when there
     * is no CTS user.
     */
    public void loadCtsSystemAppItems() {
        TraceHelper.instance.beginTraceWithResult("readCtsSystemAppItem");
        UserHandleCompat ctsUser = CtsUserManager.getInstance().getCtsUser();
        Logger.d(TAG, "readCtsSystemAppItem " + " ctsUser:" + ctsUser);
        if (ctsUser != null) {
            final ConcurrentHashMap<ComponentName, LauncherActivityInfo> cts = readSystemAppItems(ctsUser, false);
            disabledActivityInfos.clear();
            disabledActivityInfos.putAll(cts);
            AllAppLoadingThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    LauncherLoadManager.getAllAppInfos(LauncherLoadManager.this).clear();
                    LauncherLoadManager.getAllAppInfos(LauncherLoadManager.this).putAll(cts);
                }
            });
        }
        TraceHelper.instance.endTraceInstance();
    }

    /**
     * Converts every folder to the paged widget layout. The same agent rules as the origin
     * conversion apply: "check-folders-finish" returns at once, other-screen skips the default
     * screen, and bind-download-app skips all folders.
     */
    public final void changeToWidgetFolderMode(LauncherModel model, String loadAgent) {
        VersionedSparseArray<FolderInfo> folderInfos;
        long firstScreenId;
        int itemCount;
        boolean hasFolderInHotseat = false;
        ScreenInfo newScreenInfo = null;
        Launcher launcher;
        long screenId;
        FolderInfo folderInfo;

        if (Objects.equals(loadAgent, "check-folders-finish")) {
            Logger.e(TAG, "changeToWidgetFolderMode check-folders-finish so return");
            return;
        }
        folderInfos = model.getFolderMap();
        firstScreenId = model.getDefaultScreenId();
        Logger.d(TAG, "changeToWidgetFolderMode : firstScreenId = " + firstScreenId + " ,bindName = " + loadAgent
                + ", folderInfos size =  " + folderInfos.size());
        launcher = Launcher.getInstance();

        for (int i = 0; i < folderInfos.size(); i++) {
            folderInfo = folderInfos.valueAt(i);
            if (folderInfo == null) {
                Logger.w(TAG, "changeToWidgetFolderMode : folderInfo is null !");
                continue;
            }
            screenId = folderInfo.getScreenId();
            itemCount = folderInfo.getContentCount();
            Logger.d(TAG, "changeToWidgetFolderMode : screenId = " + screenId + ", itemCount = " + itemCount
                    + ", folderInfo = " + folderInfo.toString());
            if (loadAgent.startsWith("other-screen") && screenId == firstScreenId) {
                continue;
            }
            if (loadAgent.startsWith("bind-download-app")) {
                continue;
            }

            // 释放原始文件夹页面中各CellLayout的presenter
            if (folderInfo.getOriginFolder() != null && folderInfo.getOriginFolder().getOriginFolderPagedView() != null) {
                ViewGroup container = folderInfo.getOriginFolder().getOriginFolderPagedView();
                for (int j = 0; j < container.getChildCount(); j++) {
                    if (container.getChildAt(j) instanceof CellLayout) {
                        CellLayout child = (CellLayout) container.getChildAt(j);
                        if (child != null && child.getPresenter() != null &&
                                child.getPresenter() instanceof OriginFolderCellPresenter) {
                            ((OriginFolderCellPresenter) child.getPresenter()).release();
                        }
                    }
                }
            }
            VersionedList<ScreenInfo> infos = folderInfo.getCellInfos();
            if (infos != null) {
                for (int j = 0; j < infos.size(); j++) {
                    ScreenInfo info = infos.get(j);
                    info.delete(launcher);
                }
                infos.clear();
            }
            folderInfo.setOriginFolder(null);
            folderInfo.setFolder(null);
            if (folderInfo.getOrderIndex() == -101) {
                hasFolderInHotseat = true;
            }
            for (int j = 0; j < itemCount; j++) {
                // 每16个图标新建一屏
                if (j % 16 == 0) {
                    newScreenInfo = new ScreenInfo();
                    Bundle result = SettingsProviderCall.callSettings(context.getContentResolver(), "generate_new_screen_id");
                    newScreenInfo.setId(result.getLong("value"));
                    // The page rank is j / 16. For example, item 21 lands on rank 1.
                    newScreenInfo.setRank(j / 16);
                    newScreenInfo.setContainer(folderInfo.getItemId());

                    folderInfo.getCellInfos().add(newScreenInfo);
                    newScreenInfo.add(context);
                }

                ItemInfo2 info = folderInfo.getContents().get(j);
                if (info == null) {
                    Logger.w(TAG, "changeToWidgetFolderMode info is null : k = " + j + "folderInfo = "
                            + folderInfo.toString());
                    continue;
                }
                info.clearPreview();
                info.setItemView(null);
                ItemLocation location = info.getLocation().clone();
                location.setSpan(1, 1);
                // The column is j % 4 and the row is (j / 4) % 4. For example, item 21 goes to
                // page 1, column 1, row 1. Every item is forced to a 1x1 span.
                location.setCellPosition(j % 4, (j / 4 % 4));
                location.setScreen(newScreenInfo.getScreenId());
                location.setContainer(newScreenInfo.getContainer());
                info.updateLocationInModel(context, location);
            }
        }
        bindHotseatLayout(hasFolderInHotseat, model);
    }

    /**
     * 加载系统克隆应用
     */
    public final void loadSystemAppCloneItems() {
        long startReadSysCloneApp = LoadTimer.logStart("readSystemAppCloneItem");
        final ConcurrentHashMap<ComponentName, LauncherActivityInfo> cloneItems = new ConcurrentHashMap<>();


        // The clone map is emptied even when multi-user is off, so callers then see no clone apps.
        systemActivities.clear();
        if (!UserUtils.isMultiUserEnabled()) {
            return;
        }
        // 获取分身用户信息
        UserHandleCompat cloneHandle = CloneAppManager.getInstance().getCloneUserHandle();
        StringBuilder componentNames = new StringBuilder();

        if (cloneHandle != null) {
            // 获取分身App集合
            final List<LauncherActivityInfo> allCloneApps = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance())
                    .getActivityList(null, cloneHandle);
            if (allCloneApps != null && !allCloneApps.isEmpty()) {
                for (int i = 0; i < allCloneApps.size(); i++) {
                    LauncherActivityInfo systemAppInfo = allCloneApps.get(i);
                    ComponentName componentName = systemAppInfo.getComponentName();
                    if (null != componentName) {
                        // Search activities and packages matched by isChromeOrSettings are never
                        // listed under the clone user.
                        if (LauncherSpecialConstants.isSearchActivity(componentName)
                                || LauncherSpecialConstants.isChromeOrSettings(componentName.getPackageName())) {
                            Logger.d(TAG, "This app is Conceal icon, componentName:"
                                    + componentName);
                            continue;
                        }
                        Logger.appendToBufferWithTag(TAG, LauncherSpecialConstants.launchLoadBusiness + "readSystemAppCloneItem", componentNames, componentName.toString(),
                                false);
                        // An app is hidden when the flag stored under its package name plus "31"
                        // equals 31.
                        Integer alert = hiddenAppFlags.get(componentName.getPackageName() + "31");
                        if (alert != null && alert == 31) {
                            Logger.d(TAG, "This clone app is in hide list, return.");
                        } else {
                            systemActivities.put(componentName, systemAppInfo);
                            cloneItems.put(componentName, systemAppInfo);
                        }
                    }
                }
                // Pending app infos are replaced on the all-app loading thread only when the clone
                // user returned at least one activity. An empty result leaves them as they were.
                AllAppLoadingThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        LauncherLoadManager.getPendingAppInfos(LauncherLoadManager.this).clear();
                        LauncherLoadManager.getPendingAppInfos(LauncherLoadManager.this).putAll(cloneItems);
                    }
                });
            }
        }

        Logger.appendToBufferWithTag(TAG, LauncherSpecialConstants.launchLoadBusiness + "readSystemAppCloneItem", componentNames, "", true);
        Logger.dTagged(TAG, LauncherSpecialConstants.userBusiness, "readSystemAppCloneItem cloneSystemAppSize:" + systemActivities.size());
        LoadTimer.logEnd("readSystemAppCloneItem", startReadSysCloneApp);
    }

    public class LoaderTask {
        public boolean dbLoaded;
        public boolean firstScreenBound;
        public boolean isAllAppsLoaded;

        public boolean fbeLoading = false;
        public Locale locale;

        public LoaderTask(boolean firstScreenBound, boolean dbLoaded) {
            this.firstScreenBound = firstScreenBound;
            this.dbLoaded = dbLoaded;
            this.isAllAppsLoaded = false;
            // Falls back to the device default locale when the application has none.
            this.locale = LauncherApplication.getInstance().getLocale() == null ? Locale.getDefault() :
                    LauncherApplication.getInstance().getLocale();

        }

        /**
         * Only folders whose icon is a FolderIcon lose their listeners. Null entries and other
         * icons are left alone.
         */
        public static void releaseFolderIcons(LauncherModel model) {
            VersionedSparseArray<FolderInfo> folderInfos = model.getFolderMap();
            for (int i = 0; i < folderInfos.size(); i++) {
                FolderInfo itemInfo = folderInfos.valueAt(i);
                if (itemInfo != null && itemInfo.getItemIcon() instanceof FolderIcon) {
                    itemInfo.clearListeners();
                }
            }
        }

        private void bindLayoutSwitchOther(long folderOpenTime, Launcher launcher) {
            Logger.d("Launcher.LoaderTask", "bindWorkspaceForLayoutSwitchInOrder other updateFolderAndApps");
            // Rebinds folders and apps for a layout switch and then marks the workspace as not
            // loaded, so a later load pass fills it again.
            LauncherLoadManager.invokeT1(LauncherLoadManager.this, true, false, false, folderOpenTime);
            if (launcher != null && launcher.getWorkspace() != null) {
                launcher.getWorkspace().setLoadedState(false);
            }
        }

        private void bindLayoutSwitchFolders(boolean isManual, long folderOpenTime) {
            // Same as bindLayoutSwitchOther but passes the manual flag through. The launcher and
            // workspace may be null here, in which case the state reset is skipped.
            LauncherLoadManager.invokeT1(LauncherLoadManager.this, true, isManual, false, folderOpenTime);
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                Workspace workspace = launcher.getWorkspace();
                if (workspace != null) {
                    workspace.setLoadedState(false);
                }
            }
        }

        /**
         * 在工作线程中完成加载的收尾工作
         */
        private void finishOnWorker() {
            // The tail of loading runs on the data worker thread, in this order: refresh the cell
            // helper if the locale changed, finish the loader, schedule database updates, release
            // the caches, then go to the next load step. Releasing before finishLoader would drop
            // data the loader still reads.
            DataWorkerThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The cell helper is refreshed before finishing so that finishing sees layout
                    // data built for the current locale.
                    if (LocaleIndexer.getInstance().isLocaleChanged()) {
                        LauncherEnvironmentManager.getInstance().getCellHelper().refresh();
                    }
                    LoaderTask.callFinishLoader(LauncherLoadManager.getLoader(LauncherLoadManager.this), true);
                    LoaderTask.callScheduleDbItemUpdate(LauncherLoadManager.getLoader(LauncherLoadManager.this));
                    LauncherLoadManager.this.clearBindData();
                    LauncherLoadManager.invokeLoadStep(LauncherLoadManager.this);
                }
            });
        }

        public static void callFinishLoader(LoaderTask task, boolean value) {
            task.finishLoader(value);
        }

        public static void callScheduleDbItemUpdate(LoaderTask task) {
            task.updateDbItems();
        }

        public static boolean getAllAppsLoaded(LoaderTask task) {
            return task.isAllAppsLoaded;
        }

        public static boolean getDbLoaded(LoaderTask task) {
            return task.dbLoaded;
        }

        /**
         * Returns the value it stores so it can be used inside an expression.
         */
        public static boolean setDbLoaded(LoaderTask task, boolean value) {
            task.dbLoaded = value;
            return value;
        }

        public static void callLoadWorkspace(LoaderTask task) {
            task.loadAndBindWorkspace();
        }

        public static void callLoadAllApps(LoaderTask task) {
            task.manager().loadSystemAppCache();
        }

        public static boolean getFbeLoading(LoaderTask task) {
            return task.fbeLoading;
        }

        public static void callBindWorkspace(LoaderTask task) {
            task.bindWorkspaceDirectly();
        }

        public static Locale getLocale(LoaderTask task) {
            return task.locale;
        }

        public static void callBindAllApps(LoaderTask task) {
            task.bindAllApps();
        }

        /*
         * The loader's steps reach the task's flags and steps through these accessors too.
         */
        public final LauncherLoadManager manager() {
            return LauncherLoadManager.this;
        }

        public static boolean isAllAppsLoaded(LoaderTask task) {
            return task.isAllAppsLoaded;
        }

        public static boolean isFbeWaiting(LoaderTask task) {
            return task.fbeLoading; // set by the locked pass, cleared when the unlocked pass ends
        }

        /** Set by the stop path (mStopped). */
        public static boolean isStopped(LoaderTask task) {
            return task.mStopped;
        }

        /** The layout- and folder-switch passes end here, as the full pass ends in finishLoader. */
        public static void setLoadFinished(LoaderTask task, boolean finished) {
            task.finishLoader(finished);
        }

        public static void setLoaderFinished(LoaderTask task, boolean finished) {
            task.mIsFinishedLoading = finished;
        }

        public static void finishLoadingState(LoaderTask task) {
            task.mIsFinishedLoading = true;
        }

        public static boolean isLayoutSwitch(LoaderTask task) {
            return task.manager().mIsLayoutSwitch;
        }

        public static void setLayoutSwitch(LoaderTask task, boolean layoutSwitch) {
            task.manager().mIsLayoutSwitch = layoutSwitch;
        }

        /** The FBE pass goes on once the user is unlocked. */
        public static void continueFbeLoad(LoaderTask task) {
            task.loadAndBindWorkspaceOnUserAvailableForFbe();
        }

        /** Reads only the system apps (no workspace pass). */
        public static void loadSystemAppsOnly(LoaderTask task) {
            task.manager().loadSystemAppCache();
        }

        /**
         * 下载中的应用若已出现在 PMS 中，则把它转成已安装应用并更新数据库
         */
        public final ComponentName checkAndUpdateDownloadAppIfInPms(AppInfo downloadInfo,
                ConcurrentHashMap<ComponentName, LauncherActivityInfo> allAppsCache,
                ContentResolver contentResolver) {
            // All three inputs must be non-null, otherwise nothing is changed and null is
            // returned. A null return means the item keeps its download state.
            if (downloadInfo != null && contentResolver != null && allAppsCache != null) {
                Logger.d("Launcher.LoaderTask", "checkAndUpdateDownloadAppIfInPms");
                ItemAttribute attribute = downloadInfo.getAttribute();
                // 32 为下载中的条目类型
                if (attribute.getItemType() != 32) {
                    Logger.d("Launcher.LoaderTask",
                            "checkAndUpdateDownloadAppIfInPms return null, itemType is not downloadType.");
                    return null;
                }
                ComponentName infoComponent = attribute.getComponent();
                if (infoComponent == null) {
                    Logger.d("Launcher.LoaderTask",
                            "checkAndUpdateDownloadAppIfInPms return null, infoComponent is null.");
                    return null;
                }
                String packageName = infoComponent.getPackageName();
                if (packageName == null) {
                    Logger.d("Launcher.LoaderTask",
                            "checkAndUpdateDownloadAppIfInPms return null, packageName is null.");
                    return null;
                }
                ComponentName pmsAppComponent = null;
                LauncherActivityInfo pmsAppInfo = null;
                // Takes the first installed activity with the same package name. For a package
                // with several launcher activities, which one wins depends on the map's iteration
                // order.
                for (Map.Entry<ComponentName, LauncherActivityInfo> entry
                        : LauncherLoadManager.getSystemAppInfos(LauncherLoadManager.this).entrySet()) {
                    if (packageName.equals(entry.getKey().getPackageName())) {
                        pmsAppComponent = entry.getKey();
                        pmsAppInfo = entry.getValue();
                        break;
                    }
                }
                if (pmsAppComponent == null) {
                    Logger.d("Launcher.LoaderTask",
                            "checkAndUpdateDownloadAppIfInPms return null, pmsAppComponent is null.");
                    return null;
                }
                LauncherEnvironmentManager environmentManager = LauncherEnvironmentManager.getInstance();
                CharSequence label = pmsAppInfo.getLabel();
                // A missing label is stored as an empty title in the database, while the attribute
                // gets the raw label, which may be null.
                String title = label == null ? "" : label.toString();
                try {
                    ContentValues values = new ContentValues();
                    values.put("intent", pmsAppComponent.flattenToString());
                    values.put("title", title);
                    values.put("itemType", 30);
                    // The source type is set to 1 unless the installer package is
                    // com.vivo.easyshare. In that case the earlier source type stays.
                    if (!"com.vivo.easyshare".equals(PackageSourceUtils.getInstallerPackageName(
                            LauncherLoadManager.getContext(LauncherLoadManager.this), pmsAppComponent.getPackageName()))) {
                        attribute.setActivateFlag(1);
                    }
                    // The database row is updated before the in-memory attribute. If the update
                    // throws IllegalArgumentException, the attribute keeps its download values and
                    // null is returned.
                    contentResolver.update(environmentManager.getItemUri(downloadInfo.getItemId()), values, null, null);
                    // The component is cloned so the attribute does not share the instance held in
                    // the system app map.
                    attribute.setComponentName(pmsAppComponent.clone());
                    attribute.setTitle(label);
                    // After this the item uses type 30, the same value written to the row above,
                    // so memory and database agree.
                    attribute.setItemType(30);
                    attribute.setIntent(AppInfo.makeLaunchIntent(pmsAppComponent));
                    return pmsAppComponent;
                } catch (IllegalArgumentException e) {
                    Logger.d("Launcher.LoaderTask", "updateDatabaseToNewClassName package is not in PM");
                    return null;
                }
            }
            Logger.d("Launcher.LoaderTask",
                    "checkAndUpdateDownloadAppIfInPms return null, downloadInfo : " + downloadInfo + ", contentResolver = "
                    + contentResolver + ", allAppsCache = " + allAppsCache);
            return null;
        }

        public final void checkBindComponents(ArrayList<Long> removedIds) {
            int size = LauncherLoadManager.this.componentGroups.size();
            Logger.d("Launcher.LoaderTask", "checkBindComponents : " + size);
            // Walks from the end because each pass removes the current group from componentGroups.
            // Going forward would skip the entry that shifts into the freed slot.
            for (int index = size - 1; index >= 0; index--) {
                ComponentGroupInfo groupInfo = LauncherLoadManager.this.componentGroups.valueAt(index);
                Logger.d("Launcher.LoaderTask", "checkBindComponents :contentSize: " + groupInfo.getChildren().size());
                // A group with one or two members survives in some form, and anything outside that
                // range (zero, or three and more) is dropped along with every member's id. One
                // member dissolves the group; two members bind it as is.
                if (groupInfo.getChildCount() >= 1 && groupInfo.getChildCount() <= 2) {
                    if (groupInfo.getChildCount() == 1) {
                        // 只剩一个成员时，解散组件并把成员放到组件原来的位置
                        Logger.warn("Launcher.LoaderTask", "Components size  ==1, change it: " + groupInfo);
                        ItemInfo2 item = groupInfo.getChildren().get(0);
                        // The group's id is queued for removal before the member is moved, so the
                        // group row goes even when its only member is null.
                        removedIds.add(groupInfo.getItemId());
                        if (item != null) {
                            ItemLocation groupLocation = groupInfo.getLocation().clone();
                            ItemLocation itemLocation = item.getLocation();
                            itemLocation.setContainer(groupLocation.getContainer());
                            itemLocation.setScreenId(groupLocation.getScreenId());
                            // The lone member takes the group's bottom-right cell, not its origin.
                            // A group at cell (1,2) spanning 2x2 puts the member at (1+2-1, 2+2-1)
                            // = (2,3).
                            itemLocation.setCell(groupLocation.getCellX() + groupLocation.getSpanX() - 1,
                                    groupLocation.getCellY() + groupLocation.getSpanY() - 1, 0L);
                        }
                        // Called even when the item is null, so the bind list may receive a null
                        // here.
                        addToBindList(item);
                        // The member leaves componentItems once bound on its own, so it is not
                        // bound a second time as a group member.
                        LauncherLoadManager.this.componentItems.remove(item);
                    } else {
                        addToBindList(groupInfo);
                    }
                } else {
                    Logger.warn("Launcher.LoaderTask", "Components size  < 2, remove it: " + groupInfo);
                    removedIds.add(groupInfo.getItemId());
                    for (ItemInfo2 item : groupInfo.getChildren()) {
                        removedIds.add(item.getItemId());
                        Logger.warn("Launcher.LoaderTask", "remove item: " + item);
                    }
                }
                // Every group is removed from componentGroups whatever branch it took, so the map
                // is empty when this method returns.
                LauncherLoadManager.this.componentGroups.remove(groupInfo.getItemId());
            }
        }

        public final void checkBindFolders() {
            // Iterates backwards for the same reason as checkBindComponents: the folder is deleted
            // from loadedFolders at the end of each pass.
            for (int index = LauncherLoadManager.this.loadedFolders.size() - 1; index >= 0; index--) {
                FolderInfo folderInfo = LauncherLoadManager.this.loadedFolders.valueAt(index);
                if (Logger.DEBUG) {
                    Logger.d("Launcher.LoaderTask",
                            "checkBindFolders:" + folderInfo.getItemId() + ":" + folderInfo.getContents().getCount()
                            + ":" + folderInfo.hashCode());
                }
                // Folders with no visible contents are not bound now. They are parked in the
                // unchecked list so a later step can decide on them.
                if (folderInfo.getContents().getCount() < 1) {
                    LauncherLoadManager.getFolderInfoList(LauncherLoadManager.this).add(folderInfo);
                } else {
                    // A non-empty folder is bound and also recorded in boundFolders under its id.
                    addToBindList(folderInfo);
                    LauncherLoadManager.this.boundFolders.append(folderInfo.getItemId(), folderInfo);
                    Logger.d("Launcher.LoaderTask",
                            "unCheckFolderSize: " + LauncherLoadManager.getFolderInfoList(LauncherLoadManager.this).size());
                    Iterator<FolderInfo> iterator = LauncherLoadManager.getFolderInfoList(LauncherLoadManager.this).iterator();
                    while (iterator.hasNext()) {
                        FolderInfo uncheckedFolder = iterator.next();
                        Logger.d("Launcher.LoaderTask",
                                "unCheckFolder.getId: " + uncheckedFolder.getItemId() + ", hashCode: " + folderInfo.hashCode());
                        // Matched by item id, not by identity, so an earlier parked entry for the
                        // same folder is dropped once that folder turns out to have contents.
                        if (uncheckedFolder.getItemId() == folderInfo.getItemId()) {
                            iterator.remove();
                        }
                    }
                }
                LauncherLoadManager.this.loadedFolders.delete(folderInfo.getItemId());
            }
        }

        /** The drawer's apps are read and bound (loadAndBindAllApp). */
        public final void bindAllApps() {
            LauncherLoadManager.this.loadAndBindAllApp();
        }

        /**
         * The store downloads that checkDownloadBeforeLoadWork recorded are queued for binding,
         * so their placeholders show on the workspace.
         */
        public final void bindDownloadApps(Context context) {
            ArrayList<AppInfo> downloadApps = new ArrayList<>(AppFilterManager.getInstance(context).getDownloadApps());
            for (AppInfo appInfo : downloadApps) {
                addToBindList(appInfo);
            }
        }

        public final void checkDownloadBeforeLoadWork(Context context) {
            Logger.d("Launcher.LoaderTask.Download",
                    "checkDownloadBeforeLoadwork no check item size is "
                    + LauncherLoadManager.getItemsByKey(LauncherLoadManager.this).size());
            AppFilterManager downloadManager = AppFilterManager.getInstance(context);
            // The download list is cleared first. It is then rebuilt from the app store query, so
            // entries from an earlier load do not carry over.
            downloadManager.getDownloadApps().clear();
            ContentResolver contentResolver = context.getContentResolver();
            // Maps package name to one class name. For packages with several activities only the
            // last one seen is kept, which is enough for the containsKey check below.
            HashMap<String, String> installedPackages = new HashMap<>();
            for (ComponentName name : LauncherLoadManager.getInstalledAppInfos(LauncherLoadManager.this).keySet()) {
                installedPackages.put(name.getPackageName(), name.getClassName());
            }
            Logger.d("Launcher.LoaderTask.Download",
                    "checkDownloadBeforeLoadwork hideApps " + LauncherLoadManager.this.hideApps);
            Cursor cursor = null;
            try {
                // 查询应用商店中处于这些状态的下载记录
                cursor = contentResolver.query(AppStoreContract.CONTENT_URI, null,
                        "package_status=? or package_status=? or package_status=? or package_status=? or package_status=? or package_status=? or package_status=? or package_status=? or package_status=?",
                        new String[]{String.valueOf(1), String.valueOf(7), String.valueOf(2), String.valueOf(6),
                        String.valueOf(5), String.valueOf(8), String.valueOf(4), String.valueOf(10),
                        String.valueOf(9)}, null);
                if (cursor != null) {
                    int packageNameIndex = cursor.getColumnIndexOrThrow("package_name");
                    int statusIndex = cursor.getColumnIndexOrThrow("package_status");
                    int progressIndex = cursor.getColumnIndexOrThrow("progress_amount");
                    int iconUrlIndex = cursor.getColumnIndexOrThrow("icon_url");
                    int titleIndex = cursor.getColumnIndexOrThrow("package_title");
                    int iconIndex = cursor.getColumnIndexOrThrow("package_icon");
                    Logger.d("Launcher.LoaderTask.Download", "app store cursor count :" + cursor.getCount());
                    // An empty result means no download is in progress. In that case every type-32
                    // row is purged from both the workspace and the drawer tables.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            String packageName = cursor.getString(packageNameIndex);
                            int status = cursor.getInt(statusIndex);
                            int progress = cursor.getInt(progressIndex);
                            String iconUrl = cursor.getString(iconUrlIndex);
                            // The title column is read but its value is not used. The title comes
                            // from getDisplayTitle below.
                            cursor.getString(titleIndex);
                            byte[] iconBlob = cursor.getBlob(iconIndex);
                            ItemInfo2 item = LauncherLoadManager.getItemsByKey(LauncherLoadManager.this).get(packageName);
                            Logger.verbose("Launcher.LoaderTask.Download",
                                    "checkDownloadBeforeLoadwork itemInfo is " + item);
                            // An existing launcher item for this package gets the download state
                            // attached. Status 4 is skipped in both branches.
                            if (item != null && item instanceof AppInfo) {
                                Logger.d("Launcher.LoaderTask.Download",
                                        "checkDownloadBeforeLoadwork status = " + status);
                                if (status != 4) {
                                    AppInfo appInfo = (AppInfo) item;
                                    DownloadInfo downloadInfo = new DownloadInfo();
                                    downloadInfo.setStatus(status);
                                    downloadInfo.updateState(LauncherLoadManager.getContext(LauncherLoadManager.this), status, progress);
                                    downloadInfo.setIconUrl(iconUrl);
                                    downloadInfo.setProgress(progress);
                                    if (iconBlob != null) {
                                        Bitmap bitmap = BitmapUtils.decodeByteArrayTraced(iconBlob, 0, iconBlob.length,
                                                "checkDownloadBefore_1_" + packageName);
                                        downloadInfo.setIcon(bitmap);
                                        appInfo.getAttribute().setIconBitmap(IconProcessUtil.createIconBitmap(
                                                LauncherLoadManager.getContext(LauncherLoadManager.this),
                                                new CopyableBitmapDrawable(null, bitmap)));
                                    } else {
                                        downloadInfo.setIcon(appInfo.getAttribute().getIconBitmap());
                                    }
                                    appInfo.setDownloadInfo(downloadInfo);
                                    appInfo.getAttribute().setTitle(appInfo.getDownloadTitle());
                                    // Any earlier download entry for the package, and its stored
                                    // record, is removed first so the manager holds at most one
                                    // entry per package.
                                    if (downloadManager.getDownloadApp(packageName) != null) {
                                        downloadManager.removeDownloadApp(appInfo);
                                        SpProxy.removeDownloadRecord(packageName);
                                    }
                                    downloadManager.addDownloadApp(appInfo);
                                    // The package is removed from the key map so later steps do
                                    // not treat it as an ordinary item.
                                    LauncherLoadManager.getItemsByKey(LauncherLoadManager.this).remove(packageName);
                                    // Hidden entries are keyed by package name followed by "30". A
                                    // hidden app still gets its download state but is not bound.
                                    if (!LauncherLoadManager.this.hideApps.containsKey(packageName + "30")) {
                                        addToBindList(appInfo);
                                    } else {
                                        Logger.d("Launcher.LoaderTask.Download",
                                                packageName + " has in hide apps, ignore it.");
                                    }
                                }
                            } else if (!installedPackages.containsKey(packageName)
                                    && !LauncherUtilities.isSystemApp(packageName)
                                    && !LauncherLoadManager.this.hideApps.containsKey(packageName + "30")) {
                                // Reached only for packages that are not installed, not system
                                // apps and not hidden. These get a new placeholder item.
                                Logger.d("Launcher.LoaderTask.Download",
                                        packageName + " not installed app and not system app, need check, status: "
                                        + status);
                                if (status != 4) {
                                    Logger.d("Launcher.LoaderTask.Download", "need to add new app...." + packageName);
                                    AppInfo appInfo = new AppInfo(true, false);
                                    DownloadInfo downloadInfo = new DownloadInfo();
                                    downloadInfo.setIcon(appInfo.getAttribute().getIconBitmap());
                                    downloadInfo.setStatus(status);
                                    downloadInfo.updateState(LauncherLoadManager.getContext(LauncherLoadManager.this), status, progress);
                                    downloadInfo.setIconUrl(iconUrl);
                                    downloadInfo.setProgress(progress);
                                    appInfo.setDownloadInfo(downloadInfo);
                                    appInfo.getAttribute().setTitle(appInfo.getDownloadTitle());
                                    // The placeholder uses the class name "DownloadPackage", since
                                    // no real activity exists yet.
                                    ComponentName name = new ComponentName(packageName, "DownloadPackage");
                                    Intent intent = new Intent();
                                    intent.setComponent(name);
                                    appInfo.getAttribute().setIntent(intent);
                                    appInfo.getAttribute().setComponentName(name);
                                    // Icon source order: the blob stored by the app store, then
                                    // the icon URL, then the bundled drawable. So a placeholder
                                    // always ends up with an icon bitmap.
                                    if (iconBlob != null) {
                                        Bitmap bitmap = BitmapUtils.decodeByteArrayTraced(iconBlob, 0, iconBlob.length,
                                                "checkDownloadBefore_2_" + packageName);
                                        appInfo.getAttribute().setIconDrawable(new CopyableBitmapDrawable(
                                                LauncherLoadManager.getContext(LauncherLoadManager.this).getResources(), bitmap));
                                        Bitmap iconBitmap = IconProcessUtil.createIconBitmap(
                                                LauncherLoadManager.getContext(LauncherLoadManager.this),
                                                new CopyableBitmapDrawable(null, bitmap));
                                        appInfo.getAttribute().setIconBitmap(iconBitmap);
                                    } else {
                                        Logger.d("Launcher.LoaderTask.Download",
                                                "checkDownloadBeforeLoadwork getIconUrl : " + iconUrl);
                                        Bitmap bitmap = AppIconLoader.loadIcon(
                                                LauncherLoadManager.getContext(LauncherLoadManager.this), iconUrl);
                                        if (bitmap != null) {
                                            appInfo.getAttribute().setIconDrawable(new CopyableBitmapDrawable(
                                                    LauncherLoadManager.getContext(LauncherLoadManager.this).getResources(), bitmap));
                                            Bitmap iconBitmap = IconProcessUtil.createIconBitmap(
                                                    LauncherLoadManager.getContext(LauncherLoadManager.this),
                                                    new CopyableBitmapDrawable(null, bitmap));
                                            appInfo.getAttribute().setIconBitmap(iconBitmap);
                                        } else {
                                            // 图标加载失败时使用内置图标
                                            Bitmap iconBitmap = IconProcessUtil.createIconBitmap(
                                                    LauncherLoadManager.getContext(LauncherLoadManager.this),
                                                    context.getDrawable(2131231736));
                                            appInfo.getAttribute().setIconDrawable(new CopyableBitmapDrawable(
                                                    LauncherLoadManager.getContext(LauncherLoadManager.this).getResources(), iconBitmap));
                                            appInfo.getAttribute().setIconBitmap(iconBitmap);
                                        }
                                    }
                                    // Placeholders are put in container -100. They are added to
                                    // the workspace key map only when that package has no entry
                                    // yet, so an existing item is not replaced.
                                    appInfo.getLocation().setContainer(-100L);
                                    if (downloadManager.getDownloadApp(packageName) != null) {
                                        downloadManager.removeDownloadApp(appInfo);
                                        SpProxy.removeDownloadRecord(packageName);
                                    }
                                    downloadManager.addDownloadApp(appInfo);
                                    Logger.d("Launcher.LoaderTask.Download", "addDownloadAppInfo : " + appInfo);
                                    if (!LauncherLoadManager.getWorkspaceItemsByKey(LauncherLoadManager.this).containsKey(packageName)) {
                                        LauncherLoadManager.getWorkspaceItemsByKey(LauncherLoadManager.this).put(packageName, appInfo);
                                    }
                                }
                            } else {
                                Logger.verbose("Launcher.LoaderTask.Download", "alreay in installed list.");
                            }
                        } while (cursor.moveToNext());
                    } else {
                        Logger.d("Launcher.LoaderTask.Download", "app store cursor is 0");
                        contentResolver.delete(TableManager.getWorkspaceTable().getUri(), "itemType=?",
                                new String[]{String.valueOf(32)});
                        contentResolver.delete(TableManager.getDrawerTable().getUri(), "itemType=?",
                                new String[]{String.valueOf(32)});
                    }
                }
                // Runs even when the cursor is null or empty, so the model is still built and
                // invalid items are still removed.
                ArrayList<Long> removedIds = new ArrayList<>();
                initToLauncherModel(removedIds);
                removeIllegalItems(removedIds, false);
            } catch (Exception e) {
                Logger.warnWithThrowable("Launcher.LoaderTask.Download", "check download app exception. e = ", e);
            } finally {
                LauncherUtilities.closeCursor(cursor);
            }
            // Runs outside the try block, so unused download rows are cleaned up even when the
            // query or model build failed.
            removeUnusedDownloadItems(contentResolver);
        }

        /**
         * 过滤重复的定制快捷方式
         */
        public final boolean isDuplicateHybridShortcut(HashSet<String> duplicateHybridShortcutKey,
                ShortcutItemInfo info) {
            // Only the three customized shortcut types 40, 41 and 42 are checked. Every other type
            // is never reported as a duplicate.
            if (info.getType() != 41
                    && info.getType() != 40
                    && info.getType() != 42) {
                return false;
            }
            if (info.getIntent() == null || duplicateHybridShortcutKey == null) {
                return false;
            }
            // If toUri throws, the placeholder " " fails the contains test below, so the shortcut
            // is kept rather than dropped.
            String uri = " ";
            try {
                uri = info.getIntent().toUri(0);
            } catch (Exception e) {
                Logger.errorWithThrowable("Launcher.LoaderTask", "toUri error", e);
            }
            // Only intents whose URI contains "com.vivo.hybrid" are deduplicated.
            if (!uri.contains("com.vivo.hybrid")) {
                return false;
            }
            // The first shortcut with a given URI is recorded and kept. Later ones with the same
            // URI return true, so the caller can drop them. The set must be shared across one load
            // for this to work.
            if (duplicateHybridShortcutKey.contains(uri)) {
                Logger.info2("Launcher.LoaderTask", "extra shortcut: " + info.getIntent());
                return true;
            }
            duplicateHybridShortcutKey.add(uri);
            return false;
        }
        public boolean allAppsLoaded;
        public boolean waitForFbeLoad;

        /**
         * Marks the pass as a first load and refreshes the white list before any items are read.
         * The dialog dismissal and the dynamic icon refresh are posted to the launcher handler, so
         * they run on that handler's thread, after this method returns.
         */
        public void onLoadStart() {
            LauncherLoadManager.setFirstLoad(LauncherLoadManager.this, true);

            LauncherEnvironmentManager.getInstance().getWhiteListManager().refresh();

            // If the launcher or its handler does not exist yet, the loading dialog is left as it
            // is and the dynamic icons are not refreshed by this call.
            if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (Launcher.getInstance() != null && !LauncherApplication.debugFlag) {
                            Launcher.getInstance().dismissLoadingDialog(false);
                        }
                        DynamicIconUpdateManager.getInstance().onUpdateDynamicIcon(true, true);
                    }
                });
            }
        }

        /**
         * Resumes a load that was held back until the user's storage became available. The work
         * runs on the data worker thread so the caller is never blocked.
         */
        public void continueLoadOnUserAvailable() {
            DataWorkerThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("Launcher.LoaderTask", "continueLoadOnUserAvailableForFBE:"
                            + LoaderTask.isAllAppsLoaded(LoaderTask.this) + ",mWaitForFBELoad:" + LoaderTask.isFbeWaiting(LoaderTask.this));
                    // Checked under the task lock. The load is resumed only while it is still
                    // waiting and all apps are not yet loaded. This keeps a second call from
                    // running continueFbeLoad twice.
                    synchronized (LoaderTask.this) {
                        if (LoaderTask.isAllAppsLoaded(LoaderTask.this) || !LoaderTask.isFbeWaiting(LoaderTask.this)) {
                            return;
                        }
                    }
                    // The tracing sections sit outside the lock, so the lock is held only for the
                    // flag check.
                    TraceHelper.beginSection("continueLoadFBE");
                    LoaderTask.continueFbeLoad(LoaderTask.this);
                    TraceHelper.endSection();
                    TraceHelper.beginSection("initSync");
                    XSpaceManager.getInstance().refreshSettings();
                    TraceHelper.endSection();
                }
            });
            // 往后台线程丢任务用来提前加载AppWidgetProviderInfo
            AllAppLoadingThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppWidgetManager.getInstance(LauncherApplication.getInstance()).getInstalledProviders();
                    } catch (Exception e) {
                        Logger.errorWithThrowable("Launcher.LoaderTask", "getInstalledProviders error", e);
                    }
                }
            });
        }

        /**
         * Closes the first-screen stage. isFirstScreenHasAddIcon keeps the loading dialog up in
         * normal builds; with debugFlag set, the dialog is always dismissed.
         */
        public final void finishFirstScreenLoader(String caller, boolean isFirstScreenHasAddIcon) {
            long startTime = LoadTimer.logStart("finishFirstScreenLoader");
            Logger.debug("Launcher.LoaderTask", "-finishFirstScreenLoader-caller:" + caller);
            if (Launcher.getInstance() != null) {
                Launcher.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Launcher.getInstance() != null) {
                            if(LauncherApplication.debugFlag) {
                                Launcher.getInstance().dismissLoadingDialog();
                            }else {
                                // While the first screen still has an item being added, the dialog
                                // stays, and some later step has to dismiss it.
                                if(!isFirstScreenHasAddIcon) {
                                    Launcher.getInstance().dismissLoadingDialog();
                                }
                            }
                        }
                    }
                });
            }
            Runnable launcherFinishLoadingRunnable = new Runnable() {
                @Override
                public void run() {
                    Logger.debug("Launcher.LoaderTask", "finishFirstScreenLoader do finishFirstLoading");
                    Launcher mLauncher = Launcher.getInstance();
                    if (mLauncher != null) {
                        mLauncher.finishFirstLoading();
                    }
                }
            };
            // finishFirstLoading is posted to the launcher handler, so it runs after any UI work
            // already queued there. If no handler exists, the call is skipped.
            Launcher mLauncher = Launcher.getInstance();
            if (mLauncher != null && mLauncher.getHandler() != null) {
                mLauncher.getHandler().post(launcherFinishLoadingRunnable);
            }
            LauncherLoadManager.onLoadStageFinished(LauncherLoadManager.this);
            LauncherEnvironmentManager.getInstance().getWhiteListManager().refresh();

            LoadTimer.logEnd("finishFirstScreenLoader", startTime);
        }

        public final void finishOtherScreenLoader() {
            Logger.debug("Launcher.LoaderTask", "-finishOtherScreenLoader-");
            LauncherLoadManager.onLoadStageFinished(LauncherLoadManager.this);
        }

        /**
         * Final stage of a load pass. The order matters: the loaded and db flags are captured
         * first, then the finish work is posted to the UI thread, and only after that is the load
         * state reset.
         */
        public final void finishLoader(final boolean isLoadOver) {
            Logger.debug("Launcher.LauncherLoadManager", "load task finish.");
            LauncherLoadManager.onLoadTaskFinished(LauncherLoadManager.this);
            // The widget id map is cleared here, so checkItemPlacement can no longer let an
            // overlapping widget through once the load has finished.
            LauncherLoadManager.this.getWidgetIdMap().clear();
            // These values are captured before setLoadingAppsDone(false) and before dbLoaded is
            // cleared further down. The posted runnable runs later, so it must report these
            // captured values, not the reset ones.
            final boolean oldIsAllAppsLoaded = LauncherLoadManager.isLoadingAppsDone(LauncherLoadManager.this);
            final boolean oldIsDbLoaded = dbLoaded;
            Runnable finishRunnable = new Runnable() {
                @Override
                public void run() {
                    Logger.debug("Launcher.LoaderTask", "FinishHandler post finishLoading.");
                    final Launcher oldCallbacks = Launcher.getInstance();
                    if (oldCallbacks != null) {
                        if (LauncherApplication.getInstance().inited) {
                            // The workspace is refreshed only after the application has finished
                            // initializing. The -1 means no specific screen is targeted.
                            LauncherLoadManager.refreshWorkspace(LauncherLoadManager.this, false, false, false, -1L);
                        }
                        oldCallbacks.finishLoading(isLoadOver, oldIsDbLoaded,
                                LauncherLoadManager.isUnlocked(LauncherLoadManager.this), oldIsAllAppsLoaded);

                        // Once the launcher has been told about the finish, the first-load flag is
                        // set and the unlocked flag is cleared, ready for the next pass.
                        LauncherLoadManager.setFirstLoad(LauncherLoadManager.this, true);
                        LauncherLoadManager.setUnlocked(LauncherLoadManager.this, false);
                        DynamicIconUpdateManager.getInstance().onUpdateDynamicIcon(true, false);

                        TraceHelper.beginSection("finishLoader_showAllBadges");
                        NotificationBadgeSwitchManager.getInstance().showBadgesForAllItems(true);
                        TraceHelper.endSection();

                        NotificationBadgeSwitchManager.getInstance().setPendingLoad(true);
                    }
                    // 清除启动器弹窗对话框
                    OverlayDialogManager.getInstance().destroyOverlayDialog("firstScreenLoaded");
                }
            };

            NotificationBadgeSwitchManager.getInstance().loadShowAllBadgeSetting();
            // 加载角标
            LauncherLoadManager.this.loadBadgeNumbers();
            LauncherLoadManager.this.loadDynamicIconActivities();
            // 发送数据加载完成通知
            Launcher mLauncher = Launcher.getInstance();
            if (mLauncher != null && mLauncher.getHandler() != null) {
                // The launcher binds its menu, drop-target and small-window bars once (ON_BIND_VIEWS),
                // before finishLoading runs.
                if (!mLauncher.hasBoundViews) {
                    mLauncher.sendMessageOne();
                }
                mLauncher.getHandler().post(finishRunnable);

                // Tips and the settings pointer are enabled 2000 ms after the finish is posted, so
                // they appear only after the workspace has settled.
                mLauncher.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TipsManager.getInstance().setShowTipsEnabled(true);
                        TipsManager.getInstance().setSpecialScene(-1,"finishLoader");
                        TipsManager.getInstance().showIconAndTitleTips(true, Launcher.LauncherState.WORKSPACE,"finishLoader");
                        SpecialAiIconUtils.showPointToSettingsIcon(false);
                    }
                }, 2000L);
            }

            LauncherEnvironmentManager.getInstance().setInstallState(1);
            LauncherLoadManager.releaseLoadResources(LauncherLoadManager.this);
            LauncherLoadManager.notifyLoadEnd(LauncherLoadManager.this);
            // From here on the per-pass state is reset, so that a new load starts from empty
            // collections and cleared flags.
            LauncherLoadManager.setLoadingAppsDone(LauncherLoadManager.this, false);

            dbLoaded = false;
            LauncherLoadManager.setLoading(LauncherLoadManager.this, false);
            LauncherLoadManager.this.dataCache.reset();
            LauncherLoadManager.getOverflowItems(LauncherLoadManager.this).clear();
            LauncherLoadManager.setHasNewItems(LauncherLoadManager.this, false);

            LauncherLoadManager.this.resetAllApps(isLoadOver);
            LauncherLoadManager.getLoadedAppInfos(LauncherLoadManager.this).clear();

            UndefineItemInfoManager.getInstance().removeHiddenAppShortcuts();

            // 后台初始化SearchShortCutAndWidgetManager
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    VersionedList<ShortcutItemInfo> shortcutItemInfos = LauncherModel.getInstance(LauncherApplication.getInstance()).getWidgetCells();
                    SearchShortCutAndWidgetManager.getInstance()
                            .initShortCutManager(shortcutItemInfos);
                }
            });

            // The display listener is registered only after the first full load has finished.
            DefaultDisplay.INSTANCE.get(LauncherApplication.getInstance()).registerDisplayListener();
            // 10秒后清理icon缓存
            HeavyWorker.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    IconCache.getInstance().clearCache();
                }
            }, 10 * 1000);

            Logger.debug("Launcher.LoaderTask", "finishLoader-");

            LauncherUtilities.setNeedComputeMaskFlag(true);
            LauncherEnvironmentManager.getInstance().getWhiteListManager().reloadIfPending();

            ThemeUtils.setHasInitialized(false);
            XSpaceManager xSpaceManager = XSpaceManager.getInstance();
            xSpaceManager.refreshSettings();
            LauncherApplication.getInstance().setReady(false);

            LauncherEnvironmentManager.getInstance().setLoadingState(false);

            LauncherEnvironmentManager.getInstance().getLayerManager().clear();
            LauncherEnvironmentManager.getInstance().setScreenMode(LauncherEnvironmentManager.getInstance().getScreenMode());
            LauncherLoadManager.getComponentStates(LauncherLoadManager.this).clear();
            LauncherLoadManager.getSecondaryComponentStates(LauncherLoadManager.this).clear();
            // 绑定完成后清除缓存
            LauncherModel.getInstance(LauncherLoadManager.getContext(LauncherLoadManager.this)).getItemsList().clear();
        }

        /**
         * Checks whether an item may be placed where the database says it is, and marks its cells
         * in occupied when it may. Returns false for a null argument, a bad container, an unknown
         * screen, an out-of-bounds cell, or an overlap. Every return ends the perf section, except
         * the widget early return, which leaves the section open.
         */
        public final boolean checkItemPlacement(IterableSparseArray<GridOccupancy> occupied,
                                           ItemInfo2 item, ArrayList<ScreenInfo> workspaceScreens) {
            if (occupied == null || item == null || workspaceScreens == null) {
                Logger.error("Launcher.LoaderTask", "checkItemPlacement occupied is null or item is null or workspaceScreens is null.");
                FFPMCollectManager.getInstance().reportWithIndex("occupied_or_item_or_screen_is_null", " ", 0);
                FailureReporter.reportAppPositionCheck(" ", "occupied_or_item_or_screen_is_null");
                return false;
            }
            TraceHelper.beginSection("checkItemPlacement");
            LauncherEnvironmentManager mFactory = LauncherEnvironmentManager.getInstance();
            GridOccupancy occupancy;
            ItemLocation itemLocation = item.getLocation();
            long itemScreen = itemLocation.getScreen();
            long itemContainer = itemLocation.getContainer();

            // Check if we're occupying a position in hotseat
            if (itemContainer == -101L) {
                occupancy = occupied.get(-101L);

                final int x = itemLocation.getCellX();
                final int y = itemLocation.getCellY();
                Logger.debug("Launcher.LoaderTask", "check item Placement hotseat screenId = " + itemScreen);
                if (occupancy != null) {
                    if (occupancy.isOccupied(x, y)) {

                        Logger.error("Launcher.LoaderTask", "Error loading shortcut into hotseat " + item
                                + " into position (" + itemScreen + ":" + x + "," + y
                                + ") already occupied");
                        FFPMCollectManager.getInstance().reportWithIndex("error_loading_shortcut_in_hotseat", item.toString(),1);
                        FailureReporter.reportAppPositionCheck(item.toString(), "error_loading_shortcut_in_hotseat");

                        TraceHelper.endSection();
                        return false;
                    } else {
                        occupancy.markCell(x, y, true);
                    }
                } else {
                    // The first hotseat item creates the grid. A freshly made grid is empty, so
                    // for a valid cell this check can fail only if GridOccupancy itself says the
                    // cell is taken.
                    occupancy = new GridOccupancy(mFactory.getHotseatCountX(), 1);
                    if (occupancy.isOccupied(x, y)) {
                        Logger.error("Launcher.LoaderTask", "first Error loading shortcut into hotseat " + item
                                + " into position (" + itemScreen + ":" + x + "," + y
                                + ") already occupied");
                        FFPMCollectManager.getInstance().reportWithIndex("first_error_loading_shortcut_in_hotseat", item.toString(),1);
                        FailureReporter.reportAppPositionCheck(item.toString(), "first_error_loading_shortcut_in_hotseat");

                        TraceHelper.endSection();
                        return false;
                    } else {
                        occupancy.markCell(x, y, true);
                    }
                    occupied.put(-101L, occupancy);
                }
                TraceHelper.endSection();
                return true;

            } else if (itemContainer == -107L) {
                Logger.debug("Launcher.LoaderTask", "overflow icon always has placement");
                TraceHelper.endSection();
                return true;
            } else if (itemContainer != -100L && itemContainer < 0) {
                Logger.debug("Launcher.LoaderTask", "invalid screen id, the hotseat or workspace container not invalid");
                TraceHelper.endSection();
                return false;
            }

            // 桌面和文件夹中的item必须位于已有的屏幕上
            int screenIdMatch = 0;
            for (ScreenInfo screen : workspaceScreens) {
                if (screen.getScreenId() == itemScreen) {
                    screenIdMatch = 1;
                }
            }
            if (screenIdMatch == 0) {
                Logger.debug("Launcher.LoaderTask", "invalid screen id. screenId " + itemScreen + "; " + itemContainer);
                TraceHelper.endSection();
                return false;
            }


            int maxX = mFactory.getCellCountX();
            int maxY = mFactory.getCellCountY();

            int x = itemLocation.getCellX();
            int y = itemLocation.getCellY();
            int spanX = itemLocation.getSpanX();
            int spanY = itemLocation.getSpanY();
            // Check if component fit in the grid
            if (itemContainer == -100L && (x < 0 || y < 0
                    || ((x + spanX) > maxX) || ((y + spanY) > maxY))) {
                Logger.error("Launcher.LoaderTask", "Error loading shortcut " + item
                        + " into cell (" + itemContainer + "-" + itemScreen + ":" + x + "," + y
                        + ") out of screen bounds ( " + maxX + "x" + maxY + ")");
                FFPMCollectManager.getInstance().reportWithIndex("error_loading_shortcut_in_workspace", item.toString(),1);
                FailureReporter.reportAppPositionCheck(item.toString(), "error_loading_shortcut_in_workspace");
                TraceHelper.endSection();
                return false;
            } else if (itemContainer >= 0 && (x < 0 || y < 0
                    || ((x + spanX) > 4) || ((y + spanY) > 4))) {
                Logger.error("Launcher.LoaderTask", "Error loading shortcut " + item
                        + " into cell (" + itemContainer + "-" + itemScreen + ":" + x + "," + y
                        + ") out of screen bounds ( " + maxX + "x" + maxY + ")");
                FFPMCollectManager.getInstance().reportWithIndex("error_loading_shortcut_in_folder", item.toString(),1);
                FailureReporter.reportAppPositionCheck(item.toString(), "error_loading_shortcut_in_folder");
                TraceHelper.endSection();
                return false;
            }

// Check if we have a valid position
            if (!occupied.hasKey(itemScreen)) {
                maxX = maxX + 1;
                maxY = maxY + 1;
                // Folder items and workspace items share the occupied entries keyed by screen id,
                // so their cells are marked in the same grid.
                occupied.put(itemScreen, new GridOccupancy(maxX, maxY));
            }
            occupancy = occupied.get(itemScreen);
            if (occupancy.isRegionVacant(x, y, spanX, spanY)) {
                occupancy.markCells(x, y, spanX, spanY, true);
            } else {
                // An overlapping widget whose id is in the widget id map is accepted without
                // marking any cells.
                if (LauncherLoadManager.this.getWidgetIdMap().containsValue(item.getAttribute().getAppWidgetId())) {
                    Logger.debug("Launcher.LoaderTask", "widget for fbe");
                    return true;
                } else {
                    Logger.error("Launcher.LoaderTask", "Error loading shortcut " + item
                            + " into cell (" + itemContainer + "-" + itemScreen + ":"
                            + x + "," + y + "," + spanX + "," + spanY
                            + ") already occupied");
                    FFPMCollectManager.getInstance().reportWithIndex("error_icon_overlap_in_workspace", item.toString(),1);
                    FailureReporter.reportAppPositionCheck(item.toString(), "error_icon_overlap_in_workspace");
                    TraceHelper.endSection();
                    return false;
                }
            }
            TraceHelper.endSection();
            return true;
        }

        /**
         * Runs after all items are loaded. Empty folders are collected for removal. Folders with
         * two or more children are bound. A folder with exactly one child is neither bound nor
         * removed here.
         */
        public final void checkFoldersOnLoadFinish() {
            if (LauncherLoadManager.getFolderInfoList(LauncherLoadManager.this).isEmpty()) {
                Logger.debug("Launcher.LoaderTask", "checkFoldersOnLoadFinish mUncheckFolders is empty");
                return;
            }
            // The stage is counted only when there are folders to check. With no folders, the
            // early return above skips both the stage callback and the quick bind.
            LauncherLoadManager.onLoadStageFinished(LauncherLoadManager.this);
            Logger.debug("Launcher.LoaderTask", "-checkFoldersOnLoadFinish-");
            final ArrayList<Long> removedFolderIds = new ArrayList<Long>();
            int size = LauncherLoadManager.getFolderInfoList(LauncherLoadManager.this).size();
            for (int m = 0; m < size; m++) {
                FolderInfo folder = LauncherLoadManager.getFolderInfoList(LauncherLoadManager.this).get(m);
                VersionedList<ItemInfo2> children = folder.getContents();
                if (children.isEmpty()) {
                    removedFolderIds.add(folder.getItemId());
                    Logger.debug("Launcher.LoaderTask", "will remove empty folder:" + folder);
                } else if (children.size() != 1) {
                    addToBindList(folder);
                }
            }
            // The model is filled before illegal items are removed and before the workspace is
            // bound, so both steps see the loaded items.
            initToLauncherModel(removedFolderIds);
            removeIllegalItems(removedFolderIds, false);
            bindWorkspaceQuick("check-folders-finish", false, false);
        }

        // 汇总所有数据表中的小部件记录
        public final ArrayList<ItemInfo2> getAllStyleWidgets() {
            ArrayList<ItemInfo2> widgets = new ArrayList<>();
            for (DbTable table : TableManager.getAllTables()) {
                widgets.addAll(getCurrentStyleWidgetDb(table));
            }
            return widgets;
        }

        /**
         * Reads the widget rows (itemType 20 or 21) from one table. A missing appWidgetId column
         * yields id 0. A missing provider column yields an empty string, which the ComponentName
         * parser may not accept.
         */
        public final ArrayList<ItemInfo2> getCurrentStyleWidgetDb(DbTable table) {
            ArrayList<ItemInfo2> widgets = new ArrayList<>();
            ContentResolver contentResolver = LauncherLoadManager.getContext(LauncherLoadManager.this).getContentResolver();
            Cursor cursor = null;
            try {
                // 只查询小部件类型的记录
                cursor = contentResolver.query(table.getUri(), null, "itemType=20 or itemType= 21", null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int widgetIdIndex = cursor.getColumnIndex("appWidgetId");
                        int appWidgetId = widgetIdIndex > -1 ? cursor.getInt(widgetIdIndex) : 0;
                        int providerIndex = cursor.getColumnIndex("appWidgetProvider");
                        String provider = "";
                        if (providerIndex > -1) {
                            provider = cursor.getString(providerIndex);
                        }
                        ComponentName providerName = ComponentName.unflattenFromString(provider);
                        widgets.add(new LauncherAppWidgetInfo(appWidgetId, providerName, true, null));
                    }
                }
            } catch (Exception e) {
                Logger.errorWithThrowable("Launcher.LoaderTask", "getCurrentStyleWidgetDb exception e: ", e);
            } finally {
                LauncherUtilities.closeSilently(cursor);
            }
            return widgets;
        }

        /**
         * Adds every loaded bucket to the model, skipping the ids in removedIds. The buckets are
         * added in this order: workspace, hotseat, other, folder, container.
         */
        public final void initToLauncherModel(ArrayList<Long> removedIds) {
            LauncherModel launcherModel = LauncherModel.getInstance(LauncherApplication.getInstance());
            TraceHelper.beginSection("initToLauncherModel_W_" + LauncherLoadManager.this.workspaceItems.size());
            launcherModel.initItemsOnLoad(LauncherLoadManager.this.workspaceItems, removedIds);
            TraceHelper.endSection();
            TraceHelper.beginSection("initToLauncherModel_H_" + LauncherLoadManager.this.hotseatItems.size());
            launcherModel.initItemsOnLoad(LauncherLoadManager.this.hotseatItems, removedIds);
            TraceHelper.endSection();
            TraceHelper.beginSection("initToLauncherModel_O" + LauncherLoadManager.this.otherItems.size());
            launcherModel.initItemsOnLoad(LauncherLoadManager.this.otherItems, removedIds);
            TraceHelper.endSection();
            TraceHelper.beginSection("initToLauncherModel_F" + LauncherLoadManager.this.loadedItems.size());
            launcherModel.initItemsOnLoad(LauncherLoadManager.this.loadedItems, removedIds);
            TraceHelper.endSection();
            TraceHelper.beginSection("initToLauncherModel_C" + LauncherLoadManager.this.containerItems.size());
            launcherModel.initItemsOnLoad(LauncherLoadManager.this.containerItems, removedIds);
            TraceHelper.endSection();
        }

        /**
         * Places one app item from the database into a folder, a component group or a grid cell,
         * then queues it for binding. Items that cannot be kept have their id added to itemsError
         * and are not queued. Every return after the trace begins must end the trace so begin and
         * end calls stay paired.
         */
        public final void loadAppItem(AppInfo launcherAppInfo, ConcurrentHashMap<ComponentName, LauncherActivityInfo> systemApps,
                                 ArrayList<ComponentName> shortcutsNeedRemove, ArrayList<Long> itemsError) {
            // Any null argument makes this a no-op, so the item is neither queued nor reported in
            // itemsError.
            if (launcherAppInfo == null || systemApps == null || shortcutsNeedRemove == null || itemsError == null) {
                return;
            }
            TraceHelper.instance.beginTraceWithResult("loadAppItem, title= " + launcherAppInfo.getTitle());
            ItemAttribute attr = launcherAppInfo.getAttribute();
            ItemLocation location = launcherAppInfo.getLocation();
            long id = launcherAppInfo.getItemId();

            ComponentName cn = attr.getComponentName();
            // With no component the item can never be matched to an activity, so it is reported as
            // an error instead of being placed.
            if (cn == null) {
                Logger.w("Launcher.LoaderTask", LauncherSpecialConstants.launchLoadBusiness,
                        "can get component from intent description : " + attr.getTitle());
                itemsError.add(id);
                TraceHelper.instance.endTraceInstance();
                return;
            }
            // These two settings shortcuts are dropped when their switch reads 0. Any other value
            // keeps them and loading continues normally.
            if (launcherAppInfo.isSettingsShortcut()) {
                boolean isDelDeform = LauncherModel.getInstance(LauncherApplication.getInstance()).getDeformSwitch() == 0;
                boolean isDelInteract = LauncherModel.getInstance(LauncherApplication.getInstance()).getDeformSetting() == 0;
                if (LauncherSpecialConstants.pelsaLiaEmptyActivity.equals(launcherAppInfo.getComponent2()) && isDelDeform) {
                    Logger.d("Launcher.LoaderTask", LauncherSpecialConstants.launchLoadBusiness, "workspace delete deform");
                    itemsError.add(id);
                    TraceHelper.instance.endTraceInstance();
                    return;
                }
                if (LauncherSpecialConstants.interactionActivity.equals(launcherAppInfo.getComponent2()) && isDelInteract) {
                    Logger.d("Launcher.LoaderTask", LauncherSpecialConstants.launchLoadBusiness, "workspace delete interact");
                    itemsError.add(id);
                    TraceHelper.instance.endTraceInstance();
                    return;
                }
            }

            // The database component may be stale. On a miss, the lookup is retried once with the
            // class name returned by updateAppToNewClassName, and the original component is kept
            // if that returns null.
            LauncherActivityInfo activityInfo = systemApps.get(cn);
            if (activityInfo == null) {
                Logger.infoAndRecord("Launcher.LoaderTask", "can not find the activity when load application from database + "
                        + cn.toString() + ". The activity maybe have not installed or initialized", true);

                ComponentName newClassName = updateAppToNewClassName(launcherAppInfo, systemApps, shortcutsNeedRemove);
                if (newClassName != null) {
                    cn = newClassName;
                }

                activityInfo = systemApps.get(cn);
                Logger.i2("Launcher.LoaderTask", "can not find the activity" + " launcherAppInfo:" + activityInfo + ",appInfo.getItemType():" + launcherAppInfo.getType() + ",title:" + launcherAppInfo.getTitle()
                        + ",isDisabledBySafeMode:" + launcherAppInfo.isHidden());
                if (activityInfo == null) {
                    // Outside a deferred load an unresolved activity is always an error. During a
                    // deferred load some items may still be kept by the check below.
                    if (!isDeferredLoad(LauncherLoadManager.this)) {
                        itemsError.add(id);
                        TraceHelper.instance.endTraceInstance();
                        return;
                    }
                    // The item is kept only when its type is 30 or 31 and it is hidden. For
                    // example, type 30 and hidden is kept, while type 30 and not hidden, or type
                    // 12 and hidden, goes to itemsError.
                    if (!(launcherAppInfo.getType() != 30 && launcherAppInfo.getType() != 31 || !launcherAppInfo.isHidden())) {
                        Logger.i2("Launcher.LoaderTask", "keep the non system app on safemode");
                    } else {
                        itemsError.add(id);
                        TraceHelper.instance.endTraceInstance();
                        return;
                    }
                }
            } else if (launcherAppInfo.getType() == 30 || launcherAppInfo.getType() == 31) {
                LauncherUtilities.setAppUidFromActivityInfo(launcherAppInfo, activityInfo, "loadAppItem", false);
            }
            // When system apps are not shown, each component placed here is removed from
            // systemApps, so the entries left afterwards are the ones not yet on the workspace.
            // This also changes the caller's map.
            if (!LauncherEnvironmentManager.getInstance().isSystemAppVisible()) {
                systemApps.remove(cn);
            }

            long container = location.getContainer();
            // Non-negative containers are folder ids. Cloned folders are checked after regular
            // ones, and when neither holds the id the item falls back to a reset container.
            if (container >= 0L) {
                FolderInfo folderInfo = folderInfos.get(container);
                if (folderInfo == null) {
                    folderInfo = cloneFolderItems.get(container);
                }
                if (folderInfo == null) {
                    launcherAppInfo.resetContainer("loadAppItem-1");
                } else if (!folderInfo.isFull()) {
                    // A Tips item inside a folder may be deleted from the workspace table right
                    // here. Loading is then flagged as overflowed, and the in-memory item is reset
                    // instead of being added to the folder.
                    if ("com.vivo.Tips".equals(launcherAppInfo.getPackageName3())) {
                        if (LauncherEnvironmentManager.getInstance().shouldRemoveTipsApp()) {
                            Logger.dAndRecord("Launcher.LoaderTask", "tips app is remove. ", true);
                            ContentResolver contentResolver = LauncherApplication.getInstance().getContentResolver();
                            Uri itemUri = TableManager.getCurrentWorkspaceTable().getItemUri(launcherAppInfo.getItemId());
                            contentResolver.delete(itemUri, null, null);
                            setLoadingOverflow(LauncherLoadManager.this, true);
                            launcherAppInfo.resetContainer("loadAppItem-4");
                        } else {
                            folderInfo.addItemDefault(launcherAppInfo, false);
                        }
                    } else {
                        folderInfo.addItemDefault(launcherAppInfo, false);
                    }
                } else {
                    launcherAppInfo.resetContainer("loadAppItem-2");
                }
            } else if (container <= -2000L) {
                ComponentGroupInfo componentGroupInfo = appWidgetInfos.get(container);
                if (componentGroupInfo == null) {
                    launcherAppInfo.resetContainer("loadAppItem-4");
                    Logger.d("Launcher.LoaderTask", "loadAppItem add to component. find null");
                } else {
                    componentGroupInfo.addChild(launcherAppInfo);
                    Logger.d("Launcher.LoaderTask", "loadAppItem add to component." + launcherAppInfo);
                }
            } else if (!checkItemPlacement(componentIconCache, launcherAppInfo, dataCache.getDbScreens())) {
                Logger.dAndRecord("Launcher.LoaderTask", "loadAppItem container is set to undefine, screen is:" + location.getScreen() + " cellX is: " + location.getCellX() + " cellY is: " + location.getCellY(), true);
                launcherAppInfo.resetContainer("loadAppItem-3");
            }

            // Reset items are queued too. Only items added to itemsError are left out of binding.
            addToBindList(launcherAppInfo);
            TraceHelper.instance.endTraceInstance();
        }

        /**
         * Loads a placeholder for an app still being downloaded. pkgInDb tracks packages already
         * placed, so each package gets at most one placeholder.
         */
        public final void loadDownloadAppItem(AppInfo downloadingInfo, ConcurrentHashMap<ComponentName,
                LauncherActivityInfo> systemApps, HashMap<String, ItemInfo2> pkgInDb,
                                         ArrayList<ComponentName> shortcutsNeedRemove, ArrayList<Long> itemsError,
                                         ArrayList<FolderInfo> modifiedFolders) {
            long firstStartTime = LoadTimer.logStart("loadDownloadAppItem");
            Logger.d("Launcher.LoaderTask", "loadDownloadAppItem ");
            if (downloadingInfo == null || systemApps == null || pkgInDb == null
                    || shortcutsNeedRemove == null || itemsError == null) {
                return;
            }
            ContentResolver contentResolver = LauncherApplication.getInstance().getContentResolver();
            ItemAttribute attr = downloadingInfo.getAttribute();
            ItemLocation location = downloadingInfo.getLocation();
            ComponentName cn  = attr.getComponentName();
            long id = downloadingInfo.getItemId();
            if (cn == null) {
                Logger.warnAndRecord("Launcher.LoaderTask", "can not get component from intent description : " + attr.getTitle(), true);
                itemsError.add(id);
                return;
            }
            String packageName = cn.getPackageName();
            // A missing package could not be deduplicated, so the item is reported as an error.
            if (packageName == null) {
                Logger.warnAndRecord("Launcher.LoaderTask", "can not get packageName from intent component : "
                        + attr.getTitle(), true);
                itemsError.add(id);
                return;
            }

            // 过滤重复项
            if (pkgInDb.containsKey(packageName)) {
                Logger.warnAndRecord("Launcher.LoaderTask", "there is the duplicate downloadInfo in the launcher db"
                        + " and its packageName is " + packageName, true);
                itemsError.add(id);
                return;
            }

            ComponentName pmsAppComponent = checkAndUpdateDownloadAppIfInPms(downloadingInfo, systemApps,
                    contentResolver);
            Logger.d("Launcher.LoaderTask", "loadDownloadAppItem pmsAppComponent " + pmsAppComponent);
            // Once the download maps to an installed component, the package is freed from pkgInDb
            // and the item goes through the normal app path, including its own error and placement
            // rules.
            if (pmsAppComponent != null) {
                // 映射到真实的app后重新加载
                pkgInDb.remove(pmsAppComponent.getPackageName());
                loadAppItem(downloadingInfo, systemApps, shortcutsNeedRemove, itemsError);
            } else {
                long container = location.getContainer();
                // Unlike loadAppItem, a placeholder whose folder is missing or full is reported as
                // an error instead of being reset.
                if (container >= 0L) {
                    // 在文件夹
                    FolderInfo folderInfo = folderInfos.get(container);
                    if (folderInfo == null) {
                        folderInfo = cloneFolderItems.get(container);
                    }
                    if (folderInfo == null) {
                        itemsError.add(id);
                        return;
                    }
                    if (!folderInfo.isFull()) {
                        folderInfo.addItemDefault(downloadingInfo, false);
                        // The package is recorded only after a successful placement, so a rejected
                        // placeholder does not block a later one for the same package.
                        pkgInDb.put(packageName, downloadingInfo);
                        // Each folder is listed at most once even when several placeholders go
                        // into it.
                        if (!modifiedFolders.contains(folderInfo)) {
                            modifiedFolders.add(folderInfo);
                        }
                    } else {
                        itemsError.add(id);
                    }
                } else {
                    // Non-folder placeholders are never reset. A rejected cell reports the item as
                    // an error.
                    if (!checkItemPlacement(componentIconCache, downloadingInfo, dataCache.getDbScreens())) {
                        Logger.dAndRecord("Launcher.LoaderTask", "loadDownloadAppItem container is set to undefine, screen is:" + location.getScreen() + " cellX is: " + location.getCellX() + " cellY is: " + location.getCellY(), true);
                        itemsError.add(id);
                    } else {
                        pkgInDb.put(packageName, downloadingInfo);
                    }
                }
            }
            LoadTimer.logEnd("loadDownloadAppItem", firstStartTime);
        }


        /**
         * Loads an activity-view item. It is accepted only in a folder or in container -100 or
         * -107. Any other negative container is reported as an error.
         */
        public final void loadActivityView(LauncherActivityViewInfo launcherActivityViewInfo, ConcurrentHashMap<ComponentName, LauncherActivityInfo> systemApps,
                                      ArrayList<Long> itemsError) {
            Logger.d("Launcher.LoaderTask", "loadLauncherActivityViewInfo....launcherActivityViewInfo = " + launcherActivityViewInfo);
            if (launcherActivityViewInfo == null || itemsError == null) {
                Logger.d("Launcher.LoaderTask", "loadLauncherActivityViewInfo....return");
                return;
            }

            TraceHelper.instance.beginTraceWithResult("loadActivityViewItem, title= " + launcherActivityViewInfo.getTitle());
            ItemAttribute attr = launcherActivityViewInfo.getAttribute();
            ItemLocation location = launcherActivityViewInfo.getLocation();
            long id = launcherActivityViewInfo.getItemId();

            long container = location.getContainer();
            if (container != -100L && container != -107L && container < 0L) {
                Logger.eAndRecord("Launcher.LoaderTask", "Widget found where container != CONTAINER_WORKSPACE nor CONTAINER_HOTSEAT - ignoring!", true);
                itemsError.add(id);
                TraceHelper.instance.endTraceInstance();
                return;
            }
            // A rejected placement is an error here, not a reset. Placed items inside a missing or
            // full folder are still reset before being queued.
            if (!checkItemPlacement(componentIconCache, launcherActivityViewInfo, dataCache.getDbScreens())) {
                itemsError.add(id);
                Logger.d("Launcher.LoaderTask", "itemsError launcherActivityViewInfo = " + launcherActivityViewInfo);
            } else {
                Logger.dAndRecord("Launcher.LoaderTask", "load db launcherActivityViewInfo：" + launcherActivityViewInfo.toString(), true);
                Logger.d("Launcher.LoaderTask", "addToBindList....launcherActivityViewInfo = " + launcherActivityViewInfo);
                if (container >= 0L) { // 在文件夹里面
                    FolderInfo folderInfo = folderInfos.get(container);
                    if (folderInfo == null) {
                        folderInfo = cloneFolderItems.get(container);
                    }
                    if (folderInfo == null) {
                        launcherActivityViewInfo.resetContainer("loadActivityViewItem-1");
                    } else if (!folderInfo.isFull()) {
                        folderInfo.addItemDefault(launcherActivityViewInfo, false);
                    } else {
                        launcherActivityViewInfo.resetContainer("loadActivityViewItem-2");
                    }
                }
                addToBindList(launcherActivityViewInfo);
            }
            ComponentName cn = attr.getComponentName();
            // The component is removed from systemApps even when the item went to itemsError,
            // unlike loadAppItem, which returns before removing.
            if (!LauncherEnvironmentManager.getInstance().isSystemAppVisible()) {
                Logger.d("Launcher.LoaderTask", "loadLauncherActivityViewInfo....remove:component=" + cn);
                Logger.d("Launcher.LoaderTask", "loadActivityViewItem systemApps.remove: " + cn);
                systemApps.remove(cn);
            }

            TraceHelper.instance.endTraceInstance();
        }

        /**
         * Loads a component group and registers it in appWidgetInfos so its child apps can find it
         * by child limit.
         */
        public final void loadComponentItem(ComponentGroupInfo info) {
            long firstStartTime = LoadTimer.logStart("loadComponentIcon");
            Logger.d("Launcher.LoaderTask", "loadComponentItem info = " + info);
            if (info == null) {
                return;
            }
            TraceHelper.instance.beginTraceWithResult("loadComponentItem, title= " + info.getTitle());

            ItemLocation location = info.getLocation();
            // 是否在合理位置
            if (!checkItemPlacement(componentIconCache, info, dataCache.getDbScreens())) {
                Logger.dAndRecord("Launcher.LoaderTask", "component container is set to undefine, screen is:"
                        + location.getScreen() + " cellX is: " + location.getCellX()
                        + " cellY is: " + location.getCellY(), true);
                info.resetContainer("loadComponentItem");
            } else {
                long container = location.getContainer();
                if (container >= 0L) { // 在文件夹里面
                    FolderInfo folderInfo = folderInfos.get(container);
                    if (folderInfo == null) {
                        folderInfo = cloneFolderItems.get(container);
                    }
                    if (folderInfo == null) {
                        info.resetContainer("loadComponentItem-1");
                    } else if (!folderInfo.isFull()) { // 文件夹不为满
                        folderInfo.addItemDefault(info, false);
                        Logger.d("Launcher.LoaderTask", "loadComponentItem addToFolderInfo = size:" + info.getChildren().size() + ":info:" + info);
                    } else {
                        info.resetContainer("loadComponentItem-2");
                    }
                }
            }
            // Only the first group for a child limit is registered, and its component id is
            // initialized once. Later groups with the same key are not stored in the map.
            if (!appWidgetInfos.containsKey(info.getChildLimit())) {
                appWidgetInfos.append(info.getChildLimit(), info);
                CmpIconManager.getInstance().initComponentId(info.getChildLimit());
            }
            LoadTimer.logEnd("loadComponentIcon", firstStartTime);
            TraceHelper.instance.endTraceInstance();
        }

        /**
         * Entry point for a full load. Screens are prepared, loaded and bound before any items,
         * and checkStopped between steps lets a stopped load end early. The item pass then depends
         * on whether the user is unlocked.
         */
        public final void loadAndBindWorkspace() {
            Logger.d("Launcher.LoaderTask", "loadAndBindWorkspace");

            Logger.dAndRecord("Launcher.LoaderTask", "locale: "
                    + LauncherLoadManager.getContext(LauncherLoadManager.this).getResources().getConfiguration().locale, true);

            long firstStartTime = LoadTimer.logStart("loadAndBindWorkspace");
            // Load the workspace screen
            LauncherLoadManager.prepareWorkspaceLoad(LauncherLoadManager.this);
            checkStopped();
            loadWorkspaceScreen();
            checkStopped();
            bindWorkspaceScreen(false);

            if (SystemServices.isUserUnlocked()) {
                Logger.d("Launcher.LoaderTask", "loadAndBindWorkspaceNormal");
                loadAndBindWorkspaceNormal();
            } else {
                Logger.d("Launcher.LoaderTask", "loadAndBindWorkspaceFBE");
                loadAndBindWorkspaceFbe();
            }

            LoadTimer.logEnd("loadAndBindWorkspace", firstStartTime);
            // Runs only when no first screen was bound by the pass above.
            if (!this.firstScreenBound && LauncherUtilities.isNewLayoutAvailable()) {
                CustomLayoutContainer.enableMirafenApk();
            }

            LauncherLoadManager.setupLayoutCache(LauncherLoadManager.this);

            WidgetPackageManager.getInstance().init();
        }

        /**
         * Second pass after an FBE unlock. The database is read again with full data, and the
         * first screen is bound before the other screens, followed by download placeholders and
         * the final folder checks.
         */
        public final void loadAndBindWorkspaceOnUserAvailableForFbe() {
            long firstStartTime = LoadTimer.logStart("loadAndBindWorkspaceOnUserAvailableForFBE");
            Logger.d("Launcher.LoaderTask", "loadAndBindWorkspaceOnUserAvailableForFBE mUncheckFolders:" + getFolderInfoList(LauncherLoadManager.this).size());

            TraceHelper.instance.beginTraceWithResult("OnUserAvailableForFBE");

            // fbe解锁后重新读db
            checkStopped();
            // The widget id map is refreshed before any item is read, so widgets loaded in this
            // pass resolve against current ids.
            handleWidgetReplace(getWidgetIdMap());
            // 读第一屏
            ArrayList<ItemInfo2> firstItems = readDbItemList(0, true, true, true);
            // 加载第一屏
            loadWorkspace(firstItems, "all-screen-fbe-2", true, true);
            // 绑定第一屏
            bindWorkspaceWithFlag("all-screen-fbe-2", false, false, true);
            // Pending items are bound after each screen group so nothing queued during that load
            // is left unbound.
            bindPendingWorkspaceItems();
            finishFirstScreenLoader("fbe-available", true);

            // 读取剩余屏
            checkStopped();
            ArrayList<ItemInfo2> otherItems = readDbItemList(1, true, true, false);
            loadWorkspace(otherItems, "other-screen-fbe-2", true, false);
            bindWorkspaceQuick("other-screen-fbe-2", false, false);
            bindPendingWorkspaceItems();
            // 记录应用市场已存在待安装的应用
            TraceHelper.instance.beginTraceWithResult("Search for apps being downloaded from the store");
            checkDownloadBeforeLoadWork(LauncherLoadManager.getContext(LauncherLoadManager.this));
            bindDownloadApps(LauncherLoadManager.getContext(LauncherLoadManager.this));
            bindWorkspaceQuick("bind-download-app", false, false);
            TraceHelper.instance.endTraceInstance();

            checkStopped();
            checkFoldersOnLoadFinish();
            bindExtraWorkspace();
            // The FBE flag is cleared only after all screens, downloads and extra workspace items
            // are bound.
            this.fbeLoading = false;

            ReplacedWidgetManager.cleanRedundantAppWidgets(getAllStyleWidgets());

            // Here the database update is scheduled before finishLoader, while the normal path
            // calls finishLoader first.
            updateDbItems();
            finishLoader(false);
            // Loader collections are released only as the last step, after every bind that reads
            // them.
            LauncherLoadManager.this.clearBindData();
            TraceHelper.instance.endTraceInstance();
            LoadTimer.logEnd("loadAndBindWorkspaceOnUserAvailableForFBE", firstStartTime);
        }

        /**
         * Locked-user pass. fbeLoading stays true until loadAndBindWorkspaceOnUserAvailableForFbe
         * runs after unlock, which then reloads every screen.
         */
        public final void loadAndBindWorkspaceFbe() {
            long firstStartTime = LoadTimer.logStart("loadAndBindWorkspaceFBE");
            Logger.d("Launcher.LoaderTask", "loadAndBindWorkspaceFBE");
            this.fbeLoading = true;
            // 读第一屏
            checkStopped();
            ArrayList<ItemInfo2> firstScreenItems = readDbItemList(0, true, false, true);
            // 加载第一屏
            loadWorkspace(firstScreenItems, "first-screen-fbe-1", false, true);
            // 绑定第一屏
            bindWorkspaceWithListener("first-screen-fbe-1", false, false, true, LauncherLoadManager.this.createBindScreenCallback());
            checkDownloadBeforeLoadWork(LauncherLoadManager.getContext(LauncherLoadManager.this));
            // 标识第一屏加载完成
            onLoadStart();

            // 读剩余屏
            checkStopped();
            ArrayList<ItemInfo2> otherScreenItems = readDbItemList(1, true, false, false);
            // 加载剩余屏
            loadWorkspace(otherScreenItems, "other-screen-fbe-1", false, false);
            // 绑定剩余屏
            bindWorkspaceQuick("other-screen-fbe-1", false, false);
            finishOtherScreenLoader();

            LoadTimer.logEnd("loadAndBindWorkspaceFBE", firstStartTime);
        }

        /**
         * Unlocked pass. Widget manager setup comes before reading, then the first screen is
         * loaded and bound, then the other screens, downloads, folders and settings.
         */
        public final void loadAndBindWorkspaceNormal() {
            long firstStartTime = LoadTimer.logStart("loadAndBindWorkspaceNormal");
            checkStopped();
            if (Launcher.getInstance() != null) {
                LauncherAppWidgetManager mAppWidgetManager = Launcher.getInstance().getLauncherAppWidgetManager();
                if (mAppWidgetManager != null) {
                    mAppWidgetManager.init();
                }
            }
            // 读第一屏
            TraceHelper.instance.beginTraceWithResult("readDbItemList firstScreen");
            ArrayList<ItemInfo2> firstScreenItems = readDbItemList(0, false, false, true);
            TraceHelper.instance.endTraceInstance();
            // 加载第一屏
            TraceHelper.instance.beginTraceWithResult("loadWorkspace firstScreen");
            loadWorkspace(firstScreenItems, "first-screen-normal", true, true);
            TraceHelper.instance.endTraceInstance();
            // Syncing happens after loading and before binding, so the first bind sees the synced
            // items.
            syncFirstScreenItems(firstScreenItems);
            Logger.d("Launcher.LoaderTask", "loadAndBindWorkspaceNormal firstScreenItems size:" + firstScreenItems.size());
            // 绑定第一屏
            TraceHelper.instance.beginTraceWithResult("bindWorkspace firstScreen:" + firstScreenItems.size());
            bindWorkspaceWithFlag("first-screen-normal", false, false, true);
            TraceHelper.instance.endTraceInstance();
            // Suggestion widgets get the lists after each load stage, so they see first-screen
            // items early and all items later.
            SugWidgetRefreshControl.getInstance().refreshDataInLoading(new ArrayList[]{workspaceItems, hotseatItems, loadedItems, containerItems});
            // 标识第一屏加载完成
            TraceHelper.instance.beginTraceWithResult("finishFirstScreenLoader");
            finishFirstScreenLoader("normal-workspace", false);
            TraceHelper.instance.endTraceInstance();

            // 读剩余屏
            checkStopped();
            TraceHelper.instance.beginTraceWithResult("readDbItemList otherScreen");
            ArrayList<ItemInfo2> otherScreenItems = readDbItemList(1, false, false, false);
            TraceHelper.instance.endTraceInstance();
            // 加载剩余屏
            TraceHelper.instance.beginTraceWithResult("loadWorkspace otherScreen");
            loadWorkspace(otherScreenItems, "other-screen-normal", true, false);
            TraceHelper.instance.endTraceInstance();
            SugWidgetRefreshControl.getInstance().refreshDataInLoading(new ArrayList[]{workspaceItems, hotseatItems, loadedItems, containerItems});
            // Other screens are loaded in parallel with the first screen's finish, but binding
            // waits here. Skip-load is cleared only after that wait.
            awaitFirstScreenEnd();
            // 恢复跳过加载
            setSkipLoad(LauncherLoadManager.this,false);
            Logger.d("Launcher.LoaderTask", "loadAndBindWorkspaceNormal bindWorkspace otherScreen");
            // 绑定剩余屏
            TraceHelper.instance.beginTraceWithResult("bindWorkspace otherScreen");
            bindWorkspaceQuick("other-screen-normal", false, false);
            TraceHelper.instance.endTraceInstance();

            // 记录应用市场已存在待安装的应用
            TraceHelper.instance.beginTraceWithResult("Search for apps being downloaded from the store");
            checkDownloadBeforeLoadWork(LauncherLoadManager.getContext(LauncherLoadManager.this));
            bindDownloadApps(LauncherLoadManager.getContext(LauncherLoadManager.this));
            TraceHelper.instance.endTraceInstance();
            bindWorkspaceQuick("bind-download-app", false, false);
            TraceHelper.instance.beginTraceWithResult("finishOtherScreenLoader");
            finishOtherScreenLoader();
            TraceHelper.instance.endTraceInstance();

            checkStopped();
            checkFoldersOnLoadFinish();
            bindExtraWorkspace();

            ReplacedWidgetManager.cleanRedundantAppWidgets(getAllStyleWidgets());

            // Stores 1 in secure settings when folder id 0 exists and 0 otherwise, after all
            // folders have been checked.
            FolderInfo toolsFolder = LauncherModel.getInstance(LauncherApplication.getInstance()).findFolderById(0L);
            Settings.Secure.putInt(LauncherApplication.getInstance().getContentResolver(),
                    LauncherSpecialConstants.toolsFolderExistKey,
                    toolsFolder == null ? 0 : 1);

            if (LocaleIndexer.getInstance().isLocaleChanged()) {
                LauncherEnvironmentManager.getInstance().getLayoutController().onLocaleChanged();
            }

            // The loader finishes before the database update is scheduled and before collections
            // are released.
            finishLoader(false);
            updateDbItems();
            LauncherLoadManager.this.clearBindData();
            LoadTimer.logEnd("loadAndBindWorkspaceNormal", firstStartTime);
        }

        /**
         * A null folder returns before any trace is opened, so no endTraceInstance call is owed on
         * that path.
         */
        public final void loadFolderItem(FolderInfo folderInfo) {
            long st = LoadTimer.logStart("loadFolderItem");
            if (folderInfo == null) {
                return;
            }
            // The early return for an already bound folder closes this trace itself, so every path
            // that opens it also ends it.
            TraceHelper.INSTANCE.beginTraceWithResult(
                    "loadFolderItem title= " + folderInfo.getTitle());

            // A folder already present in cloneFolderItems has been handled; returning early keeps
            // it from being added to folderInfos a second time.
            FolderInfo hasBindFolderInfo = cloneFolderItems.get(folderInfo.getItemId());

            if (hasBindFolderInfo != null) {
                Logger.d(TAG, "loadFolderItem:" + cloneFolderItems.size()
                        + " hasBindFolderInfo hashCode:" + hasBindFolderInfo.hashCode());
                TraceHelper.INSTANCE.endTraceInstance();
                return;
            }
            ItemLocation itemLocation = folderInfo.getLocation();
            // A folder whose cell fails the placement check is not dropped: its container is reset
            // and it is still registered, so the items stored inside it keep a parent to attach
            // to.
            if (!checkItemPlacement(componentIconCache, folderInfo, dataCache.getDbScreens())) {
                Logger.dfr(TAG, "loadFolderItem folder container is set to undefine, screen is:"
                        + itemLocation.getScreen() + " cellX is: " + itemLocation.getCellX() + " cellY is: "
                        + itemLocation.getCellY(), true);
                folderInfo.resetContainer("loadFolderItem");
            }
            // Folders must be registered here before their children load, because the app, widget
            // and shortcut loaders look up their container id in folderInfos and then
            // cloneFolderItems.
            folderInfos.append(folderInfo.getItemId(), folderInfo);
            // The pass's new folders, which checkBindFolders binds once their contents are loaded.
            LauncherLoadManager.this.loadedFolders.append(folderInfo.getItemId(), folderInfo);
            Logger.dfr(TAG, "loadFolderItem load db folder：" + folderInfo.toString(), true);
            LoadTimer.logEnd("loadFolderItem", st);
            TraceHelper.INSTANCE.endTraceInstance();
        }

        /**
         * Unlike loadFolderItem this does not register a folder; the item is only
         * placement-checked and queued for binding, with its container reset when its cell is
         * rejected.
         */
        public final void loadFolderInfo(ComponentItemInfo aInfo) {
            long st = LoadTimer.logStart("loadFolderItem");
            if (aInfo == null) {
                return;
            }
            ItemLocation itemLocation = aInfo.getLocation();
            if (!checkItemPlacement(componentIconCache, aInfo, dataCache.getDbScreens())) {
                Logger.dfr(TAG, "folder container is set to undefine, screen is:" + itemLocation.getScreen()
                        + " cellX is: " + itemLocation.getCellX() + " cellY is: " + itemLocation.getCellY(), true);
                aInfo.resetContainer("loadFolderItem");
            }
            addToBindList(aInfo);
            Logger.dfr(TAG, "load db function：" + aInfo.toString(), true);
            LoadTimer.logEnd("loadFolderItem", st);
        }

        public final void loadPaiAppItem(AppInfo paiAppInfo) {
            if (paiAppInfo == null) {
                return;
            }
            ItemAttribute attr = paiAppInfo.getAttribute();
            ItemLocation loc = paiAppInfo.getLocation();
            // Only type 35 gets the grey icon; other types keep whatever icon they already carry.
            if (paiAppInfo.getType() == 35) {
                //Pai应用使用灰色图标显示
                String pkgName = paiAppInfo.getPackageName3();
                Bitmap bitmap = IconCache.getInstance().getIconBitmapForPackage(pkgName);
                // Falls back to the default icon so that an app with no cached icon still shows a
                // greyed placeholder.
                if (bitmap == null) {
                    bitmap = IconProcessUtil.drawableToBitmap(IconCache.getDefaultIcon());
                }
                if (bitmap != null) {
                    bitmap = BitmapUtils.toGrayBitmap(bitmap);
                    // The greyscale bitmap is passed through the system redraw only when the icon
                    // style allows redrawing, so it matches the other icons on the same desktop.
                    if (!LauncherEnvironmentManager.getInstance().getIconStyleManager().isIconRedrawDisabled()) {
                        bitmap = ImageUtil.getInstance(LauncherLoadManager.getContext(LauncherLoadManager.this))
                                .createRedrawIconBitmap(new CopyableBitmapDrawable(bitmap));
                    }
                }
                if (bitmap != null) {
                    attr.setIconBitmap2(bitmap);
                }
            }
            final long container = loc.getContainer();
            // A non-negative container is the id of a folder; negative values are desktop or
            // hotseat containers.
            if (container >= 0) {
                FolderInfo folderInfo = folderInfos.get(container);
                if (folderInfo == null) {
                    folderInfo = cloneFolderItems.get(container);
                }
                // A missing or full folder does not drop the app: its container is reset and it
                // still goes to the bind list.
                if (folderInfo == null) {
                    paiAppInfo.resetContainer("loadPaiAppItem-1");
                } else if (!folderInfo.isFull()) {
                    folderInfo.addItemDefault(paiAppInfo, false);
                } else {
                    paiAppInfo.resetContainer("loadPaiAppItem-2");
                }
            } else if (!checkItemPlacement(componentIconCache, paiAppInfo, dataCache.getDbScreens())) {
                Logger.dfr(TAG, "loadPaiAppItem container is set to undefine, screen is:" + loc.getScreen()
                        + " cellX is: " + loc.getCellX() + " cellY is: " + loc.getCellY(), true);
                mPendingShortcuts.add(paiAppInfo);
                return;
            }
            Logger.d(TAG, "loadPaiAppItem addToBindList appInfo:" + paiAppInfo);
            addToBindList(paiAppInfo);
        }

        public final void loadWidgetItem(LauncherAppWidgetInfo widgetInfo, final ArrayList<Long> itemsToRemove) {
            long st = LoadTimer.logStart("loadWidgetItem");
            Logger.d("Launcher.ReplacedJalsaRa", "loadWidgetItem....widgetInfo = " + widgetInfo);
            if (widgetInfo == null || itemsToRemove == null) {
                return;
            }
            TraceHelper.INSTANCE.beginTraceWithResult(
                    "loadWidgetItem_" + widgetInfo.getTitle());
            final PackageManager packageManager = SystemServices.getPackageManager();
            final AppWidgetManager manager = SystemServices.getAppWidgetManager();
            boolean safeMode = packageManager.isSafeMode();
            final ItemAttribute attr = widgetInfo.getAttribute();
            final ItemLocation loc = widgetInfo.getLocation();
            final long itemId = widgetInfo.getItemId();
            final int appWidgetId = attr.getAppWidgetId();
            final long container = loc.getContainer();
            TraceHelper.INSTANCE.beginTraceWithResult("getAppWidgetInfo");
            boolean supportsCustomAppWidget = SystemServices.isFeatureEnabled();
            AppWidgetProviderInfo provider = widgetInfo.getProviderInfo();
            Logger.d(TAG, "loadWidgetItem LauncherAppWidgetInfo provider:" + provider);
            // The provider stored with the item is preferred; the AppWidgetManager is only asked
            // when none is stored, which avoids a system call for every widget.
            if (supportsCustomAppWidget && provider == null) {
                provider = manager.getAppWidgetInfo(appWidgetId);
            }
            TraceHelper.INSTANCE.endTraceInstance();

            // Safe mode and the id -1001 are exempt from the missing-provider check, so those
            // widgets survive even when no provider resolves.
            if (supportsCustomAppWidget && !safeMode && appWidgetId != -1001 &&
                    (provider == null || provider.provider == null || provider.provider.getPackageName() == null)) {
                Logger.de(TAG, "Deleting widget that isn't installed anymore: id="
                        + itemId + " appWidgetId=" + appWidgetId + " provider == null:" + (provider == null), true);
                itemsToRemove.add(itemId);
            } else if (AppWidgetUtils.oblaLinProvider.equals(widgetInfo.getProvider())
                    && !LauncherEnvironmentManager.getInstance().canOblaLinShow(false)) {
                Logger.d(TAG, "loadWidgetItem: not in system user or coupling app not supported, skip suggest widget");
                itemsToRemove.add(itemId);
            } else {
                // only desktop (-100), hotseat (-107) or folder containers hold widgets
                if (container == -100L || container == -107L || container >= 0) {

                    // This branch only logs; the widget keeps its provider and carries on through
                    // the same placement checks as any other widget.
                    if (LauncherLoadManager.isDeferredLoad(LauncherLoadManager.this)) {
                        Logger.d(TAG, "loadWidgetItem keep the provider:" + widgetInfo);
                    }
                    if (!checkItemPlacement(componentIconCache, widgetInfo, dataCache.getDbScreens())) {
                        itemsToRemove.add(itemId);
                        Logger.d("Launcher.ReplacedJalsaRa", "itemsError widgetInfo = " + widgetInfo);
                    } else {
                        Logger.d("Launcher.ReplacedJalsaRa", "addToBindList....widgetInfo = " + widgetInfo);
                        if (container >= 0) {
                            FolderInfo folderInfo = folderInfos.get(container);
                            // hasBoundFolder marks a folder taken from cloneFolderItems; such
                            // folders are also recorded in containerInfos after the widget is
                            // added, and folders from folderInfos are not.
                            boolean hasBoundFolder = false;
                            if (folderInfo == null) {
                                folderInfo = cloneFolderItems.get(container);
                                hasBoundFolder = true;
                            }
                            // As with apps, a widget whose folder is missing or full keeps its
                            // row: its container is reset and it is still bound.
                            if (folderInfo == null) {
                                widgetInfo.resetContainer("loadWidgetItem-1");
                            } else if (!folderInfo.isFull()) {
                                folderInfo.addItemDefault(widgetInfo, false);
                                if (hasBoundFolder) {
                                    Logger.dfr(TAG, "hasBoundFolder：" + widgetInfo.toString(), true);
                                    containerInfos.append(folderInfo.getItemId(), folderInfo);
                                }
                            } else {
                                widgetInfo.resetContainer("loadWidgetItem-2");
                            }
                        }
                        addToBindList(widgetInfo);
                    }
                } else {
                    // Any other container value makes the widget a removal candidate; this path
                    // closes its own trace and skips the load timer end.
                    Logger.de(TAG, "Widget found where container "
                            + "!= CONTAINER_WORKSPACE nor CONTAINER_HOTSEAT - ignoring!", true);
                    itemsToRemove.add(itemId);
                    TraceHelper.INSTANCE.endTraceInstance();
                    return;
                }
            }
            LoadTimer.logEnd("loadWidgetItem", st);
            TraceHelper.INSTANCE.endTraceInstance();
        }

        public final void loadShortcutItem(final ShortcutItemInfo shortcutItemInfo, ArrayList<Long> itemsToRemove) {
            long st = LoadTimer.logStart("loadShortcutItem");
            if (shortcutItemInfo == null || itemsToRemove == null) {
                return;
            }
            PackageManager packageManager = SystemServices.getPackageManager();
            CloneAppManager cloneAppManager = CloneAppManager.getInstance();
            final ItemAttribute attr = shortcutItemInfo.getAttribute();
            final ItemLocation loc = shortcutItemInfo.getLocation();
            final long itemId = shortcutItemInfo.getItemId();

            final Intent intent = attr.getIntent();
            // A shortcut without an intent cannot be launched, so its row is scheduled for removal
            // and the failure is reported.
            if (intent == null) {
                itemsToRemove.add(itemId);
                FailureReporter.reportShortcutsError(FailureReporter.itemReportJson(shortcutItemInfo),
                        "shortcut_intent_is_null");
                return;
            }

            ComponentName componentName;
            if (SystemServices.isFeatureEnabled()) {
                ShortcutLoader shortcutLoader = ShortcutLoader.getInstance(
                        LauncherLoadManager.getContext(LauncherLoadManager.this));
                // The system shortcut check runs only when the item has a user; without one the
                // shortcut skips this check.
                if (shortcutItemInfo.getAttribute().getUser() != null) {
                    if (!shortcutLoader.containsShortcut(shortcutItemInfo,
                            shortcutItemInfo.getAttribute().getUser().getUserHandle())) {
                        itemsToRemove.add(itemId);
                        Logger.w(TAG, "system do not contain shortcut: " + shortcutItemInfo);
                        FailureReporter.reportShortcutsError(FailureReporter.itemReportJson(shortcutItemInfo),
                                "sys_not_contain_shortcut");
                        return;
                    }
                }
            }

            componentName = attr.getComponentName();
            Logger.i2(TAG,
                    "loadShortcutItem component:" + componentName
                            + ",isDisabledBySafeMode:" + shortcutItemInfo.isHidden()
                            + ",shortcutIntent:" + intent.toString());
            if (componentName == null) {
                Logger.w(TAG, "loadShortcutItem component == null");
                // With no stored component the intent is resolved through the package manager and
                // the first match is taken; that component is written back to both the intent and
                // the attribute so later checks and launches use it.
                List<ResolveInfo> resolveInfosList = null;
                String resolveInfosListStackTrace = " ";
                try {
                    resolveInfosList = packageManager.queryIntentActivities(intent, 0);
                    resolveInfosListStackTrace = " ";
                } catch (Exception e) {
                    resolveInfosListStackTrace = FailureReporter.stackTraceToString(e);
                    // queryIntentActivities can throw, so the exception is caught and its stack
                    // trace is kept to go into the failure report.
                    Logger.wt(TAG, "user may install too many apps", e);
                }
                if (resolveInfosList != null && resolveInfosList.size() > 0) {
                    ResolveInfo resolveInfo0 = resolveInfosList.get(0);
                    componentName = new ComponentName(resolveInfo0.activityInfo.packageName,
                            resolveInfo0.activityInfo.name);
                    Logger.w(TAG, "loadShortcutItem component == null -> queryIntentActivities first resolveInfo: component"
                            + componentName.toString());
                    intent.setComponent(componentName);
                    attr.setComponentName(componentName);
                } else {
                    // Item type 40 may load with no resolvable component; every other type is
                    // removed and reported here.
                    if (attr.getItemType() != 40) {
                        itemsToRemove.add(itemId);
                        Logger.war(TAG, "can get component from intent description. id--->" + itemId, true);
                        FailureReporter.reportShortcutsError(resolveInfosListStackTrace
                                        + FailureReporter.itemReportJson(shortcutItemInfo),
                                "app_is_null");
                        return;
                    }
                }
            }

            Intent targetIntent = intent;
            // When this flag is set the check runs on a filter copy of the intent with the
            // deep-shortcut category removed, so that category does not block resolution and the
            // stored intent is left unchanged.
            if (LauncherUtilities.isFeatureFlagM()) {
                targetIntent = intent.cloneFilter();

                targetIntent.removeCategory("com.evmerel.launcher2.DEEP_SHORTCUT");
            }
            if (!LauncherAppsCompat2.getInstance(LauncherApplication.getInstance()).isIntentResolvable(targetIntent)) {
                boolean activityAvailable = false;
                Logger.ia(TAG, "can not find the activity when load application from database + "
                        + componentName.toString() + ". The activity maybe have not installed or initialized", true);
                // When the camera activity does not resolve, its shortcut activity is tried
                // instead; on success the stored intent and component are switched to it so the
                // item keeps working.
                if (LauncherSpecialConstants.cameraPacketActivity.equals(
                        shortcutItemInfo.getComponent2())) {
                    targetIntent.setComponent(LauncherSpecialConstants.cameraPacketShortcutActivity);
                    if (LauncherAppsCompat2.getInstance(LauncherApplication.getInstance())
                            .isIntentResolvable(targetIntent)) {
                        Logger.ia(TAG, "find the activity when load application from database + "
                                + intent.toString() + ". The activity have installed or initialized", true);
                        intent.setComponent(LauncherSpecialConstants.cameraPacketShortcutActivity);
                        attr.setComponentName(LauncherSpecialConstants.cameraPacketShortcutActivity);
                        activityAvailable = true;
                    } else {
                        Logger.ia(TAG, "can not find the activity when load application from database + "
                                + intent.getComponent().toString()
                                + ". The activity maybe have not installed or initialized", true);
                    }
                }
                if (!activityAvailable) {
                    // An unresolvable shortcut is kept only when loading is deferred and the item
                    // is hidden; in every other case it is removed.
                    if (!LauncherLoadManager.isDeferredLoad(LauncherLoadManager.this) || !shortcutItemInfo.isHidden()) {
                        itemsToRemove.add(itemId);
                        FailureReporter.reportShortcutsError(FailureReporter.itemReportJson(shortcutItemInfo),
                                "can_not_find_activity");
                        return;
                    }
                }
            }

            // clone app shortcut
            if (attr.getItemType() == 41) {
                // componentName can still be null here for an item of type 40 that did not
                // resolve, which this line would not handle.
                String pkgName = componentName.getPackageName();
                boolean available = true;
                if (LauncherLoadManager.isDeferredLoad(LauncherLoadManager.this)) {
                    if (null != pkgName) {
                        available = cloneAppManager.isShortcutAllowedInSafeMode(LauncherApplication.getInstance(),
                                pkgName, LauncherLoadManager.getPackageManagerHelper(LauncherLoadManager.this),
                                shortcutItemInfo);
                    }
                    if (!available) {
                        itemsToRemove.add(itemId);
                        FailureReporter.reportShortcutsError(FailureReporter.itemReportJson(shortcutItemInfo),
                                "safe_mode_can_not_find_clone_app");
                        return;
                    }
                } else {
                    if (null != pkgName) {
                        available = cloneAppManager.isCloneAppEnabled(LauncherApplication.getInstance(), pkgName);
                    }
                    if (!available) {
                        itemsToRemove.add(itemId);
                        FailureReporter.reportShortcutsError(FailureReporter.itemReportJson(shortcutItemInfo),
                                "can_not_find_clone_app");
                        return;
                    }
                }
            }

            final long container = loc.getContainer();
            // Unlike apps and widgets, a shortcut whose folder is missing or full is removed and
            // not re-homed.
            if (container >= 0) {
                FolderInfo folderInfo = folderInfos.get(container);
                if (folderInfo == null) {
                    folderInfo = cloneFolderItems.get(container);
                }
                if (folderInfo == null) {
                    itemsToRemove.add(itemId);
                    return;
                } else if (folderInfo.isFull()) {
                    itemsToRemove.add(itemId);
                    return;
                } else {
                    folderInfo.addItemDefault(shortcutItemInfo, false);
                }
            } else if (!checkItemPlacement(componentIconCache, shortcutItemInfo, dataCache.getDbScreens())) {
                Logger.dfr(TAG, "shortcut container is set to undefine, screen is:" + loc.getScreen()
                        + " cellX is: " + loc.getCellX() + " cellY is: " + loc.getCellY(), true);
                itemsToRemove.add(itemId);
                FailureReporter.reportShortcutsError(FailureReporter.itemReportJson(shortcutItemInfo),
                        "err_placement");
                return;
            }
            Logger.dfr(TAG, "load db shortcut: " + shortcutItemInfo.toString(), true);
            addToBindList(shortcutItemInfo);
            LoadTimer.logEnd("loadShortcutItem", st);
        }

        /**
         * Sorts each workspace item into its loader by type, records unusable item ids in
         * itemsError, then places deferred items and removes the collected ids. A null list
         * returns at once without loading anything.
         */
        public final void loadWorkspace(ArrayList<ItemInfo2> workspaceItems,
                                   String stageNameSuffix,
                                   boolean isMainLoading,
                                   boolean needNewWidget) {
            long t = LoadTimer.logStart("loadWorkspace " + stageNameSuffix);
            Logger.debug("Launcher.LoaderTask", "loadWorkspace-" + stageNameSuffix);
            if (workspaceItems == null) {
                return;
            }
            ArrayList<Long> itemsError = new ArrayList<Long>();
            // This widget replacement runs only on main loading and only once the workspace is
            // bound. It works on the raw input before any item is loaded, unlike the
            // replaceWidgetsIfNeeded pass further down.
            if (isMainLoading && (LauncherLoadManager.isWorkspaceBound(LauncherLoadManager.this))) {
                ReplacedWidgetManager.getInstance().replaceWidgets(workspaceItems);
            }
            ArrayList<ItemInfo2> paiAppInfoItems = new ArrayList<>();
            HashSet<String> existingShortcutsCache = new HashSet<>();
            long itemId = 0;
            ArrayList<FolderInfo> emptyFolderInfos = new ArrayList<>();
            // Each item has its own try block, so one failing item is logged and the loop moves on
            // to the next. The catch does not add the id to itemsError, so a thrown item is not
            // removed by this method unless its loader already recorded it.
            for (ItemInfo2 info : workspaceItems) {
                final int itemType = info.getType();
                itemId = info.getItemId();
                try {
                    // Type values with no case here are neither loaded nor put in itemsError, so
                    // they are kept as they are.
                    switch (itemType) {
                        // Type 35 app items are only collected here and are loaded after every
                        // other item in the list.
                        case 35:
                            // 在稍后统一加载
                            if (info instanceof AppInfo) {
                                paiAppInfoItems.add(info);
                            }
                            break;
                        case 50:
                        case 20:
                        case 21:
                            if (info instanceof LauncherAppWidgetInfo) {
                                loadWidgetItem((LauncherAppWidgetInfo) info, itemsError);
                            } else if (info instanceof LauncherActivityViewInfo) {
                                // An activity view that can be converted is loaded as a widget.
                                // Only when the conversion returns null does it go through the
                                // activity view loader.
                                LauncherAppWidgetInfo widgetInfo = LauncherLoadManager.this.convertToAppWidgetInfo((LauncherActivityViewInfo) info);
                                Logger.debug("Launcher.LoaderTask", "LauncherActivityViewInfo changed to -> appWidgetInfo " + widgetInfo);
                                if (widgetInfo != null) {
                                    loadWidgetItem(widgetInfo, itemsError);
                                } else {
                                    loadActivityView((LauncherActivityViewInfo) info,
                                            LauncherLoadManager.getSystemAppInfos(LauncherLoadManager.this), itemsError);
                                }
                            } else {
                                itemsError.add(itemId);
                            }
                            break;
                        case 10:
                            if (info instanceof FolderInfo) {
                                loadFolderItem((FolderInfo) info);
                            } else {
                                itemsError.add(itemId);
                            }
                            break;
                        case 36:
                            if (info instanceof ComponentGroupInfo) {
                                loadComponentItem((ComponentGroupInfo) info);
                            } else {
                                itemsError.add(itemId);
                            }
                            break;
                        case 40:
                        case 41:
                            if (info instanceof ShortcutItemInfo) {
                                // existingShortcutsCache lives for the whole loop, so the first
                                // matching shortcut is loaded and any later one has its id sent to
                                // itemsError. The order of workspaceItems decides which one
                                // survives.
                                if (!isDuplicateHybridShortcut(existingShortcutsCache, (ShortcutItemInfo) info)) {
                                    loadShortcutItem((ShortcutItemInfo) info, itemsError);
                                } else {
                                    itemsError.add(itemId);
                                }
                            } else {
                                itemsError.add(itemId);
                            }
                            break;
                        case 30:
                            if (info instanceof AppInfo) {
                                loadAppItem((AppInfo) info, LauncherLoadManager.getSystemAppInfos(LauncherLoadManager.this),
                                        LauncherLoadManager.this.appComponents, itemsError);
                            } else {
                                itemsError.add(itemId);
                            }
                            break;
                        case 31:
                            if (info instanceof AppInfo) {
                                loadAppItem((AppInfo) info, LauncherLoadManager.getWorkspaceAppInfos(LauncherLoadManager.this),
                                        LauncherLoadManager.this.secondaryAppComponents, itemsError);
                            } else {
                                itemsError.add(itemId);
                            }
                            break;
                        case 32:
                            if (info instanceof AppInfo) {
                                // emptyFolderInfos is filled only by this loader. The folders it
                                // adds get their previews refreshed once the loop ends.
                                loadDownloadAppItem((AppInfo) info, LauncherLoadManager.getSystemAppInfos(LauncherLoadManager.this),
                                        LauncherLoadManager.getItemsByKey(LauncherLoadManager.this),
                                        LauncherLoadManager.this.appComponents, itemsError, emptyFolderInfos);
                            } else {
                                itemsError.add(itemId);
                            }
                            break;
                        case 43:
                            if (info instanceof ComponentItemInfo) {
                                loadFolderInfo((ComponentItemInfo) info);
                            } else {
                                itemsError.add(itemId);
                            }
                            break;
                    }
                } catch (Exception e) {
                    Logger.warnAndRecordThrowable("Launcher.LoaderTask", "Desktop items loading interrupted:", e, true);
                }
            }
            // The cache is only needed for the duplicate check inside the loop.
            existingShortcutsCache.clear();

            // 刷新文件夹缩略图
            for (FolderInfo folderInfo : emptyFolderInfos) {
                // A refresh is skipped when the folder or its icon has not been created. Posting
                // runs the refresh on the icon's own queue rather than on the loader thread.
                if (folderInfo.getFolder() != null && folderInfo.getFolder().getFolderIcon() != null) {
                    FolderIcon folderIcon = folderInfo.getFolder().getFolderIcon();
                    folderIcon.post(new Runnable() {
                        @Override
                        public void run() {
                            TraceHelper.perfTracer.beginTraceWithResult("Refresh folder thumbnails");
                            folderIcon.refreshPreview();
                            TraceHelper.perfTracer.endTraceInstance();
                        }
                    });
                }
            }

            // 加载pai app item
            for (ItemInfo2 info : paiAppInfoItems) {
                Logger.debug("Launcher.LoaderTask", "load pai item:" + info);
                if (info instanceof AppInfo) {
                    loadPaiAppItem((AppInfo) info);
                } else if (info instanceof FolderInfo) {
                    loadFolderItem((FolderInfo) info);
                }
            }

            checkBindFolders();
            // checkBindComponents receives itemsError before filterItemsError runs further down, so
            // it sees the unfiltered ids.
            checkBindComponents(itemsError);

            ArrayList<FolderInfo> emptyFolders = LauncherLoadManager.getFolderInfoList(LauncherLoadManager.this);
            // Null entries are skipped, and so are folders whose screen has no occupancy grid.
            // Each remaining folder's cell is marked with false before the pending pai check
            // below, so that check sees the updated grid.
            for (ItemInfo2 emptyFolder : emptyFolders) {
                if (null != emptyFolder) {
                    GridOccupancy occupied = LauncherLoadManager.this.componentIconCache.get(emptyFolder.getScreenId());
                    Logger.debug("Launcher.LoaderTask", "loadWorkspace occupancy:" + occupied + ",empty folder:" + emptyFolder);
                    if (null != occupied) {
                        occupied.markCell(emptyFolder.getAttributeType(), emptyFolder.getPriority(), false);
                    }
                }
            }

            // Every pending pai item is added to the bind list. When checkItemPlacement rejects an
            // item, its container is reset first rather than the item being dropped.
            for (int i = 0; i < LauncherLoadManager.this.pendingPaiItems.size(); i++) {
                ItemInfo2 appInfo = LauncherLoadManager.this.pendingPaiItems.get(i);
                ItemLocation location = appInfo.getLocation();
                LauncherLoadManager manager = LauncherLoadManager.this;
                if (!checkItemPlacement(manager.componentIconCache, appInfo, manager.dataCache.getDbScreens())) {
                    Logger.infoAndRecord("Launcher.LoaderTask", "loadWorkspace container is set to undefine, screen is:" + location.getScreen() + " cellX is: " + location.getCellX() + " cellY is: " + location.getCellY(), true);
                    appInfo.resetContainer("loadAppItem-pai");
                }
                addToBindList(appInfo);
                Logger.debug("Launcher.LoaderTask", "addToBindList pai appInfo:" + appInfo);
            }

            // 查询当前窗口小部件，是否有陈旧数据的窗口小部件需要替换，若有，则需替换小部件
            if (isMainLoading && (LauncherLoadManager.isWorkspaceBound(LauncherLoadManager.this))) {
                TraceHelper.perfTracer.beginTraceWithResult("replaceWidgetIfNeedNew");
                ReplacedWidgetManager.getInstance().replaceWidgetsIfNeeded(LauncherLoadManager.this.widgetItems, needNewWidget);
                TraceHelper.perfTracer.endTraceInstance();
            }

            // The trace name carries the error count from before filtering, so it can differ from
            // the count that is finally removed.
            TraceHelper.perfTracer.beginTraceWithResult("removeIllegalItems_" + stageNameSuffix + "_" + itemsError.size());
            Logger.debug("Launcher.LoaderTask", "loadWorkspace itemsError:" + itemsError.size());
            for (Long itemid : itemsError) {
                Logger.debug("Launcher.LoaderTask", "loadWorkspace itemsError item:" + itemid);
            }
            // filterItemsError may shrink the list. The logs on either side show which ids it
            // kept.
            filterItemsError(itemsError);

            Logger.debug("Launcher.LoaderTask", "loadWorkspace after itemsError:" + itemsError.size());
            for (Long itemid : itemsError) {
                Logger.debug("Launcher.LoaderTask", "loadWorkspace after itemsError item:" + itemid);
            }
            // This call passes false, while screen loading passes true for the ids it collects.
            removeIllegalItems(itemsError, false);
            LoadTimer.logEnd("loadWorkspace " + stageNameSuffix, t);
            TraceHelper.perfTracer.endTraceInstance();
        }

        /**
         * Asks the model to set up screens from the stored screen order, then removes any item ids
         * it reports as invalid.
         */
        public final void loadWorkspaceScreen() {
            TraceHelper.perfTracer.beginTraceWithResult("loadWorkspaceScreen");
            long t = LoadTimer.logStart("loadWorkspaceScreen");
            Logger.debug("Launcher.LoaderTask", "loadWorkspaceScreen... ");
            // Load the workspace screen
            final ArrayList<ScreenInfo> orderedScreens = dataCache.getDbScreens();
            Logger.debug("Launcher.LoaderTask", "mDBScreens size: " + orderedScreens.size() + " first screen id:" + dataCache.getFirstScreenId());
            ArrayList<Long> itemsError = new ArrayList<Long>();
            LauncherModel launcherModel = LauncherModel.getInstance(LauncherApplication.getInstance());
            launcherModel.initScreensOnLoad(orderedScreens, itemsError);
            removeIllegalItems(itemsError, true);
            LoadTimer.logEnd("loadWorkspaceScreen", t);
            TraceHelper.perfTracer.endTraceInstance();
        }

        /**
         * Without the after-resume flag, binding is always allowed. With the flag set, binding is
         * allowed only when a Launcher instance exists and has been resumed.
         */
        public final boolean canBindNow(boolean isExecuteAfterResume) {
            return !isExecuteAfterResume || (Launcher.getInstance() != null && Launcher.getInstance().hasBeenResumed());
        }
        public boolean stopRequested = false;
        public boolean isLaunching;
        public boolean isFirstBind;

        /**
         * Filter the DbItem of workspace into ItemInfo list.
         */
        public final ArrayList<ItemInfo2> readDbItemList(int loadScreenType, boolean isFbeLoad, boolean isInFbeSecondLoading, boolean isIncludeHotseat) {
            String appendLog = "readDbItemList message:[" + "loadScreenType:" + loadScreenType
                    + " isFbeLoad:" + isFbeLoad + " isInFbeSecondLoad:" + isInFbeSecondLoading + " isIncludeHotseat:" + isIncludeHotseat + "]";
            long startTime = LoadTimer.logStart(appendLog);
            // True only for the first, pre-unlock FBE pass. The second FBE pass and normal loads
            // both count as not-first.
            boolean isFbeFirstLoad = isFbeLoad && !isInFbeSecondLoading;
            Logger.d("Launcher.LoaderTask", LauncherSpecialConstants.userBusiness, "-DbItem to itemInfoList start-");
            LauncherEnvironmentManager environmentManager = LauncherEnvironmentManager.getInstance();
            ArrayList<ItemInfo2> itemInfos = new ArrayList();
            ArrayList<ItemInfo2> resultItems = new ArrayList();
            ArrayList<ItemInfo2> componentItems = new ArrayList();
            HashMap<String, ItemInfoBase> map = launcher.config.LauncherConfig.getInstance().getBuildInWidgetConfigs();

            StringBuilder dbFolderItem = new StringBuilder();
            StringBuilder dbComponentItem = new StringBuilder();
            StringBuilder dbAppItem = new StringBuilder();
            StringBuilder unDefineItems = new StringBuilder();
            // Parsing must happen on the DataWorkerThread looper. On any other thread the method
            // returns the empty itemInfos list, never null, and touches neither the cache nor the
            // database.
            if (Looper.myLooper() != DataWorkerThread.getInstance().getLooper()) {
                if (Logger.isLoggable) {
                    Logger.w("Launcher.LoaderTask", " readDbItemList,but is not in the DataWorkerThread,"
                            + "so return a null list.");
                }
                return itemInfos;
            }
            if (!environmentManager.isInitialized()) {
                if (Logger.isLoggable) {
                    Logger.w("Launcher.LoaderTask", " readDbItemList,but environment is not init,so return a null list.");
                }
                return itemInfos;
            }

            LauncherApplication application = LauncherApplication.getInstance();
            LauncherAppsCompat2 launcherAppsCompat = LauncherAppsCompat2.getInstance(application);

            TraceHelper.instance.beginTraceWithResult("readDbItemList_getUser");
            UserHandleCompat oldUser = UserHandleCompat.getMyUser();
            UserHandleCompat ctsUser = CtsUserManager.getInstance().getCtsUser();
            // 判断是否存在CloneApp 的id
            UserHandleCompat newUser = CloneAppManager.getInstance().getCloneUserHandle();
            TraceHelper.instance.endTraceInstance();
            Logger.d("Launcher.LoaderTask", LauncherSpecialConstants.userBusiness, "readDbItemList cloneUser: "
                    + newUser + ", ctsUser: " + ctsUser + ", user: " + oldUser);
            ArrayList<Long> itemsError = new ArrayList();

            HashMap<Integer, ItemInfo2> needBindWidgets = new HashMap<>();
            ArrayList<AppInfo> waitRefreshAppInfos = new ArrayList<>();

            // The loop walks the sparse array in ascending key order. Relative order of non-folder
            // items in the result follows that order.
            LongSparseArray<DataItem> itemsByScreenType = LauncherLoadManager.this.dataCache.getItemsByScreenType(loadScreenType, isFbeLoad, isInFbeSecondLoading, isIncludeHotseat);
            for (int i = 0; i < itemsByScreenType.size(); i++) {
                DataItem dbItem = itemsByScreenType.valueAt(i);
                TraceHelper.instance.beginTraceWithResult("readDbItemList_title_" + dbItem.getTitle());
                int type = dbItem.getItemType();
                LauncherActivityWrapper info = null;
                ComponentName componentName = null;
                if (dbItem.getIntent() != null) {
                    componentName = ComponentName.unflattenFromString(dbItem.getIntent());
                    // When the dialer and contacts are merged, dialer rows resolve against the
                    // contacts package with the same class name. The system app lookup below then
                    // uses the remapped name.
                    if (SingleAppMultiActivityManager.getInstance().isTogether() && componentName != null && "com.android.dialer".equals(componentName.getPackageName())) {
                        componentName = new ComponentName("com.android.contacts", componentName.getClassName());
                    }
                    Logger.i("Launcher.LoaderTask", "dataItem.getProfileId " + dbItem.getProfileId() + ";isSystemUser " + UserUtils.isSystemUser()
                            + "; user: " + oldUser + ",componentName:" + componentName);

                    // A cached LauncherActivityInfo is required to resolve a type 30 row. Without
                    // it info stays null, and type 30 either falls back to the deferred-load check
                    // or becomes an error row.
                    if (componentName != null && LauncherLoadManager.getSystemAppItems(LauncherLoadManager.this).get(componentName) != null) {
                        LauncherActivityInfo launcherActivityInfo = (LauncherActivityInfo) LauncherLoadManager.getSystemAppItems(LauncherLoadManager.this).get(componentName);
                        // A nonzero profile id that is not the clone user's serial is treated as a
                        // foreign profile, but only when a CTS user exists or this is the system
                        // user. Otherwise the item falls through and loads under the current user.
                        if (dbItem.getProfileId() != 0 && (newUser == null || dbItem.getProfileId() != UserUtils.getSerialNumber(newUser.getUserHandle())) && (ctsUser != null || UserUtils.isSystemUser())) {
                            // A foreign-profile item must match the CTS user's serial. If it does
                            // not, it is queued for deletion and skipped. The trace is ended here
                            // because the continue bypasses the end-of-loop endTraceInstance.
                            if (ctsUser == null || dbItem.getProfileId() != UserUtils.getSerialNumber(ctsUser.getUserHandle())) {
                                itemsError.add(dbItem.getId());
                                Logger.d("Launcher.LoaderTask", LauncherSpecialConstants.userBusiness, "cts user does not exist, error item: "
                                        + dbItem.getProfileId() + ", " + dbItem.getIntent());
                                TraceHelper.instance.endTraceInstance();
                                continue;
                            }
                            // The cached entry is always non-null here because of the check above,
                            // so the getLauncherActivityInfo fallback is not reached on this path.
                            info = launcherActivityInfo != null ? new LauncherActivityWrapper(launcherActivityInfo) : launcherAppsCompat.getLauncherActivityInfo(componentName, ctsUser);
                        } else {
                            info = launcherActivityInfo != null ? new LauncherActivityWrapper(launcherActivityInfo) : launcherAppsCompat.getLauncherActivityInfo(componentName, oldUser);
                        }
                    } else if (type == 30) {
                        // appinfo 未缓存
                        Logger.e("Launcher.LoaderTask", "componentName is " + componentName + ", mSystemAppItems contains "
                                + (componentName != null ? (LauncherActivityInfo) LauncherLoadManager.getSystemAppItems(LauncherLoadManager.this).get(componentName) : null));
                    }
                }

                ItemInfo2 itemInfo = null;
                switch (type) {
                    case 10:
                        itemInfo = new FolderInfo();
                        break;
                    case 50: {
                        itemInfo = new LauncherActivityViewInfo();
                        // Under deferred load, a type 50 item whose package is installed but not a
                        // system app gets flag bit 1. The same rule is applied to widgets, app
                        // rows and shortcuts below.
                        if (LauncherLoadManager.isDeferredLoad(LauncherLoadManager.this)) {
                            String widgetName = dbItem.getAppWidgetProvider();
                            ComponentName widgetComponentName = widgetName != null ? ComponentName.unflattenFromString(widgetName) : null;
                            if (widgetComponentName != null) {
                                componentName = widgetComponentName;
                            }
                            PackageInfo packageInfo = LauncherLoadManager.getPackageManagerHelper(LauncherLoadManager.this).getPackageInfoForWidget(componentName);
                            final boolean isSystemApp = LauncherLoadManager.getPackageManagerHelper(LauncherLoadManager.this).isSystemApp(packageInfo);

                            Logger.d("Launcher.LoaderTask", LauncherSpecialConstants.userBusiness, "read dbAppItem widget isSystemApp:" + isSystemApp + ",packageInfo:" + packageInfo + ",dataItem:" + dbItem.getTitle());
                            if (packageInfo != null && !isSystemApp) {
                                itemInfo.flags |= 1;
                            }
                        }
                        break;
                    }
                    case 20:
                    case 21: {
                        String widgetName = dbItem.getAppWidgetProvider();
                        ComponentName widgetComponentName = widgetName != null ? ComponentName.unflattenFromString(widgetName) : null;
                        if (widgetComponentName != null) {
                            componentName = widgetComponentName;
                        }
                        // Outside the first FBE pass and once unlocked, a widget whose id already
                        // appears in the widget id map is skipped. This keeps it from loading
                        // twice.
                        if (!isFbeFirstLoad && SystemServices.isUserUnlocked() && LauncherLoadManager.this.getWidgetIdMap() != null
                                && LauncherLoadManager.this.getWidgetIdMap().values() != null && LauncherLoadManager.this.getWidgetIdMap().values().contains(dbItem.getAppWidgetId())) {
                            Logger.d("Launcher.LoaderTask", "ReplaceWidgetForFbe, widgetComponentName= " + componentName);
                            continue;
                        }
                        if (componentName != null) {
                            int appWidgetId = dbItem.getAppWidgetId();
                            Logger.d("Launcher.LoaderTask", "ITEM_TYPE_APPWIDGET appWidgetId = " + appWidgetId + ":widgetComponentName:" + componentName);
                            AppWidgetProviderInfo mAppWidgetProvierInfo = null;
                            boolean validateWidgetId = true;
                            // Ids -1000 and -1001 skip the provider check, so validateWidgetId
                            // stays true for them. The check itself only runs while the user is
                            // unlocked, so a locked load accepts any stored id as valid.
                            if ((appWidgetId != -1000) && (appWidgetId != -1001)) {
                                // 判断ID是否合法
                                try {
                                    if (SystemServices.isUserUnlocked()) {
                                        mAppWidgetProvierInfo = SystemServices.getAppWidgetManager().getAppWidgetInfo(appWidgetId);
                                        Logger.d("Launcher.LoaderTask", "ITEM_TYPE_APPWIDGET mAppWidgetProvierInfo = " + mAppWidgetProvierInfo);
                                        if (mAppWidgetProvierInfo != null && mAppWidgetProvierInfo.provider != null) {
                                            ComponentName cName = mAppWidgetProvierInfo.provider;
                                            // An id is accepted only when the framework still
                                            // reports it bound to the exact provider stored in the
                                            // row. A missing info or a different provider sends
                                            // the row to the reallocation branch below.
                                            if (cName == null || !cName.equals(componentName)) {
                                                validateWidgetId = false;
                                            }
                                        } else {
                                            validateWidgetId = false;
                                        }
                                    }
                                } catch (Exception widgetException) {
                                    Logger.e("Launcher.LoaderTask", "appWidget exception.", widgetException);
                                }
                            }
                            Logger.d("Launcher.LoaderTask", "ITEM_TYPE_APPWIDGET validateWidgetId = " + validateWidgetId);
                            // Id -1000, or a failed validation, forces a fresh id to be allocated.
                            // A valid id, including -1001, is reused as is and queued in
                            // needBindWidgets for the async pass.
                            if (appWidgetId != -1000 && validateWidgetId) {
                                String packageName = componentName.getPackageName();
                                Logger.d("Launcher.LoaderTask", "packageName= " + packageName);
                                // While locked, a widget is dropped if its package is neither in
                                // the data source package map nor in the preinstalled list, if it
                                // sits in container -107, or if isComponentAllowed accepts its
                                // provider. These rows are skipped without being marked as errors.
                                if (!SystemServices.isUserUnlocked() && ((!map.containsKey(packageName) && !LauncherSpecialConstants.preinstalledWidgetPackages.contains(packageName))
                                        || dbItem.getContainer() == -107L || (mAppWidgetProvierInfo != null && LauncherUtilities.isComponentAllowed(mAppWidgetProvierInfo.provider)))) {
                                    continue;
                                }
                                itemInfo = new LauncherAppWidgetInfo(appWidgetId, componentName, true, mAppWidgetProvierInfo, isFbeFirstLoad);
                                needBindWidgets.put(appWidgetId, itemInfo);
                                if (LauncherLoadManager.isDeferredLoad(LauncherLoadManager.this)) {
                                    PackageInfo packageInfo = LauncherLoadManager.getPackageManagerHelper(LauncherLoadManager.this).getPackageInfoForWidget(componentName);
                                    boolean isSystemApp = LauncherLoadManager.getPackageManagerHelper(LauncherLoadManager.this).isSystemApp(packageInfo);
                                    Logger.d("Launcher.LoaderTask", LauncherSpecialConstants.userBusiness, "read dbAppItem widget isSystemApp:" + isSystemApp + ",packageInfo:" + packageInfo + ",dataItem:" + dbItem.getTitle());
                                    if (packageInfo != null && !isSystemApp) {
                                        itemInfo.flags |= 1;
                                    }
                                }
                            } else {
                                Logger.d("Launcher.LoaderTask", "appWidgetId = " + appWidgetId);
                                try {
                                    if (SystemServices.isUserUnlocked()) {
                                        final int widgetHostId = LauncherEnvironmentManager.getInstance().getWidgetHostId();
                                        // 分配一个appWidget的ID
                                        int allocateWidgetId = new AppWidgetHost(LauncherLoadManager.getContext(LauncherLoadManager.this), widgetHostId).allocateAppWidgetId();
                                        boolean bindCompleted = SystemServices.getAppWidgetManager().bindAppWidgetIdIfAllowed(allocateWidgetId, componentName);
                                        // 重新获取ProviderInfo
                                        AppWidgetProviderInfo appWidgetInfo = SystemServices.getAppWidgetManager().getAppWidgetInfo(allocateWidgetId);
                                        Logger.d("Launcher.LoaderTask", "ITEM_TYPE_APPWIDGET " + bindCompleted + ":widgetComponentName:"
                                                + componentName + ":" + appWidgetInfo);
                                        // The new id is kept only if binding succeeded and the
                                        // re-read provider equals the stored one. The row's widget
                                        // id is then rewritten before applyConfig, so the model
                                        // keeps the new id. Otherwise itemInfo stays null and the
                                        // row is silently dropped, not added to itemsError.
                                        if (bindCompleted && appWidgetInfo != null && appWidgetInfo.provider != null && appWidgetInfo.provider.equals(componentName)) {
                                            dbItem.setAppWidgetId(allocateWidgetId);
                                            // A reallocated widget is attached to the model
                                            // directly and is not put into needBindWidgets. It
                                            // therefore gets no host id option update or metadata
                                            // parsing in the async pass.
                                            itemInfo = new LauncherAppWidgetInfo(allocateWidgetId, componentName, false, appWidgetInfo, isFbeFirstLoad);
                                            try {
                                                itemInfo.applyConfig(dbItem);
                                                LauncherModel.getInstance(LauncherLoadManager.getContext(LauncherLoadManager.this)).attachItem(itemInfo);
                                            } catch (Exception e) {
                                                Logger.e("Launcher.LoaderTask", "appWidget exception", e);
                                            }
                                        } else {
                                            Logger.e("Launcher.LoaderTask", "ITEM_TYPE_APPWIDGET bind failed");
                                            itemInfo = null;
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.e("Launcher.LoaderTask", "appWidget exception", e);
                                    itemInfo = null;
                                }
                            }
                        }
                        break;
                    }
                    case 30:
                        if (info != null) {
                            // Type 30 app rows are queued in waitRefreshAppInfos so their disabled
                            // flag is refreshed off this thread. The system app flag, by contrast,
                            // is set synchronously.
                            AppInfo appInfo = new AppInfo(info, oldUser, false, false, true);
                            itemInfo = appInfo;
                            waitRefreshAppInfos.add(appInfo);

                            appInfo.refreshSystemAppFlag();

                            // The activate flag is applied only when the launcher provider exists
                            // and is enabled.
                            if (LauncherEnvironmentManager.getInstance().getLauncherProvider() != null
                                    && LauncherEnvironmentManager.getInstance().getLauncherProvider().isEnabled()) {
                                AppActivateFlagManager.applyActivateFlag(application, appInfo, true);
                            }

                            Logger.dRateLimited("Launcher.LoaderTask", "read dbAppItem: " + itemInfo);
                        } else if (LauncherLoadManager.isDeferredLoad(LauncherLoadManager.this)) {
                            boolean isValidNonSystemApp = LauncherLoadManager.getPackageManagerHelper(LauncherLoadManager.this).isValidNonSystemApp(dbItem);
                            if (isValidNonSystemApp) {
                                itemInfo = new AppInfo(dbItem, oldUser, false, false, componentName);
                                itemInfo.flags |= 1;
                                Logger.d("Launcher.LoaderTask", LauncherSpecialConstants.userBusiness, "read dbAppItem " + "dbAppItem:" + itemInfo.getPackageName3() + ",title:" + itemInfo.getTitle());
                            } else {
                                itemsError.add(dbItem.getId());
                            }
                        } else {
                            itemsError.add(dbItem.getId());
                        }
                        break;
                    case 31:
                        // Type 31 rows need a clone user. Without one, every such row is deleted.
                        if (newUser != null) {
                            if (LauncherLoadManager.getWorkspaceAppInfos(LauncherLoadManager.this).get(componentName) != null) {
                                info = new LauncherActivityWrapper((LauncherActivityInfo) LauncherLoadManager.getWorkspaceAppInfos(LauncherLoadManager.this).get(componentName));
                            } else {
                                // The activity is looked up under the current user but wrapped
                                // into an AppInfo for the clone user below.
                                info = launcherAppsCompat.getLauncherActivityInfo(componentName, oldUser);
                            }

                            if (info != null) {
                                AppInfo appInfo = new AppInfo(info, newUser, false, true, true);
                                itemInfo = appInfo;
                                appInfo.refreshSystemAppFlag();

                            } else if (LauncherLoadManager.isDeferredLoad(LauncherLoadManager.this)) {
                                boolean isValidNonSystemApp = LauncherLoadManager.getPackageManagerHelper(LauncherLoadManager.this).isValidNonSystemApp(dbItem);
                                if (isValidNonSystemApp) {
                                    itemInfo = new AppInfo(dbItem, newUser, false, true, componentName);
                                    itemInfo.flags |= 1;
                                    Logger.d("Launcher.LoaderTask", LauncherSpecialConstants.userBusiness, "read dbAppItem CLONE " + "dbAppItem:" + itemInfo.getPackageName3() + ",title:" + itemInfo.getTitle());
                                } else {
                                    itemsError.add(dbItem.getId());
                                }
                            } else {
                                itemsError.add(dbItem.getId());
                            }
                        } else {
                            itemsError.add(dbItem.getId());
                        }
                        break;
                    case 32:
                        // Type 32 gets its component and launch intent from the row's intent, with
                        // no lookup. componentName may be null if the row has no parsable intent.
                        itemInfo = new AppInfo(true, false);
                        itemInfo.getAttribute().setComponentName(componentName);
                        itemInfo.getAttribute().setIntent(AppInfo.createLaunchIntent(componentName));
                        if (LauncherLoadManager.isDeferredLoad(LauncherLoadManager.this)) {
                            itemInfo.flags |= 1;
                        }
                        break;
                    case 35: {
                        // componentName is dereferenced without a null check, so type 35 rows must
                        // carry a parsable intent. If the package is already installed, the row is
                        // skipped without becoming an error.
                        if (LauncherModel.getInstance(LauncherLoadManager.getContext(LauncherLoadManager.this)).isPaiInstalled(componentName.getPackageName())) {
                            Logger.d("Launcher.LoaderTask", LauncherSpecialConstants.userBusiness, "pai app " + componentName.getPackageName() + " installed");
                            TraceHelper.instance.endTraceInstance();
                            continue;
                        }

                        AppInfo paiAppInfo = new AppInfo(false, false);
                        paiAppInfo.getAttribute().setComponentName(componentName);
                        paiAppInfo.getAttribute().setIntent(PaiUtils.buildLauncherIntent(componentName));
                        paiAppInfo.setItemType(35);
                        paiAppInfo.getAttribute().setTitle(dbItem.getTitle());
                        paiAppInfo.getAttribute().setTitle(dbItem.getTitle());
                        paiAppInfo.setIconFromBitmap(LauncherLoadManager.getContext(LauncherLoadManager.this), componentName.getPackageName(), IconCache.getInstance());
                        itemInfo = paiAppInfo;
                        break;
                    }
                    case 36:
                        itemInfo = new ComponentGroupInfo();
                        break;
                    case 40:
                    case 41:
                    case 42:
                    case 62:
                    case 64:
                        itemInfo = new ShortcutItemInfo();
                        // Under deferred load, shortcuts whose intent resolves to a valid
                        // non-system app get flag bit 1.
                        if (LauncherLoadManager.isDeferredLoad(LauncherLoadManager.this)) {
                            Intent intent = LauncherLoadManager.getPackageManagerHelper(LauncherLoadManager.this).parseIntent(dbItem.getIntent());
                            boolean isValidNonSystemAppShortcut = LauncherLoadManager.getPackageManagerHelper(LauncherLoadManager.this).isValidNonSystemAppShortcut(intent);
                            if (isValidNonSystemAppShortcut) {
                                itemInfo.flags |= 1;
                            }
                        }
                        break;
                    case 43:
                        itemInfo = new ComponentItemInfo();
                        break;
                    default:
                        Logger.d("Launcher.LoaderTask", LauncherSpecialConstants.userBusiness, "find illegal item.");
                        break;
                }

                if (itemInfo != null) {
                    itemInfo.applyConfig(dbItem);
                    SingleAppMultiActivityManager.getInstance().replaceDialerPackage(itemInfo);
                    if (type == 10) {
                        FolderInfo info1 = (FolderInfo) itemInfo;
                        // A folder larger than 2 in either span is shrunk to 1x1, and the new
                        // location is written back through updateLocationInModel.
                        if (info1.getSpanX() > 2 || info1.getSpanY() > 2) {
                            ItemLocation clone = info1.getLocation().clone();
                            clone.setSpan(1, 1);
                            info1.updateLocationInModel(LauncherLoadManager.getContext(LauncherLoadManager.this), clone);
                        }

                        // Folder contents come from this manager's cached items for the folder id.
                        // Folders are collected separately so they lead the result.
                        VersionedList<ScreenInfo> cellItems = LauncherLoadManager.getInstance(LauncherApplication.getInstance()).getCachedItems(info1.getItemId());
                        info1.setCellInfos(cellItems);
                        resultItems.add(itemInfo);
                        Logger.appendToBufferWithTag("Launcher.LoaderTask", LauncherSpecialConstants.launchLoadBusiness + "dbFolderItem", dbFolderItem, itemInfo.toString() + ":" + cellItems.size(), false);
                    } else {
                        // Types 50, 20 and 21 take a stored package alias as their custom title
                        // when one is non-empty.
                        if ((type == 50 || type == 20 || type == 21) && !TextUtils.isEmpty((CharSequence) LauncherLoadManager.getPackageAliases(LauncherLoadManager.this).get(itemInfo.getPackageName3()))) { //桌面已添加应用图标恢复别称
                            itemInfo.setCustomTitle((String) LauncherLoadManager.getPackageAliases(LauncherLoadManager.this).get(itemInfo.getPackageName3()));
                        }

                        if (type == 36) {
                            Logger.appendToBufferWithTag("Launcher.LoaderTask", LauncherSpecialConstants.launchLoadBusiness + "dbComponentItem", dbComponentItem, itemInfo.toString(), false);
                            componentItems.add(itemInfo);
                        } else {
                            if (type == 30 || type == 31 || type == 35) {
                                // 分类功能开关
                                if (LauncherEnvironmentManager.getInstance().isAppClassificationEnabled()) {
                                    // An app spec is looked up only when an activity was resolved.
                                    // Deferred-load placeholders and type 35 rows, where info is
                                    // null, get none.
                                    CommonAttribute spec = null;
                                    if (info != null) {
                                        spec = LauncherLoadManager.this.getCommonAttribute(info.getComponentName(), type);
                                    }
                                    if (spec != null) {
                                        itemInfo.setAppSpec(spec);
                                    }
                                }
                            }
                            // Types 62 and 64 never enter the returned list. While locked they are
                            // skipped. Once unlocked, valid ones go to the model's queued items
                            // and invalid ones are marked for deletion.
                            if (type != 62 && type != 64) {
                                boolean add = itemInfos.add(itemInfo);
                                if (add) {
                                    Logger.appendToBufferWithTag("Launcher.LoaderTask", LauncherSpecialConstants.launchLoadBusiness + "dbAPPitem", dbAppItem, itemInfo.toString(), false);
                                    // While locked, a type 32 item with order index -101 sets
                                    // hasNewItems.
                                    if (!LauncherLoadManager.isUserUnlocked(LauncherLoadManager.this) && itemInfo.getOrderIndex() == -101L && itemInfo.getType() == 32) {
                                        LauncherLoadManager.setHasNewItems(LauncherLoadManager.this, true);
                                    }
                                }
                            } else if (!SystemServices.isUserUnlocked()) {
                                Logger.w("Launcher.LoaderTask", "isUserUnlocked false");
                                TraceHelper.instance.endTraceInstance();
                                continue;
                            } else {
                                ShortcutLoader loader = ShortcutLoader.getInstance(LauncherLoadManager.getContext(LauncherLoadManager.this));

                                // A shortcut with an intent is valid while the system still holds it
                                // for the item's user; without a user it is not checked.
                                if (itemInfo instanceof ShortcutItemInfo && itemInfo.getAttribute().getShortcutIntent() != null
                                        && itemInfo.getAttribute().getUser() != null
                                        && !loader.containsShortcut((ShortcutItemInfo) itemInfo, itemInfo.getAttribute().getUser().getUserHandle())) {
                                    itemsError.add(itemInfo.getItemId());
                                    Logger.w("Launcher.LoaderTask", "itemsError: " + itemInfo);
                                    TraceHelper.instance.endTraceInstance();
                                    continue;
                                }

                                LauncherModel.getInstance(LauncherApplication.getInstance()).getQueuedItems().add(itemInfo);
                                Logger.appendToBufferWithTag("Launcher.LoaderTask", LauncherSpecialConstants.launchLoadBusiness + "undefineItems", unDefineItems, itemInfo.toString(), false);
                            }
                        }
                    }
                }

                TraceHelper.instance.endTraceInstance();
            }

            // This runs after the method has returned. Widgets in resultItems may not have their
            // host id option updated or their provider metadata parsed yet when callers first see
            // them, and AppInfos may not have their disabled flag set yet.
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    int widgetHostId = LauncherEnvironmentManager.getInstance().getWidgetHostId();
                    if (SystemServices.isUserUnlocked()) {
                        TraceHelper.instance.beginTraceWithResult("parseProviderMetadata_" + loadScreenType);
                        for (Map.Entry<Integer, ItemInfo2> entr : needBindWidgets.entrySet()) {
                            int key = entr.getKey();
                            LauncherAppWidgetInfo value = (LauncherAppWidgetInfo) entr.getValue();
                            Logger.d("Launcher.LoaderTask", "readDbItemList : current-> widgetHostID = " + widgetHostId + "  appWidgetId = " + key + ",widgetInfo:" + value.getTitle());
                            // The host id option is pushed to each widget unless the current host
                            // id is 1024.
                            if (widgetHostId != 1024) {
                                TraceHelper.instance.beginTraceWithResult("updateAppWidgetOptions");
                                // 更新hostId
                                Bundle options = SystemServices.getAppWidgetManager().getAppWidgetOptions(key);
                                options.putInt("changeToHostid", widgetHostId);
                                SystemServices.getAppWidgetManager().updateAppWidgetOptions(key, options);
                                TraceHelper.instance.endTraceInstance();
                            }
                            value.setLayoutNotAdapted(LauncherUtilities.shouldShowWidgetTitle(value.getProviderInfo()));
                            // 解析ProviderMeta数据
                            value.parseProviderMetadata();
                        }
                        TraceHelper.instance.endTraceInstance();
                    }

                    for (AppInfo appInfo : waitRefreshAppInfos) {
                        appInfo.refreshDisabledFlag();
                    }
                }
            });

            // Error rows are removed before the result is assembled. Rows dropped by continue or
            // by a failed bind are not included.
            removeIllegalItems(itemsError, false);
            // Result order is folders first, then type 36 groups, then all other items in loop
            // order.
            resultItems.addAll(componentItems);
            resultItems.addAll(itemInfos);
            // Passing true flushes each accumulated log buffer once the loop is done.
            Logger.appendToBufferWithTag("Launcher.LoaderTask", LauncherSpecialConstants.launchLoadBusiness + "dbFolderItem", dbFolderItem, "", true);
            Logger.appendToBufferWithTag("Launcher.LoaderTask", LauncherSpecialConstants.launchLoadBusiness + "dbComponentItem", dbComponentItem, "", true);
            Logger.appendToBufferWithTag("Launcher.LoaderTask", LauncherSpecialConstants.launchLoadBusiness + "dbAPPitem", dbAppItem, "", true);
            Logger.appendToBufferWithTag("Launcher.LoaderTask", LauncherSpecialConstants.launchLoadBusiness + "undefineItems", unDefineItems, "", true);

            LoadTimer.logEnd("readDbItemList end", startTime);
            Logger.d("Launcher.LoaderTask", LauncherSpecialConstants.userBusiness, "-DbItem to itemInfoList end-\n");
            return resultItems;
        }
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
         * Keeps only the ids that can name a table row: null and negative ids (items that live in
         * the all-apps list only and have no row) are dropped, and an id recorded twice is kept
         * once. The list is changed in place, before removeIllegalItems deletes its rows.
         */
        public final void filterItemsError(ArrayList<Long> itemsError) {
            if (itemsError == null || itemsError.isEmpty()) {
                return;
            }
            java.util.LinkedHashSet<Long> rowIds = new java.util.LinkedHashSet<>();
            for (Long id : itemsError) {
                if (id != null && id >= 0L) {
                    rowIds.add(id);
                }
            }
            itemsError.clear();
            itemsError.addAll(rowIds);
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
                            new String[]{info.getAttribute().getComponent().flattenToString(),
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
                        LauncherLoadManager.this.clearBindData();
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
                        LauncherLoadManager.this.clearBindData();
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
                        mCacheData.refreshIfNeeded();
                        // The workspace is loaded and bound from the database rows just read, before the
                        // drawer's apps are bound: in the drawer style that bind empties the system apps the
                        // workspace's app items are looked up in.
                        LoaderTask.callLoadWorkspace(LoaderTask.this);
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
         * Sorts an item into a bind list by its container. Each branch checks contains()
         * first, so adding the same item twice is a no-op. Null is ignored. A container that
         * matches no branch, for example -500, is silently dropped.
         */
        public final void addToBindList(ItemInfo2 info) {
            if (info == null) {
                return;
            }
            // Hotseat items, container -101, also go into the overflow list. The duplicate check
            // covers only hotseatItems, so the overflow list gets an entry only when the hotseat
            // list does.
            if (info.getContainer() == -101L) {
                if (hotseatItems.contains(info)) {
                    return;
                }
                hotseatItems.add(info);
                getOverflowItems(LauncherLoadManager.this).add(info);
                return;
            }
            if (info.getContainer() == -107L) {
                if (allAppItems.contains(info)) {
                    return;
                }
                allAppItems.add(info);
                return;
            }
            // Both -100 and -999 go into workspaceItems.
            if (info.getContainer() == -100L || info.getContainer() == -999L) {
                if (workspaceItems.contains(info)) {
                    return;
                }
                workspaceItems.add(info);
                return;
            }
            if (info.getContainer() >= 0) {
                if (loadedItems.contains(info)) {
                    return;
                }
                loadedItems.add(info);
                return;
            }
            // Any container at or below -2000 counts as a container item.
            if (info.getContainer() <= -2000L) {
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
                LauncherLoadManager.this.updateFoldersOnFirstScreenDrawn("loadAndBind", false, false, -1L);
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
                info.getAttribute().setInstallType(isChildMode ? 2 : 1);
                // On first load every app gets kind 0. Otherwise an explicit activate flag wins.
                // Failing that, kind 1 is set unless the package's activated flag equals that one
                // specific package name. In that case the kind is left unchanged.
                if (isFirstLoad) {
                    info.setActivateFlag(0);
                } else if (activeFlagApps.containsKey(packageName) && activeFlagApps.get(packageName) != null) {
                    info.setActivateFlag(activeFlagApps.get(packageName));
                } else if (!"com.vivo.easyshare".equals(AppActivateFlagManager.getActivatedPackageFlag(getContext(LauncherLoadManager.this), componentName.getPackageName()))) {
                    info.setActivateFlag(1);
                }
                CommonAttribute commonAttribute = LauncherLoadManager.this.getCommonAttribute(componentName, info.getType());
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
                info.getAttribute().setInstallType(isChildMode ? 2 : 1);

                CommonAttribute commonAttribute = LauncherLoadManager.this.getCommonAttribute(componentName, info.getType());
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
                WidgetMessage message = new WidgetMessage(2, LauncherMessage.Target.ALL);
                message.setPayload(null, appInfos);

                message.setDebugTag("bindExtraWorkspace#2");

                ResponsibilityChainManager.getInstance().sendRequest(message);
            }

            LoadTimer.logEnd("bindExtraWorkspace", t);
        }

        public final void bindOtherScreensDirectly(VersionedList<ItemInfo2> otherItems, boolean isFirstScreenDrawn,
                long loadingStartTime, int cellScreenNums) {
            // Other screens are bound without waiting for a latch; the first screen is marked
            // drawn up front so later steps treat the first screen as done.
            LauncherLoadManager.beginDirectBind(LauncherLoadManager.this, isFirstScreenDrawn, loadingStartTime, true);
            LauncherLoadManager.markFirstScreenDrawn(LauncherLoadManager.this, true);
            if (otherItems != null) {
                // A copy of the items is handed over, so later changes to this list do not reach
                // the widget refresh.
                SugWidgetRefreshControl.getInstance().refreshDataInLoading(new ArrayList<>(otherItems.getItems()));
            }
            Logger.d("Launcher.LoaderTask", "bindWorkspaceDirectly updateAndFolderInOrder firstScreenDrawn bindOthers");
            // Any previous on-draw executor is finished before it is replaced, so its queued tasks
            // do not stay attached next to the new one.
            if (LauncherLoadManager.getWorkspaceLoader(LauncherLoadManager.this) != null) {
                LauncherLoadManager.getWorkspaceLoader(LauncherLoadManager.this).finish();
            }
            LauncherLoadManager.setWorkspaceLoader(LauncherLoadManager.this,
                    new ViewOnDrawExecutor("directlyOtherBind", 2, true, false));
            TraceHelper.INSTANCE.beginTraceWithResult("directlyBind_otherScreen:" + cellScreenNums);
            checkStopped();
            updateItemTitles(otherItems);
            // The first-screen timing is recorded once; if the normal path already finished it,
            // this branch is skipped so the earlier time is kept.
            if (!LoadTimeRecord.firstScreenFinished) {
                LoadTimeRecord.setFirstScreenReady(true, "before bindworkspace other");
                LoadTimeRecord.finishFirstScreen(System.currentTimeMillis(), "before bindworkspace other");
            }
            LauncherLoadManager.bindRemainingItems(LauncherLoadManager.this,
                    "updateAndFolderInOrder-other-screen-normal", otherItems, false);
            TraceHelper.INSTANCE.endTraceInstance();
            // Both tasks are queued on the new executor in this order: remaining screens are bound
            // first and released afterwards. They run only after the executor is attached to the
            // launcher on the UI thread below.
            LauncherLoadManager.getWorkspaceLoader(LauncherLoadManager.this)
                    .execute(() -> bindLayoutSwitchFolders(isFirstScreenDrawn, loadingStartTime));
            LauncherLoadManager.getWorkspaceLoader(LauncherLoadManager.this).execute(() -> finishOnWorker());
            if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("Launcher.LoaderTask", "bindWorkspaceDirectly attachTo viewOnDrawExecutor");
                        TraceHelper.INSTANCE.beginTraceWithResult("attachTo-directlyOtherBind");
                        LauncherLoadManager.getWorkspaceLoader(LauncherLoadManager.this)
                                .attachToLauncher(Launcher.getInstance());
                        TraceHelper.INSTANCE.endTraceInstance();
                    }
                });
            }
        }

        public void bindWorkspaceQuick(String traceName, boolean boundQuickly, boolean animationEnabled) {
            bindWorkspaceWithFlag(traceName, boundQuickly, animationEnabled, false);
        }

        public final void bindAppAndFolderTogether(VersionedList<ItemInfo2> otherItems,
                boolean isFirstScreenDrawn,
                long loadingStartTime) {
            LauncherLoadManager.beginDirectBind(LauncherLoadManager.this, isFirstScreenDrawn, loadingStartTime, false);
            // The latch starts at 1 and only the posted UI task releases it; when there is no
            // launcher or handler, nothing is posted and the await below simply runs out its 5000
            // ms timeout.
            DrawLatch firstScreenFolders = new DrawLatch(1);
            Logger.d("Launcher.LoaderTask", "bindWorkspaceDirectly updateAppAndFolderTogether");
            if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        LauncherLoadManager.updateBindState(LauncherLoadManager.this, true, isFirstScreenDrawn, true,
                                loadingStartTime);
                        firstScreenFolders.forceEndCountDown("updateAppAndFolderTogether-p1");
                    }
                });
            }
            // 等待第一屏的数据刷到界面上后再继续
            try {
                // Block the loader thread until the posted first-screen task counts the latch
                // down, but give up after 5000 ms so a missing or never-run UI handler cannot hang
                // loading; the extra one-frame sleep lets that frame be drawn before more items
                // are pushed.
                firstScreenFolders.await(5000L, TimeUnit.MILLISECONDS);
                Thread.sleep(DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance()));
            } catch (Exception e) {
                Logger.e("Launcher.LoaderTask", "updateAppAndFolderTogether firstScreenFolders exception:" + e);
            }
            LauncherLoadManager.markFirstScreenDrawn(LauncherLoadManager.this, true);
            if (otherItems != null) {
                SugWidgetRefreshControl.getInstance().refreshDataInLoading(new ArrayList<>(otherItems.getItems()));
            }
            Logger.d("Launcher.LoaderTask", "bindWorkspaceDirectly updateAppAndFolderTogether others");
            LauncherLoadManager.bindRemainingItems(LauncherLoadManager.this,
                    "bindWorkspaceDirectly-other-screen-normal", otherItems, false);
            DrawLatch latchOther = new DrawLatch(1);

            if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        LauncherLoadManager.updateBindState(LauncherLoadManager.this, true, isFirstScreenDrawn, false,
                                loadingStartTime);
                        Launcher.getInstance().getWorkspace().setAnimationEnabled(false);
                        latchOther.forceEndCountDown("updateAppAndFolderTogether-p2");
                    }
                });
            }
            try {
                // Same wait as for the first screen: at most 5000 ms for the UI task, then one
                // frame, so the loader is only finished after the remaining screens have had a
                // chance to draw.
                latchOther.await(5000L, TimeUnit.MILLISECONDS);
                Thread.sleep(DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance()));
            } catch (Exception e) {
                Logger.e("Launcher.LoaderTask", "updateAppAndFolderTogether awaitFirstScreenDraw exception:" + e);
            }
            Logger.d("Launcher.LoaderTask", "bindWorkspaceDirectly updateAppAndFolderTogether going to finish");

            // Finishing runs on the data worker thread, after both UI phases, so the finished
            // flag, the release of loaded data and the next load step come after binding rather
            // than racing it.
            DataWorkerThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (LocaleIndexer.getInstance().isLocaleChanged()) {
                        LauncherEnvironmentManager.getInstance().getLoadManager().doAvailableForFBEOnDrawFinished();
                    }
                    // The finished flag is set before finishLoader and releaseAll, and the next
                    // load step is invoked last.
                    LoaderTask.setLoaderFinished(LauncherLoadManager.getLoaderTask(LauncherLoadManager.this), true);
                    LoaderTask.callFinishLoader(LauncherLoadManager.getLoaderTask(LauncherLoadManager.this), true);
                    LauncherLoadManager.this.clearBindData();
                    LauncherLoadManager.invokeLoadStep(LauncherLoadManager.this);
                }
            });
        }

        public void bindWorkspaceWithFlag(String traceName, boolean boundQuickly, boolean animationEnabled,
                boolean firstScreenBind) {
            bindWorkspaceWithListener(traceName, boundQuickly, animationEnabled, firstScreenBind, null);
        }

        // 数据库中记录的类名不可用时, 改用同一包名下另一个可用的组件
        public final ComponentName updateAppToNewClassName(ItemInfo2 item,
                ConcurrentHashMap<ComponentName, LauncherActivityInfo> map,
                ArrayList<ComponentName> list) {
            if (item != null && list != null && map != null) {
                long itemId = item.getId();
                ItemAttribute intentInfo = item.getAttribute();
                ComponentName component = intentInfo.getComponentName();
                if (component != null && itemId >= 0L) {
                    String packageName = component.getPackageName();
                    String className = component.getClassName();
                    if (packageName != null && className != null) {
                        PackageManager packageManager = SystemServices.getPackageManager();
                        LauncherEnvironmentManager environmentManager = LauncherEnvironmentManager.getInstance();
                        ContentResolver contentResolver = LauncherApplication.getInstance().getContentResolver();
                        try {
                            // 2 即 COMPONENT_ENABLED_STATE_DISABLED
                            if (packageManager.getApplicationEnabledSetting(packageName) != 2) {
                                for (ComponentName candidate : map.keySet()) {
                                    // The first component of the same package not already in the
                                    // list is taken, and it is added to the list so two items
                                    // never get the same replacement. Which one is first depends
                                    // on the map's iteration order.
                                    if (packageName.equals(candidate.getPackageName()) && !list.contains(candidate)) {
                                        Logger.infoAndRecord("Launcher.LoaderTask",
                                                "update class name in db component is " + candidate
                                                + " updated infoComponent is " + component, true);
                                        ContentValues values = new ContentValues();
                                        // The stored intent is rewritten as the flattened
                                        // component name, and the notification count is reset to 0
                                        // in the same update.
                                        values.put("intent", candidate.flattenToString());
                                        values.put("notificationNum", Integer.valueOf(0));
                                        contentResolver.update(environmentManager.getItemUri(item.getId()), values,
                                                null, null);
                                        intentInfo.setComponentName(candidate.clone(), 0L);
                                        list.add(candidate);
                                        return candidate;
                                    }
                                }
                            }
                            return null;
                        } catch (IllegalArgumentException e) {
                            Logger.d("Launcher.LoaderTask", "updateAppToNewClassName package is not in PM");
                            return null;
                        }
                    }
                }
            }
            return null;
        }

        public void bindWorkspaceWithListener(String traceName, boolean boundQuickly, boolean animationEnabled,
                boolean firstScreenBind, WidgetMessage.VirtualDisplayListener listener) {
            long start = LoadTimer.logStart("bindWorkspace " + traceName);
            Logger.d("Launcher.LoaderTask", "bindWorkspace-" + traceName + ",isLayoutSwitch:"
                            + boundQuickly + ",isFolderSwitch:"
                            + animationEnabled + ",firstScreenBind:" + firstScreenBind
                            + ",mBindWorkspaceItemListSize:" + LauncherLoadManager.this.workspaceItems.size());
            LauncherModel launcherModel = LauncherModel.getInstance(LauncherLoadManager.getContext(LauncherLoadManager.this));

            // When the folder mode changed, folder items are relocated; otherwise, outside folder
            // switching, folder items are collected, and for "other-screen" passes the removed
            // folder items are moved back into the workspace list and the holding list is cleared.
            if (LauncherLoadManager.this.isFolderModeChanged()) {
                LauncherLoadManager.relocateFolderItems(LauncherLoadManager.this, launcherModel, false, traceName);
            } else {
                if (!animationEnabled) {
                    LauncherLoadManager.collectFolderItems(LauncherLoadManager.this, launcherModel);
                    if (traceName.startsWith("other-screen")) {
                        for (int i = 0; i < LauncherLoadManager.getRemovedFolderItems(LauncherLoadManager.this).size(); i++) {
                            LauncherLoadManager manager = LauncherLoadManager.this;
                            manager.workspaceItems.add(
                                    (ItemInfo2) LauncherLoadManager.getRemovedFolderItems(manager).get(i));
                        }
                        LauncherLoadManager.getRemovedFolderItems(LauncherLoadManager.this).clear();
                    }
                }
            }

            // An empty workspace list is sent as nothing. The layout-switch or folder-switch path
            // then rebinds from the model instead.
            VersionedList<ItemInfo2> bindItems = LauncherLoadManager.this.workspaceItems.isEmpty()
                    ? null : new VersionedList<>(LauncherLoadManager.this.workspaceItems);
            if (bindItems != null) {
                WidgetMessage msg = new WidgetMessage(0, LauncherMessage.Target.WORKSPACE);
                msg.setData(null, bindItems);
                msg.setTraceName("bindWorkspace normal");
                msg.setFirstScreenBind(firstScreenBind);
                if (traceName.startsWith("other-screen")) {
                    msg.setOtherScreen(true);
                    msg.setTraceName("bindWorkspace normal_other");
                }
                if (listener != null) {
                    msg.setListener(listener);
                }
                ResponsibilityChainManager.getInstance().sendRequest(msg);
            } else {
                if (boundQuickly) {
                    bindWorkspaceForLayoutSwitch();
                } else if (animationEnabled) {
                    LauncherLoadManager.relocateFolderItems(LauncherLoadManager.this, launcherModel, true, traceName);

                    WidgetMessage msg = new WidgetMessage(0, LauncherMessage.Target.ALL);
                    msg.setData(launcherModel.getWorkspaceScreens(), launcherModel.getWorkspaceItemList());
                    msg.setTraceName("bindWorkspace folderSwitch");
                    msg.setFolderSwitch(true);
                    ResponsibilityChainManager.getInstance().sendRequest(msg);
                }
            }

            Logger.d("Launcher.LoaderTask", "Bind Workspace Hotseat has download item : "
                    + LauncherLoadManager.isUserUnlocked(LauncherLoadManager.this)
                    + ";mBindHotseatItemList size " + LauncherLoadManager.this.hotseatItems.size());
            // The hotseat is sent from the hotseat list or, in the other branch, from the overflow
            // list. It is only sent when that list has items or the model holds no unknown items,
            // so a partly known state does not replace the hotseat with an empty list.
            if (!LauncherLoadManager.isUserUnlocked(LauncherLoadManager.this)) {
                if (!LauncherLoadManager.this.hotseatItems.isEmpty()
                        || LauncherModel.getInstance(LauncherLoadManager.getContext(LauncherLoadManager.this))
                        .getUnknownItems().size() == 0) {
                    VersionedList<ItemInfo2> _bindHotseatItems = new VersionedList<>(LauncherLoadManager.this.hotseatItems);
                    BindItemsMessage hotseatMsg = new BindItemsMessage(1, LauncherMessage.Target.HOTSEAT);
                    hotseatMsg.setItems(_bindHotseatItems);
                    hotseatMsg.setFirstScreenBind(firstScreenBind);
                    ResponsibilityChainManager.getInstance().sendRequest(hotseatMsg);
                }
            } else {
                Logger.d("Launcher.LoaderTask", "Bind Workspace Hotseat bind temp data : "
                        + LauncherLoadManager.getOverflowItems(LauncherLoadManager.this).size());
                if (!LauncherLoadManager.getOverflowItems(LauncherLoadManager.this).isEmpty()
                        || LauncherModel.getInstance(LauncherLoadManager.getContext(LauncherLoadManager.this))
                        .getUnknownItems().size() == 0) {
                    VersionedList<ItemInfo2> _bindHotseatItems =
                            new VersionedList<>(LauncherLoadManager.getOverflowItems(LauncherLoadManager.this));
                    BindItemsMessage hotseatMsg = new BindItemsMessage(1, LauncherMessage.Target.HOTSEAT);
                    hotseatMsg.setItems(_bindHotseatItems);
                    hotseatMsg.setFirstScreenBind(firstScreenBind);
                    ResponsibilityChainManager.getInstance().sendRequest(hotseatMsg);
                }
            }

            Logger.d("Launcher.LoaderTask", "Bind Workspace OverFlow mBindOverFlowItemList size "
                    + LauncherLoadManager.this.allAppItems.size());
            if (!LauncherLoadManager.this.allAppItems.isEmpty()) {
                VersionedList<ItemInfo2> _bindOverflowItemList = new VersionedList<>(LauncherLoadManager.this.allAppItems);
                ItemListMessage overFiowMsg = new ItemListMessage(4, LauncherMessage.Target.OVERFLOW);
                overFiowMsg.setItems(_bindOverflowItemList);
                ResponsibilityChainManager.getInstance().sendRequest(overFiowMsg);
            }

            Handler handler = ResponsibilityChainManager.getInstance().getHandler();
            // After a layout switch, folder icons are re-checked for drops and icons are updated
            // on the chain handler. Only items whose order index is -101 get the icon update.
            if (boundQuickly) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        VersionedSparseArray<FolderInfo> aChildFolderMap = launcherModel.getFolderMap();
                        for (int i = 0; i < aChildFolderMap.size(); i++) {
                            FolderInfo childFolderInfo = aChildFolderMap.valueAt(i);
                            if (childFolderInfo != null && childFolderInfo.getItemIcon() instanceof FolderIcon) {
                                childFolderInfo.clearListeners();
                                ((FolderIcon) childFolderInfo.getItemIcon())
                                        .canAcceptDrop(childFolderInfo, childFolderInfo.getAttribute());
                                for (int j = 0; j < childFolderInfo.getContents().size(); j++) {
                                    ItemInfo2 itemInFolder = (ItemInfo2) childFolderInfo.getContents().get(j);
                                    LayoutSwitchManager.getInstance().updateIcon(itemInFolder);
                                }
                            }
                        }
                        VersionedSparseArray<ItemInfo2> aOrderMap = launcherModel.getItemCache();
                        for (int k = 0, size = aOrderMap.size(); k < size; k++) {
                            ItemInfo2 orderItemInfo = aOrderMap.valueAt(k);
                            if (orderItemInfo == null) {
                                continue;
                            }
                            if (orderItemInfo.getOrderIndex() == -101L) {
                                LayoutSwitchManager.getInstance().updateIcon(orderItemInfo);
                            }
                        }
                    }
                });
            } else {
                handler.post(() -> releaseFolderIcons(launcherModel));
            }

            // Only outside first-screen binding and before the application is initialised does
            // this pass advance the bind state and the next load step itself.
            if (!LauncherApplication.getInstance().inited &&
                    !firstScreenBind) {
                LauncherLoadManager.updateBindState(LauncherLoadManager.this, false, false, false, -1L);
                LauncherLoadManager.invokeLoadStep(LauncherLoadManager.this);
            }
            LoadTimer.logEnd("Bind Workspace " + traceName, start);
        }

        /**
         * Only one pending update task exists at a time: a queued earlier one is cancelled and
         * replaced before the new one is queued on the loader thread.
         */
        public final void updateDbItems() {
            if (LauncherLoadManager.getPendingRunnable(LauncherLoadManager.this) != null) {
                DataWorkerThread.getInstance().cancelCallback(LauncherLoadManager.getPendingRunnable(LauncherLoadManager.this));
                LauncherLoadManager.setPendingRunnable(LauncherLoadManager.this, null);
            }
            LauncherLoadManager.setPendingRunnable(LauncherLoadManager.this, new Runnable() {
                @Override
                public void run() {
                    long uidStart = LoadTimer.logStart("updateDbItem");
                    LauncherEnvironmentManager.getInstance().setUpdatingDb(true);
                    TraceHelper.INSTANCE.beginTraceWithResult("updateDbItem");
                    boolean languageChanged = LocaleIndexer.getInstance().isLocaleChanged();
                    boolean featureChanged = LauncherEnvironmentManager.getInstance().isThemeChanged();
                    boolean densityDpiChanged = LauncherEnvironmentManager.getInstance().isDensityDpiChanged();
                    boolean redrawThirdAppChange = LauncherEnvironmentManager.getInstance().isRedrawThirdApp();
                    boolean isIconInDbDirty = LauncherEnvironmentManager.getInstance().isIconInDbDirty();
                    // A database rewrite is forced when density or theme changed or system apps
                    // are ready; language alone does not force it.
                    boolean needForceUpdateDatabase = densityDpiChanged || featureChanged
                            || LauncherLoadManager.isSystemAppsReady(LauncherLoadManager.this);
                    Logger.d("Launcher.LoaderTask", "updateDbItem isLanguageChanged:" + languageChanged + ",isThemeChanged:"
                                    + featureChanged + ",isDensityDpiChanged:"
                                    + densityDpiChanged + ",isNeedForceUpdateDatabase:"
                                    + LauncherLoadManager.isSystemAppsReady(LauncherLoadManager.this)
                                    + ",isRedrawThirdAppChange:" + redrawThirdAppChange
                                    + ", isIconInDbDirty:" + isIconInDbDirty);
                    if (densityDpiChanged || featureChanged) {
                        IconCache.getInstance().flattenIconCacheBitmaps();
                    }
                    if (LauncherEnvironmentManager.getInstance().needUpdateIconDb()) {
                        LauncherModel launcherModel =
                                LauncherModel.getInstance(LauncherApplication.getInstance());
                        VersionedSparseArray<ItemInfo2> itemsIdMap = launcherModel.getItemCache();
                        for (int i = 0; i < itemsIdMap.size(); i++) {
                            // The loop stops early once the pending runnable is cleared, so a
                            // cancelled update ends its trace and leaves the changed flags set for
                            // the next run.
                            if (LauncherLoadManager.this.getPendingRunnable() == null) {
                                TraceHelper.INSTANCE.endTraceInstance();
                                return;
                            }
                            ItemInfo2 info = itemsIdMap.valueAt(i);
                            if (info != null) {
                                // Only items of type 30 are unbound.
                                if (info.getType() == 30) {
                                    launcherModel.unbindItem(info, needForceUpdateDatabase);
                                }
                            }
                        }
                        Logger.d("Launcher.LoaderTask", "updateDbItem update end");
                        // The saved language, theme, pixel width and redraw count are written, and
                        // the change flags are reset, only after every item has been processed, so
                        // an interrupted pass is repeated.
                        LocaleIndexer.getInstance().saveLastLanguage(LoaderTask.getLocale(LoaderTask.this));
                        SpProxy
                                .setLastThemeId(ThemeUtils.getThemeId(),
                                        TableManager.getCurrentWorkspaceTable().getTableName());
                        TraceHelper.INSTANCE.beginTraceWithResult("setThemeChange(false)");
                        LauncherEnvironmentManager.getInstance().setThemeChange(false);
                        TraceHelper.INSTANCE.endTraceInstance();
                        LauncherEnvironmentManager.getInstance().setDensityDpiChanged(false);
                        SpProxy.setIconInDbDirty(false);
                        SpProxy.setLastScreenPixel(LauncherEnvironmentManager.getInstance().getScreenWidth(),
                                TableManager.getCurrentWorkspaceTable().getTableName());
                        LauncherEnvironmentManager.getInstance().setRedrawThirdApp(false);
                        LauncherLoadManager.this.reloadPending = false;
                        SpProxy
                                .setLastRedrawApp(LauncherEnvironmentManager.getInstance().getRedrawAppCount(),
                                        TableManager.getCurrentWorkspaceTable().getTableName());
                        LauncherEnvironmentManager.getInstance().setIconStyleChanged(false);
                    }
                    // The updating flag is cleared even when no icon database update was needed,
                    // but not on the early return above.
                    LauncherEnvironmentManager.getInstance().setUpdatingDb(false);
                    TraceHelper.INSTANCE.endTraceInstance();
                    LoadTimer.logEnd("updateDbItem", uidStart);
                }
            });
            DataWorkerThread.getInstance().runOnLoaderThread(LauncherLoadManager.getPendingRunnable(LauncherLoadManager.this));
        }

        public final void bindWorkspaceDirectly() {
            // Lets check Launcher and its workspace not null
            if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null
                    && Launcher.getInstance().getHandler() != null) {
                LauncherLoadManager.setLoading(LauncherLoadManager.this, true);

                LauncherModel model = LauncherModel.getInstance(LauncherLoadManager.getContext(LauncherLoadManager.this));
                Logger.d("Launcher.LoaderTask", "bindWorkspaceDirectly bindScreens modelScreensSize:"
                        + model.getWorkspaceScreens().size());

                // The stopped flag is read under the task's monitor, the same one checkStopped
                // synchronizes on.
                synchronized (this) {

                    // If stopped then return
                    if (mStopped) {
                        VersionedList dbScreens = LauncherModel.getInstance(
                                LauncherLoadManager.getContext(LauncherLoadManager.this)).getWorkspaceScreens();
                        Logger.e("Launcher.LoaderTask", "bindWorkspaceDirectly mDBScreens" + dbScreens.isEmpty());
                        // An empty screen list after a stop means nothing can be bound, so the
                        // process is killed 50 ms later instead of continuing with no screens.
                        if (dbScreens.isEmpty()) {
                            FailureReporter.reportLauncherLoadingError(" ", "launcher_load_db_screen_empty");
                            AppExecutors.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    LauncherUtilities.killProcess(android.os.Process.myPid(), "bindWorkspaceDirectly Screen Data error");
                                }
                            }, 50);
                        }
                        // Returns without binding anything when stopped, whether or not the kill
                        // was scheduled.
                        return;
                    }
                }

                bindWorkspaceScreen(true);
                VersionedList<ItemInfo2> mWorkspaceItems = model.getWorkspaceItemList();
                final VersionedList<ItemInfo2> firstScreenItems = new VersionedList<>();
                final VersionedList<ItemInfo2> otherScreenItems = new VersionedList<>();
                final VersionedList<ItemInfo2> hotseatItems = model.getHotseatItems();

                long currentScreenid = model.getDefaultScreenId();
                ItemPartitioner.partitionItems(currentScreenid, mWorkspaceItems, firstScreenItems, otherScreenItems);
                final int firstScreenItemsCount = firstScreenItems.size();
                final int otherScreenItemsCount = otherScreenItems.size();
                final boolean isThemeChanged = LauncherEnvironmentManager.getInstance().isThemeChanged();
                final int hotseatItemsCount = hotseatItems.size();
                // The name says "wait" but the value comes from canBindNow; true selects the
                // ordered path that binds other screens separately, false binds apps and folders
                // together.
                final boolean shouldWaitForOtherScreens = canBindNow(isThemeChanged);
                Logger.d("Launcher.LoaderTask", "bindWorkspaceDirectly workspaceItems--->" + mWorkspaceItems.size()
                        + ",firstScreenId:" + currentScreenid
                        + ",firstScreenItemsCount:" + firstScreenItemsCount
                        + ",otherScreenItemsCount:" + otherScreenItemsCount
                        + ",hotseatItemsCount:" + hotseatItemsCount
                        + ",isThemeChange:" + isThemeChanged
                        + ",shouldWait:" + shouldWaitForOtherScreens);
                TraceHelper.instance.beginTraceWithResult("directlyBind_firstScreen:" + firstScreenItemsCount);
                checkStopped();
                // Bind items first screen
                List<ItemInfo2> listFirstItems = new ArrayList<>(firstScreenItems.getList());
                listFirstItems.addAll(hotseatItems.getList());
                // create new drawtask
                LauncherLoadManager.setBindTask(LauncherLoadManager.this, new DrawLatch(listFirstItems, true));
                // Titles are refreshed before binding so a locale change shows in the first drawn
                // frame; hotseat titles are refreshed separately just before the hotseat binds.
                updateItemTitles(firstScreenItems);
                SugWidgetRefreshControl.getInstance().refreshDataInLoading(new ArrayList[]{
                        new ArrayList<>(firstScreenItems.getList()), new ArrayList<>(hotseatItems.getList())});
                LauncherLoadManager.bindItems(LauncherLoadManager.this, "bindWorkspaceDirectly-first-screen-normal", firstScreenItems, true);
                TraceHelper.instance.endTraceInstance();

                for (int i = 0; i < hotseatItemsCount; i++) {
                    Logger.i("Launcher.LoaderTask", "bindWorkspaceDirectly hotseat item= " + hotseatItems.get(i));
                }
                // Bind hotseat items
                TraceHelper.instance.beginTraceWithResult("directlyBind_Hotseat:" + hotseatItemsCount);
                checkStopped();
                updateItemTitles(hotseatItems);
                LauncherLoadManager.this.bindHotseatItems(hotseatItems, true);
                TraceHelper.instance.endTraceInstance();
                // The loading dialog is dismissed on the UI handler only after a locale change,
                // and only once first-screen and hotseat binds have been issued.
                if (LocaleIndexer.getInstance().isLocaleChanged() && Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                    Launcher.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            TraceHelper.instance.beginTraceWithResult("dismissLoadingDialog");
                            Launcher.getInstance().dismissLoadingDialog();
                            TraceHelper.instance.endTraceInstance();
                        }
                    });
                }
                Logger.d("Launcher.LoaderTask", "bindWorkspaceDirectly OverFlow mBindOverFlowItemList size " + model.getPendingAppItems().size());
                // Pending app items are copied into a new list before being handed to the overflow
                // message, so later changes to the model's pending list do not touch the message.
                if (!model.getPendingAppItems().isEmpty()) {
                    // set item list of overflow
                    VersionedList<ItemInfo2> overflowItems = new VersionedList<>(model.getPendingAppItems());
                    ItemListMessage m = new ItemListMessage(4, LauncherMessage.Target.OVERFLOW);
                    m.setItems(overflowItems);
                    ResponsibilityChainManager.getInstance().sendRequest(m);
                }

                if (shouldWaitForOtherScreens) {
                    bindOtherScreensDirectly(otherScreenItems, isThemeChanged, currentScreenid, otherScreenItemsCount);
                } else {
                    bindAppAndFolderTogether(otherScreenItems, isThemeChanged, currentScreenid);
                }
            }
        }

        // Refresh the titles of the items and of the items inside folders
        public void updateItemTitles(VersionedList<ItemInfo2> items) {
            if (LocaleIndexer.getInstance().isLocaleChanged()) {
                for (int i = 0; i < items.size(); i++) {
                    ItemInfo2 item = items.get(i);
                    if (item != null) {
                        item.updateTitle();
                    }
                    if (item instanceof FolderInfo) {
                        VersionedList<ItemInfo2> folderItems = ((FolderInfo) item).getContents();
                        for (int j = 0; j < folderItems.size(); j++) {
                            ItemInfo2 folderItem = folderItems.get(j);
                            if (folderItem != null) {
                                folderItem.updateTitle();
                            }
                        }
                    }
                }
            }
        }

        public final void bindWorkspaceForLayoutSwitch() {

            Logger.d("Launcher.LoaderTask", "bindWorkspaceForLayoutSwitch start");

            LauncherModel model = LauncherModel.getInstance(LauncherLoadManager.getContext(LauncherLoadManager.this));

            bindWorkspaceScreen(true);

            VersionedList<ItemInfo2> mWorkspaceItems = model.getWorkspaceItemList();
            final VersionedList<ItemInfo2> firstScreenItems = new VersionedList<>();
            final VersionedList<ItemInfo2> otherScreenItems = new VersionedList<>();
            final VersionedList<ItemInfo2> hotseatItems = model.getHotseatItems();

            // Layout switch partitions around the current screen, unlike bindWorkspaceDirectly,
            // which uses the default screen.
            long currentScreenId = model.getCurrentScreenId();
            ItemPartitioner.partitionItems(currentScreenId, mWorkspaceItems, firstScreenItems, otherScreenItems);
            final int firstScreenItemsCount = firstScreenItems.size();
            final int otherScreenItemsCount = otherScreenItems.size();
            final int hotseatItemsCount = hotseatItems.size();
            final boolean shouldWaitForOtherScreens = Launcher.getInstance() != null
                    && Launcher.getInstance().hasBeenResumed();

            Logger.d("Launcher.LoaderTask", "bindWorkspaceForLayoutSwitch currentScreenId:" + currentScreenId
                    + ",workspaceItemsSize:" + mWorkspaceItems.size()
                    + ",firstScreenItemsCount:" + firstScreenItemsCount
                    + ",otherScreenItemsCount:" + otherScreenItemsCount
                    + ",hotseatItemsCount:" + hotseatItemsCount
                    + ",shouldWait:" + shouldWaitForOtherScreens);
            // Re-evaluates the same condition as shouldWaitForOtherScreens; if the launcher was
            // resumed, binding goes in order with a draw wait, otherwise all stages are bound
            // together.
            if (Launcher.getInstance() != null && Launcher.getInstance().hasBeenResumed()) {
                bindLayoutSwitchInOrder(firstScreenItems, otherScreenItems, hotseatItems, currentScreenId);
            } else {
                bindLayoutSwitchTogether(firstScreenItems, otherScreenItems, hotseatItems, currentScreenId);
            }
        }

        // Kills the process when the loader has been stopped
        public final synchronized void checkStopped() {
            Logger.d("Launcher.LoaderTask", "mStopped: " + mStopped);
            if (mStopped) {
                Logger.d("Launcher.LoaderTask", "Loader stopped");
                LauncherUtilities.killProcess(android.os.Process.myPid(), "Loader stopped");
            }
        }

        public final void bindLayoutSwitchInOrder(final VersionedList<ItemInfo2> firstScreenItems,
                                                  final VersionedList<ItemInfo2> otherScreenItems,
                                                  final VersionedList<ItemInfo2> hotseatItems, long firstScreenId) {
            int firstScreenItemsCount = firstScreenItems.size();
            int otherScreenItemsCount = otherScreenItems.size();
            int hotseatItemsCount = hotseatItems.size();
            // The synced list holds first-screen items and hotseat items, matching what must draw
            // before other screens bind.
            ArrayList<ItemInfo2> firstItems = new ArrayList<>(firstScreenItems.getList());
            firstItems.addAll(hotseatItems.getList());
            syncFirstScreenItems(firstItems);
            // Bind first screen normal item
            TraceHelper.instance.beginTraceWithResult("layoutSwitchInOrder_firstScreen:" + firstScreenItemsCount);
            checkStopped();
            LauncherLoadManager.bindItems(LauncherLoadManager.this,
                    "bindWorkspaceForLayoutSwitchInOrder-first-screen-normal_layout_switch", firstScreenItems, true);
            TraceHelper.instance.endTraceInstance();

            TraceHelper.instance.beginTraceWithResult("layoutSwitchInOrder_Hotseat:" + hotseatItemsCount);
            checkStopped();
            LauncherLoadManager.this.bindHotseatItems(hotseatItems, true);
            TraceHelper.instance.endTraceInstance();

            // Blocks until the first screen has drawn so other screens never compete with the
            // first frame.
            awaitFirstScreenEnd();
            Logger.d("Launcher.LoaderTask", "bindWorkspaceForLayoutSwitchInOrder " + "firstScreenDrawn bindOthers");

            // A previous workspace loader is finished before a new one is made, so two executors
            // never run deferred work at once.
            if (LauncherLoadManager.getWorkspaceLoader(LauncherLoadManager.this) != null) {
                LauncherLoadManager.getWorkspaceLoader(LauncherLoadManager.this).finish();
            }

            LauncherLoadManager.setWorkspaceLoader(LauncherLoadManager.this, new ViewOnDrawExecutor("otherBind", 2, true, false));
            TraceHelper.instance.beginTraceWithResult("layoutSwitchInOrder_otherScreen:" + otherScreenItemsCount);
            checkStopped();
            LauncherLoadManager.bindItems(LauncherLoadManager.this, "bindWorkspaceForLayoutSwitchInOrder-other-screen-normal", otherScreenItems, false);
            TraceHelper.instance.endTraceInstance();

            final Launcher launcher = Launcher.getInstance();
            // Deferred work is queued on the executor before the executor is attached to the
            // launcher, so it is already present when attachment triggers it.
            LauncherLoadManager.getWorkspaceLoader(LauncherLoadManager.this).execute(() -> bindLayoutSwitchOther(firstScreenId, launcher));

            // Attachment is posted to the UI handler; with no launcher or handler the executor is
            // never attached.
            if (launcher != null && launcher.getHandler() != null) {
                launcher.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("Launcher.LoaderTask", "bindWorkspaceForLayoutSwitchInOrder " + "other attachTo viewOnDrawExecutor");
                        TraceHelper.instance.beginTraceWithResult("attachTo(Launcher.getLauncher())");
                        LauncherLoadManager.getWorkspaceLoader(LauncherLoadManager.this).attachToLauncher(launcher);
                        TraceHelper.instance.endTraceInstance();
                    }
                });
            }
        }


        public final void bindLayoutSwitchTogether(final VersionedList<ItemInfo2> firstScreenItems,
                                                   final VersionedList<ItemInfo2> otherScreenItems, final VersionedList<ItemInfo2> hotseatItems, final long screenId) {

            // Without a launcher nothing is bound, since both stages post their completion to its
            // handler.
            if (Launcher.getInstance() == null) {
                Logger.e("Launcher.LoaderTask", "launcher is null !");
                return;
            }

            final int firstScreenItemsCount = firstScreenItems.size();
            final int otherScreenItemsCount = otherScreenItems.size();
            final int hotseatItemsCount = hotseatItems.size();
            LauncherLoadManager.setBindTask(LauncherLoadManager.this, new DrawLatch(1));
            // Bind first screen normal item
            TraceHelper.instance.beginTraceWithResult("layoutSwitchTogether_firstScreen:" + firstScreenItemsCount);
            checkStopped();
            LauncherLoadManager.bindItems(LauncherLoadManager.this, "bindWorkspaceForLayoutSwitchTogether-first-screen-normal_layout_switch", firstScreenItems, true);
            TraceHelper.instance.endTraceInstance();

            // Bind hotseat items
            TraceHelper.instance.beginTraceWithResult("layoutSwitchTogether_Hotseat:" + hotseatItemsCount);
            checkStopped();
            LauncherLoadManager.this.bindHotseatItems(hotseatItems, true);
            TraceHelper.instance.endTraceInstance();
            final Launcher launcher = Launcher.getInstance();
            // Handler stays null when the launcher or its handler is missing; then neither stage
            // posts, and each await runs until its 5000 ms timeout.
            Handler handler = null;
            if (launcher != null) {
                handler = launcher.getHandler();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LauncherLoadManager.bindStage(LauncherLoadManager.this, true, false, true, screenId);
                            // Counts down the latch from the UI thread after the first stage,
                            // releasing the await below.
                            LauncherLoadManager.getLoadTask(LauncherLoadManager.this).forceEndCountDown("bindWorkspaceForLayoutSwitchTogether-p1");
                        }
                    });
                }
            }

            try {
                // Waits at most 5000 ms for the posted first-stage bind to count the latch down; a
                // timeout is not detected here, so binding of other screens proceeds anyway after
                // one extra frame.
                LauncherLoadManager.getLoadTask(LauncherLoadManager.this).await(5000L, TimeUnit.MILLISECONDS);
                // Sleeps one display frame so the first screen has a chance to draw before the
                // other screens are bound on this thread.
                Thread.sleep(DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance()));
            } catch (Exception e) {
                Logger.e("Launcher.LoaderTask", "bindWorkspaceForLayoutSwitchTogether firstScreenFolders exception:" + e);
            }

            Logger.d("Launcher.LoaderTask", "bindWorkspaceForLayoutSwitchTogether firstScreenDrawn bindOthers");

            TraceHelper.instance.beginTraceWithResult("layoutSwitchTogether_otherScreen:" + otherScreenItemsCount);
            checkStopped();
            LauncherLoadManager.bindItems(LauncherLoadManager.this, "bindWorkspaceForLayoutSwitchTogether-other-screen-normal", otherScreenItems, false);
            TraceHelper.instance.endTraceInstance();
            // A fresh DrawLatch(1) is needed because the first one was already counted down by the
            // p1 runnable; reusing it would make the second await return at once.
            LauncherLoadManager.setBindTask(LauncherLoadManager.this, new DrawLatch(1));
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LauncherLoadManager.bindStage(LauncherLoadManager.this, true, false, false, screenId);
                        // The workspace is unpaused only after the second stage, so it stays
                        // paused while other screens are bound.
                        if (launcher.getWorkspace() != null) {
                            launcher.getWorkspace().setPaused(false);
                        }
                        LauncherLoadManager.getLoadTask(LauncherLoadManager.this).forceEndCountDown("bindWorkspaceForLayoutSwitchTogether-p2");
                    }
                });

            }
            try {
                // Same 5000 ms bound as the first stage; an InterruptedException or any other
                // exception is only logged, never rethrown.
                LauncherLoadManager.getLoadTask(LauncherLoadManager.this).await(5000L, TimeUnit.MILLISECONDS);
                Thread.sleep(DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance()));
            } catch (Exception e) {
                Logger.e("Launcher.LoaderTask", "updateAppAndFolderTogether awaitFirstScreenDraw exception:" + e);
            }

        }


        /**
         * useModel chooses the source of the screens: true takes them from the model and queues
         * the message normally; false takes the cached DB screens and puts the message at the
         * front of the chain. Either way the list is copied first.
         */
        public final void bindWorkspaceScreen(boolean useModel) {
            TraceHelper.instance.beginTraceWithResult("bindWorkspaceScreen_" + useModel);
            final long t = LoadTimer.logStart("bindWorkspaceScreen");
            VersionedList workspaceScreens;
            if (useModel) {
                workspaceScreens = new VersionedList<>(LauncherModel.getInstance(
                        LauncherLoadManager.getContext(LauncherLoadManager.this)).getWorkspaceScreens());
            } else {
                workspaceScreens = new VersionedList<>(LauncherLoadManager.this.dataCache.getDbScreens());
            }
            Logger.d("Launcher.LoaderTask", "bindWorkspaceScreen" + "..." + "size:" + workspaceScreens.size());
            // An empty screen list sends no message, so the workspace keeps whatever screens it
            // had.
            if (!workspaceScreens.isEmpty()) {
                WidgetMessage message = new WidgetMessage(0, LauncherMessage.Target.WORKSPACE);
                message.setItems(workspaceScreens, null);
                message.setNeedRefresh(true);
                message.setTag("bindWorkspaceScreen");
                if (useModel) {
                    ResponsibilityChainManager.getInstance().sendRequest(message);
                } else {
                    ResponsibilityChainManager.getInstance().sendRequestAtFront(message);
                }
            }

            LoadTimer.logEnd("bindWorkspaceScreen", t);
            TraceHelper.instance.endTraceInstance();
        }
    }

    public class UserUnLockedBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            TraceHelper.instance.beginTraceWithResult("onReceive_ACTION_USER_UNLOCKED");
            Logger.d(TAG,"UserUnLockedBroadcast action:" + action);
            if (Intent.ACTION_USER_UNLOCKED.equals(action)) {
                Launcher launcherActivity = Launcher.getInstance();
                // In debug mode, the loading dialog is dismissed after loadCounter ms, and the
                // unlock handling runs 1000 ms after that, so the dialog is gone first. Without a
                // handler, neither step runs.
                if (LauncherApplication.debugFlag && launcherActivity != null) {
                    Handler handler = launcherActivity.getHandler();
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d(TAG, "fbe dismissLoadingDialog");
                                launcherActivity.dismissLoadingDialog();
                            }
                        }, loadCounter);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launcherActivity.onUserUnlocked();
                                LauncherLoadManager.this.unregisterUserUnlockReceiver();
                            }
                        }, loadCounter + 1000);
                    }
                }else {
                    // Outside debug mode, unlock handling always runs, even when there is no
                    // Launcher activity.
                    if (launcherActivity != null) {
                        launcherActivity.onUserUnlocked();
                    }
                    LauncherLoadManager.this.unregisterUserUnlockReceiver();
                }
            }
            TraceHelper.instance.endTraceInstance();
        }
    }

    /**
     * Lets loading wait until first-screen items have drawn, or until a timeout.
     */
    public static class DrawLatch {

        public final List<ItemInfo2> pendingItems = new ArrayList<>();
        public final CountDownLatch latch;

        public DrawLatch(int count) {
            pendingItems.clear();
            latch = new CountDownLatch(count);
        }

        /**
         * 构造首屏等待项
         *
         * @param firstScreenItems 首屏信息
         * @param firstFolder 是否额外等待文件夹
         */
        public DrawLatch(List<ItemInfo2> firstScreenItems, final boolean firstFolder) {
            pendingItems.clear();
            //application item and widget item
            for (ItemInfo2 itemInfo : firstScreenItems) {
                // The latch waits on app items with a negative order index and on widgets for
                // which isExternalLocal() is true. It waits for one more count when a folder must
                // also finish. For example, 3 apps, 1 widget and a folder give a count of 5.
                if (itemInfo instanceof AppInfo && itemInfo.getOrderIndex() < 0) {
                    pendingItems.add(itemInfo);
                }
                if (itemInfo instanceof LauncherAppWidgetInfo && ((LauncherAppWidgetInfo) itemInfo).isExternalLocal()) {
                    pendingItems.add(itemInfo);
                }
            }
            Logger.d(TAG, "LoadCountDownLatch firstScreenSize:" + pendingItems.size() + ",shouldWaitFolder:" + firstFolder);
            latch = new CountDownLatch(pendingItems.size() + (firstFolder ? 1 : 0));
        }

        /**
         * Returns either when the count reaches zero or when the timeout passes. An interrupt is
         * logged and swallowed, so callers cannot tell a timeout from completion.
         */
        public void await(long timeout, TimeUnit unit) {
            if (latch == null) {
                return;
            }
            try {
                latch.await(timeout, unit);
            } catch (InterruptedException ex) {
                Logger.e(TAG, "LoadCountDownLatch await exception:" + ex);
            }
        }

        /**
         * Every call lowers the count, even for an item not in pendingItems, such as the folder's
         * extra count.
         */
        public void countDown(ItemInfo2 itemInfo) {
            if (latch != null) {
                latch.countDown();
            }
            pendingItems.remove(itemInfo);
        }

        /**
         * Lowers the count once for a step that is not an item, such as the folders' extra count;
         * the caller is logged.
         */
        public void countDown(String caller) {
            if (latch != null) {
                latch.countDown();
                Logger.d(TAG, "LoadCountDownLatch countDown caller:" + caller + ",left:" + latch.getCount());
            }
        }

        /**
         * Drains whatever count is left, so any waiter is released at once. At zero, this does
         * nothing.
         */
        public void forceEndCountDown(final String caller) {
            if (latch == null) {
                return;
            }
            final long leftCount = latch.getCount();
            Logger.d(TAG, "forceEndCountDown leftCount:" + leftCount + ",caller:" + caller);
            if (leftCount > 0) {
                for (int index = 0; index < leftCount; index++) {
                    latch.countDown();
                }
            }
        }

        public long getLeftCount() {
            return latch != null ? latch.getCount() : 0;
        }

        public boolean contains(ItemInfo2 itemInfo) {
            return pendingItems.contains(itemInfo);
        }
    }
    public volatile boolean loadStopped;
    public boolean bindStarted;
    public LoadState loadState;
    public boolean restoring;
    public boolean needReload;
    public boolean fromRestart;
    public HashMap<String, Integer> hideApps = new HashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> systemActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> updatedActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityWrapper> activityWrappers = new ConcurrentHashMap<>();
    public HashMap<ItemInfo2, Integer> itemCounts = new HashMap<>();
    public HashMap<String, String> classNameMap = new HashMap<>();
    public final ArrayList<ItemInfo2> drawerItems = new ArrayList<>();
    public final LongSparseArray<FolderInfo> loadedFolders = new LongSparseArray<>();
    public final LongSparseArray<FolderInfo> boundFolders = new LongSparseArray<>();
    public final LongSparseArray<FolderInfo> pendingFolders = new LongSparseArray<>();
    public final ArrayList<ItemInfo2> appItems = new ArrayList<>();
    public final LongSparseArray<ComponentGroupInfo> componentGroups = new LongSparseArray<>();
    public final ArrayList<ItemInfo2> componentItems = new ArrayList<>();
    public final ArrayList<ComponentName> addedComponents = new ArrayList<>();
    public ArrayList<FolderInfo> uncheckedFolders = new ArrayList<>();
    public final HashMap<String, AppInfo> downloadAppInfos = new HashMap<>();
    public boolean forceReload = false;
    public boolean layoutSwitching = false;
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> otherActivityInfos = new ConcurrentHashMap<>();
    public final ArrayList<ItemInfo2> otherItems = new ArrayList<>();
    public final ArrayList<ItemInfo2> folderItems = new ArrayList<>();
    public boolean workspaceBound;
    public volatile boolean loadFinished;
    public ViewOnDrawExecutor onDrawExecutor;
    public boolean allAppsLoaded;
    public LoadStateHandler loadStateHandler;
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> installedAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> cloneAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> hiddenAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> disabledAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, AppCacheEntry> appCacheEntries = new ConcurrentHashMap<>();
    public HashMap<ItemInfo2, Integer> itemRanks = new HashMap<>();
    public HashMap<String, String> packageMap = new HashMap<>();
    public volatile boolean reloadPending = false;
    public final ArrayList<ItemInfo2> pendingItems = new ArrayList<>();
    public UserUnLockedBroadcast userUnlockedBroadcast = null;
    public boolean unlockReceiverRegistered = false;
    public boolean deferredBindPending = false;
    public final HashMap<String, CommonAttribute> commonAttributes = new HashMap<>();
    public VersionedList<ItemInfo2> versionedItems = new VersionedList<>();
    public LauncherApi launcherApi;
    public volatile boolean stopped;
    public boolean initialized;
    public LoaderResults pendingResults;
    public boolean modelLoaded;
    public LoaderResults deferredResults;
    public volatile boolean firstLoad = true;
    public volatile boolean loaderRunning = false;
    public volatile boolean bindingPending = false;
    public final ArrayList<ItemInfo2> widgetItems = new ArrayList<>();
    public final ArrayList<ItemInfo2> bindItems = new ArrayList<>();
    public final LongSparseArray<FolderInfo> folders = new LongSparseArray<>();
    public final ArrayList<ItemInfo2> pendingPaiItems = new ArrayList<>();
    public final ArrayList<ComponentName> secondaryAppComponents = new ArrayList<>();
    public ArrayList<ItemInfo2> allItems = new ArrayList<>();
    public boolean restored = false;
    public ConcurrentHashMap<String, WidgetCacheBean> widgetCache = new ConcurrentHashMap<>();
    public volatile boolean isStopped;
    public boolean isBinding;
    public WorkspaceBinder workspaceBinder;
    public LoadHandler loadHandler;
    public volatile Uri changedUri;
    public boolean isRestoreMode;
    public boolean isFbeMode;
    public boolean needRebind;
    public volatile boolean isWorkspaceLoaded = false;
    public volatile boolean isAllAppsLoaded = false;
    public HashMap<ComponentName, ComponentEntry> componentEntries = new HashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> workspaceAppItems = new ConcurrentHashMap<>();
    public volatile boolean isLoadFinished = false;
    public final LongSparseArray<FolderInfo> workspaceFolders = new LongSparseArray<>();
    public final LongSparseArray<FolderInfo> hotseatFolders = new LongSparseArray<>();
    public final LongSparseArray<FolderInfo> drawerFolders = new LongSparseArray<>();
    public final IterableSparseArray<LoadCallback> loadCallbacks = new IterableSparseArray<>();
    public VersionedList<AppInfo> allApps = new VersionedList<>();
    public boolean isReleased = false;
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
    public HashMap<ComponentName, LauncherActivityInfo> mComponentInfoMap = new HashMap<>();
    public HashMap<ComponentName, LauncherActivityInfo> mComponentInfoBackup = new HashMap<>();
    public LauncherLoadDataCollection mCacheData = dataCache;
    public Runnable mPendingRunnable = null;
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> mSystemAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> mAllActivities = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> mLoadedAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> mWorkspaceAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> mCtsAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> mCloneAppItems = new ConcurrentHashMap<>();
    public final LongSparseArray<FolderInfo> mFolderInfos = new LongSparseArray<>();
    public final LongSparseArray<FolderInfo> mPendingFolderInfos = new LongSparseArray<>();
    public final ArrayList<ItemInfo2> mPendingItems = new ArrayList<>();
    public final ArrayList<ComponentName> mRemovedComponents = new ArrayList<>();
    public ArrayList<FolderInfo> mFolderList = new ArrayList<>();
    public final HashMap<String, ItemInfo2> mItemsByKey = new HashMap<>();
    public final HashMap<String, AppInfo> mWorkspaceItemsByKey = new HashMap<>();
    public VersionedList<AppInfo> mAllAppsItems = new VersionedList<>();
    public UserUnLockedBroadcast mUserUnlockedReceiver = null;
    public boolean mIsFbeAvailable = false;
    public ArrayList<ItemInfo2> mDeferredItems = new ArrayList<>();
    public boolean mHasLoaded = false;
    public volatile boolean launcherRunning = true;
    public ConcurrentHashMap<String, WidgetCacheBean> mDynamicIcons = new ConcurrentHashMap<>();
    public Context mContext;
    public DrawLatch firstScreenLatch;
    public volatile Uri pendingUri;
    public boolean hotseatLoaded;
    public HashMap<ComponentName, ComponentRecord> pendingComponentRecords = new HashMap<>();
    public LauncherLoadDataCollection loadDataCollection = new LauncherLoadDataCollection();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> mainActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> workActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> hiddenActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> removedActivityInfos = new ConcurrentHashMap<>();
    public volatile boolean dbUpgraded = false;
    public final LongSparseArray<ScreenInfo> screenInfos = new LongSparseArray<>();
    public final ArrayList<ItemInfo2> tempItems = new ArrayList<>();
    public final ArrayList<ComponentName> updatedComponents = new ArrayList<>();
    public ConcurrentHashMap<String, PackageRecord> packageRecords = new ConcurrentHashMap<>();
}

package com.evmerel.launcher2.data.loading;

import badge.BadgeState;
import app.badge.NotificationBadgeSwitchManager;
import cache.WidgetCacheBean;
import app.collection.IterableSparseArray;
import app.collection.VersionedList;
import app.launcher.compat.LauncherActivityWrapper;
import app.launcher.debug.CommonAttribute;
import app.launcher.debug.LauncherLoadDataCollection;
import app.uninstall2.AppExecutors;
import launcher.ffpm.FFPMCollectManager;
import app.grid.FailureReporter;
import app.grid.GridOccupancy;
import app.iconcache.IconCache;
import log2.LoadTimer;
import log2.Logger;
import app.launcher.AllAppLoadingThread;
import app.launcher.DataWorkerThread;
import app.launcher.LauncherModel;
import launcher.search.SearchShortCutAndWidgetManager;
import app.workspace.table.DbTable;
import app.workspace.table.TableManager;
import app.theme.ThemeUtils;
import app.util3.LauncherUtilities;
import utils.PageInfo;
import app.util3.SpecialAiIconUtils;
import app.util3.ViewOnDrawExecutor;
import app.fenvatec.XSpaceManager;
import app.launcher.util.HeavyWorker;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.database.Cursor;
import android.net.Uri;

import androidx.collection.LongSparseArray;

import com.android.launcher3.util.DefaultDisplay;
import com.android.launcher3.util.PackageManagerHelper;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.dynamicicon.DynamicIconUpdateManager;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.ScreenInfo2;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.UndefineItemInfoManager;
import com.evmerel.launcher2.data.info.WidgetInfo3;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.OverlayDialogManager;
import com.evmerel.launcher2.ui.TipsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <br> Class: LauncherLoadManager
 * <br> Description: 负责Launcher 的数据加载
 */
public final class LauncherLoadManager {


    public static volatile LauncherLoadManager instance;
    public LoaderTask loaderTask;
    public PackageManagerHelper packageManagerHelper;
    public  volatile boolean isLoading;
    public boolean bindPending;
    public volatile boolean appListReady;
    public DrawLatch bindTask;
    public ViewOnDrawExecutor appWidgetInfoHelper;
    public boolean isFirstLoad;
    public LoadEndListener loadEndListener;
    public volatile Uri favoritesUri;

    public boolean drawerLayoutStyle;
    public boolean desktopSwitch;
    public boolean bindPaused;

    public final Object lock = new Object();
    public volatile boolean canLoad = true;
    public volatile boolean allAppFinishLoading = false;
    public volatile boolean dataLoaded = false;
    public volatile boolean folderSwitching = false;

    public HashMap<ComponentName, BadgeState> componentInfoMap = new HashMap<>();
    public HashMap<ComponentName, BadgeState> appCacheBackup = new HashMap<>();
    public LauncherLoadDataCollection dataCache = new LauncherLoadDataCollection();
    public Runnable pendingRunnable = null;
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> systemAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> allActivities = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> systemActivities = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo>disabledActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> otherActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityWrapper> appInfoCache = new ConcurrentHashMap<>();
    public HashMap<ItemInfo2, Integer> itemIndexMap = new HashMap<>();
    public HashMap<String, String> mPackageAliases = new HashMap<>();
    public volatile boolean hasNewItems = false;
    public final ArrayList<ItemInfo2> workspaceItems = new ArrayList<>();
    public final ArrayList<ItemInfo2> hotseatItems = new ArrayList<>();
    public final ArrayList<ItemInfo2> otherItems = new ArrayList<>();
    public final LongSparseArray<FolderInfo> folderInfos = new LongSparseArray<>();
    public final LongSparseArray<FolderInfo> cloneFolderItems = new LongSparseArray<>();
    public final LongSparseArray<FolderInfo> containerInfos = new LongSparseArray<>();
    public final ArrayList<ItemInfo2> folderItems = new ArrayList<>();
    public final ArrayList<ItemInfo2> mPendingShortcuts = new ArrayList<>();
    public final LongSparseArray<ComponentGroupInfo> appWidgetInfos = new LongSparseArray<>();
    public final ArrayList<ItemInfo2> containerItems = new ArrayList<>();
    public final ArrayList<ComponentName> appComponents = new ArrayList<>();
    public final ArrayList<ComponentName> pendingComponents = new ArrayList<>();
    public ArrayList<FolderInfo> folderList = new ArrayList<>();
    public ArrayList<ItemInfo2> deferredItems = new ArrayList<>();
    public final HashMap<String, CommonAttribute> appInfoCache2 = new HashMap<>();
    public VersionedList<ItemInfo2> itemList = new VersionedList<>();
    public ConcurrentHashMap<String, WidgetCacheBean> dynamicIconMap = new ConcurrentHashMap<>();
    public Context context;

    /**
     * Runs one load pass. The stage callbacks below are called in order: onLoadStart,
     * finishFirstScreenLoader, finishOtherScreenLoader, checkFoldersOnLoadFinish, and finally
     * finishLoader.
     */
    public class LoaderTask {
        public boolean fbeLoading = false;
        public boolean allAppsLoaded;
        public boolean dbLoaded;
        public boolean waitForFbeLoad;
        public Locale locale;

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
                        DynamicIconUpdateManager.getInstance().refreshDynamicIcons(true, true);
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
                    PageInfo.PerfTracer.beginSection("continueLoadFBE");
                    LoaderTask.continueFbeLoad(LoaderTask.this);
                    PageInfo.PerfTracer.endSection();
                    PageInfo.PerfTracer.beginSection("initSync");
                    XSpaceManager.getInstance().refreshSettings();
                    PageInfo.PerfTracer.endSection();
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
                        DynamicIconUpdateManager.getInstance().refreshDynamicIcons(true, false);

                        PageInfo.PerfTracer.beginSection("finishLoader_showAllBadges");
                        NotificationBadgeSwitchManager.getInstance().showBadgesForAllItems(true);
                        PageInfo.PerfTracer.endSection();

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
                mLauncher.getHandler().post(finishRunnable);

                // Tips and the settings pointer are enabled 2000 ms after the finish is posted, so
                // they appear only after the workspace has settled.
                mLauncher.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TipsManager.getInstance().setShowTipsEnabled(true);
                        TipsManager.getInstance().setSpecialScene(-1,"finishLoader");
                        TipsManager.getInstance().updateTipsState(true, Launcher.LauncherState.WORKSPACE,"finishLoader");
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
            LauncherEnvironmentManager.getInstance().getWhiteListManager().setLoadFinished(true);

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
                                           ItemInfo2 item, ArrayList<ScreenInfo2> workspaceScreens) {
            if (occupied == null || item == null || workspaceScreens == null) {
                Logger.error("Launcher.LoaderTask", "checkItemPlacement occupied is null or item is null or workspaceScreens is null.");
                FFPMCollectManager.getInstance().reportWithIndex("occupied_or_item_or_screen_is_null", " ", 0);
                FailureReporter.reportAppPositionCheck(" ", "occupied_or_item_or_screen_is_null");
                return false;
            }
            PageInfo.PerfTracer.beginSection("checkItemPlacement");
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

                        PageInfo.PerfTracer.endSection();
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

                        PageInfo.PerfTracer.endSection();
                        return false;
                    } else {
                        occupancy.markCell(x, y, true);
                    }
                    occupied.put(-101L, occupancy);
                }
                PageInfo.PerfTracer.endSection();
                return true;

            } else if (itemContainer == -107L) {
                Logger.debug("Launcher.LoaderTask", "overflow icon always has placement");
                PageInfo.PerfTracer.endSection();
                return true;
            } else if (itemContainer != -100L && itemContainer < 0) {
                Logger.debug("Launcher.LoaderTask", "invalid screen id, the hotseat or workspace container not invalid");
                PageInfo.PerfTracer.endSection();
                return false;
            }

            // 桌面和文件夹中的item必须位于已有的屏幕上
            int screenIdMatch = 0;
            for (ScreenInfo2 screen : workspaceScreens) {
                if (screen.getScreenId() == itemScreen) {
                    screenIdMatch = 1;
                }
            }
            if (screenIdMatch == 0) {
                Logger.debug("Launcher.LoaderTask", "invalid screen id. screenId " + itemScreen + "; " + itemContainer);
                PageInfo.PerfTracer.endSection();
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
                PageInfo.PerfTracer.endSection();
                return false;
            } else if (itemContainer >= 0 && (x < 0 || y < 0
                    || ((x + spanX) > 4) || ((y + spanY) > 4))) {
                Logger.error("Launcher.LoaderTask", "Error loading shortcut " + item
                        + " into cell (" + itemContainer + "-" + itemScreen + ":" + x + "," + y
                        + ") out of screen bounds ( " + maxX + "x" + maxY + ")");
                FFPMCollectManager.getInstance().reportWithIndex("error_loading_shortcut_in_folder", item.toString(),1);
                FailureReporter.reportAppPositionCheck(item.toString(), "error_loading_shortcut_in_folder");
                PageInfo.PerfTracer.endSection();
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
                    PageInfo.PerfTracer.endSection();
                    return false;
                }
            }
            PageInfo.PerfTracer.endSection();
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
                        widgets.add(new WidgetInfo3(appWidgetId, providerName, true, null));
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
            PageInfo.PerfTracer.beginSection("initToLauncherModel_W_" + LauncherLoadManager.this.workspaceItems.size());
            launcherModel.initItemsOnLoad(LauncherLoadManager.this.workspaceItems, removedIds);
            PageInfo.PerfTracer.endSection();
            PageInfo.PerfTracer.beginSection("initToLauncherModel_H_" + LauncherLoadManager.this.hotseatItems.size());
            launcherModel.initItemsOnLoad(LauncherLoadManager.this.hotseatItems, removedIds);
            PageInfo.PerfTracer.endSection();
            PageInfo.PerfTracer.beginSection("initToLauncherModel_O" + LauncherLoadManager.this.otherItems.size());
            launcherModel.initItemsOnLoad(LauncherLoadManager.this.otherItems, removedIds);
            PageInfo.PerfTracer.endSection();
            PageInfo.PerfTracer.beginSection("initToLauncherModel_F" + LauncherLoadManager.this.folderItems.size());
            launcherModel.initItemsOnLoad(LauncherLoadManager.this.folderItems, removedIds);
            PageInfo.PerfTracer.endSection();
            PageInfo.PerfTracer.beginSection("initToLauncherModel_C" + LauncherLoadManager.this.containerItems.size());
            launcherModel.initItemsOnLoad(LauncherLoadManager.this.containerItems, removedIds);
            PageInfo.PerfTracer.endSection();
        }

    }

    /**
     * Called once the loaded data has been handed off.
     */
    public interface LoadEndListener {

        void onEnd();

    }

}

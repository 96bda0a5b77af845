package com.evmerel.launcher2.data.loading;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;

import androidx.collection.LongSparseArray;
import app.badge.BadgeInfo;
import app.grid.GridOccupancy;
import app.collection.IterableSparseArray;
import app.collection.VersionedList;
import app.launcher.LauncherModel;
import app.launcher.compat.LauncherActivityWrapper;
import app.launcher.debug.CommonAttribute;
import app.launcher.debug.LauncherLoadDataCollection;
import app.widgetcache.WidgetCacheBean;
import com.android.launcher3.util.PackageManagerHelper;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.ComponentItemInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.WidgetInfo;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import app.util3.TraceHelper;
import app.util3.ViewOnDrawExecutor;
import launcher.widget.replace.ReplacedWidgetManager;
import log2.LoadTimer;
import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public final class LauncherLoadManager {

    public static volatile LauncherLoadManager instance;
    public HashMap<ComponentName, BadgeInfo> componentInfoMap = new HashMap<>();

    public LauncherLoadDataCollection dataCache = new LauncherLoadDataCollection();
    public LauncherApi launcherApi;
    public Context context;

    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> systemAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> disabledActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityWrapper> appInfoCache = new ConcurrentHashMap<>();

    public HashMap<ItemInfo2, Integer> itemIndexMap = new HashMap<>();

    public LoaderTask loaderTask;
    public PackageManagerHelper packageManagerHelper;
    public volatile boolean stopped;
    public boolean initialized;
    public LoaderResults pendingResults;
    public ViewOnDrawExecutor viewOnDrawExecutor;
    public boolean modelLoaded;
    public LoaderResults deferredResults;
    public boolean allAppsLoaded;
    public boolean workspaceLoaded;
    public final Object lock = new Object();
    public volatile boolean firstLoad = true;
    public volatile boolean loaderRunning = false;
    public volatile boolean bindingPending = false;
    public final ArrayList<ItemInfo2> widgetItems = new ArrayList<>();
    public final ArrayList<ItemInfo2> bindItems = new ArrayList<>();
    public final LongSparseArray<FolderInfo> folders = new LongSparseArray<>();
    public final ArrayList<ItemInfo2> appItems = new ArrayList<>();
    public final ArrayList<ItemInfo2> pendingPaiItems = new ArrayList<>();
    public final ArrayList<ItemInfo2> deferredItems = new ArrayList<>();
    public final IterableSparseArray<GridOccupancy> screenOccupancy = new IterableSparseArray<>();
    public final ArrayList<ComponentName> appComponents = new ArrayList<>();
    public final ArrayList<ComponentName> secondaryAppComponents = new ArrayList<>();
    public final HashMap<String, ItemInfo2> itemsByKey = new HashMap<>();
    public ArrayList<ItemInfo2> allItems = new ArrayList<>();
    public boolean restored = false;
    public final HashMap<String, CommonAttribute> commonAttributes = new HashMap<>();
    public VersionedList<ItemInfo2> versionedItems = new VersionedList<>();
    public ConcurrentHashMap<String, WidgetCacheBean> widgetCache = new ConcurrentHashMap<>();

    public class LoaderTask {

        public boolean dbLoaded;

        public boolean firstScreenBound;

        public boolean isAllAppsLoaded;
        public boolean fbeLoading = false;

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
                            if (info instanceof WidgetInfo) {
                                loadWidgetItem((WidgetInfo) info, itemsError);
                            } else if (info instanceof LauncherActivityViewInfo) {
                                // An activity view that can be converted is loaded as a widget.
                                // Only when the conversion returns null does it go through the
                                // activity view loader.
                                WidgetInfo widgetInfo = LauncherLoadManager.this.convertToAppWidgetInfo((LauncherActivityViewInfo) info);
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
                                if (!isDuplicateShortcut(existingShortcutsCache, (ShortcutItemInfo) info)) {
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
                                loadComponentItemInfo((ComponentItemInfo) info);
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

            finishLoading();
            // recordBindItems receives itemsError before filterItemsError runs further down, so it
            // sees the unfiltered ids.
            recordBindItems(itemsError);

            ArrayList<ItemInfo2> emptyFolders = LauncherLoadManager.getFolderInfoList(LauncherLoadManager.this);
            // Null entries are skipped, and so are folders whose screen has no occupancy grid.
            // Each remaining folder's cell is marked with false before the pending pai check
            // below, so that check sees the updated grid.
            for (ItemInfo2 emptyFolder : emptyFolders) {
                if (null != emptyFolder) {
                    GridOccupancy occupied = LauncherLoadManager.this.screenOccupancy.get(emptyFolder.getScreenId());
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
                if (!checkItemPlacement(manager.screenOccupancy, appInfo, manager.dataCache.getDbScreens())) {
                    Logger.info("Launcher.LoaderTask", "loadWorkspace container is set to undefine, screen is:" + location.getScreen() + " cellX is: " + location.getCellX() + " cellY is: " + location.getCellY(), true);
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
            final ArrayList<Long> orderedScreens = dataCache.getDbScreens();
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
    }

}

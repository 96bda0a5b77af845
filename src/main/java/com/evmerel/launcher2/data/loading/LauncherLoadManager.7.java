package com.evmerel.launcher2.data.loading;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.net.Uri;
import android.provider.Settings;

import androidx.collection.LongSparseArray;
import appcache.AppCacheEntry;
import badge.PermissionAdapter;
import app.collection.IterableSparseArray;
import app.collection.VersionedList;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.launcheroverlay.CustomLayoutContainer;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetManager;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;
import app.launcher.debug.CommonAttribute;
import app.launcher.debug.LauncherLoadDataCollection;
import app.grid.GridOccupancy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import app.launcher.CmpIconManager;
import app.launcher.LauncherModel;
import log2.LoadTimer;
import log2.Logger;
import app.suggest.widget.SugWidgetRefreshControl;
import sysutil.SystemServices;
import app.workspace.table.TableManager;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.LocaleIndexer;
import app.util3.TraceHelper;
import app.util3.ViewOnDrawExecutor;
import launcher.widget.replace.ReplacedWidgetManager;

/**
 * Holds the loader state for workspace, hotseat, folders, component groups and app lists while the
 * launcher reads its database, plus the task that loads and binds them.
 */
public final class LauncherLoadManager {
    public LoaderTask loaderTask;
    public volatile boolean appListReady;
    public boolean workspaceBound;
    public volatile boolean loadFinished;
    public ViewOnDrawExecutor onDrawExecutor;
    public boolean allAppsLoaded;
    public LoadStateHandler loadStateHandler;
    public LoadEndListener loadEndListener;
    public volatile Uri favoritesUri;
    public boolean isLoading;
    public final Object lock = new Object();
    public volatile boolean canLoad = true;
    public HashMap<ComponentName, PermissionAdapter> componentInfoMap = new HashMap<>();
    public HashMap<ComponentName, PermissionAdapter> appCacheBackup = new HashMap<>();
    public LauncherLoadDataCollection dataCache = new LauncherLoadDataCollection();
    public Runnable pendingRunnable = null;
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> systemAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> installedAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> cloneAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> hiddenAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> disabledAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, AppCacheEntry> appCacheEntries = new ConcurrentHashMap<>();
    public HashMap<ItemInfo2, Integer> itemRanks = new HashMap<>();
    public HashMap<String, String> packageMap = new HashMap<>();
    public volatile boolean reloadPending = false;
    public final ArrayList<ItemInfo2> workspaceItems = new ArrayList<>();
    public final ArrayList<ItemInfo2> hotseatItems = new ArrayList<>();
    public final ArrayList<ItemInfo2> allAppItems = new ArrayList<>();
    public final LongSparseArray<FolderInfo> folderInfos = new LongSparseArray<>();
    public final LongSparseArray<FolderInfo> cloneFolderItems = new LongSparseArray<>();
    public final LongSparseArray<FolderInfo> containerInfos = new LongSparseArray<>();
    public final ArrayList<ItemInfo2> loadedItems = new ArrayList<>();
    public final ArrayList<ItemInfo2> pendingItems = new ArrayList<>();
    public final LongSparseArray<ComponentGroupInfo> appWidgetInfos = new LongSparseArray<>();
    public final ArrayList<ItemInfo2> containerItems = new ArrayList<>();
    public final IterableSparseArray<GridOccupancy> componentIconCache = new IterableSparseArray<>();
    public final HashMap<String, ItemInfo2> itemsByKey = new HashMap<>();
    public final HashMap<String, AppInfo> appsByKey = new HashMap<>();
    public VersionedList<AppInfo> allAppsItems = new VersionedList<>();
    public UserUnLockedBroadcast userUnlockedBroadcast = null;
    public boolean unlockReceiverRegistered = false;
    public ArrayList<ItemInfo2> deferredItems = new ArrayList<>();
    public boolean deferredBindPending = false;
    public final HashMap<String, CommonAttribute> commonAttributes = new HashMap<>();
    public VersionedList<ItemInfo2> versionedItems = new VersionedList<>();
    public Context context;

    /**
     * Loads database items in two passes, first screen then the remaining screens, so the first
     * screen can be bound and shown before the rest is read.
     */
    public class LoaderTask {
        public boolean fbeLoading = false;
        public boolean firstScreenBound;
        public boolean dbLoaded;
        public boolean isAllAppsLoaded;
        public Locale locale;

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
                Logger.w("Launcher.LoaderTask", "can not get component from intent description : " + attr.getTitle(), true);
                itemsError.add(id);
                return;
            }
            String packageName = cn.getPackageName();
            // A missing package could not be deduplicated, so the item is reported as an error.
            if (packageName == null) {
                Logger.w("Launcher.LoaderTask", "can not get packageName from intent component : "
                        + attr.getTitle(), true);
                itemsError.add(id);
                return;
            }

            // 过滤重复项
            if (pkgInDb.containsKey(packageName)) {
                Logger.w("Launcher.LoaderTask", "there is the duplicate downloadInfo in the launcher db"
                        + " and its packageName is " + packageName, true);
                itemsError.add(id);
                return;
            }

            ComponentName pmsAppComponent = findPmsComponent(downloadingInfo, systemApps,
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
            setWidgetIdMap(getWidgetIdMap());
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
            LauncherLoadManager.searchDownloadingApps(LauncherLoadManager.this);
            bindDownloadApps(LauncherLoadManager.getContext(LauncherLoadManager.this));
            bindWorkspaceQuick("bind-download-app", false, false);
            TraceHelper.instance.endTraceInstance();

            checkStopped();
            checkFoldersOnLoadFinish();
            bindExtraWorkspace();
            // The FBE flag is cleared only after all screens, downloads and extra workspace items
            // are bound.
            this.fbeLoading = false;

            ReplacedWidgetManager.cleanRedundantAppWidgets(loadAllWidgets());

            // Here the database update is scheduled before finishLoader, while the normal path
            // calls finishLoader first.
            scheduleDbItemUpdate();
            finishLoader(false);
            // Loader collections are released only as the last step, after every bind that reads
            // them.
            LauncherLoadManager.this.releaseAll();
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
            bindWorkspace("first-screen-fbe-1", false, false, true, LauncherLoadManager.getPendingBindItems(LauncherLoadManager.this));
            LauncherLoadManager.searchDownloadingApps(LauncherLoadManager.this);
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
            LauncherLoadManager.searchDownloadingApps(LauncherLoadManager.this);
            bindDownloadApps(LauncherLoadManager.getContext(LauncherLoadManager.this));
            TraceHelper.instance.endTraceInstance();
            bindWorkspaceQuick("bind-download-app", false, false);
            TraceHelper.instance.beginTraceWithResult("finishOtherScreenLoader");
            finishOtherScreenLoader();
            TraceHelper.instance.endTraceInstance();

            checkStopped();
            checkFoldersOnLoadFinish();
            bindExtraWorkspace();

            ReplacedWidgetManager.cleanRedundantAppWidgets(loadAllWidgets());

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
            scheduleDbItemUpdate();
            LauncherLoadManager.this.releaseAll();
            LoadTimer.logEnd("loadAndBindWorkspaceNormal", firstStartTime);
        }
    }

    /**
     * Callback invoked when loading ends.
     */
    public static interface LoadEndListener {
        void onEnd();
    }
}

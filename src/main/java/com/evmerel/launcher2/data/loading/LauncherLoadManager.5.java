package com.evmerel.launcher2.data.loading;

import app.launcher.debug.LauncherLoadDataCollection;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.collection.LongSparseArray;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.DownloadInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.Workspace;
import app.launcher.DataWorkerThread;
import app.launcher.compat.LauncherActivityWrapper;
import badge.PermissionAdapter;
import app.workspace.table.TableManager;
import icon.IconProcessUtil;
import installer.PackageSourceUtils;
import log2.Logger;
import appstore.AppFilterManager;
import appstore.AppIconLoader;
import appstore.AppStoreContract;
import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherUtilities;
import app.util3.LocaleIndexer;
import app.util3.SpProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds all data gathered while loading the launcher, plus the flags that coordinate loading. The
 * volatile flags are read across threads. The plain lists and maps are filled by the loader and
 * are not synchronized here.
 */
public final class LauncherLoadManager {
    public LoaderTask loaderTask;
    public volatile boolean appListReady;
    public volatile boolean loadStopped;
    public boolean bindStarted;
    public LoadState loadState;
    public LoadEndListener loadEndListener;
    public volatile Uri favoritesUri;
    public boolean restoring;
    public boolean needReload;
    public boolean fromRestart;
    /**
     * Shared monitor for coordinating loader state between threads.
     */
    public final Object lock = new Object();
    public volatile boolean canLoad = true;
    public volatile boolean isLoading = false;
    public volatile boolean allAppFinishLoading = false;
    public volatile boolean folderSwitching = false;
    public HashMap<ComponentName, PermissionAdapter> componentInfoMap = new HashMap<>();
    public HashMap<ComponentName, PermissionAdapter> appCacheBackup = new HashMap<>();
    public LauncherLoadDataCollection dataCache = new LauncherLoadDataCollection();
    public Runnable pendingRunnable = null;
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> allActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> pendingActivityInfos = new ConcurrentHashMap<>();
    public HashMap<String, Integer> hideApps = new HashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> systemActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> disabledActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> cachedActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> updatedActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityWrapper> activityWrappers = new ConcurrentHashMap<>();
    public HashMap<ItemInfo2, Integer> itemCounts = new HashMap<>();
    public HashMap<String, String> classNameMap = new HashMap<>();
    public volatile boolean dataLoaded = false;
    public final ArrayList<ItemInfo2> workspaceItems = new ArrayList<>();
    public final ArrayList<ItemInfo2> hotseatItems = new ArrayList<>();
    public final ArrayList<ItemInfo2> drawerItems = new ArrayList<>();
    public final LongSparseArray<FolderInfo> loadedFolders = new LongSparseArray<>();
    public final LongSparseArray<FolderInfo> boundFolders = new LongSparseArray<>();
    public final LongSparseArray<FolderInfo> pendingFolders = new LongSparseArray<>();
    public final ArrayList<ItemInfo2> appItems = new ArrayList<>();
    public final LongSparseArray<ComponentGroupInfo> componentGroups = new LongSparseArray<>();
    public final ArrayList<ItemInfo2> componentItems = new ArrayList<>();
    public final ArrayList<ComponentName> addedComponents = new ArrayList<>();
    public final ArrayList<ComponentName> removedComponents = new ArrayList<>();
    public ArrayList<FolderInfo> uncheckedFolders = new ArrayList<>();
    public final HashMap<String, AppInfo> downloadAppInfos = new HashMap<>();
    public boolean forceReload = false;
    public boolean layoutSwitching = false;
    public Context context;

    public interface LoadEndListener {
        void onEnd();
    }

    /**
     * One loading run. The flags record how far it got: database loaded, all apps loaded, or
     * stopped. The static helpers give outside code access to its private steps.
     */
    public class LoaderTask {
        public boolean fbeLoading = false;
        public boolean dbLoaded;
        public boolean stopped;
        public boolean isAllAppsLoaded;
        public Locale locale;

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
                    LauncherLoadManager.this.releaseAll();
                    LauncherLoadManager.invokeLoadStep(LauncherLoadManager.this);
                }
            });
        }

        public static void callFinishLoader(LoaderTask task, boolean value) {
            task.finishLoader(value);
        }

        public static void callScheduleDbItemUpdate(LoaderTask task) {
            task.scheduleDbItemUpdate();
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
            task.loadWorkspace();
        }

        public static void callLoadAllApps(LoaderTask task) {
            task.loadAllApps();
        }

        public static boolean getFbeLoading(LoaderTask task) {
            return task.fbeLoading;
        }

        public static void callBindWorkspace(LoaderTask task) {
            task.bindWorkspace();
        }

        public static Locale getLocale(LoaderTask task) {
            return task.locale;
        }

        public static void callBindAllApps(LoaderTask task) {
            task.bindAllApps();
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
                        attribute.setSourceType(1);
                    }
                    // The database row is updated before the in-memory attribute. If the update
                    // throws IllegalArgumentException, the attribute keeps its download values and
                    // null is returned.
                    contentResolver.update(environmentManager.getItemUri(downloadInfo.getItemId()), values, null, null);
                    // The component is cloned so the attribute does not share the instance held in
                    // the system app map.
                    attribute.setComponent(pmsAppComponent.clone());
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
                Logger.d("Launcher.LoaderTask", "checkBindComponents :contentSize: " + groupInfo.getContents().size());
                // A group with one or two members survives in some form, and anything outside that
                // range (zero, or three and more) is dropped along with every member's id. One
                // member dissolves the group; two members bind it as is.
                if (groupInfo.getContentCount() >= 1 && groupInfo.getContentCount() <= 2) {
                    if (groupInfo.getContentCount() == 1) {
                        // 只剩一个成员时，解散组件并把成员放到组件原来的位置
                        Logger.warn("Launcher.LoaderTask", "Components size  ==1, change it: " + groupInfo);
                        ItemInfo2 item = groupInfo.getContents().get(0);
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
                    for (ItemInfo2 item : groupInfo.getContents()) {
                        removedIds.add(item.getItemId());
                        Logger.warn("Launcher.LoaderTask", "remove item: " + item);
                    }
                }
                // Every group is removed from componentGroups whatever branch it took, so the map
                // is empty when this method returns.
                LauncherLoadManager.this.componentGroups.remove(groupInfo.getGroupKey());
            }
        }

        public final void checkBindFolders() {
            // Iterates backwards for the same reason as checkBindComponents: the folder is deleted
            // from loadedFolders at the end of each pass.
            for (int index = LauncherLoadManager.this.loadedFolders.size() - 1; index >= 0; index--) {
                FolderInfo folderInfo = LauncherLoadManager.this.loadedFolders.valueAt(index);
                if (Logger.DEBUG) {
                    Logger.d("Launcher.LoaderTask",
                            "checkBindFolders:" + folderInfo.getItemId() + ":" + folderInfo.getAllContents().getCount()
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
                                        Bitmap bitmap = BitmapUtils.decodeBitmap(iconBlob, 0, iconBlob.length,
                                                "checkDownloadBefore_1_" + packageName);
                                        downloadInfo.setIcon(bitmap);
                                        appInfo.getAttribute().setIconBitmap(IconProcessUtil.createIconBitmap(
                                                LauncherLoadManager.getContext(LauncherLoadManager.this),
                                                new CopyableBitmapDrawable(null, bitmap)));
                                    } else {
                                        downloadInfo.setIcon(appInfo.getIconBitmap());
                                    }
                                    appInfo.setDownloadInfo(downloadInfo);
                                    appInfo.getAttribute().setTitle(appInfo.getDisplayTitle());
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
                                    downloadInfo.setIcon(appInfo.getIconBitmap());
                                    downloadInfo.setStatus(status);
                                    downloadInfo.updateState(LauncherLoadManager.getContext(LauncherLoadManager.this), status, progress);
                                    downloadInfo.setIconUrl(iconUrl);
                                    downloadInfo.setProgress(progress);
                                    appInfo.setDownloadInfo(downloadInfo);
                                    appInfo.getAttribute().setTitle(appInfo.getDisplayTitle());
                                    // The placeholder uses the class name "DownloadPackage", since
                                    // no real activity exists yet.
                                    ComponentName name = new ComponentName(packageName, "DownloadPackage");
                                    Intent intent = new Intent();
                                    intent.setComponent(name);
                                    appInfo.getAttribute().setIntent(intent);
                                    appInfo.getAttribute().setComponent(name);
                                    // Icon source order: the blob stored by the app store, then
                                    // the icon URL, then the bundled drawable. So a placeholder
                                    // always ends up with an icon bitmap.
                                    if (iconBlob != null) {
                                        Bitmap bitmap = BitmapUtils.decodeBitmap(iconBlob, 0, iconBlob.length,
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
    }
}

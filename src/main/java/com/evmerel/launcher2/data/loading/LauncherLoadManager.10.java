package com.evmerel.launcher2.data.loading;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;
import launcher.appflag.AppActivateFlagManager;
import app.callback.LoadCallback;
import app.clone.CloneAppManager;
import app.collection.IterableSparseArray;
import app.collection.VersionedList;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.cts.CtsUserManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.ComponentItemInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemInfoBase;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.WidgetInfo3;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import app.launcher.compat.LauncherActivityWrapper;
import app.launcher.compat.LauncherAppsCompat2;
import component.ComponentEntry;
import dbdata.AppSpec;
import app.launcher.debug.DataItem;
import app.launcher.debug.LauncherLoadDataCollection;
import app.uninstall2.AppExecutors;
import app.iconcache.IconCache;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import app.util3.ViewOnDrawExecutor;
import app.launcher.DataWorkerThread;
import app.launcher.LauncherModel;
import app.launcher.SingleAppMultiActivityManager;
import log2.LoadTimer;
import log2.Logger;
import pai.PaiUtils;
import compat.reflection.UserUtils;
import app.shortcut.ShortcutLoader;
import sysutil.SystemServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LauncherLoadManager {
    public LoaderTask loaderTask;
    public volatile boolean isLoading;
    public volatile boolean isStopped;
    public ViewOnDrawExecutor viewOnDrawExecutor;
    public boolean isBinding;
    public WorkspaceBinder workspaceBinder;
    public LoadHandler loadHandler;
    public volatile Uri changedUri;
    public boolean isRestoreMode;
    public boolean isFbeMode;
    public boolean needRebind;
    public final Object lock = new Object();
    public volatile boolean isFirstLoad = true;
    public volatile boolean isWorkspaceLoaded = false;
    public volatile boolean isAllAppsLoaded = false;
    public HashMap<ComponentName, ComponentEntry> componentEntries = new HashMap<>();
    public LauncherLoadDataCollection dataCache = new LauncherLoadDataCollection();
    public Runnable pendingRunnable = null;
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> systemAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> cloneAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> workspaceAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> hiddenAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> disabledAppItems = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityWrapper> activityWrappers = new ConcurrentHashMap<>();
    public HashMap<String, String> mPackageAliases = new HashMap<>();
    public volatile boolean isLoadFinished = false;
    public final ArrayList<ItemInfo2> workspaceItems = new ArrayList<>();
    public final ArrayList<ItemInfo2> hotseatItems = new ArrayList<>();
    public final LongSparseArray<FolderInfo> workspaceFolders = new LongSparseArray<>();
    public final LongSparseArray<FolderInfo> hotseatFolders = new LongSparseArray<>();
    public final LongSparseArray<FolderInfo> drawerFolders = new LongSparseArray<>();
    public final ArrayList<ItemInfo2> allAppItems = new ArrayList<>();
    public final IterableSparseArray<LoadCallback> loadCallbacks = new IterableSparseArray<>();
    public final ArrayList<ComponentName> addedComponents = new ArrayList<>();
    public final ArrayList<ComponentName> removedComponents = new ArrayList<>();
    public VersionedList<AppInfo> allApps = new VersionedList<>();
    public boolean hasNewItems = false;
    public boolean isReleased = false;
    public Context context;

    public class LoaderTask {
        public boolean stopRequested = false;
        public boolean isLaunching;
        public boolean isFirstBind;
        public boolean fbeLoading;
        public Locale locale;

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
            HashMap<String, ItemInfoBase> map = LauncherEnvironmentManager.getInstance().getDataSource().getPackageMap();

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
                                itemInfo = new WidgetInfo3(appWidgetId, componentName, true, mAppWidgetProvierInfo, isFbeFirstLoad);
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
                                            itemInfo = new WidgetInfo3(allocateWidgetId, componentName, false, appWidgetInfo, isFbeFirstLoad);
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
                        itemInfo.getAttribute().setComponent(componentName);
                        itemInfo.getAttribute().setIntentUri(AppInfo.createLaunchIntent(componentName));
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
                        paiAppInfo.getAttribute().setComponent(componentName);
                        paiAppInfo.getAttribute().setIntentUri(PaiUtils.buildLauncherIntent(componentName));
                        paiAppInfo.setItemType(35);
                        paiAppInfo.getAttribute().setTitle(dbItem.getTitle());
                        paiAppInfo.getAttribute().setLabel(dbItem.getTitle());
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
                        VersionedList<ItemInfo2> cellItems = LauncherLoadManager.getInstance(LauncherApplication.getInstance()).getCachedItems(info1.getItemId());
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
                                    AppSpec spec = null;
                                    if (info != null) {
                                        spec = LauncherLoadManager.findAppSpec(LauncherLoadManager.this, info.getComponentName(), type);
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

                                if (itemInfo instanceof ShortcutItemInfo && itemInfo.getAttribute().getShortcutDetail().getIntent() != null
                                        && !loader.isValidShortcut((ShortcutItemInfo) itemInfo, itemInfo.getAttribute().getShortcutDetail().getIntent())) {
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
                            WidgetInfo3 value = (WidgetInfo3) entr.getValue();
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
    }
}

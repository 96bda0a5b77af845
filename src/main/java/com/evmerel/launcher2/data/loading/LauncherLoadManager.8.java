package com.evmerel.launcher2.data.loading;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import androidx.collection.LongSparseArray;
import badge.BadgeComponentInfo;
import app.clone.CloneAppManager;
import app.collection.IterableSparseArray;
import app.collection.VersionedList;
import app.launcher.compat.LauncherActivityWrapper;
import app.launcher.compat.LauncherAppsCompat2;
import app.grid.FailureReporter;
import app.grid.GridOccupancy;
import icon.IconProcessUtil;
import app.iconcache.IconCache;
import app.launcher.debug.LauncherLoadDataCollection;
import app.shortcut.ShortcutLoader;
import sysutil.SystemServices;
import app.util3.AppWidgetUtils;
import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import widgetcache.WidgetCacheBean;
import com.android.launcher3.util.PackageManagerHelper;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ComponentItemInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.WidgetInfo3;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.vivo.content.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import log2.LoadTimer;
import log2.Logger;

public final class LauncherLoadManager {
    private static final String TAG = "Launcher.LoaderTask";
    public volatile boolean isLoading;
    public volatile boolean appListReady;
    public volatile boolean folderSwitching = false;
    public HashMap<ComponentName, BadgeComponentInfo> componentInfoMap = new HashMap();
    public HashMap<ComponentName, BadgeComponentInfo> appCacheBackup = new HashMap();
    public LauncherLoadDataCollection dataCache = new LauncherLoadDataCollection();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> systemAppItems = new ConcurrentHashMap();
    public PackageManagerHelper packageManagerHelper;
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> allActivities2 = new ConcurrentHashMap();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> systemActivities = new ConcurrentHashMap();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> disabledActivityInfos = new ConcurrentHashMap();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> cachedActivityInfos = new ConcurrentHashMap();
    public ConcurrentHashMap<ComponentName, LauncherActivityWrapper> appInfoCache = new ConcurrentHashMap();
    public HashMap<ItemInfo2, Integer> itemIndexMap = new HashMap();

    public boolean drawerLayoutStyle;

    public final ArrayList<ItemInfo2> workspaceItems = new ArrayList();
    public final ArrayList<ItemInfo2> hotseatItems = new ArrayList();

    public final ArrayList<ItemInfo2> allAppItems = new ArrayList();

    public final LongSparseArray<FolderInfo> folderInfos = new LongSparseArray();

    public final LongSparseArray<FolderInfo> cloneFolderItems = new LongSparseArray();

    public final LongSparseArray<FolderInfo> containerInfos = new LongSparseArray();
    public final ArrayList<ItemInfo2> loadedItems = new ArrayList();
    public final ArrayList<ItemInfo2> mPendingShortcuts = new ArrayList();
    public final IterableSparseArray<GridOccupancy> componentIconCache = new IterableSparseArray();
    public Context context;
    public volatile boolean hasNewItems = false;
    public boolean desktopSwitch;
    public boolean isFirstLoad;

    public boolean bindPending;

    public volatile boolean canLoad = true;
    public LoaderTask loaderTask;
    public final Object lock = new Object();
    public LoadEndListener loadEndListener;
    public boolean hasLoaded = false;
    public VersionedList<ItemInfo2> itemList = new VersionedList<>();
    public DrawLatch firstScreenSync;
    public DrawLatch bindTask;
    public ConcurrentHashMap<String, WidgetCacheBean> dynamicIconMap = new ConcurrentHashMap<>();

    /**
     * Loads rows read from the launcher database into folders and the bind list, dropping or
     * re-homing items whose container, placement, target activity or provider can no longer be
     * honoured.
     */
    public class LoaderTask {

        public Locale locale;

        public boolean dbLoaded;
        public boolean isAllAppsLoaded;
        public boolean firstScreenBound;

        public boolean fbeLoading = false;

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
                    bitmap = BitmapUtils.toGrayscale(bitmap);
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

        public final void loadWidgetItem(WidgetInfo3 widgetInfo, final ArrayList<Long> itemsToRemove) {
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
                    if (!shortcutLoader.isShortcutExist(shortcutItemInfo,
                            shortcutItemInfo.getAttribute().getUser().getIdentifier())) {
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
    }
}

package com.evmerel.launcher2.data.loading;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import androidx.collection.LongSparseArray;
import badge.BadgeItem;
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
import widget.WidgetCacheBean;
import app.workspace.OverFlowPresenter;

public final class LauncherLoadManager {

    private static final String TAG = "Launcher.LauncherLoadManager";

    public final Object lock = new Object();
    public static int sLoadCounter = 0;
    public volatile boolean canLoad = true;
    public volatile boolean appListReady = false;

    public static volatile LauncherLoadManager instance = null;

    public volatile boolean allAppFinishLoading = false;

    public volatile boolean folderSwitching = false;

    public volatile boolean loadCancelled;

    public HashMap<ComponentName, BadgeItem> componentInfoMap  = new HashMap<>();
    public HashMap<ComponentName, BadgeItem> appCacheBackup = new HashMap<>();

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
            VersionedList<ItemInfo2> items = model.getAllAppViewItemList();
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
                BadgeItem badgeItem = componentInfoMap.get(component);
                if (badgeItem != null) {
                    if (badgeItem.getCount() != attr.getNotificationNum()) {
                        // The attribute is cloned before it is changed, so the change reaches the
                        // item only through updateAttributeInModel.
                        com.evmerel.launcher2.data.info.ItemAttribute cloneAttr = attr.clone();
                        cloneAttr.setFlags(badgeItem.getCount());
                        info.updateAttributeInModel(context, cloneAttr);
                    }
                }
            }else if(info.getType() == 31){
                BadgeItem badgeItem = appCacheBackup.get(component);
                if(badgeItem != null){
                    if(badgeItem.getCount() != attr.getNotificationNum()){
                        com.evmerel.launcher2.data.info.ItemAttribute cloneAttr = attr.clone();
                        cloneAttr.setFlags(badgeItem.getCount());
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
                    folderInfo.deleteSelf(launcher);
                    folderInfo.removeFolderListener(folderInfo.getFolder());
                    workspaceItems.remove(folderInfo);
                    hotseatItems.remove(folderInfo);
                }
                else if (resultSize == (size-1)) {
                    Logger.debug(TAG, "checkFolderData replace folder: " + folderInfo.getTitle());
                    replaceFolderWithFinalItem(folderInfo, true);
                    folderInfo.deleteSelf(launcher);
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

}

/*
 * Loads the launcher's screen rows and item rows from content-provider tables into memory, keeping
 * items in dbItems keyed by item id and screens in dbScreens, and answers queries that pick items
 * by screen, container and type. reloadAll drives a load. loadDbScreens reads the screens, sorts
 * them by rank and picks firstScreenId. loadDbItems then runs readFromUri, which reads location
 * rows, rewrites some type 30 component names, passes icon bytes to IconCache on background
 * threads, applies drawer-table attributes and inserts drawer rows for activities that table
 * lacks; addFolderScreens then lays folder contents out on 4 by 4 screens. Screens must load
 * before items, because item grouping and folder layout read firstScreenId and dbScreens.
 */
package app.launcher.debug;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;

import app.workspace.table.DbTable;
import app.workspace.table.TableManager;

import app.clone.CloneAppManager;
import app.badge.NotificationBadgeSwitchManager;
import app.cloud.LauncherCloudManager;
import app.collection.VersionedList;
import app.crypto.SettingsProviderCall;
import app.iconcache.IconCache;
import app.launcher.AllAppLoadingThread;
import app.launcher.ItemDatabaseManager;
import app.launcher.compat.LauncherAppsCompat2;
import app.uninstall2.AppExecutors;
import app.util3.CommonUtils2;
import app.util3.TraceHelper;
import app.workspace2.ItemInfo2;
import launcher.easytransfer.EasyTransferManager;
import launcher.shortcut.ShortcutAuthority;
import log2.Logger;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ScreenInfo;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import simplemode.SimpleControllerManager;
import sysutil.SystemServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LauncherLoadDataCollection {

    /**
     * Every loaded item, keyed by item id, so an id appears at most once. readFromUri fills it;
     * reset and loadDbItems empty it.
     */
    public LongSparseArray<DataItem> dbItems = new LongSparseArray<>();
    /**
     * Screen rows from the hotseat table, sorted by rank after loadDbScreens; addFolderScreens
     * appends newly created container screens at the end.
     */
    public final ArrayList<ScreenInfo> dbScreens = new ArrayList();
    /**
     * -1 means not chosen yet. loadDbScreens picks a first screen only while this is still -1, so
     * reset must run before a fresh pick.
     */
    public long firstScreenId = -1;
    /**
     * Second screen in rank order whose container is -100 or -999, or -1 if there is none; it is
     * set only in the same pass that picks firstScreenId.
     */
    public long secondScreenId = -1;
    /**
     * Volatile, so threads calling isLoading see reloadAll's writes; it is true only while
     * reloadAll runs.
     */
    public volatile boolean loading = false;

    /**
     * Ascending rank order computed by subtraction; addFolderScreens uses it to sort folder items.
     */
    public static int compareItemsByOrder(DataItem item1, DataItem item2) {
        return item1.getRank() - item2.getRank();
    }

    /**
     * Ascending rank order; loadDbScreens uses it to sort dbScreens after the query.
     */
    public static int compareScreensByOrder(ScreenInfo screen1, ScreenInfo screen2) {
        return screen1.getRank() - screen2.getRank();
    }

    /**
     * For type 30 or 31 this is the exact complement of isFirstScreenApp, so each such item lands
     * in exactly one of the two groups in readFromUri. Example: screen 5 with firstScreenId 3 and
     * container -100 gives true.
     */
    public final boolean isOtherScreenApp(DataItem item) {
        if (item.getItemType() == 30 || item.getItemType() == 31) {
            return item.getScreen() != firstScreenId && item.getContainer() != (long) -101;
        }

        return false;
    }

    /**
     * Same split as isOtherScreenApp but for type 10. readFromUri collects these as the
     * other-screen containers that putOtherScreenToCache matches children against.
     */
    public final boolean isOtherScreenWidget(DataItem item) {
        if (item.getItemType() == 10) {
            return item.getScreen() != firstScreenId && item.getContainer() != (long) -101;
        }

        return false;
    }

    /**
     * Returns the volatile flag that reloadAll sets.
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * Passes the icon bytes of first-screen items to IconCache in a task on AppExecutors; an empty
     * array schedules nothing. The size is read before scheduling, and readFromUri does not touch
     * the array after this call.
     */
    public final void putFirstScreenToCache(LongSparseArray<DataItem> firstScreen,
                                                                UserHandleCompat user) {
        int firstScreenItemSize = firstScreen.size();
        Logger.debug("LauncherLoadDataCollection", "putFirstScreenByteToCache firstScreenItemSize:" + firstScreenItemSize);
        if (firstScreenItemSize > 0) {
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    TraceHelper.instance.beginTraceWithResult("putFirstScreenItems_" +
                            firstScreenItemSize);
                    Logger.debug("LauncherLoadDataCollection", "putFirstScreenByteToCache start");
                    // Saves the thread's own priority so the boost below can be undone once the
                    // loop ends.
                    int currentPriority = Process.getThreadPriority(Process.myTid());
                    Logger.debug("LauncherLoadDataCollection", "putFirstScreenByteToCache currentPriority: " + currentPriority + ",tid:" + Process.myTid());
                    // Display priority holds for the whole loop over first-screen items.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);

                    for (int i = 0; i < firstScreenItemSize; i++) {
                        DataItem item = firstScreen.valueAt(i);
                        if (item != null) {
                            // The intent string is parsed as a flattened component name and sent
                            // with the container, icon bytes, user, title and version.
                            IconCache.getInstance().putByteDataToCache(item.getContainer(),
                                    ComponentName.unflattenFromString(item.getIntent()), item.getIcon(), user,
                                    item.getTitle(),item.getAppVersion());
                        }
                    }

                    Process.setThreadPriority(currentPriority);
                    Logger.debug("LauncherLoadDataCollection", "putFirstScreenByteToCache end");
                    TraceHelper.instance.endTrace();
                }
            });
        }
    }

    /**
     * Splits other-screen items by the container they sit in and schedules icon caching for each
     * group. Children of first-screen type 10 items and children of other-screen type 10 items go
     * to AllAppLoadingThread as two separate tasks. All remaining items go to AppExecutors at
     * foreground priority. Only the keys of the two folder maps are used; those keys are the item
     * ids of type 10 items.
     */
    public final void putOtherScreenToCache(LongSparseArray<DataItem> otherScreenItems, LongSparseArray<DataItem> firstScreenFolders,
                                                                 LongSparseArray<DataItem> otherScreenFolders, UserHandleCompat user) {
        int otherScreenItemSize = otherScreenItems.size();
        Logger.debug("LauncherLoadDataCollection", "putOtherScreenByteToCache otherScreenItemSize:" + otherScreenItemSize
                + ",firstScreenFolderSize:" + firstScreenFolders.size() + ",otherScreenFolderSize:" + otherScreenFolders.size());

        // Three separate groups, filled by the loop below.
        LongSparseArray<DataItem> firstScreenFolderItems = new LongSparseArray<>();
        LongSparseArray<DataItem> otherScreenFolderItems = new LongSparseArray<>();
        LongSparseArray<DataItem> leftScreenItems = new LongSparseArray<>();

        if (otherScreenItemSize > 0) {
            for (int i = 0; i < otherScreenItemSize; i++) {
                DataItem item = otherScreenItems.valueAt(i);
                if (item != null) {
                    // The container id is checked against the first-screen keys before the
                    // other-screen keys, so an item joins at most one group. Example: an item
                    // whose container equals the id of a type 10 item on the first screen goes to
                    // firstScreenFolderItems.
                    if (firstScreenFolders.containsKey(item.getContainer())) {
                        firstScreenFolderItems.append(item.getId(), item);
                    } else if (otherScreenFolders.containsKey(item.getContainer())) {
                        otherScreenFolderItems.append(item.getId(), item);
                    } else {
                        leftScreenItems.append(item.getId(), item);
                    }
                }
            }
        }

        // Sizes are captured in effectively final locals so the anonymous tasks can read them.
        int firstScreenFolderItemSize = firstScreenFolderItems.size();
        int otherScreenFolderItemSize = otherScreenFolderItems.size();
        int leftScreenItemSize = leftScreenItems.size();
        Logger.debug("LauncherLoadDataCollection", "putOtherScreenByteToCache firstScreenFolderItemSize:" + firstScreenFolderItemSize
                + ",otherScreenFolderItemSize:" + otherScreenFolderItemSize + ",leftScreenItemSize:" + leftScreenItemSize);

        // First-screen container children are posted to AllAppLoadingThread without any change to
        // thread priority.
        if (firstScreenFolderItemSize > 0) {
            AllAppLoadingThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    TraceHelper.instance.beginTraceWithResult("putFirstScreenFolderItems_" +
                            firstScreenFolderItemSize);
                    Logger.debug("LauncherLoadDataCollection", "putOtherScreenByteToCache firstScreenFolderItemSize start");
                    for (int i = 0; i < firstScreenFolderItemSize; i++) {
                        DataItem item = firstScreenFolderItems.valueAt(i);
                        if (item != null) {
                            IconCache.getInstance().putByteDataToCache(item.getContainer(), ComponentName.unflattenFromString(item.getIntent()),
                                    item.getIcon(), user, item.getTitle(), item.getAppVersion());
                        }
                    }
                    Logger.debug("LauncherLoadDataCollection", "putOtherScreenByteToCache firstScreenFolderItemSize end");
                    TraceHelper.instance.endTrace();
                }
            });
        }

        if (otherScreenFolderItemSize > 0) {
            AllAppLoadingThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    TraceHelper.instance.beginTraceWithResult("putOtherScreenFolderItems_" +
                            otherScreenFolderItemSize);
                    Logger.debug("LauncherLoadDataCollection", "putOtherScreenByteToCache putOtherScreenFolderItems start");
                    for (int i = 0; i < otherScreenFolderItemSize; i++) {
                        DataItem item = otherScreenFolderItems.valueAt(i);
                        if (item != null) {
                            IconCache.getInstance().putByteDataToCache(item.getContainer(),
                                    ComponentName.unflattenFromString(item.getIntent()), item.getIcon(), user,
                                    item.getTitle(), item.getAppVersion());
                        }
                    }
                    Logger.debug("LauncherLoadDataCollection", "putOtherScreenByteToCache putOtherScreenFolderItems end");
                    TraceHelper.instance.endTrace();
                }
            });
        }

        // Items in no known container are cached on AppExecutors.
        if (leftScreenItemSize > 0) {
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    TraceHelper.instance.beginTraceWithResult("putOtherScreenItem_" +
                            leftScreenItemSize);
                    Logger.debug("LauncherLoadDataCollection", "putOtherScreenByteToCache putOtherScreenItem start");
                    int currentPriority = Process.getThreadPriority(Process.myTid());
                    Logger.debug("LauncherLoadDataCollection", "putOtherScreenByteToCache currentPriority: " + currentPriority + ",tid:" + Process.myTid());
                    // Foreground priority is less urgent than the display priority used for
                    // first-screen items.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
                    for (int i = 0; i < leftScreenItemSize; i++) {
                        DataItem item = leftScreenItems.valueAt(i);
                        if (item != null) {
                            IconCache.getInstance().putByteDataToCache(item.getContainer(), ComponentName.unflattenFromString(item.getIntent()), item.getIcon(), user, item.getTitle(), item.getAppVersion());
                        }
                    }
                    Process.setThreadPriority(currentPriority);
                    Logger.debug("LauncherLoadDataCollection", "putOtherScreenByteToCache putOtherScreenItemSize end");
                    TraceHelper.instance.endTrace();
                }
            });
        }

    }
    /**
     * Reads every row of the current workspace table into dbItems and groups type 30, 31 and 10
     * items by first or other screen for icon caching. It then reads the drawer table to apply
     * per-item attributes and inserts drawer rows for activities the drawer table lacks. Any
     * exception stops the read and is logged, leaving the items already read in dbItems; both
     * cursors are closed in finally.
     */
    public final void readFromUri(Context context) {
        Uri drawerUri = TableManager.getDrawerTable().getUri();
        Uri locationUri = TableManager.getCurrentWorkspaceTable().getUri();
        Logger.debug("LauncherLoadDataCollection", "readFromUri-locationUri : " + locationUri);
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        LauncherAppsCompat2 mLauncherApps = LauncherAppsCompat2.getInstance(context);
        UserHandleCompat user = UserHandleCompat.getMyUser();
        // Both maps are editable copies. Drawer rows remove their components later: type 30 rows
        // remove from both copies, type 31 rows from the second. What remains afterwards is what
        // insertMissingAttributes adds.
        Map<ComponentName, LauncherActivityInfo> attributeDbItemCheckList = new HashMap<>(LauncherLoadManager.getInstance(context).getAllActivityInfos());
        Map<ComponentName, LauncherActivityInfo> attributeDbItemCloneCheckList = new HashMap<>(LauncherLoadManager.getInstance(context).getSystemActivities());
        // Snapshot of environment flags. Only isAppIconResChanged affects the loop, where it turns
        // off icon grouping; the others are only logged.
        boolean isThemeChanged = LauncherEnvironmentManager.getInstance().isThemeChanged();
        boolean isDensityDpiChanged = LauncherEnvironmentManager.getInstance().isDensityDpiChanged();
        boolean isRedrawThirdAppChange = LauncherEnvironmentManager.getInstance().isRedrawThirdAppChanged();
        boolean isAppIconResChanged = LauncherEnvironmentManager.getInstance().isAppIconResChanged();
        boolean isDeviceUpgrading = LauncherApplication.isDeviceUpgrading();
        Logger.debug("LauncherLoadDataCollection", "readFromUri attributeDbSize:" + attributeDbItemCheckList.size() +
                ",attributeDbCloneSize:" + attributeDbItemCloneCheckList.size() + ",mFirstScreenId:" + firstScreenId +
                ",isThemeChanged:" + isThemeChanged + ",isDensityDpiChanged:" + isDensityDpiChanged +
                ",isRedrawThirdAppChange:" + isRedrawThirdAppChange + ",isAppIconResChanged:" + isAppIconResChanged + ", isIsDeviceUpgrading:" + isDeviceUpgrading);

        // Second lookup source for type 30 rows; unlike the copies above, it is not edited here.
        ConcurrentHashMap<ComponentName, LauncherActivityInfo> hashMap = LauncherLoadManager.getInstance(context).getAllActivityInfos();
        Cursor cursor = null;
        Cursor attributeCursor = null;
        try {
            TraceHelper.instance.beginTraceWithResult("readFromUri-queryLocation");
            TraceHelper.instance.beginTraceWithResult("queryLocation");
            // Rows come back sorted by the screen column.
            cursor = cr.query(locationUri, null, null, null, "screen");
            TraceHelper.instance.endTrace();
            LongSparseArray<DataItem> firstScreenItems = new LongSparseArray<>();
            LongSparseArray<DataItem> otherScreenItems = new LongSparseArray<>();
            LongSparseArray<DataItem> firstScreenFolders = new LongSparseArray<>();
            LongSparseArray<DataItem> otherScreenFolders = new LongSparseArray<>();
            // activity, comp and dbItem are declared outside the loop and keep their values from
            // one row to the next unless a branch reassigns them.
            LauncherActivityInfo activity = null;
            ComponentName comp = null;
            DataItem dbItem = null;
            while (cursor != null && cursor.moveToNext()) {
                ContentValues value = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, value);
                // itemType and container are parsed from strings. A missing or non-numeric value
                // throws, and the outer catch then ends the whole read.
                String intent = value.getAsString("intent");
                int itemType = Integer.parseInt(value.getAsString("itemType"));
                long container = Long.parseLong(value.getAsString("container"));
                switch (itemType) {
                    // Type 30 rows have their intent checked against installed activities, then
                    // fall through to the shared case that builds the DataItem.
                    case 30:
                        if (intent != null) {
                            comp = ComponentName.unflattenFromString(intent);
                            activity = attributeDbItemCheckList.get(comp);
                        } else {
                            comp = null;
                        }
                        // This runs only when the copy has no activity for the component and the
                        // container is above -2000. It tries the live map first, then takes the
                        // package's launcher activity for this user if the package has exactly
                        // one. Example: an intent naming a missing activity, in a package that now
                        // has a single launcher activity, is rewritten to that activity's
                        // component.
                        if (activity == null && comp != null && container > -2000L) {
                            activity = hashMap.get(comp);
                            if (activity == null) {
                                List<LauncherActivityInfo> activityList = mLauncherApps.getActivityList(comp.getPackageName(),user);
                                if (activityList.size() == 1) {
                                    activity = activityList.get(0);
                                }
                            }
                            if (activity != null) {
                                // The value is rewritten before readLocationValues, so the
                                // DataItem carries the resolved component; the database row itself
                                // is not updated here.
                                value.put("intent", activity.getComponentName().flattenToString());
                                Logger.info2("LauncherLoadDataCollection", "old componentName: " + comp +
                                        ",new  componentName: " + activity.getComponentName());
                            }
                        }
                    // There is no break above, so type 30 continues here and every listed type is
                    // parsed the same way.
                    case 10:
                    case 36:
                    case 50:
                    case 62:
                    case 64:
                    case 20:
                    case 21:
                    case 31:
                    case 32:
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                        dbItem = new DataItem();
                        // When readLocationValues returns false, dbItem is set to null and the row
                        // is dropped.
                        boolean result = dbItem.readLocationValues(value);
                        if (!result) {
                            Logger.debug("LauncherLoadDataCollection", "find the illegal item.");
                            dbItem = null;
                        }
                        break;
                    default:
                        Logger.debug("LauncherLoadDataCollection", "default find illegal item.");
                        break;
                }
                if (dbItem != null) {
                    // Every accepted item goes into dbItems, whether or not it joins an icon group
                    // below.
                    dbItems.append(dbItem.getId(), dbItem);
                    Logger.debugRateLimited("LauncherLoadDataCollection",
                            "readFromUri itemType:" + dbItem.getItemType() + ",title:" + dbItem.getTitle()
                                    + ",dbItem.getScreen:" + dbItem.getScreen() + ",icon:" + (dbItem.getIcon() == null ? "null" : "not null"));
                    // When app icon resources have changed, no item is grouped, so this load
                    // caches no icon bytes.
                    boolean isPutCaChe = true;
                    if (isAppIconResChanged) {
                        isPutCaChe = false;
                    }
                    if (isPutCaChe) {
                        // Type 30 and 31 items go to one of the two app groups and type 10 items
                        // to one of the two container groups; other types join no group.
                        if (isFirstScreenApp(dbItem)) {
                            firstScreenItems.append(dbItem.getId(), dbItem);
                        } else if (isOtherScreenApp(dbItem)) {
                            otherScreenItems.append(dbItem.getId(), dbItem);
                        } else if (isFirstScreenWidget(dbItem)) {
                            firstScreenFolders.append(dbItem.getId(), dbItem);
                        } else if (isOtherScreenWidget(dbItem)) {
                            otherScreenFolders.append(dbItem.getId(), dbItem);
                        }
                    }
                    // A type 30 item with no stored icon bytes sets the load manager's needReload
                    // flag.
                    if (dbItem.getItemType() == 30
                            && dbItem.getIcon() == null) {
                        Context mContext = LauncherApplication.getInstance();
                        LauncherLoadManager loadManager = LauncherLoadManager.getInstance(mContext);
                        loadManager.needReload = true;
                    }
                }
            }
            TraceHelper.instance.endTrace();
            // Both caching calls only schedule work, so the read goes on while icons are stored.
            putOtherScreenToCache(otherScreenItems, firstScreenFolders, otherScreenFolders, user);
            putFirstScreenToCache(firstScreenItems, user);
            // When transfer reports no new layout, old widget info saved under restore_widget_info
            // goes back to the transfer manager if the list is not empty.
            if (!EasyTransferManager.getInstance().hasNewLayout()) {
                TraceHelper.instance.beginTraceWithResult("readFromUri-OldWidget");
                List<ItemInfo2> widgetInfo = EasyTransferManager.getInstance().getOldWidgetInfo("restore_widget_info");
                if (widgetInfo != null && !(widgetInfo.size() <= 0)) {
                    Logger.debug("LauncherLoadDataCollection", "easy transfer setOldWidgetInfo");
                    EasyTransferManager.getInstance().setWidgetList(widgetInfo);
                }
                TraceHelper.instance.endTrace();
            }

            // Same hand-off for cloud restore under the cloud_restore_widget_info key, but only
            // when no restore is in progress.
            if (!LauncherCloudManager.getInstance().isRestoring()) {
                List<ItemInfo2> widgetInfo = EasyTransferManager.getInstance().getOldWidgetInfo("cloud_restore_widget_info");
                if (widgetInfo != null && !(widgetInfo.size() <= 0)) {
                    Logger.debug("LauncherLoadDataCollection", "cloud back up setOldWidgetInfo");
                    LauncherCloudManager.getInstance().setLayoutList(widgetInfo);
                }
            }

            TraceHelper.instance.beginTraceWithResult("readFromUri-queryAttribute");
            // 查询抽屉表，进行item信息配置更新
            TraceHelper.instance.beginTraceWithResult("queryAttribute");
            // The drawer table is read only after dbItems is complete, because
            // getItemsByTypeAndIntent searches dbItems.
            attributeCursor = cr.query(drawerUri, null, null, null, null);
            TraceHelper.instance.endTrace();
            // Each drawer row is copied into ContentValues and handed to readAttributes on the
            // matching items.
            while (attributeCursor != null && attributeCursor.moveToNext()) {
                ContentValues value = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(attributeCursor, value);
                int itemType = Integer.parseInt(value.getAsString("itemType"));
                String componentNameString = value.getAsString("intent");
                ComponentName componentName = ComponentName.unflattenFromString(componentNameString);
                switch (itemType) {
                    // The cases fall through. Type 30 removes its component from both check maps
                    // and type 31 from the clone map. Types 30, 31, 32 and 50 all then apply the
                    // row to matching items.
                    case 30:
                        attributeDbItemCheckList.remove(componentName);
                        attributeDbItemCloneCheckList.remove(componentName);
                    case 31:
                        attributeDbItemCloneCheckList.remove(componentName);
                    case 32:
                    case 50:
                        // Items match on the same type and on exact string equality between the
                        // row's raw intent and the item's intent.
                        ArrayList<DataItem> items = getItemsByTypeAndIntent(itemType, componentNameString);
                        if (!items.isEmpty()) {
                            for (int i = 0; i < items.size(); i++) {
                                DataItem item = items.get(i);
                                if (item != null) {
                                    // A false result is only logged, and the item stays in
                                    // dbItems.
                                    boolean result = item.readAttributes(value);
                                    if (!result) {
                                        Logger.debug("LauncherLoadDataCollection", "attributeCursor find the illegal item.");
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        Logger.debug("LauncherLoadDataCollection", "attributeCursor default find illegal item.");
                        break;
                }
            }
            TraceHelper.instance.endTrace();
            TraceHelper.instance.beginTraceWithResult("readFromUri-check-Insert");
            // Entries the drawer rows did not remove are inserted: the first map as type 30, the
            // clone map as type 31.
            insertMissingAttributes(cr, attributeDbItemCheckList, 30);
            insertMissingAttributes(cr, attributeDbItemCloneCheckList, 31);
            TraceHelper.instance.endTrace();
        } catch (Exception e) {
            Logger.errorWithThrowable("LauncherLoadDataCollection", " getDBItemList,there has an Exception:", e);
        } finally {
            CommonUtils2.closeQuietly(cursor);
            CommonUtils2.closeQuietly(attributeCursor);
        }
    }

    /**
     * Inserts one drawer-table row for each map entry whose key and activity are both non-null.
     * Each row gets a fresh id from the drawer table, the activity label as title, rank 0, and
     * badge and shortcut settings looked up by package. An empty map inserts nothing.
     */
    public final void insertMissingAttributes(ContentResolver contentResolver,
                                         Map<ComponentName, LauncherActivityInfo> attributeDbItemCheckList, int itemType) {
        Logger.debug("LauncherLoadDataCollection", "checkNeedInsertAttributeTable attributeDbItemCheckList.size ="
                + attributeDbItemCheckList.size());
        if (attributeDbItemCheckList.size() > 0) {
            String componentNameString;
            DbTable table = TableManager.getDrawerTable();
            Set<ComponentName> tempKeys = attributeDbItemCheckList.keySet();
            for (ComponentName componentName : tempKeys) {
                LauncherActivityInfo activity = attributeDbItemCheckList.get(componentName);
                if (componentName != null && activity != null) {
                    // The stored intent comes from the activity's own component name, while the
                    // label, badge and shortcut lookups use the map key.
                    componentNameString = activity.getComponentName().flattenToString();
                    Logger.debug("LauncherLoadDataCollection", "checkNeedInsertAttributeTable componentName =" + componentNameString);
                    ContentValues values = new ContentValues();
                    values.remove("_id");
                    // A new id is drawn from the drawer table for every inserted row.
                    values.put("_id", table.generateNewItemId());
                    CharSequence title;
                    PackageManager pm = SystemServices.getPackageManager();
                    try {
                        // The label is loaded through PackageManager. If the activity is not
                        // found, the title falls back to empty and the row is still inserted.
                        title = pm.getActivityInfo(componentName, 786464).loadLabel(pm);
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.error("LauncherLoadDataCollection", "checkNeedInsertAttributeTable e =" + e.toString());
                        title = "";
                    }

                    if (itemType == 31) {
                        // Type 31 rows get the clone form of the title from CloneAppManager.
                        title = CloneAppManager.getInstance().getCloneTitle(title);
                    }
                    values.put("title", title.toString());
                    values.put("intent", componentNameString);
                    values.put("itemType", itemType);
                    values.put("rank", 0);
                    // hideNotification is stored as the inverse of the badge setting, so it is
                    // true when badges are off for the package; the second argument is true for
                    // type 31 rows.
                    values.put("hideNotification", !NotificationBadgeSwitchManager.getInstance().isShowBadge(componentName.getPackageName(), itemType == 31));
                    values.put("shortcutPermission", ShortcutAuthority.getInstance().getPermission(componentName.getPackageName()));
                    contentResolver.insert(table.getUri(), values);
                }
            }
        } else {
            Logger.debug("LauncherLoadDataCollection", "insetAttributeTable no need");
        }
    }


    /**
     * Clears both collections and sets both screen ids back to -1, so the next loadDbScreens picks
     * them again; the loading flag is left unchanged.
     */
    public void reset() {
        dbItems.clear();
        dbScreens.clear();
        firstScreenId = -1;
        secondScreenId = -1;
    }

    /**
     * Creates screens for folder contents. Items whose container is 0 or more are sorted by rank
     * and placed 16 to a screen in a 4 by 4 grid. New screens go into dbScreens and the hotseat
     * table, and each item's new position is written through a settings call. It returns early if
     * any screen already has a container of 0 or more, if no screen id is above -1, or if no such
     * items exist.
     */
    public final void addFolderScreens(Context context) {
        if (dbItems == null || dbScreens == null) {
            Logger.debug("LauncherLoadDataCollection", "addFolderScreen after createFolderScreenIfNeed 1 . mDataCollection == null ? " + (dbItems == null));
            return;
        }

        int page = -1;
        long maxScreenId = -1;
        for (ScreenInfo screen : dbScreens) {
            // A single screen with a container of 0 or more stops the method before anything
            // changes.
            if (screen.getContainer() >= 0) {
                Logger.debug("LauncherLoadDataCollection", "addFolderScreen after createFolderScreenIfNeed 1. has folder return");
                return;
            }
            // New container screens take their ids after the highest screen id.
            if (screen.getScreenId() > maxScreenId) {
                maxScreenId = screen.getScreenId();
                page = screen.getRank();
            }
        }

        // maxScreenId stays -1 only when dbScreens is empty or no screen id is above -1; then no
        // new id can be derived.
        if (maxScreenId == -1) {
            Logger.debug("LauncherLoadDataCollection", "addFolderScreen after createFolderScreenIfNeed 1. maxScreenId");
            return;
        }

        //key为存有文件夹内应用的screen的id，value为该screen上文件夹内的应用数量
        Map<Long, Integer> screenFolderItemNumMap = new HashMap<>();

        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();

        ArrayList<DataItem> items = new ArrayList<>();
        for (int i = 0; i < dbItems.size(); i++) {
            DataItem item = dbItems.valueAt(i);
            // Only items inside a container with a non-negative id are laid out; items in negative
            // containers are skipped.
            if (item.getContainer() >= 0) {
                items.add(item);
            }
        }

        Logger.debug("LauncherLoadDataCollection", "addFolderScreen after createFolderScreenIfNeed 1. sort :" + items.size());

        if (items.size() <= 0) {
            return;
        }

        // Rank order sets the fill order, so lower-rank items get the earlier cells and screens.
        items.sort((o1, o2) -> compareItemsByOrder(o1, o2));

        for (DataItem item : items) {
            // Takes the highest-rank screen made so far for this item's container, if any.
            ScreenInfo needCreateScreen = findFolderScreen(dbScreens, item.getContainer());
            long screenId = 0;
            // A new screen is needed when the container has none yet, or when its current screen
            // already holds 16 items counted in this pass. Example: the 17th item of one folder
            // finds a count of 16, starts a new screen and takes cell 0,0 there.
            if (needCreateScreen == null
                    || screenFolderItemNumMap.get(needCreateScreen.getScreenId()) != null
                    && screenFolderItemNumMap.get(needCreateScreen.getScreenId()) >= 16) {
                needCreateScreen = new ScreenInfo();
                // The rank is one past the container's highest screen rank, so the first screen of
                // a container gets rank 0.
                needCreateScreen.setRank(getMaxScreenOrder(dbScreens, item.getContainer()) + 1);
                // Ids count up from the highest screen id seen. Example: with screen ids up to 12,
                // the next two new screens get 13 and 14.
                screenId = maxScreenId + 1;
                maxScreenId = screenId;

                needCreateScreen.setId(screenId);
                needCreateScreen.setContainer(item.getContainer());
                // The screen is added to dbScreens at once so findFolderScreen and
                // getMaxScreenOrder see it for later items.
                dbScreens.add(needCreateScreen);

                ContentValues values = new ContentValues();
                needCreateScreen.writeToValues(values);
                Uri uri = TableManager.getCurrentHotseatTable().getUri();
                // The new screen is saved into the hotseat table, the same table loadDbScreens
                // reads.
                contentResolver.insert(uri, values);

                Logger.debug("LauncherLoadDataCollection", "addFolderScreen after createFolderScreenIfNeed 2." + needCreateScreen);
            }
            screenId = needCreateScreen.getScreenId();

            Integer num = screenFolderItemNumMap.get(screenId);
            if (num == null) {
                num = 0;
            }
            // num is this item's 1-based slot on its screen.
            num++;
            screenFolderItemNumMap.put(screenId, num);

            // The screen id is narrowed to int for the item's screen field.
            item.setScreen((int) screenId);
            // Four columns per row. Example: slot 6 gives cellX 1 and cellY 1, and slot 16 gives
            // cellX 3 and cellY 3.
            item.setCellX((num - 1) % 4);
            item.setCellY((num - 1) / 4);

            Bundle bundle = new Bundle();
            bundle.putString("screen", String.valueOf(item.getScreen()));
            bundle.putString("cellX", String.valueOf(item.getCellX()));
            bundle.putString("cellY", String.valueOf(item.getCellY()));
            // The new screen and cell are sent as strings, keyed by the item id, through the
            // update_location_column settings call.
            SettingsProviderCall.callSettingsExtended(contentResolver, "update_location_column", String.valueOf(item.getId()), bundle);
        }
    }

    /**
     * Returns the container's screen with the highest rank, or null if it has none; on equal ranks
     * the earlier screen in the list wins.
     */
    public final ScreenInfo findFolderScreen(@NonNull ArrayList<ScreenInfo> screenInfos, long container) {
        ScreenInfo folderBestScreen = null;
        for (ScreenInfo screen : screenInfos) {
            if (screen.getContainer() == container
                    && (folderBestScreen == null || folderBestScreen.getRank() < screen.getRank())) {
                folderBestScreen = screen;
            }
        }
        return folderBestScreen;
    }

    /**
     * Highest rank among the container's screens, or -1 if it has none.
     */
    public final int getMaxScreenOrder(@NonNull ArrayList<ScreenInfo> screenInfos, long container) {
        int maxOrder = -1;
        for (ScreenInfo screen : screenInfos) {
            if (screen.getContainer() == container && screen.getRank() > maxOrder) {
                maxOrder = screen.getRank();
            }
        }
        return maxOrder;
    }


    /**
     * Same as reloadAll.
     */
    public void reload() {
        reloadAll();
    }

    /**
     * Collects the direct children of folderId, leaving out types 10, 20, 21 and 32. When both
     * flags are true it returns an empty map; otherwise the flags do not change the result.
     */
    public final LongSparseArray<DataItem> getItemsInFolder(long folderId, boolean autoRemoveWidgets, boolean hideNotify) {
        LongSparseArray<DataItem> map = new LongSparseArray<>();
        int dbItemSize = 0;
        if (autoRemoveWidgets && hideNotify) {
            return map;
        }
        dbItemSize = dbItems.size();
        for (int i = 0; i < dbItemSize; i++) {
            DataItem item = dbItems.valueAt(i);
            if (item.getItemType() != 21
                    && item.getItemType() != 20
                    && item.getItemType() != 10
                    && item.getContainer() == folderId) {
                if (item.getItemType() == 32) {
                    continue;
                }
                map.append(item.getId(), item);
            }
        }
        return map;
    }

    /**
     * Needs an exact type match and string equality of the intent, so intent must not be null.
     * Returns an empty list when nothing matches.
     */
    public final ArrayList<DataItem> getItemsByTypeAndIntent(int itemType, String intent) {
        ArrayList<DataItem> items = new ArrayList<>();
        for (int i = 0; i < dbItems.size(); i++) {
            DataItem item = dbItems.valueAt(i);
            if (item.getItemType() == itemType && intent.equals(item.getIntent())) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Builds one id-keyed map for a screen selection. Type 0 is the first screen plus
     * getHiddenItems, 1 is every other screen plus getCopilotItems, and 2 is every screen; any
     * other value selects no screen. Items from the container chosen by readWholeScreen are always
     * added: -101 when true, -107 when false. putAll overwrites by id, so an item reached twice
     * appears once.
     */
    public LongSparseArray<DataItem> getItemsByScreenType(int screenType,
            boolean autoRemoveWidgets, boolean hideNotify, boolean readWholeScreen) {
        LongSparseArray<DataItem> map = new LongSparseArray<>();
        ArrayList<Long> ScreenIds = new ArrayList<>();
        switch (screenType) {
            case 0:
                ScreenIds.add(firstScreenId);
                break;
            case 1:
                for (ScreenInfo screen : dbScreens) {
                    if (screen.getScreenId() != firstScreenId) {
                        ScreenIds.add(screen.getScreenId());
                    }
                }

                map.putAll(getCopilotItems());
                break;
            case 2:
                for (ScreenInfo screen : dbScreens) {
                    ScreenIds.add(screen.getScreenId());
                }
                break;
        }
        ScreenIds.forEach(screenId -> {
            map.putAll(getItemsOnScreen(screenId, autoRemoveWidgets, hideNotify));
        });

        if (screenType == 0) {
            map.putAll(getHiddenItems());
        }

        if (readWholeScreen) {
            map.putAll(getItemsInSpecialContainer(autoRemoveWidgets, hideNotify));
        }else {
            map.putAll(getItemsInDesktopContainer(autoRemoveWidgets, hideNotify));
        }

        return map;
    }


    /**
     * Collects items placed directly on screenId under container -100. Type 10 items are always
     * kept. With autoRemoveWidgets false every other item passes. With it true, hideNotify keeps
     * only types 20, 21, 32 and 50, and otherwise every type except 32 passes. Children of type 10
     * and type 36 items found here are added afterwards.
     */
    public final LongSparseArray<DataItem> getItemsOnScreen(long screenId, boolean autoRemoveWidgets, boolean hideNotify) {
        LongSparseArray<DataItem> map = new LongSparseArray();
        ArrayList<DataItem> containers = new ArrayList<>();
        ArrayList<DataItem> folderItems = new ArrayList<>();
        int item_size = 0;
        item_size = dbItems.size();
        for (int i = 0; i < item_size; i++) {
            DataItem item = dbItems.valueAt(i);
            if (item.getScreen() == screenId
                    && item.getContainer() == -100L) {
                if (item.getItemType() == 10) {
                    containers.add(item);
                    map.append(item.getId(), item);
                } else if (!autoRemoveWidgets || (hideNotify
                        ? item.getItemType() == 21 || item.getItemType() == 20 || item.getItemType() == 32 || item.getItemType() == 50
                        : item.getItemType() != 32)) {
                    // Only type 36 items that pass the filter have their folder contents added
                    // below.
                    if (item.getItemType() == 36) {
                        folderItems.add(item);
                    }
                    map.append(item.getId(), item);
                }
            }
        }
        // Containers are expanded first because getItemsInContainer appends type 36 children to
        // folderItems, and the next loop expands those too.
        for (DataItem container : containers) {
            map.putAll(getItemsInContainer(container.getId(), autoRemoveWidgets, hideNotify, folderItems));
        }
        for (DataItem folderItem : folderItems) {
            map.putAll(getItemsInFolder(folderItem.getId(), autoRemoveWidgets, hideNotify));
        }
        return map;
    }

    public ArrayList<ScreenInfo> getDbScreens() {
        return dbScreens;
    }

    public long getFirstScreenId() {
        return firstScreenId;
    }

    /**
     * Returns the direct children of containerId that pass the same flag filter as
     * getItemsOnScreen, and appends each type 36 child to folders as a side effect. A negative id
     * returns an empty map.
     */
    public final LongSparseArray<DataItem> getItemsInContainer(long containerId, boolean autoRemoveWidgets, boolean hideNotify, ArrayList<DataItem> folders) {
        LongSparseArray<DataItem> itemSparseArray = new LongSparseArray();
        if (containerId < 0) {
            return itemSparseArray;
        }

        int item_size = 0;
        item_size = dbItems.size();
        for (int i = 0; i < item_size; i++) {
            DataItem item = dbItems.valueAt(i);
            if (item.getContainer() == containerId && (!autoRemoveWidgets || (hideNotify
                    ? item.getItemType() == 32 || item.getItemType() == 20 || item.getItemType() == 50 || item.getItemType() == 21
                    : item.getItemType() != 32))) {
                itemSparseArray.append(item.getId(), item);
                if (item.getItemType() == 36) {
                    folders.add(item);
                }
            }
        }
        return itemSparseArray;
    }

    /**
     * Returns, in a new VersionedList and in dbScreens order, the screens whose container equals
     * folderId.
     */
    public VersionedList<ScreenInfo> getFolderScreens(long folderId) {
        VersionedList<ScreenInfo> mScreenInfoList = new VersionedList<>();
        for (ScreenInfo folderInfo : dbScreens) {
            if (folderInfo.getContainer() == folderId) {
                mScreenInfoList.add(folderInfo);
            }
        }
        Logger.debug("LauncherLoadDataCollection", "getFolderScreen folderId:" + folderId + ",screenInfosSize:" + mScreenInfoList.size());
        return mScreenInfoList;
    }

    /**
     * Collects items directly in container -101 and expands their type 10 and type 36 items. Here
     * type 10 and type 36 items are kept whatever the flags, and the filter looks only at type 32:
     * with autoRemoveWidgets true, hideNotify keeps only type 32, and otherwise type 32 is
     * dropped.
     */
    public final LongSparseArray<DataItem> getItemsInSpecialContainer(boolean autoRemoveWidgets, boolean hideNotify) {
        LongSparseArray<DataItem> itemSparseArray = new LongSparseArray();
        ArrayList<DataItem> containers = new ArrayList<>();
        ArrayList<DataItem> folderItems = new ArrayList<>();
        int item_size = 0;
        item_size = dbItems.size();
        for (int i = 0; i < item_size; i++) {
            DataItem item = dbItems.valueAt(i);
            if (item.getContainer() == -101L) {
                if (item.getItemType() == 10) {
                    containers.add(item);
                    itemSparseArray.append(item.getId(), item);
                } else if (item.getItemType() == 36) {
                    folderItems.add(item);
                    itemSparseArray.append(item.getId(), item);
                } else if (!autoRemoveWidgets || (hideNotify ? item.getItemType() == 32 : item.getItemType() != 32)) {
                    itemSparseArray.append(item.getId(), item);
                }
            }
        }
        for (DataItem container : containers) {
            itemSparseArray.putAll(getItemsInContainer(container.getId(), autoRemoveWidgets, hideNotify, folderItems));
        }
        for (DataItem folderItem : folderItems) {
            itemSparseArray.putAll(getItemsInFolder(folderItem.getId(), autoRemoveWidgets, hideNotify));
        }
        return itemSparseArray;
    }

    /**
     * Collects items directly in container -107 and expands their type 10 and type 36 items. With
     * autoRemoveWidgets true, hideNotify keeps only types 20, 21, 32 and 50, and otherwise exactly
     * those four are dropped; type 10 items always stay.
     */
    public final LongSparseArray<DataItem> getItemsInDesktopContainer(boolean autoRemoveWidgets, boolean hideNotify) {
        LongSparseArray<DataItem> itemSparseArray = new LongSparseArray<>();
        ArrayList<DataItem> containers = new ArrayList<>();
        ArrayList<DataItem> folderItems = new ArrayList<>();
        int item_size = dbItems.size();
        for (int i = 0; i < item_size; i++) {
            DataItem item = dbItems.valueAt(i);
            if (item.getContainer() == -107L) {
                if (item.getItemType() == 10) {
                    containers.add(item);
                    itemSparseArray.append(item.getId(), item);
                } else if (!autoRemoveWidgets || (hideNotify
                        ? item.getItemType() == 21 || item.getItemType() == 20 || item.getItemType() == 32 || item.getItemType() == 50
                        : item.getItemType() != 21 && item.getItemType() != 20 && item.getItemType() != 32
                                && item.getItemType() != 50)) {
                    if (item.getItemType() == 36) {
                        folderItems.add(item);
                    }
                    itemSparseArray.append(item.getId(), item);
                }
            }
        }
        for (DataItem container : containers) {
            itemSparseArray.putAll(getItemsInContainer(container.getId(), autoRemoveWidgets, hideNotify, folderItems));
        }
        for (DataItem folderItem : folderItems) {
            itemSparseArray.putAll(getItemsInFolder(folderItem.getId(), autoRemoveWidgets, hideNotify));
        }
        return itemSparseArray;
    }

    /**
     * Returns nothing unless isCopilotEnabled reports true. Otherwise it returns the type 30 items
     * under container -100 with negative cellX and cellY whose intent package equals a fixed
     * package name. An exception is logged, and the items found before it are returned.
     */
    public final LongSparseArray<DataItem> getCopilotItems() {
        if (!LauncherEnvironmentManager.getInstance().isCopilotEnabled()) {
            return new LongSparseArray<>();
        }
        LongSparseArray<DataItem> map = new LongSparseArray<>();
        try {
            int item_size = dbItems.size();
            for (int i = 0; i < item_size; i++) {
                DataItem item = dbItems.valueAt(i);
                // The intent is parsed twice; the null check on the first parse stops the second
                // from being dereferenced when parsing fails.
                if (item.getCellX() < 0
                        && item.getCellY() < 0
                        && item.getItemType() == 30
                        && item.getContainer() == -100L
                        && item.getIntent() != null && ComponentName.unflattenFromString(item.getIntent()) != null
                        && "com.vivo.ai.copilot".equals(ComponentName.unflattenFromString(item.getIntent()).getPackageName())) {
                    map.append(item.getId(), item);
                }
            }
        } catch (Exception e) {
            Logger.error("LauncherLoadDataCollection", "getUndefineCopilotIcon error " + e);
        }
        return map;
    }

    /**
     * Returns every item under container -100 with type 62 or 64, on any screen.
     */
    public final LongSparseArray<DataItem> getHiddenItems() {
        LongSparseArray<DataItem> items = new LongSparseArray<>();
        int dbItemSize = dbItems.size();
        for (int i = 0; i < dbItemSize; i++) {
            DataItem item = dbItems.valueAt(i);
            if (item.getContainer() != -100L || (item.getItemType() != 64 && item.getItemType() != 62)) {
                continue;
            }
            items.append(item.getId(), item);
        }
        return items;
    }
    /**
     * Reloads everything when no screens are loaded or SimpleControllerManager reports the
     * database uri has changed; otherwise the current data stays.
     */
    public void refreshIfNeeded() {
        TraceHelper.instance.beginTraceWithResult("LauncherLoadDataCollection");
        boolean isSameDbUri = SimpleControllerManager.getInstance().isSameDbUri();
        Logger.debug("LauncherLoadDataCollection", "mDBScreens:" + dbScreens.isEmpty() + " isSameDBUri:" + isSameDbUri);
        if (dbScreens.isEmpty() || !isSameDbUri) {
            reloadAll();
        }
        TraceHelper.instance.endTrace();
    }

    /**
     * Replaces dbScreens with the hotseat table's rows sorted by rank and records that table's uri
     * on the load manager. It picks firstScreenId and secondScreenId while firstScreenId is -1,
     * and creates one screen when the table is empty. A null context leaves dbScreens empty. On an
     * exception the favorites uri is set back to null and the error is logged.
     */
    public final void loadDbScreens(Context context) {
        dbScreens.clear();
        if (context == null) {
            if (Logger.isLoggable) {
                Logger.warn("LauncherLoadDataCollection", " getDBScreenList,but context is null,so return a null list.");
            }
            return;
        }
        Uri uri = TableManager.getCurrentHotseatTable().getUri();
        // Screen style is set to 2 or 1 from isScreenStyleTwo before any screen is read.
        LauncherEnvironmentManager.getInstance().setScreenStyle(LauncherEnvironmentManager.getInstance().isScreenStyleTwo() ? 2 : 1);

        LauncherLoadManager loadManager = LauncherLoadManager.getInstance(context);
        loadManager.setFavoritesUri(uri);
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        Logger.debug("LauncherLoadDataCollection", "initDBScreenList uri:" + uri);

        Cursor cursor = null;
        try {
            TraceHelper.instance.beginTraceWithResult("initDBScreenList-query");
            // The query orders by screen_order, and the sort below orders again by rank.
            cursor = cr.query(uri, null, null, null, "screen_order");
            while (cursor != null && cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                ScreenInfo screenInfo = new ScreenInfo();
                screenInfo.readFromValues(values);
                dbScreens.add(screenInfo);
            }
            dbScreens.sort((o1, o2) -> compareScreensByOrder(o1, o2));
            if (Logger.isLoggable) {
                Logger.debug("LauncherLoadDataCollection", "getDBScreenList read from db screen:" + dbScreens.size()
                        + ":" + TableManager.getCurrentHotseatTable().getTableName());
                for (ScreenInfo screenInfo : dbScreens) {
                    Logger.debug("LauncherLoadDataCollection", "getDBScreenList read from db screen:" + screenInfo);
                }
            }
            TraceHelper.instance.endTrace();
            // The trace label records the row count, or -1 when there is no cursor, and the number
            // of screens.
            String desc = "cursor_" + ((cursor != null) ? String.valueOf(cursor.getCount()) : "-1") + "_screen_" + dbScreens.size();
            TraceHelper.instance.beginTraceWithResult("initDBScreenList-update_" + desc);
            // Only the first two screens in rank order whose container is -100 or -999 are taken,
            // and the loop stops after the second. Example: ranks 0, 1 and 2 with containers -100,
            // 5 and -999 give first as rank 0's id and second as rank 2's id.
            if (firstScreenId == -1) {
                for (ScreenInfo screen : dbScreens) {
                    if (screen.getContainer() == -100L || screen.getContainer() == -999L) {
                        if (firstScreenId == -1) {
                            firstScreenId = screen.getScreenId();
                            Logger.debug("LauncherLoadDataCollection", " getDBScreenList ScreenId ,mFirstScreenId:" + firstScreenId);
                        } else if (secondScreenId == -1) {
                            secondScreenId = screen.getScreenId();
                            Logger.debug("LauncherLoadDataCollection", " getDBScreenList ScreenId ,mSecondScreenId:" + secondScreenId);
                            break;
                        }
                    }
                }
            }
            // An empty table gets one new screen. Its id comes from the generate_new_screen_id
            // settings call and becomes firstScreenId. The ScreenInfo is built with that id and 0,
            // added to dbScreens and saved through ItemDatabaseManager.
            if (cursor != null && cursor.getCount() == 0) {

                firstScreenId = SettingsProviderCall.callSettings(context.getContentResolver(),
                        "generate_new_screen_id").getLong("value");
                ScreenInfo screen = new ScreenInfo(firstScreenId, 0);
                dbScreens.add(screen);
                ItemDatabaseManager.addWorkspaceScreenToDatabaseStatic(context, screen);
            }
            TraceHelper.instance.endTrace();
        } catch (Exception e) {
            LauncherLoadManager.getInstance(context).setFavoritesUri(null);
            Logger.errorWithThrowable("LauncherLoadDataCollection", " getDBScreenList,there has an Exception:", e);
        } finally {
            CommonUtils2.closeQuietly(cursor);
        }
    }


    /**
     * Full reload: reset, then screens, then items, with loading true the whole time. Screens must
     * come first because readFromUri groups items by firstScreenId and addFolderScreens reads
     * dbScreens.
     */
    public void reloadAll() {
        loading = true;
        reset();
        LauncherApplication mContext = LauncherApplication.getInstance();
        loadDbScreens(mContext);
        loadDbItems(mContext);
        loading = false;
    }

    /**
     * Clears dbItems, refills it with readFromUri, then runs addFolderScreens. addFolderScreens
     * reads dbScreens, so loadDbScreens must already have run. A null context leaves dbItems
     * empty.
     */
    public final void loadDbItems(Context context) {
        dbItems.clear();
        if (context == null) {
            if (Logger.isLoggable) {
                Logger.warn("LauncherLoadDataCollection", " getDBItemList,but context is null,so return a null list.");
            }
            return;
        }
        readFromUri(context);
        addFolderScreens(context);
    }

    /**
     * True for type 30 or 31 items on the first screen or in container -101; any other type gives
     * false.
     */
    public final boolean isFirstScreenApp(DataItem item) {
        if (item.getItemType() == 30
                || item.getItemType() == 31) {
            return item.getScreen() == firstScreenId || item.getContainer() == (long) -101;
        }
        return false;
    }

    /**
     * Type 10 counterpart of isFirstScreenApp; readFromUri collects these as first-screen
     * containers.
     */
    public final boolean isFirstScreenWidget(DataItem item) {
        if (item.getItemType() == 10) {
            return item.getScreen() == firstScreenId || item.getContainer() == (long) -101;
        }
        return false;
    }

}

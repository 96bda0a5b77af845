/*
 * Keeps alternate copies of shortcut items in step across the launcher's workspace tables.
 * addUndefineItem turns a type 40 or 41 item into a type 62 or 64 copy. It inserts that copy, with
 * an id from each target table, into the current desktop's opposite-style table and, when
 * double-desktop data exists, into both tables of the other desktop. removeUndefineShortcuts
 * deletes rows with a matching intent from that same set of tables. prepareUndefineItems reverses
 * the type mapping for items of the current table. Database scans and deletes run as Runnables on
 * the loader thread, so they finish after the calling method returns.
 */
package com.evmerel.launcher2.data.info;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;

import app.collection.VersionedList;
import app.deform.DoubleDesktopManager;
import app.launcher.DataWorkerThread;
import app.launcher.LauncherModel;
import app.launcher.debug.DataItem;
import app.workspace.table.DbTable;
import app.workspace.table.LocationTable;
import app.workspace.table.LocationTable2;
import app.workspace.table.TableManager;
import log2.Logger;
import app.util3.CommonUtils2;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;

import java.util.ArrayList;
import java.util.HashMap;

public final class UndefineItemInfoManager {
    private static final String TAG = "UndefineItemInfo";
    /**
     * Published through double-checked locking in getInstance. Being volatile means a thread that
     * reads a non-null value also sees the fully constructed instance.
     */
    public static volatile UndefineItemInfoManager instance = null;

    /**
     * 单例
     */
    public static UndefineItemInfoManager getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from creating two instances. The lock object
        // is the LauncherEnvironmentManager class, so it is shared with any other code
        // synchronizing on that class.
        if (null == instance) {
            synchronized (LauncherEnvironmentManager.class) {
                if (null == instance) {
                    instance = new UndefineItemInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加到集合
     * @param itemInfo itemInfo
     * @param tableName 当前桌面
     */
    public final void addToCollection(ItemInfo2 itemInfo, String tableName) {
        Logger.debug(TAG, "addSelfToCollection: itemInfo= " + itemInfo + "; tableName= " + tableName);
        LauncherModel launcherModel = LauncherModel.getInstance(LauncherApplication.getInstance());
        // A null tableName leaves the call as a log line only; otherwise the item is handed to
        // LauncherModel for that table.
        if (null != tableName) {
            launcherModel.addItemToTable(itemInfo, tableName);
        }
    }

    /**
     * 检查已隐藏应用的快捷方式是否存在，如果存在，则删除。
     */
    public void removeHiddenAppShortcuts() {
        // The scan and deletes run later on the loader thread, so callers cannot rely on the rows
        // being gone when this method returns.
        DataWorkerThread.getInstance().runOnLoaderThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "checkDataBase start");
                // Cache keys are compared against package name plus item type. An empty cache
                // means nothing can match, so the database is not queried.
                HashMap<?, ?> hideAppList = HideAppsManager.getInstance().getHideAppsCache();
                if (hideAppList.isEmpty()) {
                    Logger.debug(TAG, "checkDataBase: hideAppList is empty");
                    return;
                }

                ContentResolver resolver = LauncherApplication.getInstance().getContentResolver();
                if (resolver == null) {
                    return;
                }

                Cursor cursor = null;
                try {
                    // Only the table from getJanWorkspaceTable is scanned, and every row is read
                    // because no selection is given.
                    final Uri contentUri = TableManager.getJanWorkspaceTable().getContentUri();
                    cursor = resolver.query(contentUri, null, null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent;
                    // the catch below logs it and no row is removed.
                    final int intentIndex = cursor.getColumnIndexOrThrow("intent");
                    final int itemTypeIndex = cursor.getColumnIndexOrThrow("itemType");
                    final int idIndex = cursor.getColumnIndexOrThrow("_id");
                    while (cursor.moveToNext()) {
                        final String intentDescription = cursor.getString(intentIndex);
                        final int itemType = cursor.getInt(itemTypeIndex);
                        final int id = cursor.getInt(idIndex);
                        if (intentDescription != null) {
                            // unflattenFromString returns null when the stored text is not in
                            // package/class form, and such rows are skipped.
                            ComponentName cn = ComponentName.unflattenFromString(intentDescription);
                            // The lookup key is the package name with the item type appended as
                            // digits, so package a.b and type 40 give a.b40. A hidden entry
                            // therefore matches only rows of the same type.
                            String temPackageName = cn == null ? null : cn.getPackageName() + itemType;
                            if (temPackageName != null && hideAppList.containsKey(temPackageName)) {
                                // Each match is deleted by id while the cursor stays open. An
                                // exception stops the scan, but rows already deleted stay deleted.
                                resolver.delete(TableManager.getJanWorkspaceTable().getUriForId(id), null, null);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "checkDataBase err :" + e);
                } finally {
                    // Runs on every exit from the try, including the early return for a null
                    // cursor and the path after an exception.
                    LauncherUtilities.closeQuietly(cursor);
                }
            }
        });
    }

    /**
     * 创建ID
     * @param tableName tableName
     * @return id
     */
    public long createId(String tableName) {
        // Only a location table allocates ids here; any other table or an unknown name throws
        // IllegalArgumentException.
        DbTable dbTable = TableManager.findTableByName(tableName);
        if (!(dbTable instanceof LocationTable2)) {
            throw new IllegalArgumentException();
        }
        long id = dbTable.generateNewItemId();
        Logger.debug(TAG, "createID tableName= " + tableName + "; id= " + id);
        return id;
    }

    /**
     * 从集合中删除
     *
     * @param itemInfo itemInfo
     * @param tableName 当前桌面
     */
    public final void deleteFromCollection(ItemInfo2 itemInfo, String tableName) {
        Logger.debug(TAG, "deleteSelfToCollection: itemInfo= " + itemInfo + "; tableName= " + tableName);
        LauncherModel launcherModel = LauncherModel.getInstance(LauncherApplication.getInstance());

        if (null != tableName) {
            launcherModel.deleteItemFromTable(itemInfo, tableName);
        }
    }

    /**
     * 根据intent在tableName中删除shotcut项目
     * @param tableName 当前桌面
     * @param intent intent
     */
    public final void deleteShortcuts(final String tableName, final String intent, final Context context) {
        // Runs later on the loader thread, using the final tableName, intent and context captured
        // by the Runnable.
        DataWorkerThread.getInstance().runOnLoaderThread(new Runnable() {
            public void run() {
                DbTable dbTable = TableManager.findTableByName(tableName);
                // A table that is not a LocationTable is ignored silently, and so is a null result
                // for an unknown name, since instanceof is false for null.
                if (!(dbTable instanceof LocationTable)) {
                    return;
                }
                LocationTable table = (LocationTable) dbTable;
                DataItem item = null;
                Uri uri = dbTable.getContentUri();
                ContentResolver cr = context.getApplicationContext().getContentResolver();
                ArrayList<DataItem> itemsList = new ArrayList<DataItem>();
                Cursor cur = null;

                try {
                    String whereCondition = "intent = ?";
                    // The selection matches the intent column exactly against the given string.
                    cur = cr.query(uri, null, whereCondition, new String[]{intent}, null);
                    while (cur != null && cur.moveToNext()) {
                        ContentValues valuestem = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cur, valuestem);
                        Integer itemType = valuestem.getAsInteger("itemType");
                        // Only rows of types 40, 41, 62 and 64 are collected; rows with the same
                        // intent but another type are kept.
                        if (itemType != 40
                                && itemType != 41
                                && itemType != 62
                                && itemType != 64) {
                            Logger.debug(TAG, "find item but not shortcut.");
                            continue;
                        }
                        item = new DataItem();
                        // Rows whose values readLocationValues rejects are left in the table.
                        if (item.readLocationValues(valuestem)) {
                            itemsList.add(item);
                        }
                    }
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, " getDBItemList,there has an Exception:", e);
                } finally {
                    CommonUtils2.closeQuietly(cur);
                }

                // Deletes happen only after the cursor is closed, one row at a time by id. If the
                // query failed partway, only the rows read before the failure are deleted.
                for (DataItem itemres : itemsList) {
                    int result = cr.delete(table.getUriForId(itemres.getId()), null, null);
                    Logger.debug(TAG, "deleteShortcuts: " + itemres + "; tableName= " + tableName + "; result= " + result);
                }
            }
        });
    }

    /**
     * 获取当前桌面
     * @return tableName
     */
    public final String getCurrentTableName() {
        // This is the table that prepareUndefineItems deletes restored items from.
        return TableManager.getCurrentWorkspaceTable().getTableName();
    }

    /**
     * 获取tableNum对应桌面另一种LauncherStyle的表名
     */
    public final String getOtherLauncherStyleTableName(int tableNum) {
        int launcherStyle = LauncherEnvironmentManager.getInstance().getLauncherStyle(tableNum);
        // For styles 0 and 1, 1 - launcherStyle swaps them, so style 0 on desktop 1 selects the
        // style-1 table of desktop 1.
        String tableName = TableManager.findWorkspaceTable(1 - launcherStyle, tableNum).getTableName();
        Logger.debug(TAG, "getOtherLauncherStyleTableNameInTableNum tableName= " + tableName + "; tableNum= " + tableNum);
        return tableName;
    }

    /**
     * 获取tableNum对应桌面当前LauncherStyle的表名
     */
    public final String getOtherTableName(int tableNum) {
        int launcherStyle = LauncherEnvironmentManager.getInstance().getLauncherStyle(tableNum);
        // Unlike getOtherLauncherStyleTableName, this keeps the desktop's own style. Callers pass
        // the other desktop's index to get that desktop's table in its current style.
        String tableName = TableManager.findWorkspaceTable(launcherStyle, tableNum).getTableName();
        Logger.debug(TAG, "getOtherTableNum tableName= " + tableName + "; tableNum= " + tableNum);
        return tableName;
    }

    /**
     * 获取不定义item
     * @param itemInfo info
     * @return 不定义item
     */
    public ItemInfo2 getUndefineItem(ItemInfo2 itemInfo) {
        ItemInfo2 newItemInfo = null;
        if (null != itemInfo) {
            // Only types 40 and 41 produce a copy, as 62 and 64. Any other type, or a null item,
            // returns null, and addUndefineItem then adds nothing. The cast throws
            // ClassCastException if an item of these types is not a ShortcutItemInfo.
            switch (itemInfo.getType()) {
                case 40: {
                    // setItemType is applied to the new object from the copy constructor, not to
                    // the argument.
                    newItemInfo = new ShortcutItemInfo((ShortcutItemInfo) itemInfo);
                    newItemInfo.setItemType(62);
                    break;
                }
                case 41: {
                    newItemInfo = new ShortcutItemInfo((ShortcutItemInfo) itemInfo);
                    newItemInfo.setItemType(64);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        Logger.debug(TAG, "getUndefineItem newItemInfo: " + newItemInfo + "; itemInfo= " + itemInfo);
        return newItemInfo;
    }

    /**
     * 准备数据，把不确定属性的item恢复为普通类型。
     * @param list list
     * @return set of item
     */
    public VersionedList<ItemInfo2> prepareUndefineItems(ArrayList<ItemInfo2> list) {
        // A null list returns null rather than an empty list.
        if (null == list) {
            return null;
        } else {
            VersionedList<ItemInfo2> undefineItemList = new VersionedList<ItemInfo2>();
            new HashMap<>();
            new ArrayList<>();
            // Read once, so every restored item is removed from the same table.
            String tableName = getCurrentTableName();
            try {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    ItemInfo2 itemInfo = list.get(i);
                    if (itemInfo != null) {
                        ItemInfo2 newItemInfo = null;
                        // The reverse of getUndefineItem: 62 becomes 40 and 64 becomes 41. Items
                        // of any other type are left out of the result.
                        switch (itemInfo.getType()) {
                            case 62 : {
                                // The item is changed in place, not copied. The type is reset
                                // before deleteFromCollection, so LauncherModel receives the item
                                // with its restored type.
                                newItemInfo = itemInfo;
                                newItemInfo.setItemType(40);
                                deleteFromCollection(newItemInfo, tableName);
                                break;
                            }
                            case 64 : {
                                newItemInfo = itemInfo;
                                newItemInfo.setItemType(41);
                                deleteFromCollection(newItemInfo, tableName);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        if (null != newItemInfo) {
                            // The stored id is replaced with -1 while the sequence is kept, so id
                            // 57 with sequence 3 becomes id -1 with sequence 3.
                            newItemInfo.overwriteId(-1, newItemInfo.getSequence());
                            undefineItemList.add(newItemInfo);
                        }
                    }
                }
                // The input list is emptied only when the loop completes. After an exception it
                // keeps its items, and the returned list holds those converted so far.
                list.clear();
                Logger.debug(TAG, "list size= " + undefineItemList.size());
            } catch (Exception e) {
                Logger.error(TAG, "failed to prepare undefine items.");
            }

            return undefineItemList;
        }
    }

    /**
     * 如果已存在，则删除
     * @param itemInfo shortcut
     */
    public void removeUndefineShortcuts(ShortcutItemInfo itemInfo) {
        // The other desktop's index is 1 - tableNum, so desktop 0 gives 1.
        int tableNum = DoubleDesktopManager.getInstance().getCurrentDesktopIndex();

        // A null attribute leaves shortcutIntent null; the null checks below then skip the deletes.
        String shortcutIntent = itemInfo.getAttribute() == null ? null : itemInfo.getAttribute().getIntentUri();
        // 存在双桌面数据时，同时处理另一桌面的表
        if (SpProxy.hasDoubleDesktopDataSecure()) {
            int otherTableIndex = 1 - tableNum;
            // Both tables of the other desktop are cleared: the one in its current style and the
            // one in the opposite style.
            String otherTableName = getOtherTableName(otherTableIndex);
            String otherLauncherStyleTableName = getOtherLauncherStyleTableName(otherTableIndex);
            if (itemInfo.getAttribute() != null) {
                // Each deleteShortcuts call queues its own task, so these deletions finish after
                // this method returns.
                deleteShortcuts(otherTableName, shortcutIntent, LauncherApplication.getInstance());
                deleteShortcuts(otherLauncherStyleTableName, shortcutIntent, LauncherApplication.getInstance());
            }
        }

        // On the current desktop only the opposite-style table is cleared; the table in the
        // current style is not touched here.
        String launcherStyleTableName = getOtherLauncherStyleTableName(tableNum);
        if (itemInfo.getAttribute() != null) {
            deleteShortcuts(launcherStyleTableName, shortcutIntent, LauncherApplication.getInstance());
        }
    }

    /**
     * 添加undefine item
     * @param itemInfo itemInfo
     */
    public void addUndefineItem(ItemInfo2 itemInfo) {
        // Null for a null item or for a type other than 40 or 41, and then every insert below is
        // skipped.
        ItemInfo2 undefineItem = getUndefineItem(itemInfo);

        // 当前桌面
        int tableNum = DoubleDesktopManager.getInstance().getCurrentDesktopIndex();

        // 当前桌面LAUNCHER_STYLE表格
        String otherLauncherStyleTableName = getOtherLauncherStyleTableName(tableNum);

        if (null != undefineItem && null != otherLauncherStyleTableName) {
            // initId runs before each insert with an id from that target table. createId throws
            // IllegalArgumentException if the table is not a LocationTable2, which ends this
            // method before later tables are reached.
            undefineItem.initId(createId(otherLauncherStyleTableName));
            // Container -100 and screen -1 are set the same way for every target table.
            undefineItem.setContainer(-100);
            undefineItem.setScreenId(-1);
            // The same undefineItem object is passed for each table, differing only in the id set
            // just before each call.
            addToCollection(undefineItem, otherLauncherStyleTableName);
        }

        // 存在双桌面数据时，同时添加到另一桌面的表
        if (SpProxy.hasDoubleDesktopDataSecure()) {
            // The other desktop gets copies in both its current-style and opposite-style tables,
            // matching the tables removeUndefineShortcuts deletes from.
            int otherTableIndex = 1 - tableNum;
            String otherTableName = getOtherTableName(otherTableIndex);
            if (null != undefineItem && null != otherTableName) {
                undefineItem.initId(createId(otherTableName));
                undefineItem.setContainer(-100);
                undefineItem.setScreenId(-1);
                addToCollection(undefineItem, otherTableName);
            }

            // 双桌面所在的table
            String otherLauncherStyleTableName1 = getOtherLauncherStyleTableName(otherTableIndex);
            if (null != undefineItem && null != otherLauncherStyleTableName1) {
                undefineItem.initId(createId(otherLauncherStyleTableName1));
                undefineItem.setContainer(-100);
                undefineItem.setScreenId(-1);
                addToCollection(undefineItem, otherLauncherStyleTableName1);
            }
        }
    }
}

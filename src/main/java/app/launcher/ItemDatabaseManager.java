/*
 * Persists launcher items, folders and workspace screens through a ContentResolver, mostly by
 * wrapping each write in a Runnable handed to the DataWorkerThread loader thread through
 * postDatabaseTask. Location rows go to the current workspace table and are addressed by item id.
 * Attribute rows for item types 30, 31, 32 and 50 go to the drawer AttributeTable and are matched
 * on the flattened component plus itemType. Screen rows go to the current hotseat table. Several
 * update entry points first require the item's hasUpdateHashCode to accept the shared
 * mCollectionHashCode and that value to be positive. updateItemInDatabaseHelper is the common
 * write path, while the insert and delete paths also copy or remove rows in the other workspace
 * tables, depending on the current table's sync mode.
 */
package app.launcher;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Trace;

import app.workspace.table.AttributeTable;
import app.workspace.table.DbTable;
import app.workspace.table.LocationTable2;
import app.workspace.table.TableManager;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.cts.CtsUserManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.ScreenInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.data.provider.LauncherProvider;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.collection.VersionedList;
import app.deform.DoubleDesktopManager;
import diagnostics.StackTraceUtils;
import launcher.easytransfer.EasyTransferManager;
import app.iconcache.IconCache;
import log2.Logger;
import app.grid.FailureReporter;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemDatabaseManager {
    private static final String TAG = "Launcher.ItemDatabaseManager";
    /**
     * Application context taken in the constructor; every ContentResolver used by the instance
     * methods comes from it, so the manager never keeps the possibly shorter-lived context it was
     * given.
     */
    public Context mCtx;

    /**
     * Gate for writes: the update methods proceed only when
     * item.hasUpdateHashCode(mCollectionHashCode) is true and this value is above 0, so the
     * default 0 turns them into logged no-ops; updateItemInDatabaseWhenLauncherNotRun instead
     * requires its argument to equal this value.
     */
    public long mCollectionHashCode = 0;//集合的hash值

    public ItemDatabaseManager(Context context, long hc) {
        mCtx = context.getApplicationContext();
        mCollectionHashCode = hc;
    }

    /**
     * 添加工作区域到数据库（静态方法）
     */
    public static void addWorkspaceScreenToDatabaseStatic(final Context context, final ScreenInfo screenInfo ) {
        // A null context or null screenInfo returns without posting anything.
        if (context == null) {
            return;
        }
        if ( screenInfo == null ) {
            return;
        }
        // The screen's fields are written into values now, on the caller's thread, rather than
        // later inside the task.
        final ContentValues values = new ContentValues();
        screenInfo.writeToValues(values);
        // Static twin of addWorkspaceScreenToDatabase that needs no manager instance and uses the
        // passed context; an insert failure is logged and nothing is reported back.
        DataWorkerThread.getInstance().runOnLoaderThread(new Runnable() {
            @Override
            public void run() {
                ContentResolver cr = context.getContentResolver();
                Logger.d(TAG, "addWorkspaceScreenToDatabase values: " + values);
                try {
                    // The hotseat table is looked up when the task runs, not when it is posted.
                    cr.insert(TableManager.getCurrentHotseatTable().getUri(), values);
                } catch (Exception e) {
                    Logger.e(TAG, "addWorkspaceScreenToDatabase,insert exception:"+e);
                }
            }
        });
    }

    /**
     * Funnel for the asynchronous writes: the runnable executes on the DataWorkerThread loader
     * thread, so callers return before the write happens and never see its result or exceptions.
     */
    public final void postDatabaseTask(Runnable r) {
        DataWorkerThread.getInstance().runOnLoaderThread(r);
    }

    /**
     * 更新其他表中快捷方式的图标
     */
    public final void updateShortcutIconsInTables(ContentResolver cr, final ItemInfo2 itemInfo, final ContentValues newCells) {
        //图标发生变化时，只需更新其他行，当前行已在别处更新
        byte[] bytes = (byte[]) newCells.get("icon");
        // Only the icon column is carried over; if newCells holds no icon bytes, newValues stays
        // empty and the updates below are issued with no columns.
        ContentValues newValues = new ContentValues();
        if ( bytes != null ) {
            newValues.put("icon", bytes);
        }

        // Uses every workspace table, not only the visible ones that insertItemIntoAllScreens
        // walks.
        final List<DbTable> mWorkspaceTables = TableManager.getWorkspaceTables();
        int type = itemInfo.getType();
        // Only item types 40 and 41 are propagated; any other type leaves the other tables
        // untouched.
        if (type == 40 || type == 41) {
          for (int i = 0; i < mWorkspaceTables.size(); i++) {
            DbTable loc = mWorkspaceTables.get(i);
            // The current workspace table is skipped because updateItemInDatabaseHelper has
            // already updated its row by item URI just before calling here.
            if (loc == TableManager.getCurrentWorkspaceTable()) {
              //已更新
            } else {
              final Uri uri = loc.getUri();
              try {
                Logger.d(TAG, "checkShortUpdate shortcut_id: " + itemInfo.getAttribute().getIntent()
                    .getStringExtra("shortcut_id"));
                // Rows in the other tables are matched by the intent URI string plus itemType
                // rather than by _id, since copies made by insertItemIntoAllScreens get their own
                // _id from generateNewId.
                cr.update(uri, newValues, "intent= ? AND itemType=?",
                    new String[] {itemInfo.getAttribute().getIntentUri(),
                        String.valueOf(itemInfo.getType())});
              } catch (Exception e) {
                // A failure on one table is reported and logged, and the loop moves on to the next
                // table.
                FailureReporter.report("update error\uff1a" + StackTraceUtils.getStackTraceString(
                    e), "type=2, item=" + itemInfo);
                Logger.logError(TAG, "checkShortUpdate", e);
              }
            }
          }
        }
    }

    /**
     * 插入到别的桌面中
     */
    public final void insertItemIntoAllScreens(ContentResolver resolver, final ItemInfo2 itemInfo, final ContentValues values) {
        // With a single desktop there are no other tables to copy into.
        int screenCount = DoubleDesktopManager.getInstance().getDesktopCount();
        if(screenCount == 1) {
            return;
        }

        // Only the visible workspace tables receive copies.
        List<DbTable> mWorkspaceTables = TableManager.getVisibleWorkspaceTables();
        int type = itemInfo.getType();
        // Only types 30, 31 and 50 are copied; every other type returns without writing.
        if (type == 30 ||
            type == 31 ||
            type == 50) {
            for (int i = 0; i < mWorkspaceTables.size(); ++i) {
                if(mWorkspaceTables.get(i) == TableManager.getCurrentWorkspaceTable()) {
                    //已经插入
                }
                else {
                    DbTable table = mWorkspaceTables.get(i);
                    // Existence is checked by flattened component and itemType, so an app that
                    // already has a row in a table is not inserted twice.
                    boolean existed = checkItemExistsInTable(resolver, itemInfo, table);
                    if(!existed) {
                        // values is the caller's ContentValues and is changed here: _id and
                        // container are overwritten for each table, so after the loop it holds the
                        // last table's id. For example, with visible tables A (current), B and C,
                        // B and C each get an insert with a fresh id and container -999.
                        values.put("_id", Long.valueOf(table.generateNewId()));//重设ID
                        values.put("container", Integer.valueOf(-999));
                        // This insert sits outside any try, so an exception here leaves this
                        // method and ends the calling task.
                        resolver.insert(table.getUri(), values);//插入别的桌面
                    }

                }
            }
        }
    }

    public void updateAllAppItemDatabase(final ItemInfo2 itemInfo) {
        // Null is ignored; otherwise this only logs the title and delegates to the attribute
        // update, which applies the hash-code gate.
        if (itemInfo == null) {
            return;
        }
        Logger.d(TAG, "updateAllAppItemDatabase title : " + itemInfo.getTitle());
        updateItemAttributeInDatabase(itemInfo);
    }

    /**
     * 更新小部件的位置信息
     * @param itemInfo 物体信息
     */
    public void updateAppItemInDatabase(final ItemInfo2 itemInfo) {
        // A null item also fails instanceof, so it is only logged.
        if (!(itemInfo instanceof LauncherAppWidgetInfo)) {
            Logger.w(TAG, "error type " + itemInfo);
            return;
        }
        postDatabaseTask(new Runnable() {
            @Override
            public void run() {
                final ContentValues values = new ContentValues();
                final LauncherAppWidgetInfo widget = (LauncherAppWidgetInfo) itemInfo;
                // When the widget's package is in walletCopilotPackages and its title is flagged
                // as wrong, title and app_version are added and the flag is cleared, so the
                // correction is written once until the flag is set again.
                if (LauncherSpecialConstants.walletCopilotPackages.contains(widget.getPackageName3()) && widget.hasTitleError()) {
                    values.put("title", (String) widget.getTitle());
                    values.put("app_version", IconCache.getInstance().getAppVersionCode(widget.getPackageName3()));
                    widget.setTitleError(false);
                }
                // appWidgetId is always written.
                values.put("appWidgetId", widget.getWidgetId());

                int type = itemInfo.getType();
                // Only types 20, 21 and 50 reach the current workspace table; for other types the
                // values are built and dropped, though a title flag cleared above stays cleared.
                if (type == 20 || type == 21 || type == 50) {
                    updateItemInDatabaseHelper(values, itemInfo, TableManager.getCurrentWorkspaceTable());
                }
            }
        });
    }



    /**
     * 更新属性
     * @param itemInfo 物体信息
     */
    public void updateItemAttributeInDatabase(final ItemInfo2 itemInfo) {
        // The gate is checked before posting, while the values are read from the item later, on
        // the loader thread.
        if (itemInfo.hasUpdateHashCode(mCollectionHashCode) && mCollectionHashCode > 0) {
            postDatabaseTask(new Runnable() {
                @Override
                public void run() {
                    final ContentValues values = new ContentValues();
                    // filterValues fills drawer-table columns; _id is then removed so the update
                    // never rewrites the row key, because the helper matches attribute rows by
                    // intent and itemType.
                    itemInfo.filterValues(mCtx, values, TableManager.getDrawerTable());
                    values.remove("_id");
                    // Only types 30, 31 and 32 are updated here; type 50, which
                    // addAttributeToDatabase can insert, is not.
                    switch (itemInfo.getType()) {
                        case 30:
                        case 31:
                        case 32:
                            updateItemInDatabaseHelper(values, itemInfo, TableManager.getDrawerTable());
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
          Logger.e(TAG, "updateItemAttributeInDatabase error; item= " + itemInfo + "; mCollectionHashCode= " + mCollectionHashCode);
        }
    }

    /**
     * 更新位置信息和属性
     */
    public void updateItemInDatabase(ItemInfo2 itemInfo) {
        // Each called method checks the gate again and posts its own task, so location and
        // attribute are written as two separate loader-thread tasks.
        if (itemInfo.hasUpdateHashCode(mCollectionHashCode) && mCollectionHashCode > 0) {
            updateItemLocationInDatabase(itemInfo);

            updateItemAttributeInDatabase(itemInfo);
        }
    }

    /**
     * 更新位置信息和属性，仅在桌面环境就绪时执行
     * @param itemInfo 物体信息
     */
    public void updateItemLocationAndAttribute(final ItemInfo2 itemInfo) {
        if (itemInfo.hasUpdateHashCode(mCollectionHashCode) && mCollectionHashCode > 0) {
            // Nothing is posted until the environment reports load completed and
            // LauncherLoadManager holds a pending runnable.
            if (!LauncherEnvironmentManager.getInstance().isLoadCompleted()
                    || LauncherLoadManager.getInstance(LauncherApplication.getInstance()).getPendingRunnable() == null) {
                return;
            }
            postDatabaseTask(new Runnable() {
                @Override
                public void run() {
                    // Both conditions are checked again inside the task because they can change
                    // between posting and running; if they no longer hold, the task writes
                    // nothing.
                    if (!LauncherEnvironmentManager.getInstance().isLoadCompleted()
                            || LauncherLoadManager.getInstance(LauncherApplication.getInstance()).getPendingRunnable() == null) {
                        return;
                    }
                    // Type 40 items are not written while EasyTransferManager is restoring.
                    if (itemInfo.getType() == 40) {
                        if (EasyTransferManager.getInstance().isRestoring()) {
                            return;
                        }
                    }
                    ContentValues values = new ContentValues();
                    // Location columns come from filterNonPersistentValues and are written by item
                    // URI through the helper, which also pushes a changed icon to the other
                    // workspace tables.
                    itemInfo.filterNonPersistentValues(mCtx, values, TableManager.getCurrentWorkspaceTable());
                    updateItemInDatabaseHelper(values, itemInfo, TableManager.getCurrentWorkspaceTable());
                }
            });
            // Second task, posted after the location task, repeats updateItemAttributeInDatabase's
            // drawer-table update under the same environment check.
            postDatabaseTask(new Runnable() {
                @Override
                public void run() {
                    if (!LauncherEnvironmentManager.getInstance().isLoadCompleted()
                            || LauncherLoadManager.getInstance(LauncherApplication.getInstance()).getPendingRunnable() == null) {
                        return;
                    }
                    final ContentValues values = new ContentValues();
                    itemInfo.filterValues(mCtx, values, TableManager.getDrawerTable());
                    values.remove("_id");
                    switch (itemInfo.getType()) {
                        case 30:
                        case 31:
                        case 32:
                            updateItemInDatabaseHelper(values, itemInfo, TableManager.getDrawerTable());
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * 检测数据库是否有相同信息
     */
    public final boolean checkItemExistsInTable(ContentResolver cr, ItemInfo2 info, DbTable loc) {
        // Starts as true, so a failed query reports the item as present and callers that insert
        // only when absent skip the insert.
        boolean existed = true;
        Cursor query = null;
        // The intent column is compared with the flattened component string here, while
        // updateShortcutIconsInTables compares it with the intent URI.
        String key = info.getAttribute().getComponent().flattenToString();
        String[] args = new String[] {key, String.valueOf(info.getType())};
        try {
            query = cr.query(loc.getUri(), null,
                "intent=? AND itemType=?", args, null, null);
            // A null cursor or zero rows means absent; one or more matching rows means present.
            if (query == null || (query.getCount() <= 0)) {
                existed = false;
            }
        } catch (Exception ex) {
            Logger.printException(TAG, "checkItemExistInTable", ex);
        } finally {
            // The cursor is closed in finally, on both the success and the exception path.
            LauncherUtilities.closeQuietly(query);
        }
        return existed;
    }
    /**
     * 更新属性和位置信息
     * @param newCells  新的数据
     * @param itemInfo 物体信息
     * @return 返回数据库更新数据量
     */
    public final int updateItemInDatabaseHelper(ContentValues newCells, final ItemInfo2 itemInfo, DbTable loc) {
        // Returns -1 for a null item; -1 is also returned for the CTS user, for every
        // LocationTable2 write, because that update count is not stored, and for an AttributeTable
        // insert.
        if (itemInfo == null) {
            Logger.w(TAG, "updateItemInDatabaseHelper, but item is null, from " + loc);
            return -1;
        }
        // Items whose user equals CtsUserManager's CTS user are never written by this path.
        if (itemInfo.getAttribute().getUser().equals(CtsUserManager.getInstance().getCtsUser())) {
            Logger.d(TAG, "update Item is Cts");
            return -1;
        }
        if (Logger.DEBUG) {
            Logger.d(TAG, "update item in database helper: " + itemInfo + ", from " + loc.getUri());
        }
        ContentResolver cr = mCtx.getContentResolver();
        int result = -1;
        try {
            // Location tables are updated by the item's row URI, and then a new icon is copied to
            // matching shortcuts in the other workspace tables.
            if (loc instanceof LocationTable2) {
                Uri uri = ((LocationTable2) loc).getItemUri(itemInfo.getItemId());
                cr.update(uri, newCells, null, null);
                updateShortcutIconsInTables(cr, itemInfo, newCells);
            } else if (loc instanceof AttributeTable) {
                String key = itemInfo.getAttribute().getComponent().flattenToString();
                String[] args = new String[] {key, String.valueOf(itemInfo.getType())};
                if (itemInfo instanceof AppInfo &&
                    itemInfo.isSpecialType() && !itemInfo.isHiddenGroup()) {
                    // An existing row is updated with newCells and its count returned; otherwise
                    // addAttributeToDatabase inserts values it builds from the item itself,
                    // ignoring newCells.
                    if (checkItemExistsInTable(cr, itemInfo, loc) ) {
                        result = cr.update(loc.getUri(), newCells, "intent=? AND itemType=?", args);
                    } else {
                        addAttributeToDatabase(itemInfo, cr);
                    }
                }
            }
        } catch (Exception e) {
            // The label in the failure report is 2 for location tables, 3 for attribute tables and
            // 1 for any other table.
            int type = 1;
            if (loc instanceof LocationTable2) {
                type = 2;
            } else if (loc instanceof AttributeTable) {
                type = 3;
            }
            FailureReporter.report("update error：" + StackTraceUtils.getStackTraceString(e), "type=" + type + ", item=" + itemInfo);

            Logger.logError(TAG, "update error", e);
        }

        return result;

    }
    
    /**
    * Update a fixed item in the database if launcher not run.
    * @param uri the uri needed to update
    * @param newCells the values needed to update
    * @param conditions a HashMap of update conditions
    * @param hashCode the last info hash code we run
    * @param from where we call 
    */

    public void updateItemInDatabaseWhenLauncherNotRun(final Uri uri, final ContentValues newCells, 
            final HashMap<String, String> conditions, final long hashCode, final String from) {

        // Runs only while Launcher.getInstance() is null; otherwise it returns at once.
        if (Launcher.getInstance() != null) {
            Logger.w(TAG, "updateItemInDatabaseWhenLauncherNotRun but launcher is run so return. from:" + from);
            return;
        }

        if (uri == null || newCells == null) {
            Logger.w(TAG, "updateItemInDatabaseWhenLauncherNotRun uri or values is null so return. from:" + from);
            return;
        }

        // The caller's hashCode must equal mCollectionHashCode and be positive, so a caller
        // holding an older collection value cannot write.
        if (hashCode != mCollectionHashCode || hashCode <= 0) {
            Logger.w(TAG, "updateItemInDatabaseWhenLauncherNotRun collectionHashCode is illegal so return. collectionHashCode:" + hashCode + ", from: " + from);
            return;
        }

        if (Logger.DEBUG) {
            Logger.d(TAG, "updateItemInDatabaseWhenLauncherNotRun, from:" +from);
        }

        // The resolver is fetched on the calling thread and captured by the task.
        final ContentResolver cr = mCtx.getContentResolver();
        postDatabaseTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no conditions the update uses the uri alone, so every row that uri
                    // addresses is changed.
                    if (conditions == null || conditions.isEmpty()) {
                        cr.update(uri, newCells, null, null);
                    } else {
                        String selection = null;
                        String joinKey = null;
                        String joinVal = null;
                        ArrayList<String> selects = new ArrayList<String>();
                        // Each key becomes a "(key=?)" clause joined by AND, with its value
                        // appended to the args in the same iteration so clauses and args stay
                        // paired. For example, {a:"1", b:"2"} gives "(a=?) AND (b=?)" with args
                        // ["1","2"], in HashMap iteration order; keys are placed in the SQL text
                        // as they are.
                        for(Map.Entry<String, String> entry : conditions.entrySet()){
                            joinKey = entry.getKey();
                            joinVal = entry.getValue();
                            if(null == selection){
                                selection = "(" + joinKey + "=?)";
                                selects.add(joinVal);
                            }else{
                                selection = selection + " AND (" + joinKey + "=?)";
                                selects.add(joinVal);
                            }
                        }
                        String[] temp = selects.toArray(new String[selects.size()]);
                        Logger.d(TAG, "selectionArgs " + temp.length);
                        cr.update(uri, newCells, selection, temp);
                    }
                } catch (Exception e) {
                    // Failures are only logged; the caller has already returned.
                    Logger.warnWithThrowable(TAG, "updateItemInDatabaseWhenLauncherNotRun failed ", e);
                }
            }
        });
    }

    /**
     * 更新位置信息
     */
    public void updateItemLocationInDatabase(final ItemInfo2 itemInfo) {
        // When the gate fails, nothing is posted and the item is logged as an error.
        if (itemInfo.hasUpdateHashCode(mCollectionHashCode) && mCollectionHashCode > 0) {
            postDatabaseTask(new Runnable() {
                @Override
                public void run() {
                    // Type 40 items are skipped while EasyTransferManager is restoring.
                    if(itemInfo.getType() == 40){
                        if (EasyTransferManager.getInstance().isRestoring()) {
                            return;
                        }
                    }
                    final ContentValues values = new ContentValues();
                    // Location columns from filterNonPersistentValues are written to the current
                    // workspace table by item URI.
                    itemInfo.filterNonPersistentValues(mCtx, values, TableManager.getCurrentWorkspaceTable());
                    updateItemInDatabaseHelper(values, itemInfo, TableManager.getCurrentWorkspaceTable());
                }
            });
        } else {
          Logger.e(TAG, "updateItemLocationInDatabase error; item= " + itemInfo + "; mCollectionHashCode= " + mCollectionHashCode);
        }
    }
 
    /**
     * 更新微件图标
     */
    public void updateWidgetIconsInDatabase(final ArrayList<ItemInfo2> widgets) {
        Logger.d(TAG, "updateWidgetIconCacheInDB " + widgets);
        // A null or empty list returns without posting.
        if (widgets == null || widgets.size() <= 0) {
            return;
        }
        postDatabaseTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "updateWidgetIcon");
                    ContentResolver resolver = mCtx.getContentResolver();
                    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                    // The current workspace table is resolved once per task, and each widget's row
                    // URI is built from its item id.
                    DbTable loc = TableManager.getCurrentWorkspaceTable();
                    for (int i = 0; i < widgets.size(); i++) {
                        ItemInfo2 widgetItem = widgets.get(i);
                        Uri uri = loc.getItemUri(widgetItem.getItemId());
                        ContentValues contentValues = new ContentValues();
                        widgetItem.fillValuesBase(contentValues);
                        // Widgets for which fillValuesBase adds no columns produce no operation.
                        if (contentValues.size() > 0) {
                            operations.add(ContentProviderOperation.newUpdate(uri).withValues(contentValues).build());
                        }
                    }
                    Logger.d(TAG, "updateWidgetIconCacheInDB operations size " + operations.size());
                    if (operations.size() > 0) {
                        // All updates go to LauncherProvider.AUTHORITY in one applyBatch call;
                        // unlike the single-item version, no hash-code gate or helper is involved.
                        resolver.applyBatch(LauncherProvider.AUTHORITY, operations);
                    }
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                } catch (Exception e) {
                    Logger.logError(TAG, "updateWidgetIconCacheInDB error, ", e);
                }
            }
        });
    }

    /**
     * 更新微件图标
     * @param info 项目信息
     */
    public boolean updateWidgetIconInDatabase(final ItemInfo2 info) {
        Logger.d(TAG, "updateWidgetIconCacheInDB  item: " + info);
        // Both LauncherAppWidgetInfo and LauncherActivityViewInfo items are accepted.
        if (!(info instanceof LauncherAppWidgetInfo) && !(info instanceof LauncherActivityViewInfo)) {
            // Anything that is neither a LauncherAppWidgetInfo nor a LauncherActivityViewInfo,
            // including null, returns false.
            Logger.d(TAG, "updateWidgetIconCacheInDB error, not widget icon");
            return false;
        }
        // Items rejected by the collection hash-code gate also return false without posting.
        if (!info.hasUpdateHashCode(mCollectionHashCode) || mCollectionHashCode <= 0) {
            Logger.d(TAG, "updateWidgetIconCacheInDB error, not in collection");
            return false;
        }
        postDatabaseTask(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                info.fillValuesBase(values);
                if (values.size() > 0) {
                    updateItemInDatabaseHelper(values, info, TableManager.getCurrentWorkspaceTable());
                }
            }
        });
        // true means only that the update was posted, not that a row changed; the helper can still
        // skip it or log a failure.
        return true;
    }


    /**
     * 更新工作区序列
     * @param screens  区信息
     */
    public void updateWorkspaceScreenOrder(final ArrayList<ScreenInfo> screens) {
        // A null list is logged and ignored; an empty list posts a task that does nothing.
        if(screens == null) {
            Logger.w(TAG, "updateWorkspaceScreenOrder screen is null so return.");
            return;
        }
        final ContentResolver resolver = mCtx.getContentResolver();
        // The hotseat URI is captured at call time, unlike addWorkspaceScreenToDatabase, which
        // resolves the table inside the task.
        final Uri hotseatUri = TableManager.getCurrentHotseatTable().getUri();

        postDatabaseTask(new Runnable() {
            @Override
            public void run() {
                int len = screens.size();
                for (int i = 0; i < len; i++) {
                    ScreenInfo screen = screens.get(i);

                    ContentValues values = new ContentValues();
                    screen.writeToValues(values);
                    Logger.d(TAG, "values: " + values + ", screen [" + screen.getId() + "," + screen.getRank() + "] ");
                    try {
                        // Each screen is updated by its _id; a failure is logged and the remaining
                        // screens are still written.
                        int res = resolver.update(hotseatUri, values, "_id = ?", new String[] { String.valueOf(screen.getId()) });
                        Logger.d(TAG, "res: " + res);
                    } catch (Exception e) {
                        Logger.printException(TAG, "update error", e);
                    }
                }

                // 检测排列是否正确
                if (Logger.DEBUG) {
                    // Debug-only check: for each screen's rank, rows with screen_order equal to
                    // that rank are counted, and more than one is logged. For example, ranks 0, 1,
                    // 1 make both rank-1 queries return 2 rows.
                    StringBuilder sb = new StringBuilder("screen_order");
                    sb.append("=?");
                    String[] args1 = null;


                    for ( int k = 0; k < len; k++ ) {
                        args1 = new String[1];
                        args1[0] = String.valueOf(screens.get(k).getRank());
                        Cursor c = null;
                        try {
                            c = resolver.query(hotseatUri, null, sb.toString(), args1, null);
                            if ( c != null && c.getCount() > 1 ) {
                                Logger.error(TAG, "error rank");
                            }
                        } catch (Exception e) {
                            Logger.printException(TAG, "error", e);
                        } finally {
                            LauncherUtilities.closeQuietly(c);
                        }
                    }
                }
            }
        });
    }


    /**
     * 异步新增属性
     * @param itemInfo 物体信息
     */
    public void addItemAttributeAsync(final ItemInfo2 itemInfo) {
        if (itemInfo == null) {
            return;
        }
        // Posts only when attribute sharing is enabled; a null item is ignored.
        if (!LauncherEnvironmentManager.getInstance().isAttributeSharingEnabled()) {
            return;
        }
        postDatabaseTask(new Runnable() {
            public void run() {
                ContentResolver resolver = mCtx.getContentResolver();
                addAttributeToDatabase(itemInfo, resolver);
            }
        });
    }

    /**
     * Runs synchronously on the calling thread. For types 30 to 32 and 50 it inserts a
     * drawer-table row when none exists; for type 10 it saves the folder's unsaved screens; other
     * types are ignored.
     */
    public final void addAttributeToDatabase(ItemInfo2 info, ContentResolver resolver) {
        AttributeTable table = TableManager.getDrawerTable();
        ContentValues values = new ContentValues();
        switch (info.getType()) {
            case 30:
            case 31:
            case 32:
            case 50:
                //插入属性值
                info.filterValues(mCtx, values, table);
                // The _id from filterValues is dropped, and a new one from generateNewId is set
                // only when inserting.
                values.remove("_id");
                // An existing row is left as it is; this method never updates it.
                boolean existed = checkItemExistsInTable(resolver, info, table);
                if(!existed) {
                    Logger.d(TAG, "add item name:" + info.getPackageName3());
                    values.put("_id", Long.valueOf(table.generateNewId()));//重设ID;
                    resolver.insert(table.getUri(), values);
                    return;
                }
                break;
            case 10:
                // Type 10 is assumed to be a FolderInfo; the cast fails for any other class.
                FolderInfo folder = (FolderInfo) info;
                VersionedList<ScreenInfo> list = folder.getCellInfos();
                if (list != null ) {
                    for (int i = 0; i < list.size(); i++) {
                        ScreenInfo screen = list.get(i);
                        // Screens with a negative id are taken as not yet stored: each gets the
                        // folder's item id as container and is passed to add with the application
                        // instance.
                        if (screen.getId() < 0 ) {
                            screen.setContainer(folder.getItemId());
                            screen.add(LauncherApplication.getInstance());
                            Logger.d(TAG, "addAttributeToDataBase:addScreenInfo:" + screen);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 安全新增文件夹至数据库
     * @param folderInfo  文件夹信息
     */
    public void addFolderToDatabaseSafely(final FolderInfo folderInfo) {
        final ContentResolver resolver = mCtx.getContentResolver();
        DbTable locationTable = TableManager.getCurrentWorkspaceTable();
        // The existence query runs on the calling thread before anything is posted.
        boolean locationExisted = checkFolderExistsInTable(resolver, locationTable, folderInfo);
        Logger.d(TAG, "addFolderToDatabaseSafely locExisted:" + locationExisted + ":locationTable:"+locationTable.getUri().toString());
        if (locationExisted) {
            // An existing folder row gets a location update, which still depends on the hash-code
            // gate; a missing one goes through the full add path.
            updateItemLocationInDatabase(folderInfo);
        } else {
            addItemToDatabase(folderInfo);
        }
    }

    public void addItemToDatabase(final ItemInfo2 itemInfo) {
        if (itemInfo == null) {
            return;
        }
        postDatabaseTask(new Runnable() {
            public void run() {
                final ContentResolver resolver = mCtx.getContentResolver();

                // The attribute write comes first; for type 40 it does nothing, because
                // addAttributeToDatabase handles only 10, 30 to 32 and 50.
                addAttributeToDatabase(itemInfo, resolver);

                // Shortcuts of type 40 get no location row while EasyTransferManager is restoring.
                if (itemInfo.getType() == 40) {
                    if (EasyTransferManager.getInstance().isRestoring()) {
                        Logger.w(TAG, "isEasyShareRestoring, do not add shortcut: " + itemInfo);
                        return;
                    }
                }

                //插入位置信息
                LocationTable2 locTable = TableManager.getCurrentWorkspaceTable();
                ContentValues values = new ContentValues();
                // Location values come from filterNonPersistentValues for the current workspace
                // table and are reused below for the copies.
                itemInfo.filterNonPersistentValues(mCtx, values, locTable);
                try {
                    resolver.insert(locTable.getUri(), values);
                    Logger.d(TAG, "addItemToDatabase: " + itemInfo + ":getUri():" + locTable.getUri().toString());
                } catch (Exception e) {
                    FailureReporter.report("addItemToDatabase,insert exception:" + StackTraceUtils.getStackTraceString(e),
                        "type=1, item=" + itemInfo);
                    Logger.printException(TAG, "addItemToDatabase,insert exception:", e);
                }
                // Copies go to the other desktops only when the current table's sync mode is 0,
                // and this runs even if the insert above failed.
                if (locTable.getSyncMode() == 0) {
                    insertItemIntoAllScreens(resolver, itemInfo, values);
                }
            }
        });
    }


    /**
     * 向表添加工作区图标
     * @param itemInfo 物体信息
     * @param tableName 表名
     */
    public void addItemToTable(final ItemInfo2 itemInfo, final String tableName) {
        if (itemInfo == null)
            return;
        postDatabaseTask(new Runnable() {
            public void run() {
                final ContentResolver resolver = mCtx.getContentResolver();
                // The table is looked up by name when the task runs; an unknown name or a table
                // that is not a LocationTable2 writes nothing.
                DbTable table = TableManager.findTableByName(tableName);
                if (table instanceof LocationTable2) {
                    ContentValues values = new ContentValues();
                    itemInfo.filterNonPersistentValues(mCtx, values, (LocationTable2)table);
                    Uri result = resolver.insert(table.getUri(), values);
                    Logger.d(TAG, "addItemToDatabase: " + itemInfo + "; tableName= " + tableName + "; result= " + result);
                }
            }
        });
    }
    
    /**
     * 添加工作区域到数据库
     * @param screenInfo 屏幕信息
     */
    public void addWorkspaceScreenToDatabase(final ScreenInfo screenInfo) {
        // Null screens are ignored; the values are taken from the screen on the caller's thread.
        if (screenInfo == null) {
            return;
        }
        final ContentValues values = new ContentValues();
        screenInfo.writeToValues(values);
        postDatabaseTask(new Runnable() {
            @Override
            public void run() {
                ContentResolver cr = mCtx.getContentResolver();
                Logger.d(TAG, "addWorkspaceScreenToDatabase values: " + values);
                try {
                    // Insert failures are logged and not reported to the caller.
                    cr.insert(TableManager.getCurrentHotseatTable().getUri(), values);
                } catch (Exception e) {
                    Logger.printException(TAG, "addWorkspaceScreenToDatabase,insert exception:", e);
                }
            }
        });
    }
    
    /**
     * 数据库是否已经包含文件夹
     * @param loc  数据库的表
     * @param info 物体信息
     * @return 包含文件夹ID
     */
    public final boolean checkFolderExistsInTable(ContentResolver cr, DbTable loc, ItemInfo2 info) {
        // Unlike checkItemExistsInTable, a failed query returns false here, and the match uses _id
        // and itemType rather than the component.
        boolean result = false;
        Cursor c = null;
        try {
            String id = String.valueOf(info.getItemId());
            String type = String.valueOf(info.getType());
            c = cr.query(loc.getUri(), null,
                    "_id=? AND itemType=?",
                    new String[] { id, type }, null, null);
            if (c != null && c.getCount() > 0) {
                result = true;
            }
        } catch (Exception ex) {
            Logger.printException(TAG, "checkFolderExistInTableById", ex);
            return false;
        } finally {
            LauncherUtilities.closeQuietly(c);
        }
        return result;
    }

    /**
     * 删除数据库信息
     * @param info 物体信息
     */
    public final void deleteItemFromAllTables(final ContentResolver cr, final ItemInfo2 info) {
        // 删除所有位置信息
        LocationTable2 locTable = TableManager.getCurrentWorkspaceTable();
        // The current table's row is deleted by item URI first, synchronously on the calling
        // thread.
        cr.delete(locTable.getItemUri(info.getItemId()), null, null);
        // In sync mode 1 only the current table's row is removed.
        if(locTable.getSyncMode() == 1) {
            return;
        }
        List<DbTable> tables = TableManager.getVisibleWorkspaceTables();
        int type = info.getType();
        // In other modes, apps of types 30 to 32 are also deleted from the other visible workspace
        // tables by component and itemType.
        switch (type){
            case 30:
            case 31:
            case 32:
                for (int i = 0; i < tables.size(); ++i) {
                    if(tables.get(i) == TableManager.getCurrentWorkspaceTable()) {
                    } else {
                        cr.delete(tables.get(i).getUri(), 
                        		  "intent=? AND itemType=?", 
                        		  new String[] {info.getAttribute().getComponent().flattenToString(), String.valueOf(info.getType())});
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * 删除属性
     * @param info 物体信息
     */
    public final void deleteAppItemFromTableIfNotSharing(ContentResolver cr, final ItemInfo2 info){
        // While attribute sharing is enabled, drawer attribute rows are kept; deleteAppItemAsync
        // covers exactly the opposite case.
        if (LauncherEnvironmentManager.getInstance().isAttributeSharingEnabled()) {
            return;
        }
        
        switch (info.getType()) {
            case 30:
            case 31:
            case 32:
                cr.delete(TableManager.getDrawerTable().getUri(),
                        "intent=? AND itemType=?",
                        new String[]{info.getAttribute().getComponent().flattenToString(), String.valueOf(info.getType())});
                break;
            default:
                break;
        }
    }


    /**
     * 删除属性
     * @param info 物体信息
     */
    public final void deleteAppItemFromTableAlways(ContentResolver cr, final ItemInfo2 info){
        // Deletes drawer rows for types 30 to 32 whatever the sharing setting, matched by
        // component and itemType.
        switch (info.getType()) {
            case 30:
            case 31:
            case 32:
                cr.delete(TableManager.getDrawerTable().getUri(),
                        "intent=? AND itemType=?",
                        new String[]{info.getAttribute().getComponent().flattenToString(), String.valueOf(info.getType())});
                break;
            default:
                break;
        }
    }

    /**
     * 删除物体信息从数据库中
     * @param info 物体信息
     */
    public void deleteItemFromDatabase(ItemInfo2 info) {
        // Wraps the single item so it takes the same posted batch path as deleteItemsFromDatabase.
        ArrayList<ItemInfo2> items = new ArrayList<ItemInfo2>();
        items.add(info);
        deleteItemsFromDatabase(items);
    }

    /**
     * 异步删除属性
     * @param itemInfo 物体信息
     */
    public void deleteAppItemAsync(final ItemInfo2 itemInfo) {
        // Posts only when attribute sharing is enabled, the case in which
        // deleteAppItemFromTableIfNotSharing keeps the row.
        if (!LauncherEnvironmentManager.getInstance().isAttributeSharingEnabled()) {
            return;
        }
        postDatabaseTask(new Runnable() {
            public void run() {
                ContentResolver cr = mCtx.getContentResolver();
                deleteAppItemFromTableAlways(cr, itemInfo);
            }
        });
    }

    /**
     * 删除表的项
     * @param itemInfo 物体信息
     * @param tableName 表名
     */
    public void deleteItemFromTable(final ItemInfo2 itemInfo, final String tableName) {
        // The item is not checked for null here; its id is read inside the task.
        postDatabaseTask(new Runnable() {
            public void run() {
                final ContentResolver resolver = mCtx.getContentResolver();
                DbTable table = TableManager.findTableByName(tableName);
                if (table instanceof LocationTable2) {
                    // Only LocationTable2 tables are handled, by deleting the item's row URI; for
                    // any other table or unknown name nothing happens.
                    int result = resolver.delete(((LocationTable2)table).getItemUri(itemInfo.getItemId()), null, null);
                    Logger.d(TAG, "deleteItemsFromDatabase: " + itemInfo + "; tableName= " + tableName + "; result= " + result);
                }
            }
        });
    }

    /**
     * For each item, location rows are removed before the attribute row, all in one task; an
     * exception on one item stops the rest of the list.
     */
    public void deleteItemsFromDatabase(final ArrayList<? extends ItemInfo2> items) {
        postDatabaseTask(new Runnable() {
            public void run() {
                ContentResolver cr = mCtx.getContentResolver();
                for (ItemInfo2 info : items) {
                    deleteItemFromAllTables(cr, info);
                    deleteAppItemFromTableIfNotSharing(cr, info);
                }
            }
        });
    }


    /**
     * 删除工作区屏幕
     * @param screenInfo 屏幕信息
     */
    public void deleteWorkspaceScreen(final ScreenInfo screenInfo) {
        // Screens with a negative id were never stored, so nothing is deleted for them.
        if (screenInfo == null || screenInfo.getId() < 0) {
            return;
        }
        postDatabaseTask(new Runnable() {
            @Override
            public void run() {
                ContentResolver cr = mCtx.getContentResolver();
                // The row is removed by the screen's id in the current hotseat table.
                cr.delete(TableManager.getCurrentHotseatTable().getItemUri(screenInfo.getId()), null, null);
            }
        });
    }

    /**
     * Runs synchronously on the calling thread and skips the current workspace table, clearing
     * only the others.
     */
    public void clearAllShortByPackage(String packageName) {
        ContentResolver resolver = mCtx.getContentResolver();
        List<DbTable> tables = TableManager.getWorkspaceTables();
        for (int i = 0; i < tables.size(); ++i) {
            if(tables.get(i) == TableManager.getCurrentWorkspaceTable()) {
              }
              else {
                Uri uri = tables.get(i).getUri();
                try {
                    Logger.d(TAG, " clearAllShort pkg:" + packageName);
                    // LIKE with the package wrapped in % matches any intent that contains the
                    // string, so "com.a" also matches intents for "com.ab"; only types 40, 41 and
                    // 42 are deleted, and a failure on one table is logged before moving on.
                    resolver.delete(uri, "intent LIKE ? AND (itemType=? OR itemType=? OR itemType=?)",
                            new String[] {"%" + packageName + "%", "40", "41", "42"});
                 } catch (Exception e) {
                    Logger.logError(TAG, "clearAllShort", e);
                }
              }
        }
    }

}

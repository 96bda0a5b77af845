/*
 * Stores entities of one type in SQLCipher tables, one table per module id. Beside the database it
 * caches, for each module, a row count and a delayed-row count (rows whose delay time is above
 * zero). Subclasses supply the helper, the SQL for single rows, the upload step and hooks run
 * after inserts and deletes. This class opens the writable database, runs the writes and updates
 * the cached counts inside the shared lock, then calls the hooks outside it. A cached count of
 * zero or none is treated as unknown and reread from the table; rows that cannot be deleted are
 * flagged deleted = 1 and removed by clearDeletedRecords.
 */
package com.vivo.vcodeimpl.db.sqlcipher.interf;

import android.content.ContentValues;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import debug.DebugLogger;
import app.quality.QualityManager;
import app.cache.util.ParamUtil;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.db.interf.BaseDbEntity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;

import sqlcipher.SqlCipherUtils;

/**
 * 数据存取
 */
public abstract class EntityStore<T extends BaseDbEntity, P extends BaseSqlcipherDbHelper> {

    /**
     * The log tag is built from the runtime subclass, so each store logs under its own name.
     */
    protected final String tag = RuleUtil.genTag(getClass());

    /**
     * createHelper runs from this field initializer during EntityStore construction, before any
     * subclass field is set, so an override must not depend on subclass instance fields.
     */
    protected final P dbHelper = createHelper();

    // 模块条数
    protected final Map<String, Integer> moduleCounts = Collections.synchronizedMap(new ConcurrentHashMap<>());

    /**
     * Cached number of delayed rows per module. It moves with moduleCounts on insert and delete,
     * and is reread from the table when it is zero or missing.
     */
    protected final Map<String, Integer> delayedCounts = Collections.synchronizedMap(new ConcurrentHashMap<>());

    /**
     * Serializes table creation, row writes and count updates, so concurrent callers cannot
     * interleave a write with another caller's count change.
     */
    protected final Object lock = new Object();

    /**
     * Counts uploadIfNeeded calls that pass the earlier checks; when it reaches 10 it is reset and
     * that call skips the upload.
     */
    private final AtomicInteger uploadCounter = new AtomicInteger(0);

    /**
     * 创建dbhelper
     */
    public abstract P createHelper();

    /**
     * 插入行
     */
    public abstract int insertRow(@NonNull SQLiteDatabase db, @NonNull String tableName,
            @NonNull T entity) throws Exception;

    /**
     * 删除完成事件
     *
     * @param count 删除条数
     */
    public abstract void onDeleted(int count) throws Exception;

    /**
     * 批量删除完成
     *
     * @param moduleId 模块id
     */
    public abstract void onBatchDeleted(@NonNull String moduleId, int count) throws Exception;

    /**
     * 上传数据
     */
    public abstract void uploadData(String moduleId, boolean uploadCountIsEnough);

    /**
     * 查询行
     */
    public abstract List<T> queryRows(@NonNull final SQLiteDatabase db,
                                               @NonNull final String tableName, @NonNull final String moduleId) throws Exception;

    /**
     * 插入完成事件
     */
    public abstract void onInserted(@NonNull SQLiteDatabase db, @NonNull T entity, int rowId) throws Exception;

    /**
     * 批量插入完成事件
     */
    public abstract void onBatchInserted(@NonNull SQLiteDatabase db, String moduleId, int insertCount,
            List<T> list)
            throws Exception;

    /**
     * 表初始化完成
     */
    public void onTableInitialized() throws Exception {
    }

    /**
     * 更新数据
     */
    public abstract int updateRow(@NonNull SQLiteDatabase db, @NonNull String tableName,
            @NonNull T entity) throws Exception;

    /**
     * 查询表条数
     */
    private int queryTableCount(SQLiteDatabase db, String moduleId) {
        // A missing database counts as an empty table.
        if (db == null) {
            return 0;
        }
        final String tableName = dbHelper.getTableName(moduleId);
        return dbHelper.getTableCount(db, tableName);
    }

    /**
     * 刪除行，删除失败时标记删除
     */
    public int delete(@NonNull T entity) {
        LogUtil.d(tag, "delete " + entity.getType() + ", " + entity.getModuleId());
        // checkValid runs outside the try, so any exception it throws reaches the caller instead
        // of the discard reporting below.
        entity.checkValid();
        final String tableName = dbHelper.getTableName(entity.getModuleId());
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return -1;
            }
            synchronized (lock) {
                // Inside the lock, the cached count is read (or reread) before deleting; zero
                // means the table is missing or empty, and no delete is attempted.
                int curCount = getCount(entity.getModuleId());
                if (curCount == 0) {
                    LogUtil.i(tag, "table not exist or empty");
                    return -1;
                }
                int row = db.delete(tableName, "_id =? ",
                        new String[]{String.valueOf(entity.getId())});
                if (row > 0) {
                    // Example: a cached count of 5 with one row removed becomes 4; the delayed
                    // count drops as well only when this entity has a delay time.
                    curCount -= row;
                    moduleCounts.put(entity.getModuleId(), curCount);
                    if (entity.getDelayTime() > 0) {
                        int delayCount = getDelayedCount(entity.getModuleId()) - row;
                        delayedCounts.put(entity.getModuleId(), delayCount);
                    }
                } else {
                    // When no row was removed, the row is flagged deleted = 1 for
                    // clearDeletedRecords and recorded as discarded with code 16; the method then
                    // returns 0.
                    markDeleted(db, tableName, entity);
                    QualityManager.getInstance().onDiscardCount(entity.getModuleId(), 16);
                }
                LogUtil.d(tag, "delete id= " + row + ", " + "del " + (row > 0) + ", " + entity.getModuleId()
                        + " curCount= " + curCount);
                // onDeleted receives the number of rows actually removed, which is 0 on the
                // flagging path.
                onDeleted(row);
                return row;
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete data in table " + tableName + " , id = " + entity.getId(), e);
            QualityManager.getInstance().onDiscardCount(entity.getModuleId(), 16);
        }
        return -1;
    }

    /**
     * 查询模块数据
     */
    public List<T> query(@NonNull String moduleId) {
        LogUtil.d(tag, "query entities " + moduleId);
        List<T> result = null;
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.i(tag, "Get db error");
                return null;
            }
            // getCount may reread the table; a count of zero returns null, so callers get null
            // both when there is no database and when the table is empty.
            int curCount = getCount(moduleId);
            if (curCount == 0) {
                LogUtil.i(tag, "table not exist or empty");
                return null;
            }
            // queryRows receives the module's table name and module id; how many rows come back,
            // and in what order, is up to the subclass.
            result = queryRows(db, dbHelper.getTableName(moduleId), moduleId);

            LogUtil.d(tag, "query entities " + moduleId + "  result.size = " + (result == null ? 0 : result.size())
                    + ", " + moduleId + " curCount= " + getCount(moduleId));
        } catch (Exception e) {
            LogUtil.e(tag, "query error " + moduleId + e.getMessage());
        }
        return result;
    }

    /**
     * 初始化表
     *
     * @param moduleId 模块id
     */
    public void initTable(String moduleId) {
        LogUtil.d(tag, "init db " + moduleId);
        // SQLCipher is initialized with the app context before the helper opens the encrypted
        // database.
        SqlCipherUtils.initialize(TrackerConfigImpl.getInstance().getContext());
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "open db error!!! return.");
                return;
            }
            final String tableName = dbHelper.getTableName(moduleId);
            synchronized (lock) {
                // A new table seeds both counts with 0; an existing table loads both counts from
                // its rows, so the cache reflects rows already stored.
                if (!dbHelper.isTableExist(db, tableName)) {
                    dbHelper.createTable(db, tableName);
                    moduleCounts.put(moduleId, 0);
                    delayedCounts.put(moduleId, 0);
                } else {
                    int count = queryTableCount(db, moduleId);
                    moduleCounts.put(moduleId, count);
                    int delayCount = queryRegularCount(db, moduleId);
                    delayedCounts.put(moduleId, delayCount);
                }
            }
            // The hook runs after the lock is released; an exception from it is only logged, like
            // any failure above.
            onTableInitialized();
        } catch (Exception e) {
            LogUtil.e(tag, "init table error " + moduleId, e);
        }
    }

    public int getDelayedCount(String moduleId) {
        Integer delayCount = ParamUtil.getIntegerByName(delayedCounts, moduleId);
        // Zero is not trusted as a cached value: each call that finds zero or no entry queries the
        // table again, so an empty module costs one query per call.
        if (delayCount == null || delayCount == 0) {
            delayCount = queryRegularCount(dbHelper.getWritableDatabase(), moduleId);
            delayedCounts.put(moduleId, delayCount);
        }
        return ParamUtil.getIntegerByName(delayedCounts, moduleId);
    }

    /**
     * 对批量插入的数据条数进行统计
     */
    private void applyBatchCounts(SQLiteDatabase db, Map<String, Integer> batchCounts,
                                  Map<String, Integer> regularBatchCounts) {
        if (batchCounts.size() > 0) {
            if (TestUtil.isTestMode()) {
                LogUtil.d(tag, " batch count : " + JsonUtil.map2json(batchCounts));
            }
            for (Map.Entry<String, Integer> entry : batchCounts.entrySet()) {
                String moduleId = entry.getKey();
                Integer count = entry.getValue();
                Integer curModuleCount = moduleCounts.get(moduleId);
                // A module with no cached entry takes its count from getCount instead of adding
                // the batch count. Only when that returns 0 and the table is missing is the table
                // created, with both counts set to 0.
                if (curModuleCount == null) {
                    // 初始化
                    int tableCount = getCount(moduleId);
                    if (tableCount == 0) { // 表不存在，createTable
                        final String tableName = dbHelper.getTableName(moduleId);
                        if (dbHelper.isTableExist(db, dbHelper.getTableName(moduleId))) {
                            // The table exists but the count is 0: the entry is left as getCount
                            // stored it, and the loop moves on to the next module.
                            continue;
                        }
                        dbHelper.createTable(db, tableName);
                        moduleCounts.put(moduleId, 0);
                        delayedCounts.put(moduleId, 0);
                    }
                } else {
                    // For a known module, the rows this batch inserted are added; for example, a
                    // cached 7 plus 3 gives 10.
                    curModuleCount += count;
                    moduleCounts.put(moduleId, curModuleCount);
                }
            }
        }
        if (regularBatchCounts.size() > 0) {
            if (TestUtil.isTestMode()) {
                LogUtil.d(tag, " batch count : " + JsonUtil.map2Str(regularBatchCounts));
            }
            for (Map.Entry<String, Integer> entry : regularBatchCounts.entrySet()) {
                String moduleId = entry.getKey();
                Integer count = entry.getValue();
                Integer curRegularCount = delayedCounts.get(moduleId);
                if (curRegularCount == null) {
                    // With no cached delayed count, getDelayedCount loads it from the table
                    // instead of adding the batch count.
                    getDelayedCount(moduleId);
                } else {
                    curRegularCount += count;
                    delayedCounts.put(moduleId, curRegularCount);
                }

            }
        }
    }

    /**
     * 更新行
     */
    public void update(@NonNull T entity) {
        LogUtil.d(tag, "update " + entity.getType() + ", moduleId = " + entity.getModuleId());
        entity.checkValid();
        final String tableName = dbHelper.getTableName(entity.getModuleId());
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return;
            }
            int curCount = getCount(entity.getModuleId());
            if (curCount == 0) {
                LogUtil.i(tag, "table not exist or empty");
                return;
            }
            // Only updateRow's row count is logged; the cached counts stay as they are, because an
            // update neither adds nor removes rows.
            int row = updateRow(db, tableName, entity);
            if (row > 0) {
                LogUtil.d(tag, "update success ! count = " + row);
            } else {
                LogUtil.i(tag, "update fail !");
            }
            LogUtil.d(tag, "update id = " + entity.getId() + ", update " + (row > 0) + ", " + entity.getModuleId()
                    + " curCount= " + curCount);
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete data in table " + tableName + " , id = " + entity.getId(), e);
        }
    }

    /**
     * 表数量
     */
    public int getCount(String moduleId) {
        Integer curModuleCount = ParamUtil.getIntegerByName(moduleCounts, moduleId);
        // Same zero-means-unknown rule as getDelayedCount; with no database the stored count
        // becomes 0.
        if (curModuleCount == null || curModuleCount == 0) {
            curModuleCount = queryTableCount(dbHelper.getWritableDatabase(), moduleId);
            moduleCounts.put(moduleId, curModuleCount);
        }
        return ParamUtil.getIntegerByName(moduleCounts, moduleId);
    }

    /**
     * Tallies one insert into the batch-local maps passed in, which shadow the fields of the same
     * name; a rowId of 0 or below changes nothing. Example: three rows for module A, one of them
     * delayed, give {A: 3} and {A: 1} and a return of 3.
     */
    private int countInsert(int insertCount, Map<String, Integer> moduleCounts,
                            Map<String, Integer> regularModuleCounts, T entity, String moduleId, int rowId) {
        if (rowId > 0) {
            entity.setId(rowId);
            insertCount++;
            Integer moduleCount = moduleCounts.get(moduleId);
            if (null == moduleCount) {
                moduleCount = 0;
            }

            moduleCount = moduleCount + 1;
            moduleCounts.put(moduleId, moduleCount);
            if (entity.getDelayTime() > 0) {
                moduleCount = regularModuleCounts.get(moduleId);
                if (null == moduleCount) {
                    moduleCount = 0;
                }

                moduleCount = moduleCount + 1;
                regularModuleCounts.put(moduleId, moduleCount);
            }
        }
        return insertCount;
    }

    /**
     * Soft delete: sets the deleted column to 1 on the row with the entity's id, and changes
     * nothing when no row has that id.
     */
    public void markDeleted(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull T entity) {
        ContentValues values = new ContentValues(1);
        values.put("deleted", 1);
        db.update(tableName, values, "_id =?", new String[]{String.valueOf(entity.getId())});
    }

    /**
     * 批量插入
     */
    public void insertBatch(@NonNull final List<T> list) {
        // The process's own module id is used only for reports and the callback; each entity is
        // still written to the table of its own module id.
        String moduleId = ModuleIdManager.getSelfModuleId();
        if (moduleId == null) {
            moduleId = "";
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "insert get db error!!" + moduleId);
                reportFailures(list, 4, "db error");
                // With no database, every entity is reported with code 4 and the batch is recorded
                // as discarded with code 15; the counts are not touched.
                QualityManager.getInstance().onDiscardCount(moduleId, 15);
                return;
            }
            int insertCount = 0;
            // The lock is held across the whole transaction, so no other write or count change can
            // interleave with the batch.
            synchronized (lock) {
                Map<String, Integer> batchCounts = new ArrayMap<>();
                Map<String, Integer> regularBatchCounts = new ArrayMap<>();
                db.beginTransaction();
                for (T entity : list) {
                    final String entityModuleId = entity.getModuleId();
                    final String tableName = dbHelper.getTableName(entityModuleId);
                    int rowId = insertRow(db, tableName, entity);
                    insertCount = countInsert(insertCount, batchCounts, regularBatchCounts, entity,
                            entityModuleId, rowId);
                }
                // Counts are applied inside the transaction, before it is marked successful. An
                // exception from any insertRow, or from table creation here, skips
                // setTransactionSuccessful, so the endTransaction in finally does not commit the
                // batch.
                applyBatchCounts(db, batchCounts, regularBatchCounts);

                db.setTransactionSuccessful();
                LogUtil.d(tag, "insert count= " + list.size() + ", success " + insertCount);
                // endTransaction is guarded by inTransaction because the finally block may also
                // try to end the same transaction.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
            // This runs outside the lock with the success count; for an empty list the transaction
            // holds nothing and insertCount is 0.
            onBatchInserted(db, moduleId, insertCount, list);
        } catch (Exception e) {
            LogUtil.e(tag, e.getMessage());
            reportFailures(list, 4, "db error");
            // On failure, the whole list is recorded as discarded with code 3 under the process's
            // module id.
            QualityManager.getInstance().onDiscard(moduleId, 3, list.size());
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    public void reportFailures(final List<T> list, int code, String message) {
        // Reports are sent only while PCConnUtil reports a connection; each entity is reported by
        // its rid, with the given code and message.
        if (PCConnUtil.isConnection()) {
            if (ParamUtil.isCollectionEmpty(list)) {
                return;
            }
            for (BaseDbEntity entity : list) {
                PCConnUtil.eventReport(entity.getRid(), code, message);
            }
        }
    }

    /**
     * 查询定时条数
     */
    public int queryRegularCount(SQLiteDatabase db, String moduleId) {
        // A null database yields 0, which getDelayedCount then caches.
        if (db == null) {
            return 0;
        }
        final String tableName = dbHelper.getTableName(moduleId);
        return dbHelper.getTableReguCount(db, tableName);
    }

    /**
     * 表中插入数据
     */
    public void insert(@NonNull T entity) {
        DebugLogger.log(tag, "insert " + entity.getType() + ", " + entity.getModuleId() + ", " + entity.getEventId());
        entity.checkValid();
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {

                LogUtil.e(tag, "insert get db error!!" + entity.getEventId());
                // Without a database, the single event is discarded with reason code 15 and
                // reported with code 4.
                QualityManager.getInstance()
                        .onDiscardWithReason(entity.getModuleId(), 15,
                                entity.getEventId());
                PCConnUtil.eventReport(entity.getRid(), 4, "db error");
                return;
            }
            final String tableName = dbHelper.getTableName(entity.getModuleId());
            int rowId;
            synchronized (lock) {
                // A cached count of 0 may mean the table is missing, so the table is created here
                // before the insert, seeding both counts with 0.
                int curCount = getCount(entity.getModuleId());
                if (curCount == 0) {
                    // 先判断表是否存在，然后在创建？
                    if (!dbHelper.isTableExist(db, tableName)) {
                        dbHelper.createTable(db, tableName);
                        moduleCounts.put(entity.getModuleId(), 0);
                        delayedCounts.put(entity.getModuleId(), 0);
                    }
                }

                // The delayed count is read before the insert, so it can be incremented locally if
                // the new row is delayed.
                int regularCount = getDelayedCount(entity.getModuleId());
                rowId = insertRow(db, tableName, entity);
                // Only a positive row id counts as inserted; it becomes the entity's id, which
                // delete and deleteBatch later match against _id.
                if (rowId > 0) {
                    entity.setId(rowId);
                    curCount++;
                    moduleCounts.put(entity.getModuleId(), curCount);
                    if (entity.getDelayTime() > 0) {
                        regularCount++;
                        delayedCounts.put(entity.getModuleId(), regularCount);
                    }
                }

                DebugLogger.log(tag, "insert id= " + rowId + ", " + "insert " + (rowId > 0) + ", " + entity.getModuleId()
                        + " curCount= " + curCount);
            }
            // onInserted runs outside the lock with whatever rowId came back, so it also sees
            // failed inserts as a rowId of 0 or below.
            onInserted(db, entity, rowId);
        } catch (Exception e) {
            // On any exception, the event is reported with code 4 and discarded with reason code
            // 3.
            PCConnUtil.eventReport(entity.getRid(), 4, "db error");
            LogUtil.e(tag, e.getMessage());
            QualityManager.getInstance()
                    .onDiscardWithReason(entity.getModuleId(), 3, entity.getEventId());
        }
    }

    /**
     * 批量删除
     * @param moduleId 模块id
     * @param list     数据列表
     */
    public int deleteBatch(@NonNull String moduleId, @NonNull List<T> list) {
        final String tableName = dbHelper.getTableName(moduleId);
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return -1;
            }
            synchronized (lock) {
                int curCount = getCount(moduleId);
                // Both counts are fetched inside the lock before deleting; curRegularCount is the
                // base that delayed deletions are subtracted from.
                int curRegularCount = getDelayedCount(moduleId);
                if (curCount == 0) {
                    LogUtil.w(tag, "table not exist or empty");
                    return -1;
                }

                // The array is sized for the whole list, then trimmed below to the number of ids
                // actually collected.
                String[] ids = new String[list.size()];
                int index = 0;
                int regularCount = 0;
                for (T record : list) {
                    // Null or unsaved records (id 0) are skipped and left out of ids.
                    if (record == null || record.getId() == 0) {
                        continue;
                    }
                    ids[index++] = String.valueOf(record.getId());
                    if (record.getDelayTime() > 0) {
                        regularCount++;
                    }
                }
                ids = Arrays.copyOf(ids, index);
                // One placeholder per id, so three ids give (?,?,?); the trailing comma is removed
                // only when at least one id was added.
                StringBuilder buider = new StringBuilder();
                buider.append("(");
                for (int i = 0; i < ids.length; i++) {
                    buider.append("?,");
                }
                if (index > 0) {
                    buider.delete(buider.length() - 1, buider.length());
                }
                buider.append(")");
                int needDeleteCount =
                        db.delete(tableName, "_id in " + buider.toString(), ids);
                if (needDeleteCount > 0) {
                    // Partial delete, for example 5 ids sent and 3 rows removed. If the list held
                    // delayed rows, the delayed count is reread from the table. Leftover rows are
                    // then flagged for a later clear, and a code 16 discard is recorded.
                    if (index != needDeleteCount) {
                        LogUtil.w(tag, "some records can not be deleted!");
                        if (regularCount > 0) {
                            regularCount = queryRegularCount(db, moduleId);
                            delayedCounts.put(moduleId, regularCount);
                        }
                        finishBatchDelete(db, tableName, moduleId, list);
                        // 记录删不完数据
                        QualityManager.getInstance().onDiscardCount(moduleId, 16);
                    } else if (regularCount > 0) {
                        // All ids were removed, so the delayed rows counted in the list are
                        // subtracted from the cached delayed count.
                        curRegularCount -= regularCount;
                        delayedCounts.put(moduleId, curRegularCount);
                    }
                    // Example: a cached count of 10 with 4 rows removed stores 6.
                    curCount -= needDeleteCount;
                    moduleCounts.put(moduleId, curCount);
                } else {
                    // Nothing was removed: every entity in the list is flagged and the discard is
                    // recorded; the method returns 0.
                    finishBatchDelete(db, tableName, moduleId, list);
                    QualityManager.getInstance().onDiscardCount(moduleId, 16);
                }
                LogUtil.d(tag, "deleteBatch count= " + needDeleteCount + ", " + "delete " + (needDeleteCount > 0) + ", "
                        + moduleId + " curCount= " + curCount);
                onBatchDeleted(moduleId, needDeleteCount);
                return needDeleteCount;
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete entities in table " + tableName + " , list size = " + list.size(), e);
            QualityManager.getInstance().onDiscardCount(moduleId, 16);
        }
        return -1;
    }

    /**
     * 批量删除完成
     */
    private void finishBatchDelete(@NonNull SQLiteDatabase db, @NonNull String tableName, String moduleId,
            @NonNull List<T> list) {
        // 删除已标记删除的item
        clearDeletedRecords(db, tableName, moduleId);
        // 标记删除
        for (T entity : list) {
            // Null entries are skipped. Rows flagged here are removed only by the next
            // clearDeletedRecords, because the clear above runs before the flagging.
            if (entity != null) {
                markDeleted(db, tableName, entity);
            }
        }
    }

    /**
     * 将已经标记删除的item删除掉
     */
    public void clearDeletedRecords(@NonNull SQLiteDatabase db, @NonNull String tableName, String moduleId) {
        int curCount = getCount(moduleId);
        // Removes every flagged row in the table, not only rows from one list, and lowers the
        // cached count by the number removed.
        int row = db.delete(tableName, "deleted =?", new String[]{String.valueOf(1)});
        LogUtil.d(tag, "clearDeletedRecords " + row);
        if (row > 0) {
            curCount -= row;
            moduleCounts.put(moduleId, curCount);
        }
    }

    /**
     * 批量删除后回调
     *
     * @param moduleId 模块id
     */
    public void uploadIfNeeded(@NonNull String moduleId) {
        // The checks run in order: network, module config, a non-empty table, then the call
        // counter; any failed check returns without uploading.
        boolean available = NetworkUtils.isAvailable();
        if (!available) {
            return;
        }
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            LogUtil.e(tag, "onDeleteBatchComplete upload single data error, config is null");
            return;
        }
        int curCount = getCount(moduleId);
        if (curCount == 0) {
            LogUtil.i(tag, "uploadCount is not enough or curCount is empty");
            return;
        }
        int uploadCount = uploadCounter.incrementAndGet();
        // Every tenth call that gets this far resets the counter and skips the upload; the next
        // call starts again at 1.
        if (uploadCount >= 10) {
            uploadCounter.set(0);
            LogUtil.i(tag, "upload count is reach the limit");
            return;
        }
        // The flag tells the subclass whether the table holds at least the module's configured
        // upload count; for example, 30 stored against 50 gives false.
        uploadData(moduleId, curCount >= moduleConfig.getModule().getUploadCount());
    }
}

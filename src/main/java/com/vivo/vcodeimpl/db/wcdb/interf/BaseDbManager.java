/*
 * Stores events in one WCDB table per module and keeps in-memory per-module counts of all rows and
 * of delayed rows (delay time above zero), so callers can test for an empty table without a query.
 * Subclasses supply the helper for table names, existence checks, creation and counting, plus the
 * row-level insert, update and query SQL and hooks that run after inserts and deletes. Insert and
 * delete paths take the shared lock, read the cached counts through getCount and getDelayCount,
 * change rows, then write the adjusted counts back. Rows that fail to delete are flagged deleted=1
 * and removed physically later, and uploadIfNeeded rations calls to uploadData with a counter.
 */
package com.vivo.vcodeimpl.db.wcdb.interf;

import android.content.ContentValues;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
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

import debug.DebugLogger;
import app.quality.QualityManager;
import app.cache.util.ParamUtil;

public abstract class BaseDbManager<T extends BaseDbEntity, P extends com.vivo.vcodeimpl.db.wcdb.interf.AbstractWcdbHelper> {
    /**
     * Built from the runtime class, so every subclass logs under its own tag.
     */
    protected final String tag = RuleUtil.genTag(getClass());

    /**
     * Assigned while the base class is still being constructed, before subclass fields are
     * initialized and before tableCounts, delayCounts and lock exist, so createHelper must not
     * depend on any of them.
     */
    protected final P helper = createHelper();

    public abstract P createHelper();

    /**
     * ConcurrentHashMap rejects null keys and values, so a count can only be stored for a non-null
     * moduleId.
     */
    protected final Map<String, Integer> tableCounts = Collections.synchronizedMap(new ConcurrentHashMap<>());

    /**
     * Reads the cached count first, then physically removes every row flagged deleted=1 and
     * subtracts the removed rows: a cached 10 with 3 flagged rows becomes 7. When nothing is
     * removed the cache is left as it was, and the delay count is never adjusted here.
     */
    public void clearDeletedRecords(@NonNull SQLiteDatabase db, @NonNull String tableName, String moduleId) {
        int count = getCount(moduleId);
        int result = db.delete(tableName, "deleted =?", new String[]{String.valueOf(1)});
        LogUtil.d(tag, "clearDeletedRecords " + result);
        if (result > 0) {
            tableCounts.put(moduleId, count - result);
        }
    }

    public void initTable(String moduleId) {
        LogUtil.d(tag, "init db " + moduleId);
        String tableName = helper.getTableName(moduleId);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "open db error!!! return.");
                return;
            }

            // A new table starts both counts at 0; an existing one loads them from the table so
            // the cache matches rows left from earlier runs.
            synchronized (lock) {
                if (!helper.isTableExist(db, tableName)) {
                    helper.createTable(db, tableName);
                    tableCounts.put(moduleId, 0);
                    delayCounts.put(moduleId, 0);
                } else {
                    int curCount = queryCount(db, moduleId);
                    tableCounts.put(moduleId, curCount);
                    int reguCount = getReguCount(db, moduleId);
                    delayCounts.put(moduleId, reguCount);
                }
            }

            // Runs only after the table and counts are ready; any exception it throws is caught
            // and logged below like a table error.
            onInitialized();

        } catch (Exception e) {
            LogUtil.e(tag, "init table error " + moduleId, e);
        }
    }

    public void onInitialized() throws Exception {

    }

    // -1 error, 0 delete not success, >0 delete success
    public int deleteEntity(@NonNull T dbEntity) {
        LogUtil.d(tag, "delete " + dbEntity.getType() + ", " + dbEntity.getModuleId());

        // Validation runs before the database is opened, so whatever checkValid throws is not
        // caught by this method.
        dbEntity.checkValid();

        String table = helper.getTableName(dbEntity.getModuleId());
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return -1;
            }
            int result;
            int curCount;
            synchronized (lock) {
                curCount = getCount(dbEntity.getModuleId());
                // getCount re-queries the table when the cache holds 0, so 0 here means the table
                // itself reports no rows and nothing is deleted.
                if (curCount == 0) {
                    LogUtil.i(tag, "table not exist or empty");
                    return -1;
                }

                result = db.delete(table, "_id =? ", new String[]{dbEntity.getId() + ""});

                if (result > 0) {
                    curCount -= result;
                    tableCounts.put(dbEntity.getModuleId(), curCount);
                    // The delay count drops only for an entity whose delay time is above zero,
                    // mirroring how insertEntity raised it.
                    if (dbEntity.getDelayTime() > 0) {
                        int delayCount = getDelayCount(dbEntity.getModuleId());
                        delayCount -= result;
                        delayCounts.put(dbEntity.getModuleId(), delayCount);
                    }
                } else {
                    markDeleted(db, table, dbEntity); //数据删除失败，标记为已删除，等下次再执行物理删除
                    QualityManager.getInstance().onDiscardCount(dbEntity.getModuleId(), 16);
                }

                LogUtil.d(tag, "delete id= " + result + ", del " + (result > 0)
                        + ", " + dbEntity.getModuleId() + " curCount= " + curCount);
                // Runs inside the lock; an exception from it reaches the catch below, which
                // returns -1 even though the row was already removed.
                onRowsDeleted(result);
                return result;
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete data in table " + table + " , id = " + dbEntity.getId(), e);
            QualityManager.getInstance().onDiscardCount(dbEntity.getModuleId(), 16);
            return -1;
        }
    }

    public void updateEntity(@NonNull T dbEntity) {
        LogUtil.d(tag, "update " + dbEntity.getType() + ", moduleId = " + dbEntity.getModuleId());

        dbEntity.checkValid();

        String table = helper.getTableName(dbEntity.getModuleId());
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return;
            }
            // Unlike the delete paths this runs without the lock, and it never changes the counts
            // because an update leaves the number of rows the same.
            int curCount = getCount(dbEntity.getModuleId());
            if (curCount == 0) {
                LogUtil.i(tag, "table not exist or empty");
                return;
            }

            int result = updateRow(db, table, dbEntity);
            if (result > 0) {
                LogUtil.d(tag, "update success ! count = " + result);
            } else {
                LogUtil.i(tag, "update fail !");
            }

            LogUtil.d(tag, "update id = " + dbEntity.getId() + ", update " + (result > 0)
                    + ", " + dbEntity.getModuleId() + " curCount= " + curCount);
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete data in table " + table + " , id = " + dbEntity.getId(), e);
        }
    }

    public int deleteBatch(@NonNull String moduleId, @NonNull List<T> dataList) {
        String table = helper.getTableName(moduleId);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return -1;
            }
            int result;
            int curCount;
            int delayCount;
            synchronized (lock) {
                curCount = getCount(moduleId);
                delayCount = getDelayCount(moduleId);

                // The array is sized for the whole list and later trimmed to the number of ids
                // actually collected.
                if (curCount == 0) {
                    LogUtil.w(tag, "table not exist or empty");
                    return -1;
                }

                // Null entities and id 0 are skipped and left out of the IN clause.
                String[] ids = new String[dataList.size()];
                int idx = 0;
                int delayNum = 0;
                for (T dbEntity : dataList) {
                    if (dbEntity == null || dbEntity.getId() == 0) {
                        continue;
                    }
                    ids[idx++] = String.valueOf(dbEntity.getId());
                    if (dbEntity.getDelayTime() > 0) {
                        delayNum++;
                    }
                }
                ids = Arrays.copyOf(ids, idx);
                StringBuilder condition = new StringBuilder();
                condition.append("(");
                int size = ids.length;
                for (int i = 0; i < size; i++) {
                    condition.append("?,");
                }
                // Trims the trailing comma: 3 ids give "(?,?,?)".
                if (idx > 0) {
                    condition.delete(condition.length() - 1, condition.length());
                }
                condition.append(")");

                result = db.delete(table, "_id in " + condition.toString(), ids);

                // When every id was deleted, both counts drop arithmetically: 5 entities with one
                // null give 4 ids, 2 of them delayed, so result 4 lowers curCount by 4 and
                // delayCount by 2.
                if (result > 0) {
                    // The sizes differ when some rows were not deleted. The delay count is then
                    // re-queried, not adjusted arithmetically.
                    if (idx != result) {
                        //部分删除成功
                        LogUtil.w(tag, "some records can not be deleted!");
                        if (delayNum > 0) {
                            delayCount = getReguCount(db, moduleId);
                            delayCounts.put(moduleId, delayCount);
                        }
                        // Only a partial delete reaches this: the rows still left get flagged so a
                        // later pass removes them.
                        deleteWithCleanup(db, table, moduleId, dataList);
                        QualityManager.getInstance().onDiscardCount(moduleId, 16);
                    } else {
                        if (delayNum > 0) {
                            delayCount -= delayNum;
                            delayCounts.put(moduleId, delayCount);
                        }
                    }
                    // The total count drops by the rows actually deleted, whether or not every id
                    // succeeded.
                    curCount -= result;
                    tableCounts.put(moduleId, curCount);
                } else {
                    // Nothing was deleted, so the counts stay unchanged and every listed entity is
                    // flagged for later removal.
                    deleteWithCleanup(db, table, moduleId, dataList);
                    QualityManager.getInstance().onDiscardCount(moduleId, 16);
                }

                LogUtil.d(tag, "deleteBatch count= " + result + ", delete " + (result > 0)
                        + ", " + moduleId + " curCount= " + curCount);
                // Called inside the lock with the number of rows deleted, which may be 0.
                onBatchDeleted(moduleId, result);
                return result;
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete entities in table " + table + " , list size = " + dataList.size(), e);
            QualityManager.getInstance().onDiscardCount(moduleId, 16);
            return -1;
        }
    }

    private void deleteWithCleanup(@NonNull SQLiteDatabase db, @NonNull String table,
                                   String moduleId, @NonNull List<T> dataList) {
        // Rows flagged in earlier passes are removed first; flagging each listed entity then
        // touches only rows that still exist, since an update on a missing _id changes nothing.
        clearDeletedRecords(db, table, moduleId);
        //数据删除失败，标记为已删除，等下次再执行物理删除
        for (T dbEntity : dataList) {
            if (dbEntity != null) {
                markDeleted(db, table, dbEntity);
            }
        }
    }

    /**
     * 标记删除数据，当数据删除失败时，SDK会标记该数据已被删除，后续再尝试物理删除
     */
    public void markDeleted(@NonNull SQLiteDatabase db, @NonNull String table, @NonNull T dbEntity) {
        // The update's row count is ignored, so an entity whose row is already gone passes
        // silently.
        ContentValues cv = new ContentValues(1);
        int delete = 1;
        cv.put("deleted", delete);
        db.update(table, cv, "_id =?", new String[]{String.valueOf(dbEntity.getId())});
    }

    public void reportFailure(List<T> traceEntities, int errorType, String info) {
        // Does nothing without a PC connection or with a null or empty list; otherwise one event
        // per entity is reported with that entity's rid.
        if (!PCConnUtil.isConnection() || ParamUtil.isCollectionEmpty(traceEntities)) {
            return;
        }

        for (T dbEntity : traceEntities) {
            PCConnUtil.eventReport(dbEntity.getRid(), errorType, info);
        }
    }

    private int queryCount(SQLiteDatabase db, String moduleId) {
        // A null database yields 0 rather than an error, which the callers treat the same as an
        // empty table.
        if (db == null) {
            return 0;
        }
        String tableName = helper.getTableName(moduleId);
        int count = helper.getTableCount(db, tableName);
        return count;
    }

    public int getCount(String moduleId) {
        Integer count = ParamUtil.getIntegerByName(tableCounts, moduleId);
        // Zero is treated like a missing entry, so an empty table is re-queried on every call
        // instead of being served from the cache.
        if (count == null || count == 0) {
            count = queryCount(helper.getWritableDatabase(), moduleId);
            tableCounts.put(moduleId, count);
        }
        return ParamUtil.getIntegerByName(tableCounts, moduleId);
    }

    /**
     * Holds, per module, the value getReguCount returns, kept in step with inserts and deletes of
     * entities whose delay time is above zero.
     */
    protected final Map<String, Integer> delayCounts = Collections.synchronizedMap(new ConcurrentHashMap<String, Integer>());


    public int getDelayCount(String moduleId) {
        Integer count = ParamUtil.getIntegerByName(delayCounts, moduleId);
        // As in getCount, a cached 0 counts as unknown and triggers a fresh getReguCount query.
        if (count == null || count == 0) {
            count = getReguCount(helper.getWritableDatabase(), moduleId);
            delayCounts.put(moduleId, count);
        }
        return ParamUtil.getIntegerByName(delayCounts, moduleId);
    }

    /**
     * Guards each read-modify-write of tableCounts and delayCounts together with the row change,
     * so concurrent inserts and deletes cannot lose count updates.
     */
    protected final Object lock = new Object();

    public void insertEntity(@NonNull T dbEntity) {
        DebugLogger.log(tag, "insert " + dbEntity.getType() + ", " + dbEntity.getModuleId() + ", " + dbEntity.getEventId());

        dbEntity.checkValid();

        try {
            String table = helper.getTableName(dbEntity.getModuleId());
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "insert get db error!!" + dbEntity.getEventId());
                // Reports code 4 for the rid and a discard with reason 15, which is the reason
                // used for a database that cannot be opened.
                PCConnUtil.eventReport(dbEntity.getRid(), 4, "db error");
                QualityManager.getInstance().onDiscardWithReason(dbEntity.getModuleId(), 15, dbEntity.getEventId());
                return;
            }
            int row;
            int curCount;
            int delayCount;
            synchronized (lock) {
                curCount = getCount(dbEntity.getModuleId());
                // Tables are created lazily here, so a module that never went through initTable
                // can still insert; the table-existence check runs only when the count is 0.
                if (curCount == 0 && !helper.isTableExist(db, table)) {
                    helper.createTable(db, table);
                    tableCounts.put(dbEntity.getModuleId(), 0);
                    delayCounts.put(dbEntity.getModuleId(), 0);
                }
                // Read before the insert so that the +1 below applies to the count as it was
                // before this row.
                delayCount = getDelayCount(dbEntity.getModuleId());

                row = insertRow(db, table, dbEntity);

                if (row > 0) {
                    // The positive value insertRow returns becomes the entity's id, which
                    // deleteEntity and markDeleted later match against _id.
                    dbEntity.setId(row);
                    curCount++;
                    tableCounts.put(dbEntity.getModuleId(), curCount);
                    if (dbEntity.getDelayTime() > 0) {
                        delayCounts.put(dbEntity.getModuleId(), delayCount + 1);
                    }
                }

                DebugLogger.log(tag, "insert id= " + row + ", insert " + (row > 0)
                        + ", " + dbEntity.getModuleId() + " curCount= " + curCount);
            }
            // Runs outside the lock and is called even when row is 0 or negative; an exception
            // from it is reported as a discard with reason 3 below.
            onRowInserted(db, dbEntity, row);
        } catch (Exception e) {
            LogUtil.e(tag, e.getMessage());
            PCConnUtil.eventReport(dbEntity.getRid(), 4, "db error");
            QualityManager.getInstance().onDiscardWithReason(dbEntity.getModuleId(), 3, dbEntity.getEventId());
        }
    }

    public void batchInsert(@NonNull List<T> eventList) {
        // The caller's own module id is used only for logging, failure reports and
        // onBatchInserted; each entity's own moduleId picks its table.
        String moduleId = ModuleIdManager.getSelfModuleId();
        if (moduleId == null) {
            moduleId = "";
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "insert get db error!!" + moduleId);
                reportFailure(eventList, 4, "db error");
                QualityManager.getInstance().onDiscardCount(moduleId, 15);
                return;
            }
            int total = 0;

            synchronized (lock) {
                // Per-module counts for this batch are gathered in local maps and merged into the
                // shared caches only after every row has been inserted.
                Map<String, Integer> tmpCounts = new ArrayMap<>();
                Map<String, Integer> tmpDelayCounts = new ArrayMap<>();

                // If insertRow throws, setTransactionSuccessful is never reached, so the finally
                // block ends the transaction and the whole batch is rolled back and reported as
                // discarded with reason 3.
                db.beginTransaction();
                for (T dbEntity : eventList) {
                    final String moduleId2 = dbEntity.getModuleId();
                    String table = helper.getTableName(moduleId2);
                    int row = insertRow(db, table, dbEntity);
                    total = accumulateInserted(total, tmpCounts, tmpDelayCounts, dbEntity, moduleId2, row);
                }

                flushBatchCounts(db, tmpCounts, tmpDelayCounts);

                db.setTransactionSuccessful();
                LogUtil.d(tag, "insert count= " + eventList.size() + ", success " + total);
                // Ends the transaction inside the lock once it is marked successful; the finally
                // block then sees no open transaction and does nothing.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }


            // Runs after the commit and outside the lock, with the number of rows that returned a
            // positive id.
            onBatchInserted(db, moduleId, total, eventList);
        } catch (Exception e) {
            LogUtil.e(tag, e.getMessage());
            reportFailure(eventList, 4, "db error");
            QualityManager.getInstance().onDiscard(moduleId, 3, eventList.size());
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    private int accumulateInserted(int totalInserted, Map<String, Integer> tmpCounts,
                                   Map<String, Integer> tmpDelayCounts, T dbEntity,
                                   String moduleId, int row) {
        // Only positive rows count. Example: entities for modules A, A, B, with the second delayed
        // and all inserted, give tmpCounts {A:2, B:1}, tmpDelayCounts {A:1} and a total of 3.
        if (row > 0) {
            dbEntity.setId(row);
            totalInserted++;

            Integer count = tmpCounts.get(moduleId);
            if (count == null) {
                count = 0;
            }
            count++;
            tmpCounts.put(moduleId, count);
            if (dbEntity.getDelayTime() > 0) {
                Integer tmpDelayCount = tmpDelayCounts.get(moduleId);
                if (tmpDelayCount == null) {
                    tmpDelayCount = 0;
                }
                tmpDelayCount++;
                tmpDelayCounts.put(moduleId, tmpDelayCount);
            }
        }
        return totalInserted;
    }

    private void flushBatchCounts(SQLiteDatabase db, Map<String, Integer> tmpCounts,
                                  Map<String, Integer> tmpDelayCounts) {
        if (tmpCounts.size() > 0) {
            if (TestUtil.isTestMode()) {
                LogUtil.d(tag, " batch count : " + JsonUtil.map2json(tmpCounts));

            }
            for (Map.Entry<String, Integer> entry : tmpCounts.entrySet()) {
                String moduleId2 = entry.getKey();
                Integer count = entry.getValue();
                Integer orgCount = tableCounts.get(moduleId2);
                // A module with no cached entry does not get the batch count added; getCount loads
                // its count from the table instead, and the table is created if it is missing.
                if (orgCount == null) {
                    int tmpCount;
                    tmpCount = getCount(moduleId2);
                    if (tmpCount == 0) {
                        String table = helper.getTableName(moduleId2);
                        if (!helper.isTableExist(db, helper.getTableName(moduleId2))) {
                            helper.createTable(db, table);
                            tableCounts.put(moduleId2, 0);
                            delayCounts.put(moduleId2, 0);
                        }
                    }

                } else {
                    // A cached module gets the batch added: a cached 7 plus 3 inserted rows
                    // becomes 10.
                    orgCount += count;
                    tableCounts.put(moduleId2, orgCount);
                }
            }
        }

        if (tmpDelayCounts.size() > 0) {
            if (TestUtil.isTestMode()) {
                LogUtil.d(tag, " batch count : " + JsonUtil.map2Str(tmpDelayCounts));
            }
            for (Map.Entry<String, Integer> entry : tmpDelayCounts.entrySet()) {
                String moduleId2 = entry.getKey();
                Integer count = entry.getValue();
                Integer orgCount = delayCounts.get(moduleId2);
                if (orgCount == null) {
                    // Called only to load and cache the delay count from the table; its return
                    // value is not needed here.
                    getDelayCount(moduleId2);
                } else {
                    orgCount += count;
                    delayCounts.put(moduleId2, orgCount);
                }
            }
        }
    }

    public List<T> queryEntities(@NonNull String moduleId) {
        LogUtil.d(tag, "query entities " + moduleId);

        // Returns null when the database cannot be opened, the table is empty or missing, or the
        // query throws; otherwise it returns the result of queryRows, without taking the lock.
        List<T> result = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.i(tag, "Get db error");
                return null;
            }
            int count = getCount(moduleId);
            if (count == 0) {
                LogUtil.i(tag, "table not exist or empty");
                return null;
            }
            result = queryRows(db, helper.getTableName(moduleId), moduleId);

            LogUtil.d(tag, "query entities " + moduleId + " result.size = " + (result == null ? 0 : result.size()) + ", " + moduleId + " curCount= " + getCount(moduleId));
        } catch (Exception e) {
            LogUtil.e(tag, "query error " + moduleId + e.getMessage());
        }
        return result;
    }

    /**
     * Must return a positive value on success, which the callers store as the entity id, and 0 or
     * less when no row was written.
     */
    public abstract int insertRow(@NonNull SQLiteDatabase db, @NonNull String table,
                                  @NonNull T dbEntity) throws Exception;

    public abstract int updateRow(@NonNull SQLiteDatabase db, @NonNull String table, @NonNull T dbEntity) throws Exception;

    public abstract List<T> queryRows(@NonNull SQLiteDatabase db, @NonNull String table, @NonNull String moduleId) throws Exception;

    /**
     * Returns 0 for a null database; otherwise the helper's getTableReguCount result for the
     * module's table, which is what delayCounts caches.
     */
    public int getReguCount(SQLiteDatabase db, String moduleId) {
        if (db == null) {
            return 0;
        }
        String tableName = helper.getTableName(moduleId);
        int count = helper.getTableReguCount(db, tableName);
        return count;
    }


    /**
     * Called after insertEntity's locked section with the raw insertRow result; an exception it
     * throws is caught by insertEntity and counted as a discard.
     */
    public abstract void onRowInserted(@NonNull SQLiteDatabase db, @NonNull T dbEntity, int row) throws Exception;

    public abstract void onRowsDeleted(int result) throws Exception;

    public abstract void onBatchInserted(@NonNull SQLiteDatabase db, String moduleId, int total, List<T> eventList) throws Exception;

    public abstract void onBatchDeleted(@NonNull String moduleId, int total) throws Exception;

    /**
     * needFull is the flag uploadIfNeeded passes, true when the table holds at least the module's
     * configured upload count.
     */
    public abstract void uploadData(String moduleId, boolean needFull);

    public void uploadIfNeeded(@NonNull String moduleId) {
        // Skips without network, without a module config, or when the table is empty, and these
        // checks leave uploadCounter untouched.
        if (!NetworkUtils.isAvailable()) {
            return;
        }

        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            LogUtil.e(tag, "onDeleteBatchComplete upload single data error, config is null");
            return;
        }

        int curCount = this.getCount(moduleId);
        if (curCount == 0) {
            LogUtil.i(tag, "uploadCount is not enough or curCount is empty");
            return;
        }

        // Every call that passes the checks bumps the counter; calls 1 to 9 upload, and the 10th
        // resets it to 0 and skips, so one call in ten is dropped.
        int uploadTimes = uploadCounter.incrementAndGet();
        boolean needFullData = false;
        if (uploadTimes >= 10) {
            uploadCounter.set(0);
            LogUtil.i(tag, "upload count is reach the limit");
            return;
        } else {
            // Example: with an upload count of 50 in the config, 60 stored rows ask for full data,
            // while 40 do not.
            if (curCount >= config.getModule().getUploadCount()) {
                needFullData = true;
            }
        }

        this.uploadData(moduleId, needFullData);
    }

    /**
     * Shared by every caller of uploadIfNeeded on this instance, across all modules, not kept per
     * module.
     */
    private final AtomicInteger uploadCounter = new AtomicInteger(0);

}

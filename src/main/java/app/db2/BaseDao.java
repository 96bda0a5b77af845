/*
 * A base for DAOs that store entities in one SQLite table per module. Subclasses supply the
 * helper, row mapping and hooks. Two in-memory counts are kept for each module: total rows, and
 * rows with a positive delay time. Inserts, deletes, clears and table setup change them under
 * `lock` together with the SQL. A missing or zero cached count is treated as unknown and reloaded
 * from the database. Database failures are caught, logged and reported to QualityManager as
 * discards with a numeric code, and some also send PCConnUtil event reports. The public upload
 * applies several checks before calling the abstract upload.
 */
package app.db2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import app.quality.QualityManager;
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

import app.cache.util.ParamUtil;
import debug.DebugLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用于规范数据库操作
 * 对entity的合法性校验，db操作异常捕捉等
 */
public abstract class BaseDao<T extends BaseDbEntity, P extends BaseDbHelper> {
    /**
     * Built from the runtime class, so each subclass logs under its own tag.
     */
    protected final String tag = RuleUtil.genTag(this.getClass());

    /**
     * Runs during the base-class field initialization, which comes before the subclass's own field
     * initializers. A createDbHelper implementation therefore cannot depend on subclass fields.
     */
    protected final P dbHelper = createDbHelper();
    /**
     * Keyed by module id. A value of zero is not trusted: getCount queries the table again
     * whenever it sees zero or no entry.
     */
    protected final Map<String, Integer> moduleCounts = Collections.synchronizedMap(new ConcurrentHashMap<String, Integer>());
    //需要延迟上报的事件计数在内存中缓存，提高查询效率
    protected final Map<String, Integer> delayCounts = Collections.synchronizedMap(new ConcurrentHashMap<String, Integer>());

    /**
     * Guards the count maps and the SQL that changes rows, so that a count and its table stay
     * consistent across threads.
     */
    protected final Object lock = new Object();

    /**
     * Counts calls to the public upload. Every tenth call is skipped and resets the counter.
     */
    private final AtomicInteger uploadCounter = new AtomicInteger(0);

    protected abstract P createDbHelper();

    protected abstract int insertRow(@NonNull SQLiteDatabase db, @NonNull String tableName,
                                     @NonNull T t) throws Exception;

    protected abstract int updateRow(@NonNull SQLiteDatabase db, @NonNull String tableName,
                                     @NonNull T t) throws Exception;

    protected abstract List<T> queryRows(@NonNull SQLiteDatabase db, @NonNull String tableName,
                                         @NonNull String moduleId) throws Exception;

    /**
     * Called after the lock is released, even when insertRow returned an id of zero or less.
     */
    protected abstract void onInserted(@NonNull SQLiteDatabase db, @NonNull T t, int id) throws Exception;

    /**
     * Receives the caller's own module id and the number of rows actually inserted, after the
     * transaction has ended.
     */
    protected abstract void onInsertedBatch(@NonNull SQLiteDatabase db, String moduleId, int insertCount, List<T> dataList) throws Exception;

    //更新计数等
    protected abstract void onDeleted(int count) throws Exception;

    /**
     * Runs after each successful initTable pass, once the counts for that module are loaded.
     */
    protected void onInit() throws Exception {}

    /**
     * Called inside the lock by clear and deleteBatch, with the number of rows the delete removed,
     * which can be zero.
     */
    protected abstract void onRowsDeleted(@NonNull String moduleId, int deletedCount) throws Exception;

    /**
     * The public upload passes true as the second argument when the cached row count has reached
     * the module's trigger upload size.
     */
    protected abstract void upload(String moduleId, boolean uploadByDelayExceed);

    public void insert(@NonNull T t) {
        DebugLogger.debug(tag, "insert " + t.getType() + ", " + t.getModuleId() + ", " + t.getEventId());
        // Runs outside the try block, so anything checkValid throws reaches the caller instead of
        // being reported as a discard.
        t.checkValid();
        try {
            final SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            // Without a database the entity is dropped: an event report with code 4 and a discard
            // with code 15.
            if (sqLiteDatabase == null) {
                LogUtil.e(tag, "insert get db error!!" + t.getEventId());
                PCConnUtil.eventReport(t.getRid(), 4, "db error");
                QualityManager.getInstance().onDiscardWithReason(t.getModuleId(), 15, t.getEventId());
                return;
            }
            int id;
            String tableName = dbHelper.getTableName(t.getModuleId());
            boolean insert = false;
            synchronized (lock) {
                // getCount returns zero both for an empty table and for a missing one. The
                // existence check runs only in that case, which avoids a table lookup on every
                // insert.
                int curCount = getCount(t.getModuleId());
                if (curCount == 0 && !dbHelper.isTableExist(sqLiteDatabase, tableName)) {
                    // 表不存在时重新建表
                    dbHelper.createTable(sqLiteDatabase, tableName);
                    moduleCounts.put(t.getModuleId(), 0);
                    delayCounts.put(t.getModuleId(), 0);
                }

                // Read before the insert so the new delay count can be written as a single
                // increment.
                int delayCount = getDelayCount(t.getModuleId());
                id = insertRow(sqLiteDatabase, tableName, t);
                // A positive id means the row was written. Example: cached counts of 4 and 1, plus
                // a delayed entity, become 5 and 2. A non-delayed entity leaves the delay count at
                // 1.
                if (id > 0) {
                    curCount++;
                    t.setId(id);
                    moduleCounts.put(t.getModuleId(), curCount);
                    if (t.getDelayTime() > 0) {
                        delayCounts.put(t.getModuleId(), delayCount + 1);
                    }
                    insert = true;
                }
                DebugLogger.debug(tag, "insert id= " + id + ", insert " + insert + ", " + t.getModuleId() + " curCount= " + curCount);
            }
            onInserted(sqLiteDatabase, t, id);
        } catch (Exception e) {
            LogUtil.e(tag, e.getMessage());
            PCConnUtil.eventReport(t.getRid(), 4, "db error");
            // Any exception, including one from insertRow or onInserted, is reported as a discard
            // with code 3.
            QualityManager.getInstance().onDiscardWithReason(t.getModuleId(), 3, t.getEventId());
        }
    }

    public void initTable(String moduleId) {
        LogUtil.d(tag, "init db " + moduleId);
        try {
            final SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            if (sqLiteDatabase == null) {
                LogUtil.e(tag, "open db error!!! return.");
                return;
            }
            String tableName = dbHelper.getTableName(moduleId);
            synchronized (lock) {
                // A missing table is created with zero counts. An existing table has both counts
                // reloaded from the database, replacing whatever was cached.
                if (!dbHelper.isTableExist(sqLiteDatabase, tableName)) {
                    dbHelper.createTable(sqLiteDatabase, tableName);
                    moduleCounts.put(moduleId, 0);
                    delayCounts.put(moduleId, 0);
                } else {
                    int curCount = queryTotalCount(sqLiteDatabase, moduleId);
                    moduleCounts.put(moduleId, curCount);
                    int delayCount = queryDelayCount(sqLiteDatabase, moduleId);
                    delayCounts.put(moduleId, delayCount);
                }
            }
            onInit();
        } catch (Exception e) {
            LogUtil.e(tag, "init table error " + moduleId, e);
        }
    }

    protected int queryDelayCount(SQLiteDatabase db, String moduleId){
        // A null database yields zero. Because zero counts as unknown, the next getCount or
        // getDelayCount tries the query again.
        if (db == null) {
            return 0;
        }
        final String table = dbHelper.getTableName(moduleId);
        return dbHelper.getDelayCount(db, table);
    }

    protected int queryTotalCount(SQLiteDatabase db, String moduleId) {
        if (db == null) {
            return 0;
        }
        final String table = dbHelper.getTableName(moduleId);
        return dbHelper.getTotalCount(db, table);
    }

    public void insertBatch(@NonNull List<T> dataList) {
        // Discard reports and onInsertedBatch use the caller's own module id, while each row is
        // written to the table of its own module id.
        String moduleId = ModuleIdManager.getSelfModuleId();
        if (moduleId == null) {
            //避免异常
            moduleId = "";
        }
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
            if (sqLiteDatabase == null) {
                LogUtil.e(tag, "insert get db error!!" + moduleId);
                reportFailure(dataList, 4, "db error");
                QualityManager.getInstance().onDiscardCount(moduleId, 15);
                return;
            }

            int total = 0;
            String tableName;
            synchronized (lock) {
                ArrayMap<String, Integer> moduleIdCountMap = new ArrayMap<>();
                ArrayMap<String, Integer> moduleIdDelayMap = new ArrayMap<>();
                // All rows share one transaction. If any insertRow throws,
                // setTransactionSuccessful is never reached and the finally block ends the
                // transaction without it, so the batch is rolled back. It is then reported as
                // discarded with code 3 and the list size.
                sqLiteDatabase.beginTransaction();
                for (T t : dataList) {
                    String id = t.getModuleId();
                    tableName = dbHelper.getTableName(id);
                    int itemId = insertRow(sqLiteDatabase, tableName, t);
                    total = countInserted(total, moduleIdCountMap, moduleIdDelayMap, t, id, itemId);
                }
                // The transaction ends here, before the caches change, so the counts only take in
                // rows that were committed.
                sqLiteDatabase.setTransactionSuccessful();
                if (sqLiteDatabase.inTransaction()) {
                    sqLiteDatabase.endTransaction();
                }

                // Per-module tallies are applied after the commit. Modules with no cache entry are
                // handled by reloading from the database.
                updateCounts(sqLiteDatabase, moduleIdCountMap, moduleIdDelayMap);
                LogUtil.d(tag, "insert count= " + dataList.size() + ", success " + total);
            }
            onInsertedBatch(sqLiteDatabase, moduleId, total, dataList);
        } catch (Exception e) {
            LogUtil.e(tag, e.getMessage());
            reportFailure(dataList, 4, "db error");
            QualityManager.getInstance().onDiscard(moduleId, 3, dataList.size());
        } finally {
            // Reached with an open transaction only when an exception skipped the normal end.
            if (sqLiteDatabase != null && sqLiteDatabase.inTransaction()) {
                sqLiteDatabase.endTransaction();
            }
        }
    }

    /**
     * For a positive itemId this sets the entity id, adds one to the module's tally and, if the
     * entity has a delay, one to its delay tally. It returns total plus one. Example: two rows for
     * module A, one of them delayed, give A=2, delay A=1 and total 2. A non-positive itemId
     * changes nothing.
     */
    private int countInserted(int total, Map<String, Integer> moduleIdCountMap,
                              Map<String, Integer> moduleIdDelayMap, T t,
                              String id, int itemId) {
        if (itemId > 0) {
            t.setId(itemId);
            total++;
            Integer itemTotal = moduleIdCountMap.get(id);
            if (itemTotal == null) {
                itemTotal = 0;
            }
            itemTotal += 1;
            moduleIdCountMap.put(id, itemTotal);

            if (t.getDelayTime() > 0) {
                Integer itemDelayTotal = moduleIdDelayMap.get(id);
                if (itemDelayTotal == null) {
                    itemDelayTotal = 0;
                }
                itemDelayTotal += 1;
                moduleIdDelayMap.put(id, itemDelayTotal);
            }
        }
        return total;
    }

    protected void updateCounts(SQLiteDatabase sqLiteDatabase, Map<String, Integer> moduleIdCountMap,
                                Map<String, Integer> moduleIdDelayMap) {
        if (moduleIdCountMap.size() > 0) {
            if (TestUtil.isTestMode()) {
                LogUtil.d(tag, " batch count : " + JsonUtil.map2json(moduleIdCountMap));
            }
            Set<Map.Entry<String, Integer>> entries = moduleIdCountMap.entrySet();
            for (Map.Entry<String, Integer> entry : entries) {
                String moduleId = entry.getKey();
                Integer deltaCount = entry.getValue();
                Integer cacheCount = moduleCounts.get(moduleId);
                // With no cached entry, getCount queries the table, which already holds the
                // committed rows, and stores that figure. The delta is skipped so those rows are
                // not counted twice. If the query finds nothing and the table is missing, the
                // table is created with zero counts.
                if (cacheCount == null) {
                    Integer curCount = getCount(moduleId);
                    if (curCount.intValue() == 0) {
                        String tableName = dbHelper.getTableName(moduleId);
                        // 表不存在时重新建表
                        if (!dbHelper.isTableExist(sqLiteDatabase, dbHelper.getTableName(moduleId))) {
                            dbHelper.createTable(sqLiteDatabase, tableName);
                            moduleCounts.put(moduleId, 0);
                            delayCounts.put(moduleId,0);
                        }
                    }
                    continue;
                }
                // Example: a cached 10 plus a batch delta of 3 stores 13.
                cacheCount = cacheCount + deltaCount;
                moduleCounts.put(moduleId, cacheCount);
            }
        }
        if (moduleIdDelayMap.size() > 0) {
            if (TestUtil.isTestMode()) {
                LogUtil.d(tag, " batch count : " + JsonUtil.map2Str(moduleIdDelayMap));
            }
            Set<Map.Entry<String, Integer>> entries = moduleIdDelayMap.entrySet();
            for (Map.Entry<String, Integer> entry : entries) {
                String moduleId = entry.getKey();
                Integer deltaCount = entry.getValue();
                Integer cacheCount = delayCounts.get(moduleId);
                if (cacheCount == null) {
                    //本地无计数时从数据库重新查询
                    getDelayCount(moduleId);
                    continue;
                }
                cacheCount = cacheCount + deltaCount;
                delayCounts.put(moduleId, cacheCount);
            }
        }
    }

    protected void reportFailure(List<T> dataList, int code, String reason) {
        // Sends nothing unless a PC connection is reported and the list is non-empty, then sends
        // one report per entity.
        if (PCConnUtil.isConnection() && !ParamUtil.isCollectionEmpty(dataList)) {
            for (T entity : dataList) {
                PCConnUtil.eventReport(entity.getRid(), code, reason);
            }
        }
    }

    /**
     * Deletes every row of the module's table and resets its cached counts.
     */
    public void clear(String moduleId) {
        String tableName = dbHelper.getTableName(moduleId);
        try {
            final SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            if (sqLiteDatabase == null) {
                LogUtil.w(tag, "clear table error, get db null");
                return;
            }
            // Both counts are set to zero whatever number of rows the delete reports.
            // onRowsDeleted is called inside the lock.
            synchronized (lock) {
                int count = sqLiteDatabase.delete(tableName, null, null);
                moduleCounts.put(moduleId, 0);
                delayCounts.put(moduleId, 0);
                LogUtil.d(tag, "clear " + moduleId + " del " + count);
                onRowsDeleted(moduleId, count);
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Could not clear table " + tableName, e);
        }
    }

    public int delete(@NonNull T t) {
        LogUtil.d(tag, "delete " + t.getType() + ", " + t.getModuleId());
        t.checkValid();
        String tableName = dbHelper.getTableName(t.getModuleId());
        try {
            final SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            if (sqLiteDatabase == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return -1;
            }
            int count = -1;
            boolean deleted = false;
            synchronized (lock) {
                int curCount = getCount(t.getModuleId());
                // A cached count of zero returns -1 without touching the table.
                if (curCount == 0) {
                    LogUtil.i(tag, "table not exist or empty");
                    return count;
                }
                count = sqLiteDatabase.delete(tableName, "_id =? ",
                        new String[] {String.valueOf(t.getId())});
                // On success the row count drops by the deleted number. The delay count drops too,
                // but only when the entity itself has a delay. Example: counts 5 and 2 with a
                // delayed entity become 4 and 1.
                if (count > 0) {
                    curCount -= count;
                    moduleCounts.put(t.getModuleId(), curCount);
                    //更新延迟上报事件计数
                    if (t.getDelayTime() > 0) {
                        int delayCount = count, cacheCount = getDelayCount(t.getModuleId());
                        cacheCount = cacheCount - delayCount;
                        delayCounts.put(t.getModuleId(), cacheCount);
                    }
                    deleted = true;
                } else {
                    markDeleted(sqLiteDatabase, tableName, t);
                    QualityManager.getInstance().onDiscardCount(t.getModuleId(), 16);
                }
                LogUtil.d(tag, "delete id= " + count + ", del " + deleted + ", " + t.getModuleId() + " curCount= " + curCount);
                // Called with the delete's count, including zero, but not on the early return for
                // an empty cache.
                onDeleted(count);
                return count;
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete data in table " + tableName + " , id = " + t.getId(), e);
            QualityManager.getInstance().onDiscardCount(t.getModuleId(), 16);
        }
        return -1;
    }

    public int deleteBatch(@NonNull String moduleId, @NonNull List<T> list) {
        String tableName = dbHelper.getTableName(moduleId);
        try {
            final SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            if (sqLiteDatabase == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return -1;
            }

            int count = -1;
            boolean deleted = false;
            int delayCountTotal = 0;
            synchronized (lock) {
                int curCount = getCount(moduleId);
                // The delay count is read before the empty check, so it may reload from the
                // database even when the method then returns -1.
                int cacheCount = getDelayCount(moduleId);
                if (curCount == 0) {
                    LogUtil.w(tag, "table not exist or empty");
                    return count;
                }
                int size = list.size();
                // Sized for the whole list and trimmed after the loop, because null entries and
                // entries with id zero are skipped.
                String[] paramIds = new String[size];
                int index = 0;
                for (T t : list) {
                    if (t == null) {
                        continue;
                    }
                    // Entities without an assigned id are skipped and left out of the bind arguments.
                    if (t.getId() == 0) {
                        continue;
                    }
                    paramIds[index] = String.valueOf(t.getId());
                    if (t.getDelayTime() > 0) {
                        delayCountTotal++;
                    }
                    index++;
                }
                paramIds = Arrays.copyOf(paramIds, index);

                StringBuilder paramHolder = new StringBuilder("(");
                // One placeholder per collected id, so the placeholder count equals the array length
                // after skipped entries are dropped. Example: three ids give "(?,?,?)".
                for (int ix = 0; ix < index; ix++) {
                    paramHolder.append("?,");
                }
                // Removes the trailing comma. Example: "(?,?,?," becomes "(?,?,?". With no ids the
                // clause is "()".
                if (index > 0) {
                    paramHolder.delete(paramHolder.length() - 1, paramHolder.length());
                }
                paramHolder.append(")");

                count = sqLiteDatabase.delete(tableName, "_id in " + paramHolder.toString(), paramIds);
                if (count > 0) {
                    deleted = true;
                    // A partial delete reloads the delay count from the table, but only when some
                    // entity had a delay, because the number of delayed rows actually removed is
                    // unknown. It then flags the listed records and records a discard with code
                    // 16.
                    if (index != count) {
                        LogUtil.w(tag, "some records can not be deleted!");
                        //部分事件没删除成功，重新查一下事件计数
                        if (delayCountTotal > 0) {
                            int totalDelay = queryDelayCount(sqLiteDatabase, moduleId);
                            delayCounts.put(moduleId, totalDelay);
                        }
                        //仅部分删除成功也需要修改状态
                        markDeletedRecords(sqLiteDatabase, tableName, moduleId, list);
                        QualityManager.getInstance().onDiscardCount(moduleId, 16);
                    } else {
                        //更新延迟上报事件计数
                        if (delayCountTotal > 0) {
                            // Every id was deleted, so all delayed entities counted in the loop
                            // can be subtracted. Example: a cached 6 minus 2 delayed entities
                            // stores 4.
                            delayCounts.put(moduleId, cacheCount - delayCountTotal);
                        }
                    }
                    // The total row count drops by the number actually deleted in both the full
                    // and the partial case.
                    curCount -= count;
                    moduleCounts.put(moduleId, curCount);
                } else {
                    // Nothing was deleted, so every listed record is flagged and a discard with
                    // code 16 is recorded.
                    markDeletedRecords(sqLiteDatabase, tableName, moduleId, list);
                    QualityManager.getInstance().onDiscardCount(moduleId, 16);
                }
                LogUtil.d(tag, "deleteBatch count= " + count + ", delete " + deleted + ", " + moduleId + " curCount= " + curCount);
                onRowsDeleted(moduleId, count);
                return count;
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete entities in table " + tableName + " , list size = " + list.size(), e);
            QualityManager.getInstance().onDiscardCount(moduleId, 16);
        }
        return -1;
    }

    protected void markDeleted(@NonNull SQLiteDatabase sqLiteDatabase,
                                         @NonNull String tableName,
                                         @NonNull T t) {
        // Sets the deleted column to 1 for the entity's _id. If no row matches, it only logs a
        // warning.
        ContentValues values = new ContentValues(1);
        values.put("deleted", 1);
        int count = sqLiteDatabase.update(tableName, values, "_id =?",
                new String[] {String.valueOf(t.getId())});
        if (count <= 0) {
            LogUtil.w(tag, "markDeletedFlag fail " + t.getEventId());
        }
    }

    protected void markDeletedRecords(@NonNull SQLiteDatabase sqLiteDatabase,
                                            @NonNull String tableName, String moduleId,
                                            @NonNull List<T> list) {
        //先移除所有删除状态的事件
        clearDeletedRecords(sqLiteDatabase, tableName, moduleId);
        for (T t : list) {
            if (t != null) {
                markDeleted(sqLiteDatabase, tableName, t);
            }
        }
    }

    protected void clearDeletedRecords(@NonNull SQLiteDatabase sqLiteDatabase,
                                             @NonNull String tableName, String moduleId) {
        //移除上次未删除成功的事件
        int deletedTotal = getCount(moduleId);
        int deleteCount = sqLiteDatabase.delete(tableName,
                "deleted =?", new String[] {String.valueOf(1)});
        LogUtil.d(tag, "clearDeletedRecords " + deleteCount);
        if (deleteCount > 0) {
            deletedTotal -= deleteCount;
            moduleCounts.put(moduleId, deletedTotal);
        }
    }

    public List<T> query(@NonNull String moduleId) {
        LogUtil.d(tag, "query entities " + moduleId);
        List<T> result = null;
        try {
            // Reading uses the writable database, and no lock is taken. The result is null, not an
            // empty list, when the database is missing, the cached count is zero or the query
            // throws.
            final SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            if (sqLiteDatabase == null) {
                LogUtil.i(tag, "Get db error");
                return result;
            }

            int curCount = getCount(moduleId);
            if (curCount == 0) {
                LogUtil.i(tag, "table not exist or empty");
                return result;
            }
            final String tableName = dbHelper.getTableName(moduleId);
            result = queryRows(sqLiteDatabase, tableName, moduleId);
            LogUtil.d(tag, "query entities " + moduleId + " result.size = " + (result == null ?
                    0 : result.size()) + ", " + moduleId + " curCount= " + getCount(moduleId));
        } catch (Exception e) {
            LogUtil.e(tag, "query error " + moduleId + e.getMessage());
        }
        return result;
    }

    public void update(@NonNull T t) {
        LogUtil.d(tag, "update " + t.getType() + ", moduleId = " + t.getModuleId());
        t.checkValid();
        final String tableName = dbHelper.getTableName(t.getModuleId());
        try {
            final SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            if (sqLiteDatabase == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return;
            }

            // Updates skip modules whose cached count is zero, and they never change the counts
            // because the row total stays the same.
            int curCount = getCount(t.getModuleId());
            if (curCount == 0) {
                LogUtil.i(tag, "table not exist or empty");
                return;
            }

            int count = updateRow(sqLiteDatabase, tableName, t);
            if (count > 0) {
                LogUtil.d(tag, "update success ! count = " + count);
            } else {
                LogUtil.i(tag, "update fail !");
            }

            LogUtil.d(tag, "update id = " + t.getId() + ", update " + (count > 0) + ", " +
                    t.getModuleId() + " curCount= " + curCount);
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete data in table " + tableName + " , id = " + t.getId(), e);
        }
    }

    public int getCount(String moduleId) {
        // A missing or zero entry is refilled from the database and stored, and the method then
        // returns the stored value. Example: cached zero with 3 rows in the table stores and
        // returns 3.
        Integer count = ParamUtil.getIntegerByName(moduleCounts, moduleId);
        if (count == null || count == 0) {
            count = queryTotalCount(dbHelper.getWritableDatabase(), moduleId);
            moduleCounts.put(moduleId, count);
        }
        return ParamUtil.getIntegerByName(moduleCounts, moduleId);
    }

    public int getDelayCount(String moduleId) {
        Integer count = ParamUtil.getIntegerByName(delayCounts, moduleId);
        if (count == null || count == 0) {
            count = queryDelayCount(dbHelper.getWritableDatabase(), moduleId);
            delayCounts.put(moduleId, count);
        }
        return ParamUtil.getIntegerByName(delayCounts, moduleId);
    }

    /**
     * Called after an upload of the module's rows failed. The rows stay for the next attempt;
     * subclasses check their table size here so it cannot grow without bound.
     */
    public void onUploadFail(String moduleId) {
        LogUtil.w(tag, "upload failed, rows kept for " + moduleId);
    }

    public void upload(@NonNull String moduleId) {
        // Without a network the call returns silently and leaves the rows for a later call.
        if (!NetworkUtils.isAvailable()) {
            return;
        }
        ConfigManager configServer = ConfigManager.getInstance();
        ModuleConfig configModule = configServer.getModuleConfig(moduleId);
        if (configModule == null) {
            LogUtil.e(tag, "onDeleteBatchComplete upload single data error, config is null");
            return;
        }
        int curCount = getCount(moduleId);
        if (curCount == 0) {
            LogUtil.i(tag, "uploadCount is not enough or curCount is empty");
            return;
        }
        int cur = uploadCounter.incrementAndGet();
        // Calls 1 to 9 go through. The tenth call sees 10, resets the counter to zero and returns,
        // so the cycle starts again.
        if (cur >= 10) {
            cur = 0;
            uploadCounter.set(cur);
            LogUtil.i(tag, "upload count is reach the limit");
            return;
        }
        // Example: a trigger size of 50 with 60 cached rows passes true, and 20 cached rows pass
        // false. In both cases the upload still goes ahead.
        boolean remainFlag = curCount >= configModule.getModule().getTriggerUpSize();
        upload(moduleId, remainFlag);
    }

}

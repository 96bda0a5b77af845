package com.vivo.vcodeimpl.db.wcdb.interf;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.BaseDbEntity;
import com.vivo.vcodeimpl.db.interf.DbRepository;
import com.vivo.vcodeimpl.db.interf.EventRows;

import java.util.List;

/**
 * An event store on WCDB: the tables and counts of {@link BaseDbManager}, with the rows, upload
 * triggers and clean-up of one kind of event taken from its {@link EventRows}.
 */
public abstract class WcdbEventDao<T extends BaseDbEntity, P extends AbstractWcdbHelper>
        extends BaseDbManager<T, P> implements DbRepository<T> {
    protected final EventRows<T> rows;

    protected WcdbEventDao(EventRows<T> rows) {
        this.rows = rows;
    }

    /** The given database with this store's table names, counts and lock. */
    private EventRows.Table<T> table(final SQLiteDatabase db) {
        // A fresh adapter is bound to db on every call. The shared EventRows logic reaches this
        // store's helper, counts, lock and failure reporting only through it.
        return new EventRows.Table<T>() {
            @Override
            public String getTableName(String moduleId) {
                return helper.getTableName(moduleId);
            }

            @Override
            public Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs,
                                String orderBy, String limit) {
                // Grouping and having are always null, so EventRows can only filter, order and
                // limit.
                return db.query(tableName, columns, selection, selectionArgs, null, null, orderBy, limit);
            }

            @Override
            public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
                return db.update(tableName, values, whereClause, whereArgs);
            }

            @Override
            public int delete(String tableName, String whereClause, String[] whereArgs) {
                return db.delete(tableName, whereClause, whereArgs);
            }

            @Override
            public int getCount(String moduleId) {
                return WcdbEventDao.this.getCount(moduleId);
            }

            @Override
            public int getDelayCount(String moduleId) {
                return WcdbEventDao.this.getDelayCount(moduleId);
            }

            @Override
            public void recount(String moduleId, int count) {
                // The total takes the given count, but the delay count is re-read from the
                // database with getReguCount.
                tableCounts.put(moduleId, count);
                delayCounts.put(moduleId, getReguCount(db, moduleId));
            }

            @Override
            public Object lock() {
                // This is the same object clear() synchronizes on, so EventRows code that locks it
                // cannot interleave with a clear.
                return lock;
            }

            @Override
            public void reportFailure(List<T> list, int errorType, String info) {
                WcdbEventDao.this.reportFailure(list, errorType, info);
            }

            @Override
            public String tag() {
                return tag;
            }
        };
    }

    @Override
    public int insertRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull T entity) throws Exception {
        // The long row id is narrowed to int, and insert reports a failed insert as -1.
        return (int) db.insert(tableName, null, rows.toValues(entity));
    }

    @Override
    public int updateRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull T entity) throws Exception {
        return rows.update(table(db), tableName, entity);
    }

    @Override
    public List<T> queryRows(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull String moduleId) throws Exception {
        return rows.queryRows(table(db), tableName, moduleId);
    }

    @Override
    public void onRowInserted(@NonNull SQLiteDatabase db, @NonNull T entity, int rowId) throws Exception {
        rows.onRowInserted(table(db), entity, rowId);
    }

    @Override
    public void onBatchInserted(@NonNull SQLiteDatabase db, String moduleId, int insertCount, List<T> list) throws Exception {
        rows.onBatchInserted(table(db), moduleId, insertCount, list);
    }

    /**
     * Deletion hooks only log here; the counts are kept elsewhere.
     */
    @Override
    public void onRowsDeleted(int count) throws Exception {
        LogUtil.d(tag, "deleted " + count);
    }

    @Override
    public void onBatchDeleted(@NonNull String moduleId, int count) throws Exception {
        LogUtil.d(tag, "deleted " + count + " of " + moduleId);
    }

    @Override
    public void uploadData(String moduleId, boolean uploadCountIsEnough) {
        rows.upload(moduleId, uploadCountIsEnough);
    }

    /** Deletes every row of the module and resets its counts. */
    @Override
    public void clear(String moduleId) {
        try {
            // When the database cannot be opened, clear does nothing and both counts keep their
            // values.
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "clear table error, get db null");
                return;
            }
            // The delete and both count resets happen under one lock, so code holding the lock
            // never sees counts for rows that are gone.
            synchronized (lock) {
                // A null where clause deletes every row of the module's table.
                int count = db.delete(helper.getTableName(moduleId), null, null);
                tableCounts.put(moduleId, 0);
                delayCounts.put(moduleId, 0);
                LogUtil.d(tag, "clear " + moduleId + " del " + count);
                onBatchDeleted(moduleId, count);
            }
        } catch (Exception e) {
            LogUtil.e(tag, "clear " + moduleId + " error", e);
        }
    }

    /**
     * These DbRepository methods map one-to-one onto BaseDbManager's entity operations.
     */
    @Override
    public void upload(@NonNull String moduleId) {
        uploadIfNeeded(moduleId);
    }

    @Override
    public void insert(@NonNull T entity) {
        insertEntity(entity);
    }

    @Override
    public void insertBatch(@NonNull List<T> list) {
        batchInsert(list);
    }

    @Override
    public void update(@NonNull T entity) {
        updateEntity(entity);
    }

    @Override
    public int delete(@NonNull T entity) {
        return deleteEntity(entity);
    }

    @Override
    public List<T> query(@NonNull String moduleId) {
        return queryEntities(moduleId);
    }
}

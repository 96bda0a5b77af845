package com.vivo.vcodeimpl.db.sqlcipher.interf;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.BaseDbEntity;
import com.vivo.vcodeimpl.db.interf.DbRepository;
import com.vivo.vcodeimpl.db.interf.EventRows;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * An event store on SQLCipher: the tables and counts of {@link EntityStore}, with the rows, upload
 * triggers and clean-up of one kind of event taken from its {@link EventRows}.
 */
public abstract class SqlcipherEventDao<T extends BaseDbEntity, P extends BaseSqlcipherDbHelper>
        extends EntityStore<T, P> implements DbRepository<T> {
    protected final EventRows<T> rows;

    protected SqlcipherEventDao(EventRows<T> rows) {
        this.rows = rows;
    }

    /** The given database with this store's table names, counts and lock. */
    private EventRows.Table<T> table(final SQLiteDatabase db) {
        // A new Table per call, bound to the database passed in; counts, lock and tag are this
        // store's shared ones.
        return new EventRows.Table<T>() {
            @Override
            public String getTableName(String moduleId) {
                return dbHelper.getTableName(moduleId);
            }

            @Override
            public Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs,
                                String orderBy, String limit) {
                // groupBy and having are always null here.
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
                return SqlcipherEventDao.this.getCount(moduleId);
            }

            @Override
            public int getDelayCount(String moduleId) {
                return getDelayedCount(moduleId);
            }

            @Override
            public void recount(String moduleId, int count) {
                // The row count is taken as given, while the delayed count is queried again from
                // the same database.
                moduleCounts.put(moduleId, count);
                delayedCounts.put(moduleId, queryRegularCount(db, moduleId));
            }

            @Override
            public Object lock() {
                return lock;
            }

            @Override
            public void reportFailure(List<T> list, int errorType, String info) {
                reportFailures(list, errorType, info);
            }

            @Override
            public String tag() {
                return tag;
            }
        };
    }

    @Override
    public int insertRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull T entity) throws Exception {
        // insert returns -1 on failure, which stays -1 after the cast and is handled as a failed
        // insert by onRowInserted.
        return (int) db.insert(tableName, null, rows.toValues(entity));
    }

    @Override
    public int updateRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull T entity) throws Exception {
        // Kinds that keep EventRows' default update write nothing and return 0.
        return rows.update(table(db), tableName, entity);
    }

    @Override
    public List<T> queryRows(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull String moduleId) throws Exception {
        return rows.queryRows(table(db), tableName, moduleId);
    }

    @Override
    public void onInserted(@NonNull SQLiteDatabase db, @NonNull T entity, int rowId) throws Exception {
        rows.onRowInserted(table(db), entity, rowId);
    }

    @Override
    public void onBatchInserted(@NonNull SQLiteDatabase db, String moduleId, int insertCount, List<T> list) throws Exception {
        rows.onBatchInserted(table(db), moduleId, insertCount, list);
    }

    @Override
    public void onDeleted(int count) throws Exception {
        LogUtil.d(tag, "deleted " + count);
    }

    @Override
    public void onBatchDeleted(@NonNull String moduleId, int count) throws Exception {
        LogUtil.d(tag, "deleted " + count + " of " + moduleId);
    }

    @Override
    public void uploadData(String moduleId, boolean uploadCountIsEnough) {
        // The kind's uploader takes over; for single rows that is SingleEventReporter.
        rows.upload(moduleId, uploadCountIsEnough);
    }

    /** Deletes every row of the module and resets its counts. */
    @Override
    public void clear(String moduleId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Without a database the counts are left as they were.
            if (db == null) {
                LogUtil.w(tag, "clear table error, get db null");
                return;
            }
            // Held under the same lock that trimming takes, so the delete and the zeroed counts
            // are seen together.
            synchronized (lock) {
                int count = db.delete(dbHelper.getTableName(moduleId), null, null);
                // Both counts become 0 whatever the delete returned.
                moduleCounts.put(moduleId, 0);
                delayedCounts.put(moduleId, 0);
                LogUtil.d(tag, "clear " + moduleId + " del " + count);
                onBatchDeleted(moduleId, count);
            }
        } catch (Exception e) {
            LogUtil.e(tag, "clear " + moduleId + " error", e);
        }
    }

    @Override
    public void upload(@NonNull String moduleId) {
        uploadIfNeeded(moduleId);
    }
}

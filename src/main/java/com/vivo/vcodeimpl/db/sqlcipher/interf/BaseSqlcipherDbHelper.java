/*
 * Base helper for SQLCipher-backed event databases, built on SQLiteOpenHelper with table utilities
 * that read sqlite_master, drop and create tables, add columns and count rows. Subclasses supply
 * the database name, table naming and an ordered column map, and createTable turns that map into a
 * CREATE statement after an automatic _id key. The count queries share mErrorCountMap with
 * checkErrorCount, so a table whose count keeps failing is dropped and rebuilt with the current
 * columns. Most failures are logged and returned as null, zero or false instead of being thrown.
 */
package com.vivo.vcodeimpl.db.sqlcipher.interf;

import android.content.Context;
import android.database.Cursor;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class BaseSqlcipherDbHelper extends SQLiteOpenHelper {
    private static final String TAG = RuleUtil.genTag(BaseSqlcipherDbHelper.class);
    /**
     * Resolved from the context's database path for the helper's name, and used by the space check
     * and by deleteDatabase.
     */
    protected File mDatabaseFile;
    protected Context mContext;
    /**
     * Tally of back-to-back count failures per table name: a query that runs removes the entry,
     * and checkErrorCount resets it to zero after a rebuild.
     */
    private Map<String, Integer> mErrorCountMap = new ConcurrentHashMap<>();

    public BaseSqlcipherDbHelper(String name, int version) {
        this(name, null, version);
    }

    /**
     * Both the parent helper and mContext take their context from TrackerConfigImpl, so that
     * context must be set before any helper is built.
     */
    public BaseSqlcipherDbHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(TrackerConfigImpl.getInstance().getContext(), name, factory, version);
        mContext = TrackerConfigImpl.getInstance().getContext();
        mDatabaseFile = mContext.getDatabasePath(name);
    }

    public abstract SQLiteDatabase getWritableDatabase();

    public abstract SQLiteDatabase getReadableDatabase();

    public abstract String getDBName();

    /**
     * Column name to SQL type text, in the order the columns appear in created tables. An empty
     * map makes createTable drop the table without recreating it.
     */
    public abstract LinkedHashMap<String, String> columnArgs();

    public abstract String getTableName(String rootName);

    public void onCreate(SQLiteDatabase db) {
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public abstract void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void dropDb(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            LogUtil.i(TAG, "dropDb " + getClass().getName());
            // Lists every table except sqlite_sequence, which SQLite keeps for AUTOINCREMENT
            // counters. Each name goes to dropTable, which logs its own errors instead of
            // throwing.
            cursor = db.query("sqlite_master", new String[]{"name"}, "type =? AND name != ?",
                    new String[]{"table", "sqlite_sequence"}, null, null, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                dropTable(db, cursor.getString(0));
            }
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    public void dropTable(SQLiteDatabase db, String tableName) {
        try {
            String sql = "DROP TABLE IF EXISTS " + tableName;
            db.execSQL(sql);
            LogUtil.d(TAG, "DROP TABLE " + tableName);
        } catch (Exception e) {
            LogUtil.e(TAG, "dropTable error " + e.getMessage());
        }
    }

    /**
     * Returns table names that start with padding. The result is an empty list if tables exist but
     * none match, and null when db is null, the database has no tables at all, or the query fails.
     */
    public List<String> getAllTablesName(SQLiteDatabase db, String padding) {
        if (db == null) {
            return null;
        }

        String[] columns = new String[]{"name"};
        String selection = " type =? ";
        String[] selectionArgs = new String[]{"table"};
        Cursor cursor = null;

        try {
            cursor = db.query("sqlite_master", columns, selection, selectionArgs, null, null, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            List<String> names = new ArrayList<>();
            String name;
            while (cursor.moveToNext()) {
                name = cursor.getString(0);
                // Plain prefix match: a padding of "single_event_" keeps "single_event_a" but not
                // "other".
                if (name.startsWith(padding)) {
                    names.add(name);
                }
            }
            return names;
        } catch (Exception e) {
            LogUtil.e(TAG, "getAllTablesName error " + e.getMessage());
            return null;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * Counts sqlite_master table rows with this exact trimmed name. A null name, a null db or any
     * error gives false.
     */
    public boolean isTableExist(SQLiteDatabase db, String tableName) {
        if (tableName == null) {
            return false;
        }
        boolean flag = false;
        if (db == null) {
            return false;
        }

        Cursor cursor = null;
        try {
            cursor = db.query("sqlite_master", new String[]{"COUNT(*)"}, " type =? and name = ? ",
                    new String[]{"table", tableName.trim()}, null, null, null);
            if (cursor.moveToNext()) {
                if (cursor.getInt(0) > 0) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "isTableExist error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return flag;
    }

    /**
     * Drops any existing table first, so its rows are lost. For columns {a: TEXT, b: INTEGER} it
     * runs "CREATE TABLE IF NOT EXISTS t(_id INTEGER PRIMARY KEY AUTOINCREMENT,a TEXT,b
     * INTEGER);". Errors from execSQL are not caught here.
     */
    public void createTable(SQLiteDatabase db, String tableName) {
        LogUtil.d(TAG, "createTable: " + tableName);
        String sqlDrop = "DROP TABLE IF EXISTS " + tableName;
        db.execSQL(sqlDrop);

        LinkedHashMap<String, String> columns = columnArgs();
        if (columns.isEmpty()) {
            return;
        }

        StringBuilder sb = getDefaultSqlBuilder(tableName);

        Iterator<Map.Entry<String, String>> entries = null;
        Map.Entry<String, String> entry = null;
        entries = columns.entrySet().iterator();
        while (entries.hasNext()) {
            entry = entries.next();
            sb.append(",");
            sb.append(entry.getKey());
            sb.append(" ");
            sb.append(entry.getValue());
        }

        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Returns the row count. It returns 0 when db is null, no cursor comes back or the query
     * fails, and a failure also feeds checkErrorCount.
     */
    public int getTableCount(SQLiteDatabase db, String tableName) {
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, new String[]{"COUNT(*)"}, null, null, null, null, null);
            if (cursor == null) {
                return 0;
            }
            // Clearing the tally here means only consecutive failures build up toward a rebuild.
            mErrorCountMap.remove(tableName);
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get count error from " + tableName + ", " + e.getMessage());
            checkErrorCount(db, tableName);
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return 0;
    }

    public int getTableReguCount(SQLiteDatabase db, String tableName) {
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            // Counts only rows with a positive delay_time. A table lacking that column makes the
            // query fail, and that counts as an error.
            cursor = db.query(tableName, new String[]{"COUNT(*)"}, "delay_time > 0", null, null, null, null);
            if (cursor == null) {
                return 0;
            }
            mErrorCountMap.remove(tableName);
            int count = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count;
        } catch (Exception e) {
            LogUtil.e(TAG, "get reguCount error from " + tableName + ", " + e.getMessage());
            checkErrorCount(db, tableName);
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return 0;
    }

    /**
     * Adds one column. Any SQL error, such as the column already existing, is logged and
     * swallowed.
     */
    public void appendColumn(SQLiteDatabase db, String tableName, String column, String columnType) {
        try {
            String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + column + " " + columnType;
            db.execSQL(sql);
        } catch (Exception e) {
            LogUtil.e(TAG, "appendColumn error!! ", e);
        }
    }

    /**
     * Appends "DEFAULT value" verbatim: ("t", "st", "LONG", "0") gives "ALTER TABLE t ADD COLUMN
     * st LONG DEFAULT 0".
     */
    public void appendColumn(SQLiteDatabase db, String tableName, String column, String columnType,
                             String defaultValue) {
        try {
            String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + column + " " + columnType + " "
                    + "DEFAULT" + " " + defaultValue;
            db.execSQL(sql);
        } catch (Exception e) {
            LogUtil.e(TAG, "appendColumn error!! ", e);
        }
    }

    private StringBuilder getDefaultSqlBuilder(String name) {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + "(");
        sb.append("_id").append(" ").append("INTEGER PRIMARY KEY AUTOINCREMENT");
        return sb;
    }

    // After repeated count failures on the same table, the table is recreated.
    private synchronized void checkErrorCount(SQLiteDatabase db, String tableName) {
        try {
            if (mErrorCountMap == null) {
                mErrorCountMap = new ConcurrentHashMap<>();
            }

            Integer c = mErrorCountMap.get(tableName);
            if (c == null) {
                c = 1;
            } else {
                c++;
            }
            // On the third failure in a row (c goes 1, 2, 3) the table is dropped and recreated
            // empty. Storing 0 then means the next rebuild again needs three failures.
            if (c >= 3) {
                LogUtil.e(TAG, "delete and create table");
                dropTable(db, tableName);
                createTable(db, tableName);
                c = 0;
            }
            mErrorCountMap.put(tableName, c);
        } catch (Exception e) {
            LogUtil.e(TAG, "checkError failed ", e);
        }
    }

    /**
     * True when the file is absent or its volume's usable space is at least the file's size. For
     * example, a 40 MB file with 30 MB usable gives false.
     */
    public boolean belowMemThreshold() {
        return !mDatabaseFile.exists() || mDatabaseFile.getUsableSpace() >= mDatabaseFile.length();
    }

    /**
     * Closes the helper first so the file is not held open, then deletes it. Failures in either
     * step are ignored.
     */
    public void deleteDatabase() {
        try {
            close();
        } catch (Exception e) {
        }
        try {
            mDatabaseFile.delete();
        } catch (Exception e) {
        }
    }
}

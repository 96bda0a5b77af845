/*
 * Keeps one cached handle to an encrypted WCDB database, opened through SqlCipherUtils, and brings
 * its stored schema version to the version given at construction. getReadableDatabase and
 * getWritableDatabase lock the helper and reuse the cached handle while it is open and writable
 * enough; otherwise getDatabaseLocked opens or reopens it and runs grade, which calls the subclass
 * hooks inside one transaction. Query helpers on sqlite_master test for tables, list tables by
 * name prefix and drop tables, and createTable builds a CREATE statement from the subclass's
 * columnArgs. The count methods record per-table query failures in a shared map and rebuild a
 * table after three failures in a row.
 */
package com.vivo.vcodeimpl.db.wcdb.interf;

import android.content.Context;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;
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

import sqlcipher.SqlCipherUtils;

public abstract class AbstractWcdbHelper {
    private static final String TAG = RuleUtil.genTag(AbstractWcdbHelper.class);

    /**
     * Cached handle, set only after grade succeeds and cleared when it is found closed.
     */
    private SQLiteDatabase mDatabase;
    private final int mNewVersion;
    protected Context mContext;
    protected File mDatabaseFile;
    /**
     * Maps a table name to its count of failed count queries in a row; a successful query removes
     * the entry and a rebuild stores 0.
     */
    private Map<String, Integer> mErrorCountMap = new ConcurrentHashMap<>();

    /**
     * The context comes from the TrackerConfigImpl singleton, so a null context there fails here
     * with a NullPointerException.
     */
    public AbstractWcdbHelper(String name, int newVersion) {
        this.mContext = TrackerConfigImpl.getInstance().getContext();
        this.mDatabaseFile = this.mContext.getDatabasePath(name);
        this.mNewVersion = newVersion;
    }

    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase databaseLocked;
        synchronized (this) {
            databaseLocked = getDatabaseLocked(false);
        }
        return databaseLocked;
    }

    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase databaseLocked;
        synchronized (this) {
            databaseLocked = getDatabaseLocked(true);
        }
        return databaseLocked;
    }

    /**
     * Meant to be called under the helper's lock, as the two getters do. The cached handle is
     * returned if it is open and either a read is wanted or it is not read-only. A cached
     * read-only handle with writable=true falls through, is reopened read-write and kept, so the
     * finally block does not close it.
     */
    public SQLiteDatabase getDatabaseLocked(boolean writable) {
        if (this.mDatabase != null) {
            if (!this.mDatabase.isOpen()) {
                this.mDatabase = null;
            } else if (!writable || !this.mDatabase.isReadOnly()) {
                return this.mDatabase;
            }
        }
        SQLiteDatabase database = this.mDatabase;
        try {
            if (database == null) {
                database = SqlCipherUtils.openEncryptedDatabase(this.mContext, this.mDatabaseFile, getDBName());
            }
            if (database == null) {
                return null;
            }
            if (writable && database.isReadOnly()) {
                database.reopenReadWrite();
            }
            // Throws RuntimeException if an upgrade fails; mDatabase is not yet assigned then, so
            // the catch returns null and finally closes the new handle.
            grade(database, this.mNewVersion);
            this.mDatabase = database;
            return database;
        } catch (Exception e) {
            LogUtil.e(TAG, " get database lock error", e);
            // On failure no handle is returned; the finally block closes the one opened here
            // unless it is already cached in mDatabase.
            return null;
        } finally {
            // close a database that was opened here but not kept
            if (database != null && database != this.mDatabase) {
                database.close();
            }
        }
    }

    /**
     * True when the file is missing or its volume's usable space is at least the file's size; a 10
     * MB file with 4 MB free gives false.
     */
    public boolean belowMemThreshold() {
        return !this.mDatabaseFile.exists() || this.mDatabaseFile.getUsableSpace() >= this.mDatabaseFile.length();
    }

    /**
     * Counts sqlite_master rows of type table with the trimmed name; a null name, null database or
     * failed query gives false.
     */
    public boolean isTableExist(SQLiteDatabase database, String str) {
        boolean exists = false;
        if (str == null) {
            return false;
        }
        if (database == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = database.query("sqlite_master", new String[]{"COUNT(*)"}, " type =? and name = ? ", new String[]{"table", str.trim()}, null, null, null);
            if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                exists = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "isTableExist error " + e.getMessage());
            return exists;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return exists;
    }

    /**
     * Returns null, not an empty list, for a null database, no tables or an error; tables present
     * but none matching give an empty list, so callers test both. A null prefix throws inside the
     * try and also yields null.
     */
    public List<String> getAllTablesName(SQLiteDatabase database, String str) {
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = database.query("sqlite_master", new String[]{"name"}, " type =? ", new String[]{"table"}, null, null, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            List<String> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                String string = cursor.getString(0);
                if (string.startsWith(str)) {
                    list.add(string);
                }
            }
            return list;
        } catch (Exception e) {
            LogUtil.e(TAG, "getAllTablesName error " + e.getMessage());
            return null;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * Getting the writable handle may first open and upgrade the database; only the main file is
     * deleted, and errors in either step are ignored. mDatabase keeps the closed handle, which
     * getDatabaseLocked drops on its next call because isOpen is false.
     */
    public void deleteDatabase() {
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            if (writableDatabase != null && writableDatabase.isOpen()) {
                writableDatabase.close();
            }
        } catch (Exception ignored) {
        }
        try {
            this.mDatabaseFile.delete();
        } catch (Exception ignored) {
        }
    }

    /**
     * The name is concatenated into the SQL unquoted, so it must already be a valid table
     * identifier.
     */
    public void dropTable(SQLiteDatabase database, String str) {
        try {
            database.execSQL("DROP TABLE IF EXISTS " + str);
            LogUtil.d(TAG, "DROP TABLE " + str);
        } catch (Exception e) {
            LogUtil.e(TAG, "dropTable error " + e.getMessage());
        }
    }

    /**
     * Drops every table except sqlite_sequence, which SQLite maintains itself for AUTOINCREMENT
     * keys. A failing query propagates; failures of single drops are only logged.
     */
    public void dropDb(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            LogUtil.i(TAG, "dropDb " + getClass().getName());
            cursor = database.query("sqlite_master", new String[]{"name"}, "type =? AND name != ?", new String[]{"table", "sqlite_sequence"}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    dropTable(database, cursor.getString(0));
                }
            }
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * Drops any existing table first, so its rows are lost; with empty columnArgs the table is
     * dropped and not recreated. Produces, for example, "CREATE TABLE IF NOT EXISTS t(_id INTEGER
     * PRIMARY KEY AUTOINCREMENT,a TEXT,b INTEGER);", and SQL errors propagate to the caller.
     */
    public void createTable(SQLiteDatabase database, String str) {
        LogUtil.d(TAG, "createTable: " + str);
        database.execSQL("DROP TABLE IF EXISTS " + str);
        LinkedHashMap<String, String> columnArgs = columnArgs();
        if (columnArgs.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, String>> it = columnArgs.entrySet().iterator();
        StringBuilder defaultSqlBuilder = getDefaultSqlBuilder(str);
        while (it.hasNext()) {
            Map.Entry<String, String> next = it.next();
            defaultSqlBuilder.append(",");
            defaultSqlBuilder.append(next.getKey());
            defaultSqlBuilder.append(" ");
            defaultSqlBuilder.append(next.getValue());
        }
        defaultSqlBuilder.append(");");
        database.execSQL(defaultSqlBuilder.toString());
    }

    /**
     * defaultValue is inserted raw, so a text default must carry its own quotes; errors such as a
     * duplicate column are logged and swallowed.
     */
    public void appendColumn(SQLiteDatabase database, String table, String column, String type, String defaultValue) {
        try {
            database.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + " DEFAULT " + defaultValue);
        } catch (Exception e) {
            LogUtil.e(TAG, "appendColumn error!! ", e);
        }
    }

    public void appendColumn(SQLiteDatabase database, String table, String column, String type) {
        try {
            database.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
        } catch (Exception e) {
            LogUtil.e(TAG, "appendColumn error!! ", e);
        }
    }

    private StringBuilder getDefaultSqlBuilder(String str) {
        return new StringBuilder("CREATE TABLE IF NOT EXISTS " + str + "(").append("_id").append(" ").append("INTEGER PRIMARY KEY AUTOINCREMENT");
    }

    /**
     * Returns 0 for a null database, an empty cursor or an error, so 0 alone does not tell these
     * cases apart.
     */
    public int getTableCount(SQLiteDatabase database, String str) {
        if (database == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = database.query(str, new String[]{"COUNT(*)"}, null, null, null, null, null);
            // A query that succeeds clears the table's failure streak before the result is read.
            this.mErrorCountMap.remove(str);
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getInt(0);
        } catch (Exception e) {
            LogUtil.e(TAG, "get count error from " + str + ", " + e.getMessage());
            checkErrorCount(database, str);
            return 0;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * Same as getTableCount but counts only rows whose delay_time is above 0.
     */
    public int getTableReguCount(SQLiteDatabase database, String str) {
        if (database == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = database.query(str, new String[]{"COUNT(*)"}, "delay_time > 0", null, null, null, null);
            this.mErrorCountMap.remove(str);
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getInt(0);
        } catch (Exception e) {
            LogUtil.e(TAG, "get reguCount error from " + str + ", " + e.getMessage());
            checkErrorCount(database, str);
            return 0;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * Synchronized so that concurrent failures on one table cannot lose increments. Example:
     * failures store 1, then 2; the third reaches 3, the table is dropped and recreated empty, and
     * 0 is stored.
     */
    private synchronized void checkErrorCount(SQLiteDatabase database, String str) {
        try {
            if (this.mErrorCountMap == null) {
                this.mErrorCountMap = new ConcurrentHashMap<>();
            }
            Integer num = this.mErrorCountMap.get(str);
            Integer valueOf = Integer.valueOf(num == null ? 1 : 1 + num.intValue());
            // recreate the table after repeated failures
            if (valueOf.intValue() >= 3) {
                LogUtil.e(TAG, "delete and create table");
                dropTable(database, str);
                createTable(database, str);
                valueOf = 0;
            }
            this.mErrorCountMap.put(str, valueOf);
        } catch (Exception e) {
            LogUtil.e(TAG, "checkError failed ", e);
        }
    }

    /**
     * Example: stored version 5 and target 8 call onUpgrade(5, 8). setVersion runs only after the
     * hook returns, so a failing hook leaves the old version and is retried on the next open.
     */
    private void grade(SQLiteDatabase database, int i) {
        int version = database.getVersion();
        if (i == version) {
            return;
        }
        database.beginTransaction();
        try {
            // A stored version of 0 (a fresh database) runs onCreate whatever the target version is.
            if (version == 0) {
                onCreate(database);
            } else if (version > i) {
                onDowngrade(database, version, i);
            } else {
                onUpgrade(database, version, i);
            }
            database.setVersion(i);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(TAG, " create database error", e);
            throw new RuntimeException(e);
        } finally {
            // Ending without setTransactionSuccessful rolls back both the hook's changes and the
            // version change.
            if (database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    /**
     * The default creates no tables; tables come from createTable.
     */
    public void onCreate(SQLiteDatabase database) {
        LogUtil.d(TAG, "create new Single DB");
    }

    public abstract String getDBName();

    public abstract String getTableName(String str);

    public abstract void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);

    public abstract void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion);

    /**
     * Iteration order of the returned map sets the column order in createTable, after the _id key.
     */
    public abstract LinkedHashMap<String, String> columnArgs();
}

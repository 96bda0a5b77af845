package app.db2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evmerel.launcher2.LauncherApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import log2.Logger;

/**
 * Base of the event databases: one table per module, all with the columns the helper names
 * (column name to SQL type). Rows waiting for a delayed upload have a positive delay_time.
 * Helpers name their columns and tables either getColumns/getTableName or columns/tableName;
 * each pair reads the other, so a helper overrides one of them.
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "Launcher.BaseDbHelper";

    public BaseDbHelper(String name, int version) {
        super(LauncherApplication.getInstance(), name, null, version);
    }

    public BaseDbHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(LauncherApplication.getInstance(), name, factory, version);
    }

    public LinkedHashMap<String, String> getColumns() {
        return columns();
    }

    public LinkedHashMap<String, String> columns() {
        return getColumns();
    }

    public String getTableName(String moduleId) {
        return tableName(moduleId);
    }

    public String tableName(String moduleId) {
        return getTableName(moduleId);
    }

    public void createTable(SQLiteDatabase db, String table) {
        // Every table gets an autoincrement _id first, then the helper's columns in map order.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, String> column : getColumns().entrySet()) {
            sql.append(", ").append(column.getKey()).append(' ').append(column.getValue());
        }
        db.execSQL(sql.append(')').toString());
    }

    /**
     * Any failure of the query reads as no such table.
     */
    public boolean isTableExist(SQLiteDatabase db, String table) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
            return cursor.getCount() > 0;
        } catch (Exception e) {
            Logger.error(TAG, "isTableExist " + table + " failed: " + e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public int getTotalCount(SQLiteDatabase db, String table) {
        return count(db, table, null);
    }

    /** Rows kept back for a delayed upload. */
    public int getDelayCount(SQLiteDatabase db, String table) {
        // Helpers without a delay_time column report 0 without querying.
        if (!getColumns().containsKey("delay_time")) {
            return 0;
        }
        return count(db, table, "delay_time > 0");
    }

    public int count(SQLiteDatabase db, String table, String where) {
        // A missing table counts as 0 rows instead of failing.
        if (!isTableExist(db, table)) {
            return 0;
        }
        Cursor cursor = null;
        try {
            // where is SQL text inserted as it is. Null counts every row.
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + table + (where == null ? "" : " WHERE " + where), null);
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            Logger.error(TAG, "count " + table + " failed: " + e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Names of the tables starting with the prefix. */
    public List<String> queryTableNames(SQLiteDatabase db, String prefix) {
        List<String> names = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // SQLite's LIKE ignores ASCII case, and a % or _ in the prefix also acts as a
            // wildcard. On failure, the names read so far are returned.
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE ?",
                    new String[]{prefix + "%"});
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } catch (Exception e) {
            Logger.error(TAG, "queryTableNames " + prefix + " failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return names;
    }

    public boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        try {
            // One row per column, named in the "name" column. An unknown table gives no rows, so
            // false. Unlike the other queries, errors are not caught here.
            cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if (column.equals(cursor.getString(nameIndex))) {
                    return true;
                }
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Adds the column when the table lacks it. */
    public void addColumn(SQLiteDatabase db, String table, String column, String type) {
        // Checking first lets an upgrade run again over tables that already have the column.
        if (!hasColumn(db, table, column)) {
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
        }
    }

    /**
     * defaultValue is SQL text, so a text default needs its own quotes, such as "'none'".
     */
    public void addColumnWithDefault(SQLiteDatabase db, String table, String column, String type, String defaultValue) {
        addColumn(db, table, column, type + " DEFAULT " + defaultValue);
    }

    public void dropTable(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    /**
     * A version 1 database predates the later columns: every module table gets the columns of
     * the current schema that it lacks.
     */
    public void upgradeFromVersion1(SQLiteDatabase db) {
        Cursor cursor = null;
        List<String> tables = new ArrayList<String>();
        try {
            // Leaves out SQLite's own tables and Android's android_metadata, which are not module
            // tables.
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%'"
                    + " AND name != 'android_metadata'", null);
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Names are collected and the cursor closed before any ALTER TABLE changes the schema.
        for (String table : tables) {
            // "INTEGER NOT NULL DEFAULT 0" is added as "INTEGER  DEFAULT 0". Other constraints
            // stay in the type.
            for (Map.Entry<String, String> column : getColumns().entrySet()) {
                // NOT NULL columns cannot be added to filled tables; they are added as plain ones.
                addColumn(db, table, column.getKey(), column.getValue().replace("NOT NULL", "").trim());
            }
        }
    }

    /**
     * Same column fill as the version 1 upgrade.
     */
    public void upgradeToVersion2(SQLiteDatabase db) {
        upgradeFromVersion1(db);
    }
}

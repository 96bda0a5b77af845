/*
 * Stores host resolution records in a per-suffix SQLite database with one table whose columns
 * mirror the fields of HostRecord. loadRecords turns every row into a record marked as loaded from
 * the database. saveRecord and saveRecords update a row by id or insert a new one, and an insert
 * writes the new row id back into the record, so a record saved once is updated later rather than
 * duplicated. Every public operation opens its own database handle and closes it in a finally
 * block. Failures are logged only in debug builds and then swallowed, so callers see an empty list
 * or a -1 count instead of an exception. Any schema version change drops and recreates the table.
 */
package com.vivo.httpdns.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.vivo.httpdns.config.Config;
import log2.Logger;
import com.vivo.httpdns.util.CommonUtil;
import com.vivo.httpdns.util.FbeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Database helper for managing host DNS resolution records.
 * <p>
 * Supports operations such as inserting, updating, deleting, querying,
 * and batch transactions for {@link HostRecord} objects.
 */
public class HostDbHelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = "HostDBHelper";

    private static final String DB_PREFIX = "vhs_httpDns";
    /**
     * Changing this number makes onUpgrade drop and recreate the table on existing installs, so
     * every cached row is lost.
     */
    private static final int DB_VERSION = 2;

    /**
     * Appears only in log messages, to show which database failed.
     */
    private final String dbSuffixedName;

    /**
     * Constructor for the database helper.
     *
     * @param context A valid context.
     * @param dbName  The database name suffix, used to keep separate databases apart.
     */
    public HostDbHelper(Context context, String dbName) {
        // The helper is built on the context from FbeUtil.getStorageContext, so the file is stored
        // wherever that context keeps databases. A null or empty dbName gives vhs_httpDns.db, and
        // a suffix of "a" gives vhs_httpDns_a.db.
        super(FbeUtil.getStorageContext(context), TextUtils.isEmpty(dbName) ? DB_PREFIX + ".db" : DB_PREFIX + "_" + dbName + ".db", null, DB_VERSION);
        this.dbSuffixedName = DB_PREFIX + dbName;
    }

    /**
     * Loads all host DNS records from the database.
     *
     * @return A list of {@link HostRecord}, empty if none found or error occurs.
     */
    public List<HostRecord> loadRecords() {
        List<HostRecord> list = new ArrayList<>();
        Cursor c = null;
        SQLiteDatabase db = null;

        try {
            db = getReadableDatabase();
            // With every selection and ordering argument null, the query returns all columns of
            // all rows in no guaranteed order.
            c = db.query(DbSchema.TABLE_NAME, null, null, null, null, null, null);

            // moveToFirst is called only when at least one row exists, so an empty table returns
            // the empty list.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    HostRecord record = new HostRecord();
                    // Columns are looked up by name, so these reads do not depend on the column
                    // order in CREATE_TABLE_SQL.
                    record.setId(c.getLong(c.getColumnIndex(DbSchema.COLUMN_ID)));
                    record.setHost(c.getString(c.getColumnIndex(DbSchema.COLUMN_HOST)));
                    // The ips column holds the comma-joined string written by CommonUtil.join, and
                    // it is split back into an array here.
                    record.setIps(CommonUtil.splitComma(c.getString(c.getColumnIndex(DbSchema.COLUMN_IPS))));
                    record.setType(c.getInt(c.getColumnIndex(DbSchema.COLUMN_TYPE)));
                    record.setTtl(c.getInt(c.getColumnIndex(DbSchema.COLUMN_TTL)));
                    record.setTime(c.getLong(c.getColumnIndex(DbSchema.COLUMN_TIME)));
                    record.setMode(c.getInt(c.getColumnIndex(DbSchema.COLUMN_MODE)));
                    record.setCacheKey(c.getString(c.getColumnIndex(DbSchema.COLUMN_CACHE_KEY)));
                    // ipv6Ips, flags and clientIp are not read back, so loaded records keep their
                    // default values for these fields.
                    record.setFromDb(true);
                    list.add(record);
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            // A failure partway through, such as a missing table, is swallowed, and the rows read
            // before it are still returned.
            if (Logger.DEBUG) {
                Logger.error(LOG_TAG, "read from db failed! " + dbSuffixedName, e);
            }
        } finally {
            // The cursor is closed before the database it was read from.
            if (c != null) {
                closeCursor(c);
            }
            if (db != null) {
                closeDatabase(db);
            }
        }

        return list;
    }

    /**
     * Saves or updates a list of host records in the database.
     */
    public void saveRecords(List<HostRecord> recordList) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // One transaction covers the whole list, so an exception on any entry rolls back every
            // write made in this call.
            db.beginTransaction();

            for (HostRecord entry : recordList) {
                ContentValues values = new ContentValues();
                values.put(DbSchema.COLUMN_HOST, entry.getHost());
                values.put(DbSchema.COLUMN_IPS, CommonUtil.join(entry.getIps()));
                values.put(DbSchema.COLUMN_CACHE_KEY, entry.getCacheKey());
                values.put(DbSchema.COLUMN_TIME, entry.getTime());
                values.put(DbSchema.COLUMN_TYPE, entry.getType());
                values.put(DbSchema.COLUMN_TTL, entry.getTtl());
                values.put(DbSchema.COLUMN_MODE, entry.getMode());

                // An id of -1 is the default for a record that was never saved. Any other id is
                // treated as an existing row and updated in place, and if no row has that id,
                // nothing is written.
                if (entry.getId() != -1) {
                    String whereClause = DbSchema.COLUMN_ID + " = ?";
                    db.update(DbSchema.TABLE_NAME, values, whereClause, new String[]{String.valueOf(entry.getId())});
                } else {
                    // insert returns the new row id, or -1 on failure, and -1 leaves the record
                    // marked as unsaved.
                    entry.setId(db.insert(DbSchema.TABLE_NAME, null, values));
                }
            }

            // Without this mark, the endTransaction call in the finally block rolls the whole
            // batch back.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.error(LOG_TAG, "delete record failed " + dbSuffixedName, e);
            }
        } finally {
            if (db != null) {
                // The transaction is ended before the database is closed.
                endTransactionSafely(db);
                closeDatabase(db);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // If this fails, it is only logged and the database is left without the table, so
            // later queries fail inside their own catch blocks.
            db.execSQL(DbSchema.CREATE_TABLE_SQL);
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.error(LOG_TAG, "create db failed! " + dbSuffixedName, e);
            }
        }

    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The table is dropped rather than migrated, and onCreate then builds the current schema.
        // For example, going from version 1 to 2 discards every cached record.
        if (oldVersion != newVersion) {
            try {
                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DbSchema.TABLE_NAME + ";");
                sqLiteDatabase.setTransactionSuccessful();
                // The drop transaction is finished before onCreate runs its own statement.
                sqLiteDatabase.endTransaction();
                onCreate(sqLiteDatabase);
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    Logger.error(LOG_TAG, "upgrade db failed! " + dbSuffixedName, e);
                }
            }
        }
    }

    /**
     * Safely ends the current transaction.
     */
    public static void endTransactionSafely(SQLiteDatabase db) {
        if (db != null) {
            try {
                // Errors are logged in debug builds and swallowed, so this can be called from a
                // finally block without throwing.
                db.endTransaction();
            } catch (Throwable ignore) {
                if (Logger.DEBUG) {
                    Logger.error(LOG_TAG, "endTransaction db exception", ignore);
                }
            }
        }
    }

    /**
     * Deletes the specified host records.
     */
    public void deleteRecords(List<HostRecord> records) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // All deletes run in one transaction, so either every delete takes effect or, on an
            // exception, none do.
            db.beginTransaction();

            for (HostRecord entry : records) {
                String whereClause = DbSchema.COLUMN_ID + " = ? ";
                // Rows are matched by id only. A record still holding -1 matches no row, so
                // deleting a never-saved record changes nothing.
                db.delete(DbSchema.TABLE_NAME, whereClause, new String[]{String.valueOf(entry.getId())});
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.error(LOG_TAG, "delete record failed! " + dbSuffixedName, e);
            }
        } finally {
            if (db != null) {
                endTransactionSafely(db);
                closeDatabase(db);
            }
        }
    }

    /**
     * Deletes expired records based on the specified cache time.
     *
     * @param sdkConfig SDK configuration that contains cache time.
     * @return The number of deleted records, or -1 if failed.
     */
    public int deleteExpired(Config sdkConfig) {
        // TimeUnit.SECONDS.toSeconds(1) is 1, so the configured cache time is used as a count of
        // seconds.
        long conf = sdkConfig.getCacheTime() * TimeUnit.SECONDS.toSeconds(1);
        // current is the cutoff in Unix seconds. With a cache time of 600 and a clock at
        // 1,000,000, rows with time below 999,400 are deleted. A cache time of 0 moves the cutoff
        // to now, which removes every row stamped earlier.
        long current = System.currentTimeMillis() / 1000 - conf;
        int delete = -1;
        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();
            String whereClause = DbSchema.COLUMN_TIME + " < ? ";
            // delete returns the number of rows removed. The result stays -1 only when opening the
            // database or the delete throws.
            delete = db.delete(DbSchema.TABLE_NAME, whereClause, new String[]{String.valueOf(current)});
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.error(LOG_TAG, "delete expired data failed! " + dbSuffixedName, e);
            }
        } finally {
            if (db != null) {
                closeDatabase(db);
            }
        }

        return delete;
    }

    /**
     * Saves or updates a single host record.
     */
    public void saveRecord(HostRecord hostRecord) {
        SQLiteDatabase db = null;
        try {
            // Uses the same update-or-insert rule as saveRecords for one record, with no explicit
            // transaction around the single statement.
            db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(DbSchema.COLUMN_HOST, hostRecord.getHost());
            values.put(DbSchema.COLUMN_IPS, CommonUtil.join(hostRecord.getIps()));
            values.put(DbSchema.COLUMN_CACHE_KEY, hostRecord.getCacheKey());
            values.put(DbSchema.COLUMN_TIME, hostRecord.getTime());
            values.put(DbSchema.COLUMN_TYPE, hostRecord.getType());
            values.put(DbSchema.COLUMN_TTL, hostRecord.getTtl());
            values.put(DbSchema.COLUMN_MODE, hostRecord.getMode());

            if (hostRecord.getId() != -1) {
                String whereClause = DbSchema.COLUMN_ID + " = ?";
                db.update(DbSchema.TABLE_NAME, values, whereClause, new String[]{String.valueOf(hostRecord.getId())});
            } else {
                // Writing the row id back makes the next save of this same object an update.
                hostRecord.setId(db.insert(DbSchema.TABLE_NAME, null, values));
            }

        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.error(LOG_TAG, "delete record failed! " + dbSuffixedName, e);
            }
        } finally {
            if (db != null) {
                closeDatabase(db);
            }
        }
    }

    /**
     * Safely closes the given database.
     */
    public static void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            try {
                // Because operations close the handle here, each call reopens the database through
                // getReadableDatabase or getWritableDatabase.
                db.close();
            } catch (Throwable ignore) {
                if (Logger.DEBUG) {
                    Logger.error(LOG_TAG, "close db exception", ignore);
                }
            }
        }
    }

    /**
     * Safely closes the given cursor.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                // Follows the same log-and-swallow pattern as closeDatabase.
                cursor.close();
            } catch (Throwable ignore) {
                if (Logger.DEBUG) {
                    Logger.error(LOG_TAG, "close cursor exception", ignore);
                }
            }
        }
    }

    /**
     * Database schema definition for the host DNS record table.
     */
    public static class DbSchema {
        /**
         * These names are shared by every query and by CREATE_TABLE_SQL. An existing database only
         * receives a changed schema after DB_VERSION changes.
         */
        static final String TABLE_NAME = "dns_host";
        /**
         * id is declared INTEGER PRIMARY KEY, so it is SQLite's rowid and is the value that insert
         * returns.
         */
        static final String COLUMN_ID = "id";
        static final String COLUMN_HOST = "host";
        static final String COLUMN_IPS = "ips";
        static final String COLUMN_TYPE = "type";
        static final String COLUMN_TIME = "time";
        static final String COLUMN_TTL = "ttl";
        static final String COLUMN_MODE = "mode";
        static final String COLUMN_CACHE_KEY = "cache_key";
        static final String COLUMN_CLIENT_IP = "clientIp";
        // Table creation SQL
        static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY," +
                COLUMN_HOST + " TEXT," +
                COLUMN_IPS + " TEXT," +
                COLUMN_TYPE + " INTEGER," +
                COLUMN_TIME + " INTEGER," +
                COLUMN_TTL + " INTEGER," +
                COLUMN_MODE + " INTEGER," +
                COLUMN_CACHE_KEY + " TEXT," +
                COLUMN_CLIENT_IP + " TEXT" +
                ");";
    }
}

package app.workspace.table;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evmerel.launcher2.LauncherApplication;

import java.util.HashSet;
import java.util.Set;

import log2.Logger;

/**
 * Base of the launcher's database tables. A table knows its name, builds its schema in
 * onCreateTable, and is reached through LauncherProvider as content://AUTHORITY/TABLE[/ID].
 * Item ids of a table are handed out from maxId, which a load resets before inserting.
 */
public abstract class DbTable {
    private static final String TAG = "Launcher.DbTable";
    public static final String AUTHORITY = "com.evmerel.launcher2.settings";

    /** Highest item id handed out so far; generateNewItemId returns the next one. */
    public long maxId = -1;

    public abstract String getTableName();

    /** Builds the table's schema; tables that only alias another table build nothing. */
    public void onCreateTable(Context context, SQLiteDatabase db, boolean ifNotExists) {
    }

    public void create(Context context, SQLiteDatabase db, boolean ifNotExists) {
        onCreateTable(context, db, ifNotExists);
    }

    /** Fills the table with its default data and returns the number of rows added. */
    public int load(Context context, SQLiteDatabase db, boolean updateDb) {
        return 0;
    }

    /** The columns of the table's schema; empty for tables without their own schema. */
    public Set<String> getColumnNames() {
        return new HashSet<String>();
    }

    public void dropTable(SQLiteDatabase db) {
        // IF EXISTS makes dropping a missing table a no-op.
        db.execSQL("DROP TABLE IF EXISTS " + getTableName());
    }

    public void clearTable(SQLiteDatabase db) {
        // A null where clause deletes every row but keeps the schema.
        db.delete(getTableName(), null, null);
    }

    /** A table is rebuilt when it lacks one of the columns its schema names. */
    public boolean needsRecreate(SQLiteDatabase db) {
        Set<String> expected = getColumnNames();
        // Tables that declare no columns are never rebuilt.
        if (expected.isEmpty()) {
            return false;
        }
        Set<String> present = new HashSet<String>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + getTableName() + ")", null);
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                present.add(cursor.getString(nameIndex));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Extra columns don't force a rebuild, only missing ones. For example, expected {_id,
        // title} against present {_id, title, extra} gives false.
        return !present.containsAll(expected);
    }

    public void recreate(SQLiteDatabase db) {
        Logger.debug(TAG, "recreate " + getTableName());
        dropTable(db);
        // ifNotExists is false because the table was just dropped.
        create(LauncherApplication.getInstance(), db, false);
    }

    /**
     * Rebuilds the companion table (dropped just before) as a copy of this one: its schema is
     * created again and every row of this table is copied into it.
     */
    public void syncWithCompanion(SQLiteDatabase db, DbTable companion) {
        try {
            // ifNotExists is true, so an existing companion schema is kept. SELECT * needs both
            // tables to have the same columns in the same order.
            companion.create(LauncherApplication.getInstance(), db, true);
            db.execSQL("INSERT INTO " + companion.getTableName() + " SELECT * FROM " + getTableName());
        } catch (Exception e) {
            // The failure is only logged; the companion may be left with its schema but without
            // rows.
            Logger.error(TAG, "syncWithCompanion " + getTableName() + " -> " + companion.getTableName() + " failed: " + e);
        }
    }

    public long insertItem(SQLiteDatabase db, String nullColumnHack, ContentValues values) {
        long id = db.insert(getTableName(), nullColumnHack, values);
        // maxId only rises. A failed insert returns -1 and never lowers it.
        if (id > maxId) {
            maxId = id;
        }
        return id;
    }

    /** The next free item id: one past the highest id in the table or handed out. */
    public long generateNewItemId() {
        // The table is read only on first use. For example, with a highest id of 41 this returns
        // 42, then 43.
        if (maxId < 0) {
            maxId = queryMaxId();
        }
        maxId++;
        return maxId;
    }

    public long generateNewId() {
        return generateNewItemId();
    }

    public long queryMaxId() {
        Cursor cursor = null;
        try {
            cursor = LauncherApplication.getInstance().getContentResolver().query(getUri(),
                    new String[]{"MAX(_id)"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            Logger.error(TAG, "queryMaxId " + getTableName() + " failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A failed query gives 0, so ids then start at 1.
        return 0;
    }

    /** Number of rows in the table. */
    public int getItemCount() {
        Cursor cursor = null;
        try {
            cursor = LauncherApplication.getInstance().getContentResolver().query(getUri(),
                    new String[]{"_id"}, null, null, null);
            // A null cursor counts as 0 rows.
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            Logger.error(TAG, "getItemCount " + getTableName() + " failed: " + e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Cursor query(ContentResolver resolver, boolean ordered) {
        // ordered sorts the rows by _id; otherwise the provider's default order applies.
        return resolver.query(getUri(), null, null, null, ordered ? "_id" : null);
    }

    public Uri getUri() {
        return Uri.parse("content://" + AUTHORITY + "/" + getTableName());
    }

    public Uri getContentUri() {
        return getUri();
    }

    public Uri getTableUri() {
        return getUri();
    }

    public Uri getItemUri(long id) {
        return ContentUris.withAppendedId(getUri(), id);
    }

    public Uri getUriForId(long id) {
        return getItemUri(id);
    }

    /**
     * The full resource name "package:type/entry" of a name from a config, which may be written
     * "@drawable/icon", "drawable/icon" or already in full.
     */
    public static String getResourceName(Context context, CharSequence name) {
        if (name == null) {
            return null;
        }
        String value = name.toString().trim();
        // "@drawable/icon" becomes "drawable/icon" and then "<package>:drawable/icon"; a name that
        // already has a package, such as "android:drawable/x", is kept.
        if (value.startsWith("@")) {
            value = value.substring(1);
        }
        return value.contains(":") ? value : context.getPackageName() + ":" + value;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getTableName() + "]";
    }
}

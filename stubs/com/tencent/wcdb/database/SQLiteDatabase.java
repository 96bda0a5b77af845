/*
 * Stand-in for com.tencent.wcdb.database.SQLiteDatabase of WCDB (Tencent's native
 * SQLite/SQLCipher library), which cannot load on the JVM and which no registry here serves. It
 * does the work through android.database.sqlite.SQLiteDatabase: the database file is plain
 * SQLite, NOT encrypted; the password and cipher spec the caller passes are accepted and recorded
 * only. Only the members the project calls are here.
 */
package com.tencent.wcdb.database;

import android.content.ContentValues;
import android.database.DatabaseErrorHandler;
import android.database.CursorWrapper;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.support.Log;

import java.io.File;

public class SQLiteDatabase {
    private static final String TAG = "WCDB.SQLiteDatabase";

    /**
     * Makes the cursors of queries; the platform's own cursor is used when none is given.
     */
    public interface CursorFactory {
        Cursor newCursor(SQLiteDatabase db, android.database.Cursor platformCursor);
    }

    /**
     * A platform cursor seen through WCDB's cursor interface.
     */
    public static class PlatformCursor extends CursorWrapper implements Cursor {
        public PlatformCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }

    public android.database.sqlite.SQLiteDatabase database;
    public final File file;
    public final CursorFactory factory;
    public final SQLiteCipherSpec cipherSpec;
    public final byte[] password;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase database, File file, byte[] password,
            SQLiteCipherSpec cipherSpec, CursorFactory factory) {
        this.database = database;
        this.file = file;
        this.password = password;
        this.cipherSpec = cipherSpec;
        this.factory = factory;
    }

    /**
     * Opens the database file, creating it (and its folder) when missing.
     */
    public static SQLiteDatabase openOrCreateDatabase(File file, byte[] password, SQLiteCipherSpec cipher,
            CursorFactory factory, DatabaseErrorHandler errorHandler) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(file.getPath(),
                null, android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY, errorHandler);
        Log.println(android.util.Log.DEBUG, TAG, "opened " + file.getName());
        return new SQLiteDatabase(db, file, password, cipher, factory);
    }

    private Cursor wrap(android.database.Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        return factory != null ? factory.newCursor(this, cursor) : new PlatformCursor(cursor);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return wrap(database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        return wrap(database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    /** The row id of the new row, or -1 on failure. */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public Cursor rawQuery(String sql, Object[] selectionArgs) {
        String[] args = null;
        if (selectionArgs != null) {
            args = new String[selectionArgs.length];
            for (int i = 0; i < selectionArgs.length; i++) {
                // Each argument is bound as the text String.valueOf gives, so the number 5 is
                // bound as "5". WCDB binds each argument by its own type: integer, float, blob or
                // text.
                args[i] = selectionArgs[i] != null ? String.valueOf(selectionArgs[i]) : null;
            }
        }
        return wrap(database.rawQuery(sql, args));
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public boolean inTransaction() {
        return database.inTransaction();
    }

    public int getVersion() {
        return database.getVersion();
    }

    public void setVersion(int version) {
        database.setVersion(version);
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    public boolean isReadOnly() {
        return database.isReadOnly();
    }

    /**
     * A database opened read-only is opened again for writing.
     */
    public void reopenReadWrite() {
        if (!database.isReadOnly()) {
            return;
        }
        database.close();
        database = android.database.sqlite.SQLiteDatabase.openDatabase(file.getPath(), null,
                android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
    }

    public void close() {
        database.close();
    }
}

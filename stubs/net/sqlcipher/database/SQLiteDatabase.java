/*
 * Stand-in for net.sqlcipher.database.SQLiteDatabase of SQLCipher for Android, a native
 * (encrypted SQLite) library that cannot load on the JVM and that no registry here serves. It
 * does the work through android.database.sqlite.SQLiteDatabase: the database file is plain
 * SQLite, NOT encrypted; the key the caller passes is accepted and recorded only. Only the members
 * the project calls are here. Errors of the platform database come out as net.sqlcipher.SQLException
 * as they do from SQLCipher.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.SQLException;

public class SQLiteDatabase {

    /**
     * Makes the cursors of queries; the platform's own cursor is used when none is given.
     */
    public interface CursorFactory {
        /**
         * Unlike SQLCipher's CursorFactory, which builds the cursor from the query driver, edit
         * table and query, this one receives the platform's finished cursor and can only wrap it.
         */
        Cursor newCursor(SQLiteDatabase db, Cursor platformCursor);
    }

    private static volatile boolean sLibsLoaded;

    public final android.database.sqlite.SQLiteDatabase database;
    public final CursorFactory factory;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase database, CursorFactory factory) {
        this.database = database;
        this.factory = factory;
    }

    /**
     * SQLCipher loads its native libraries here; the platform's SQLite needs none, so this only
     * records that the caller asked.
     */
    public static synchronized void loadLibs(Context context) {
        sLibsLoaded = true;
    }

    private Cursor wrap(Cursor cursor) {
        return factory != null && cursor != null ? factory.newCursor(this, cursor) : cursor;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        try {
            return wrap(database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        try {
            return wrap(database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /** The row id of the new row, or -1 on failure. */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return wrap(database.rawQuery(sql, selectionArgs));
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public void execSQL(String sql) throws SQLException {
        try {
            database.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return database.update(table, values, whereClause, whereArgs);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return database.delete(table, whereClause, whereArgs);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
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
}

/*
 * Stand-in for net.sqlcipher.database.SQLiteOpenHelper of SQLCipher for Android, a native
 * (encrypted SQLite) library that cannot load on the JVM and that no registry here serves. It
 * opens, creates and upgrades the database through android.database.sqlite.SQLiteOpenHelper and
 * hands the subclass net.sqlcipher SQLiteDatabase objects as SQLCipher does. The file is plain
 * SQLite, NOT encrypted: the password the caller passes is accepted and recorded only.
 */
package net.sqlcipher.database;

import android.content.Context;

import net.sqlcipher.SQLException;

public abstract class SQLiteOpenHelper {

    public final Context context;
    public final String name;
    public final SQLiteDatabase.CursorFactory factory;
    public final int version;
    /**
     * The key of the last open; the stand-in stores unencrypted, so it is not applied.
     */
    public String password;
    private final android.database.sqlite.SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }
        this.context = context;
        this.name = name;
        this.factory = factory;
        this.version = version;
        this.helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onDowngrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onOpen(wrap(db));
            }
        };
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (database == null || database.database != db) {
            database = new SQLiteDatabase(db, factory);
        }
        return database;
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        // Unlike SQLCipher, where a wrong key makes the open fail, any password opens the file
        // here, since the password is stored and never applied.
        this.password = password;
        try {
            return wrap(helper.getWritableDatabase());
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        this.password = password;
        try {
            return wrap(helper.getReadableDatabase());
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public synchronized void close() {
        helper.close();
        database = null;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * As in SQLCipher, a downgrade fails unless the subclass handles it.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new SQLException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    /**
     * Called each time the database has been opened; nothing to do unless the subclass adds it.
     */
    public void onOpen(SQLiteDatabase db) {
    }
}

/*
 * Context wrapper that places SQLite database files in a fixed system directory, falling back to
 * the wrapped context's normal database path when the file there cannot be created. A single
 * process-wide instance is built lazily around the application context. Both openOrCreateDatabase
 * overloads resolve the path through getDatabasePath and open the database directly, so their
 * mode, cursor factory and error handler arguments go unused. Each path lookup also stores its
 * result in the static databaseFile.
 */
package vipc.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import util.FileUtil;
import util2.VipcLog;

public final class DatabaseContextWrapper extends ContextWrapper {

    private static final String TAG = "VipcDatabaseContextWrapper";

    public static volatile DatabaseContextWrapper instance;

    public DatabaseContextWrapper(Context context) {
        super(context);
    }

    /**
     * Double-checked locking on the volatile instance means the first caller's context decides
     * what is wrapped, and later arguments are ignored, even null ones. A null context on first
     * use is logged and then thrown as IllegalArgumentException. Preferring the application
     * context keeps the singleton from holding a shorter-lived context; if it is null, the given
     * context is used.
     */
    public static DatabaseContextWrapper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseContextWrapper.class) {
                if (instance == null) {
                    if (context == null) {
                        final IllegalArgumentException illegalArgumentException = new IllegalArgumentException("context is null, " +
                                "can't created VipcDatabaseContextWrapper");
                        VipcLog.error(TAG, "invalid context", illegalArgumentException);
                        throw illegalArgumentException;
                    }
                    Context tmpContext = context.getApplicationContext();
                    if (tmpContext == null) {
                        VipcLog.debug(TAG, "fallback to non-application context");
                        tmpContext = context;
                    }
                    instance = new DatabaseContextWrapper(tmpContext);
                }
            }
        }
        return instance;
    }

    public static File databaseFile = null;

    /**
     * Tries to create the file in the fixed directory on every call. On success it returns that
     * file; otherwise it returns the wrapped context's default path. Either result overwrites
     * databaseFile.
     */
    @Override
    public File getDatabasePath(String name) {
        VipcLog.debugIfEnabled(TAG, "getDatabasePath: name=" + name);
        if (FileUtil.createFile("/data/bbkcore/" + name)) {
            VipcLog.debugIfEnabled(TAG, "getDatabasePath: create databases files OK");
            databaseFile = new File("/data/bbkcore", name);
        } else {
            VipcLog.debugIfEnabled(TAG, "getDatabasePath: create databases files NG");
            databaseFile = super.getDatabasePath(name);
        }
        return databaseFile;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        VipcLog.debugIfEnabled(TAG, "openOrCreateDatabase triggered");
        // A null cursor factory makes SQLite use its default cursors.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }


    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        VipcLog.debugIfEnabled(TAG, "openOrCreateDatabase 2nd triggered");
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
}

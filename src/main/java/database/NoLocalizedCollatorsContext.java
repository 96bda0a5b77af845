/*
 * Wraps a Context so that each database opened through the four-argument openOrCreateDatabase also
 * gets MODE_NO_LOCALIZED_COLLATORS. All other calls go to the base context unchanged.
 */
package database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

public class NoLocalizedCollatorsContext extends ContextWrapper {

    public NoLocalizedCollatorsContext(Context base) {
        super(base);
    }

    @SuppressLint("WrongConstant")
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // OR-ing adds the flag while keeping any mode bits the caller passed.
        return super.openOrCreateDatabase(name, mode | Context.MODE_NO_LOCALIZED_COLLATORS, factory, errorHandler);
    }
}

/*
 * Wraps a Context so that databases opened through the four-argument openOrCreateDatabase always
 * get MODE_NO_LOCALIZED_COLLATORS added to the caller's mode. SQLite then skips setting up the
 * localized collator.
 */
package app.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseContext extends ContextWrapper
{

    public DatabaseContext(Context context)
    {
        super(context);
    }

    @SuppressLint("WrongConstant")
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // OR-ing keeps every flag the caller passed. The lint suppression is needed because the
        // combined value matches none of the declared mode constants.
        return super.openOrCreateDatabase(name, mode | Context.MODE_NO_LOCALIZED_COLLATORS, factory, errorHandler);
    }
}

/*
 * Opens and maintains the shared SQLite database holding a register table and a notification
 * table, handed out as one lazily built helper. getInstance validates the context, runs
 * BusUtil.checkIoError, and builds the helper on DatabaseContextWrapper.getInstance(context).
 * SQLiteOpenHelper then calls onConfigure on every open, and either onCreate for a new file at
 * version 3 or onUpgrade to step an older schema forward one version at a time.
 */
package vipc.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.databus.utils.BusUtil;

import util.FileUtil;
import util2.VipcLog;

public class VipcOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "VipcDatabaseHelper";
    public Context context;

    /**
     * Written once under the class lock in getInstance; volatile ensures other threads that skip
     * the lock see a fully constructed helper.
     */
    public static volatile VipcOpenHelper instance;

    @SuppressLint("NewApi")
    public VipcOpenHelper(Context context) {
        // Version 3 is the schema version; SQLiteOpenHelper compares it with the version stored in
        // the file to decide between onCreate and onUpgrade.
        super(context, VipcDbConstants.getDatabaseName(context), null, 3);
        VipcLog.debug(TAG, "DatabaseHelper.constructor");
        this.context = context;
        // setIdleConnectionTimeout is newer than the minimum API level, hence the NewApi
        // suppression; after 30 idle seconds the framework may close the connection and reopen it
        // on next use.
        VipcLog.debug(TAG, "DatabaseHelper.constructor idle conn time out set");
        //设置为三十秒
        setIdleConnectionTimeout(30 * 1000);
    }


    /**
     * The outer null check skips locking once built, and the inner one stops two racing threads
     * from both building. After the first build, the context argument is ignored and never checked
     * for null.
     */
    public static VipcOpenHelper getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (VipcOpenHelper.class) {
                if (instance == null) {
                    if (context == null) {
                        final IllegalArgumentException illegalArgumentException = new IllegalArgumentException("context is null, " +
                                "can't created DatabaseHelper");
                        VipcLog.error(TAG, "invalid context", illegalArgumentException);
                        throw illegalArgumentException;
                    }
                    // Runs before construction, so if it throws, instance stays null and a later
                    // call tries again.
                    BusUtil.checkIoError(context);

                    instance = new VipcOpenHelper(DatabaseContextWrapper.getInstance(context));
                }
            }
        }
        return instance;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        VipcLog.debug(TAG, "onConfigure setFilePermission");
        // Runs on every open, before onCreate or onUpgrade; mode 0660 gives owner and group read
        // and write and others nothing, for both the database and its journal file.
        FileUtil.setFilePermission(VipcDbConstants.getDatabasePath(context), 0660);
        FileUtil.setFilePermission(VipcDbConstants.getDatabaseJournalPath(context), 0660);

        super.onConfigure(db);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        VipcLog.debug(TAG, "DatabaseHelper.onCreate");

        sqLiteDatabase.execSQL("CREATE TABLE register (_id INTEGER PRIMARY KEY AUTOINCREMENT,source_type INTEGER DEFAULT -1,pkg_name TEXT DEFAULT '',version_code INTEGER DEFAULT -1,version_name TEXT DEFAULT '',module_path TEXT NOT NULL,nuwa_layout_file_path TEXT DEFAULT '',wake_up_flag INTEGER DEFAULT 0,sdk_version TEXT DEFAULT '',reserved_int0 INTEGER DEFAULT -1,reserved_int1 INTEGER DEFAULT -1,reserved_int2 INTEGER DEFAULT -1,reserved_int3 INTEGER DEFAULT -1,reserved_int4 INTEGER DEFAULT -1,reserved_txt0 TEXT DEFAULT '',reserved_txt1 TEXT DEFAULT '',reserved_txt2 TEXT DEFAULT '',reserved_txt3 TEXT DEFAULT '',reserved_txt4 TEXT DEFAULT '',reserved_txt5 TEXT DEFAULT '',reserved_txt6 TEXT DEFAULT '',reserved_txt7 TEXT DEFAULT '',reserved_txt8 TEXT DEFAULT '',reserved_txt9 TEXT DEFAULT '');");
        sqLiteDatabase.execSQL("CREATE TABLE notification (_id INTEGER PRIMARY KEY AUTOINCREMENT,producer_pkg_name TEXT NOT NULL,module_path TEXT NOT NULL,notification_id TEXT DEFAULT '',nuwa_json_content TEXT DEFAULT '',deep_link TEXT DEFAULT '',priority INTEGER DEFAULT -1,type INTEGER NOT NULL DEFAULT 0,created_time INTEGER DEFAULT -1,updated_time INTEGER DEFAULT -1,expired_time INTEGER DEFAULT -1,reserved_int0 INTEGER DEFAULT -1,reserved_int1 INTEGER DEFAULT -1,reserved_int2 INTEGER DEFAULT -1,reserved_int3 INTEGER DEFAULT -1,reserved_int4 INTEGER DEFAULT -1,blob_data BLOB ,reserved_txt0 TEXT DEFAULT '',reserved_txt1 TEXT DEFAULT '',reserved_txt2 TEXT DEFAULT '',reserved_txt3 TEXT DEFAULT '',reserved_txt4 TEXT DEFAULT '',reserved_txt5 TEXT DEFAULT '',reserved_txt6 TEXT DEFAULT '',reserved_txt7 TEXT DEFAULT '',reserved_txt8 TEXT DEFAULT '',reserved_txt9 TEXT DEFAULT '',reserved_txt10 TEXT DEFAULT '',reserved_txt11 TEXT DEFAULT '',reserved_txt12 TEXT DEFAULT '',reserved_txt13 TEXT DEFAULT '',reserved_txt14 TEXT DEFAULT '',reserved_txt15 TEXT DEFAULT '',reserved_txt16 TEXT DEFAULT '',reserved_txt17 TEXT DEFAULT '',reserved_txt18 TEXT DEFAULT '',reserved_txt19 TEXT DEFAULT '');");
        // Speeds lookups of notification rows by notification_id.
        sqLiteDatabase.execSQL("CREATE INDEX notify_id_index ON notification(notification_id)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        VipcLog.debug(TAG, "DatabaseHelper.onUpgrade");
        // Applies each step above oldVersion in order. For example, old 1 to new 3 runs the case 2
        // step (index and blob_data), then the case 3 step (type); old 2 to new 3 runs only case
        // 3.
        for (int index = oldVersion + 1; index <= newVersion; index++) {
            switch (index) {
                case 1:
                case 2:
                    sqLiteDatabase.execSQL("CREATE INDEX notify_id_index ON notification(notification_id)");
                    sqLiteDatabase.execSQL("alter table notification add blob_data blob");
                    // the type column is added by the step to version 3
                    break;
                case 3:
                    // SQLite only accepts adding a NOT NULL column with a non-null default, so
                    // existing rows get type 0.
                    sqLiteDatabase.execSQL("alter table notification add type integer not null default 0");
                    break;
            }
        }
    }

}

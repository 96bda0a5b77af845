package app.sqlcipher;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.sqlcipher.interf.BaseSqlcipherDbHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import app.filedb.FileRows;
import sqlcipher.SqlCipherUtils;

/**
 * The file event database on SQLCipher: one table per module (file_event_&lt;module&gt;), with the
 * columns and upgrade steps of the SQLite file database (app.filedb2.FileDbHelper).
 */
public class FileSqlcipherDbHelper extends BaseSqlcipherDbHelper {
    private static final String TAG = RuleUtil.genTag(FileSqlcipherDbHelper.class);
    private static final String DB_NAME = "VCodeFileEvent.db";

    public FileSqlcipherDbHelper() {
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), DB_NAME), FileRows.DB_VERSION);
    }

    /** Null instead of an exception when the database cannot be opened. */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            return SqlCipherUtils.openWritableDatabase(mContext, this);
        } catch (SQLException e) {
            LogUtil.e(TAG, "SQLException: " + e);
        }
        return null;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        try {
            return SqlCipherUtils.openReadableDatabase(mContext, this);
        } catch (SQLException e) {
            LogUtil.e(TAG, "SQLException: " + e);
        }
        return null;
    }

    @Override
    public String getDBName() {
        return DB_NAME;
    }

    @Override
    public LinkedHashMap<String, String> columnArgs() {
        return FileRows.columns();
    }

    @Override
    public String getTableName(String moduleId) {
        return FileRows.TABLE_PREFIX + moduleId;
    }

    /** Tables are created per module when its first event is stored. */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d(TAG, "create new File DB");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(TAG, StringUtil.concat("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));
        List<String> tables = getAllTablesName(db, FileRows.TABLE_PREFIX);
        if (tables == null || tables.isEmpty()) {
            return;
        }
        // Each step falls through, so an old database runs every later step in order.
        for (String table : tables) {
            switch (oldVersion) {
                case 1:
                    for (Map.Entry<String, String> column : columnArgs().entrySet()) {
                        appendColumn(db, table, column.getKey(), column.getValue().replace("UNIQUE", "").trim());
                    }
                case 2:
                case 3:
                    appendColumn(db, table, "deleted", "INTEGER");
                case 4:
                    appendColumn(db, table, "delay_time", "INTEGER", "0");
                    appendColumn(db, table, "params", "TEXT");
                case 5:
                    appendColumn(db, table, "rid", "TEXT");
                default:
                    break;
            }
        }
    }

    /** A downgrade drops every file table; they are created again under the current schema. */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<String> tables = getAllTablesName(db, FileRows.TABLE_PREFIX);
        if (tables == null || tables.isEmpty()) {
            return;
        }
        for (String table : tables) {
            dropTable(db, table);
        }
        onCreate(db);
    }
}

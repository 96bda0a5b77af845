/*
 * Defines the SQLite schema for file-event tables named "file_event_" plus an event name, in a
 * per-process database file at schema version 6. columns() gives the column set in order, and
 * onUpgrade brings each existing file_event_ table up to date by adding columns one version step
 * at a time. onDowngrade drops every file_event_ table. The database getters return null instead
 * of throwing SQLException, so callers must handle null.
 */
package app.filedb2;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import app.db2.BaseDbHelper;

import java.util.LinkedHashMap;
import java.util.List;

public class FileDbHelper extends BaseDbHelper {

    public static final String TAG = RuleUtil.genTag(FileDbHelper.class);

    public FileDbHelper() {
        // Version 6 has to stay in step with the last case in onUpgrade, which adds the newest
        // column.
        super(SystemUtil.getProcessDBName(TrackerConfigImpl
                .getInstance().getContext(), "VCodeFileEvent.db"), 6);
        LogUtil.d(TAG, "FileDBHelper 6");
    }

    @Override
    public LinkedHashMap<String, String> columns() {
        // A LinkedHashMap keeps the columns in insertion order.
        LinkedHashMap<String, String> cols = new LinkedHashMap<>(8);
        cols.put("event_id", "TEXT");
        cols.put("url", "TEXT");
        cols.put("start_time", "LONG");
        cols.put("file_retry", "INTEGER DEFAULT 0");
        // The UNIQUE constraint on file_id is what lets updateRow address one row by file id.
        cols.put("file_id", "TEXT UNIQUE");
        cols.put("delay_time", "INTEGER DEFAULT 0");
        cols.put("params", "TEXT");
        cols.put("rid", "TEXT");
        cols.put("deleted", "INTEGER DEFAULT 0");
        return cols;
    }

    @Override
    public String tableName(String event) {
        return "file_event_" + event;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d(TAG, "create new File DB");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(TAG, StringUtil.concat("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));
        // The cases fall through with no break, so each older version runs every later step in
        // order: from 1 all steps run, and from 4 only the version 5 and 6 steps. There is no
        // default, so any other old version runs nothing.
        switch (oldVersion) {
            case 1:
                upgradeFromVersion1(db);
            case 2:
            case 3:
                upgradeToVersion4(db);
            case 4:
                upgradeToVersion5(db);
            case 5:
                upgradeToVersion6(db);
        }
    }

    public final void upgradeToVersion6(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion6");
        // Only tables whose names start with "file_event_" are altered; with none found, the
        // upgrade does nothing.
        List<String> tableNames = queryTableNames(db, "file_event_");
        if (tableNames != null && tableNames.size() != 0) {
            for (String tn : tableNames) {
                String type = "TEXT";
                addColumn(db, tn,
                        "rid", type);
            }
        }
    }

    public final void upgradeToVersion5(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion5");
        List<String> tableNames = queryTableNames(db, "file_event_");
        if (tableNames != null && tableNames.size() != 0) {
            for (String tn : tableNames) {
                String type = "INTEGER";
                // delay_time gets a default of 0 so existing rows satisfy the delay check in
                // queries at once.
                addColumnWithDefault(db, tn,
                        "delay_time", type, "0");
                String s_type = "TEXT";
                addColumn(db, tn,
                        "params", s_type);
            }
        }
    }

    public final void upgradeToVersion4(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion4");
        List<String> tableNames = queryTableNames(db, "file_event_");
        if (tableNames != null && tableNames.size() != 0) {
            for (String tn : tableNames) {
                String type = "INTEGER";
                addColumn(db, tn,
                        "deleted", type);
            }
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        LogUtil.d(TAG, "onOpen");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every file_event_ table is dropped; when there are none the method returns before
        // calling onCreate.
        List<String> tableNames = queryTableNames(db, "file_event_");
        if (tableNames == null || tableNames.size() == 0) {
            return;
        }
        for (String tn : tableNames) {
            dropTable(db, tn);
        }
        onCreate(db);
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Returns null when opening fails with SQLException; other exceptions still propagate.
        SQLiteDatabase db = null;
        try {
            db = super.getReadableDatabase();
        } catch (SQLException e) {
            LogUtil.e(TAG, "SQLException: " + e);
        }
        return db;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        try {
            db = super.getWritableDatabase();
        } catch (SQLException e) {
            LogUtil.e(TAG, "SQLException: " + e);
        }
        return db;
    }
}

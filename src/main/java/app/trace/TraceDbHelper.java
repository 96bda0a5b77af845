/*
 * Defines the SQLite database behind TraceDao: its file name, schema version 7, the column set for
 * each module's table, and the migrations between versions. Module tables are named trace_event_
 * plus the module id. Upgrades add each missing column to every table with that prefix, and a
 * downgrade drops those tables. The database getters return null instead of throwing SQLException.
 */
package app.trace;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.db2.BaseDbHelper;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.LinkedHashMap;
import java.util.List;

public class TraceDbHelper extends BaseDbHelper {
    public static final String logTag = RuleUtil.genTag(TraceDbHelper.class);

    public TraceDbHelper() {
        // Version 7 is the version onUpgrade migrates to; raising it needs a matching new case in
        // onUpgrade.
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), "VCodeTraceEvent.db"), 7);
    }

    @Override
    public LinkedHashMap<String, String> getColumns() {
        // LinkedHashMap keeps these columns in insertion order. The defaults on st, delay_time and
        // te give 0 when an insert omits them.
        LinkedHashMap<String, String> columns = new LinkedHashMap<>(15);
        columns.put("event_id", "TEXT NOT NULL");
        columns.put("tid", "TEXT");
        columns.put("sid", "TEXT");
        columns.put("params", "TEXT");
        columns.put("pierce_params", "TEXT");
        columns.put("pre_params", "TEXT");
        columns.put("net_limit", "INTEGER");
        columns.put("setup", "INTEGER");
        columns.put("size", "LONG");
        columns.put("no", "TEXT");
        columns.put("ms", "TEXT");
        columns.put("event_time", "LONG NOT NULL");
        columns.put("st", "LONG DEFAULT 0");
        columns.put("rid", "TEXT");
        columns.put("deleted", "INTEGER");
        columns.put("versionInfo", "TEXT");
        columns.put("delay_time", "INTEGER DEFAULT 0");
        columns.put("te", "INTEGER DEFAULT 0");
        return columns;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Returns null on SQLException, so every caller must check for null; the writable getter
        // below does the same.
        try {
            return super.getReadableDatabase();
        } catch (SQLException e) {
            LogUtil.e(logTag, "SQLException: " + e);
            return null;
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            return super.getWritableDatabase();
        } catch (SQLException e) {
            LogUtil.e(logTag, "SQLException: " + e);
            return null;
        }
    }

    @Override
    public String getTableName(String moduleId) {
        // The upgrade and downgrade steps find module tables by this same prefix, so the two must
        // stay in step.
        return "trace_event_" + moduleId;


    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only logs; no table is created here.
        LogUtil.d(logTag, "Creating new TraceDB");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(logTag, StringUtil.concat("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));
        // The cases have no break, so every step from the old version onward runs in order:
        // version 4 runs addVersionInfoColumns, addStColumn and addTeColumn. A newer version needs
        // its case added before default.
        switch (oldVersion) {
            case 1:
                upgradeToVersion2(db);
            case 2:
                addRidColumn(db);
            case 3:
                addDeletedColumn(db);
            case 4:
                addVersionInfoColumns(db);
            case 5:
                addStColumn(db);
            case 6:
                addTeColumn(db);
            default:
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every trace_event_ table is dropped, so a downgrade discards all stored events.
        List<String> tableNames = queryTableNames(db, "trace_event_");

        if (tableNames == null || tableNames.size() == 0) {
            return;
        }

        for (String tableName : tableNames) {
            dropTable(db, tableName);
        }

        onCreate(db);
    }

    /**
     * The step from version 2 to 3 adds rid to each module table, and finding no tables means
     * there is nothing to do.
     */
    public final void addRidColumn(SQLiteDatabase db) {
        LogUtil.d(logTag, "upgradeToVersion3");
        List<String> tableNames = queryTableNames(db, "trace_event_");

        if (tableNames == null || tableNames.size() == 0) {
            return;
        }

        for (String tableName : tableNames) {
            addColumn(db, tableName, "rid", "TEXT");
        }
    }

    public final void addDeletedColumn(SQLiteDatabase db) {
        LogUtil.d(logTag, "upgradeToVersion4");
        List<String> tableNames = queryTableNames(db, "trace_event_");

        if (tableNames == null || tableNames.size() == 0) {
            return;
        }

        for (String tableName : tableNames) {
            addColumn(db, tableName, "deleted", "INTEGER");
        }
    }

    /**
     * delay_time defaults to 0, so existing rows pass the delay filter in queryRows at once.
     */
    public final void addVersionInfoColumns(SQLiteDatabase db) {
        LogUtil.d(logTag, "upgradeToVersion5");
        List<String> tableNames = queryTableNames(db, "trace_event_");

        if (tableNames == null || tableNames.size() == 0) {
            return;
        }

        for (String tableName : tableNames) {
            addColumn(db, tableName, "versionInfo", "TEXT");
            addColumnWithDefault(db, tableName, "delay_time", "INTEGER", "0");
        }

    }

    /**
     * Existing rows get st 0, the same default a new table declares.
     */
    public final void addStColumn(SQLiteDatabase db) {
        LogUtil.d(logTag, "upgradeToVersion6");
        List<String> tableNames = queryTableNames(db, "trace_event_");
        if (tableNames == null || tableNames.size() == 0) {
            return;
        }
        for (String tableName : tableNames) {
            addColumnWithDefault(db, tableName, "st", "LONG", "0");
        }
    }
    /**
     * Existing rows get te 0, so the age-based trim in TraceDao may remove them.
     */
    public final void addTeColumn(SQLiteDatabase db) {
        LogUtil.d(logTag, "upgradeToVersion7");
        List<String> tableNames = queryTableNames(db, "trace_event_");
        if (tableNames == null || tableNames.size() == 0) {
            return;
        }
        for (String tableName : tableNames) {
            addColumnWithDefault(db, tableName, "te", "INTEGER", "0");
        }
    }
}

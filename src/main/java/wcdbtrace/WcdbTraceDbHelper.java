package wcdbtrace;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.wcdb.interf.AbstractWcdbHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The trace event database on WCDB: one table per module (trace_event_&lt;module&gt;), with the
 * columns and upgrade steps of the SQLite trace database, schema version 7.
 */
public class WcdbTraceDbHelper extends AbstractWcdbHelper {
    private static final String TAG = RuleUtil.genTag(WcdbTraceDbHelper.class);
    private static final String DB_NAME = "VCodeTraceEvent.db";
    private static final String TABLE_PREFIX = "trace_event_";

    public WcdbTraceDbHelper() {
        // Version 7 must match the last step in onUpgrade.
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), DB_NAME), 7);
    }

    @Override
    public String getDBName() {
        return DB_NAME;
    }

    @Override
    public String getTableName(String moduleId) {
        return TABLE_PREFIX + moduleId;
    }

    @Override
    public LinkedHashMap<String, String> columnArgs() {
        LinkedHashMap<String, String> columns = new LinkedHashMap<>(18);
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

    /** Tables are created per module when its first event is stored. */
    @Override
    public void onCreate(SQLiteDatabase database) {
        LogUtil.d(TAG, "create new trace DB");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        LogUtil.i(TAG, StringUtil.concat("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));
        List<String> tables = getAllTablesName(database, TABLE_PREFIX);
        if (tables == null || tables.isEmpty()) {
            return;
        }
        // Each step falls through, so an old database runs every later step in order.
        for (String table : tables) {
            switch (oldVersion) {
                case 1:
                    for (Map.Entry<String, String> column : columnArgs().entrySet()) {
                        appendColumn(database, table, column.getKey(), column.getValue().replace("NOT NULL", "").trim());
                    }
                case 2:
                    appendColumn(database, table, "rid", "TEXT");
                case 3:
                    appendColumn(database, table, "deleted", "INTEGER");
                case 4:
                    appendColumn(database, table, "versionInfo", "TEXT");
                    appendColumn(database, table, "delay_time", "INTEGER", "0");
                case 5:
                    appendColumn(database, table, "st", "LONG", "0");
                case 6:
                    appendColumn(database, table, "te", "INTEGER", "0");
                default:
                    break;
            }
        }
    }

    /** A downgrade drops every trace table; they are created again under the current schema. */
    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        List<String> tables = getAllTablesName(database, TABLE_PREFIX);
        if (tables == null || tables.isEmpty()) {
            return;
        }
        for (String table : tables) {
            dropTable(database, table);
        }
        onCreate(database);
    }
}

package com.vivo.vcodeimpl.db.wcdb.interf;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.interf.EventSchema;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * An event database on WCDB built from its {@link EventSchema}: one table per module, created
 * when the module's first event is stored, upgraded by the schema's steps, dropped on a downgrade.
 */
public abstract class WcdbEventDbHelper extends AbstractWcdbHelper {
    protected final String tag = RuleUtil.genTag(getClass());
    protected final EventSchema schema;

    protected WcdbEventDbHelper(EventSchema schema) {
        // The file name comes from SystemUtil.getProcessDBName applied to the schema's name, while
        // getDBName returns the bare name.
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), schema.dbName), schema.version);
        this.schema = schema;
    }

    @Override
    public String getDBName() {
        return schema.dbName;
    }

    @Override
    public String getTableName(String moduleId) {
        return schema.getTableName(moduleId);
    }

    @Override
    public LinkedHashMap<String, String> columnArgs() {
        return schema.columns();
    }

    /** Tables are created per module when its first event is stored. */
    @Override
    public void onCreate(SQLiteDatabase database) {
        LogUtil.d(tag, "create new DB " + schema.dbName);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        LogUtil.i(tag, StringUtil.concat("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));
        // Only tables carrying the schema's prefix are altered; with none, the upgrade ends before
        // the steps are read.
        List<String> tables = getAllTablesName(database, schema.tablePrefix);
        if (tables == null || tables.isEmpty()) {
            return;
        }
        // Each entry is {name, type, default}, and every entry is applied to every module table.
        List<String[]> columns = schema.upgradeColumns(oldVersion);
        for (String table : tables) {
            for (String[] column : columns) {
                // A null default adds the column without one.
                if (column[2] == null) {
                    appendColumn(database, table, column[0], column[1]);
                } else {
                    appendColumn(database, table, column[0], column[1], column[2]);
                }
            }
        }
    }

    /** A downgrade drops every table; they are created again under the current schema. */
    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        List<String> tables = getAllTablesName(database, schema.tablePrefix);
        if (tables == null || tables.isEmpty()) {
            return;
        }
        for (String table : tables) {
            dropTable(database, table);
        }
        // onCreate only logs, so tables reappear only as modules store events again.
        onCreate(database);
    }
}

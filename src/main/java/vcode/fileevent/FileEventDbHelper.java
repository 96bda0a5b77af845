/*
 * Keeps the per-process "VCodeFileEvent.db" database at schema version 6, with tables named by a
 * time tag and columns listed in columnArgs. onUpgrade chains the version steps, and each step
 * appends columns to every existing "file_event_" table. onDowngrade drops those tables instead.
 * onCreate only logs.
 */
package vcode.fileevent;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.LinkedHashMap;
import java.util.List;

public class FileEventDbHelper extends com.vivo.vcodeimpl.db.wcdb.interf.AbstractWcdbHelper {

    public static final String TAG = RuleUtil.genTag(FileEventDbHelper.class);

    public FileEventDbHelper() {
        // Version 6 matches upgradeToVersion6, the last step that onUpgrade applies.
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(),
                        "VCodeFileEvent.db"),
                6);
        LogUtil.d(TAG, "FileDBHelper 6");
    }

    @Override
    public String getDBName() {
        return "VCodeFileEvent.db";
    }

    @Override
    public String getTableName(String timeTag) {
        // A timeTag of "20" gives "file_event_20"; the upgrade steps and onDowngrade find tables
        // by this prefix.
        return "file_event_" + timeTag;
    }

    @Override
    public LinkedHashMap<String, String> columnArgs() {
        // 第一列:列名，第二列:类型
        LinkedHashMap<String, String> map = new LinkedHashMap<>(8);
        // The LinkedHashMap keeps this column order; deleted, delay_time, params and rid are the
        // columns the upgrade steps append to older tables.
        map.put("event_id", "TEXT");
        map.put("url", "TEXT");
        map.put("start_time", "LONG");
        map.put("file_retry", "INTEGER DEFAULT 0");
        map.put("file_id", "TEXT UNIQUE");
        map.put("delay_time", "INTEGER DEFAULT 0");
        map.put("params", "TEXT");
        map.put("rid", "TEXT");
        map.put("deleted", "INTEGER DEFAULT 0");
        return map;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d(TAG, "create new File DB");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(TAG, StringUtil.concat("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));
        // Cases fall through to the steps still missing: oldVersion 2 runs steps 4 and 5, then 6
        // below the switch. Version 1 first drops the database with dropDb. Any other value, such
        // as 0, returns without running any step.
        switch (oldVersion) {
            case 1:
                dropDb(db);
                upgradeToVersion4(db);
                upgradeToVersion5(db);
                break;
            case 2:
            case 3:
                upgradeToVersion4(db);
                upgradeToVersion5(db);
                break;
            case 4:
                upgradeToVersion5(db);
                break;
            case 5:
                break;
            default:
                return;
        }
        // Reached after every handled case's break, so each upgrade ends at version 6.
        upgradeToVersion6(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<String> tables = getAllTablesName(db, "file_event_");
        // With no matching tables, nothing is dropped and onCreate is not called.
        if (tables != null && tables.size() != 0) {
            for (String table : tables) {
                dropTable(db, table);
            }
            onCreate(db);
        }
    }

    public final void upgradeToVersion4(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion4");
        List<String> tables = getAllTablesName(db, "file_event_");
        // Without matching tables there is nothing to alter.
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String table : tables) {
            appendColumn(db, table, "deleted", "INTEGER", "0");
        }
    }

    public final void upgradeToVersion5(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion5");
        List<String> tables = getAllTablesName(db, "file_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String table : tables) {
            // Existing rows get delay_time 0, while params has no default.
            appendColumn(db, table, "delay_time", "INTEGER",
                    "0");
            appendColumn(db, table, "params", "TEXT");
        }
    }

    public final void upgradeToVersion6(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion6");
        List<String> tables = getAllTablesName(db, "file_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String table : tables) {
            // rid is added without a default, so existing rows hold null there.
            appendColumn(db, table, "rid", "TEXT");
        }
    }

}

/*
 * Subclass of AbstractWcdbHelper for the encrypted single-event database at schema version 8,
 * where event tables share the prefix single_event_. columnArgs gives the full current column set
 * for new tables, while onUpgrade alters tables that already exist, step by step, to reach that
 * set. onDowngrade drops every prefixed table instead of reversing changes. The file path comes
 * from SystemUtil.getProcessDBName applied to the base name, and getDBName hands that base name to
 * SqlCipherUtils.
 */
package com.vivo.vcodeimpl.db.wcdb.single;

import androidx.annotation.Keep;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.wcdb.interf.AbstractWcdbHelper;

import java.util.LinkedHashMap;
import java.util.List;

@Keep
class WCDBSingleDbHelper extends AbstractWcdbHelper {
    private static final String TAG = RuleUtil.genTag(WCDBSingleDbHelper.class);

    /**
     * The version 8 here must match the last case in onUpgrade; a higher version needs a new step.
     */
    public WCDBSingleDbHelper() {
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), "VCodeSingleEvent.db"), 8);
        LogUtil.d(TAG, "db version = 8");
    }

    /**
     * The cursor factory is unused; only the name and version reach the base class.
     */
    public WCDBSingleDbHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(name, version);
    }

    @Override
    public String getTableName(String str) {
        // For example "abc" gives "single_event_abc", the prefix the upgrade steps search for.
        return "single_event_" + str;
    }

    @Override
    public String getDBName() {
        return "VCodeSingleEvent.db";
    }

    @Override
    public LinkedHashMap<String, String> columnArgs() {
        // Holds the columns added by the upgrades (rid, deleted, versionInfo, delay_time, st, te),
        // so newly created tables match upgraded ones.
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>(11);
        linkedHashMap.put("event_json", "TEXT");
        linkedHashMap.put("no", "TEXT");
        linkedHashMap.put("ms", "TEXT");
        linkedHashMap.put("event_id", "TEXT");
        linkedHashMap.put("net_limit", "INTEGER");
        linkedHashMap.put("event_time", "LONG");
        linkedHashMap.put("size", "LONG");
        linkedHashMap.put("rid", "TEXT");
        linkedHashMap.put("deleted", "INTEGER");
        linkedHashMap.put("versionInfo", "TEXT");
        linkedHashMap.put("delay_time", "INTEGER DEFAULT 0");
        linkedHashMap.put("st", "LONG DEFAULT 0");
        linkedHashMap.put("te", "INTEGER DEFAULT 0");
        return linkedHashMap;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        LogUtil.d(TAG, "create new Single DB");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        LogUtil.d(TAG, StringUtil.concat("onUpgrade oldVersion :", Integer.valueOf(oldVersion), ", newVersion: " + newVersion));
        // each step falls through to apply all later upgrades
        switch (oldVersion) {
            case 1:
                dropDb(database);
            case 2:
                upgradeToVersion3(database);
            case 3:
                upgradeToVersion4(database);
            case 4:
                upgradeToVersion5(database);
            case 5:
                upgradeToVersion6(database);
            case 6:
                upgradeToVersion7(database);
            case 7:
                upgradeToVersion8(database);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // All event rows are lost, and since onCreate here only logs, no event tables exist until
        // createTable is called.
        List<String> allTablesName = getAllTablesName(database, "single_event_");
        if (allTablesName == null || allTablesName.size() == 0) {
            return;
        }
        for (String str : allTablesName) {
            dropTable(database, str);
        }
        onCreate(database);
    }

    private void upgradeToVersion3(SQLiteDatabase database) {
        LogUtil.d(TAG, "upgradeToVersion3");
        List<String> allTablesName = getAllTablesName(database, "single_event_");
        if (allTablesName == null || allTablesName.size() == 0) {
            return;
        }
        for (String str : allTablesName) {
            // Existing rows get NULL in the new column.
            appendColumn(database, str, "rid", "TEXT");
        }
    }

    private void upgradeToVersion4(SQLiteDatabase database) {
        LogUtil.d(TAG, "upgradeToVersion4");
        List<String> allTablesName = getAllTablesName(database, "single_event_");
        if (allTablesName == null || allTablesName.size() == 0) {
            return;
        }
        for (String str : allTablesName) {
            appendColumn(database, str, "deleted", "INTEGER", "0");
        }
    }

    private void upgradeToVersion5(SQLiteDatabase database) {
        LogUtil.d(TAG, "upgradeToVersion5");
        List<String> allTablesName = getAllTablesName(database, "single_event_");
        if (allTablesName == null || allTablesName.size() == 0) {
            return;
        }
        for (String str : allTablesName) {
            appendColumn(database, str, "versionInfo", "TEXT");
            // The default 0 leaves existing rows out of getTableReguCount, which counts only
            // delay_time above 0.
            appendColumn(database, str, "delay_time", "INTEGER", "0");
        }
    }

    private void upgradeToVersion6(SQLiteDatabase database) {
        LogUtil.d(TAG, "upgradeToVersion6");
        List<String> allTablesName = getAllTablesName(database, "trace_event_");
        if (allTablesName == null || allTablesName.size() == 0) {
            return;
        }
        for (String str : allTablesName) {
            appendColumn(database, str, "st", "LONG", "0");
        }
    }

    private void upgradeToVersion7(SQLiteDatabase database) {
        LogUtil.d(TAG, "upgradeToVersion7");
        List<String> allTablesName = getAllTablesName(database, "single_event_");
        if (allTablesName == null || allTablesName.size() == 0) {
            return;
        }
        for (String str : allTablesName) {
            // Adding st only when absent avoids a duplicate-column error on tables that already
            // have it.
            if (!checkColumnExists(database, str, "st")) {
                appendColumn(database, str, "st", "LONG", "0");
            }
        }
    }

    private void upgradeToVersion8(SQLiteDatabase database) {
        LogUtil.d(TAG, "upgradeToVersion8");
        List<String> allTablesName = getAllTablesName(database, "single_event_");
        if (allTablesName == null || allTablesName.size() == 0) {
            return;
        }
        for (String str : allTablesName) {
            appendColumn(database, str, "te", "INTEGER", "0");
        }
    }

    private boolean checkColumnExists(SQLiteDatabase database, String table, String column) {
        boolean exists;
        Cursor cursor = null;
        try {
            try {
                // Looks the column name up among the table's columns, as a whole name.
                cursor = database.rawQuery("select name from pragma_table_info(?) where name = ? collate nocase",
                        new String[]{table, column});
                // True only when at least one matching row came back.
                exists = cursor != null && cursor.moveToFirst();
            } catch (Exception e) {
                LogUtil.e(TAG, "checkColumn error!! ", e);
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                exists = false;
            }
            return exists;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

}

/*
 * Concrete helper for the single-event database at schema version 8, keeping one table per event
 * under the single_event_ prefix and defining their columns. Opening goes through SqlCipherUtils
 * and yields null on SQLException, so callers must handle a missing database. onUpgrade walks the
 * versions in order, adding each version's new columns to every existing event table; new tables
 * get all columns at once from columnArgs. A downgrade drops every event table instead of
 * migrating it.
 */
package com.vivo.vcodeimpl.db.sqlcipher.single;

import android.database.Cursor;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.sqlcipher.interf.BaseSqlcipherDbHelper;

import sqlcipher.SqlCipherUtils;

import java.util.LinkedHashMap;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

@Keep
class SqlcipherSingleDbHelper extends BaseSqlcipherDbHelper {
    private static final String TAG = RuleUtil.genTag(SqlcipherSingleDbHelper.class);

    public SqlcipherSingleDbHelper() {
        // The file name comes from the base name through SystemUtil.getProcessDBName, while
        // getDBName returns the base name. Version 8 must stay in step with the last case in
        // onUpgrade.
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), "VCodeSingleEvent.db"), 8);
        LogUtil.d(TAG, "db version = 8");
    }

    public SqlcipherSingleDbHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(name, factory, version);
    }

    @Override
    public String getDBName() {
        return "VCodeSingleEvent.db";
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            // Returns null instead of throwing. getAllTablesName, getTableCount and isTableExist
            // treat a null db as empty.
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
    public LinkedHashMap<String, String> columnArgs() {
        // Insertion order here is the column order of created tables, after _id. delay_time, st
        // and te default to 0, so rows inserted without them read as zero and getTableReguCount
        // skips them.
        final LinkedHashMap<String, String> c = new LinkedHashMap<>(11);

        c.put("event_json", "TEXT");
        c.put("no", "TEXT");
        c.put("ms", "TEXT");
        c.put("event_id", "TEXT");
        c.put("net_limit", "INTEGER");
        c.put("event_time", "LONG");
        c.put("size", "LONG");
        c.put("rid", "TEXT");
        c.put("deleted", "INTEGER");
        c.put("versionInfo", "TEXT");
        c.put("delay_time", "INTEGER DEFAULT " + 0);
        c.put("st", "LONG DEFAULT " + 0);
        c.put("te", "INTEGER DEFAULT " + 0);

        return c;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d(TAG, "create new Single DB");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        LogUtil.d(TAG, "onOpen");
    }

    @Override
    public String getTableName(String event) {
        // For example, event "A1" maps to single_event_A1, which carries the prefix the upgrade
        // and downgrade steps search for.
        return "single_event_" + event;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(TAG, StringUtil.concat("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));

        // Cases fall through so every step from the old version up to the current one runs.
        switch (oldVersion) {
            // Version 1 tables are all dropped, so the later steps find no event tables and return
            // early.
            case 1:
                dropDb(db);
            case 2:
                upgradeToVersion3(db);
            case 3:
                upgradeToVersion4(db);
            case 4:
                upgradeToVersion5(db);
            case 5:
                upgradeToVersion6(db);
            case 6:
                upgradeToVersion7(db);
            case 7:
                upgradeToVersion8(db);
                break;
            // Nothing runs for version 8 or any other unlisted old version.
            default:
                break;
        }
    }

    private void upgradeToVersion3(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion3");
        // Each step works on whatever single_event_ tables exist and returns early when there are
        // none.
        List<String> nameList = getAllTablesName(db, "single_event_");
        if (nameList == null || nameList.size() == 0) {
            return;
        }
        for (String name : nameList) {
            appendColumn(db, name, "rid", "TEXT");
        }
    }

    private void upgradeToVersion4(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion4");
        List<String> nameList = getAllTablesName(db, "single_event_");
        if (nameList == null || nameList.size() == 0) {
            return;
        }
        for (String name : nameList) {
            appendColumn(db, name, "deleted", "INTEGER", "0");
        }
    }

    private void upgradeToVersion5(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion5");
        List<String> nameList = getAllTablesName(db, "single_event_");
        if (nameList == null || nameList.size() == 0) {
            return;
        }
        for (String name : nameList) {
            appendColumn(db, name, "versionInfo", "TEXT");
            appendColumn(db, name, "delay_time", "INTEGER", "0");
        }
    }

    private void upgradeToVersion6(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion6");
        List<String> nameList = getAllTablesName(db, "single_event_");
        if (nameList == null || nameList.size() == 0) {
            return;
        }
        for (String name : nameList) {
            appendColumn(db, name, "st", "LONG", "0");
        }
    }

    private void upgradeToVersion7(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion7");
        List<String> nameList = getAllTablesName(db, "single_event_");
        if (nameList == null || nameList.size() == 0) {
            return;
        }
        for (String name : nameList) {
            // Checking first means tables that already got st in version 6 are not altered again,
            // while tables without it receive the column.
            if (!checkColumnExists(db, name, "st")) {
                appendColumn(db, name, "st", "LONG", "0");
            }
        }
    }

    private void upgradeToVersion8(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion8");
        List<String> nameList = getAllTablesName(db, "single_event_");
        if (nameList == null || nameList.size() == 0) {
            return;
        }
        for (String name : nameList) {
            appendColumn(db, name, "te", "INTEGER", "0");
        }
    }

    /**
     * Returns true only when a matching row is found. A query error is logged and reported as
     * false, which makes upgradeToVersion7 try to add the column.
     */
    private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // Looks the column name up among the table's columns, as a whole name.
            String sql = "select name from pragma_table_info(?) where name = ? collate nocase";
            cursor = db.rawQuery(sql, new String[]{tableName, columnName});
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "checkColumn error!! ", e);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only tables with the single_event_ prefix are dropped; any other tables stay.
        List<String> nameList = getAllTablesName(db, "single_event_");
        if (nameList == null || nameList.size() == 0) {
            return;
        }
        for (String name : nameList) {
            dropTable(db, name);
        }
        // onCreate here only logs, so no event tables exist until createTable is called again.
        onCreate(db);
    }
}

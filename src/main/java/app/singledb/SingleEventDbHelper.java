/*
 * Defines the SQLite file for single events, with one table per module named by the
 * "single_event_" prefix, and migrates those tables across schema versions. getColumns gives the
 * full current column set. onUpgrade applies each missing column step in order by falling through
 * its cases, while onDowngrade drops every prefixed table. The database getters return null
 * instead of throwing on SQLException.
 */
package app.singledb;

import android.database.Cursor;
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

public class SingleEventDbHelper extends BaseDbHelper {
    public static final String TAG = RuleUtil.genTag(SingleEventDbHelper.class);

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version. Each new
     * version needs its own case in onUpgrade.
     */
    private static final int DATABASE_VERSION = 8;
    private static final String TABLE_PREFIX = "single_event_";

    public SingleEventDbHelper() {
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(),
                "VCodeSingleEvent.db"), null, DATABASE_VERSION);
        LogUtil.d(TAG, "db version = " + DATABASE_VERSION);
    }

    @Override
    public String getTableName(String moduleId) {
        // Each module gets its own table. For example, module "abc" maps to single_event_abc.
        return TABLE_PREFIX + moduleId;
    }

    @Override
    public LinkedHashMap<String, String> getColumns() {
        // A LinkedHashMap keeps the listed order, so the columns come out in this order. The st
        // and te columns have defaults of 0 so that rows without values still hold numbers.
        LinkedHashMap<String, String> maps = new LinkedHashMap<>(11);
        maps.put("event_json", "TEXT");
        maps.put("no", "TEXT");
        maps.put("ms", "TEXT");
        maps.put("event_id", "TEXT");
        maps.put("net_limit", "INTEGER");
        maps.put("event_time", "LONG");
        maps.put("size", "LONG");

        maps.put("rid", "TEXT");

        // 是否删除事件
        maps.put("deleted", "INTEGER");
        maps.put("versionInfo", "TEXT");
        maps.put("delay_time", "INTEGER DEFAULT 0");

        // 事件开始时间
        maps.put("st", "LONG DEFAULT 0");

        // 事件时间有异常的字段
        maps.put("te", "INTEGER DEFAULT 0");

        return maps;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only logs. Module tables are not created here.
        LogUtil.d(TAG, "create new Single DB");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade discards every stored event: each prefixed table is dropped, and onCreate
        // does not recreate any of them.
        List<String> list = queryTableNames(db, TABLE_PREFIX);
        if (list == null || list.size() == 0) {
            return;
        }
        for (String item : list) {
            dropTable(db, item);
        }
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        LogUtil.d(TAG, "onOpen");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(TAG, StringUtil.concat("onUpgrade oldVersion :", oldVersion, ", newVersion: "
                + newVersion));
        // each case falls through so every later upgrade step is applied
        switch (oldVersion) {
            case 1: {
                upgradeFromVersion1(db);
            }
            case 2: {
                upgradeToVersion2(db);
            }
            case 3: {
                upgradeToVersion3(db);
            }
            case 4: {
                upgradeToVersion4(db);
            }
            case 5: {
                upgradeToVersion5(db);
            }
            case 6: {
                upgradeToVersion6(db);
            }
            case 7: {
                upgradeToVersion7(db);
            }
            default: {
                break;
            }
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // On SQLException this returns null instead of throwing. Every caller must check for null,
        // as onUploadFail in the DAO does.
        try {
            return super.getReadableDatabase();
        } catch (SQLException e) {
            LogUtil.e(TAG, "SQLException: " + e);
            return null;
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // On SQLException this returns null instead of throwing. Every caller must check for null,
        // as onUploadFail in the DAO does.
        try {
            return super.getWritableDatabase();
        } catch (SQLException e) {
            LogUtil.e(TAG, "SQLException: " + e);
            return null;
        }
    }

    public final boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            // Looks the column name up among the table's columns, as a whole name.
            cursor = db.rawQuery("select name from pragma_table_info(?) where name = ? collate nocase",
                    new String[]{table, column});
            if (null != cursor && cursor.moveToFirst()) {
                exists = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "checkColumn error!! ", e);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * Adds the rid column to each existing prefixed table, and does nothing when no such table
     * exists.
     */
    public final void upgradeToVersion2(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion3");
        List<String> list = queryTableNames(db, TABLE_PREFIX);
        if (list == null || list.size() == 0) {
            return;
        }
        for (String item : list) {
            addColumn(db, item, "rid", "TEXT");
        }
    }

    /**
     * Adds the deleted column that queryRows filters on.
     */
    public final void upgradeToVersion3(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion4");
        List<String> list = queryTableNames(db, TABLE_PREFIX);
        if (list == null || list.size() == 0) {
            return;
        }
        for (String item : list) {
            addColumn(db, item, "deleted", "INTEGER");
        }
    }

    /**
     * 版本4升级到版本5，更新内容如下：
     * 新增versionInfo字段
     * 新增delay_time字段，保存每个事件的延迟时间
     */
    public final void upgradeToVersion4(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion5");
        List<String> list = queryTableNames(db, TABLE_PREFIX);
        if (list == null || list.size() == 0) {
            return;
        }
        for (String item : list) {
            addColumn(db, item, "versionInfo", "TEXT");
            addColumnWithDefault(db, item, "delay_time",
                    "INTEGER", "0");
        }
    }

    /**
     * Adds st to every table without checking first. The later step in onUpgrade tolerates this by
     * checking for the column before adding it.
     */
    public final void upgradeToVersion5(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion6");
        List<String> list = queryTableNames(db, TABLE_PREFIX);
        if (list == null || list.size() == 0) {
            return;
        }
        for (String item : list) {
            addColumnWithDefault(db, item, "st", "LONG", "0");
        }
    }

    /**
     * 补上缺少st这一列的表
     *
     * @param db 数据库对象
     */
    public final void upgradeToVersion6(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion7");
        final List<String> list = queryTableNames(db, TABLE_PREFIX);
        if (list == null || list.size() == 0) {
            return;
        }
        for (String item : list) {
            // This check stops st from being added twice when step 5 already ran in the same
            // upgrade pass.
            if (!hasColumn(db, item, "st")) {
                addColumnWithDefault(db, item, "st", "LONG", "0");
            }
        }
    }

    /**
     * Adds the te column that the pruning in the DAO uses to keep rows whose te is 1.
     */
    public final void upgradeToVersion7(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion8");
        final List<String> list = queryTableNames(db, TABLE_PREFIX);
        if (list == null || list.size() == 0) {
            return;
        }
        for (String item : list) {
            addColumnWithDefault(db, item, "te", "INTEGER", "0");
        }
    }
}

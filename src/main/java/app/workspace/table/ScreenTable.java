/*
 * Base for tables that hold one row per workspace screen, with columns _id, screen_order,
 * screen_container and modified. Subclasses supply the table name, base name and style. onCreate
 * creates the table, and initFromConfig seeds it from the folder model's drawer or classic
 * layouts. Seeding both reads and raises the inherited maxScreenId counter, which also provides
 * ids for config screens with negative ids. Rows are read back through the content URI, either as
 * one flat JSON array or as separate root and folder arrays for export. On failure, both readers
 * log the error and report it to FailureReporter and the FFPM collector.
 */
package app.workspace.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.grid.FailureReporter;
import app.workspace2.DefaultWorkspaceManager;
import app.util3.LauncherUtilities;
import com.evmerel.launcher2.data.info.ScreenInfo;
import com.evmerel.launcher2.data.provider.interf.ScreenTableColumn;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.vivo.easytransfer.chunk.ProgressCallBack;
import launcher.ffpm.FFPMCollectManager;
import log2.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ScreenTable extends CompanionTable implements ScreenTableColumn {

    /**
     * Filled lazily by getColumnNames. If reflection fails before anything is added, the set stays
     * empty and the next call tries again.
     */
    public Set<String> columnNames = new HashSet<>();

    /**
     * stepIntoDb is passed to createTable as isAlter, so when it is true an existing table is left
     * untouched.
     */
    @Override
    public void onCreate(Context context, SQLiteDatabase db, boolean stepIntoDb) {
        createTable(db, stepIntoDb);
    }

    /**
     * Always reports 0, however many screens addScreensFromConfig inserted.
     */
    @Override
    public int initFromConfig(Context context, SQLiteDatabase db, boolean useFolderModel) {
        addScreensFromConfig(db);
        return 0;
    }

    @Override
    public int loadScreenTableJson(ContentResolver cr, ProgressCallBack progressCallBack, int code, int current, JSONObject rootObject) {
        boolean ret = exportScreensToJson(cr, progressCallBack, code, current, rootObject);
        if (!ret) {
            Logger.debug("ScreenTable", "loadScreenTableJson error");
            return -1;
        }
        return 0;
    }

    /**
     * With isAlter the statement gets IF NOT EXISTS and can run against a database that already
     * has the table. Without it, creating the table a second time throws. screen_container
     * defaults to -999 and modified defaults to 0.
     */
    public void createTable(SQLiteDatabase db, boolean isAlter) {
        Logger.debug("ScreenTable", "addNewTableToDb screen"
                + " tableName:" + getTableName());
        db.execSQL("CREATE TABLE " + (isAlter ? " IF NOT EXISTS " : "") + getTableName() + " (_id INTEGER PRIMARY KEY,"
                + "screen_order INTEGER,"
                + "screen_container LONG NOT NULL DEFAULT -999,"
                + "modified INTEGER NOT NULL DEFAULT 0);");
    }

    /**
     * Writes one screen row through insertItem and returns true when the returned row id is zero
     * or more. tableName is only checked for being blank; it is not passed to insertItem.
     */
    public boolean insertScreen(SQLiteDatabase db, ContentValues values, int screenId,
                                int rank, long screenContainer, String tableName) {

        if (LauncherUtilities.isBlank(tableName)) {
            return false;
        }
        // values belongs to the caller and is cleared here, so one ContentValues can be reused
        // across a loop of inserts.
        values.clear();
        values.put("_id", screenId);
        values.put("screen_order", rank);
        values.put("screen_container", screenContainer);
        long insert = insertItem(db, null, values);
        if (insert >= 0) {
            return true;
        }
        return false;
    }


    /**
     * Uses reflection to read every public field of ScreenTableColumn and caches the values.
     * Interface fields are static, so get(this) ignores its argument. If an exception occurs
     * partway through, filling stops silently and the set may be left partial.
     */
    public Set<String> getColumnNames() {
        if (columnNames.isEmpty()) {
            try {
                Class<?> clazz = ScreenTableColumn.class;
                Field[] fields = clazz.getFields();
                for (int i = 0; i < fields.length; i++) {
                    columnNames.add((String) fields[i].get(this));
                }
            } catch (Exception ignored) {
                //do nothing
            }
        }
        return columnNames;
    }

    /**
     * Key under which folder screens are exported, e.g. febScreen_folder for FebScreenTable.
     */
    public String getFolderName() {
        return getBaseName() + "_folder";
    }

    /**
     * Style 1 reads the drawer layouts and any other style reads the classic layouts. Both sets
     * are then filtered to screens whose style matches this table's style.
     */
    public void addScreensFromConfig(SQLiteDatabase db) {
        DefaultWorkspaceManager defaultWorkspaceManager = LauncherEnvironmentManager
                .getInstance().getFolderModel();

        HashSet<ScreenInfo> screenInfos;
        if (getTableStyle() == 1) {
            screenInfos = defaultWorkspaceManager.getDrawerLayouts();
        } else {
            screenInfos = defaultWorkspaceManager.getClassicLayouts();
        }
        ContentValues values = new ContentValues();
        int tableType = getTableStyle();
        Logger.debug("ScreenTable", "addScreen:screen"
                + ":loadScreenInfoFromConfig screenInfos length:" + screenInfos.size() + ":screenRankMap::" + tableType);
        for (ScreenInfo screenInfo : screenInfos) {
            // ScreenInfo对应的screen_style是否与当前的tableType匹配
            if (tableType == screenInfo.getStyle()) {
                String tableName = getTableName();
                long screenContainer = screenInfo.getContainer();
                int rank = screenInfo.getRank();
                int screenId = (int) screenInfo.getScreenId();
                // A negative config id takes the next counter value. For example, with maxScreenId
                // at 5, id -1 becomes 6 and the counter is left at 6.
                if (screenId < 0) {
                    // invalid ids get the next free screen id
                    maxScreenId++;
                    screenId = (int) maxScreenId;
                    Logger.error("ScreenTable", "errorScreenId < 0 in pre_config.xml please modify!!!");
                }
                Logger.debug("ScreenTable", "addScreen:screen=" + screenId + " rank is " + rank
                        + ":screenContainer:" + screenContainer + ":tableStyle:" + tableType + " tableName:" + tableName);
                // The id is written back into the ScreenInfo only when the insert succeeds. The
                // counter below is raised either way.
                if (insertScreen(db, values, screenId, rank, screenContainer, tableName)) {
                    screenInfo.setId(screenId);
                    Logger.debug("ScreenTable", "addScreen:screen success");
                }
                // Raises the counter to the largest id handled so far. For example, ids 3 then 9
                // leave it at 9, so the next negative id gets 10.
                maxScreenId = Math.max(screenId, maxScreenId);
            }
        }
    }

    @Override
    public JSONArray queryToJsonArray(ContentResolver cr, boolean isEasyTransfer) {
        return queryScreenItems(cr, isEasyTransfer);
    }

    /**
     * Returns each row of the table's content URI as an object with _id, screen_order and
     * screen_container, in cursor order. On a null cursor or an exception, the array holds only
     * what was read before that point.
     */
    public JSONArray queryScreenItems(ContentResolver cr, boolean isEasyTransfer) {
        Cursor cursor = null;
        JSONArray rootArray = new JSONArray();
        try {
            cursor = cr.query(getContentUri()
                    , null, null, null, null);
            if (cursor != null) {
                final int idIndex = cursor.getColumnIndexOrThrow("_id");
                final int orderIndex = cursor.getColumnIndexOrThrow("screen_order");
                final int containerIndex = cursor.getColumnIndexOrThrow("screen_container");
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(idIndex);
                    int order = cursor.getInt(orderIndex);
                    long container = cursor.getLong(containerIndex);
                    JSONObject rowObject = new JSONObject();
                    rowObject.put("_id", id);
                    rowObject.put("screen_order", order);
                    rowObject.put("screen_container", container);
                    rootArray.put(rowObject);
                }
            } else {
                Logger.error("ScreenTable", "loadScreenTableJson error cursor == null");
            }
        } catch (Exception e) {
            // The failure event is tagged easy_transfer or cloud_restore according to
            // isEasyTransfer, and also carries the table name and the stack trace.
            Logger.errorWithThrowable("ScreenTable", "loadScreenDatabaseItem items loading interrupted:", e);
            String errorMeg = FailureReporter.stackTraceToString(e);
            FailureReporter.reportEasyTransferFailure(errorMeg);
            Map<Integer, String> eventParams = new HashMap<Integer, String>();
            if (isEasyTransfer) {
                eventParams.put(1, "easy_transfer");
            } else {
                eventParams.put(1, "cloud_restore");
            }
            eventParams.put(2, getTableName());
            eventParams.put(3, errorMeg);
            FFPMCollectManager.getInstance().collectBySubType("10015_8", 3, eventParams);
        } finally {
            // Runs on every path, including when the query threw and cursor is still null.
            LauncherUtilities.closeQuietly(cursor);
        }
        return rootArray;

    }

    /**
     * Splits rows by container into two groups, one under getBaseName() and one under
     * getFolderName(). An empty group adds no key to rootObject. Returns false only when an
     * exception occurs, and returns true even if the cursor is null.
     */
    public final boolean exportScreensToJson(ContentResolver cr, ProgressCallBack progressCallBack, int code, int current, JSONObject rootObject) {
        Cursor cursor = null;
        JSONArray rootArray = new JSONArray();
        JSONArray folderArray = new JSONArray();
        try {
            cursor = cr.query(getContentUri()
                    , null, null, null, null);
            if (cursor != null) {
                final int idIndex = cursor.getColumnIndexOrThrow("_id");
                final int orderIndex = cursor.getColumnIndexOrThrow("screen_order");
                final int containerIndex = cursor.getColumnIndexOrThrow("screen_container");
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(idIndex);
                    int order = cursor.getInt(orderIndex);
                    long container = cursor.getLong(containerIndex);
                    JSONObject rowObject = new JSONObject();
                    rowObject.put("_id", id);
                    rowObject.put("screen_order", order);
                    rowObject.put("screen_container", container);
                    // Negative containers, such as the default -999, count as root screens. A
                    // container of 0 or more counts as a folder screen.
                    if (container < 0) {
                        rootArray.put(rowObject);
                    } else {
                        folderArray.put(rowObject);
                    }
                    if (progressCallBack != null) {
                        // current is a local copy of the parameter, so the caller's value is not
                        // advanced. The callback receives current, current+1 and so on, one call
                        // per row.
                        progressCallBack.onProgressCount(code, current++);
                    }
                }

                if (rootArray.length() > 0) {
                    rootObject.put(getBaseName(), rootArray);
                }
                if (folderArray.length() > 0) {
                    rootObject.put(getFolderName(), folderArray);
                }
            } else {
                Logger.error("ScreenTable", "loadScreenTableJson error cursor == null");
            }
            return true;
        } catch (Exception e) {
            Logger.errorWithThrowable("ScreenTable", "loadScreenDatabaseItem items loading interrupted:", e);
            String errorMeg = FailureReporter.stackTraceToString(e);
            FailureReporter.reportEasyTransferFailure(errorMeg);
            Map<Integer, String> eventParams = new HashMap<Integer, String>();
            // Here the presence of a progress callback, not a flag, decides between easy_transfer
            // and cloud_restore.
            if (progressCallBack != null) {
                eventParams.put(1, "easy_transfer");
            } else {
                eventParams.put(1, "cloud_restore");
            }
            eventParams.put(2, getTableName());
            eventParams.put(3, errorMeg);
            FFPMCollectManager.getInstance().collectBySubType("10015_8", 3, eventParams);
            return false;
        } finally {
            LauncherUtilities.closeQuietly(cursor);
        }
    }
}

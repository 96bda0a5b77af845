/*
 * Stores trace events in one SQLite table per module, and after each insert decides whether to
 * start an upload or trim the table. insertRow writes an entity as a row. The onInserted or
 * onInsertedBatch callback then checks network, tracker switch, power saving, schedule and report
 * permission. When all of these allow it and an event has no random delay, triggerUploadIfNeeded
 * compares the non-delayed row count with the module's upload count; otherwise deleteExpiredData
 * trims the table once it reaches its maximum size. queryRows reads the upload batch, filtered by
 * current network type and each row's delay, and the count caches moduleCounts and delayCounts are
 * refreshed under lock when rows are trimmed.
 */
package app.trace;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.EventReportManager;
import com.vivo.vcodeimpl.db.interf.DbRepository;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import app.cache.util.MapJsonUtil;
import app.cache.util.ParamUtil;
import app.db2.BaseDao;
import app.quality.QualityManager;
import trace.TraceEventStore;

import java.util.ArrayList;
import java.util.List;

public class TraceDao extends BaseDao<TraceDbEntity, TraceDbHelper> implements DbRepository<TraceDbEntity> {

    /**
     * Holds the single shared DAO, created by the JVM when this holder class is initialised.
     */
    public static class InstanceHolder {
        public static final TraceDao instance = new TraceDao();

        public static TraceDao getInstance() {
            return instance;
        }
    }

    public static TraceDao getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public TraceDbHelper createDbHelper() {
        return new TraceDbHelper();
    }

    @Override
    public int updateRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull TraceDbEntity data) throws Exception {
        // No row is updated through this DAO; it always reports zero rows changed.
        return 0;
    }

    @Override
    public void onInserted(@NonNull SQLiteDatabase db, @NonNull TraceDbEntity data, int rowId) throws Exception {
        // insertRow returns the row id, which SQLite gives as -1 when the insert fails, so any
        // non-positive id is handled as a failed insert.
        if (rowId > 0) {
            // Status 1 marks a stored event; the failure branch below sends 4.
            PCConnUtil.eventReport(data.getRid(), 1, null);
            //check can upload event
            if (NetworkUtils.isAvailable() && ConfigUtils.checkTrackerEnabled() && !EventReportManager.getInstance().isPowerSavingActive() && EventReportManager.getInstance().isScheduleActive() && EventReportManager.getInstance().canReport()) {
                ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(data.getModuleId());
                // Without module config, neither an upload nor trimming happens.
                if (moduleConfig == null) {
                    return;
                }
                ModuleConfig.EventConfig eventConfig = moduleConfig.getEventConfig(data.getEventId());
                // Unknown events and events with a random delay never trigger an immediate upload;
                // the insert only gets the size check.
                if (eventConfig == null) {
                    deleteExpiredData(db, data.getModuleId());
                    return;
                } else if (eventConfig.getRandomDelay() > 0) {
                    deleteExpiredData(db, data.getModuleId());
                    return;
                }
                triggerUploadIfNeeded(data.getModuleId());
            } else {
                deleteExpiredData(db, data.getModuleId());
            }
        } else {
            LogUtil.e(tag, "insert trace error!!!");
            PCConnUtil.eventReport(data.getRid(), 4, "insert error");
            QualityManager.getInstance().onDiscardWithReason(data.getModuleId(), 3, data.getEventId());
        }
    }

    @Override
    public void onInsertedBatch(@NonNull SQLiteDatabase db, String moduleId, int count, List<TraceDbEntity> dbEntities) throws Exception {
        // A zero count or an empty entity list is handled as a failed batch.
        if (count > 0 && !ParamUtil.isCollectionEmpty(dbEntities)) {
            //report success event
            reportFailure(dbEntities, 1, null);
            //check can upload event
            if (NetworkUtils.isAvailable() && ConfigUtils.checkTrackerEnabled() && !EventReportManager.getInstance().isPowerSavingActive() && EventReportManager.getInstance().isScheduleActive() && EventReportManager.getInstance().canReport()) {
                ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
                if (moduleConfig == null) {
                    return;
                }
                // If no entity is uploadable without delay, this branch trims instead of
                // uploading, as the single-insert path does.
                if (!hasUploadableEvent(moduleConfig, dbEntities)) {
                    deleteExpiredData(db, moduleId);
                    return;
                } else {
                    triggerUploadIfNeeded(moduleId);
                }
            } else {
                deleteExpiredData(db, moduleId);
            }
        } else {
            LogUtil.e(tag, "insert single error!!!");
            reportFailure(dbEntities, 4, "insert error");
            // The discard count is the number of entities passed in, not the number of rows
            // stored.
            QualityManager.getInstance().onDiscard(moduleId, 3, dbEntities.size());
        }
    }

    @Override
    public void onDeleted(int delAll) throws Exception {

    }

    @Override
    public void onRowsDeleted(@NonNull String moduleId, int rowNum) throws Exception {

    }

    @Override
    public List<TraceDbEntity> queryRows(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull String moduleId) throws Exception {
        // Rows are fetched only on network type 0 or 1; any other state returns null without
        // querying.
        int network = getNetworkState();
        if (network == -1) {
            LogUtil.e(tag, "cur network unavailable!, query return null!");
            IoUtil.closeQuietly(null);
            return null;
        }
        // Matches rows whose net_limit is at most the current network type, whose deleted flag is
        // 0, and whose age has reached their delay_time. On network 1, rows with limit 0 and 1
        // both qualify, but on network 0 only limit 0 does. A row stored at time 1000 with
        // delay_time 500 qualifies from time 1500.
        String selection = "net_limit <= ? and deleted =? and abs ( ? - event_time ) >= delay_time";
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        String limit = null;
        // The batch size is the module's upload count but never below 100: upload count 300 gives
        // limit 300, 50 gives 100, and missing config gives 100.
        if (moduleConfig != null && 100 <= moduleConfig.getCacheConfig().getUploadCount()) {
            limit = String.valueOf(moduleConfig.getCacheConfig().getUploadCount());
        } else {
            limit = String.valueOf(100);
        }
        String[] selectionArgs = {String.valueOf(network), String.valueOf(0), String.valueOf(System.currentTimeMillis())};
        Cursor cursor = null;
        try {
            // Newest events come first, so when more rows match than the limit allows, the oldest
            // wait for a later batch.
            cursor = db.query(tableName, null, selection, selectionArgs, null, null, "event_time desc", limit);
            if (cursor != null && cursor.moveToFirst()) {
                LogUtil.d(tag, "query traceEntity, cursor.count = " + cursor.getCount());
                List<TraceDbEntity> entityList = new ArrayList<>(cursor.getCount());
                do {
                    TraceDbEntity entity = new TraceDbEntity();
                    // The module id is not a column; it comes from the table being read.
                    entity.setModuleId(moduleId);
                    entity.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
                    entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    entity.setEventTime(cursor.getLong(cursor.getColumnIndex("event_time")));
                    // getColumnIndex returns -1 for an absent column, so st is read only if the
                    // table has it.
                    int columnIndex = cursor.getColumnIndex("st");
                    if (columnIndex != -1) {
                        entity.setstartTime(cursor.getLong(columnIndex));
                    }
                    entity.setSid(cursor.getString(cursor.getColumnIndex("sid")));
                    entity.setParams(MapJsonUtil.jsonToMap(cursor.getString(cursor.getColumnIndex("params"))));
                    entity.setPierceParams(MapJsonUtil.jsonToMap(cursor.getString(cursor.getColumnIndex("pierce_params"))));
                    entity.setNo(cursor.getString(cursor.getColumnIndex("no")));
                    entity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
                    entity.setMs(cursor.getString(cursor.getColumnIndex("ms")));
                    entity.setVersionInfo(cursor.getString(cursor.getColumnIndex("versionInfo")));
                    entity.setDelayTime(cursor.getInt(cursor.getColumnIndex("delay_time")));
                    // net_limit, tid, pre_params and size are read only for setup rows; other
                    // entities keep their defaults for these fields.
                    boolean setup = cursor.getInt(cursor.getColumnIndex("setup")) == 1;
                    entity.setSetup(setup);
                    if (setup) {
                        entity.setNetLimit(cursor.getInt(cursor.getColumnIndex("net_limit")));
                        entity.setTraceId(cursor.getString(cursor.getColumnIndex("tid")));
                        entity.setPreParams(MapJsonUtil.jsonToMap(cursor.getString(cursor.getColumnIndex("pre_params"))));
                        entity.setSize(cursor.getLong(cursor.getColumnIndex("size")));
                    }

                    entityList.add(entity);
                } while (cursor.moveToNext());

                return entityList;
            }
        } finally {
            // The cursor is closed on every path, including when building an entity throws.
            IoUtil.closeQuietly(cursor);
        }
        return null;
    }


    @Override
    public int insertRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull TraceDbEntity data) throws Exception {
        // Each column written here is declared in TraceDbHelper.getColumns. deleted is always 0,
        // so a new row matches the deleted filter in queryRows.
        ContentValues values = new ContentValues();
        values.put("event_id", data.getEventId());
        values.put("event_time", data.getEventTime());
        values.put("st", data.getStartTime());
        values.put("net_limit", data.getNetLimit());
        values.put("sid", data.getSid());
        values.put("setup", data.isSetup() ? 1 : 0);
        values.put("tid", data.getTraceId());
        values.put("params", MapJsonUtil.mapToJsonString(data.getParams()));
        values.put("pierce_params", MapJsonUtil.mapToJsonString(data.getPierceParams()));
        values.put("pre_params", MapJsonUtil.mapToJsonString(data.getPreParams()));
        values.put("size", data.getSize());
        values.put("ms", data.getMs());
        values.put("no", data.getNo());
        values.put("rid", data.getRid());
        values.put("deleted", 0);
        values.put("versionInfo", data.getVersionInfo());
        values.put("delay_time", (long) data.getDelayTime());
        values.put("te", data.getTimeExc());
        // The long row id is narrowed to int, and -1 tells onInserted the insert failed.
        return (int) db.insert(tableName, null, values);
    }

    /**
     * Passes network types 1 and 0 through unchanged and maps every other type to -1, which
     * queryRows treats as no usable network.
     */
    public final int getNetworkState() {
        int curType = NetworkUtils.getNetWorkType();
        int network = -1;

        switch (curType) {
            case 1:
                network = 1;
                break;
            case 0:
                network = 0;
                break;
        }

        return network;
    }


    public void triggerUploadIfNeeded(String moduleId) {
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            LogUtil.e(tag, "may upload trace data error, config is null");
            return;
        }
        // An upload starts only when the rows not held back by delay reach the upload count. With
        // 120 rows, 30 of them delayed, and an upload count of 100, 90 is below 100 and nothing is
        // sent; with only 10 delayed, 110 triggers the upload.
        int count = getCount(moduleId);
        if ((count - getDelayCount(moduleId)) < moduleConfig.getCacheConfig().getUploadCount()) {
            return;
        }
        LogUtil.d(tag, "trigger upload data");
        TraceEventStore.getInstance().upload(moduleId, false);
    }

    /**
     * 条数超出最大值时，清理过期数据和超出条数的数据
     */
    public final void deleteExpiredData(SQLiteDatabase db, String moduleId) {
        // Trimming runs only once the cached count reaches the module's maxSize; it happens in two
        // stages under lock, and the removed event ids are reported afterwards.
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            LogUtil.e(tag, "may delete trace data error, config is null");
            return;
        }
        Cursor cursor = null;
        try {
            String[] eventIds;
            // Counting, deleting and refreshing both caches share one lock, so the cached counts
            // are written together with the deletes they reflect.
            synchronized (lock) {
                int curCount = getCount(moduleId);
                //check current params count
                if (curCount < moduleConfig.getCacheConfig().getMaxSize()) {
                    return;
                }
                // delete expired date
                LogUtil.d(tag, "delete expireData!!!");
                //silently delete expire event, by default, keep 15 days of this event.
                String tableName = dbHelper.getTableName(moduleId);
                // Fifteen days is 15 * 86,400,000 = 1,296,000,000 ms before now.
                long deleteBeginTime = System.currentTimeMillis() - (long) 15 * 24 * 60 * 60 * 1000;
                LogUtil.d(tag, "delete begin time = " + deleteBeginTime);
                String[] projection = {"event_id"};
                // Rows whose te is 1 are never removed by age.
                String selection = "event_time <= ?  and te <> 1";
                String[] selectionArgs = {String.valueOf(deleteBeginTime)};
                // Event ids are read before the delete, since the rows are gone afterwards.
                cursor = db.query(tableName, projection, selection, selectionArgs, null, null, null);
                eventIds = readEventIds(cursor);
                int delCount = db.delete(tableName, selection, new String[]{String.valueOf(deleteBeginTime)});
                if (delCount > 0) {
                    curCount = curCount - delCount;
                    LogUtil.d(tag, "delCount = " + delCount + ", curCount = " + curCount);
                } else {
                    // When the age stage deletes nothing, its ids are not reported.
                    eventIds = null;
                }
                if (curCount >= moduleConfig.getCacheConfig().getMaxSize()) {
                    // delete the overflow plus min(10% of the max count, 100) of the oldest rows
                    LogUtil.i(tag, "table " + moduleId + " is full! delete more!!!");
                    // Example: maxSize 1000 and curCount 1050 give a limit of 50 + 100 = 150 rows,
                    // leaving 900; maxSize 500 and curCount 500 give 0 + 50 = 50, leaving 450.
                    String deleteSelection = "_id in (select _id from " + tableName + " order by _id limit " + (curCount - moduleConfig.getCacheConfig().getMaxSize() + Math.min((int) (moduleConfig.getCacheConfig().getMaxSize() * 0.1F), 100)) + ")";
                    // The first cursor is closed before the variable is reused, because the
                    // finally block closes only the last one.
                    IoUtil.closeQuietly(cursor);
                    cursor = db.query(tableName, new String[]{"event_id"}, deleteSelection, null, null, null, null);
                    String[] deleteEventIds = readEventIds(cursor);
                    int extraDelCount = db.delete(tableName, deleteSelection, null);
                    if (extraDelCount > 0) {
                        // Ids from both stages are joined into one discard report.
                        eventIds = ParamUtil.concatArrays(eventIds, deleteEventIds);
                        curCount = curCount - extraDelCount;
                        LogUtil.d(tag, "delCount = " + extraDelCount + ", curCount = " + curCount);
                    }
                }

                // The row count cache takes the count computed here, while the delayed count is
                // queried again from the table.
                moduleCounts.put(moduleId, curCount);
                curCount = queryDelayCount(db, moduleId);
                delayCounts.put(moduleId, curCount);
            }
            // Reported outside the lock with reason 0; eventIds is null when nothing was deleted
            // by age and the overflow stage did not run.
            QualityManager.getInstance().onDiscardWithParams(moduleId, 0, eventIds);
        } catch (Exception e) {
            LogUtil.e(tag, "maybeDeleteExpireData error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * Gives true when at least one entity has an event config with zero random delay. Unknown and
     * delayed events do not count, and an empty or null list gives false.
     */
    public boolean hasUploadableEvent(ModuleConfig config, List<TraceDbEntity> entities) {
        if (ParamUtil.isCollectionEmpty(entities)) {
            return false;
        }
        for (TraceDbEntity moduleEntity : entities) {
            ModuleConfig.EventConfig eventConfig = config.getEventConfig(moduleEntity.getEventId());
            if (eventConfig != null && eventConfig.getRandomDelay() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The array is sized by the cursor's row count, and rows with an empty event id are skipped,
     * leaving null slots at the end. Because moveToNext from the initial position reads the first
     * row, the cursor must not have been moved before this call.
     */
    public final String[] readEventIds(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String[] eventIds = new String[cursor.getCount()];
        int insertCount = 0;
        while (cursor.moveToNext()) {
            if (cursor.getColumnCount() <= 0) {
                continue;
            }
            String eventId = cursor.getString(cursor.getColumnIndex("event_id"));
            if (TextUtils.isEmpty(eventId)) {
                continue;
            }
            eventIds[insertCount++] = eventId;
        }
        return eventIds;
    }

    /**
     * 上传失败后，检查该表的大小是否超过了最大值，超过则清理数据
     */
    @Override
    public void onUploadFail(String moduleId) {
        try {
            // TraceDbHelper returns null instead of throwing on SQLException, hence the null
            // check.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "onUploadTraceFail get db null!");
                return;
            }
            // A failed upload leaves rows in the table, so it is trimmed if it has reached
            // maxSize.
            deleteExpiredData(db, moduleId);
        } catch (Exception e) {
            LogUtil.e(tag, "onUploadTraceFail get db error! " + e.getMessage());
        }
    }

    @Override
    public void upload(@NonNull String moduleId) {
        super.upload(moduleId);
    }

    @Override
    public void upload(String moduleId, boolean chip) {
        // Forwards the caller's flag to TraceEventStore; triggerUploadIfNeeded calls the same
        // store with false.
        TraceEventStore.getInstance().upload(moduleId, chip);
    }
}

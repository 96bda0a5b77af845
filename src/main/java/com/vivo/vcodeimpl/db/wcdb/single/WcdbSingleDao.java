package com.vivo.vcodeimpl.db.wcdb.single;

import android.database.Cursor;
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
import com.vivo.vcodeimpl.db.wcdb.interf.BaseDbManager;
import com.vivo.vcodeimpl.db.single.SingleRows;

import java.util.ArrayList;
import java.util.List;

import com.tencent.wcdb.database.SQLiteDatabase;

import app.cache.util.ParamUtil;
import app.quality.QualityManager;
import app.tracker.report.SingleEventReporter;
import singledb.SingleRecord;

/**
 * The single event store on WCDB: the same rows, upload triggers and clean-up as the SQLite
 * single event store (app.singledb.SingleEventDao), on a WCDB database.
 */
public class WcdbSingleDao extends BaseDbManager<SingleRecord, WCDBSingleDbHelper> implements DbRepository<SingleRecord> {

    private static class InstanceHolder {
        private static final WcdbSingleDao INSTANCE = new WcdbSingleDao();
    }

    public static WcdbSingleDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public WCDBSingleDbHelper createHelper() {
        return new WCDBSingleDbHelper();
    }

    @Override
    public int insertRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull SingleRecord entity) throws Exception {
        return (int) db.insert(tableName, null, SingleRows.toValues(entity));
    }

    /** Single event rows are written once and never changed. */
    @Override
    public int updateRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull SingleRecord entity) throws Exception {
        return 0;
    }

    @Override
    public List<SingleRecord> queryRows(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull String moduleId) throws Exception {
        int network = SingleRows.getNetworkState();
        if (network == -1) {
            LogUtil.e(tag, "cur network unavailable!, query return null!");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, null, SingleRows.UPLOAD_SELECTION, SingleRows.uploadSelectionArgs(network),
                    null, null, "event_time desc", SingleRows.uploadLimit(moduleId));
            if (cursor != null && cursor.moveToFirst()) {
                List<SingleRecord> entities = new ArrayList<>(cursor.getCount());
                do {
                    entities.add(SingleRows.fromCursor(cursor, moduleId));
                } while (cursor.moveToNext());
                return entities;
            }
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return null;
    }

    @Override
    public void onRowInserted(@NonNull SQLiteDatabase db, @NonNull SingleRecord entity, int rowId) throws Exception {
        if (rowId <= 0) {
            LogUtil.e(tag, "insert single error!!!");
            PCConnUtil.eventReport(entity.getRid(), 4, "insert error");
            QualityManager.getInstance().onDiscardWithReason(entity.getModuleId(), 3, entity.getEventId());
            return;
        }
        PCConnUtil.eventReport(entity.getRid(), 1, null);
        if (!canUploadNow()) {
            deleteExpiredData(db, entity.getModuleId());
            return;
        }
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(entity.getModuleId());
        if (moduleConfig == null) {
            return;
        }
        ModuleConfig.EventConfig eventConfig = moduleConfig.getEventConfig(entity.getEventId());
        if (eventConfig == null || eventConfig.getRandomDelay() > 0) {
            deleteExpiredData(db, entity.getModuleId());
            return;
        }
        triggerUploadIfNeeded(entity.getModuleId());
    }

    @Override
    public void onBatchInserted(@NonNull SQLiteDatabase db, String moduleId, int insertCount, List<SingleRecord> list) throws Exception {
        if (insertCount <= 0 || ParamUtil.isCollectionEmpty(list)) {
            LogUtil.e(tag, "insert single batch error!!!");
            reportFailure(list, 4, "insert error");
            QualityManager.getInstance().onDiscard(moduleId, 3, list == null ? 0 : list.size());
            return;
        }
        reportFailure(list, 1, null);
        if (!canUploadNow()) {
            deleteExpiredData(db, moduleId);
            // As in the SQLite store, a connected PC is told the events wait in the database.
            reportFailure(list, 4, "db error");
            return;
        }
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            return;
        }
        // As in the SQLite store: a batch holding an event to upload without delay trims the
        // table, any other batch may start an upload.
        if (hasUploadableEvent(moduleConfig, list)) {
            deleteExpiredData(db, moduleId);
        } else {
            triggerUploadIfNeeded(moduleId);
        }
    }

    @Override
    public void onRowsDeleted(int count) throws Exception {
        LogUtil.d(tag, "deleted " + count);
    }

    @Override
    public void onBatchDeleted(@NonNull String moduleId, int count) throws Exception {
        LogUtil.d(tag, "deleted " + count + " of " + moduleId);
    }

    @Override
    public void uploadData(String moduleId, boolean uploadCountIsEnough) {
        SingleEventReporter.getInstance().reportFromDb(moduleId, uploadCountIsEnough);
    }

    /** Deletes every row of the module and resets its counts. */
    @Override
    public void clear(String moduleId) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "clear table error, get db null");
                return;
            }
            synchronized (lock) {
                int count = db.delete(helper.getTableName(moduleId), null, null);
                tableCounts.put(moduleId, 0);
                delayCounts.put(moduleId, 0);
                LogUtil.d(tag, "clear " + moduleId + " del " + count);
                onBatchDeleted(moduleId, count);
            }
        } catch (Exception e) {
            LogUtil.e(tag, "clear " + moduleId + " error", e);
        }
    }

    @Override
    public void upload(@NonNull String moduleId) {
        uploadIfNeeded(moduleId);
    }

    @Override
    public void insert(@NonNull SingleRecord entity) {
        insertEntity(entity);
    }

    @Override
    public void insertBatch(@NonNull List<SingleRecord> list) {
        batchInsert(list);
    }

    @Override
    public void update(@NonNull SingleRecord entity) {
        updateEntity(entity);
    }

    @Override
    public int delete(@NonNull SingleRecord entity) {
        return deleteEntity(entity);
    }

    @Override
    public List<SingleRecord> query(@NonNull String moduleId) {
        return queryEntities(moduleId);
    }

    private static boolean canUploadNow() {
        return NetworkUtils.isAvailable() && ConfigUtils.checkTrackerEnabled()
                && !EventReportManager.getInstance().isPowerSavingActive()
                && EventReportManager.getInstance().isScheduleActive()
                && EventReportManager.getInstance().canReport();
    }

    private static boolean hasUploadableEvent(ModuleConfig config, List<SingleRecord> entities) {
        for (SingleRecord entity : entities) {
            ModuleConfig.EventConfig eventConfig = config.getEventConfig(entity.getEventId());
            if (eventConfig != null && eventConfig.getRandomDelay() == 0) {
                return true;
            }
        }
        return false;
    }

    /** Starts an upload once the module's rows without delay reach its trigger upload size. */
    private void triggerUploadIfNeeded(String moduleId) {
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            LogUtil.e(tag, "may upload single data error, config is null");
            return;
        }
        if (getCount(moduleId) - getDelayCount(moduleId) < moduleConfig.getModule().getTriggerUpSize()) {
            return;
        }
        SingleEventReporter.getInstance().reportFromDb(moduleId, false);
    }

    /**
     * When the module's table is full: drops rows older than 15 days (except those with te = 1),
     * then, if still full, the oldest rows over the limit plus min(10% of the limit, 100).
     */
    private void deleteExpiredData(SQLiteDatabase db, String moduleId) {
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            LogUtil.e(tag, "may delete single data error, config is null");
            return;
        }
        int maxSize = moduleConfig.getModule().getMaxSize();
        Cursor cursor = null;
        String[] eventIds;
        try {
            synchronized (lock) {
                int curCount = getCount(moduleId);
                if (curCount < maxSize) {
                    return;
                }
                String tableName = helper.getTableName(moduleId);
                String[] ageArgs = {String.valueOf(System.currentTimeMillis() - 15L * 24 * 60 * 60 * 1000)};
                String ageSelection = "event_time <= ?  and te <> 1";
                cursor = db.query(tableName, new String[]{"event_id"}, ageSelection, ageArgs, null, null, null);
                eventIds = readEventIds(cursor);
                int delCount = db.delete(tableName, ageSelection, ageArgs);
                if (delCount > 0) {
                    curCount -= delCount;
                } else {
                    eventIds = null;
                }
                if (curCount >= maxSize) {
                    String overflow = "_id in (select _id from " + tableName + " order by _id limit "
                            + (curCount - maxSize + Math.min((int) (maxSize * 0.1F), 100)) + ")";
                    IoUtil.closeQuietly(cursor);
                    cursor = db.query(tableName, new String[]{"event_id"}, overflow, null, null, null, null);
                    String[] overflowIds = readEventIds(cursor);
                    int extraCount = db.delete(tableName, overflow, null);
                    if (extraCount > 0) {
                        eventIds = ParamUtil.concatArrays(eventIds, overflowIds);
                        curCount -= extraCount;
                    }
                }
                tableCounts.put(moduleId, curCount);
                delayCounts.put(moduleId, getReguCount(db, moduleId));
            }
            QualityManager.getInstance().onDiscardWithParams(moduleId, 0, eventIds);
        } catch (Exception e) {
            LogUtil.e(tag, "delete expired single data error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    private static String[] readEventIds(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        List<String> ids = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            String eventId = cursor.getString(cursor.getColumnIndex("event_id"));
            if (!TextUtils.isEmpty(eventId)) {
                ids.add(eventId);
            }
        }
        return ids.toArray(new String[0]);
    }
}

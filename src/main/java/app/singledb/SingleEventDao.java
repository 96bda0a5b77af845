/*
 * Stores single events in per-module SQLite tables and decides, after each insert, whether to
 * trigger an upload or prune old rows. insertRow writes one record. onInserted and onInsertedBatch
 * act on the insert result: when reporting is currently possible and the events are not delayed,
 * they call maybeUpload; otherwise they call maybeDeleteExpiredData, which keeps each module's
 * table near its configured maximum size. queryRows returns the rows that may be sent on the
 * current network. onUploadFail runs the same pruning, and the pruning refreshes the moduleCounts
 * and delayCounts caches while holding lock.
 */
package app.singledb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cache.util.ParamUtil;
import app.db2.BaseDao;
import app.quality.QualityManager;
import app.tracker.report.SingleEventReporter;

import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.EventReportManager;
import com.vivo.vcodeimpl.db.interf.DbRepository;
import singledb.SingleRecord;

import java.util.ArrayList;
import java.util.List;

public class SingleEventDao extends BaseDao<SingleRecord, SingleEventDbHelper>
        implements DbRepository<SingleRecord> {

    /**
     * Values 0 and 1 pass through unchanged, and anything else becomes -1. queryRows treats -1 as
     * "no usable network" and returns null.
     */
    public final int getNetworkType() {
        int curNet = NetworkUtils.getNetWorkType();
        switch (curNet) {
            case 1:
                return 1;
            case 0:
                return 0;
            default:
                return -1;
        }
    }

    /**
     * Uploads only when enough non-delayed rows are stored. For example, with triggerUpSize 50, 60
     * stored rows and 15 delayed ones give 45, so nothing is sent.
     */
    public void maybeUpload(String moduleId) {
        final ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            LogUtil.e(tag, "may upload single data error, config is null");
            return;
        }
        int totalCount = getCount(moduleId);
        int delayCount = getDelayCount(moduleId);
        int curCount = totalCount - delayCount;
        if (curCount < config.getModule().getTriggerUpSize()) {
            return;
        }
        LogUtil.d(tag, "trigger upload data");
        SingleEventReporter.getInstance().reportFromDb(moduleId, false);
    }

    @Override
    public void upload(@NonNull String moduleId) {
        super.upload(moduleId);
    }

    @Override
    public void onDeleted(int count) {
    }

    @Override
    public void onInsertedBatch(@NonNull SQLiteDatabase db, String moduleId, int ids, List<SingleRecord> entity) throws Exception {
        // A non-positive id or an empty batch counts as a failed insert. Every record is reported
        // with code 4, and the whole batch size is passed to the discard counter.
        if (ids <= 0 || ParamUtil.isCollectionEmpty(entity)) {
            LogUtil.e(tag, "insert single error!!!");
            reportFailure(entity, 4, "insert error");
            QualityManager.getInstance().onDiscard(moduleId,
                    3, entity.size());
            return;
        }
        reportFailure(entity, 1, null);
        // If any of these gates blocks reporting, the new rows stay stored and the table is only
        // pruned. When a PC connection exists, each record is also reported with code 4.
        if (!NetworkUtils.isAvailable()
                || !ConfigUtils.checkTrackerEnabled()
                || EventReportManager.getInstance().isPowerSavingActive()
                || !EventReportManager.getInstance().isScheduleActive()
                || !EventReportManager.getInstance().canReport()) {
            maybeDeleteExpiredData(db, moduleId);
            if (!PCConnUtil.isConnection()) {
                return;
            }
            if (!ParamUtil.isCollectionEmpty(entity)) {
                for (SingleRecord item : entity) {
                    PCConnUtil.eventReport(item.getRid(),
                            4, "db error");
                }
            }
        } else {
            final ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
            if (config == null) {
                return;
            }

            // Any configured event with no random delay leads to the upload check, as in onInserted;
            // a batch of only delayed or unconfigured events gets the expired-data check.
            final boolean canUpload = hasUploadableEvent(config, entity);

            // A batch is uploaded as soon as one of its records qualifies (see
            // hasUploadableEvent), so one non-delayed event also carries the delayed ones along in
            // the same query.
            if (!canUpload) {
                maybeDeleteExpiredData(db, moduleId);
            } else {
                maybeUpload(moduleId);
            }
        }

    }

    @Override
    public void onRowsDeleted(@NonNull String moduleId, int count) {
    }

    @Override
    public void upload(String moduleId, boolean isEncrypt) {
        SingleEventReporter.getInstance().reportFromDb(moduleId, isEncrypt);
    }

    /**
     * Returns null rather than an empty list when the network is unusable or no row matches.
     * Callers must handle null.
     */
    @Override
    public List<SingleRecord> queryRows(@NonNull SQLiteDatabase db, @NonNull String tableName,
            @NonNull String moduleId) throws Exception {
        Cursor cursor = null;
        try {
            int curNetType = getNetworkType();
            if (curNetType == -1) {
                LogUtil.e(tag, "cur network unavailable!, query return null!");
                return null;
            }
            final ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
            // The row limit is at least 100 and rises to triggerUpSize when that is larger. For
            // example, triggerUpSize 300 gives limit 300, and triggerUpSize 40 keeps 100.
            int limit = 100;
            if (config != null && 100 <= config.getModule().getTriggerUpSize()) {
                limit = config.getModule().getTriggerUpSize();
            }
            // The query selects rows whose net_limit is at most the current type, so type 1 picks
            // net_limit 0 or 1 and type 0 picks only 0. It also requires the row not to be marked
            // deleted and its delay_time to have passed since event_time. Rows come newest first.
            cursor = db.query(tableName,
                    null,
                    "net_limit <= ? and deleted =? and abs ( ? - event_time ) >= delay_time",
                    new String[]{String.valueOf(curNetType), String.valueOf(0),
                            String.valueOf(System.currentTimeMillis())},
                    null, null,
                    "event_time desc",
                    String.valueOf(limit));
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            LogUtil.d(tag, "query singleEntity, cursor.count = " + cursor.getCount());
            List<SingleRecord> entities = new ArrayList<>(cursor.getCount());
            do {
                SingleRecord entity = new SingleRecord();
                entity.setModuleId(moduleId);
                entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                // The st column is read only when present, because older tables may lack it (the
                // helper adds it where missing). A missing column leaves startTime unset.
                int index = cursor.getColumnIndex("st");
                if (index != -1) {
                    entity.setStartTime(cursor.getLong(index));
                }
                entity.setEventTime(cursor.getLong(cursor.getColumnIndex("event_time")));
                entity.setSize(cursor.getLong(cursor.getColumnIndex("size")));
                entity.setNo(cursor.getString(cursor.getColumnIndex("no")));
                entity.setMs(cursor.getString(cursor.getColumnIndex("ms")));
                // The packageName value lives in the event_json column. insertRow writes it there,
                // and this line reads it back the same way.
                entity.setPackageName(cursor.getString(cursor.getColumnIndex("event_json")));
                entity.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
                entity.setNetLimit(cursor.getInt(cursor.getColumnIndex("net_limit")));
                entity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
                entity.setVersionInfo(cursor.getString(cursor.getColumnIndex("versionInfo")));
                entity.setDelayTime(cursor.getInt(cursor.getColumnIndex("delay_time")));
                entities.add(entity);
            } while (cursor.moveToNext());
            return entities;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * Every new row starts with deleted = 0, which matches the deleted filter in queryRows. The te
     * value is stored here but not read back by queryRows.
     */
    @Override
    public int insertRow(@NonNull SQLiteDatabase db, @NonNull String tableName,
            @NonNull SingleRecord entity) throws Exception {
        ContentValues values = new ContentValues();
        values.put("event_id", entity.getEventId());
        values.put("event_time", entity.getEventTime());
        values.put("st", entity.getStartTime());
        values.put("size", entity.getSize());
        values.put("no", entity.getNo());
        values.put("ms", entity.getMs());
        values.put("event_json", entity.getPackageName());
        values.put("net_limit", entity.getNetLimit());
        values.put("rid", entity.getRid());
        values.put("deleted", 0);
        values.put("versionInfo", entity.getVersionInfo());
        values.put("delay_time", entity.getDelayTime());
        values.put("te", entity.getTimeExc());
        // SQLiteDatabase.insert returns the new row id, or -1 on failure. onInserted treats any
        // value up to 0 as failure.
        return (int) db.insert(tableName, null, values);
    }

    @Override
    public int updateRow(@NonNull SQLiteDatabase db, @NonNull String tableName,
            @NonNull SingleRecord entity) throws Exception {
        LogUtil.w(tag, "update not impl!!");
        return 0;
    }

    @Override
    public void onInserted(@NonNull SQLiteDatabase db,
            @NonNull SingleRecord entity, int id) throws Exception {
        // A failed insert is reported and counted as discarded, then the method returns before any
        // upload or pruning.
        if (id > 0) {
            PCConnUtil.eventReport(entity.getRid(), 1, null);
        } else {
            LogUtil.e(tag, "insert single error!!!");
            PCConnUtil.eventReport(entity.getRid(), 4, "db error");
            QualityManager.getInstance().onDiscardWithReason(entity.getModuleId(),
                    3, entity.getEventId());
            return;
        }
        if (!NetworkUtils.isAvailable()
                || !ConfigUtils.checkTrackerEnabled()
                || EventReportManager.getInstance().isPowerSavingActive()
                || !EventReportManager.getInstance().isScheduleActive()
                || !EventReportManager.getInstance().canReport()) {
            maybeDeleteExpiredData(db, entity.getModuleId());
        } else {
            final ModuleConfig config = ConfigManager.getInstance()
                    .getModuleConfig(entity.getModuleId());
            if (config == null) {
                return;
            }
            final ModuleConfig.EventConfig eventConfig =
                    config.getEventConfig(entity.getEventId());
            if (eventConfig == null) {
                // 未配置的事件直接做过期数据的清理工作
                maybeDeleteExpiredData(db, entity.getModuleId());
                return;
            }
            // A positive random delay means the event is not uploaded now, so only pruning runs. A
            // delay of 0 or less triggers the upload check.
            if (eventConfig.getRandomDelay() > 0) {
                maybeDeleteExpiredData(db, entity.getModuleId());
            } else {
                maybeUpload(entity.getModuleId());
            }
        }
    }

    /**
     * Returns true as soon as one record has a configured event with a random delay of exactly 0.
     * A null or empty list, or records whose event is not configured, give false.
     */
    public boolean hasUploadableEvent(ModuleConfig config, List<SingleRecord> entities) {
        if (ParamUtil.isCollectionEmpty(entities)) {
            return false;
        }
        for (SingleRecord entity : entities) {
            final ModuleConfig.EventConfig eventConfig =
                    config.getEventConfig(entity.getEventId());
            if (eventConfig != null) {
                if (eventConfig.getRandomDelay() == 0) {
                    return true;
                }
            }

        }
        return false;
    }

    public static class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialized, normally through getInstance.
         */
        public static final SingleEventDao INSTANCE = new SingleEventDao();

        public static SingleEventDao getInstance() {
            return INSTANCE;
        }
    }

    public static SingleEventDao getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public SingleEventDbHelper createDbHelper() {
        return new SingleEventDbHelper();
    }

    /**
     * Prunes only when the module's count has reached its maxSize. It first deletes rows older
     * than the existing 15-day cutoff, except those with te = 1. If the table is still full, it
     * then deletes the oldest rows by _id. Errors are logged and never thrown.
     */
    public final void maybeDeleteExpiredData(SQLiteDatabase db, String moduleId) {
        final ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            LogUtil.e(tag, "may delete single data error, config is null");
            return;
        }
        Cursor cursor = null;
        try {
            String[] idArrays2 = null;
            // The count check, both deletes and the cache updates run as one step under lock. The
            // discard report is sent after the lock is released.
            synchronized (lock) {
                int curCount = getCount(moduleId);
                if (curCount < config.getModule().getMaxSize()) {
                    return;
                }
                LogUtil.d(tag, "delete expireData!!!");
                String tableName = dbHelper.getTableName(moduleId);
                String where = "event_time <= ? and te <> 1";
                // 15 days
                long expireTime = System.currentTimeMillis() - 1296000000L;
                // The event ids are read before deleting with the same condition, so the discard
                // report can name what was removed.
                cursor = db.query(tableName, new String[]{"event_id"}, where,
                        new String[]{String.valueOf(expireTime)},
                        null, null, null);
                String[] idArrays1 = readEventIds(cursor);
                int delCount = db.delete(tableName, where,
                        new String[]{String.valueOf(expireTime)});
                // The ids from the first pass are kept only if rows were actually deleted.
                // Otherwise idArrays2 stays null.
                if (delCount > 0) {
                    curCount -= delCount;
                    idArrays2 = idArrays1;
                    LogUtil.d(tag, "delCount = " + delCount + ", curCount = " + curCount);
                }
                if (curCount >= config.getModule().getMaxSize()) {
                    LogUtil.i(tag, "table " + moduleId + " is full! delete more!!!");
                    final float smallDelta = config.getModule().getMaxSize() * 0.1F;
                    final int smallDelta2 = Math.min((int) smallDelta, 100);
                    // For example, with maxSize 1000 and 1050 rows left, the margin is min(100,
                    // 100) = 100, so delta is 150 and 900 rows remain. With maxSize 500 and 520
                    // rows, the margin is 50, delta is 70 and 450 rows remain.
                    final int delta = curCount - config.getModule().getMaxSize() + smallDelta2;
                    // oldest rows beyond the limit, plus a small margin
                    where = "_id in (select _id from " + tableName + " order by _id limit " + delta
                                    + ")";
                    // The first cursor is closed before the variable is reused, because the
                    // finally block closes only the last cursor.
                    IoUtil.closeQuietly(cursor);
                    cursor = db.query(tableName, new String[]{
                            "event_id"
                    }, where, null, null, null, null);
                    String[] idArrays3 = readEventIds(cursor);
                    delCount = db.delete(tableName, where, null);
                    if (delCount > 0) {
                        // This appends the second batch of ids to any from the first pass. The
                        // first array may be null when the age-based delete removed nothing.
                        idArrays2 = ParamUtil.concatArrays(idArrays2, idArrays3);
                        curCount -= delCount;
                        LogUtil.d(tag, "delCount = " + delCount + ", curCount = " + curCount);
                    }
                }
                // These are the cached counts that later count checks and upload checks may use.
                // The delay count is queried again because the deletes may have removed delayed
                // rows.
                moduleCounts.put(moduleId, curCount);
                delayCounts.put(moduleId, queryDelayCount(db, moduleId));
            }
            QualityManager.getInstance().onDiscardWithParams(moduleId,
                    0, idArrays2);
        } catch (Exception e) {
            LogUtil.e(tag, "maybeDeleteExpireData error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    public final String[] readEventIds(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        // The array is sized to the row count, but empty event ids are skipped, which leaves null
        // slots at the end. The loop relies on a fresh cursor positioned before the first row.
        String[] idArrays = new String[cursor.getCount()];
        int cnt = 0;
        while (cursor.moveToNext()) {
            if (cursor.getColumnCount() > 0) {
                String eventId = cursor.getString(cursor.getColumnIndex("event_id"));
                if (!TextUtils.isEmpty(eventId)) {
                    idArrays[cnt++] = eventId;
                }
            }
        }
        return idArrays;
    }

    /**
     * A failed upload leaves its rows stored, so the table is pruned here. The helper returns null
     * when it cannot open the database, and that case is only logged.
     */
    @Override
    public void onUploadFail(String moduleId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                maybeDeleteExpiredData(db, moduleId);
            } else {
                LogUtil.w(tag, "onUploadSingleFail get db null!");
            }
        } catch (Exception e) {
            LogUtil.e(tag, "onUploadSingleFail get db error! " + e.getMessage());
        }
    }
}

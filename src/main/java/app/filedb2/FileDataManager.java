/*
 * Stores file-event records in per-module SQLite tables and, after each insert, decides whether to
 * trigger an upload or trim the table. insertRow maps an entity to columns, storing params as JSON
 * text, and onInserted acts on the row id it is given. When the row was stored, Wi-Fi is on and
 * every reporting check passes, an event with no random delay leads to uploadIfNeeded; every other
 * successful insert runs maybeDeleteExpired instead. Under the shared lock, maybeDeleteExpired
 * removes stale rows and then the oldest surplus rows, refreshes the cached moduleCounts and
 * delayCounts, and reports the discarded event ids. queryRows reads back rows that are due for
 * upload.
 */
package app.filedb2;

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

import org.json.JSONObject;

import app.cache.util.MapJsonUtil;
import app.cache.util.ParamUtil;
import app.db2.BaseDao;
import app.filedb.FileDbEntity;
import app.quality.QualityManager;
import upload.EventUploader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileDataManager extends BaseDao<FileDbEntity, FileDbHelper> implements DbRepository<FileDbEntity> {

    /**
     * The instance is built when Holder is first initialized, which the JVM does once and
     * thread-safely, so getInstance needs no locking.
     */
    public static class Holder{
        public static final FileDataManager instance = new FileDataManager();

        public static FileDataManager get(){
            return instance;
        }
    }
    public static FileDataManager getInstance() {
        return Holder.get();
    }

    @Override
    public FileDbHelper createDbHelper() {
        return new FileDbHelper();
    }

    public void uploadIfNeeded(String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            LogUtil.e(tag, "may upload file data error, config is null");
            return;
        }
        int count = getCount(moduleId);
        int delayCount = getDelayCount(moduleId);
        int triggerUploadSize = config.getModule().getTriggerUpSize();
        // Only rows without a pending delay count toward the trigger; for example count 120,
        // delayCount 30 and trigger size 100 give 90, so nothing is uploaded yet.
        if (count - delayCount < triggerUploadSize) {
            return;
        }
        LogUtil.d(tag, "trigger upload data");
        EventUploader.getInstance().reportFromDatabase(moduleId, false);
    }

    @Override
    public void upload(@NonNull String moduleId) {

    }

    @Override
    public void upload(String moduleId, boolean isAppActive) {
        EventUploader.getInstance().reportFromDatabase(moduleId, isAppActive);
    }

    @Override
    public int insertRow(@NonNull SQLiteDatabase db, @NonNull String table, @NonNull FileDbEntity entity) throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("event_id", entity.getEventId());
        cv.put("start_time", entity.getEventTime());
        cv.put("file_id", entity.getFileId());
        cv.put("file_retry", entity.getRetryTimes());
        cv.put("url", entity.getUrl());
        cv.put("delay_time", entity.getDelayTime());
        cv.put("rid", entity.getRid());
        Map<String, String> params = entity.getParams();
        // Missing or empty params are stored as an empty string rather than as an empty JSON
        // object.
        if (params == null || params.isEmpty()) {
            cv.put("params", "");
        } else {
            JSONObject paramsJson = MapJsonUtil.mapToJson(entity.getParams());
            cv.put("params", paramsJson.toString());
        }
        // New rows start as not deleted, which is what the deleted filter in queryRows selects.
        cv.put("deleted", 0);
        // SQLiteDatabase.insert returns -1 on failure, which onInserted treats as an error
        // because it needs rowId > 0.
        return (int) db.insert(table, null, cv);
    }

    @Override
    public void onInserted(@NonNull SQLiteDatabase db, @NonNull FileDbEntity entity, int rowId) throws Exception {
        // Any row id of 0 or below, including the -1 that insert returns on failure, takes the
        // error branch, which reports code 4 and discard reason 3.
        if (rowId > 0) {
            PCConnUtil.eventReport(entity.getRid(), 1, null);
            // An immediate upload needs all five conditions; if any of them fails, the insert only
            // runs the size check in maybeDeleteExpired.
            if (NetworkUtils.isWifi() && ConfigUtils.checkTrackerEnabled()
                    && !EventReportManager.getInstance().isPowerSavingActive()
                    && EventReportManager.getInstance().isScheduleActive()
                    && EventReportManager.getInstance().canReport()) {
                ModuleConfig config = ConfigManager.getInstance().getModuleConfig(entity.getModuleId());
                if (config == null) {
                    return;
                }
                ModuleConfig.EventConfig eventConfig = config.getEventConfig(entity.getEventId());
                if (eventConfig == null) {
                    // 事件配置缺失时同样执行过期清理
                    maybeDeleteExpired(db, entity);
                    return;
                }
                int delay = eventConfig.getRandomDelay();
                // Events with a random delay are not uploaded here even when conditions allow it,
                // because their rows are not yet due; the table is only trimmed.
                if (delay > 0) {
                    maybeDeleteExpired(db, entity);
                } else {
                    uploadIfNeeded(entity.getModuleId());
                }
            } else {
                maybeDeleteExpired(db, entity);
            }
        } else {
            LogUtil.e(tag, "insert file error!!!");
            PCConnUtil.eventReport(entity.getRid(), 4, "insert error");
            QualityManager.getInstance().onDiscardWithReason(entity.getModuleId(), 3, entity.getEventId());
        }
    }

    /**
     * Does nothing while the module's row count is below its configured maximum, so trimming runs
     * only once a table is full.
     */
    public final void maybeDeleteExpired(SQLiteDatabase db,
                                    FileDbEntity entity) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(entity.getModuleId());
        if (config == null) {
            LogUtil.e(tag, "may delete file data error, config is null");
            return;
        }

        Cursor result = null;
        try {
            String[] selectIds;
            // The count check, both deletions and the cache updates share one lock, so counts used
            // by other methods never see a half-finished trim.
            synchronized (lock) {
                int curCount = getCount(entity.getModuleId());
                if (curCount < config.getModule().getMaxSize()) {
                    return;
                }
                String tableName = dbHelper.getTableName(entity.getModuleId());
                String eventId = "event_id";
                String where = "start_time <= ? and te <> 1";

                // 1296000000 ms is 15 days, so rows whose start_time is at least 15 days old are
                // treated as expired.
                String[] selectionArgs = new String[] {
                        String.valueOf(System.currentTimeMillis() - 1296000000L)
                };
                // 查询过期数据
                result = db.query(tableName, new String[]{eventId}, where, selectionArgs,
                        null, null, null);
                // Event ids are read before the matching rows are deleted, because afterwards they
                // can no longer be queried for the discard report.
                selectIds = collectEventIds(result);
                // 删除过期数据
                int expCount = db.delete(tableName, where, selectionArgs);
                if (expCount > 0) {
                    curCount -= expCount;
                    LogUtil.d(tag, "del expire count = " + expCount + ", curCount = " + curCount);
                } else {
                    // When nothing was deleted the collected ids are dropped, so no discard is
                    // reported for rows that still exist.
                    selectIds = null;
                }
                // If expiry alone did not get below the maximum, the oldest rows by _id are
                // removed with 10% headroom; for example maxSize 1000 and curCount 1050 give a
                // limit of 50 + 100 = 150, leaving 900 rows.
                if (curCount >= config.getModule().getMaxSize()) {
                    // 过期删除后不够，根据删除策略，删除部分数据
                    String orderBy = "limit " + (curCount - config.getModule().getMaxSize()
                            + (int) (config.getModule().getMaxSize() * 0.1));
                    where = "_id in (select _id from " + tableName + " order by _id " + orderBy + ")";
                    // The first cursor has to be closed here, since the variable is reassigned and
                    // the finally block closes only the cursor it holds last.
                    IoUtil.closeQuietly(result);
                    result = db.query(tableName, new String[]{eventId}, where,
                            null, null, null, null);
                    String[] popIds = collectEventIds(result);
                    int popCount = db.delete(tableName, where, null);
                    if (popCount > 0) {
                        selectIds = ParamUtil.concatArrays(selectIds, popIds);
                        curCount -= popCount;
                        LogUtil.d(tag, "delCount = " + popCount + ", curCount = " + curCount);
                    }
                }
                // The cached count is derived from the starting count minus the deletions rather
                // than recounted, and the delay count is queried again.
                moduleCounts.put(entity.getModuleId(), curCount);
                delayCounts.put(entity.getModuleId(), queryDelayCount(db, entity.getModuleId()));
            }
            // Runs outside the lock; selectIds can be null when nothing was removed.
            QualityManager.getInstance().onDiscardWithParams(
                    entity.getModuleId(), 0,
                    selectIds);
        } catch (Exception e) {
            LogUtil.e(tag, "maybeDeleteExpireData error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(result);
        }
    }

    /**
     * The array is sized to the cursor's row count, and rows with an empty event id are skipped,
     * so trailing slots stay null; for example rows a, empty and b give [a, b, null].
     */
    public final String[] collectEventIds(Cursor result) {
        if (result == null) {
            return null;
        }
        String[] ids = new String[result.getCount()];
        int i = 0;
        while (result.moveToNext()) {
            if (result.getColumnCount() > 0) {
                String eid = result.getString(
                        result.getColumnIndex("event_id"));
                if (!TextUtils.isEmpty(eid)) {
                    ids[i++] = eid;
                }
            }
        }
        return ids;
    }

    /**
     * Only the retry count is updated, matched by file_id, which the schema declares UNIQUE.
     */
    @Override
    public int updateRow(@NonNull SQLiteDatabase db,
                                @NonNull String tableName,
                                @NonNull FileDbEntity entity) throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("file_retry", entity.getRetryTimes());
        String whereClause = "file_id = ? ";
        String[] whereArgs = new String[] {
                entity.getFileId()
        };
        return db.update(tableName, cv, whereClause, whereArgs);
    }

    @Override
    public void onRowsDeleted(@NonNull String tableName, int delRows) throws Exception {
        // do nothing
    }

    @Override
    public List<FileDbEntity> queryRows(@NonNull SQLiteDatabase db,
                             @NonNull String tableName,
                             @NonNull String moduleId) throws Exception {
        Cursor result = null;
        try {
            ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
            // Selects rows not marked deleted whose start_time lies at least delay_time ms from
            // now.
            String selection = "deleted =? and abs ( ? - start_time ) >= delay_time";
            // 按顺序获取
            result = db.query(tableName, null, selection,
                    new String[] {
                            String.valueOf(0),String.valueOf(System.currentTimeMillis())
                    },
                    null, null, "start_time desc",
                    String.valueOf(config != null && 100 <= config.getModule().getTriggerUpSize()
                            ? config.getModule().getTriggerUpSize() : 100));
            if (result != null && result.moveToFirst()) {
                LogUtil.d(tag, "query FileDbEntity, cursor.count = " + result.getCount());
                List<FileDbEntity> entities = new ArrayList<>();
                do {
                    FileDbEntity entity = new FileDbEntity();
                    entity.setId(result.getInt(result.getColumnIndex("_id")));
                    entity.setModuleId(moduleId);
                    entity.setRid(result.getString(result.getColumnIndex("rid")));
                    entity.setEventId(result.getString(result.getColumnIndex("event_id")));
                    entity.setEventTime(result.getLong(result.getColumnIndex("start_time")));
                    entity.setRetryTimes(result.getInt(result.getColumnIndex("file_retry")));
                    entity.setFileId(result.getString(result.getColumnIndex("file_id")));
                    entity.setUrl(result.getString(result.getColumnIndex("url")));
                    entity.setDelayTime(result.getInt(result.getColumnIndex("delay_time")));
                    entity.setParams(MapJsonUtil.jsonToMap(result.getString(result.getColumnIndex("params"))));
                    entities.add(entity);
                } while (result.moveToNext());
                return entities;
            }
        } finally {
            IoUtil.closeQuietly(result);
        }
        // An empty result yields null, not an empty list, so callers must check for null.
        return null;
    }

    @Override
    public void onDeleted(int delCount) throws Exception {
        // do nothing
    }

    public void onTableDropped(String moduleId) {
        // do nothing
    }

    @Override
    public void onInsertedBatch(@NonNull SQLiteDatabase db, String table, int count, List<FileDbEntity> list) throws Exception {
        // A positive count with a non-empty list reports code 1 for the batch; any other case
        // reports code 4 with "insert error".
        if (count > 0 && !ParamUtil.isCollectionEmpty(list)) {
            reportFailure(list, 1, null);
        } else {
            reportFailure(list, 4, "insert error");
        }
    }

}

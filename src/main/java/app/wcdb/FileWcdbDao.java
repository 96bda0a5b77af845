package app.wcdb;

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

import java.util.ArrayList;
import java.util.List;

import com.tencent.wcdb.database.SQLiteDatabase;

import app.cache.util.ParamUtil;
import app.filedb.FileDbEntity;
import app.filedb.FileRows;
import app.quality.QualityManager;
import upload.EventUploader;

/**
 * The file event store on WCDB: the same rows, upload triggers and clean-up as the SQLite
 * file store (app.filedb2.FileDataManager), on a WCDB database.
 */
public class FileWcdbDao extends BaseDbManager<FileDbEntity, FileWcdbDbHelper> implements DbRepository<FileDbEntity> {

    private static class InstanceHolder {
        private static final FileWcdbDao INSTANCE = new FileWcdbDao();
    }

    public static FileWcdbDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public FileWcdbDbHelper createHelper() {
        return new FileWcdbDbHelper();
    }

    @Override
    public int insertRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull FileDbEntity entity) throws Exception {
        return (int) db.insert(tableName, null, FileRows.toValues(entity));
    }

    /** Only the retry count of a file changes after it is stored. */
    @Override
    public int updateRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull FileDbEntity entity) throws Exception {
        return db.update(tableName, FileRows.retryValues(entity), FileRows.FILE_ID_SELECTION, FileRows.fileIdArgs(entity));
    }

    @Override
    public List<FileDbEntity> queryRows(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull String moduleId) throws Exception {
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, null, FileRows.UPLOAD_SELECTION, FileRows.uploadSelectionArgs(),
                    null, null, "start_time desc", FileRows.uploadLimit(moduleId));
            if (cursor != null && cursor.moveToFirst()) {
                List<FileDbEntity> entities = new ArrayList<>(cursor.getCount());
                do {
                    entities.add(FileRows.fromCursor(cursor, moduleId));
                } while (cursor.moveToNext());
                return entities;
            }
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return null;
    }

    @Override
    public void onRowInserted(@NonNull SQLiteDatabase db, @NonNull FileDbEntity entity, int rowId) throws Exception {
        if (rowId <= 0) {
            LogUtil.e(tag, "insert file error!!!");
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
        // Events with a random delay never upload here; they only trim the table.
        if (eventConfig == null || eventConfig.getRandomDelay() > 0) {
            deleteExpiredData(db, entity.getModuleId());
            return;
        }
        triggerUploadIfNeeded(entity.getModuleId());
    }

    /** As in the SQLite store, a batch only reports its rows' status. */
    @Override
    public void onBatchInserted(@NonNull SQLiteDatabase db, String moduleId, int insertCount, List<FileDbEntity> list) throws Exception {
        if (insertCount > 0 && !ParamUtil.isCollectionEmpty(list)) {
            reportFailure(list, 1, null);
        } else {
            reportFailure(list, 4, "insert error");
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
        EventUploader.getInstance().reportFromDatabase(moduleId, uploadCountIsEnough);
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
    public void insert(@NonNull FileDbEntity entity) {
        insertEntity(entity);
    }

    @Override
    public void insertBatch(@NonNull List<FileDbEntity> list) {
        batchInsert(list);
    }

    @Override
    public void update(@NonNull FileDbEntity entity) {
        updateEntity(entity);
    }

    @Override
    public int delete(@NonNull FileDbEntity entity) {
        return deleteEntity(entity);
    }

    @Override
    public List<FileDbEntity> query(@NonNull String moduleId) {
        return queryEntities(moduleId);
    }

    /** Files go up at once only on Wi-Fi, as in the SQLite store. */
    private static boolean canUploadNow() {
        return NetworkUtils.isWifi() && ConfigUtils.checkTrackerEnabled()
                && !EventReportManager.getInstance().isPowerSavingActive()
                && EventReportManager.getInstance().isScheduleActive()
                && EventReportManager.getInstance().canReport();
    }

    /** Starts an upload once the module's rows without delay reach its trigger size. */
    private void triggerUploadIfNeeded(String moduleId) {
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            LogUtil.e(tag, "may upload file data error, config is null");
            return;
        }
        if (getCount(moduleId) - getDelayCount(moduleId) < moduleConfig.getModule().getTriggerUpSize()) {
            return;
        }
        EventUploader.getInstance().reportFromDatabase(moduleId, false);
    }

    /**
     * When the module's table is full: drops rows older than 15 days, then, if still full, the
     * oldest rows over the limit plus 10% of the limit. Dropped events are reported as discards.
     */
    private void deleteExpiredData(SQLiteDatabase db, String moduleId) {
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            LogUtil.e(tag, "may delete file data error, config is null");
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
                String[] ageArgs = FileRows.expiredSelectionArgs();
                cursor = db.query(tableName, new String[]{"event_id"}, FileRows.EXPIRED_SELECTION, ageArgs, null, null, null);
                eventIds = readEventIds(cursor);
                int delCount = db.delete(tableName, FileRows.EXPIRED_SELECTION, ageArgs);
                if (delCount > 0) {
                    curCount -= delCount;
                } else {
                    eventIds = null;
                }
                if (curCount >= maxSize) {
                    String overflow = "_id in (select _id from " + tableName + " order by _id limit "
                            + (curCount - maxSize + (int) (maxSize * 0.1)) + ")";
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
            LogUtil.e(tag, "delete expired file data error " + e.getMessage());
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

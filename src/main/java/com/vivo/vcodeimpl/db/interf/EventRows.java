package com.vivo.vcodeimpl.db.interf;

import android.content.ContentValues;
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

import java.util.ArrayList;
import java.util.List;

import app.cache.util.ParamUtil;
import app.quality.QualityManager;

/**
 * One kind of event table (single, trace, file) as the WCDB and SQLCipher stores keep it: the row
 * form of an event, the rows ready for upload, when an insert starts an upload, and how a full
 * table is trimmed. The rules are the SQLite stores' (app.singledb.SingleEventDao,
 * app.trace.TraceDao, app.filedb2.FileDataManager); each engine's store reaches its database
 * through a {@link Table}.
 *
 * @param <T> the entity type
 */
public abstract class EventRows<T extends BaseDbEntity> {
    /** Rows allowed on the current network, not marked deleted and past their delay. */
    public static final String NETWORK_UPLOAD_SELECTION = "net_limit <= ? and deleted =? and abs ( ? - event_time ) >= delay_time";
    /** The smallest upload batch. */
    public static final int MIN_UPLOAD_BATCH = 100;

    /** The database of one store, with the store's cached counts. */
    public interface Table<T> {
        String getTableName(String moduleId);

        Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs,
                     String orderBy, String limit);

        int update(String tableName, ContentValues values, String whereClause, String[] whereArgs);

        int delete(String tableName, String whereClause, String[] whereArgs);

        int getCount(String moduleId);

        int getDelayCount(String moduleId);

        /** Caches the module's row count and reads its delayed-row count again from the table. */
        void recount(String moduleId, int count);

        /** The lock the store holds while it changes a table and its counts. */
        Object lock();

        /** Tells a connected PC the state of each event. */
        void reportFailure(List<T> list, int errorType, String info);

        String tag();
    }

    /** The word the log lines use for this kind: single, trace or file. */
    public abstract String kind();

    public abstract ContentValues toValues(T entity);

    /** The event of the cursor's current row. */
    public abstract T fromCursor(Cursor cursor, String moduleId);

    /** The arguments of {@link #uploadSelection()} now, or null when there is no usable network. */
    public abstract String[] uploadSelectionArgs();

    public String uploadSelection() {
        return NETWORK_UPLOAD_SELECTION;
    }

    /** The time column the upload query sorts on, newest first. */
    public String timeColumn() {
        return "event_time";
    }

    /** The upload batch of the module: its trigger size, never below 100. */
    public String uploadLimit(String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config != null && MIN_UPLOAD_BATCH <= triggerSize(config)) {
            return String.valueOf(triggerSize(config));
        }
        return String.valueOf(MIN_UPLOAD_BATCH);
    }

    /** The count of rows without delay that starts an upload. */
    public int triggerSize(ModuleConfig config) {
        return config.getModule().getTriggerUpSize();
    }

    /** The most rows the module's table keeps. */
    public int maxSize(ModuleConfig config) {
        return config.getModule().getMaxSize();
    }

    /** Rows older than 15 days, except those with te = 1, may be dropped. */
    public String expiredSelection() {
        return "event_time <= ?  and te <> 1";
    }

    public String[] expiredSelectionArgs() {
        return new String[]{String.valueOf(System.currentTimeMillis() - 15L * 24 * 60 * 60 * 1000)};
    }

    /** Rows dropped beyond the limit when a table stays full: min(10% of the limit, 100). */
    public int overflowMargin(int maxSize) {
        return Math.min((int) (maxSize * 0.1F), 100);
    }

    /** Whether a stored event may start an upload now. */
    public boolean canUploadNow() {
        return NetworkUtils.isAvailable() && uploadAllowed();
    }

    /** Rows of this kind are written once and never changed. */
    public int update(Table<T> table, String tableName, T entity) {
        return 0;
    }

    /** Hands the module's stored events to the uploader. */
    public abstract void upload(String moduleId, boolean uploadCountIsEnough);

    /** Whether a batch that cannot upload now also tells a connected PC the events wait stored. */
    protected boolean reportsStoredBatch() {
        return false;
    }

    /** The tracker is on, power saving off and the report schedule running. */
    protected static boolean uploadAllowed() {
        return ConfigUtils.checkTrackerEnabled()
                && !EventReportManager.getInstance().isPowerSavingActive()
                && EventReportManager.getInstance().isScheduleActive()
                && EventReportManager.getInstance().canReport();
    }

    /** The network limit rows must not exceed: 1 or 0 for the two usable network types, else -1. */
    public static int getNetworkState() {
        int curType = NetworkUtils.getNetWorkType();
        return curType == 1 ? 1 : curType == 0 ? 0 : -1;
    }

    /** The arguments of the network selection for the network now, or null without a usable one. */
    protected static String[] networkSelectionArgs() {
        int network = getNetworkState();
        if (network == -1) {
            return null;
        }
        return new String[]{String.valueOf(network), String.valueOf(0), String.valueOf(System.currentTimeMillis())};
    }

    /** The module's rows ready for upload, newest first, at most one upload batch; null if none. */
    public final List<T> queryRows(Table<T> table, String tableName, String moduleId) {
        String[] args = uploadSelectionArgs();
        if (args == null) {
            LogUtil.e(table.tag(), "cur network unavailable!, query return null!");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = table.query(tableName, null, uploadSelection(), args, timeColumn() + " desc", uploadLimit(moduleId));
            if (cursor != null && cursor.moveToFirst()) {
                List<T> entities = new ArrayList<>(cursor.getCount());
                do {
                    entities.add(fromCursor(cursor, moduleId));
                } while (cursor.moveToNext());
                return entities;
            }
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * After one insert: reports the row, then starts an upload when one may run and the event has
     * no random delay, otherwise trims a full table.
     */
    public final void onRowInserted(Table<T> table, @NonNull T entity, int rowId) {
        if (rowId <= 0) {
            LogUtil.e(table.tag(), "insert " + kind() + " error!!!");
            PCConnUtil.eventReport(entity.getRid(), 4, "insert error");
            QualityManager.getInstance().onDiscardWithReason(entity.getModuleId(), 3, entity.getEventId());
            return;
        }
        PCConnUtil.eventReport(entity.getRid(), 1, null);
        if (!canUploadNow()) {
            deleteExpiredData(table, entity.getModuleId());
            return;
        }
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(entity.getModuleId());
        if (moduleConfig == null) {
            return;
        }
        ModuleConfig.EventConfig eventConfig = moduleConfig.getEventConfig(entity.getEventId());
        // Events with a random delay never upload here; they only trim the table.
        if (eventConfig == null || eventConfig.getRandomDelay() > 0) {
            deleteExpiredData(table, entity.getModuleId());
            return;
        }
        triggerUploadIfNeeded(table, entity.getModuleId());
    }

    /**
     * After a batch insert: reports the rows; a batch holding an event to upload without delay
     * may start an upload, any other batch trims the table.
     */
    public void onBatchInserted(Table<T> table, String moduleId, int insertCount, List<T> list) {
        if (insertCount <= 0 || ParamUtil.isCollectionEmpty(list)) {
            LogUtil.e(table.tag(), "insert " + kind() + " batch error!!!");
            table.reportFailure(list, 4, "insert error");
            QualityManager.getInstance().onDiscard(moduleId, 3, list == null ? 0 : list.size());
            return;
        }
        table.reportFailure(list, 1, null);
        if (!canUploadNow()) {
            deleteExpiredData(table, moduleId);
            if (reportsStoredBatch()) {
                table.reportFailure(list, 4, "db error");
            }
            return;
        }
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            return;
        }
        if (!hasUploadableEvent(moduleConfig, list)) {
            deleteExpiredData(table, moduleId);
        } else {
            triggerUploadIfNeeded(table, moduleId);
        }
    }

    private static <T extends BaseDbEntity> boolean hasUploadableEvent(ModuleConfig config, List<T> entities) {
        for (T entity : entities) {
            ModuleConfig.EventConfig eventConfig = config.getEventConfig(entity.getEventId());
            if (eventConfig != null && eventConfig.getRandomDelay() == 0) {
                return true;
            }
        }
        return false;
    }

    /** Starts an upload once the module's rows without delay reach its trigger size. */
    private void triggerUploadIfNeeded(Table<T> table, String moduleId) {
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            LogUtil.e(table.tag(), "may upload " + kind() + " data error, config is null");
            return;
        }
        if (table.getCount(moduleId) - table.getDelayCount(moduleId) < triggerSize(moduleConfig)) {
            return;
        }
        upload(moduleId, false);
    }

    /**
     * When the module's table is full: drops the expired rows, then, if still full, the oldest
     * rows over the limit plus the overflow margin. Dropped events are reported as discards.
     */
    private void deleteExpiredData(Table<T> table, String moduleId) {
        String tag = table.tag();
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            LogUtil.e(tag, "may delete " + kind() + " data error, config is null");
            return;
        }
        int maxSize = maxSize(moduleConfig);
        Cursor cursor = null;
        String[] eventIds;
        try {
            synchronized (table.lock()) {
                int curCount = table.getCount(moduleId);
                if (curCount < maxSize) {
                    return;
                }
                String tableName = table.getTableName(moduleId);
                String[] ageArgs = expiredSelectionArgs();
                cursor = table.query(tableName, new String[]{"event_id"}, expiredSelection(), ageArgs, null, null);
                eventIds = readEventIds(cursor);
                int delCount = table.delete(tableName, expiredSelection(), ageArgs);
                if (delCount > 0) {
                    curCount -= delCount;
                } else {
                    eventIds = null;
                }
                if (curCount >= maxSize) {
                    String overflow = "_id in (select _id from " + tableName + " order by _id limit "
                            + (curCount - maxSize + overflowMargin(maxSize)) + ")";
                    IoUtil.closeQuietly(cursor);
                    cursor = table.query(tableName, new String[]{"event_id"}, overflow, null, null, null);
                    String[] overflowIds = readEventIds(cursor);
                    int extraCount = table.delete(tableName, overflow, null);
                    if (extraCount > 0) {
                        eventIds = ParamUtil.concatArrays(eventIds, overflowIds);
                        curCount -= extraCount;
                    }
                }
                table.recount(moduleId, curCount);
            }
            QualityManager.getInstance().onDiscardWithParams(moduleId, 0, eventIds);
        } catch (Exception e) {
            LogUtil.e(tag, "delete expired " + kind() + " data error " + e.getMessage());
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

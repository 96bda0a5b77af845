package app.filedb;

import android.content.ContentValues;
import android.database.Cursor;

import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.db.interf.EventRows;
import com.vivo.vcodeimpl.db.interf.EventSchema;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.cache.util.MapJsonUtil;
import app.cache.util.ParamUtil;
import upload.EventUploader;

/**
 * The file event table as the WCDB and SQLCipher stores keep it, with the rules of the SQLite
 * file store (app.filedb2.FileDataManager, FileDbHelper): the schema of the file database (one
 * file_event_&lt;module&gt; table per module), the values written for an event, the event read back
 * from a row, the rows ready for upload, uploads only on Wi-Fi, and the event uploader.
 */
public final class FileRows extends EventRows<FileDbEntity> {
    public static final FileRows INSTANCE = new FileRows();

    /** Schema version 6, as the SQLite helper; each step takes tables of its version to the next. */
    public static final EventSchema SCHEMA = new EventSchema("VCodeFileEvent.db", "file_event_", 6, columns())
            .step(3, "deleted", "INTEGER", null)
            .step(4, "delay_time", "INTEGER", "0")
            .step(4, "params", "TEXT", null)
            .step(5, "rid", "TEXT", null);
    /** Rows not marked deleted whose delay has passed. */
    public static final String UPLOAD_SELECTION = "deleted =? and abs ( ? - start_time ) >= delay_time";
    /** Rows that may be dropped as expired. */
    public static final String EXPIRED_SELECTION = "start_time <= ?";
    /** The age after which a row counts as expired: 15 days. */
    public static final long EXPIRE_AGE_MS = 15L * 24 * 60 * 60 * 1000;

    private FileRows() {
    }

    /** The columns of a file table, as FileDbHelper creates them. */
    private static LinkedHashMap<String, String> columns() {
        // LinkedHashMap keeps the columns in the order they are put here.
        LinkedHashMap<String, String> cols = new LinkedHashMap<>(9);
        cols.put("event_id", "TEXT");
        cols.put("url", "TEXT");
        cols.put("start_time", "LONG");
        cols.put("file_retry", "INTEGER DEFAULT 0");
        // UNIQUE makes SQLite reject a second row with the same file_id.
        cols.put("file_id", "TEXT UNIQUE");
        cols.put("delay_time", "INTEGER DEFAULT 0");
        cols.put("params", "TEXT");
        cols.put("rid", "TEXT");
        cols.put("deleted", "INTEGER DEFAULT 0");
        return cols;
    }

    @Override
    public String kind() {
        return "file";
    }

    @Override
    public ContentValues toValues(FileDbEntity entity) {
        ContentValues cv = new ContentValues();
        cv.put("event_id", entity.getEventId());
        cv.put("start_time", entity.getEventTime());
        cv.put("file_id", entity.getFileId());
        cv.put("file_retry", entity.getRetryTimes());
        cv.put("url", entity.getUrl());
        cv.put("delay_time", entity.getDelayTime());
        cv.put("rid", entity.getRid());
        Map<String, String> params = entity.getParams();
        // Absent or empty params are stored as an empty string, not as a JSON object.
        cv.put("params", params == null || params.isEmpty() ? "" : MapJsonUtil.mapToJson(params).toString());
        // New rows always start as not deleted, which matches the "0" argument of the upload
        // selection.
        cv.put("deleted", 0);
        return cv;
    }

    /** The only column an update changes: the retry count of the file. */
    public static ContentValues retryValues(FileDbEntity entity) {
        ContentValues cv = new ContentValues();
        cv.put("file_retry", entity.getRetryTimes());
        return cv;
    }

    /** file_id is unique, so an update by it changes at most one row. */
    public static final String FILE_ID_SELECTION = "file_id = ? ";

    public static String[] fileIdArgs(FileDbEntity entity) {
        return new String[]{entity.getFileId()};
    }

    /** Only the retry count of a file changes after it is stored. */
    @Override
    public int update(Table<FileDbEntity> table, String tableName, FileDbEntity entity) {
        // Returns the number of rows changed: 0 when no stored row has this file_id, otherwise 1.
        return table.update(tableName, retryValues(entity), FILE_ID_SELECTION, fileIdArgs(entity));
    }

    @Override
    public String uploadSelection() {
        return UPLOAD_SELECTION;
    }

    @Override
    public String[] uploadSelectionArgs() {
        // The time is read on each call, so the same selection finds more rows as time passes.
        return new String[]{String.valueOf(0), String.valueOf(System.currentTimeMillis())};
    }

    @Override
    public String timeColumn() {
        return "start_time";
    }

    @Override
    public String expiredSelection() {
        return EXPIRED_SELECTION;
    }

    @Override
    public String[] expiredSelectionArgs() {
        // Example: now 2,000,000,000,000 gives 1,998,704,000,000, and rows that started at or
        // before it are expired.
        return new String[]{String.valueOf(System.currentTimeMillis() - EXPIRE_AGE_MS)};
    }

    /** A full file table drops 10% of its limit beyond the overflow. */
    @Override
    public int overflowMargin(int maxSize) {
        // Example: maxSize 1000 gives 100. The cast truncates, so any limit below 10 gives 0.
        return (int) (maxSize * 0.1);
    }

    /** Files go up at once only on Wi-Fi, as in the SQLite store. */
    @Override
    public boolean canUploadNow() {
        return NetworkUtils.isWifi() && uploadAllowed();
    }

    /** As in the SQLite store, a batch only reports its rows' status. */
    @Override
    public void onBatchInserted(Table<FileDbEntity> table, String moduleId, int insertCount, List<FileDbEntity> list) {
        // A null or empty list, or a count of 0, takes the error branch.
        if (insertCount > 0 && !ParamUtil.isCollectionEmpty(list)) {
            table.reportFailure(list, 1, null);
        } else {
            table.reportFailure(list, 4, "insert error");
        }
    }

    @Override
    public void upload(String moduleId, boolean uploadCountIsEnough) {
        EventUploader.getInstance().reportFromDatabase(moduleId, uploadCountIsEnough);
    }

    /** The event of the cursor's current row. */
    @Override
    public FileDbEntity fromCursor(Cursor cursor, String moduleId) {
        FileDbEntity entity = new FileDbEntity();
        // getColumnIndex returns -1 for a column missing from the query, and the getter then
        // throws. Every column read here must be in the projection.
        entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        entity.setModuleId(moduleId);
        entity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
        entity.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
        entity.setEventTime(cursor.getLong(cursor.getColumnIndex("start_time")));
        entity.setRetryTimes(cursor.getInt(cursor.getColumnIndex("file_retry")));
        entity.setFileId(cursor.getString(cursor.getColumnIndex("file_id")));
        entity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        entity.setDelayTime(cursor.getInt(cursor.getColumnIndex("delay_time")));
        entity.setParams(MapJsonUtil.jsonToMap(cursor.getString(cursor.getColumnIndex("params"))));
        return entity;
    }
}

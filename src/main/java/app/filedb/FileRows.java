package app.filedb;

import android.content.ContentValues;
import android.database.Cursor;

import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import app.cache.util.MapJsonUtil;

/**
 * The row form of a file event, shared by the file stores of the WCDB and SQLCipher engines: the
 * columns of the file tables (file_event_&lt;module&gt;), the values written for an event, the event
 * read back from a row and the selection of the rows ready for upload. The SQLite store
 * (app.filedb2.FileDataManager) writes the same columns.
 */
public final class FileRows {
    /** Table name prefix; one table per module. */
    public static final String TABLE_PREFIX = "file_event_";
    /** Schema version of the file database; the SQLite helper uses the same number. */
    public static final int DB_VERSION = 6;
    /** Rows not marked deleted whose delay has passed. */
    public static final String UPLOAD_SELECTION = "deleted =? and abs ( ? - start_time ) >= delay_time";
    /** Rows that may be dropped as expired. */
    public static final String EXPIRED_SELECTION = "start_time <= ?";
    /** The age after which a row counts as expired: 15 days. */
    public static final long EXPIRE_AGE_MS = 15L * 24 * 60 * 60 * 1000;
    /** The smallest upload batch. */
    public static final int MIN_UPLOAD_BATCH = 100;

    private FileRows() {
    }

    /** The columns of a file table, as FileDbHelper creates them. */
    public static LinkedHashMap<String, String> columns() {
        LinkedHashMap<String, String> cols = new LinkedHashMap<>(9);
        cols.put("event_id", "TEXT");
        cols.put("url", "TEXT");
        cols.put("start_time", "LONG");
        cols.put("file_retry", "INTEGER DEFAULT 0");
        cols.put("file_id", "TEXT UNIQUE");
        cols.put("delay_time", "INTEGER DEFAULT 0");
        cols.put("params", "TEXT");
        cols.put("rid", "TEXT");
        cols.put("deleted", "INTEGER DEFAULT 0");
        return cols;
    }

    public static ContentValues toValues(FileDbEntity entity) {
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

    public static String[] uploadSelectionArgs() {
        return new String[]{String.valueOf(0), String.valueOf(System.currentTimeMillis())};
    }

    /** The module's upload size, at least MIN_UPLOAD_BATCH rows. */
    public static String uploadLimit(String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        int size = config != null ? config.getModule().getTriggerUpSize() : 0;
        return String.valueOf(Math.max(size, MIN_UPLOAD_BATCH));
    }

    public static String[] expiredSelectionArgs() {
        return new String[]{String.valueOf(System.currentTimeMillis() - EXPIRE_AGE_MS)};
    }

    /** The event of the cursor's current row. */
    public static FileDbEntity fromCursor(Cursor cursor, String moduleId) {
        FileDbEntity entity = new FileDbEntity();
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

package com.vivo.vcodeimpl.db.single;

import android.content.ContentValues;
import android.database.Cursor;

import com.vivo.vcodeimpl.db.interf.EventRows;

import app.tracker.report.SingleEventReporter;
import singledb.SingleRecord;

/**
 * The single event table as the WCDB and SQLCipher stores keep it: the columns written for an
 * event, the event read back from a row, rows ready for upload on the current network, and the
 * single event reporter as the uploader. The package name is kept in the event_json column.
 */
public final class SingleRows extends EventRows<SingleRecord> {
    /**
     * The only instance, since the constructor is private; every SingleEventDao shares it.
     */
    public static final SingleRows INSTANCE = new SingleRows();

    private SingleRows() {
    }

    @Override
    public String kind() {
        return "single";
    }

    @Override
    public ContentValues toValues(SingleRecord entity) {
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
        // Every new row starts with deleted 0, the value the upload selection asks for.
        values.put("deleted", 0);
        values.put("versionInfo", entity.getVersionInfo());
        values.put("delay_time", entity.getDelayTime());
        // A row written with te = 1 is kept when the expired rows are trimmed.
        values.put("te", entity.getTimeExc());
        return values;
    }

    /** The event of the cursor's current row; the st column is read only when the table has it. */
    @Override
    public SingleRecord fromCursor(Cursor cursor, String moduleId) {
        SingleRecord entity = new SingleRecord();
        entity.setModuleId(moduleId);
        entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        // The st column may be missing from a table; when it is, the start time stays at the
        // entity's default.
        int index = cursor.getColumnIndex("st");
        if (index != -1) {
            entity.setStartTime(cursor.getLong(index));
        }
        entity.setEventTime(cursor.getLong(cursor.getColumnIndex("event_time")));
        entity.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        entity.setNo(cursor.getString(cursor.getColumnIndex("no")));
        entity.setMs(cursor.getString(cursor.getColumnIndex("ms")));
        entity.setPackageName(cursor.getString(cursor.getColumnIndex("event_json")));
        entity.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
        entity.setNetLimit(cursor.getInt(cursor.getColumnIndex("net_limit")));
        entity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
        entity.setVersionInfo(cursor.getString(cursor.getColumnIndex("versionInfo")));
        // The delay is read back so later selections and trims work on the same value as the
        // upload query.
        entity.setDelayTime(cursor.getInt(cursor.getColumnIndex("delay_time")));
        return entity;
    }

    @Override
    public String[] uploadSelectionArgs() {
        // Single rows use the network selection unchanged, so null comes back without a usable
        // network.
        return networkSelectionArgs();
    }

    @Override
    public void upload(String moduleId, boolean uploadCountIsEnough) {
        // uploadCountIsEnough is passed through unchanged to the reporter.
        SingleEventReporter.getInstance().reportFromDb(moduleId, uploadCountIsEnough);
    }

    /** As in the SQLite store, a connected PC is told a batch that cannot upload waits stored. */
    @Override
    protected boolean reportsStoredBatch() {
        return true;
    }
}

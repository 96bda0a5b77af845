package com.vivo.vcodeimpl.db.trace;

import android.content.ContentValues;
import android.database.Cursor;

import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.db.interf.EventRows;
import com.vivo.vcodeimpl.db.interf.EventSchema;

import java.util.LinkedHashMap;

import app.cache.util.MapJsonUtil;
import trace.TraceEventStore;

/**
 * The trace event table as the WCDB and SQLCipher stores keep it: the schema of the trace
 * database (one trace_event_&lt;module&gt; table per module, the columns and upgrade steps of the
 * SQLite trace database, app.trace.TraceDbHelper), the columns written for an event, the event
 * read back from a row, rows ready for upload on the current network, the module's cache limits,
 * and the trace event store as the uploader.
 */
public final class TraceRows extends EventRows<TraceDbEntity> {
    /**
     * This is the only instance, since the constructor is private.
     */
    public static final TraceRows INSTANCE = new TraceRows();

    /** Schema version 7; each step takes tables of its version to the next. */
    public static final EventSchema SCHEMA = new EventSchema("VCodeTraceEvent.db", "trace_event_", 7, columns())
            .step(2, "rid", "TEXT", null)
            .step(3, "deleted", "INTEGER", null)
            .step(4, "versionInfo", "TEXT", null)
            .step(4, "delay_time", "INTEGER", "0")
            .step(5, "st", "LONG", "0")
            .step(6, "te", "INTEGER", "0");

    private TraceRows() {
    }

    /**
     * This is the full column set of a table created at version 7. It already holds every column
     * the upgrade steps add (rid, deleted, versionInfo, delay_time, st, te), so new tables need no
     * upgrade. The capacity of 18 matches the 18 entries.
     */
    private static LinkedHashMap<String, String> columns() {
        LinkedHashMap<String, String> columns = new LinkedHashMap<>(18);
        columns.put("event_id", "TEXT NOT NULL");
        columns.put("tid", "TEXT");
        columns.put("sid", "TEXT");
        columns.put("params", "TEXT");
        columns.put("pierce_params", "TEXT");
        columns.put("pre_params", "TEXT");
        columns.put("net_limit", "INTEGER");
        columns.put("setup", "INTEGER");
        columns.put("size", "LONG");
        columns.put("no", "TEXT");
        columns.put("ms", "TEXT");
        columns.put("event_time", "LONG NOT NULL");
        columns.put("st", "LONG DEFAULT 0");
        columns.put("rid", "TEXT");
        columns.put("deleted", "INTEGER");
        columns.put("versionInfo", "TEXT");
        columns.put("delay_time", "INTEGER DEFAULT 0");
        columns.put("te", "INTEGER DEFAULT 0");
        return columns;
    }

    @Override
    public String kind() {
        return "trace";
    }

    @Override
    public ContentValues toValues(TraceDbEntity data) {
        ContentValues values = new ContentValues();
        values.put("event_id", data.getEventId());
        values.put("event_time", data.getEventTime());
        values.put("st", data.getStartTime());
        values.put("net_limit", data.getNetLimit());
        values.put("sid", data.getSid());
        // Setup is stored as 1 or 0, and fromCursor treats only 1 as setup.
        values.put("setup", data.isSetup() ? 1 : 0);
        values.put("tid", data.getTraceId());
        values.put("params", MapJsonUtil.mapToJsonString(data.getParams()));
        values.put("pierce_params", MapJsonUtil.mapToJsonString(data.getPierceParams()));
        values.put("pre_params", MapJsonUtil.mapToJsonString(data.getPreParams()));
        values.put("size", data.getSize());
        values.put("ms", data.getMs());
        values.put("no", data.getNo());
        values.put("rid", data.getRid());
        // Every row starts out not deleted, whatever the entity says.
        values.put("deleted", 0);
        values.put("versionInfo", data.getVersionInfo());
        // The value is widened to long for storing but read back with getInt, so it must fit in an
        // int.
        values.put("delay_time", (long) data.getDelayTime());
        values.put("te", data.getTimeExc());
        return values;
    }

    /**
     * The event of the cursor's current row. Network limit, trace id, pre-params and size are
     * only read for setup rows; the st column only when the table has it.
     */
    @Override
    public TraceDbEntity fromCursor(Cursor cursor, String moduleId) {
        TraceDbEntity entity = new TraceDbEntity();
        entity.setModuleId(moduleId);
        entity.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
        entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        entity.setEventTime(cursor.getLong(cursor.getColumnIndex("event_time")));
        // A table not yet upgraded to the st column has no such column; getColumnIndex then
        // returns -1 and the start time keeps its default.
        int columnIndex = cursor.getColumnIndex("st");
        if (columnIndex != -1) {
            entity.setstartTime(cursor.getLong(columnIndex));
        }
        entity.setSid(cursor.getString(cursor.getColumnIndex("sid")));
        // Params and pierce_params hold the JSON written by toValues.
        entity.setParams(MapJsonUtil.jsonToMap(cursor.getString(cursor.getColumnIndex("params"))));
        entity.setPierceParams(MapJsonUtil.jsonToMap(cursor.getString(cursor.getColumnIndex("pierce_params"))));
        entity.setNo(cursor.getString(cursor.getColumnIndex("no")));
        entity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
        entity.setMs(cursor.getString(cursor.getColumnIndex("ms")));
        entity.setVersionInfo(cursor.getString(cursor.getColumnIndex("versionInfo")));
        entity.setDelayTime(cursor.getInt(cursor.getColumnIndex("delay_time")));
        boolean setup = cursor.getInt(cursor.getColumnIndex("setup")) == 1;
        entity.setSetup(setup);
        // Non-setup rows leave these four fields at their defaults, even though toValues writes
        // them for every row.
        if (setup) {
            entity.setNetLimit(cursor.getInt(cursor.getColumnIndex("net_limit")));
            entity.setTraceId(cursor.getString(cursor.getColumnIndex("tid")));
            entity.setPreParams(MapJsonUtil.jsonToMap(cursor.getString(cursor.getColumnIndex("pre_params"))));
            entity.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        }
        return entity;
    }

    @Override
    public String[] uploadSelectionArgs() {
        // Upload queries are limited to rows allowed on the current network.
        return networkSelectionArgs();
    }

    /** Trace uploads start at the module's cached upload count. */
    @Override
    public int triggerSize(ModuleConfig config) {
        return config.getCacheConfig().getUploadCount();
    }

    /**
     * The module's cap comes from its cache config, next to the upload count used as the trigger.
     */
    @Override
    public int maxSize(ModuleConfig config) {
        return config.getCacheConfig().getMaxSize();
    }

    @Override
    public void upload(String moduleId, boolean uploadCountIsEnough) {
        // Upload is handed to the trace event store, with the count flag passed through unchanged.
        TraceEventStore.getInstance().upload(moduleId, uploadCountIsEnough);
    }
}

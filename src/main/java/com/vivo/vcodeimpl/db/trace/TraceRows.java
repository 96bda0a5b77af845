package com.vivo.vcodeimpl.db.trace;

import android.content.ContentValues;
import android.database.Cursor;

import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;

import app.cache.util.MapJsonUtil;

/**
 * The row form of a trace event, shared by the trace stores of every database engine: the
 * columns written for an event, the event read back from a row, and the selection of the rows
 * ready for upload. The columns are those of the trace tables (trace_event_&lt;module&gt;).
 */
public final class TraceRows {
    /** Rows allowed on the current network, not marked deleted and past their delay. */
    public static final String UPLOAD_SELECTION = "net_limit <= ? and deleted =? and abs ( ? - event_time ) >= delay_time";
    /** The smallest upload batch. */
    public static final int MIN_UPLOAD_BATCH = 100;

    private TraceRows() {
    }

    public static ContentValues toValues(TraceDbEntity data) {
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
        return values;
    }

    /**
     * The event of the cursor's current row. Network limit, trace id, pre-params and size are
     * only read for setup rows; the st column only when the table has it.
     */
    public static TraceDbEntity fromCursor(Cursor cursor, String moduleId) {
        TraceDbEntity entity = new TraceDbEntity();
        entity.setModuleId(moduleId);
        entity.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
        entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        entity.setEventTime(cursor.getLong(cursor.getColumnIndex("event_time")));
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
        boolean setup = cursor.getInt(cursor.getColumnIndex("setup")) == 1;
        entity.setSetup(setup);
        if (setup) {
            entity.setNetLimit(cursor.getInt(cursor.getColumnIndex("net_limit")));
            entity.setTraceId(cursor.getString(cursor.getColumnIndex("tid")));
            entity.setPreParams(MapJsonUtil.jsonToMap(cursor.getString(cursor.getColumnIndex("pre_params"))));
            entity.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        }
        return entity;
    }

    /** The network limit rows must not exceed: 1 or 0 for the two usable network types, else -1. */
    public static int getNetworkState() {
        int curType = NetworkUtils.getNetWorkType();
        return curType == 1 ? 1 : curType == 0 ? 0 : -1;
    }

    /** The selection arguments of UPLOAD_SELECTION for the network state now. */
    public static String[] uploadSelectionArgs(int network) {
        return new String[]{String.valueOf(network), String.valueOf(0), String.valueOf(System.currentTimeMillis())};
    }

    /** The upload batch of the module: its configured upload count, never below 100. */
    public static String uploadLimit(String moduleId) {
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig != null && MIN_UPLOAD_BATCH <= moduleConfig.getCacheConfig().getUploadCount()) {
            return String.valueOf(moduleConfig.getCacheConfig().getUploadCount());
        }
        return String.valueOf(MIN_UPLOAD_BATCH);
    }
}

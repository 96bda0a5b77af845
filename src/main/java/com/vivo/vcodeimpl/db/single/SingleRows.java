package com.vivo.vcodeimpl.db.single;

import android.content.ContentValues;
import android.database.Cursor;

import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;

import singledb.SingleRecord;

/**
 * The row form of a single event, shared by the single event stores of the WCDB and SQLCipher
 * engines: the columns written for an event, the event read back from a row, and the selection
 * of the rows ready for upload. The package name is kept in the event_json column.
 */
public final class SingleRows {
    /** Rows allowed on the current network, not marked deleted and past their delay. */
    public static final String UPLOAD_SELECTION = "net_limit <= ? and deleted =? and abs ( ? - event_time ) >= delay_time";
    /** The smallest upload batch. */
    public static final int MIN_UPLOAD_BATCH = 100;

    private SingleRows() {
    }

    public static ContentValues toValues(SingleRecord entity) {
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
        return values;
    }

    /** The event of the cursor's current row; the st column is read only when the table has it. */
    public static SingleRecord fromCursor(Cursor cursor, String moduleId) {
        SingleRecord entity = new SingleRecord();
        entity.setModuleId(moduleId);
        entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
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
        entity.setDelayTime(cursor.getInt(cursor.getColumnIndex("delay_time")));
        return entity;
    }

    /** The network limit rows must not exceed: 1 or 0 for the two usable network types, else -1. */
    public static int getNetworkState() {
        int curType = NetworkUtils.getNetWorkType();
        return curType == 1 ? 1 : curType == 0 ? 0 : -1;
    }

    public static String[] uploadSelectionArgs(int network) {
        return new String[]{String.valueOf(network), String.valueOf(0), String.valueOf(System.currentTimeMillis())};
    }

    /** The upload batch of the module: its trigger upload size, never below 100. */
    public static String uploadLimit(String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config != null && MIN_UPLOAD_BATCH <= config.getModule().getTriggerUpSize()) {
            return String.valueOf(config.getModule().getTriggerUpSize());
        }
        return String.valueOf(MIN_UPLOAD_BATCH);
    }
}

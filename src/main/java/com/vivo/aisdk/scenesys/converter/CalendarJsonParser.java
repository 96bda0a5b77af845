/*
 * Turns a JSON object holding year, month, date, hour, minute and an optional second and timezone
 * into a Calendar, and returns null when the object or any required field is missing. convert only
 * delegates to parseCalendar, so this parser works wherever a JsonConverter is expected.
 */
package com.vivo.aisdk.scenesys.converter;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构建 {@link java.util.Calendar} 对象
 *
 */
public class CalendarJsonParser implements JsonConverter {

    /**
     * Marks a missing field, so a field set explicitly to -1 is also treated as missing.
     */
    private static final int INVALID_VALUE = -1;

    /**
     * 构建 {@link java.util.Calendar}
     */
    public Calendar parseCalendar(JSONObject obj) throws JSONException {
        if (null == obj) {
            return null;
        }

        Calendar calendar = null;
        int year = obj.optInt("year", INVALID_VALUE);
        int month = obj.optInt("month", INVALID_VALUE);
        int day = obj.optInt("date", INVALID_VALUE);
        int hour = obj.optInt("hour", INVALID_VALUE);
        int minute = obj.optInt("minute", INVALID_VALUE);
        int second = obj.optInt("second", INVALID_VALUE);
        String timezone = obj.optString("timezone");

        // year,month,day,hour,minute必须存在，任意缺少都保持calendar为null
        if (year != INVALID_VALUE && month != INVALID_VALUE && day != INVALID_VALUE && hour != INVALID_VALUE && minute != INVALID_VALUE) {
            // An empty or missing timezone falls back to the device's default ID, and
            // TimeZone.getTimeZone returns GMT for an ID it does not recognize.
            calendar = Calendar.getInstance(TimeZone.getTimeZone(TextUtils.isEmpty(timezone) ? TimeZone.getDefault().getID() : timezone));
            calendar.set(Calendar.YEAR, year);
            // The value is stored as given, and Calendar.MONTH counts from 0, so a JSON month of 3
            // gives April.
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            // A missing second becomes 0, but milliseconds keep the current time's value from
            // getInstance.
            calendar.set(Calendar.SECOND, second == INVALID_VALUE ? 0 : second);
        }

        return calendar;
    }

    @Override
    public Object convert(JSONObject obj) throws JSONException {
        return parseCalendar(obj);
    }
}

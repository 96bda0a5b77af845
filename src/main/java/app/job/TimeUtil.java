/*
 * Calendar helpers in the default time zone: the hour of day of a timestamp, and the same day's
 * timestamp at a given hour, or hour and minute, with seconds and milliseconds zeroed.
 */
package app.job;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtil {

    public static int getHourOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static long getTimeOfDay(long time, int hour) {
        return timeAtHourMinute(time, hour, 0);
    }

    /**
     * Keeps the date of the given time; for example a mid-afternoon timestamp with hour 9 and
     * minute 30 gives 09:30:00.000 on that same day.
     */
    public static long timeAtHourMinute(long time, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * A new formatter is built on each call, since a SimpleDateFormat is not thread-safe to share.
     */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }
}

package app.util3;

import android.content.Intent;

import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import log2.Logger;

/**
 * Small helpers of the model code: quiet closing, null-safe comparisons, SQL IN clauses and
 * date tags.
 */
public final class CommonUtils2 {
    private static final String TAG = "Launcher.CommonUtils2";

    private CommonUtils2() {
    }

    /**
     * A null closeable is ignored, and any exception from close is logged at debug level and
     * swallowed, never rethrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Logger.debug(TAG, "closeQuietly: " + e);
            }
        }
    }

    public static boolean equalsNullable(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** Two intents are the same when both are null or Intent.filterEquals holds. */
    public static boolean isSameIntent(Intent a, Intent b) {
        // When either intent is null, they match only if both are null.
        if (a == null || b == null) {
            return a == b;
        }
        return a.filterEquals(b);
    }

    /** "column IN (1,2,3)" for the given ids. */
    public static String toInClause(String column, Collection<?> values) {
        // Values are appended through their string form without quotes, so they must be plain
        // numbers; an empty collection yields "column IN ()".
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        boolean first = true;
        for (Object value : values) {
            if (!first) {
                sb.append(',');
            }
            sb.append(value);
            first = false;
        }
        return sb.append(')').toString();
    }

    /** Date tag "yyyyMMdd" of today plus the given number of days. */
    public static String formatTimeTag(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over month and year boundaries, so the last day of a year
        // plus one gives the first day of the next.
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
        // Locale.US keeps the digits ASCII whatever the device locale; the day itself follows the
        // default time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(calendar.getTimeInMillis()));
    }
}

/*
 * Counts calls per tag over a sliding one-second window and reports when a tag reaches a
 * caller-given threshold. A single shared instance is created by the nested holder class.
 */
package app.logging;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FrequencyLimiter {
    public final Map<String, TimestampWindow> counters = new ConcurrentHashMap<>();

    public static FrequencyLimiter getInstance() {
        return FrequencyLimiter.RateLimiterHolder.getInstance();
    }

    // 返回1表示放行，-1表示标签为空，-2表示速率超限
    public int checkAndRecord(final String tag, final int threshold) {
        if (TextUtils.isEmpty(tag)) {
            return -1;
        }
        TimestampWindow timestampWindow = counters.get(tag);
        if (timestampWindow == null) {
            timestampWindow = new TimestampWindow();
        }
        timestampWindow.record();
        counters.put(tag, timestampWindow);
        // The count includes the call just recorded, and rejected calls are recorded too: with
        // threshold 3, the first two calls within a second return 1 and the third returns -2.
        if (timestampWindow.count() >= threshold) {
            return -2;
        }
        return 1;
    }

    public static class RateLimiterHolder {
        public static final FrequencyLimiter INSTANCE = new FrequencyLimiter();

        public static FrequencyLimiter getInstance() {
            return FrequencyLimiter.RateLimiterHolder.INSTANCE;
        }
    }
}

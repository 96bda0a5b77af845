/*
 * Decides whether a log line for a tag may be printed, allowing fewer than 299 per tag within any
 * one second. Each tag has its own TimestampWindow in a concurrent map, and one shared instance
 * comes from the nested holder class.
 */
package app.logging;

import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogThrottle {

    public static final String TAG = RuleUtil.genTag(LogThrottle.class);

    public final Map<String, TimestampWindow> counters = new ConcurrentHashMap<>();

    public static LogThrottle getInstance() {
        return FrequencyHolder.getInstance();
    }

    /**
     * 控制日志输出的频率，每秒只允许输出指定数量的日志，超出阈值时会暂停输出。
     *
     * @param tag 日志标签。
     * @return 如果允许输出日志，则返回 true；否则返回 false。
     */
    public boolean allowLog(final String tag) {
        if (TextUtils.isEmpty(tag)) {
            // Lines with no tag are never throttled.
            return true;
        }
        Object obj = counters.get(tag);
        TimestampWindow timestampWindow = null;
        if (obj == null) {
            timestampWindow = new TimestampWindow();
        } else if (obj instanceof TimestampWindow) {
            timestampWindow = (TimestampWindow) obj;
        } else {
            return true;
        }
        timestampWindow.record();
        counters.put(tag, timestampWindow);
        // Refused calls are still recorded, so while the rate stays high the count stays at or
        // above 299. The pause notice is logged only when the count equals 299, which means once
        // per burst rather than on every refused line.
        if (timestampWindow.count() >= 299) {
            if (timestampWindow.count() == 299) {
                LogUtil.i(TAG, "TAG:" + tag + " Log printing has reached 300 lines per second. so pause!!!");
            }
            return false;
        }
        return true;
    }

    public static class FrequencyHolder {
        public static final LogThrottle INSTANCE = new LogThrottle();

        public static LogThrottle getInstance() {
            return FrequencyHolder.INSTANCE;
        }
    }
}

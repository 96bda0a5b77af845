/*
 * Keeps per-key integer counts in maps supplied by the caller. Increment, read and decrement all
 * run under one static lock, so a read-modify-write on the same map cannot interleave with
 * another.
 */
package app.cache.util;

import android.text.TextUtils;

import java.util.Map;

public class CounterUtil {
    /**
     * This one lock is shared by every map passed in, so calls on unrelated maps still wait on
     * each other.
     */
    public static final Object LOCK = new Object();

    public static void increment(Map<String, Integer> counter, String key) {
        // Null or empty keys are ignored here and in both other methods, and getCount reports 0
        // for them.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (LOCK) {
            Integer count = counter.get(key);
            if (count == null) {
                counter.put(key, 1);
            } else {
                counter.put(key, count + 1);
            }
        }
    }

    public static int getCount(Map<String, Integer> counter, String key) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        synchronized (LOCK) {
            Integer count = counter.get(key);
            if (count == null) {
                return 0;
            } else {
                return count;
            }
        }
    }

    public static void decrement(Map<String, Integer> counter, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (LOCK) {
            Integer count = counter.get(key);
            if (count != null) {
                // The count floors at zero, so decrementing a key already at 0 leaves 0. An absent
                // key is never created by a decrement.
                counter.put(key, Math.max(count - 1, 0));
            }
        }
    }
}

/*
 * Keeps the times of recent events and drops those more than one second older than the newest.
 * record appends and prunes under the lock, and count reads the size under the same lock.
 */
package app.logging;

import android.os.SystemClock;

import app.cache.util.ParamUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TimestampWindow {
    public final List<Long> timestamps = new ArrayList<>();
    public final Object lock = new Object();

    public void record() {
        // elapsedRealtime only increases, so the list stays in ascending order and prune can stop
        // at the first recent entry.
        long current = SystemClock.elapsedRealtime();
        synchronized (lock) {
            timestamps.add(current);
            prune(current);
        }
    }

    /**
     * Called only from record while the lock is held; it takes no lock itself.
     */
    public final void prune(final long current) {
        if (ParamUtil.isCollectionEmpty(timestamps)) {
            return;
        }
        Iterator<Long> iterator = timestamps.iterator();
        while (iterator.hasNext()) {
            Object timestampObj = iterator.next();
            if (timestampObj == null) {
                iterator.remove();
            } else if (timestampObj instanceof Long) {
                long interval = Math.abs(current - (Long) timestampObj);
                // With current at 5000, an entry at 3900 is removed, while one at 4000 is kept
                // because 1000 is not above the limit.
                if (interval > 1000) {
                    iterator.remove();
                } else {
                    break;
                }
            }
        }
    }

    public int count() {
        synchronized (lock) {
            return timestamps.size();
        }
    }
}

/*
 * Keeps one process-wide map from request id to a result stamped with its creation time, and
 * remembers the last id recorded. recordResult stores the entry and updates lastId. It then posts
 * trimExpired to the HeavyWorker handler, so sweeps run on that handler's thread and not on the
 * caller's. trimExpired uses lastTimestamp as a throttle, so most posts return at once.
 */
package app.suggest.util;

import android.text.TextUtils;

import app.launcher.util.HeavyWorker;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import log2.Logger;

public class RequestResultRecorder {
    private static final long ONE_HOUR = 3600000L;
    private static final int TWO_MINUTES = 120000;
    public static volatile RequestResultRecorder instance = null;
    public volatile ConcurrentHashMap<String, RecordedResult> results = null;
    public volatile String lastId = "";
    public volatile long lastTimestamp = 0;

    public static class RecordedResult {
        public long timestamp;
        public Object result;

        public RecordedResult(Object result) {
            this.timestamp = System.currentTimeMillis();
            this.result = result;
        }

        public long getTimestamp() {
            return this.timestamp;
        }
    }

    public RequestResultRecorder() {
        this.results = new ConcurrentHashMap();
    }

    public static RequestResultRecorder getInstance() {
        // Double-checked locking: the fast path skips the lock once instance is set, and the
        // volatile field makes the constructed object visible to other threads.
        if (instance != null) {
            return instance;
        }
        synchronized (RequestResultRecorder.class) {
            if (instance == null) {
                instance = new RequestResultRecorder();
            }
        }
        return instance;
    }

    public String getLastId() {
        return this.lastId;
    }

    public long getTimestamp(String id) {
        // An id that was never recorded, or has already been trimmed, gives 0.
        RecordedResult e = this.results.get(id);
        if (e == null) {
            return 0;
        }
        return e.getTimestamp();
    }

    // Runs at most once an hour and drops entries older than two minutes (or with a future timestamp).
    public final void trimExpired() {
        // The first call only starts the clock and does not trim. Example: a record at minute 0
        // starts the clock, a record at minute 30 returns early, and a record at minute 61 sweeps,
        // keeping only entries from the last two minutes.
        if (lastTimestamp == 0) {
            lastTimestamp = System.currentTimeMillis();
        } else {
            long now = System.currentTimeMillis();
            if (now - lastTimestamp < ONE_HOUR) {
                return;
            }
            // ConcurrentHashMap key iterators are weakly consistent, so removing keys during the
            // loop does not throw, and concurrent puts may or may not be seen.
            Iterator<String> it = results.keySet().iterator();

            while (it.hasNext()) {
                String key = it.next();
                RecordedResult rcd = results.get(key);
                // An entry survives only if its age is between 0 and 120000 ms inclusive.
                if (rcd != null && ((now - rcd.getTimestamp() <= TWO_MINUTES)
                        && (now - rcd.getTimestamp() >= 0))) {
                    continue;
                }
                results.remove(key);
            }
            lastTimestamp = now;
        }
    }

    public void recordResult(String id, Object result) {
        // Null or empty ids are ignored, so neither the map nor lastId changes.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        results.put(id, new RecordedResult(result));
        lastId = id;
        Logger.debug("RequestResultRecorder", "recordResult: id = " + id + " ,timestamp = " + getTimestamp(id));
        // The sweep is queued after the put, so the new entry is inside the two-minute window when
        // the sweep checks it.
        HeavyWorker.getHandler().post(new Runnable() {
            @Override
            public void run() {
                trimExpired();
            }
        });
    }
}

package stat;

import android.util.SparseIntArray;

import log2.Logger;

/**
 * Counts launcher statistics events by id (the launcher reports event 3 when loading finishes).
 */
public class StatisticsManager {
    private static final StatisticsManager INSTANCE = new StatisticsManager();

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    private final SparseIntArray counts = new SparseIntArray();

    public synchronized void report(int event) {
        // SparseIntArray.get gives 0 for an unseen event, so its first report stores 1.
        counts.put(event, counts.get(event) + 1);
        Logger.debug("Launcher.StatisticsManager", "report " + event + " count " + counts.get(event));
    }

    public synchronized int getCount(int event) {
        // 0 for an event never reported.
        return counts.get(event);
    }
}

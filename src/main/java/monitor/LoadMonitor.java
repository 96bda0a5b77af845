package monitor;

import android.content.Context;
import android.os.SystemClock;

import java.util.LinkedHashMap;

import log2.Logger;

/**
 * Records when each stage of the launcher's load is reached, measured from the monitor's
 * creation, and logs it.
 */
public class LoadMonitor {
    private static final String TAG = "Launcher.LoadMonitor";
    private static volatile LoadMonitor sInstance;

    /**
     * Times are uptime millis since this instance was created, so the first getInstance call is
     * time zero for every stage.
     */
    private final long startTime = SystemClock.uptimeMillis();
    private final LinkedHashMap<String, Long> stages = new LinkedHashMap<>();

    private LoadMonitor(Context context) {
    }

    public static LoadMonitor getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LoadMonitor.class) {
                if (sInstance == null) {
                    sInstance = new LoadMonitor(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public synchronized void report(String stage) {
        long elapsed = SystemClock.uptimeMillis() - startTime;
        // Reporting a stage again replaces its time but keeps its first position in the insertion
        // order.
        stages.put(stage, elapsed);
        Logger.info(TAG, "report " + stage + " at " + elapsed + "ms");
    }
}

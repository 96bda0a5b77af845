package sync;

import android.content.Context;
import android.content.SharedPreferences;

import log2.Logger;

/**
 * Marks when the launcher's data was last synced; the launcher syncs once loading has finished.
 */
public class DataSyncManager {
    private static volatile DataSyncManager sInstance;
    private final SharedPreferences prefs;

    private DataSyncManager(Context context) {
        prefs = context.getSharedPreferences("launcher_data_sync", Context.MODE_PRIVATE);
    }

    public static DataSyncManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DataSyncManager.class) {
                if (sInstance == null) {
                    sInstance = new DataSyncManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public void sync() {
        long now = System.currentTimeMillis();
        prefs.edit().putLong("last_sync_time", now).apply();
        Logger.debug("Launcher.DataSyncManager", "sync at " + now);
    }

    public long getLastSyncTime() {
        return prefs.getLong("last_sync_time", 0L);
    }
}

package appupdate;

import java.util.concurrent.ConcurrentHashMap;

import log2.Logger;

/**
 * Last update state of each package the app store is updating, as its "updating packages"
 * broadcast reports it.
 */
public class AppUpdateTracker {
    private static final String TAG = "AppUpdateTracker";
    private static final AppUpdateTracker INSTANCE = new AppUpdateTracker();

    private final ConcurrentHashMap<String, Integer> statuses = new ConcurrentHashMap<>();

    public static AppUpdateTracker getInstance() {
        return INSTANCE;
    }

    public void updateStatus(String packageName, int status) {
        statuses.put(packageName, status);
        Logger.debug(TAG, "updateStatus " + packageName + " -> " + status + ", updating "
                + statuses.size());
    }
}

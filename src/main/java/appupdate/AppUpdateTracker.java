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

    /**
     * Concurrent map because broadcasts write it while the loader and UI threads read it. It takes
     * no null keys, so updateStatus needs a non-null package name.
     */
    private final ConcurrentHashMap<String, Integer> statuses = new ConcurrentHashMap<>();

    public static AppUpdateTracker getInstance() {
        return INSTANCE;
    }

    /**
     * The home screen has loaded for the first time: the updates reported before it had icons
     * are logged, so they can be matched with the icons just bound.
     */
    public void onFirstLoadingFinished() {
        Logger.debug(TAG, "onFirstLoadingFinished, updating packages " + statuses);
    }

    public void updateStatus(String packageName, int status) {
        // Only the latest status of each package is kept; a later report replaces an earlier one.
        statuses.put(packageName, status);
        Logger.debug(TAG, "updateStatus " + packageName + " -> " + status + ", updating "
                + statuses.size());
    }

    /**
     * The package is being updated: its last reported status is not 0 (0 reports the update done).
     */
    public boolean isUpdating(String packageName) {
        // Guarded because the concurrent map would throw on a null key.
        if (packageName == null) {
            return false;
        }
        Integer status = statuses.get(packageName);
        // An unknown package counts as not updating. So does a package whose last report is 0.
        return status != null && status != 0;
    }
}

package app.data;

import app.util3.ComponentUserKey;
import log2.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the global all-apps drawer (QuadeTix) has loaded: the apps of the last load in their load
 * order and the version of the app list they were read from, so that a load of an older list
 * does not overwrite a newer one. Released when the drawer is destroyed.
 */
public final class DrawerDataManager {
    private static final String TAG = "DrawerDataManager";

    private static volatile DrawerDataManager instance;

    private final List<ComponentUserKey> loadedApps = new ArrayList<>();
    /**
     * -1 means nothing is loaded, so after release a load of any version of 0 or more is taken.
     */
    private long loadedVersion = -1L;

    private DrawerDataManager() {
    }

    public static DrawerDataManager getInstance() {
        if (instance == null) {
            synchronized (DrawerDataManager.class) {
                if (instance == null) {
                    instance = new DrawerDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Records the apps of a finished load read from list version; a load older than the one held
     * is ignored. Returns whether it was taken.
     */
    public synchronized boolean setLoadedApps(List<ComponentUserKey> apps, long version) {
        // Only an older version is refused. The same version replaces the held apps, as when
        // version 5 is reloaded over 5.
        if (version < loadedVersion) {
            Logger.d(TAG, "setLoadedApps ignore version " + version + " < " + loadedVersion);
            return false;
        }
        loadedApps.clear();
        if (apps != null) {
            loadedApps.addAll(apps);
        }
        loadedVersion = version;
        return true;
    }

    public synchronized List<ComponentUserKey> getLoadedApps() {
        // A snapshot: later loads do not change a list already handed out, and callers cannot
        // change the held one.
        return Collections.unmodifiableList(new ArrayList<>(loadedApps));
    }

    public synchronized boolean isLoaded() {
        // A load taken with a negative version still reads as not loaded.
        return loadedVersion >= 0;
    }

    public synchronized void release() {
        Logger.d(TAG, "release " + loadedApps.size() + " apps, version " + loadedVersion);
        loadedApps.clear();
        loadedVersion = -1L;
    }
}

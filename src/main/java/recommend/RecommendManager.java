package recommend;

import log2.Logger;

/**
 * App recommendations of the launcher; started once the first load is done, on a worker thread.
 */
public class RecommendManager {
    private static final RecommendManager INSTANCE = new RecommendManager();

    public static RecommendManager getInstance() {
        return INSTANCE;
    }

    private volatile boolean initialized;

    /**
     * Later calls return at once; only the first marks the manager initialized and logs.
     */
    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        Logger.info("Launcher.RecommendManager", "init");
    }

    public boolean isInitialized() {
        return initialized;
    }
}

package appconfig;

/**
 * State of the app configuration that the load manager holds: whether it has been loaded since the
 * last reset.
 */
public class AppConfigState {
    /**
     * Volatile so that a load or reset on one thread is seen by readers on any other thread.
     */
    private volatile boolean mLoaded;

    public void load() {
        mLoaded = true;
    }

    public void reset() {
        mLoaded = false;
    }

    public boolean isLoaded() {
        return mLoaded;
    }
}

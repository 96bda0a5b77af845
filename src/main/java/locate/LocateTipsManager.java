package locate;

/**
 * Whether the app-locate tips are showing: shown when the launcher locates an app, dismissed when the launcher leaves.
 */
public class LocateTipsManager {
    private static final LocateTipsManager INSTANCE = new LocateTipsManager();

    public static LocateTipsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Volatile so a show or dismiss on one thread is seen by isShowing on another.
     */
    private volatile boolean showing;

    public void show() {
        showing = true;
    }

    public void dismiss() {
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }
}

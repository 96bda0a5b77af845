package interaction;

import android.os.SystemClock;

/**
 * Time of the user's last touch in the global widget drawer.
 */
public class InteractionTracker {
    private static final InteractionTracker INSTANCE = new InteractionTracker();

    /**
     * 0 means no touch has been recorded since the process started.
     */
    private volatile long lastInteractionTime = 0L;

    public static InteractionTracker getInstance() {
        return INSTANCE;
    }

    public void notifyInteraction() {
        // uptimeMillis stops during deep sleep, so compare this only with uptimeMillis, not
        // wall-clock time.
        lastInteractionTime = SystemClock.uptimeMillis();
    }
}

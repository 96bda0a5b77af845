package anim;

import android.os.SystemClock;

import log2.Logger;

/**
 * Statistics of the unlock fly-out: whether it runs, whether it was finished early, and how many
 * runs ended and when the last one did.
 */
public class AnimStatsManager {
    private static final String TAG = "AnimStatsManager";
    private static final AnimStatsManager INSTANCE = new AnimStatsManager();

    private boolean animRunning = false;
    private boolean finishedEarly = false;
    private int endCount = 0;
    private long lastEndTime = 0L;

    public static AnimStatsManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setAnimRunning(boolean running) {
        animRunning = running;
        if (running) {
            // A new run clears the early-finish flag, so it describes only the current run.
            finishedEarly = false;
        }
    }

    /**
     * Set when the launcher finishes the animation before it ends by itself.
     */
    public synchronized void setFinishState(boolean finished) {
        // recordAnimEnd does not clear it; it holds until the next run starts or it is set again.
        finishedEarly = finished;
    }

    public synchronized void recordAnimEnd() {
        endCount++;
        // Milliseconds since boot, not counting deep sleep; not a wall-clock time.
        lastEndTime = SystemClock.uptimeMillis();
        Logger.debug(TAG, "recordAnimEnd count=" + endCount + ", finishedEarly=" + finishedEarly
                + ", running=" + animRunning + ", at " + lastEndTime);
    }
}

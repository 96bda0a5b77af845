package behavior;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.anim.FakeAnimDrawer;
import log2.Logger;

/**
 * Schedules the refresh of behaviour (status) icons of dynamic apps. Apps whose status changes
 * in bursts (dialer, messages) hold the refresh back for a while with {@link #delayUpdate}.
 */
public final class BehaviorIconHelper {
    private static final String TAG = "BehaviorIconHelper";

    /**
     * Refreshes are always posted to the main thread, whichever thread calls.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /** Uptime before which status icon refreshes are held back. */
    private static long sHoldUntil = 0L;

    private BehaviorIconHelper() {
    }

    /** Holds status icon refreshes back for the given number of milliseconds from now. */
    public static void delayUpdate(long delayMs) {
        // max so that a shorter delay never cuts short a longer hold already set.
        sHoldUntil = Math.max(sHoldUntil, SystemClock.uptimeMillis() + delayMs);
    }

    /**
     * Called when a grid holds no behaviour icon of the package: refreshes the package's status
     * icons through {@link FakeAnimDrawer#updateStatusIcon}, after any hold set by delayUpdate.
     */
    public static void onNoBehaviorIcon(final String packageName, final String callName) {
        if (packageName == null) {
            return;
        }
        // The wait is fixed when the refresh is posted. A delayUpdate made after this call does
        // not move a refresh already queued.
        long wait = sHoldUntil - SystemClock.uptimeMillis();
        Logger.d(TAG, "onNoBehaviorIcon " + packageName + " from " + callName + " wait=" + wait);
        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                FakeAnimDrawer.updateStatusIcon(packageName, callName);
            }
        };
        // A hold that has passed gives a wait of zero or less, so the refresh is posted at once.
        if (wait > 0) {
            sHandler.postDelayed(refresh, wait);
        } else {
            sHandler.post(refresh);
        }
    }
}

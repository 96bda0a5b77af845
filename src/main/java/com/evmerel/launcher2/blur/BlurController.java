package com.evmerel.launcher2.blur;

import app.perf.VperfHelper;

/**
 * Holds the device's performance lock while the search page blurs and animates: start takes the
 * lock for a time with the platform's lock parameters, stop lets it go early.
 */
public class BlurController {
    private VperfHelper perf;
    private boolean held;

    /** Takes the performance lock for duration ms with the given lock parameters. */
    public void start(int duration, int... params) {
        if (perf == null) {
            perf = new VperfHelper();
        }
        perf.perfLockAcquireAsync(duration, params);
        held = true;
    }

    /** Lets the lock go, if start took it. */
    public void stop() {
        if (held && perf != null) {
            perf.releasePerfLock();
        }
        held = false;
    }
}

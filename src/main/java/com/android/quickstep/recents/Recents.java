package com.android.quickstep.recents;

import log2.Logger;

/**
 * Log switches of the recents code.
 */
public final class Recents {
    /** Logs the loading of the recent tasks and their icons. */
    public static final boolean LOG_DEBUG = Logger.isLoggable;
    /** Logs the pairing of split screen tasks. */
    public static final boolean LOG_DEBUG_PAIR_TASK = Logger.isLoggable;

    /**
     * No instances; only the constants are used.
     */
    private Recents() {
    }
}

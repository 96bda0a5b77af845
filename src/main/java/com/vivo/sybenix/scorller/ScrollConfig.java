package com.vivo.sybenix.scorller;

/**
 * Tuning of ReboundOverScroller's fling: the flywheel (consecutive flings in one direction add up)
 * and the velocity cap. Velocities are in pixels per second.
 */
public final class ScrollConfig {

    /** Longest gap in ms between two flings for the second to count as a flywheel continuation. */
    public static long frameDelayMs = 500;

    /** The velocity left from the previous fling must exceed this for the flywheel to add it. */
    public static int initialDurationMs = 2000;

    /** The new fling's own velocity must exceed this for the flywheel to add the leftover. */
    public static int longDurationMs = 2000;

    /** Scale of the 8th consecutive flywheel fling. */
    public static float lowRatio = 1.2f;

    /** Scale of the 9th to 13th consecutive flywheel flings. */
    public static float highRatio = 1.4f;

    /** The fling velocity cap, the flywheel's maximum. */
    public static int maxDurationMs = 30000;

    /**
     * Never instantiated. The public mutable fields are shared, so a change applies to every
     * scroller in the process.
     */
    private ScrollConfig() {
    }
}

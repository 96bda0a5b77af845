package com.vivo.vcodeimpl.event.quality;

/**
 * A set of quality counters that one code selects from.
 */
public interface IIncrementation {

    /**
     * Adds delta to the counter that type selects.
     *
     * @return false when the type selects no counter, so the caller knows nothing changed
     */
    boolean onIncrease(int type, long delta);
}

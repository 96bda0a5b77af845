package com.vivo.vcodeimpl.event.quality;

/**
 * Per-id quality counters: each code selects a map from id to count.
 */
public interface IIncrementationDetail {

    /**
     * Adds one to each id's count in the map that code selects.
     *
     * @return false when the code selects no map
     */
    boolean onIncrease(int code, String[] ids);
}

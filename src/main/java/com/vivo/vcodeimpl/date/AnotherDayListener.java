package com.vivo.vcodeimpl.date;

/**
 * Told when the date changes, so daily counters and caches can start over.
 */
public interface AnotherDayListener {

    /**
     * @param day the new day, as AnotherDayManager formats it
     */
    void onAnotherDay(String day);
}

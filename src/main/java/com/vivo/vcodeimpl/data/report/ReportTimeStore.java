package com.vivo.vcodeimpl.data.report;

import java.util.concurrent.atomic.AtomicLong;

/**
 * When the periodic exception report last completed in this process, in wall-clock millis; 0
 * means it has not run yet.
 */
public final class ReportTimeStore {

    /**
     * Atomic, so any thread can read or set it without taking a lock.
     */
    public static final AtomicLong reportTime = new AtomicLong(0);

    private ReportTimeStore() {
    }
}

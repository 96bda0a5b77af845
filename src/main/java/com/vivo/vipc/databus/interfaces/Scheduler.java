package com.vivo.vipc.databus.interfaces;

import java.util.concurrent.Executor;

/** Where the data bus runs its work: io() for storage and binder calls, calculate() for timers. */
public interface Scheduler {
    /**
     * Schedulers backs this with a cached pool that grows with demand.
     */
    Executor io();

    /**
     * Schedulers backs this with one thread, so timer tasks run in order.
     */
    Executor calculate();
}

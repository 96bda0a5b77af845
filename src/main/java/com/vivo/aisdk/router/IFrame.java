package com.vivo.aisdk.router;

/**
 * The api surface of one AI module (scene system, awareness, cv, nlp, nmt) that
 * AISdkManager.useXxx() hands out; callers cast it to the module's frame.
 */
public interface IFrame {
    /** Drops the module's pending requests. */
    void clearTasks();
}

package com.vivo.sybenix.scorller;

/**
 * Driven by ReboundOverScroller on each spring integration: start while the scroll is still
 * running (the owner reads the new offsets and redraws), stop once when it has come to rest.
 */
public interface Flinger {

    void start();

    /**
     * Called once the scroll has come to rest, after the last start.
     */
    void stop();
}

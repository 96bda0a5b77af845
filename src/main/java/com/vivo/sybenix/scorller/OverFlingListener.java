package com.vivo.sybenix.scorller;

/**
 * Told by an axis of ReboundOverScroller when a fling runs past its range, just before the
 * spring-back starts.
 */
public interface OverFlingListener {

    void tick();
}

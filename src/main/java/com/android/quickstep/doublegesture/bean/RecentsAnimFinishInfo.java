/*
 * Immutable result of a finished recents animation: whether it ended in recents, and a mode.
 */
package com.android.quickstep.doublegesture.bean;

public class RecentsAnimFinishInfo  {
    public final boolean toRecents;
    public final int mode;

    public RecentsAnimFinishInfo(boolean toRecents, int mode) {
        this.toRecents = toRecents;
        this.mode = mode;
    }
}

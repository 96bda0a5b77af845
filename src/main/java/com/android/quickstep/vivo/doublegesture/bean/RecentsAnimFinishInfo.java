/*
 * Immutable pair sent with a recents-finish event: whether it ended in recents, plus a mode.
 */
package com.android.quickstep.vivo.doublegesture.bean;

public class RecentsAnimFinishInfo {
    public final boolean toRecents;
    public final int mode;

    public RecentsAnimFinishInfo(boolean toRecents, int mode) {
        this.toRecents = toRecents;
        this.mode = mode;
    }
}

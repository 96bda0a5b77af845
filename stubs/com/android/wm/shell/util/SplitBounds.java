/*
 * Stand-in for com.android.wm.shell.util.SplitBounds from the platform's window manager shell
 * library (in SystemUI; served by no registry): the bounds of the two tasks of a split-screen
 * pair.
 */
package com.android.wm.shell.util;

import android.graphics.Rect;

public class SplitBounds {

    public final Rect leftTopBounds;
    public final Rect rightBottomBounds;
    public final int leftTopTaskId;
    public final int rightBottomTaskId;

    public SplitBounds(Rect leftTopBounds, Rect rightBottomBounds, int leftTopTaskId,
            int rightBottomTaskId) {
        this.leftTopBounds = leftTopBounds;
        this.rightBottomBounds = rightBottomBounds;
        this.leftTopTaskId = leftTopTaskId;
        this.rightBottomTaskId = rightBottomTaskId;
    }
}

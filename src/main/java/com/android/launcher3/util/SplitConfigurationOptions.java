package com.android.launcher3.util;

import android.graphics.Rect;

/**
 * Values that describe a split-screen pair of tasks.
 */
public final class SplitConfigurationOptions {

    /**
     * The bounds of the two tasks of a split pair, the divider between them, and which task is
     * on which side.
     */
    public static class StagedSplitBounds {
        public final Rect leftTopBounds;
        public final Rect rightBottomBounds;
        /** The gap between the two tasks. */
        public final Rect visualDividerBounds;
        /** True when the tasks lie one above the other, false when side by side. */
        public final boolean appsStackedVertically;
        public final int leftTopTaskId;
        public final int rightBottomTaskId;

        public StagedSplitBounds(Rect leftTopBounds, Rect rightBottomBounds, int leftTopTaskId,
                int rightBottomTaskId) {
            // The rects are kept as given, not copied.
            this.leftTopBounds = leftTopBounds;
            this.rightBottomBounds = rightBottomBounds;
            this.leftTopTaskId = leftTopTaskId;
            this.rightBottomTaskId = rightBottomTaskId;
            // Stacked when the second task starts lower than the first. For example,
            // (0,0,1080,1000) and (0,1040,1080,2200) give the divider (0,1000,1080,1040), spanning
            // the first task's width.
            if (rightBottomBounds.top > leftTopBounds.top) {
                visualDividerBounds = new Rect(leftTopBounds.left, leftTopBounds.bottom,
                        leftTopBounds.right, rightBottomBounds.top);
                appsStackedVertically = true;
            } else {
                // Side by side: the gap between the first task's right edge and the second's left
                // edge, at the first task's height. For example, (0,0,1000,1080) and
                // (1040,0,2200,1080) give (1000,0,1040,1080).
                visualDividerBounds = new Rect(leftTopBounds.right, leftTopBounds.top,
                        rightBottomBounds.left, leftTopBounds.bottom);
                appsStackedVertically = false;
            }
        }

        @Override
        public String toString() {
            return "LeftTop: " + leftTopBounds + ", taskId: " + leftTopTaskId + "\n"
                    + "RightBottom: " + rightBottomBounds + ", taskId: " + rightBottomTaskId + "\n"
                    + "Divider: " + visualDividerBounds + "\n"
                    + "AppsVertical? " + appsStackedVertically;
        }
    }
}

/*
 * Mutable pair of integer scroll limits, min and max, returned by
 * ITaskStackLayoutAlgorithm.update.
 */
package com.android.quickstep.recents.layoutalg;

/**
 * 最小滚动值和最大滚动值
 */
public class ScrollRange {
    public int min;
    public int max;

    @Override
    public String toString() {
        return "ScrollRange{" +
                "min=" + min +
                ", max=" + max +
                '}';
    }
}

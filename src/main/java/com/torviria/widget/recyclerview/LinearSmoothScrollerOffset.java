/*
 * Lets VRecyclerView scroll a target position into view with an extra pixel offset: callers set
 * offset and reverseLayout, then hand the scroller to the layout manager, which calls the
 * overrides below while scrolling.
 */
package com.torviria.widget.recyclerview;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearSmoothScroller;

import com.torviria.core.utils.VDisplayUtils;

/**
 * RecyclerView.SmoothScroller 可以将目标 item 滚动到任意期望的位置，默认情况下目标 item 只会滚动到可视区域内。LinearSmoothScroller 是 RecyclerView 提供的一个默认实现类。
 * 本类在计算滚动距离时减去设置的偏移量
 */
public class LinearSmoothScrollerOffset extends LinearSmoothScroller {
    public int offset;

    public boolean reverseLayout;

    public LinearSmoothScrollerOffset(Context context) {
        super(context);
    }

    /**
     * 设置偏移量，计算滚动距离时减去该值
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * 设置布局是否反转
     */
    public void setReverseLayout(boolean reverseLayout) {
        this.reverseLayout = reverseLayout;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Example with start snapping: a view starting at 500 in a box starting at 0 gives -500
        // from super; an offset of 100 makes it -600, so the view stops 100 px past the box start.
        int dtToFit = super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
        dtToFit = dtToFit - offset;
        return dtToFit;
    }

    @Override
    public int getHorizontalSnapPreference() {
        if (mTargetVector != null&&mTargetVector.y!=0) {
            return (mTargetVector.y > 0) ? SNAP_TO_END : SNAP_TO_START;
        } else {
            return VDisplayUtils.isRtl() ? SNAP_TO_END : SNAP_TO_START;
        }
    }

    @Override
    public int getVerticalSnapPreference() {
        if (mTargetVector != null&&mTargetVector.x!=0) {
            return (mTargetVector.x > 0) ? SNAP_TO_END : SNAP_TO_START;
        } else {
            return reverseLayout ? SNAP_TO_END : SNAP_TO_START;
        }
    }
}

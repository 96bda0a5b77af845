/*
 * Lays out cover previews in one horizontal row of fixed-width items and records a scroll offset
 * for the first item of each page. Page size comes from itemCountPerPage, while the centering and
 * RTL correction work in groups of four. The offsets, page count, pending page and last page feed
 * the paging logic of VSLinearPagedView, and each layout pass ends by selecting the next page.
 */
package com.evmerel.fenvatec.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.util.DeviceUtils2;

/**
 * 封面预览滑动视图
 */
public class VSCoverPreviewPagedView extends VSLinearPagedView {

    public VSCoverPreviewPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VSCoverPreviewPagedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }

        if (itemCountPerPage <= 0) {
            throw new IllegalArgumentException("mItemCountPerPage must > 0 !");
        }

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        // Pages hold at most itemCountPerPage items; the spare space below counts empty slots in
        // the last group of four, so 6 children leave 6 % 4 = 2, each worth the preview width plus
        // itemGap.
        int pageItemCount = Math.min(itemCountPerPage, childCount);

        //剩余空间
        int remainSpace = (childCount % 4) == 0 ? 0 : 4 - childCount % 4;
        // 不满一页的间隔宽度
        int replenishSize = remainSpace * (getResources().getDimensionPixelSize(R.dimen.cover_preview_width) + itemGap);
        int layoutTop = getPaddingTop();
        int layoutHeight = measuredHeight - getPaddingBottom();
        // Items chain left to right from half a page before zero; with pageWidth 1000, itemGap 20
        // and width 200, the first spans -480 to -280 and the second starts at -260.
        int layoutLastRight = pageWidth * -1 / 2;
        if (pageOffsets == null || childCount != lastChildCount) {
            // Ceiling division, so 10 children at 4 per page give 3 pages; the array is rebuilt
            // only when it is missing or the child count changed.
            pageCount = (childCount / pageItemCount) + ((childCount % pageItemCount == 0) ? 0 : 1);
            pageOffsets = new int[pageCount];
        }

        for (int i = 0; i < childCount; ++i) {
            int childWidth;
            View child = getChildAt(i);

            int width = getResources().getDimensionPixelSize(R.dimen.cover_preview_width);

            if (i % pageItemCount == 0) {
                int pageIndex = i / pageItemCount;
                childWidth = layoutLastRight + this.itemGap;
                // 不满一行的图片居中处理
                if (childCount > 4) {
                    // With more than four items the offset is the item's left edge minus half a
                    // page, shifted further by the unfilled slots in RTL.
                    pageOffsets[pageIndex] = childWidth - pageWidth / 2;
                    //RTL需减去不满一页的偏移量
                    if (DeviceUtils2.isRtl()) {
                        pageOffsets[pageIndex] = pageOffsets[pageIndex] - replenishSize;
                    }
                } else {
                    // Four or fewer items are centered: a width of 1080 with three 200-wide items
                    // and gap 20 leaves 440 spare, so the offset is the item's left edge minus
                    // 220.
                    pageOffsets[pageIndex] = childWidth - (measuredWidth - width * childCount - itemGap * (childCount - 1)) * 1 / 2;
                }
            } else {
                childWidth = layoutLastRight + this.itemGap;
            }

            layoutLastRight = childWidth + width;
            child.layout(childWidth, layoutTop, layoutLastRight, layoutHeight);
        }

        // A requested page is applied once, and only when it falls within the current page count.
        if (hasPendingPage && pendingPage >= 0 && pendingPage < pageCount) {
            applyPendingPage();
            hasPendingPage = false;
        }
        if (childCount > 0) {
            lastPage = getPageIndex(getChildAtIndex(childCount - 1));
        } else {
            lastPage = 0;
        }

        setCurrentPage(getNextPage());
        lastChildCount = childCount;
    }
}

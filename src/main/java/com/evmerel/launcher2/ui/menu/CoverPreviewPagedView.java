/*
 * Positions the children of a paged horizontal strip during layout and works out where each page
 * should scroll to. onLayout places fixed-width items left to right with one constant gap between
 * them. It stores one scroll offset per group of perPageItemCount children in pageOffsets, then
 * updates maxScrollX and the current page through the inherited paging methods. pageOffsets and
 * pageCount are rebuilt only when the child count differs from lastChildCount, which is saved at
 * the end of every layout.
 */
package com.evmerel.launcher2.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.util3.LauncherUtilities;

/**
 * Lays out children as one horizontal strip of fixed-width items, grouped into pages of
 * perPageItemCount, and records each page's scroll offset.
 */
public class CoverPreviewPagedView extends LinearPagedView {
    public CoverPreviewPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CoverPreviewPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        // This check runs only after the empty case, so a view with no children never throws, even
        // with a bad per-page count.
        if (perPageItemCount <= 0) {
            throw new IllegalArgumentException("mItemCountPerPage must > 0 !");
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int pagePaddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int pageItemCount = Math.min(perPageItemCount, childCount);

        int l_padding = pageItemsWidthGap;
        int leftItemInLastRow = childCount % 4;
        // c is the number of empty slots that round the child count up to a multiple of four. For
        // example, 10 children leave 2 in the last group, so c is 2 and paddingSum spans two items
        // plus their gaps.
        int c = leftItemInLastRow == 0 ? 0 : (4 - leftItemInLastRow);
        int itemWidth;
        itemWidth = getResources().getDimensionPixelSize(2131165982);

        int paddingSum = c * (pageItemsWidthGap + itemWidth);

        if (pageOffsets == null || childCount != lastChildCount) {
            // Ceiling division: 10 children at 4 per page give 10 / 4 + 1 = 3 pages.
            pageCount = childCount / pageItemCount + (childCount % pageItemCount == 0 ? 0 : 1);
            pageOffsets = new int[pageCount];
        }

        int childSize = childCount;
        // tempOffSet is the right edge of the previous item. Because l_padding equals
        // pageItemsWidthGap, every item starts one gap after the previous one, and the first item
        // of a page differs only in recording an offset.
        int tempOffSet = -1 * pagesWidthGap / 2;
        for (int i = 0, temp = 0; i < childSize; i++) {
            final View child = getChildAt(i);
            if (i % pageItemCount == 0) {
                temp = tempOffSet + pageItemsWidthGap;
                int currentPageIndex = i / pageItemCount;
                if (childCount <= 4) {
                    // With four or fewer children the strip is centred. For example, width 1000,
                    // three items of 100 and gap 10 leave (1000 - 300 - 20) / 2 = 340, so a first
                    // item at x = 0 yields offset -340.
                    pageOffsets[currentPageIndex] = (temp - (width
                            - itemWidth * childCount
                            - (childCount - 1) * l_padding) * 1 / 2);
                } else {
                    pageOffsets[currentPageIndex] = temp - pagesWidthGap / 2;
                    if (LauncherUtilities.isRtl()) {
                        // In right-to-left layouts each page offset is pulled left by the width of
                        // the empty slots in the last group of four.
                        pageOffsets[currentPageIndex] -= paddingSum;
                    }
                }
            } else {
                temp = tempOffSet + l_padding;
            }
            tempOffSet = temp + itemWidth;
            child.layout(temp, pagePaddingTop, temp + itemWidth, height - paddingBottom);
        }

        // Scrolls to the saved page only on the first layout with a valid index, so later layouts
        // don't reset the user's position.
        if (isFirstLayout && currentPage >= 0 && currentPage < pageCount) {
            scrollToCurrentPage();
            isFirstLayout = false;
        }
        if (childCount > 0) {
            int index = childCount - 1;
            int lastPage = getPageForChild(index);
            // The scroll limit is the offset of the page that holds the last child.
            maxScrollX = getPageScrollX(lastPage);
        } else {
            maxScrollX = 0;
        }
        int newPage = getNextPage();
        setCurrentPage(newPage);

        // Saved so the next layout can tell whether pageOffsets must be reallocated.
        lastChildCount = childCount;
    }
}

/*
 * Arranges VSAllAppIcon children into rows: the first row takes the first five child indices and
 * each later row the next eight, sized from the icons' intrinsic drawable size plus margins.
 * onLayout rebuilds the public row lists of views, heights and widths on every pass. It then
 * places rows with per-row spacing so five or eight icons span the width, shifting later-row icons
 * left and overlapping rows vertically. onMeasure wraps rows at width limits of five, then eight,
 * child widths and sums full row heights unless the spec is EXACTLY.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evmerel.launcher2.AttrResources;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.ui.icon.VSAllAppIcon;
import com.evmerel.fenvatec.util.log.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VSFlowLayout extends ViewGroup {
    /**
     * 存放所有的View
     */
    protected List<List<View>> allViews = new ArrayList<List<View>>();
    /**
     * 每一行的高度
     */
    public List<Integer> lineHeights = new ArrayList<Integer>();
    /**
     * 每一行的宽度
     */
    public List<Integer> lineWidths = new ArrayList<Integer>();
    /**
     * 从左向右 ， 从右向左
     */
    private int gravity;

    /**
     * 存放每一行对应的View
     */
    private List<View> currentLine = new ArrayList<View>();

    /**
     * 顶部上移的 偏移量
     */
    public float tempPaddingTopOffset;
    /**
     * 字体大小的偏移量
     */
    public float fontSizeOffset;

    public VSFlowLayout(Context context) {
        this(context, null);
    }

    public VSFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray tArray = context.obtainStyledAttributes(attrs, AttrResources.LinearPagedViewStyleable.TagFlowLayout);

        // Attribute index 1 of the styleable selects row alignment: -1, also used when unset, is
        // left; 0 is centered; 1 is right-aligned with reversed order.
        gravity = tArray.getInt(1, -1);
        // Both offsets are read in pixels; the first raises every tile and the second is added to
        // tile heights.
        tempPaddingTopOffset = context.getResources().getDimension(R.dimen.all_app_group_padding_top_offset);
        fontSizeOffset = context.getResources().getDimension(R.dimen.all_app_group_font_size_offset);
        tArray.recycle();
    }


    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    @Override
    protected void detachAllViewsFromParent() {
        super.detachAllViewsFromParent();
    }

    @Override
    protected void detachViewFromParent(View child) {
        super.detachViewFromParent(child);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Margin params are required because onLayout and onMeasure cast every child's params to
        // MarginLayoutParams.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {

        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    public List<List<View>> getAllViews() {
        return allViews;
    }

    public float getFontSizeOffset() {
        return fontSizeOffset;
    }

    public float getTempPaddingTopOffset() {
        return tempPaddingTopOffset;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // All row lists are rebuilt from scratch on each layout, so the lists returned by
        // getAllViews change after every pass.
        allViews.clear();
        lineHeights.clear();
        lineWidths.clear();
        currentLine.clear();

        int width = getWidth();

        int lineHeight = 0;
        int lineWidth = 0;

        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            // Every child must be a VSAllAppIcon; the cast throws otherwise.
            VSAllAppIcon child = (VSAllAppIcon) getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getIconDrawable().getIntrinsicWidth();
            int childHeight = child.getIconDrawable().getIntrinsicHeight();
            // Row breaks depend on the child index, GONE children included: (i - 5) % 8 is zero at
            // 5, 13, 21 and so on, giving rows of 5, 8, 8; the negative results for i < 5 are
            // never zero. A GONE child at a break index is skipped before this test, so no break
            // happens there.
            if (((i - 5) % 8 == 0)) {
                lineHeights.add(lineHeight);
                allViews.add(currentLine);
                lineWidths.add(lineWidth);

                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                currentLine = new ArrayList<View>();
                lineWidth = 0;
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
            LogUtils.debug("FlowLayout", lineHeight + ":lineHeight");
            currentLine.add(child);
        }
        // Flushes the last row; with no children this leaves one empty row of height and width 0.
        lineHeights.add(lineHeight);
        lineWidths.add(lineWidth);
        allViews.add(currentLine);

        int left = getPaddingLeft();
        int top = getPaddingTop();

        int lineNums = allViews.size();
        for (int i = 0; i < lineNums; i++) {
            // 每一行的所有的views
            currentLine = allViews.get(i);
            // 当前行的最大高度
            lineHeight = lineHeights.get(i);
            lineWidth = lineWidths.get(i);
            // 当前行已经使用的宽度
            // 设置View在某行的偏移
            switch (gravity) {
                case -1: // 默认从左排列
                    left = getPaddingLeft();
                    break;
                case 0: // 居中
                    // Centering uses the row width summed from icon widths and margins only,
                    // without the gaps added later.
                    left = (width - lineWidth) / 2 + getPaddingLeft();
                    break;
                case 1: // 从右向左
                    // Right alignment also reverses the row's list in place, so getAllViews
                    // returns the reversed order.
                    left = width - (lineWidth + getPaddingLeft()) - getPaddingRight();
                    // 针对当前这一行的view 进行反向排列
                    Collections.reverse(currentLine);
                    break;
            }
            int onePageSpace = 0;
            int morePageSpace = 0;
            for (int j = 0; j < currentLine.size(); j++) {
                VSAllAppIcon view = (VSAllAppIcon) currentLine.get(j);
                if (view.getVisibility() == View.GONE) {
                    continue;
                }
                // 计算childView的left,top,right,bottom
                int lc;
                int tc;
                int rc;
                int bc;
                float currentShadowWidth;
                int currentWidth;
                int currentHeight;
                float removeShadowWidth;
                float offsetShadowWidth;
                if (view.getIconDrawable() != null) {
                    currentWidth = view.getIconDrawable().getIntrinsicWidth();
                    // Tile height is the icon height plus fontSizeOffset, leaving room below the
                    // icon; without a drawable the measured size is used.
                    currentHeight = (int) (view.getIconDrawable().getIntrinsicHeight() + fontSizeOffset);
                } else {
                    currentWidth = view.getMeasuredWidth();
                    currentHeight = view.getMeasuredHeight();
                }
                MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();

                // Example for icon width 100: the shadow is 48, its half is 24 and the offset is
                // 11, so later-row icons shift left by 24 - 11 = 13.
                currentShadowWidth = currentWidth * 0.48000002f;
                removeShadowWidth = currentShadowWidth / 2;
                offsetShadowWidth = currentWidth * 0.11f;

                float removeShadowWidth1 = removeShadowWidth - offsetShadowWidth;
                if (i == 0) {
                    // Row 0 spreads five icons over the inner width with four gaps, and later rows
                    // spread eight with seven gaps, widened by half the shadow width. With width
                    // 1080, padding 40 on each side and icon 100, the gaps are 125 and (1080 - 800
                    // - 80 + 24) / 7 = 32.
                    onePageSpace = (int) ((getWidth() - currentWidth * 5 - getPaddingLeft() - getPaddingRight()) / 4.0f);

                } else {
                    morePageSpace = (int) ((getWidth() - currentWidth * 8 - getPaddingLeft() - getPaddingRight() + currentShadowWidth / 2) / 7.0f);

                }
                if (i == 0) {
                    lc = left + lp.leftMargin;
                } else {
                    lc = (int) (left + lp.leftMargin - removeShadowWidth1);
                }
                // All tiles are raised by tempPaddingTopOffset, moving them above the running top
                // when the offset is positive.
                tc = (int) (top - tempPaddingTopOffset);
                rc = lc + currentWidth;
                bc = tc + currentHeight;

                view.layout(lc, tc, rc, bc);
                // 继续增加left
                int paddingLeft =
                        currentWidth +
                                lp.leftMargin + lp.rightMargin;

                if (i == 0) {
                    // The step is icon width plus both margins plus the row's gap; the left shift
                    // above only moves each icon and is not carried into left.
                    left += onePageSpace + paddingLeft;
                } else {
                    left += morePageSpace + paddingLeft;
                }
            }
            // Rows advance by only part of their height, 60% after the first row and 50% after
            // later ones, so tiles overlap; a row of height 200 steps 120 if first and 100
            // otherwise.
            top += lineHeight * (i > 0 ? 0.5f : 0.6f);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);

        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int height = 0;

        // 记录每一行的宽度与高度
        int lineWidth = 0;
        int lineHeight = 0;
        int lineScreenHeight = 0;


        int cCount = getChildCount();
        // Row width limit; it starts as the spec size, becomes five child widths for indices below
        // 5, and becomes eight child widths once index 5 is handled.
        int onePageSpace = sizeWidth;
        for (int i = 0; i < cCount; i++) {
            VSAllAppIcon child = (VSAllAppIcon) getChildAt(i);

            // 测量每一个child的宽和高
            if (child.getVisibility() == View.GONE) {
                // A GONE last child still closes the pending row, so that row's width and height
                // count.
                if (i == cCount - 1) {
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                }
                continue;
            }

            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // 得到child的lp
            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();
            // 当前子空间实际占据的宽度
            int childWidth = child.getIcon().getIntrinsicWidth() + lp.leftMargin + lp.rightMargin;
            // 当前子空间实际占据的高度
            int childHeight = child.getIcon().getIntrinsicHeight() + lp.topMargin
                    + lp.bottomMargin;
            // 如果加入当前childView，超出最大宽度，则将目前最大的宽度给width，类加height 然后开启新行
            int screenHeight;
            if (i < 5) {
                screenHeight = (int) (childHeight * 0.88f);
                onePageSpace = childWidth * 5;

            } else {
                screenHeight = (int) (childHeight * 0.52f);
            }
            // Example with child width 100 and no padding: indices 0 to 4 fill exactly 500, index
            // 5 makes 600 > 500 and wraps, and from then on the limit is 800, giving eight per row
            // as in onLayout.
            if (lineWidth + childWidth > onePageSpace - getPaddingLeft()
                    - getPaddingRight()) {
                width = Math.max(width, lineWidth);
                lineWidth = childWidth;
                // An INVISIBLE child that starts a row does not add the finished row's height; a
                // VISIBLE one does.
                if (child.getVisibility() == View.VISIBLE) {
                    height += lineHeight;
                }
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
                screenHeight = Math.max(lineScreenHeight, screenHeight);
            }
            // 如果是最后一个，则将当前记录的最大宽度和当前lineWidth做比较
            if (i == cCount - 1) {
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
            lineScreenHeight = screenHeight;

            if (i >= 5) {
                // This is updated after the wrap test, so index 5 is still tested against the
                // five-width limit and the eight-width limit applies from index 6.
                onePageSpace = childWidth * 8;
            }

        }

        // Height sums full row heights without padding, unlike onLayout's 60% and 50% steps; width
        // adds horizontal padding to the widest row.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth
                        : width + getPaddingLeft() + getPaddingRight(),
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height);

    }

}

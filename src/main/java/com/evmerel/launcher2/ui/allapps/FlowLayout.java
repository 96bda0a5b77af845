/*
 * Arranges all-apps icon views in rows. onMeasure measures each child and wraps rows by width to
 * total a height. onLayout ignores widths and groups children into a first row of five and later
 * rows of eight, then places each row from a gravity-based start with computed gaps. onLayout
 * rebuilds the shared lines, lineHeights and lineWidths lists on every pass, so getAllViews
 * reflects the last layout. Dimension offsets read in the constructor shift icons left and tune
 * the vertical steps, with the first row using different values from later rows.
 */
package com.evmerel.launcher2.ui.allapps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.quickstep.recents.utils.RecentsUtils;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.ui.icon.AllAppIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import log2.Logger;

public class FlowLayout extends ViewGroup {
    private static final String TAG = "FlowLayout";
    /**
     * Index-aligned with lineHeights and lineWidths: entry k of each describes row k from the most
     * recent onLayout.
     */
    public List<List<View>> lines;
    public List<Integer> lineHeights;
    public List<Integer> lineWidths;
    /**
     * Read from attribute index 1 of TagFlowLayout, default -1. onLayout treats -1 as left, 0 as
     * centered and 1 as right; any other value leaves each row starting where the previous row's
     * cursor ended.
     */
    public int gravity;
    public float topOffset;
    public float smallIconLeftOffset;
    public float gapOffset;
    public float gapOffsetSmall;
    public float smallIconPaddingOffset;
    /**
     * Working list for the row being built; after onLayout it refers to the last row laid out.
     */
    public List<View> currentLine;

    public float fontSizeOffset;
    public float lineSpacingFactor;

    public float iconLeftOffset;

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        currentLine = new ArrayList<>();
        lines = new ArrayList<>();
        lineHeights = new ArrayList<>();
        lineWidths = new ArrayList<>();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        gravity = array.getInt(1, -1);

        topOffset = context.getResources().getDimension(2131165298);
        fontSizeOffset =   context.getResources().getDimension(2131165286);
        lineSpacingFactor =  context.getResources().getDimension(2131165305);
        iconLeftOffset =  context.getResources().getDimension(2131165282);
        gapOffset =  context.getResources().getDimension(2131165283);
        smallIconLeftOffset =  context.getResources().getDimension(2131165302);
        gapOffsetSmall = context.getResources().getDimension(2131165304);
        smallIconPaddingOffset = context.getResources().getDimension(2131165303);
        // Recycled once gravity is read; the other values come from resources, not this
        // TypedArray.
        array.recycle();
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final float getRowSpacing(int iconHeight) {
        // Example: iconHeight 100 gives 0.2049*100/2 = 10.245. onLayout uses it to lift each icon
        // above the row cursor and to shrink the first row's vertical step.
        float rowSpacing = 0.20490003F * iconHeight / 2;
        return rowSpacing;
    }

    /**
     * Overriding these protected ViewGroup methods as public lets other classes attach and detach
     * children without a full add or remove.
     */
    @Override
    public void attachViewToParent(View view, int index, LayoutParams params) {
        super.attachViewToParent(view, index, params);
    }

    public final float getColumnSpacing(int iconWidth) {
        // Used only for vertical steps in onLayout; lineHeight 200 gives 0.5312*200/2 = 53.12.
        float columnSpacing = 0.5312F * iconWidth / 2;
        return columnSpacing;
    }

    /**
     * Leftover horizontal space once columns icons of width iconWidth are placed, widened by
     * iconLeftOffset; onLayout divides it by the gap count. Example: width 1000, offset 0, no
     * padding, iconWidth 120 and 5 columns give 400.
     */
    public float getAvailableWidth(int iconWidth, int columns) {
        return (float) getWidth() + iconLeftOffset - (float) (iconWidth * columns)
                - (float) getPaddingLeft() - (float) getPaddingRight();
    }

    @Override
    public void detachAllViewsFromParent() {
        super.detachAllViewsFromParent();
    }

    @Override
    public void detachViewFromParent(View view) {
        super.detachViewFromParent(view);
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        // Children added without params get MarginLayoutParams, the type that both measure and
        // layout cast to.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    public List<List<View>> getAllViews() {
        return lines;
    }

    public float getFontSizeOffset() {
        return fontSizeOffset;
    }


    public float getSmallIconLeftOffset() {
        // Expressed relative to iconLeftOffset: the extra left shift a later-row icon gets
        // compared with a first-row icon.
        return smallIconLeftOffset - iconLeftOffset;
    }


    public float getSmallIconPaddingOffset() {
        return smallIconPaddingOffset;
    }

    @SuppressLint({"DrawAllocation", "PerformanceDetector"})
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // currentLine may still hold the last row of the previous pass, so clearing it lets the
        // first row start empty.
        lines.clear();
        lineHeights.clear();
        lineWidths.clear();
        currentLine.clear();
        //获得控件的宽度
        int width = getWidth();
        //子View数量
        int cCount = getChildCount();
        //定义行高
        int lineHeight = 0;
        //定义行宽
        int lineWidth = 0;
        //遍历所有的孩子

        for (int i = 0; i < cCount; i++) {
            // Every child must be an AllAppIcon, or this cast throws.
            AllAppIcon child = (AllAppIcon) getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // Below, rows break before child indices 5, 13, 21 and so on, giving five icons in the
            // first row and eight in each later one. For i under 5, i-5 runs from -5 to -1 and
            // Java's remainder stays negative, so no break happens. The index counts GONE children
            // too, and widths play no part.
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            //获取子View的宽
            int cWidth = child.getMeasuredWidth();
            //获得子View的高
            int cHeight = child.getMeasuredHeight();
            //还是需要进行换行
            if ((i - 5) % 8 == 0) {//新的一行
                //记录上一行高度
                lineHeights.add(lineHeight);
                //记录上一行一共有多少个子view
                lines.add(currentLine);
                //记录上一行一共有多少宽度
                lineWidths.add(lineWidth);
                //初始化行高
                lineHeight = 0 + cHeight + lp.topMargin + lp.bottomMargin;
                // A fresh list is needed because the old one was just stored in lines.
                currentLine = new ArrayList<View>();
                lineWidth = 0;
            }
            lineWidth += cWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, cHeight + lp.topMargin + lp.bottomMargin);
            if (i == 0){
                Logger.d(TAG, lineHeight + ":lineHeight");
            }
            currentLine.add(child);

        }
        //记录最后一行
        lineHeights.add(lineHeight);
        //记录最后一行一共有多少宽度
        lineWidths.add(lineWidth);
        // The final row is always added, so with no children lines holds one empty row of height 0
        // and width 0.
        lines.add(currentLine);

        //得到控件周边的内边距
        int left = getPaddingLeft();
        int top = getPaddingTop();
        //行数
        int lineNum = lines.size();
        //当前左边距，上边距
        int curL = left, curT = top;
        for (int i = 0; i < lineNum; i++) {
            //当前行所以的View
            currentLine = lines.get(i);
            //行高
            lineHeight = lineHeights.get(i);
            //当前行 的宽度
            lineWidth = lineWidths.get(i);
            //根据gravity设置每一行的排列方式
            switch (gravity) {
                case -1:
                    curL = getPaddingLeft();
                    break;
                case 0:
                    // Centering example: width 1000, lineWidth 600 and paddingLeft 20 give 220.
                    curL = (width - lineWidth) / 2 + getPaddingLeft();
                    break;
                case 1:
                    // Right alignment reverses the stored row in place. Because lines is rebuilt
                    // on each pass, the order does not keep flipping across layouts.
                    curL = width - (lineWidth + getPaddingLeft()) - getPaddingRight();
                    //右对齐时反转顺序
                    Collections.reverse(currentLine);
                    break;
            }
            for (int j = 0; j < currentLine.size(); j++) {
                AllAppIcon child = (AllAppIcon) currentLine.get(j);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                //获取子View的宽
                int cWidth = child.getMeasuredWidth();
                //获得子View的高
                int cHeight = child.getMeasuredHeight();
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                // First-row icons shift left by iconLeftOffset, later rows by smallIconLeftOffset.
                int nl = 0;
                if (i == 0) {
                    nl = (int) (curL + lp.leftMargin - iconLeftOffset);
                } else {
                    nl = (int) (curL + lp.leftMargin - smallIconLeftOffset);
                }
                // The float result is truncated: curT 16 and height 100 give (int)5.755 = 5.
                int nt = (int) (curT - getRowSpacing(cHeight));

                //计算左，上，右，下
                child.layout(nl, nt, nl + cWidth, nt + cHeight);
                // 第一行5个图标4个间隔  其余行8个图标7个间隔
                if (i == 0) {
                    // Five icons share four gaps. With the 400 from getAvailableWidth's example,
                    // each gap is 100, so the cursor moves 120 plus margins plus 100.
                    curL += cWidth + lp.leftMargin + lp.rightMargin + (int) (getAvailableWidth(cWidth, 5) / 4);
                } else {
                    // Eight icons share seven gaps, plus smallIconPaddingOffset. Width 1000,
                    // iconWidth 100, no padding and no offset give 200/7 ≈ 28.57, truncated to 28.
                    curL += cWidth + lp.leftMargin + lp.rightMargin + (int) (getAvailableWidth(cWidth, 8) / 7 + smallIconPaddingOffset);
                }
            }
            if (i == 0) {
                // The compound assignment truncates the float sum into curT. For lineHeight 200
                // the first step is 200 - 53.12 - 20.49 - 0.7951*lineSpacingFactor, plus whatever
                // dpToPx returns for 12.
                curT += lineHeight - getColumnSpacing(lineHeight) - getRowSpacing(lineHeight) - lineSpacingFactor * 0.7951F + RecentsUtils.dpToPx(getContext(), 12);
            } else {
                // Later rows subtract column spacing twice and a smaller share of
                // lineSpacingFactor. For lineHeight 200 that is 200 - 106.24 -
                // 0.4688*lineSpacingFactor plus the same dpToPx term.
                curT += lineHeight - getColumnSpacing(lineHeight) - getColumnSpacing(lineHeight) - lineSpacingFactor * 0.4688F + RecentsUtils.dpToPx(getContext(), 12);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //父容器传进来的宽度和模式
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        //如果是warp_content 设置为我们计算的值
        //否则：直接设置为父容器计算的值
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        //计算出所有的childView的宽和高

        //记录如果是wrap_content是设置的宽和高
        int width = 0;
        int height = 0;
        //记录每一行的宽度，width不断取最大宽度
        int lineWidth = 0;
        int lineHeight = 0;
        int cCount = getChildCount();
        //遍历每个子元素
        for (int i = 0; i < cCount; i++) {
            // Each non-GONE child is measured with measureChild, which ignores margins, so margins
            // are added when summing. Rows here wrap by measured width, unlike onLayout's fixed
            // counts.
            AllAppIcon child = (AllAppIcon) getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                //最后一个控件
                if (i == cCount - 1) {
                    // A GONE last child still closes the open row into width and height.
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                }
                continue;
            }
            //测量子View的宽和高
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            //得到LayoutParam
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            //子View占据的宽度
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            //子View占据的高度
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            //换行时候
            if (lineWidth + childWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {
                //对比得到最大的宽度
                width = Math.max(width, lineWidth);
                //重置LineWidth
                lineWidth = childWidth;
                //记录行高
                if (child.getVisibility() == View.VISIBLE) {
                    height += lineHeight;
                }
                lineHeight = childHeight;
            } else {//不换行情况
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            //最后一个控件
            if (i == cCount - 1) {

                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
            //第一个类别App分类 最后一个应用在第一行 换行
            if (i >= 5 && (i - 5) % 8 == 0 && i < 21) {
                RecentsUtils.dpToPx(getContext(), 16);
            }

            //但第五个以后
            if (i >= 5) {
                // From index 5 on, the wrap limit for the following children becomes eight times
                // the current child's width, less padding.
                sizeWidth = 8 * childWidth;
            }
        }
        // The width reads the spec again because sizeWidth may have been replaced; no padding is
        // added to the wrapped height.
        setMeasuredDimension(
                // 宽度设置为子控件的最大行宽+左右边距
                modeWidth == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) :
                        width + getPaddingLeft() + getPaddingRight(),
                // 高度设置高度为子控件的总高度

                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height);

    }
}

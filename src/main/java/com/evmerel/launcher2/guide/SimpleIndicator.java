package com.evmerel.launcher2.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under the novice guide pages, one dot per page, with the current page drawn
 * opaque. The dots are always numbered left to right; the caller maps pager positions in
 * right-to-left layouts.
 */
public class SimpleIndicator extends View {
    private static final int DOT_RADIUS_DP = 3;
    private static final int DOT_GAP_DP = 8;
    private static final int SELECTED_COLOR = Color.WHITE;
    /**
     * White at alpha 0x66 (102 of 255, about 40% opaque) for the pages not shown.
     */
    private static final int NORMAL_COLOR = 0x66FFFFFF;

    /**
     * At 0 the view measures zero dots wide and draws nothing.
     */
    public int count = 0;
    /**
     * A value outside 0..count-1 leaves every dot dim.
     */
    public int selectedIndex = 0;
    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float dotRadius;
    public final float dotGap;

    public SimpleIndicator(Context context) {
        this(context, null);
    }

    public SimpleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        dotRadius = DOT_RADIUS_DP * density;
        dotGap = DOT_GAP_DP * density;
        dotPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Takes the page count from the pager's adapter and selects the given dot.
     */
    public void bindViewPager(ViewPager viewPager, int selected) {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        count = adapter == null ? 0 : adapter.getCount();
        selectedIndex = selected;
        // The width depends on count, so a new adapter size needs a new measure, not only a
        // redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Selects the dot at the given left-to-right index.
     */
    public void setIndicatorState(int index) {
        // Skips the redraw when the selection is unchanged; the width never depends on the
        // selection, so no layout is needed.
        if (index == selectedIndex) {
            return;
        }
        selectedIndex = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2 with 3 pages: radius 6, gap 16, so 3*12 + 2*16 = 68 px plus
        // padding; max keeps the gap term at 0 for count 0.
        int width = (int) Math.ceil(count * dotRadius * 2 + Math.max(0, count - 1) * dotGap)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(dotRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        // count is at least 1 here, so count - 1 cannot go negative.
        float rowWidth = count * dotRadius * 2 + (count - 1) * dotGap;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centres the row in the padded area; adding dotRadius turns the row's left edge into the
        // first dot's centre.
        float startX = getPaddingLeft() + (contentWidth - rowWidth) / 2f + dotRadius;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(i == selectedIndex ? SELECTED_COLOR : NORMAL_COLOR);
            canvas.drawCircle(startX + i * (dotRadius * 2 + dotGap), centerY, dotRadius, dotPaint);
        }
    }
}

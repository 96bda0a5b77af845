/*
 * Lays children out in rows of four, left to right, with each row as tall as its tallest child.
 * onMeasure measures every child with the parent's specs and sums the row heights. onLayout then
 * places children by their measured sizes, so it relies on measurement having run first.
 */
package com.evmerel.launcher2.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class FakeLayout extends ViewGroup {

    public final int spacing = 0;
    private static final int col = 4;


    public FakeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FakeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // Rounds up to whole rows: 6 children give 1 + 1 = 2 rows, with indices 0-3 in row 0 and
        // 4-5 in row 1.
        int row = (count / col) + (count % col == 0 ? 0 : 1);
        int top = 0;
        for (int i = 0; i < row; i++) {
            int left = 0;
            int maxHeight = 0;
            for (int j = 0; j < col; j++) {
                int index = i * col + j;
                if (index >= count) {
                    break;
                }
                View view = getChildAt(index);
                if (view == null) {
                    continue;
                }
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
                // Tops are offset by the top padding. Lefts start at 0 and grow by each earlier
                // child's width plus spacing.
                int vTop = top + getPaddingTop();
                int vLeft = left;
                int vRight = vLeft + width;
                int vBottom = vTop + height;
                maxHeight = Math.max(maxHeight, height);
                view.layout(vLeft, vTop, vRight, vBottom);
                left += width + spacing;
            }
            top += maxHeight + spacing;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int row = (count / col) + (count % col == 0 ? 0 : 1);
        int height = 0;
        for (int i = 0; i < row; i++) {
            int maxHeight = 0;
            for (int j = 0; j < col; j++) {
                int index = i * col + j;
                if (index >= count) {
                    break;
                }
                View view = getChildAt(index);
                if (view == null) {
                    continue;
                }
                measureChild(view, widthMeasureSpec, heightMeasureSpec);
                maxHeight = Math.max(maxHeight, view.getMeasuredHeight());
            }
            height += maxHeight + spacing;
        }
        // Width is the spec size whatever its mode. Height is the sum of the row maxima; e.g. rows
        // whose tallest children are 100 and 80 give 180.
        setMeasuredDimension(width, height);
    }


}

/*
 * Draws one rounded rectangle in a single paint color, anchored at the top-left corner. Its size
 * starts from two dimension resources. setWidth then sets the drawn width to the given value plus
 * one radius on each side, while the height stays fixed.
 */
package com.evmerel.launcher2.ui.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evmerel.launcher2.R;

/**
 * Rounded bar whose drawn width is set through setWidth. Every constructor creates the rect that
 * drawing relies on.
 */
public class FoldScreenIndicator extends View {

    /** 画笔*/
    private Paint paint = new Paint();
    /** 宽度*/
    private int width = 0;
    /** 高度*/
    private int height = 0;
    /** 颜色*/
    private int color;
    /** 圆角半径*/
    private float radius;
    /** 矩形*/
    private RectF rect;

    public FoldScreenIndicator(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public FoldScreenIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FoldScreenIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray atts = context.obtainStyledAttributes(attrs, R.styleable.FoldScreenIndicator);
        // -1 is opaque white when no color attribute is set.
        color = atts.getColor(R.styleable.FoldScreenIndicator_foldIndicatorColor, -1);
        // 8 is the fallback in pixels.
        radius = atts.getDimensionPixelSize(R.styleable.FoldScreenIndicator_foldIndicatorRadius, 8);
        atts.recycle();
        paint.setColor(color);
        width = context.getResources().getDimensionPixelSize(R.dimen.fold_screen_indicator_width);
        height = context.getResources().getDimensionPixelSize(R.dimen.fold_screen_indicator_height);
        // The initial rect spans the full resource width, with no radius added.
        rect = new RectF(0, 0, width, height);
    }

    public void resetWidth() {
        // Example: width 100 and radius 8 give setWidth(84), which draws 84 + 16 = 100 px and
        // restores the initial size.
        setWidth(width - radius * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    public void setWidth(float w) {
        if (rect.width() == w) {
            return;
        }
        // The radius is added on both sides, so w is the width between the two rounded ends.
        rect.set(0, 0, w + radius * 2, height);
        invalidate();
    }
}

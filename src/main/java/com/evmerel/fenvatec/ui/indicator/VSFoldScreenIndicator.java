/*
 * Draws one filled rounded rectangle; its colour and corner radius come from styled attributes and
 * its starting size from dimension resources. setWidth stretches the rectangle to the given width
 * plus one corner radius on each side, and resetWidth undoes that padding so the rectangle returns
 * to the resource width.
 */
package com.evmerel.fenvatec.ui.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evmerel.launcher2.AttrResources;
import com.evmerel.launcher2.R;

public class VSFoldScreenIndicator extends View {
    private int height = 0;
    private int width = 0;
    private int color;
    private float cornerRadius;
    private Paint paint;
    private RectF rect;

    public VSFoldScreenIndicator(Context context) {
        super(context);
        // The Paint must exist before init runs, because init sets its colour.
        paint = new Paint();
        init(context, null);
    }

    /**
     * Every constructor runs init, which creates the rect that onDraw and setWidth rely on.
     */
    public VSFoldScreenIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        init(context, attrs);
    }

    public VSFoldScreenIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Index 0 holds the colour, which defaults to opaque white, and index 1 holds the corner
        // radius, which defaults to 8 px.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrResources.LinearPagedViewStyleable.VSFoldScreenIndicator);
        color = a.getColor(0, 0xffffffff);
        cornerRadius = a.getDimensionPixelSize(1,8);
        a.recycle();

        paint.setColor(color);

        width = context.getResources().getDimensionPixelSize(R.dimen.fold_screen_indicator_width);
        height = context.getResources().getDimensionPixelSize(R.dimen.fold_screen_indicator_height);
        // The first rect uses the resource width with no corner padding, which is the same width
        // resetWidth later restores.
        rect = new RectF(0, 0, width, height);
    }

    public void resetWidth() {
        // Example: width 100 and radius 8 give setWidth(84), and 84 + 2 * 8 rebuilds the rect at
        // 100 wide.
        setWidth(width - cornerRadius * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    public void setWidth(float newWidth) {
        if(rect.width() == newWidth) {
            return;
        }
        rect.set(0, 0, newWidth + cornerRadius * 2, height);
        // Redraws the view so that onDraw paints the resized rect.
        this.invalidate();
    }
}

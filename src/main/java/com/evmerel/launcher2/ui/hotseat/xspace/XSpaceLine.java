/*
 * A plain view that paints a filled rounded rectangle across its full bounds, with the color and
 * corner radius read from resources once at construction.
 */
package com.evmerel.launcher2.ui.hotseat.xspace;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class XSpaceLine extends View {
    public Paint paint;
    public float cornerRadius;

    public XSpaceLine(Context context) {
        super(context);
        initPaint();
    }

    public XSpaceLine(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaint();
    }

    public XSpaceLine(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initPaint();
    }

    public final void initPaint() {
        int color = getResources().getColor(2131101121, null);
        this.cornerRadius = getResources().getDimension(2131168860);
        // A new Paint fills by default, so the shape is solid rather than outlined.
        this.paint = new Paint();
        this.paint.setColor(color);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width and height are read on every draw, so the shape follows size changes; one radius
        // serves both axes.
        canvas.drawRoundRect(0.0f, 0.0f, getWidth(), getHeight(), this.cornerRadius, this.cornerRadius, this.paint);
    }
}

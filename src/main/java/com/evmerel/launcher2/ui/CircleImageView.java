package com.evmerel.launcher2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a circle: the circle is filled with the background colour (when one
 * is set) and the image is clipped to it. Used for the colour swatches and the mode button of
 * the common-elements settings.
 */
public class CircleImageView extends ImageView {
    /**
     * The circle fill and the clip path are kept apart: the fill is drawn with this paint before
     * the image, and the path then clips the image.
     */
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    /** Colour of the circle behind the image; transparent draws no circle. */
    private int circleBackgroundColor = Color.TRANSPARENT;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint.setStyle(Paint.Style.FILL);
    }

    /** Fills the circle with the given colour and redraws. */
    public void setCircleBackgroundColor(int color) {
        // Setting the same colour again returns early and skips the redraw.
        if (circleBackgroundColor == color) {
            return;
        }
        circleBackgroundColor = color;
        circlePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // The circle fits the shorter side and is centred; a 100x60 view gets radius 30 at (50,
        // 30). The path is rebuilt only on size changes, so onDraw reuses it.
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // A colour with zero alpha skips the fill, so the default transparent colour draws no
        // circle.
        if (Color.alpha(circleBackgroundColor) != 0) {
            canvas.drawCircle(cx, cy, radius, circlePaint);
        }
        // The clip is undone through the save count, so it applies only to the image drawn by the
        // superclass.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}

package com.torviria.widget.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The scrolling title and message of a dialog, clipped to the dialog's rounded corners. */
public class VCustomScrollView extends ScrollView {
    /**
     * The path and rect are reused across draws rather than rebuilt as new objects each frame.
     */
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private float topRadius;
    private float bottomRadius;

    public VCustomScrollView(Context context) {
        this(context, null);
    }

    public VCustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The corner radius at the top and at the bottom edge. */
    public void b(float topRadius, float bottomRadius) {
        this.topRadius = topRadius;
        this.bottomRadius = bottomRadius;
        invalidate();
    }

    public int getVerticalScrollRange() {
        return computeVerticalScrollRange();
    }

    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }

    public int getVerticalScrollExtent() {
        return computeVerticalScrollExtent();
    }

    public int getHorizontalScrollOffset() {
        return computeHorizontalScrollOffset();
    }

    public int getHorizontalScrollRange() {
        return computeHorizontalScrollRange();
    }

    public int getHorizontalScrollOExtent() {
        return computeHorizontalScrollExtent();
    }

    @Override
    public void draw(Canvas canvas) {
        // With no rounding at either edge, the clip is skipped entirely.
        if (topRadius <= 0 && bottomRadius <= 0) {
            super.draw(canvas);
            return;
        }
        // The canvas here is already offset by the scroll, so the clip rect is moved by the scroll
        // to stay over the visible window.
        bounds.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        clip.reset();
        // Radii run top-left, top-right, bottom-right, bottom-left, each as an x,y pair. So the
        // first four values round the top edge and the last four the bottom.
        clip.addRoundRect(bounds, new float[]{topRadius, topRadius, topRadius, topRadius,
                bottomRadius, bottomRadius, bottomRadius, bottomRadius}, Path.Direction.CW);
        // Restoring to the saved count drops the clip so it does not reach what the parent draws
        // next.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}

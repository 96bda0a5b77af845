/*
 * An image view clipped to a rounded rectangle that a caller drives frame by frame through a
 * two-stage minimize animation by rewriting its FrameLayout layout params. Stage one scales it
 * about the parent's centre. Stage two shrinks it from 72% of the parent width toward a small end
 * size, moves its centre from the parent's centre to the start position, and eases its shape from
 * the parent's aspect ratio to a square. setStartPosition and setFixedSize configure stage two, so
 * they must be set before its frames run. Both stages do nothing until the parent has a non-zero
 * size.
 */
package com.evmerel.fenvatec.ui;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class VSMinimizeAnimView extends ImageView {
    private static final String TAG = VSMinimizeAnimView.class.getSimpleName();
    private int fixedHeight;
    private int fixedWidth = 0;
    private float radius;

    /**
     * End centre x of stage two in parent pixels; with yv it is set only by setStartPosition and
     * stays 0 until then.
     */
    private int xv;

    private int yv;

    public VSMinimizeAnimView(Context context) {
        super(context);
        initOutline(context, (AttributeSet) null);
    }

    public VSMinimizeAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOutline(context, attrs);
    }

    public VSMinimizeAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initOutline(context, attrs);
    }

    private void initOutline(Context context, AttributeSet attrs) {
        setOutlineProvider(new ViewOutlineProvider() {
            public void getOutline(View view, Outline outline) {
                // radius is read each time the outline is built, so setRadius takes effect through
                // invalidateOutline alone.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), VSMinimizeAnimView.this.radius);
            }
        });
        setClipToOutline(true);
    }

    public void setStartPosition(int x, int y) {
        this.xv = x;
        this.yv = y;
    }

    public void setFixedSize(int w, int h) {
        this.fixedWidth = w;
        this.fixedHeight = h;
    }

    public void setRadius(float radius2) {
        this.radius = radius2;
        invalidateOutline();
    }

    /**
     * Sizes the view to scale times the parent size and centres it with gravity 17; for example, a
     * 1080x2400 parent at scale 0.9 gives 972x2160. The cast assumes the parent is a FrameLayout.
     */
    public void setFirstPartScaleValue(float scale) {
        View parent = (View) getParent();
        if (parent != null) {
            int mw = parent.getWidth();
            int mh = parent.getHeight();
            if (mw != 0 && mh != 0) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
                lp.width = (int) (((float) mw) * scale);
                lp.height = (int) (((float) mh) * scale);
                lp.gravity = 17;
                lp.setMargins(0, 0, 0, 0);
                setLayoutParams(lp);
            }
        }
    }

    public void setSecondAnimValue(float value) {
        float k;
        View parent = (View) getParent();
        if (parent != null) {
            int mw = parent.getWidth();
            int mh = parent.getHeight();
            if (mw != 0 && mh != 0) {
                // Width at value 0; value runs from 0 (start of the stage) to 1 (end).
                int targetW = (int) (((float) mw) * 0.72f);
                float gradient = ((float) mh) / ((float) mw);
                int originX = mw / 2;
                int originY = mh / 2;
                int xMovement = (int) (((float) originX) + (((float) (this.xv - originX)) * value));
                int yMovement = (int) (((float) originY) + (((float) (this.yv - originY)) * value));
                // The end width defaults to 9% of the parent width. It becomes fixedWidth when
                // both fixed sizes are positive; fixedHeight only gates that choice.
                int mVariableTargetHeight = (int) (((double) mw) * 0.09d);
                int fixedW = this.fixedWidth;
                if (fixedW > 0 && this.fixedHeight > 0) {
                    mVariableTargetHeight = fixedW;
                }
                // The width falls linearly from targetW to the end width. For a 1080x2400 parent
                // with no fixed size, targetW is 777 and the end width is 97, so at value 0.5 the
                // width is 340 + 97 = 437.
                int mVariableTargetWidth = ((int) (((float) (targetW - mVariableTargetHeight)) * (1.0f - value))) + mVariableTargetHeight;
                // The aspect ratio eases from the parent's ratio to square during the first 80% of the animation.
                if (value < 0.8f) {
                    // With the same parent, gradient is about 2.222. At value 0.5, k = 1 + 0.375 *
                    // 1.222 ≈ 1.458, so the height is 637. At value 0 the height is 1726, and from
                    // 0.8 on it equals the width.
                    k = 1.0f + ((1.0f - (value / 0.8f)) * (gradient - 1.0f));
                } else {
                    k = 1.0f;
                }
                int mVariableTargetHeight2 = (int) (((float) mVariableTargetWidth) * k);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
                lp.width = mVariableTargetWidth;
                lp.height = mVariableTargetHeight2;
                // The margins put the top-left corner so the centre lands on (xMovement,
                // yMovement), which moves linearly from the parent's centre toward (xv, yv). For
                // example, with xv 200 and value 0.5, x = 540 - 170 = 370. Gravity 51 is TOP|LEFT,
                // so the margins count from the parent's top-left corner.
                lp.setMargins(xMovement - (lp.width / 2), yMovement - (lp.height / 2), 0, 0);
                lp.gravity = 51;
                setLayoutParams(lp);
            }
        }
    }
}

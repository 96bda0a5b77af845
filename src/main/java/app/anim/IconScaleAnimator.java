/*
 * Draws an icon drawable scaled about the centre of a measured box, giving press and release
 * feedback. Callers choose the phase with setPressed, feed progress with setProgress and toggle
 * setAnimating. Each draw turns that state into a scale between pressScale and releaseEndScale.
 * updateBounds fills the box from the icon's padding and top compound drawable.
 */
package app.anim;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.icon.ItemIcon;

public class IconScaleAnimator {
    public Drawable drawable;
    public boolean animating;
    public float pressProgress = 0f;
    public float pressEndScale = 1.0f;
    public float pressScale = 0.95f;
    public boolean finishing;
    public ItemIcon icon;
    public boolean pressed;
    public float releaseProgress = 0f;
    public float releaseStartScale = 0.95f;
    public float releaseEndScale = 1f;
    public float scaledWidth = 1f;
    public float scaledHeight = 1f;
    public float scale = 1f;
    public boolean disabled = false;
    public float pressCurrentScale = 1f;
    public boolean needsRedraw;
    public boolean layoutDone = false;
    public Rect bounds = new Rect();
    public float releaseCurrentScale = 1f;

    public IconScaleAnimator(ItemIcon icon, Drawable drawable) {
        this.drawable = drawable;
        this.icon = icon;
        needsRedraw = true;
    }

    /**
     * The padding is added to whatever bounds already holds rather than assigned. The size comes
     * from the icon's top compound drawable when one exists. layoutDone is set even when there is
     * no launcher or drag layer.
     */
    public void updateBounds() {
        if(Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
            if (icon != null) {
                bounds.left += icon.getIconToDrawablePaddingLeft();
                bounds.top +=  icon.getPaddingTop();
                if(icon.getCompoundDrawables()[1] != null) {
                    bounds.right = bounds.left + icon.getCompoundDrawables()[1].getIntrinsicWidth();
                    bounds.bottom = bounds.top + icon.getCompoundDrawables()[1].getIntrinsicHeight();
                }
            }
        }
        layoutDone = true;
    }

    public void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        if (disabled) {
            return;
        }
        // Saving and restoring by count keeps the canvas state balanced around the drawable's
        // draw.
        final int count = canvas.save();
        float currentScale;
        if (animating) {
            if (pressed) {
                // Press interpolates from 1.0 toward 0.95; pressProgress 0.4 gives 1 + (0.95 −
                // 1)·0.4 = 0.98.
                currentScale = pressEndScale + (pressScale - pressEndScale) * pressProgress;
                pressCurrentScale = currentScale;
                if (finishing) {
                    needsRedraw = true;
                }
            } else {
                // setProgress stores 1 − progress for release, so progress 0.2 gives 0.95 +
                // 0.05·0.8 = 0.99. A finishing release snaps straight to releaseEndScale.
                releaseCurrentScale = releaseStartScale + (releaseEndScale - releaseStartScale) * releaseProgress;
                if (finishing) {
                    releaseCurrentScale = releaseEndScale;
                    needsRedraw = true;
                }
                currentScale = releaseCurrentScale;
            }
        } else if (pressed) {
            currentScale = pressScale;
            pressCurrentScale = currentScale;
            needsRedraw = true;
        }
        else {
            currentScale = releaseEndScale;
            releaseCurrentScale = currentScale;
            needsRedraw = true;
        }
        scale = currentScale;
        scaledWidth = bounds.width() * scale;
        scaledHeight = bounds.height() * scale;

        // The drawable is centred inside a box of the bounds' size placed at the canvas origin,
        // not at bounds.left/top. A width of 100 at scale 0.95 gives 95, x = round(2.5) = 3, and
        // bounds 3 to 98.
        int x = Math.round((bounds.width() - scaledWidth) * 0.5f);
        int y = Math.round((bounds.height() - scaledHeight) * 0.5f);

        drawable.setBounds(x, y, x + Math.round(scaledWidth), y + Math.round(scaledHeight));
        drawable.draw(canvas);
        canvas.restoreToCount(count);
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    /**
     * Clears only the redraw and disabled flags; progress and scale values keep their last state.
     */
    public void reset() {
        needsRedraw = false;
        disabled = false;
    }

    /**
     * Progress goes to whichever phase is active when it is called, so setPressed must come first.
     */
    public void setProgress(float progress) {
        if (pressed) {
            pressProgress = progress;
        } else {
            releaseProgress = 1.0f - progress;
        }
    }
}

/*
 * Scales an icon drawable around its center for a press and release effect, with separate X and Y
 * factors. prepareIcon measures the icon's drawable rect in drag-layer coordinates, and
 * updateBounds loads per-span end scales from LauncherUtilities.getCellScale. Callers pick the
 * phase with setFromDown, feed progress through setInputFraction and call drawAnim each frame: the
 * press eases from startScale (1) toward endScale and endScaleY, and the release eases from those
 * values back to 1. drawIfPending redraws once at the last applied scale.
 */
package app.anim;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import app.util3.LauncherUtilities;

public class IconScaleAnim {
    public Drawable drawable;
    public ItemIcon icon;
    public boolean ready;
    /**
     * Press progress; pendingFraction holds the release's, and setInputFraction writes one or the
     * other depending on fromDown.
     */
    public float inputFraction = 0.0f;
    public float appliedScaleX = 1.0f;
    public float appliedScaleY = 1.0f;
    public float startScale = 1.0f;
    public float endScale = 0.85f;
    public float scaleX = 1.0f;
    public float startScaleY = 1.0f;
    public float endScaleY = 0.85f;
    public float scaleY = 1.0f;
    public float pendingFraction = 0.0f;
    public float startX = 0.85f;
    public float endX = 1.0f;
    public float currentX = 1.0f;
    public float startY = 0.85f;
    public float endY = 1.0f;
    public float currentY = 1.0f;
    /**
     * During the release this snaps the scale to its end; during the press it only sets ready.
     */
    public boolean stopRequested;
    public float boundsWidth = 1.0f;
    public float boundsHeight = 1.0f;
    public boolean fromDown;
    public boolean animating;
    public boolean disabled = false;
    public boolean drawPending;
    public boolean prepared = false;
    public Rect bounds = new Rect();

    public static final float[] SCALE_PRESETS = {0.85f, 0.93f, 0.88f, 0.90f};

    public IconScaleAnim(ItemIcon icon, Drawable drawable) {
        this.drawable = drawable;
        this.icon = icon;
        ready = true;
    }

    /**
     * Redraws once with the scale drawAnim last applied and then clears drawPending, so a second
     * call draws nothing until setDrawPending(true).
     */
    public void drawIfPending(Canvas canvas) {
        if (drawable == null) {
            return;
        }

        if (disabled) {
            return;
        }

        if (drawPending) {
            int saveCount = canvas.save();

            boundsWidth = bounds.width() * appliedScaleX;
            boundsHeight = bounds.height() * appliedScaleY;

            int offsetX = Math.round((bounds.width() - boundsWidth) * 0.5F);
            int offsetY = Math.round((bounds.height() - boundsHeight) * 0.5F);
            // One rounded offset is used on both sides, which keeps the drawable centered: width
            // 100 at 0.85 gives 85, an offset of round(7.5) = 8, and bounds from 8 to 92.
            drawable.setBounds(offsetX, offsetY, bounds.width() - offsetX, bounds.height() - offsetY);
            drawable.draw(canvas);

            canvas.restoreToCount(saveCount);
            drawPending = false;
        }
    }

    public float getScale() {
        float ret = getAppliedScaleY();
        return ret;
    }

    public float getAppliedScaleX() {
        float ret = appliedScaleX;
        return ret;
    }

    public float getAppliedScaleY() {
        float ret = appliedScaleY;
        return ret;
    }

    public Rect getBounds() {
        Rect ret = bounds;
        return ret;
    }

    /**
     * Measures the icon's rect in drag-layer coordinates, shifted by left and top padding and,
     * when a compound drawable exists at index 1, sized to its intrinsic size. prepared and the
     * span scales are set even when measuring is skipped.
     */
    public void prepareIcon() {
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null && icon != null) {
            LauncherEnvironmentManager.getInstance().getAppIconSize();
            Launcher.getInstance().getDragLayer().getDescendantRectRelativeToSelf(icon, bounds);
            bounds.left += icon.getIconToDrawablePaddingLeft();
            bounds.top += icon.getPaddingTop();
            if (icon.getCompoundDrawables()[1] != null) {
                bounds.right = bounds.left + icon.getCompoundDrawables()[1].getIntrinsicWidth();
                bounds.bottom = bounds.top + icon.getCompoundDrawables()[1].getIntrinsicHeight();
            }
        }

        prepared = true;
        updateBounds();
    }

    public boolean isReady() {
        boolean ret = ready;
        return ret;
    }

    /**
     * scales[0] and scales[1] become both the press's end scales and the release's start scales,
     * so the release begins where the press ended; the array needs at least two values.
     */
    public final void setScales(float[] scales) {
        endScale = scales[0];
        endScaleY = scales[1];
        startX = endScale;
        startY = endScaleY;
    }

    public void requestStop() {
        stopRequested = true;
    }

    public void cancelStop() {
        stopRequested = false;
    }

    /**
     * When not animating, the scale jumps straight to the current phase's end and ready is set;
     * when animating, it interpolates linearly, e.g. start 1, end 0.85 and fraction 0.5 give
     * 0.925.
     */
    public void drawAnim(Canvas canvas) {
        if (drawable == null) {
            return;
        }

        if (disabled) {
            return;
        }

        int saveCount = canvas.save();

        float progress;
        float progressY;

        if (animating) {
            if (fromDown) {
                progress = startScale + (endScale - startScale) * inputFraction;

                scaleX = progress;
                progressY = startScaleY + (endScaleY - startScaleY) * inputFraction;
                scaleY = progressY;
                if (stopRequested) {
                    ready = true;
                }
            } else {
                currentX = startX + (endX - startX) * pendingFraction;
                currentY = startY + (endY - startY) * pendingFraction;
                if (stopRequested) {
                    currentX = endX;
                    currentY = endY;
                    ready = true;
                }
                progress = currentX;
                progressY = currentY;
            }
        } else if (fromDown) {
            progress = endScale;
            scaleX = progress;
            progressY = endScaleY;
            scaleY = progressY;
            ready = true;
        } else {
            progress = endX;
            currentX = progress;
            progressY = endY;
            currentY = progressY;
            ready = true;
        }

        appliedScaleX = progress;
        appliedScaleY = progressY;

        boundsWidth = bounds.width() * progress;
        boundsHeight = bounds.height() * progressY;

        int offsetX = Math.round((bounds.width() - boundsWidth) * 0.5F);
        int offsetY = Math.round((bounds.height() - boundsHeight) * 0.5F);

        drawable.setBounds(offsetX, offsetY, bounds.width() - offsetX, bounds.height() - offsetY);
        drawable.draw(canvas);

        canvas.restoreToCount(saveCount);
    }

    public void setAnimating(boolean setting) {
        animating = setting;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setDrawPending(boolean pending) {
        drawPending = pending;
    }

    public void setFromDown(boolean fromDown) {
        this.fromDown = fromDown;
    }

    /**
     * Reads the span from the presenter's info, falling back to 1 by 1 when the icon, presenter or
     * info is null.
     */
    public final void updateBounds() {
        int spanX;
        int spanY;

        if (icon != null && icon.getPresenter() != null && icon.getPresenter().getInfo() != null) {
            spanX = icon.getPresenter().getInfo().getSpanX();
            spanY = icon.getPresenter().getInfo().getSpanY();
        } else {
            spanX = 1;
            spanY = 1;
        }

        setScales(LauncherUtilities.getCellScale(spanX, spanY));
    }

    public void reset() {
        ready = false;
        disabled = false;
    }

    /**
     * setFromDown has to be called first, or the fraction lands in the other phase's field.
     */
    public void setInputFraction(float fraction) {
        if (fromDown) {
            inputFraction = fraction;
        } else {
            pendingFraction = fraction;
        }
    }
}

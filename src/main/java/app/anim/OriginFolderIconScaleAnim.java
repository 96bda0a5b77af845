/*
 * Applies a press and release scale to a folder icon's View through setScaleX and setScaleY,
 * rather than by resizing a drawable. The phase logic matches IconScaleAnim: setFromDown picks
 * press or release, setInputFraction feeds its progress, and drawAnim computes and applies the
 * scale each frame. updateBounds loads per-span end scales from LauncherUtilities.getCellScale.
 * The effect runs only after setNeedAnim has received "need_anim".
 */
package app.anim;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;

import log2.Logger;

import app.util3.LauncherUtilities;

/**
 * 文件夹按下效果专用
 */
public class OriginFolderIconScaleAnim {
    public View view;
    public OriginFolderIcon folderIcon;
    public boolean ready;
    public float inputFraction = 0.0f;
    public boolean fromDown;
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
    public float boundsWidth = 1.0f;
    public float boundsHeight = 1.0f;
    public boolean animating;
    public boolean disabled = false;
    public boolean stopRequested;
    public boolean drawPending;
    public boolean prepared = false;
    public Rect bounds = new Rect();
    public boolean needAnim = false;//是否需要缩放缩小按下效果

    public static final float[] SCALE_PRESETS = {0.85f, 0.93f, 0.88f, 0.90f};

    public OriginFolderIconScaleAnim(OriginFolderIcon originFolderIcon,View view) {
        this.view = view;
        this.folderIcon = originFolderIcon;
        this.ready = true;
    }

    /**
     * Reapplies the last applied scale to the view once and clears drawPending; the canvas is
     * saved and restored but nothing is drawn on it.
     */
    public void drawIfPending(Canvas canvas) {
        if (view == null) {
            return;
        }

        if (disabled) {
            return;
        }

        if (drawPending) {
            int saveCount = canvas.save();

            boundsWidth = bounds.width() * appliedScaleX;
            boundsHeight = bounds.height() * appliedScaleY;

            Math.round((bounds.width() - boundsWidth) * 0.5F);
            Math.round((bounds.height() - boundsHeight) * 0.5F);
            view.setScaleX(appliedScaleX);
            view.setScaleY(appliedScaleY);

            canvas.restoreToCount(saveCount);
            drawPending = false;
        }
    }

    public float getScale() {
        float ret = getAppliedScaleY();
        return ret;
    }

    public float getAppliedScaleY() {
        float ret = appliedScaleY;
        return ret;
    }

    /**
     * Offsets bounds by the folder icon's left and top padding and, when it has an icon drawable,
     * sizes them to its intrinsic size; prepared and the span scales are set either way.
     */
    public void prepareFolder() {
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null && folderIcon != null) {
            bounds.left += folderIcon.getIconToDrawablePaddingLeft();
            bounds.top += folderIcon.getPaddingTop();
            if (folderIcon.getIconDrawable() != null) {
                bounds.right = bounds.left + folderIcon.getIconDrawable().getIntrinsicWidth();
                bounds.bottom = bounds.top + folderIcon.getIconDrawable().getIntrinsicHeight();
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
     * Copies the span's end scales into the release's start, so the release grows back from the
     * pressed size; the array needs two values.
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

    /**
     * Only the exact string "need_anim" enables the effect, and any other value, including null,
     * disables it; each call also clears stopRequested.
     */
    public void setNeedAnim(String priority) {
        stopRequested = false;
        needAnim = "need_anim".equals(priority);
    }

    /**
     * Scale follows the same rules as IconScaleAnim.drawAnim but goes to the view; for example, a
     * press from 1 to 0.85 at fraction 0.2 gives 0.97. Without needAnim it logs an error and
     * leaves the view's scale unchanged.
     */
    public void drawAnim(Canvas canvas) {
        if (!needAnim) {
            Logger.error("Launcher.OriginFolderIconScaleAnim","onDraw no mNeedAnim");
            return;
        }

        if (view == null) {
            return;
        }

        if (disabled) {
            return;
        }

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

        view.setScaleX(progress);
        view.setScaleY(appliedScaleY);

        boundsWidth = bounds.width() * progress;
        boundsHeight = bounds.height() * progressY;
    }

    public void setAnimating(boolean setting) {
        animating = setting;
    }

    public void setFromDown(boolean fromDown) {
        this.fromDown = fromDown;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Span falls back to 1 by 1 when the folder icon, presenter or info is null.
     */
    public final void updateBounds() {
        int spanX;
        int spanY;

        if (folderIcon != null && folderIcon.getPresenter() != null && folderIcon.getPresenter().getInfo() != null) {
            spanX = folderIcon.getPresenter().getInfo().getSpanX();
            spanY = folderIcon.getPresenter().getInfo().getSpanY();
        } else {
            spanX = 1;
            spanY = 1;
        }

        setScales(LauncherUtilities.getCellScale(spanX, spanY));
    }

    /**
     * Lowers ready and re-enables drawing; drawAnim sets ready again when it reaches a phase end
     * or sees a stop request.
     */
    public void reset() {
        ready = false;
        disabled = false;
    }

    /**
     * setFromDown has to be called first, or the fraction is stored for the other phase.
     */
    public void setInputFraction(float fraction) {
        if (fromDown) {
            inputFraction = fraction;
        } else {
            pendingFraction = fraction;
        }
    }
}

/*
 * Drives a frame-by-frame press effect on a launcher icon. The icon's drawable is scaled down
 * while held and back up on release, under a SRC_ATOP color filter whose alpha eases separately,
 * and each frame's values are mirrored to LauncherTransitionController. startDown measures the
 * icon, arms the effect, picks a preset scale and samples both easing curves into per-frame
 * arrays. Each frame, updateTint advances a frame counter and reads the curve value, then
 * drawFrame uses it to size, center and draw the drawable, closing the phase once the counter runs
 * past the curve. drawPressed instead jumps to the target state once and sets canceled, which
 * makes updateTint, drawFrame and drawPressed return early until reset.
 */
package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.PathInterpolator;

import com.android.launcher3.util.DefaultDisplay;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.ui.icon.ComponentIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import launcher.transition.LauncherTransitionController;

import log2.Logger;

import app.util3.LauncherSpecialConstants;

public class IconPressAnim {
    public Drawable drawable = null;
    public ItemIcon icon = null;
    public boolean pressed = false;
    public float progress;
    public int layoutIndex;

    public float currentScale;
    public float lastScale;
    /**
     * Scale the release heads toward; with the default of 1 the icon returns to full size.
     */
    public float targetScale = 1;
    public float animScale = 1;
    public float lastAlpha = 1.0f;
    /**
     * Tint alpha the release fades toward; 0 gives a fully transparent filter color.
     */
    public float targetAlpha = 0.0f;

    /**
     * Sampled easing values, one per display frame, filled by buildCurves; they are null until
     * then, so updateTint and drawFrame need startDown or buildCurves to have run first.
     */
    public float[] downCurve;
    public PathInterpolator downInterpolator;
    public int downDuration;
    /**
     * Index of the next downCurve sample; only updateTint advances it, and drawFrame treats it
     * passing the last index as the end of the press.
     */
    public int downFrame;
    public float downValue;
    public float startScale;
    /**
     * Scale at the bottom of the press; setScale overwrites it together with lastScale, using the
     * value from getPresetScale.
     */
    public float pressedScale;

    public float[] upCurve;
    public PathInterpolator upInterpolator;
    public int upDuration;
    public int upFrame;
    public float upStep;
    public float upStartTint;
    /**
     * updateTint uses upStartScale and upEndScale as the start and end of the tint alpha during
     * the press phase; both start at 0.
     */
    public float upStartScale;
    public float upEndScale;
    public float tintLevel;
    public float tintCurrent;
    public float[] upCurveControls;
    public float[] downCurveControls;

    public boolean downFinished;
    public boolean upRunning;
    public boolean ready;
    /**
     * Set only by drawPressed and cleared by reset; while it is set, updateTint, drawFrame and
     * drawPressed return without effect.
     */
    public boolean canceled;
    public boolean armed;

    public Rect bounds;
    public Path clipPath;

    /**
     * Size of the last drawn drawable, kept for getCenterY and updateProgress.
     */
    public float drawWidth;
    public float drawHeight;

    /**
     * Press scales for a MorphItemIcon whose endX is 3 to 6, indexed by endX minus 3.
     */
    public static final float[] presetScales = {0.90f, 0.92f, 0.92f, 0.97f};

    public IconPressAnim(ItemIcon icon, Drawable drawable) {
        downValue = 0.0f;
        currentScale = 1.0f;
        drawWidth = 1.0f;
        drawHeight = 1.0f;
        pressed = false;
        upStartScale = 0.0f;
        upEndScale = 0.0f;
        tintLevel = 0.0f;
        downCurveControls = new float[] {0.25f, 0.45f, 0.3f, 1.0f};
        downInterpolator = new PathInterpolator(downCurveControls[0], downCurveControls[1], downCurveControls[2], downCurveControls[3]);
        downDuration = 200;
        downFrame = 0;
        startScale = 1.0f;
        pressedScale = 0.85f;
        upFrame = 0;
        upCurveControls = new float[] {0.25f, 0.45f, 0.35f, 1.0f};
        upInterpolator = new PathInterpolator(upCurveControls[0], upCurveControls[1], upCurveControls[2], upCurveControls[3]);
        upDuration = 250;
        upStep = 0.0f;
        lastScale = 0.85f;
        targetScale = 1.0f;
        animScale = 1.0f;
        upStartTint = 0.0f;
        targetAlpha = 0.0f;
        tintCurrent = 0.0f;
        upRunning = false;
        downFinished = false;
        ready = true;
        lastAlpha = 1.0f;
        canceled = false;
        armed = false;
        bounds = new Rect();
        clipPath = new Path();
        this.drawable = drawable;
        this.icon = icon;
        this.ready = true;
    }

    /**
     * Packs alpha into the top byte of an ARGB color: alpha is scaled to 0-255 and clamped, and
     * the color keeps only its low 24 RGB bits; for example 0.5 with color 0 gives 127 << 24, a
     * half-transparent black.
     */
    public static int withAlpha(float alpha, int color) {
        return Math.min(255, Math.max(0, (int)(alpha * 255.0F))) << 24 | color & 16777215;
    }

    /**
     * Re-reads the drawable from the icon and marks the press as on when the launcher is in one of
     * the three menu states; outside those states pressed keeps its value.
     */
    public void refreshIconState() {
        ItemIcon icon = this.icon;
        if (icon == null || Launcher.getInstance() == null) {
            return;
        }

        this.drawable = icon.applyIconDrawable();

        Launcher.LauncherState state = Launcher.getInstance().getState();
        if (state == Launcher.LauncherState.MENU || state == Launcher.LauncherState.MENU_ALL_APPS
                || state == Launcher.LauncherState.MENU_FOLDER) {
            pressed = true;
        }
    }

    /**
     * Clears canceled so the frame paths can run again, lowers ready, and asks the icon to
     * invalidate so it is drawn again.
     */
    public void reset() {
        ready = false;
        this.canceled = false;
        ItemIcon icon = this.icon;
        if (icon != null) {
            icon.invalidate();
        }
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setDownFinished(boolean finished) {
        this.downFinished = finished;
    }

    public void setUpRunning(boolean running) {
        this.upRunning = running;
    }

    /**
     * Advances one frame of the current phase and applies its tint. Press: tintLevel moves from
     * upStartScale to upEndScale by the current downCurve value, and nothing happens once
     * downFinished is set. Release: tintCurrent moves toward targetAlpha by the current upCurve
     * value, starting from tintLevel, or from upStartTint if the press curve ran out.
     */
    public void updateTint(boolean isDown) {
        Drawable target = this.drawable;
        if (target == null) {
            return;
        }

        if (this.canceled) {
            Logger.debug("Launcher.IconPressAnim", "setTintColorFilter, has been canceled");
            return;
        }

        float alpha;
        if (isDown) {
            if (this.downFinished) {
                return;
            }

            int downFrame = this.downFrame;
            // Past the end of the curve the previous sample is kept, so extra frames repeat the
            // final value instead of indexing out of range.
            if (downFrame < this.downCurve.length) {
                this.downValue = this.downCurve[downFrame];
            }

            alpha = this.upStartScale;
            this.tintLevel = alpha + (this.upEndScale - alpha) * this.downValue;
            this.downFrame = downFrame + 1;
        } else {
            // Marks the release as running so isStarted and isEnded report it before drawFrame
            // finishes it.
            this.upRunning = true;
            int upFrame = this.upFrame;
            if (upFrame < this.upCurve.length) {
                this.upStep = this.upCurve[upFrame];
            }

            alpha = this.tintLevel;
            if (this.downFrame >= this.downCurve.length) {
                alpha = this.upStartTint;
            }

            this.tintCurrent = alpha + (this.targetAlpha - alpha) * this.upStep;
            this.upFrame = upFrame + 1;
        }

        float tint = isDown ? this.tintLevel : this.tintCurrent;
        // Color 0 is black, so the filter darkens the icon's opaque pixels by the computed alpha,
        // while SRC_ATOP keeps the drawable's own transparent areas clear.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(withAlpha(tint, 0), PorterDuff.Mode.SRC_ATOP);
        target.setColorFilter(filter);

        LauncherTransitionController.getInstance().setWorkspaceAlpha(tint);
    }

    public void setLayoutIndex(int index) {
        this.layoutIndex = index;
    }

    public final void resetScale() {
        this.setScale(this.getPresetScale());
    }

    /**
     * Draws the end state in one step, without the curves: target tint and target scale go to the
     * drawable and the transition controller. It needs a drawable, an unrecycled bitmap and armed;
     * both frame counters are rewound and canceled is set, so the frame-by-frame path stays idle
     * until reset.
     */
    public void drawPressed(Canvas canvas) {
        if (this.canceled) {
            return;
        }

        if (this.drawable == null) {
            return;
        }

        // Drawing a recycled bitmap throws, so a recycled or missing bitmap skips the draw.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable)drawable).getBitmap();
            if (bmp == null || bmp.isRecycled()) {
                return;
            }
        }

        if (!armed) {
            return;
        }

        this.canceled = true;
        int saved = canvas.save();
        float scale = targetScale;
        int downFrame = 0;
        this.upFrame = 0;
        this.downFrame = downFrame;

        int alpha = withAlpha(targetAlpha, 0);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(alpha, PorterDuff.Mode.SRC_ATOP);
        this.drawable.setColorFilter(filter);

        LauncherTransitionController.getInstance().setWorkspaceAlpha(this.targetAlpha);
        LauncherTransitionController.getInstance().setWorkspaceScale(scale);
        LauncherTransitionController.getInstance().setIconScale(scale);

        this.lastAlpha = scale;
        this.drawWidth = (scale * (float)this.bounds.width()) + 0.5F;
        this.drawHeight = (scale * (float)this.bounds.height()) + 0.5F;
        int left = (int)(((float)this.bounds.width() - this.drawWidth) * 0.5F);
        int top = (int)(((float)this.bounds.height() - this.drawHeight) * 0.5F);
        this.drawable.setBounds(left, top, left + (int)this.drawWidth, top + (int)this.drawHeight);
        this.clipPath.reset();
        this.drawable.draw(canvas);

        canvas.restoreToCount(saved);
        this.ready = true;
    }

    /**
     * Jumps the release to its last sample: the next updateTint(false) reads the final upCurve
     * value and moves upFrame past the end, so the following drawFrame(false) draws that last step
     * and calls onUpAnimEnd.
     */
    public void cancelUpAnim() {
        float[] curve = this.upCurve;
        if (curve != null && curve.length > 0) {
            this.upFrame = curve.length - 1;
        }

        StringBuilder message = new StringBuilder();
        message.append("cancelUpAnim, mUpCurrentAnimId: ");
        message.append(this.upFrame);
        Logger.debug("Launcher.IconPressAnim", message.toString());
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public float getTintLevel() {
        return tintLevel;
    }

    public float getPressedScale() {
        return pressedScale;
    }

    /**
     * Returns progress only while it lies strictly between 0 and 1, e.g. 0.905 is returned as is,
     * while 0 or 1 falls back to currentScale.
     */
    public float getScale() {
        float progress = this.progress;
        if (!(progress >= 1.0F) && !(progress <= 0.0F)) {
            return progress;
        } else {
            float scale = this.getCurrentScale();
            return scale;
        }
    }

    public Drawable getDrawable() {
        return this.drawable;
    }

    /**
     * (h - d) / 2 + d / 2 reduces to half the bounds height, so the result does not depend on the
     * drawn size.
     */
    public int getCenterY() {
        return (int)(((float)this.bounds.height() - this.drawHeight) * 0.5F + this.drawHeight / 2.0F);
    }

    public boolean isPressed() {
        return this.pressed;
    }

    /**
     * The press has begun: the icon is down, has finished going down or is rising again.
     */
    public boolean isStarted() {
        return this.pressed || this.downFinished || this.upRunning;
    }

    /**
     * The icon is neither held down nor rising back.
     */
    public boolean isEnded() {
        return !this.pressed && !this.upRunning;
    }

    /**
     * A MorphItemIcon whose endX is 3 to 6 uses presetScales, e.g. endX 4 gives 0.92; any other
     * MorphItemIcon falls through. A ComponentIcon gets 0.92, and any other icon 0.90.
     */
    public float getPresetScale() {
        float scale = 0.90f;
        ItemIcon icon = this.icon;
        if (icon instanceof MorphItemIcon) {
            int count = icon.getCellAndSpan().endX;
            if (count >= 3 && count <= 6) {
                scale = presetScales[count - 3];
                return scale;
            }
        }

        if (this.icon instanceof ComponentIcon) {
            scale = 0.92f;
        }

        return scale;
    }

    public int getLayoutIndexValue() {
        return this.layoutIndex;
    }

    /**
     * Measures the icon's compound drawable at index 1 in drag-layer coordinates: the view's rect
     * shifted by left and top padding and sized to the drawable's intrinsic size. Measuring is
     * skipped when the launcher, drag layer, icon or that drawable is missing, but arming, the
     * preset scale and the curves are still set up.
     */
    public void startDown() {
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
            if (this.icon != null) {
                if (this.icon.getCompoundDrawables()[1] != null) {
                    float appIconSize = LauncherEnvironmentManager.getInstance().getAppIconSize();
                    float scale = Launcher.getInstance().getDragLayer().getDescendantRectRelativeToSelf(this.icon, this.bounds);
                    this.bounds.left += this.icon.getIconToDrawablePaddingLeft();
                    this.bounds.top += this.icon.getPaddingTop();
                    this.bounds.right = this.bounds.left + this.icon.getCompoundDrawables()[1].getIntrinsicWidth();
                    this.bounds.bottom = this.bounds.top + this.icon.getCompoundDrawables()[1].getIntrinsicHeight();
                    StringBuilder message = new StringBuilder();
                    message.append("scale:");
                    message.append(scale);
                    message.append("mLocation:");
                    message.append(this.bounds);
                    message.append(" appIconSize:");
                    message.append(appIconSize);
                    Logger.debug("Launcher.IconPressAnim", message.toString());
                }
            }
        }

        this.downFinished = false;
        this.armed = true;
        this.resetScale();
        this.buildCurves();
    }

    /**
     * Samples each interpolator once per display frame: count is the duration divided by the frame
     * time, and sample i is the interpolation at i / count, so the inputs run from 0 up to just
     * below 1. For example, a 200 ms duration with a 20 ms frame gives 10 samples at inputs 0, 0.1
     * and so on up to 0.9. Only downFrame is rewound here.
     */
    public void buildCurves() {
        int count = Math.round(this.downDuration / DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance()));
        this.downCurve = new float[count];

        int i;
        for(i = 0; i < count; ++i) {
            float fraction = this.downInterpolator.getInterpolation((float)i / (float)count);
            this.downCurve[i] = fraction;
        }

        count = Math.round(this.upDuration / DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance()));
        this.upCurve = new float[count];

        for(i = 0; i < count; ++i) {
            float fraction = this.upInterpolator.getInterpolation((float)i / (float)count);
            this.upCurve[i] = fraction;
        }

        this.resetDownFrame();
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isUpRunning() {
        return this.upRunning;
    }

    /**
     * Sets the press's end scale and the release's starting scale together, so a finished press
     * releases from exactly where it stopped.
     */
    public final void setScale(float scale) {
        Logger.debug("Launcher.IconPressAnim", "modifyScale: scale = " + scale);
        this.pressedScale = scale;
        this.lastScale = scale;
    }

    public final void completeDown() {
        this.resetDownFrame();
        this.setDownFinished(true);
    }

    /**
     * Draws one frame with the curve values updateTint last computed. Press: scale moves from
     * startScale to pressedScale by downValue, e.g. from 1 to 0.9 at 0.5 gives 0.95. Release:
     * scale moves toward targetScale by upStep, starting from currentScale if the press curve was
     * cut short or from lastScale if it ran out.
     */
    public void drawFrame(Canvas canvas, boolean isDown) {
        if (this.drawable == null) {
            return;
        }

        if (this.drawable instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable)this.drawable).getBitmap();
            if (bmp == null || bmp.isRecycled()) {
                return;
            }
        }

        if (this.canceled) {
            return;
        }

        int saved = canvas.save();
        float scale;
        float alpha;
        if (isDown) {
            if (this.downFinished) {
                return;
            }

            alpha = startScale;
            scale = pressedScale;
            scale = alpha + (scale - alpha) * downValue;
            this.currentScale = scale;
        } else {
            if (this.downFrame < this.downCurve.length) {
                alpha = this.currentScale;
                this.animScale = alpha + (this.targetScale - alpha) * this.upStep;
            } else {
                alpha = this.lastScale;
                this.animScale = alpha + (this.targetScale - alpha) * this.upStep;
            }

            scale = this.animScale;

            LauncherTransitionController.getInstance().setWorkspaceScale(scale);
        }

        LauncherTransitionController.getInstance().setIconScale(scale);

        this.lastAlpha = scale;
        // Size is rounded by adding 0.5 before truncation and then centered: with width 100 and
        // scale 0.9, drawWidth is 90.5, left is (int) 4.75 = 4 and right is 94.
        this.drawWidth = (scale * (float)this.bounds.width()) + 0.5F;
        this.drawHeight = (scale * (float)this.bounds.height()) + 0.5F;
        int left = (int)(((float)this.bounds.width() - this.drawWidth) * 0.5F);
        int top = (int)(((float)this.bounds.height() - this.drawHeight) * 0.5F);
        this.drawable.setBounds(left, top, left + (int)this.drawWidth, top + (int)this.drawHeight);
        this.clipPath.reset();
        this.drawable.draw(canvas);

        canvas.restoreToCount(saved);
        // Frame counters move only in updateTint, so a phase ends here only after its last sample
        // was consumed there.
        if (!isDown && this.upFrame > this.upCurve.length - 1) {
            this.ready = true;
            onUpAnimEnd();
        }

        if (isDown && this.downFrame > this.downCurve.length - 1) {
            this.completeDown();
        }
    }

    public void setReady() {
        this.ready = true;
    }

    public void setIdleReady() {
        this.ready = true;
    }

    /**
     * Returns to idle: the release stops, upFrame is rewound and pressed is cleared. An icon whose
     * component package equals that of LauncherSpecialConstants.clockTimerActivity gets its
     * getIcon() drawable set again at compound drawable index 1.
     */
    public final void onUpAnimEnd() {
        this.setUpRunning(false);
        this.resetUpFrame();
        this.pressed = false;
        if (this.icon != null) {
            StringBuilder message = new StringBuilder();
            message.append("onUpAnimEnd: ");
            message.append(this.icon.getTitle());
            Logger.debug("Launcher.IconPressAnim", message.toString());
            this.icon.setIsUpState(false);
            if (this.icon.getComponentName() != null && LauncherSpecialConstants.clockTimerActivity.getPackageName().equals(this.icon.getComponentName().getPackageName())) {
                this.icon.setCompoundDrawables((Drawable)null, this.icon.getIcon(), (Drawable)null, (Drawable)null);
            }
        }

    }

    public void resetDownFrame() {
        this.downFrame = 0;
    }

    public void resetUpFrame() {
        this.upFrame = 0;
    }

    /**
     * progress is the drawn height as a fraction of the bounds height, e.g. 90.5 / 100 = 0.905; a
     * zero height is skipped to avoid dividing by zero.
     */
    public void updateProgress() {
        if (this.bounds.height() != 0) {
            this.progress = this.drawHeight / (float)this.bounds.height();
        }
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}

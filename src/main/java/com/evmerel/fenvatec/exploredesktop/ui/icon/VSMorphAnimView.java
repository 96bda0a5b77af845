/*
 * Plays a one-shot morph of an icon from a source drawable to a target drawable. It draws a
 * cross-fade inside a rounded clip whose rectangle moves from the source size to the target size.
 * The constructor precomputes one eased progress value per display frame, and the setters blur or
 * scale the drawables and fix the corner radii. computeEndBounds picks the rectangle that the
 * target layers start from for a pair of quadrants. startAnimation resets the frame counter and
 * schedules removeSelf after animDuration, and each onDraw advances one frame and requests another
 * until the table ends.
 */
package com.evmerel.fenvatec.exploredesktop.ui.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.android.launcher3.util.DefaultDisplay;
import com.android.quickstep.vivo.recents.utils.BlurManager;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.util.BitmapIconDrawable;
import com.evmerel.fenvatec.ui.deformer.DeformerManager;
import com.evmerel.fenvatec.ui.cell.CellAndSpan;
import com.evmerel.fenvatec.ui.ShortcutAndWidgetContainer;
import com.evmerel.fenvatec.ui.layoutswitch.LayoutSwitchHelper;
import com.evmerel.fenvatec.util.BitmapUtils;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.DisplayConfig;
import com.evmerel.fenvatec.util.display.DisplayUtils;
import com.evmerel.fenvatec.util.log.Logger;

public class VSMorphAnimView extends View {

    private Path clipPath = new Path();
    protected CellAndSpan srcMorphCellAndSpan, targetMorphCellAndSpan;
    /**
     * frameIndex indexes interpolations; animDuration is in milliseconds and sets both the table
     * length and the delay before removeSelf.
     */
    protected int frameIndex, animDuration = 350;
    /**
     * Eased progress per frame, from 0 up to just below 1, rebuilt whenever animDuration changes.
     */
    protected float[] interpolations;
    protected float edgeSpreadSize;
    protected boolean alphaTitle;
    /**
     * Inset applied to the clip and the target layers on each side; both values come from
     * initDimensions.
     */
    private int insetX, insetY;
    private Drawable srcDrawable, targetDrawable;
    private Drawable scaledTargetDrawable;// 等比例放大图标
    private Drawable blurredTargetDrawable;// 模糊的图标
    private Drawable backgroundDrawable;
    private float cornerRadius;
    private int morphQuadrant;
    protected RectF clipBounds = new RectF();
    private AnimListener animListener;
    private PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    private int fromQuadrant;
    private int toQuadrant;
    private Rect srcBounds = new Rect();
    private Rect targetBounds = new Rect();
    private Rect endBounds = new Rect();
    private Rect currentBounds = new Rect();
    /**
     * Four x/y radius pairs in the order Path.addRoundRect reads them (top-left, top-right,
     * bottom-right, bottom-left), so by default the top-left corner is square; setSrcDrawable
     * replaces this with a uniform cornerRadius.
     */
    private float cornerRadii[] = new float[]{0, 0, 80, 80, 80, 80, 80, 80};

    public VSMorphAnimView(Context context) {
        this(context, null);
    }

    public VSMorphAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The table must exist before the first draw, and onDraw indexes it without a length
        // check.
        buildInterpolations();
        initDimensions(context, LayoutSwitchHelper.getCurrentLayoutIndex());
    }

    /**
     * xOffset 表示：在变化过程中，图标的左边界相对于 起始位置的left边界在水平上的偏移，从(0-leftoffset)
     * yOffset 表示：在变化过程中，图标的上边界相对于起始位置的top边界在垂直上的偏移，从(0-topoffset)
     */

    private void updateBounds(float progress) {
        // Builds the source rectangle and clip for one progress value, anchoring the edges chosen
        // by morphQuadrant. Example with source 100x100, target 200x100 and progress 0.5:
        // xTransOffset is 50, xOffset is 100*(1-0.5)=50 and yOffset is 0.
        int srcW = srcDrawable.getIntrinsicWidth();
        int srcH = srcDrawable.getIntrinsicHeight();
        int targetW = targetDrawable.getIntrinsicWidth();
        int targetH = targetDrawable.getIntrinsicHeight();
        int xTransOffset = (int) ((targetW - srcW) * progress);
        int yTransOffset = (int) ((targetH - srcH) * progress);
        float xOffset = 0, yOffset = 0;
        // When growing, the offset shrinks from the size difference to 0; when shrinking, it grows
        // from 0 to the difference. Either way the far edge stays at the larger size.
        if (targetW > srcW) {
            xOffset = (targetW - srcW) * (1 - progress);
        } else {
            xOffset = (srcW - targetW) * progress;
        }
        if (targetH > srcH) {
            yOffset = (targetH - srcH) * (1 - progress);
        } else {
            yOffset = (srcH - targetH) * progress;
        }
        switch (morphQuadrant) {
            // Right and bottom edges stay fixed at the larger size while left and top move, so in
            // the example above the bounds are (50, 0, 200, 100).
            case 1:
                Logger.log("tao", "left:" + xOffset);
                srcDrawable.setBounds((int) xOffset, (int) yOffset, Math.max(targetW, srcW),
                        Math.max(targetH, srcH));
                clipBounds.set(xOffset, yOffset, Math.max(targetW, srcW),
                        Math.max(targetH, srcH));
                break;
            // Left is pinned at 0 and the right edge goes from srcW to targetW; the top moves and
            // the bottom stays at the larger height.
            case 2:
                srcDrawable.setBounds(0, (int) yOffset, (int) (targetW + (srcW - targetW) * (1 - progress)), Math.max(targetH, srcH));
                clipBounds.set(0, yOffset, targetW + (srcW - targetW) * (1 - progress), Math.max(targetH, srcH));
                break;
            // Top is pinned at 0 and the bottom goes from srcH to targetH; the left moves and the
            // right stays at the larger width.
            case 3:
                float bottom = targetH + (srcH - targetH) * (1 - progress);
                float right = Math.max(targetW, srcW);
                srcDrawable.setBounds((int) xOffset, 0, (int) right, (int) bottom);
                clipBounds.set(xOffset, 0, right, bottom);
                break;
            // Top-left stays at the origin and the size goes linearly from the source to the
            // target, truncated to whole pixels.
            default:
                int currentSizeW = srcW + xTransOffset;
                int currentSizeH = srcH + yTransOffset;
                srcDrawable.setBounds(0, 0, currentSizeW, currentSizeH);
                clipBounds.set(0, 0, currentSizeW, currentSizeH);
                break;
        }
    }

    /**
     * Both drawables must be set first, and for the 4 to 5 pair morphQuadrant must be set too.
     * Each block is independent, so a pair with no matching block leaves endBounds as it was
     * before, which is all zeros on a new view.
     */
    public void computeEndBounds(int fromQuadrant, int toQuadrant) {
        this.fromQuadrant = fromQuadrant;
        this.toQuadrant = toQuadrant;
        srcBounds.set(0, 0, srcDrawable.getIntrinsicWidth(), srcDrawable.getIntrinsicHeight());
        targetBounds.set(0, 0, targetDrawable.getIntrinsicWidth(), targetDrawable.getIntrinsicHeight());
        if (this.fromQuadrant == 3 && this.toQuadrant == 6) {
            endBounds.set(srcBounds);
        }
        // Example with source 100x100 and target 200x100: the start rectangle is (-100, -25, 200,
        // 125), a quarter of the target height beyond each vertical edge.
        if (this.fromQuadrant == 3 && this.toQuadrant == 4) {
            endBounds.left = -srcBounds.width();
            endBounds.right = targetBounds.right;
            endBounds.top = (int) (targetBounds.height() * -0.25);
            endBounds.bottom = (int) (targetBounds.height() * 1.25);
        }

        if (this.fromQuadrant == 4 && this.toQuadrant == 5) {
            // For 4 to 5, only morphQuadrant 2 or 4 writes endBounds; other values leave it
            // unchanged.
            switch (morphQuadrant) {
                case 2:
                    endBounds.left = srcBounds.left;
                    endBounds.bottom = targetBounds.bottom + targetBounds.height() / 4 * 3;
                    endBounds.top = targetBounds.height() / 4;
                    endBounds.right = srcBounds.width();
                    break;
                case 4:
                    endBounds.left = srcBounds.left;
                    endBounds.bottom = targetBounds.bottom + targetBounds.height() / 4;
                    endBounds.top = -(targetBounds.height() / 4) * 3;
                    endBounds.right = srcBounds.width();
                    break;
            }
        }

        if (this.fromQuadrant == 5 && this.toQuadrant == 4) {
            endBounds.left = -(targetBounds.width() / 4) * 3;
            endBounds.bottom = srcBounds.bottom;
            endBounds.top = srcBounds.top;
            endBounds.right = targetBounds.right + targetBounds.width() / 4;

        }

        if (this.fromQuadrant == 5 && this.toQuadrant == 6) {
            endBounds.left = -srcBounds.width() / 2;
            endBounds.top = srcBounds.top;
            endBounds.right = srcBounds.right + srcBounds.width() / 2;
            endBounds.bottom = srcBounds.bottom;
        }

        if (this.fromQuadrant == 6 && this.toQuadrant == 3) {
            // For this pair the start rectangle is the source grown by a fixed 40 pixels on every
            // side.
            endBounds.set(srcBounds.left - 40, srcBounds.top - 40, srcBounds.right + 40, srcBounds.bottom + 40);
        }

        if (this.fromQuadrant == 6 && this.toQuadrant == 4) {
            endBounds.left = (int) (targetBounds.width() * -0.25);
            endBounds.right = (int) (targetBounds.width() * 1.25);
            endBounds.top = targetBounds.top;
            endBounds.bottom = targetBounds.bottom + (int) (targetBounds.height() * 0.5);
        }

        if (this.fromQuadrant == 6 && this.toQuadrant == 5) {
            endBounds.left = targetBounds.left;
            endBounds.right = targetBounds.right + (int) (targetBounds.width() * 0.5);
            endBounds.top = (int) (targetBounds.height() * -0.25);
            endBounds.bottom = (int) (targetBounds.height() * 1.25);
        }
        if (this.fromQuadrant == 3 && this.toQuadrant == 5) {
            endBounds.left = (int) (targetBounds.width() * -0.25);
            endBounds.right = (int) (targetBounds.width() * 1.25);
            endBounds.top = srcBounds.height() - targetBounds.height();
            endBounds.bottom=targetBounds.bottom;
        }
        if (this.fromQuadrant == 5 && this.toQuadrant == 3) {
            endBounds.left = (int) (targetBounds.width() * -0.25);
            endBounds.right = (int) (targetBounds.width() * 1.25);
            endBounds.top = targetBounds.top;
            endBounds.bottom = srcBounds.height() + targetBounds.height();
        }

        if (this.fromQuadrant == 4 && this.toQuadrant == 3) {
            endBounds.left = 0;
            endBounds.right = srcBounds.width();
            endBounds.top = -srcBounds.height() / 2;
            endBounds.bottom = srcBounds.height() / 2 * 3;
        }
        if (this.fromQuadrant == 4 && this.toQuadrant == 6) {
            endBounds.left = srcBounds.left;
            endBounds.bottom = targetBounds.bottom - targetBounds.height() / 2;
            endBounds.top = -targetBounds.height() / 2;
            endBounds.right = srcBounds.width();
        }
    }

    /**
     * Called from the constructor. setTargetDrawable and setSrcDrawable read these values, so
     * calling this again later only affects drawables set afterwards.
     */
    public void initDimensions(Context context, int currentLayoutIndex) {
        final float dotSize = DeviceUtils2.getDotSize(currentLayoutIndex);
        insetX = (int) dotSize;
        insetY = DisplayConfig.getInstance().getVerticalInset();
        cornerRadius = DeviceUtils2.getCornerRadius(DisplayUtils.getRoundRadius(), DisplayUtils.getWidthRadius(), currentLayoutIndex);
    }

    /**
     * Advances the frame the same way onDraw does and rebuilds the rounded clip, but here the
     * inset uses insetX on both axes regardless of the deformer state.
     */
    protected void clipToRoundRect(Canvas canvas) {
        frameIndex++;
        if (frameIndex < interpolations.length) {
            invalidate();
        } else {
            frameIndex = interpolations.length - 1;
        }
        canvas.save();
        clipPath.reset();

        updateBounds(interpolations[frameIndex]);
        clipBounds.inset(insetX, insetX);
        clipPath.addRoundRect(clipBounds, cornerRadii, Path.Direction.CW);
        canvas.clipPath(clipPath);
        canvas.restore();
    }

    /**
     * animListener must already be set, since onStart and onEnd are called on it directly. The
     * removal timer uses the current animDuration, so set the duration before starting.
     */
    public void startAnimation() {
        animListener.onStart();
        // onDraw increments before reading, so the first frame drawn after this reset uses index
        // 1.
        frameIndex = 0;
        invalidate();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                removeSelf();
            }
        }, animDuration);
    }

    protected void buildInterpolations() {
        // Example: at a 60 Hz frame time of about 16.67 ms, 350 ms gives round(21.0) = 21 frames.
        // The interpolator then sees 0/21 through 20/21, so the last entry stays below 1.
        float minDuration = DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance());
        int numOfFrames = Math.round(animDuration / minDuration);
        interpolations = new float[numOfFrames];
        for (int i = 0; i < numOfFrames; i++) {
            float interpolation = interpolator.getInterpolation((float) i / numOfFrames);
            interpolations[i] = interpolation;
        }
    }

    /**
     * Resets the alphas that onDraw lowered on the shared drawables. The parent is assumed to be a
     * ShortcutAndWidgetContainer, and the listener is cleared after onEnd so it runs only once per
     * start.
     */
    public void removeSelf() {
        Logger.log("MorphAnimView", "removeSelf");
        srcDrawable.setAlpha(255);
        blurredTargetDrawable.setAlpha(255);
        ShortcutAndWidgetContainer parent = (ShortcutAndWidgetContainer) getParent();
        parent.removeAnimView(this);
        animListener.onEnd();
        animListener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Requests the next frame until the last table entry is reached, then holds that entry so
        // later draws repeat the final pose.
        frameIndex++;
        if (frameIndex < interpolations.length) {
            invalidate();
        } else {
            frameIndex = interpolations.length - 1;
        }
        // The source, target and background drawables must all be set before the first draw.
        int targetW = targetDrawable.getIntrinsicWidth();
        int targetH = targetDrawable.getIntrinsicHeight();

        int backW = backgroundDrawable.getIntrinsicWidth();
        int backH = backgroundDrawable.getIntrinsicHeight();

        canvas.save();
        clipPath.reset();
        float progress = interpolations[frameIndex];


        backgroundDrawable.setBounds(0, 0, backgroundDrawable.getIntrinsicWidth(), backgroundDrawable.getIntrinsicHeight());

        updateBounds(progress);
        // The clip origin is read before insetting, so the target layers are positioned from the
        // un-inset corner.
        int clipLeft = (int) clipBounds.left;
        int clipTop = (int) clipBounds.top;
        if (DeformerManager.getInstance().isEnabled()) {
            int navBottom = DisplayConfig.getInstance().getBottomInset();
            clipBounds.inset(insetX, insetY);
            // The inset lowers the bottom by insetY and adding insetY back undoes that, so the net
            // bottom is the un-inset bottom minus the navigation bottom inset.
            clipBounds.set(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom - navBottom + insetY);
        } else {
            clipBounds.inset(insetX, insetX);
        }

        // At progress 0 the target layers cover endBounds shifted by the clip origin, and at
        // progress 1 they shrink to the target's intrinsic size at that origin. Example: endBounds
        // (-100, -25, 200, 125), target 200x100, origin (50, 0) and progress 0.5 give (0, -12,
        // 250, 112).
        int left = (int) (endBounds.left * (1 - progress)) + clipLeft;
        int top = (int) (endBounds.top * (1 - progress)) + clipTop;
        int right = (int) (targetW + (endBounds.right - targetW) * (1 - progress)) + clipLeft;
        int bottom = (int) (targetH + (endBounds.bottom - targetH) * (1 - progress) + clipTop);
        currentBounds.set(left, top, right, bottom);
        if (DeformerManager.getInstance().isEnabled()) {
            int navBottom = DisplayConfig.getInstance().getBottomInset();
            currentBounds.inset(insetX, insetY);
            currentBounds.set(currentBounds.left, currentBounds.top, currentBounds.right, currentBounds.bottom - navBottom + insetY);
        } else {
            currentBounds.inset(insetX, insetX);
        }
        blurredTargetDrawable.setBounds(currentBounds);
        // The sharp and blurred target layers share one rectangle so that they stay aligned as
        // they cross-fade.
        scaledTargetDrawable.setBounds(blurredTargetDrawable.getBounds());
        backgroundDrawable.setBounds(0, 0, backW, backH);
        clipPath.addRoundRect(clipBounds, cornerRadii, Path.Direction.CW);
        canvas.clipPath(clipPath);
        // Example at progress 0.3: source 178, sharp target 76, blurred 76. At 0.8: source 51,
        // sharp target 204, blurred 51, so the blur peaks near the midpoint.
        srcDrawable.setAlpha((int) (255 * (1 - progress)));
        scaledTargetDrawable.setAlpha((int) (255 * progress));
        if (progress < 0.5f) {
            blurredTargetDrawable.setAlpha((int) (255 * progress));
        } else {
            blurredTargetDrawable.setAlpha((int) (255 * (1 - progress)));
        }
        // The blurred layer is drawn last, on top of the sharp target and the source.
        srcDrawable.draw(canvas);
        scaledTargetDrawable.draw(canvas);
        blurredTargetDrawable.draw(canvas);
        canvas.restore();
    }

    public void setAlphaTitle(boolean alphaTitle) {
        this.alphaTitle = alphaTitle;
    }

    /**
     * Rebuilding only on change avoids recomputing the table. The removal delay in startAnimation
     * also reads this value.
     */
    public void setAnimDuration(int animDuration) {
        if (this.animDuration == animDuration) {
            return;
        }
        this.animDuration = animDuration;
        buildInterpolations();
    }

    public void setAnimListener(AnimListener animListener) {
        this.animListener = animListener;
    }

    /**
     * The given drawable is replaced by a blurred bitmap copy, so later intrinsic sizes are those
     * of the blurred bitmap.
     */
    public void setBackGroundDrawable(Drawable bg) {
        backgroundDrawable = bg;
        Bitmap blurred = BitmapUtils.drawableToBitmap(backgroundDrawable);
        blurred = BlurManager.getInstance(getContext()).doBlur(blurred, 1.0f, 24);
        backgroundDrawable = new BitmapIconDrawable(getResources(), blurred);
    }

    public void setEdgeSpreadSize(float edgeSpreadSize) {
        this.edgeSpreadSize = edgeSpreadSize;
    }

    public void setMorphQuadrant(int morphQuadrant) {
        this.morphQuadrant = morphQuadrant;
    }

    /**
     * The source is replaced by a blurred bitmap copy. The corner radii become uniform using the
     * cornerRadius computed by initDimensions.
     */
    public void setSrcDrawable(Drawable drawable) {
        srcDrawable = drawable;
        Bitmap blurred = BitmapUtils.drawableToBitmap(srcDrawable);
        blurred = BlurManager.getInstance(getContext()).doBlur(blurred, 1.0f, 24);
        srcDrawable = new BitmapIconDrawable(getResources(), blurred);
        Logger.log("MorphAnimView", "setSrcDrawable : mRadius: " + cornerRadius + "mSrcDrawable.getIntrinsicWidth(): " + srcDrawable.getIntrinsicWidth());
        cornerRadii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
    }

    public void setSrcMorphCellAndSpan(CellAndSpan srcMorphCellAndSpan) {
        this.srcMorphCellAndSpan = srcMorphCellAndSpan;
    }

    /**
     * Builds two layers from one scaled bitmap, a sharp one and a blurred one, both using the
     * insets set by initDimensions. targetDrawable itself keeps the original and supplies the
     * intrinsic sizes used for the geometry.
     */
    public void setTargetDrawable(Drawable drawable) {
        targetDrawable = drawable;
        Bitmap b = BitmapUtils.drawableToBitmap(targetDrawable);
        Bitmap scaled = BitmapUtils.scaleBitmap(b, insetX, insetY);
        scaledTargetDrawable = new BitmapIconDrawable(getResources(), scaled);
        Bitmap blurred = BlurManager.getInstance(getContext()).doBlur(scaled, 1.0f, 24);
        blurredTargetDrawable = new BitmapIconDrawable(getResources(), blurred);
    }

    public void setTargetMorphCellAndSpan(CellAndSpan targetMorphCellAndSpan) {
        this.targetMorphCellAndSpan = targetMorphCellAndSpan;
    }

    /**
     * onStart fires inside startAnimation and onEnd fires inside removeSelf after the view leaves
     * its parent.
     */
    public interface AnimListener {
        void onStart();
        void onEnd();
    }
}

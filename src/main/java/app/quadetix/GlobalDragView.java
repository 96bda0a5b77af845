/*
 * A floating copy of a launcher icon that follows a drag inside the container supplied by
 * QuadeTixManager. The constructor renders the icon into a bitmap in one of two ways: a plain
 * capture, or a drag bitmap that also gets a prepared bounce animator. showAtPendingIcon places
 * the view over the icon and records where the finger sits inside it. moveTo then keeps that
 * offset as the finger moves, and playCompletion bounces the copy while fading the real icon's
 * label out. Translations are mirrored against the screen width when the resources are
 * right-to-left, and resetItemIcon restores the real icon.
 */
package app.quadetix;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import anim2.AnimatorCallbackAdapter;
import app.drag.DragPreviewProvider;
import app.uninstall2.PresenterView;

import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.evmerel.quadetix.QuadeTixContainerView;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import log2.Logger;

public class GlobalDragView extends View {
    /**
     * Eases in and out without overshoot, because both control-point y values lie between 0 and 1.
     */
    public static final PathInterpolator INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    /**
     * Scratch canvas handed to DragPreviewProvider while the bitmap is rendered.
     */
    public Canvas canvas = new Canvas();
    /**
     * Drawn by onDraw. Its size sets the layout size and the right-to-left correction. While it is
     * null, showAtPendingIcon does nothing.
     */
    public Bitmap bitmap = null;
    public Paint paint = new Paint();
    public ItemIcon icon;
    /**
     * 用来标识PresenterView位置的数组
     */
    public int[] leftTopCoordinate = new int[2];
    /**
     * Built only by setupScaledDrag. After setupDrag it stays null, so playCompletion then only
     * fades.
     */
    public ValueAnimator scaleAnimator;
    /**
     * Created on the first fadeIntoIcon call and reused for later calls.
     */
    public ValueAnimator fadeAnimator;
    /**
     * Base of the bounce keyframes; at 1.0 the view scales 1.0, 0.9, then 1.1.
     */
    public float scale = 1.0f;
    /**
     * Last value reported by the bounce; it stays 0 until the bounce first runs.
     */
    public float currentScale;
    /**
     * Finger offset from the view's top-left. Example: icon at (100, 400) and finger down at (130,
     * 450) give gaps of 30 and 50, so moveTo(200, 500) puts the view at (170, 450).
     */
    public float gapX = 0;
    public float gapY = 0;
    public boolean isRtl = false;
    public PresenterView sourceIcon;
    /**
     * Runs when the bounce starts, not when it ends.
     */
    public Runnable endAction;


    /**
     * isReplace picks a plain capture without a bounce; otherwise a drag bitmap with a prepared
     * bounce is used. setZ(0) sets translationZ to minus the elevation, so the view ends at Z 0
     * even though setup gave it an elevation.
     */
    public GlobalDragView(ItemIcon icon, boolean isReplace) {
        super(icon.getContext());
        if (isReplace) {
            setupDrag(icon);
        } else {
            setupScaledDrag(icon);
        }
        if (icon.getContext() != null) {
            Resources resources = icon.getContext().getResources();
            if (resources != null) {
                isRtl = Utilities.isRtl(resources);
            }
        }
        setZ(0);
    }

    /**
     * Removes the view from the shared container when its parent is a QuadeTixContainerView, then
     * from whatever parent remains.
     */
    public void detach() {
        ViewGroup containerView = QuadeTixManager.getInstance().getContainer();
        if (containerView != null && getParent() instanceof QuadeTixContainerView) {
            containerView.removeView(this);
        }
        if (getParent() != null) {
            ((ViewGroup)getParent()).removeView(this);
        }
    }

    /**
     * endAction is stored before the bounce starts because the start callback runs it. Ending a
     * running bounce first makes start() replay it from the first keyframe; the fade runs
     * alongside.
     */
    public void playCompletion(Runnable endAction) {
        this.endAction = endAction;
        if (scaleAnimator != null) {
            if (scaleAnimator.isRunning()) {
                scaleAnimator.end();
            }
            scaleAnimator.start();
        }
        fadeIntoIcon();
    }


    @SuppressLint("NewApi")
    public final void fadeIntoIcon() {
        PresenterView pv = sourceIcon;
        final ItemIcon itemIcon = (ItemIcon)pv;
        itemIcon.hideNotificationBadge(false, "GlobalDragView fadeIntoIcon");
        itemIcon.getIcon().setAlpha(0);
        if (fadeAnimator == null) {
            fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
            fadeAnimator.setInterpolator(ItemIcon.fadeInterpolator);
            fadeAnimator.setDuration(233);
            fadeAnimator.addUpdateListener((valueAnimator) -> {
                // Inverts the progress. At progress 0.25 the text alpha is (int)(0.75 * 255) =
                // 191.
                float animatedvalue = 1.0f - (float)valueAnimator.getAnimatedValue();
                itemIcon.setTextColor(itemIcon.getTextColors().withAlpha((int) (animatedvalue * 255.0f)));
            });
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Logger.d("GlobalDragView", "onAnimationEnd");
                    itemIcon.setVisibility(View.INVISIBLE);
                    ((View) sourceIcon).setAlpha(1.0f);
                    itemIcon.getIcon().setAlpha(255);
                    int i = itemIcon.getPresenter().getInfo().getUserId();
                    itemIcon.showNotificationBadge2(i, false);
                    itemIcon.setTextColor(itemIcon.getTextColors().withAlpha(255));
                }
            });
        }
        // Ending a running fade fires its end listener before the fade restarts from the
        // beginning.
        if (fadeAnimator.isRunning()) {
            fadeAnimator.end();
        }
        fadeAnimator.start();
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public ItemIcon getItemIcon() {
        return icon;
    }

    public int[] getLeftTopCoordinate() {
        return leftTopCoordinate;
    }

    @SuppressLint("NewApi")
    public final void startScaleAnimation() {
        // Keyframes run from scale to scale minus 0.1 to scale plus 0.1 over 400 ms, so the view
        // finishes 10 percent larger than its base scale.
        scaleAnimator = ObjectAnimator.ofFloat(this, LauncherAnimUtils.SCALE_PROPERTY, new float[]{scale, scale - 0.1f, scale + 0.1f});
        scaleAnimator.setInterpolator(INTERPOLATOR);
        scaleAnimator.setDuration(400);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Mirrors the animated value so getCurrentScale can report it.
                currentScale = (float)animator.getAnimatedValue();
            }
        });
        scaleAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onLauncherAnimationCancel(Animator animator) {
                Logger.d("GlobalDragView", "onLauncherAnimationCancel");
                super.onLauncherAnimationCancel(animator);
            }

            @Override
            public void onLauncherAnimationEnd(Animator animator) {
                Logger.d("GlobalDragView", "onLauncherAnimationEnd");
            }

            @Override
            public void onLauncherAnimationStart(Animator animator) {
                // endAction is triggered from the start callback, so it runs as the bounce begins.
                Logger.d("GlobalDragView", "onLauncherAnimationStart");
                super.onLauncherAnimationStart(animator);
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
    }

    /**
     * Renders a drag bitmap and prepares the bounce without starting it; playCompletion starts it.
     */
    public final void setupScaledDrag(ItemIcon icon) {
        this.icon = icon;
        sourceIcon = icon;
        DragPreviewProvider dragPreviewProvider = new DragPreviewProvider(icon, false);
        bitmap = dragPreviewProvider.createDragBitmap(canvas, false);
        paint.setFilterBitmap(true);
        setElevation(getResources().getDimension(R.dimen.drag_elevation));
        setScaleX(scale);
        setScaleY(scale);
        startScaleAnimation();
    }

    /**
     * Captures the icon as it is drawn; no bounce animator is built on this path.
     */
    public final void setupDrag(ItemIcon icon) {
        this.icon = icon;
        sourceIcon = icon;
        DragPreviewProvider dragPreviewProvider = new DragPreviewProvider(icon, false);
        bitmap = dragPreviewProvider.captureViewBitmap(canvas);
        paint.setFilterBitmap(true);
        setElevation(getResources().getDimension(R.dimen.drag_elevation));
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * Left-to-right: the view's x is the finger x minus gapX. Right-to-left: it is further shifted
     * by the screen width minus the bitmap width. Example: screen 1080, bitmap 200, finger at 500,
     * gapX 30 gives 470 - 880 = -410.
     */
    public void moveTo(float downX, float downY) {
        Logger.d("GlobalDragView", "move: x " + downX + ";y " + downY + ";mGapX " + gapX + ";mGapY " + gapY + ";transaltionX " + getTranslationX() + ";translationY " + getTranslationY());
        float leftX = downX - gapX;
        if (isRtl) {
            // mirror against the screen width in RTL layouts
            int width = LauncherEnvironmentManager.getInstance().getScreenWidth() - (bitmap == null ? 0 : bitmap.getWidth());
            leftX = downX - gapX - (float)width;
        }
        setTranslationX(leftX);
        setTranslationY(downY - gapY);
    }

    /**
     * If the fade is still running, ending it fires its end listener, which restores the icon.
     * Otherwise the same restoration is done here. Visibility is set last because the end listener
     * leaves the icon invisible.
     */
    public void resetItemIcon() {
        Logger.d("GlobalDragView", "resetItemIcon");
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.end();
        } else {
            ((View) sourceIcon).setAlpha(1.0f);
            icon.getIcon().setAlpha(255);
            int myUserId = icon.getPresenter().getInfo().getUserId();
            icon.showNotificationBadge2(myUserId, false);
            icon.setTextColor(icon.getTextColors().withAlpha(255));

        }
        icon.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the icon's top-left into container coordinates and takes the finger offset against the
     * recorded down point. It then adds this view sized to the bitmap and places it over the icon.
     */
    public void showAtPendingIcon() {
        if (bitmap == null || icon == null) {
            return;
        }
        ViewGroup container = QuadeTixManager.getInstance().getContainer();
        ViewPointMapper.convertPointBetweenViews(container, icon, leftTopCoordinate);
        PointF downPoint = GlobalDragManager.getInstance().getDownPoint();
        gapX = -leftTopCoordinate[0] + downPoint.x;
        gapY = -leftTopCoordinate[1] + downPoint.y;
        Logger.i2("GlobalDragView", "current pending icon position: x = " + leftTopCoordinate[0] + ",y = " + leftTopCoordinate[1]);
        container.addView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
        int width = bitmap.getWidth();
        layoutParams.width = width;
        int height = bitmap.getHeight();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
        int leftx = leftTopCoordinate[0];
        int topY = leftTopCoordinate[1];
        // Uses the same shift as moveTo. Left 100, screen 1080, bitmap 200 gives -780, and moveTo
        // at the down point yields the same -780.
        if (isRtl) {
            float translate = leftTopCoordinate[0] - LauncherEnvironmentManager.getInstance().getScreenWidth() + (bitmap != null ? (bitmap.getWidth()) : 0);
            setTranslationX(translate);
            setTranslationY((float)topY);
        } else {
            setTranslationX((float) leftx);
            setTranslationY((float) topY);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The paint has bitmap filtering on, so the bitmap is smoothed while the view is scaled.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

}

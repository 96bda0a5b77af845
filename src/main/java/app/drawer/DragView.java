/*
 * A floating snapshot of a widget view that follows the finger inside the drawer container.
 * bindView captures the source view as a bitmap and prepares a 400 ms scale animation from 1 to
 * 1.1. attachToContent hides the source, adds this view over the container at the source's
 * position, and stores the finger's offset inside it, taken from the down point DragManager
 * recorded. moveTo keeps that offset under the finger, and close removes the snapshot and shows
 * the source again. DragManager reads the item info and offsets from here when it starts the
 * system drag.
 */
package app.drawer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import anim2.AnimatorCallbackAdapter;
import app.drag.DragPreviewProvider;
import app.quadetix.ViewPointMapper;
import com.android.launcher3.R;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.allapps.GlobalWidgets;

public class DragView extends View {
    private static final String TAG = "GlobalAllWidget.DragView";
    /**
     * Scratch canvas handed to the preview provider to render the snapshot bitmap.
     */
    public final Canvas canvas = new Canvas();
    public final Paint paint = new Paint();

    public Bitmap bitmap = null;

    public View view;

    public ItemInfo2 launcherAppWidgetInfo;

    public boolean flipped = false;

    /**
     * Filled by attachToContent with the source view's top-left corner in container coordinates.
     */
    public final int[] leftTopCoordinate = new int[2];

    /**
     * Offset of the down point from that top-left corner; moveTo subtracts it, and DragManager
     * sends it as the shadow touch point.
     */
    public float gapX = 0;
    public float gapY = 0;

    public float currentScale;
    public float getCurrentScale() { return currentScale; }
    public void setCurrentScale(float currentScale) { this.currentScale = currentScale; }

    public static final PathInterpolator scaleInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    public ValueAnimator animator;

    public DragView(View view, ItemInfo2 item) {
        super(view.getContext());
        bindView(view);
        launcherAppWidgetInfo = item;
    }

    public float getGapX() {
        return gapX;
    }

    public float getGapY() {
        return gapY;
    }

    public ItemInfo2 getLauncherAppWidgetInfo() {
        return launcherAppWidgetInfo;
    }

    public View getView() {
        return view;
    }

    public int[] getLeftTopCoordinate() {
        return leftTopCoordinate;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draws the snapshot at the origin; attachToContent sizes the layout to the bitmap, so the
        // snapshot fills the view.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    public void close() {
        GlobalWidgets globalWidgets = GlobalWidgets.getInstance();
        if (globalWidgets != null) {
            ViewGroup contentView = globalWidgets.getDrawerContainerView();
            if (contentView != null) {
                contentView.removeView(this);
            } else {
                log2.Logger.debug(TAG, "close: contentView is null");
            }
        } else {
            log2.Logger.debug(TAG, "close: globalWidgets is null");
        }
        // Undoes the INVISIBLE set in attachToContent, whether or not the removal happened.
        view.setVisibility(View.VISIBLE);
    }

    public void cancelAnimator() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * Cancels a running animation first, so each call restarts the 1 to 1.1 scale from the
     * beginning.
     */
    public void startAnimator() {
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.start();
            log2.Logger.debug(TAG, " mAnimator start");
        }
    }

    @SuppressLint("NewApi")
    public final void setupAnimator() {
        animator = ValueAnimator.ofFloat(1f, 1.1F);
        animator.setInterpolator(scaleInterpolator);
        animator.setDuration(400L);
        AnimatorCallbackAdapter animatorListenerAdapter = new AnimatorCallbackAdapter() {
            @Override
            public void onLauncherAnimationStart(Animator a) {
                log2.Logger.debug(TAG , "onLauncherAnimationStart");
                super.onLauncherAnimationStart(a);
            }
            @Override
            public void onLauncherAnimationCancel(Animator a) {
                log2.Logger.debug(TAG , "onLauncherAnimationCancel");
                super.onLauncherAnimationCancel(a);
            }
            @Override
            public void onLauncherAnimationEnd(Animator a) {
                log2.Logger.debug(TAG , "onLauncherAnimationEnd");
            }
            @Override
            public void onLauncherAnimationUpdate(ValueAnimator a) {
                // Scale is derived from the interpolated fraction, not the animated value: a
                // fraction of 0.5 gives 1 + 0.1 * 0.5 = 1.05. currentScale mirrors the scale just
                // applied.
                final float factor = a.getAnimatedFraction();
                final float newScale = 1f + (1.1F - 1f) * factor;

                DragView.this.setScaleX(newScale);
                DragView.this.setScaleY(newScale);
                DragView.this.setCurrentScale(newScale);
            }
        };
        animator.addListener(animatorListenerAdapter);
        animator.addUpdateListener(animatorListenerAdapter);
    }

    public final void bindView(View view) {
        this.view = view;
        view.setTag(R.id.drawer_drag_marker, TAG);

        // The snapshot is taken once here; later changes to the source view do not reach it.
        bitmap = (new DragPreviewProvider(view, false)).createDragBitmap(canvas, false);
        paint.setFilterBitmap(true);

        setElevation(getResources().getDimension(R.dimen.drag_elevation));
        setScaleX(1f);
        setScaleY(1f);
        // Builds the animator here so startAnimator and cancelAnimator always have one to act on
        // after construction.
        setupAnimator();

    }

    /**
     * Positions by translation so the stored finger offset stays under the finger. When flipped, X
     * also subtracts the screen width and adds the bitmap width: currentX 500, gapX 50, screen
     * 1080 and bitmap 300 give 450 - 1080 + 300 = -330.
     */
    public void moveTo(float currentX, float currentY) {
        // 更新坐标
        float travelX = currentX - gapX;

        log2.Logger.debug(TAG, "move: x " + currentX + ";y " + currentY +  ";mGapX " + gapX + ";mGapY " + gapY
                + ";transaltionX " + getTranslationX() + ";translationY " + getTranslationY());
        if (flipped) {
            travelX -= LauncherEnvironmentManager.getInstance().getScreenWidth();
            int width = bitmap == null ? 0 : bitmap.getWidth();
            travelX += width;
        }

        this.setTranslationX(travelX);
        this.setTranslationY(currentY - gapY);
    }

    public void attachToContent() {
        // Needs both a snapshot and a source view; otherwise nothing is attached and the gaps keep
        // their old values.
        if (bitmap != null && view != null) {
            GlobalWidgets globalWidgets = GlobalWidgets.getInstance();
            ViewGroup contentView = globalWidgets.getDrawerContainerView();

            // DragView 是 contentView 的一个子视图，所以需要将 contentView 的坐标系下的点转为 DragView 的 坐标系下的点
            ViewPointMapper.convertPointBetweenViews(contentView, view, leftTopCoordinate);
            // 隐藏原始视图
            view.setVisibility(View.INVISIBLE);

            PointF pendingIconDownPoint = DragManager.getInstance().getDownPoint();
            // A down point of (120,300) with the source at (100,250) gives gaps of (20,50). The
            // down point must be set on DragManager before this call.
            gapX = pendingIconDownPoint.x - leftTopCoordinate[0];
            gapY = pendingIconDownPoint.y - leftTopCoordinate[1];
            log2.Logger.info2(TAG,"current pending icon position: x = " + leftTopCoordinate[0] + ",y = " +leftTopCoordinate[1] );

            // 将 DragView 添加至 contentView 中，让 DragView 覆盖在所有已存在视图之上
            contentView.addView(this);
            // Sized to the bitmap so that onDraw's snapshot fills the view exactly.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);

            lp.width = bitmap.getWidth();
            lp.height = bitmap.getHeight();
            setLayoutParams(lp);

            // Starts at the source view's position, with the same flipped adjustment as moveTo, so
            // the snapshot first appears exactly over the hidden source.
            float travelX = leftTopCoordinate[0];
            if (flipped) {
                travelX -= LauncherEnvironmentManager.getInstance().getScreenWidth();
                int width = bitmap == null ? 0 : bitmap.getWidth();
                travelX += width;
            }

            setTranslationX(travelX);
            setTranslationY(leftTopCoordinate[1]);
        }
    }
}

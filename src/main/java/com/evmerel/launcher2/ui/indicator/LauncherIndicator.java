/*
 * Represents one CellLayout page as a dot image inside a custom ViewGroup, and starts a drag when
 * the dot is held. The constructor picks a dot drawable that contrasts with the wallpaper, adds
 * the ImageView as the only child, and wires a DelayedTask whose timeout calls startDrag.
 * onInterceptTouchEvent records the down point and time. onTouchEvent schedules the timeout on
 * down and can also start the drag on a move once the press has lasted longPressTimeout, if the
 * finger stayed near the down point. The CellLayoutContainerPreview is held as a field, not as a
 * child view, and carries the page's CellLayout.
 */
package com.evmerel.launcher2.ui.indicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.grid.DelayedTask;

import com.evmerel.launcher2.LauncherListener;

import app.uninstall2.PresenterView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.CellLayoutContainerPreview;
import com.vivo.imageprocess.ImageProcessEngine;

public class LauncherIndicator extends ViewGroup implements PresenterView {
    public LauncherListener presenter;
    public DragListener dragListener;
    public CellLayoutContainerPreview container;
    public ImageView indicator;
    public Drawable normalDrawable;
    public boolean selected;
    public Drawable selectedDrawable;
    /**
     * Milliseconds a press must last before a drag; used for both the DelayedTask and the move
     * check.
     */
    public int longPressTimeout = 100;
    public long pressTime = 0L;
    public float downX = 0.0F;
    public float downY = 0.0F;
    public Drawable highlightDrawable;

    public boolean dragging = false;
    public DelayedTask touchHelper;
    /**
     * Fires longPressTimeout ms after a down unless an up, a cancel or a new down resets it; the
     * dragging check prevents a second onDragStart.
     */
    public DelayedTask.TimeoutListener listener = new DelayedTask.TimeoutListener() {
        @Override
        public void onTimeout(DelayedTask owner) {
            if (!dragging) {
                startDrag();
            }
        }
    };

    public LauncherIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public LauncherIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroup skips onDraw by default; the selected highlight needs it to run.
        setWillNotDraw(false);

        highlightDrawable = context.getResources().getDrawable(R.drawable.launcher_indicator_highlight, null);

        container = new CellLayoutContainerPreview(context);

        normalDrawable = createIndicatorDrawable();
        selectedDrawable = context.getResources().getDrawable(R.drawable.quickgo_indicator_select_spot, null);

        indicator = new ImageView(context);
        indicator.setImageDrawable(normalDrawable);
        // Half alpha marks the unselected state; setCurrently switches to 1.0 when selected.
        indicator.setAlpha(0.5f);
        indicator.setScaleType(ImageView.ScaleType.FIT_CENTER);

        touchHelper = new DelayedTask();
        touchHelper.setListener(listener);

        addView(indicator);
    }

    public Drawable createIndicatorDrawable() {
        int titleStyle = LauncherWallpaperManager.getInstance().getTitleParam().titleStyle;
        ImageProcessEngine.CalMultiBlock2HistOutParam param = LauncherWallpaperManager.getInstance().getIndicatorHistParam();
        boolean largeIcon = LauncherEnvironmentManager.getInstance().clearSomePresenter();
        // Margin by which the first histogram share must beat the second before the white dot is
        // chosen; it is wider when clearSomePresenter returns true.
        float ratioGap = largeIcon ? 0.047f : 0.03f;

        Launcher launcher = Launcher.getInstance();
        // A missing launcher instance counts as all apps not showing.
        boolean showAllApps = launcher != null ? launcher.isAllAppsShowing() : false;

        // Example: hist1 0.50, hist2 0.46 and small gap 0.03 give 0.50 > 0.49, so the white small
        // spot is used; hist1 0.48 would pick the black one. Any other title style, or all apps
        // showing, uses the white rect spot.
        if (titleStyle == 0 && !showAllApps) {
            if (param.hist1Percent > param.hist2Percent + ratioGap) {
                return LauncherApplication.getInstance().getResources()
                        .getDrawable(largeIcon ? R.drawable.quickgo_indicator_white_large_spot: R.drawable.quickgo_indicator_white_small_spot, null);
            } else {
                return LauncherApplication.getInstance().getResources()
                        .getDrawable(largeIcon ? R.drawable.quickgo_indicator_black_large_spot : R.drawable.quickgo_indicator_black_small_spot, null);
            }
        } else {
            return LauncherApplication.getInstance().getResources()
                    .getDrawable(largeIcon ? R.drawable.quickgo_indicator_white_rect_large_spot : R.drawable.quickgo_indicator_white_rect_small_spot, null);
        }
    }

    public void startDrag() {
        // The flag is set before notifying, so both the timeout and the move path see dragging and
        // do not start again.
        setDraging(true);

        if (dragListener != null) {
            dragListener.onDragStart(this);
        }
    }

    public CellLayout getCellLayout() {
        return container.getCellLayout();
    }

    public CellLayoutContainerPreview getContainer() {
        return container;
    }

    public ImageView getIndicator() {
        return indicator;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The highlight is stretched over the whole view and drawn only when selected and a
        // background is set.
        if (selected && highlightDrawable != null && getBackground() != null) {
            highlightDrawable.setBounds(0, 0, getWidth(), getHeight());
            highlightDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercept sees the down before the children do, so the down point and time are stored
        // here for the move check; super's result keeps normal dispatch.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchHelper.reset();
            downX = ev.getX();
            downY = ev.getY();
            pressTime = System.currentTimeMillis();
            setLongClickable(false);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onLayout(boolean change, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Every child fills the padded area; coordinates are relative to this view, hence
            // right - left.
            child.layout(getPaddingLeft(), getPaddingTop(), right - left - getPaddingRight(), bottom - top - getPaddingBottom());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Children get exact specs of the spec size minus padding, whatever the incoming mode.
        // Example: width 100 with padding 8 on each side gives a child 84 wide, while this view
        // reports 100.
        int newWidthSpec = MeasureSpec.makeMeasureSpec(widthSize - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int newHeightSpec = MeasureSpec.makeMeasureSpec(heightSize - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.measure(newWidthSpec, newHeightSpec);
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // Masking with 0xFF drops the pointer index bits and keeps the action code, like
        // getActionMasked.
        switch (action & 0xFF) {
            case MotionEvent.ACTION_DOWN: {
                touchHelper.reset();
                touchHelper.schedule(longPressTimeout);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Example: down at (100, 100), then a move to (140, 150) after 150 ms; 40 and 50
                // are both under 60, so the drag starts here without waiting for the timeout.
                if (System.currentTimeMillis() - pressTime > longPressTimeout) {
                    float moveX = event.getX();
                    float moveY = event.getY();
                    // Distances are truncated to int before the 60 px comparison.
                    boolean within = (int) Math.abs(moveX - downX) < 60;
                    boolean result3 = ((int) Math.abs(moveY - downY) < 60);
                    if (within && result3) {
                        if (!dragging) {
                            // The pending timeout is dropped first so it cannot fire after this
                            // drag has started.
                            touchHelper.reset();
                            startDrag();
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // Up and cancel drop the pending timeout, so a press shorter than longPressTimeout
                // never starts a drag.
                touchHelper.reset();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                touchHelper.reset();
                break;
            }
        }

        return super.onTouchEvent(event);
    }

    public void resetContainer() {
        container.clear();
    }

    /**
     * Called before the indicator is removed from its container: empties its page preview.
     */
    public void release() {
        resetContainer();
    }

    public void setCellLayout(CellLayout cell) {
        container.setCellLayout(cell);
    }

    @SuppressLint("NewApi")
    public void setCurrently(boolean flag) {
        // Only a real change updates the alpha and redraws; the redraw also shows or hides the
        // highlight in onDraw.
        if (selected != flag) {
            selected = flag;
            if (selected) {
                indicator.setAlpha(1.0f);
            } else {
                indicator.setAlpha(0.5f);
            }
            invalidate();
        }
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setDraging(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public void setPresenter(Object presenter) {
        // The argument must be a LauncherListener or the cast throws.
        setPresenter((LauncherListener)presenter);
    }

    @Override
    public LauncherListener getPresenter() {
        return presenter;
    }

    public void setPresenter(LauncherListener presenter) {
        this.presenter = presenter;
    }

    /**
     * Receives the indicator that started dragging, from either the timeout or the move path.
     */
    public static interface DragListener {
        public void onDragStart(LauncherIndicator indicator);
    }
}

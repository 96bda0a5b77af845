/*
 * Decides, for each touch gesture, whether the parent may intercept, based on the swipe direction.
 * It acts only when the launcher's widget container reports type 1 and this view has no DragLayer
 * ancestor; otherwise it defers to the NestedScrollLayout behavior. Events reach the children
 * first, then the parent is blocked on down, unblocked when the motion becomes mostly vertical,
 * and blocked again on up or cancel.
 */
package com.evmerel.launcher2.ui.allapps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.DragLayer;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;
import app.util3.LauncherUtilities;

/**
 * <p>Description: 根据横竖滑动方向决定父布局是否拦截触摸事件</p>
 */

public class ViewPager2Container extends NestedScrollLayout {

    // Touch event coordinates
    public float downX;
    public float downY;
    /**
     * Recomputed on each ACTION_DOWN and reused for the rest of that gesture.
     */
    public boolean noDragLayerAncestor = false;

    public ViewPager2Container(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPager2Container(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        boolean result;
        float nowX;
        float nowY;
        // Any other container type, or a missing launcher or container, gets the default dispatch.
        if (Launcher.getInstance() == null || Launcher.getInstance().getAllWidgetContainerView() == null
                || Launcher.getInstance().getAllWidgetContainerView().getContainerType() != 1) {
            return super.dispatchTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) { // touch start
            noDragLayerAncestor = (LauncherUtilities.findParentOfType(this, DragLayer.class) == null);
        }
        if (!noDragLayerAncestor) {
            return super.dispatchTouchEvent(event);
        }

        // Dispatch first, then decide whether the parent may intercept
        result = super.dispatchTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                downX = event.getRawX();
                if (getParent() != null) {
                    // Blocks parent interception from the start of the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                nowX = event.getRawX();
                nowY = event.getRawY();
                float diffX = Math.abs(nowX - downX);
                float diffY = Math.abs(nowY - downY);
                // Compares total movement in screen coordinates since the down event: down at
                // (100,200) and now at (130,260) gives 30 across and 60 down, so the parent may
                // intercept. A tie counts as horizontal.
                if (diffY > diffX) { // up-down move, deliver the event to ancestors
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false); // deliver it
                    }
                } else { // the left-right move
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true); // block it
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (getParent() != null) {
                    // Restores blocking at the end of the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
        }
        return result;
    }
}

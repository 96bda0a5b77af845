/*
 * Pages the app drawer with a ViewPager whose scroller is replaced by a 250 ms AdjustableScroller
 * using its own path interpolator. Interception refuses touches that land on the first child's
 * letter slide bar, and touches that arrive while the second child's widget detail views are
 * showing. Otherwise, a move that is mainly horizontal by more than the touch slop takes the
 * gesture, provided the launcher is not dragging. Every other case falls back to ViewPager's own
 * interception.
 */
package com.evmerel.launcher2.ui.allapps;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.AbstractAllAppsContainerView;

import compat.reflection.ViewPagerScrollerUtils;

import app.drawer.AdjustableScroller;

import log2.Logger;

public class DrawerViewPager extends ViewPager {
    /**
     * Raw screen coordinates of the last ACTION_DOWN seen in onInterceptTouchEvent, used as the
     * origin for move distances.
     */
    public float downX = 0;
    public float downY = 0;
    public int touchSlop = 0;
    public static final PathInterpolator scrollInterpolator = new PathInterpolator(0.0f, 0.4f, 0.45f, 1f);
    public AdjustableScroller scroller;


    public DrawerViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The scroller must be built before it is handed to ViewPagerScrollerUtils, or a null
        // field would be passed.
        initScroller();
        try {
            // A failure here is only logged, and construction continues either way.
            ViewPagerScrollerUtils.setScroller(this, scroller);
        } catch (Exception e) {
            Logger.i("DrawerViewPager", "modifyScroller error：", e);
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    public final void initScroller() {
        scroller = new AdjustableScroller(getContext(), scrollInterpolator);
        scroller.setScrollDuration(250);
    }

    // Exceptions thrown while dispatching are logged and the event is reported as unhandled
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Logger.e("DrawerViewPager", "dispatchTouchEvent: ", e);
        }
        // Reached only when the super call threw.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() > 0) {
            View view = this.getChildAt(0);
            if (view instanceof AbstractAllAppsContainerView) {
                int[] location = new int[2];
                View slideBar = ((AbstractAllAppsContainerView) view).getLetterSlideBar();
                int width = slideBar.getWidth(), height = slideBar.getHeight();
                slideBar.getLocationOnScreen(location);
                Rect area = new Rect(location[0], location[1], width + location[0], height + location[1]);
                // The bar's rectangle and the touch both use raw screen coordinates. A touch
                // inside the bar returns false, so the bar, not the pager, keeps the gesture.
                if (area.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    return false;
                }
            }
        }
        // The detail check applies only when exactly two children are attached.
        if (getChildCount() == 2) {
            View childAt = getChildAt(1);
            if (childAt instanceof AllWidgetContainerView) {
                AllWidgetContainerView childView = (AllWidgetContainerView) childAt;
                boolean detailShow = childView.isDetailShow();
                boolean moreDetailShow = childView.isMoreDetailShow();
                Logger.d("DrawerViewPager", "current detailShow = " + detailShow + ", moreDetailShow: " + moreDetailShow);
                if (detailShow || moreDetailShow) {
                    return false;
                }
            }
        }
        LauncherEnvironmentManager.getInstance().refreshState();

        // Masking drops the pointer index bits, so the switch compares the plain action code.
        int eventType = ev.getAction() & MotionEvent.ACTION_MASK;
        boolean isMove = false;
        switch (eventType) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float currentX = ev.getRawX();
                float currentY = ev.getRawY();
                float diffX = Math.abs(currentX - downX);
                float diffY = Math.abs(currentY - downY);
                // Example with a touch slop of 8: moves of 30 and 20 give 22 > 20 and intercept,
                // while 25 and 20 give 17 and do not.
                if (diffX - touchSlop > diffY && !Launcher.getInstance().isDragging()) {
                    isMove = true;
                }
                break;
            }
        }
        // When isMove is true the || short-circuits and ViewPager's own interception is skipped
        // for this event.
        return isMove || super.onInterceptTouchEvent(ev);
    }

}

/*
 * Pages the app drawer with a ViewPager whose page settles use a custom scroller with a fixed
 * duration and an ease-out curve, and decides when a touch becomes a page swipe. It refuses to
 * intercept when the touch lands on the first page's letter slide bar or when the second page
 * shows a widget detail view. Otherwise it records the raw down position. It claims the gesture
 * once a move is more horizontal than vertical by more than the touch slop and no drag is active,
 * and else defers to the ViewPager's own test.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.PathInterpolator;

import androidx.viewpager.widget.ViewPager;

import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.ui.VSAbstractAllAppsContainerView;
import com.evmerel.fenvatec.util.log.LogUtils;
import com.evmerel.fenvatec.util.reflect.ScrollerUtils;

public class VSDrawerViewPager extends ViewPager {

    /**
     * Cubic curve through control points (0, 0.4) and (0.45, 1): motion starts fast and slows into
     * the end of each settle.
     */
    private static final PathInterpolator SCROLL_INTERPOLATOR = new PathInterpolator(0.0f, 0.4f, 0.45f, 1.0f);
    private DurationScroller scroller;
    /**
     * Raw screen coordinates of the last ACTION_DOWN; each later MOVE measures its travel from
     * here.
     */
    private float downX = 0f;
    private float downY = 0f;
    private int touchSlop = 0;

    public VSDrawerViewPager(Context context) {
        this(context, null);
    }

    public VSDrawerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
        try {
            // A failure here is only logged; construction still finishes and the touch slop is
            // still read.
            ScrollerUtils.modifyScroller(this, scroller);
        } catch (Exception e) {
            LogUtils.debug("DrawerViewPager", "modifyScroller error：", e);
        }
        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();
    }

    private void initScroller() {
        scroller = new DurationScroller(getContext(), SCROLL_INTERPOLATOR);
        scroller.setScrollDuration(250);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any exception thrown while dispatching is logged and swallowed, and the event is then
        // reported as not handled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            LogUtils.e("DrawerViewPager", "dispatchTouchEvent: ", e);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int childCount = getChildCount();
        if (childCount > 0) {
            // The bar's bounds are built in screen coordinates to match getRawX/getRawY, so a
            // touch on the bar never starts a page swipe.
            View view = getChildAt(0);
            //所有应用标志栏与页面滑动效果互斥
            if (view instanceof VSAbstractAllAppsContainerView) {
                VSLetterSlideBar letterSlideBar = ((VSAbstractAllAppsContainerView) view).getLetterSlideBar();
                int width = letterSlideBar.getWidth();
                int height = letterSlideBar.getHeight();
                int[] loc = new int[2];
                letterSlideBar.getLocationOnScreen(loc);
                Rect rect = new Rect(loc[0], loc[1], loc[0] + width, loc[1] + height);
                if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    return false;
                }
            }
        }
        // The second page is checked only when exactly two children exist; while its detail or
        // more-detail view is open, swipes stay with that page.
        if (childCount == 2) {
            View rightPageView = getChildAt(1);
            if (rightPageView instanceof VSAllWidgetContainerView) {
                VSAllWidgetContainerView widgetDetailContainerView = (VSAllWidgetContainerView) rightPageView;
                boolean detailShow = widgetDetailContainerView.isDetailShow();
                boolean moreDetailShow = widgetDetailContainerView.isMoreDetailShow();
                LogUtils.debug("DrawerViewPager", "current detailShow = " + detailShow + ", moreDetailShow: " + moreDetailShow);
                if (detailShow || moreDetailShow) {
                    return false;
                }
            }
        }

        FenvaTecLauncherEnvironmentManager.getInstance().onInterceptTouch();
        int action = ev.getAction();
        int scrollState = action & MotionEvent.ACTION_MASK;
        boolean result = false;
        switch (scrollState) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                result = false;
                float moveX = ev.getRawX();
                float moveY = ev.getRawY();
                float delX = Math.abs(moveX - downX);
                float delY = Math.abs(moveY - downY);
                // Example with touchSlop 16 and delY 20: delX 40 gives 24 > 20 and may intercept,
                // while delX 30 gives 14 <= 20 and does not.
                if ((delX - touchSlop) <= delY) {
                    break;
                }
                if (FenvaTecLauncher.getInstance().isAnyDragState()) {
                    break;
                }
                result = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;
        }
        // A false from the checks above still lets the ViewPager's own logic claim the gesture.
        return result || super.onInterceptTouchEvent(ev);

    }

}

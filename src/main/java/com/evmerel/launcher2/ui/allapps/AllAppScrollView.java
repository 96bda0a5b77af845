/*
 * A ScrollView for the all-apps list that can scroll to a given icon. When it is at the top, it
 * turns overscroll off for a mostly vertical drag with a positive y span, using a GestureTracker
 * ratio test, and turns it back on otherwise.
 */
package com.evmerel.launcher2.ui.allapps;

import app.gesture.GestureTracker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.evmerel.launcher2.ui.icon.AllAppIcon;

public class AllAppScrollView extends ScrollView {

    public boolean scrolling = false;
    public final GestureTracker touchHelper = new GestureTracker();

    public AllAppScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllAppScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*
     * 滚动到指定坐标位置
     */
    public void scrollToIcon(AllAppIcon appIcon, Runnable runnable) {
        if (null == appIcon) {
            return;
        }
        // getY is relative to the direct parent, so adding the holder's and its parent's offsets
        // gives the icon's position two levels up. For example, icon 40, holder 100 and parent 300
        // scroll to 440.
        float y = appIcon.getY();
        View holder = (View)appIcon.getParent();
        if (null != holder) {
            View parent = (View)holder.getParent();
            y += holder.getY();
            if (null != parent) {
                y += parent.getY();
            }
        }
        // smoothScrollTo only starts an animated scroll. The scrolling flag is therefore set, and
        // the runnable runs right away, before the scroll has finished.
        smoothScrollTo(0, (int)y);
        scrolling = true;
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        GestureTracker helper = touchHelper;
        float x = event.getX();
        float y = event.getY();
        boolean canTopScroll = canScrollVertically(-1 /* up */);
        if (!canTopScroll) {
            if (action == MotionEvent.ACTION_DOWN) {
                helper.reset();
                helper.setStartPoint(x, y);
                helper.updateCurPoint(x, y);
                setOverScrollMode(View.OVER_SCROLL_NEVER);
            } else if (action == MotionEvent.ACTION_MOVE) {
                helper.updateCurPoint(x, y);
                float xSpan = helper.getXSpan();
                float ySpan = helper.getYSpan();
                float xAbs = Math.abs(xSpan);
                float yAbs = Math.abs(ySpan);
                // A move of 30 in x and 60 in y gives a ratio of 0.5, which turns overscroll off.
                // Any drag whose y span is zero or negative leaves it on.
                if (yAbs != 0 && xAbs / yAbs < 0.57f && ySpan > 0) {
                    setOverScrollMode(View.OVER_SCROLL_NEVER);
                } else {
                    setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                }
            } else {
                helper.reset();
                setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            }
        } else {
            helper.reset();
            setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
}

/*
 * Applies the same touch rules as the bounce pager: drags starting on a VSAnimItem still turn
 * pages, and gestures whose point lies in the padding are intercepted.
 */
package com.evmerel.fenvatec.settings.animation;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class VSAnimSettingsViewPager extends ViewPager {

    public VSAnimSettingsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isTouchInside(MotionEvent event) {
        int width = getMeasuredWidth() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingBottom();
        Rect selfRect = new Rect(getPaddingLeft(), getPaddingTop(), width, height);
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();
        boolean isTouchInside = selfRect.contains(eventX, eventY);
        return isTouchInside;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Reporting items as unable to scroll lets the pager claim horizontal drags that begin on
        // them.
        if (v != this && v instanceof VSAnimItem) {
            return false;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true sends the rest of the gesture to the pager's own onTouchEvent, so touches
        // in the padding never reach the pages.
        if (!isTouchInside(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }
}

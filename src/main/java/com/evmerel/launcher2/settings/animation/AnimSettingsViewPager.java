/*
 * A ViewPager that keeps touches in its padding away from its pages and still pages when a
 * horizontal drag starts over an AnimItem. It handles touches as AnimSettingBounceViewPager does,
 * but does not record where a gesture starts.
 */
package com.evmerel.launcher2.settings.animation;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class AnimSettingsViewPager extends ViewPager {
    public AnimSettingsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final boolean isTouchInside(MotionEvent event) {
        int right = getMeasuredWidth() - getPaddingRight();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        Rect rect = new Rect(getPaddingLeft(), getPaddingTop(), right, bottom);
        return rect.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Answering false for any AnimItem, at whatever depth ViewPager checks, keeps an item from
        // claiming the horizontal drag.
        if (v != this && v instanceof AnimItem) {
            return false;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // touches in the padding area are swallowed
        if (!isTouchInside(event)) {
            // Intercepting means this pager's own touch handling takes the padding touch, so no
            // page sees it.
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }
}

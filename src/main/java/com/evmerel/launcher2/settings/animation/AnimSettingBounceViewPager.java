/*
 * A ViewPager that still pages when a drag starts on an AnimItem, and that keeps touches in its
 * padding from reaching its pages. It also records the raw X where each gesture goes down, and
 * holds page count and index values that callers set.
 */
package com.evmerel.launcher2.settings.animation;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class AnimSettingBounceViewPager extends ViewPager {
    public Rect hitRect = new Rect();
    public int pagerCount = 1;
    public int currentIndex = 0;
    public boolean bounceEnabled = true;
    public float lastRawX = 0;

    public AnimSettingBounceViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public final boolean isTouchInside(MotionEvent event) {
        // Builds the padded content rectangle from the measured size; a touch at x 10 with left
        // padding 20 falls outside it.
        int right = getMeasuredWidth() - getPaddingRight();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        Rect rect = new Rect(getPaddingLeft(), getPaddingTop(), right, bottom);
        return rect.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // ViewPager calls canScroll recursively down the touched children to ask whether one can
        // take the horizontal drag; answering false for any AnimItem lets the pager intercept the
        // drag and page.
        if (v != this && v instanceof AnimItem) {
            return false;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen X of the gesture's first touch, recorded before the padding check.
            lastRawX = event.getRawX();
        }
        // touches in the padding area are swallowed
        if (!isTouchInside(event)) {
            // Returning true makes this pager handle the rest of the gesture itself, so its pages
            // never get padding touches.
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setPagerCount(int pagerCount) {
        this.pagerCount = pagerCount;
    }
}

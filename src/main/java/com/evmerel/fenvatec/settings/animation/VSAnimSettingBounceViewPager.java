/*
 * A view pager that still turns pages when a horizontal drag starts on a VSAnimItem. It also takes
 * over any gesture whose touch point lies in its padding instead of passing it to the pages.
 */
package com.evmerel.fenvatec.settings.animation;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class VSAnimSettingBounceViewPager extends ViewPager {

    private Rect bounds = new Rect();
    private int pagerCount = 1;
    private int currentIndex = 0;

    private boolean bounceEnabled = true;
    private float lastTouchX = 0;

    public VSAnimSettingBounceViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isTouchInside(MotionEvent event){
        int width = getMeasuredWidth() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingBottom();
        // The rectangle covers the content area inside the padding. Rect.contains excludes the
        // right and bottom edges, so with width 1000 and 50px side padding, x must fall in 50 to
        // 949.
        Rect selfRect = new Rect(getPaddingLeft(), getPaddingTop(), width, height);
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();
        boolean isTouchInside = selfRect.contains(eventX, eventY);
        return isTouchInside;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // ViewPager asks this method about each child under the touch. Answering false for items
        // means they never count as scrollable, so the pager may intercept the drag.
        if (v != this && v instanceof VSAnimItem) {
            return false;
        }

        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            lastTouchX = event.getRawX();
        }
         //没有触摸到有限的区域，直接消费掉事件（不做任何操作）
        if(!isTouchInside(event)){
            return true;
        }
        return  super.onInterceptTouchEvent(event);
    }

    public void setCurrentIndex(int currentIndex){
        this.currentIndex = currentIndex;
    }

    public void setPagerCount(int pagerCount){
        this.pagerCount = pagerCount;
    }
}

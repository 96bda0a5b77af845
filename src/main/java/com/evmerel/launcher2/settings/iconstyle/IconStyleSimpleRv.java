/*
 * RecyclerView that decides for each gesture whether its parent may intercept touches, so a mostly
 * horizontal drag stays with this list while a mostly vertical one can go to the parent. Every
 * event is still passed on to RecyclerView.
 */
package com.evmerel.launcher2.settings.iconstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 重写dispatchTouchEvent，横向滑动超过阈值时请求父View不拦截事件
 */
public class IconStyleSimpleRv extends RecyclerView {

    public int downX;
    public int downY;
    /**
     * Set only in onFinishInflate, so it stays 0 when the view is built in code rather than
     * inflated.
     */
    public int touchSlop;

    public IconStyleSimpleRv(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IconStyleSimpleRv(@NonNull Context context, @Nullable AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();

                // Parent interception is blocked at the start of every gesture, until a move shows
                // that the gesture is not mostly horizontal.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            // Example with touchSlop 8: dx 30 and dy 10 give 22 > 10, so the parent stays out; dx
            // 15 and dy 10 give 7, so the parent may take the gesture.
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getRawX();
                int moveY = (int) ev.getRawY();

                // x移动距离
                int dx = Math.abs(moveX - downX);
                // y移动距离
                int dy = Math.abs(moveY - downY);

                // x偏移减去滑动阈值大于y偏移的时候，请求父View不拦截事件
                getParent().requestDisallowInterceptTouchEvent(dx - touchSlop > dy);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        // 获取控件滑动的最小距离
        touchSlop = vc.getScaledTouchSlop();
    }
}

/*
 * Records the Y of each touch-down and, on touch-up or cancel, passes that start Y and the final Y
 * to an optional listener so it can tell an upward swipe from a downward one, while every event is
 * still dispatched normally.
 */
package com.evmerel.launcher2.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class AllAppViewGroup extends RelativeLayout {
    public AllAppViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllAppViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnTouchScrollListener scrollListener;

    public float downY = 0.0f;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Actions are compared without masking, so secondary-pointer events fall into the default
        // branch and leave downY unchanged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollListener != null) {
                    scrollListener.onTouchEnd(downY, ev.getY());
                }
                break;
            default:
                break;
        }

        // The listener is told before the children receive the up or cancel event.
        return super.dispatchTouchEvent(ev);
    }

    public void setOnTouchScrollListener(OnTouchScrollListener listener) {
        this.scrollListener = listener;
    }


    public interface OnTouchScrollListener {
        /**
         * 屏幕上滑/下滑
         */
        void onTouchEnd(float downY, float currentY);
    }
}

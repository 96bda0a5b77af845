/*
 * A RelativeLayout that records the y position of each touch-down. When the gesture ends by lift
 * or cancel, it passes both the recorded y and the final y to an optional listener, which can then
 * judge the vertical distance of the gesture. Events are only observed here: every event still
 * goes on to the normal dispatch, and this class does not change the return value.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class VSAllAppViewGroup extends RelativeLayout {
    private float touchDownY;
    private TouchScrollListener touchScrollListener;

    public VSAllAppViewGroup(Context context) {
        super(context);
    }

    public VSAllAppViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VSAllAppViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VSAllAppViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Kept until the next down event. An UP or CANCEL with no down before it reports
                // the default 0 or the value left from the previous gesture.
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (touchScrollListener != null) {
                    touchScrollListener.onTouchEnded(touchDownY, ev.getY());
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnTouchScrollListener(TouchScrollListener listener) {
        touchScrollListener = listener;
    }

    public interface TouchScrollListener {
        void onTouchEnded(float touchDownY, float touchUpY);
    }
}

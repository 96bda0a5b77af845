/*
 * Extends a nested-scroll layout to control top overscroll. While its single child cannot scroll
 * further up, a mostly vertical drag with a positive y span switches top overscroll off; in every
 * other case it is switched back on. A GestureTracker records the start and current touch points
 * across one gesture. The event is always passed on to the parent class for the normal intercept
 * decision.
 */
package com.evmerel.launcher2.ui.allapps;

import app.gesture.GestureTracker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import log2.Logger;

public class AllAppNestedScrollLayout extends NestedScrollLayout {

    public final GestureTracker touchHelper = new GestureTracker();

    public AllAppNestedScrollLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AllAppNestedScrollLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        boolean canScrollTop = false;
        GestureTracker helper = touchHelper;
        float x = event.getX();
        float y = event.getY();
        // With any child count other than one, the layout is treated as able to scroll up, so the
        // tracker is reset and top overscroll stays on.
        if (getChildCount() == 1) {
            canScrollTop = this.getChildAt(0).canScrollVertically(-1 /* up */);
        } else {
            Logger.ds("AllAppNestedScrollLayout" , "onInterceptTouchEvent child count:" + getChildCount());
            canScrollTop = true;
        }
        // At the top, a mostly vertical downward drag disables the top overscroll.
        if (!canScrollTop) {
            if (action == MotionEvent.ACTION_DOWN) {
                helper.reset();
                helper.setStartPoint(x, y);
                helper.updateCurPoint(x, y);
                setTopOverScrollEnable(false);
            } else if (action == MotionEvent.ACTION_MOVE) {
                helper.updateCurPoint(x, y);
                float xSpan = helper.getXSpan();
                float ySpan = helper.getYSpan();
                float xAbs = Math.abs(xSpan);
                float yAbs = Math.abs(ySpan);
                // Example: a move of 20 in x and 50 in y gives a ratio of 0.4, below 0.57, so
                // overscroll is disabled; 40 by 50 gives 0.8 and re-enables it. A zero y span goes
                // to the enabled branch before any division happens.
                if (yAbs!= 0 && xAbs/yAbs < 0.57f && ySpan > 0) {
                    setTopOverScrollEnable(false);
                } else {
                    setTopOverScrollEnable(true);
                }
            } else {
                // UP, CANCEL and any other action end the gesture: the tracker is cleared and
                // overscroll is restored.
                helper.reset();
                setTopOverScrollEnable(true);
            }
        } else {
            helper.reset();
            setTopOverScrollEnable(true);
        }

        return super.onInterceptTouchEvent(event);
    }
}

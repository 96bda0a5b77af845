/*
 * Classifies a touch gesture as horizontal or vertical from the raw distance moved since
 * ACTION_DOWN. onInterceptTouchEvent must see the DOWN before the MOVE events. The first move past
 * the touch slop on either axis fixes the direction until the next DOWN, and the two query methods
 * read that stored result.
 */
package com.android.quickstep.recents.utilities;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.android.launcher3.util.LogUtils;

public class VivoSwipeDirUtil {
    private static final String TAG = "VivoSwipeDirUtil";

    private static final boolean DEBUG = true;
    private static final int SWIPE_DIRECTION_INVALID = -1;
    private static final int SWIPE_DIRECTION_H = 0;
    private static final int SWIPE_DIRECTION_V = 1;
    private int mSwipeDirection = SWIPE_DIRECTION_INVALID;
    private float mDownX;
    private float mDownY;
    private float mTouchSlop;

    public VivoSwipeDirUtil(Context context) {
        this.mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isSwipeHorizontal() {
        return mSwipeDirection == SWIPE_DIRECTION_H;
    }

    public boolean isSwipeVertical() {
        return mSwipeDirection == SWIPE_DIRECTION_V;
    }

    public void onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        String logMsg;
        if (action == MotionEvent.ACTION_DOWN) {
            // Clears the last gesture's direction, so both queries return false until this gesture
            // passes the slop.
            mSwipeDirection = SWIPE_DIRECTION_INVALID;
            // Raw coordinates are screen-relative, so the offsets stay correct even if the view
            // moves during the gesture.
            mDownX = event.getRawX();
            mDownY = event.getRawY();
            logMsg = "action down";
        } else if (action == MotionEvent.ACTION_MOVE) {
            float offsetX = event.getRawX() - mDownX;
            float offsetY = event.getRawY() - mDownY;
            // The move is ignored only while both axes are under the slop; passing it on either
            // axis decides the direction.
            if (Math.abs(offsetX) < mTouchSlop && Math.abs(offsetY) < mTouchSlop) {
                logMsg = "action move, touhSlop no engoth";
            } else {
                // The first decision holds for the rest of the gesture, so a swipe that later
                // bends does not switch axis.
                if (mSwipeDirection != SWIPE_DIRECTION_INVALID) {
                    return;
                }
                // The larger absolute offset wins, and a tie counts as vertical. For example, slop
                // 24 with dx 30 and dy -10 gives horizontal.
                mSwipeDirection = Math.abs(offsetX) > Math.abs(offsetY) ? SWIPE_DIRECTION_H : SWIPE_DIRECTION_V;
                logMsg = "action move" + " - dir: " + (mSwipeDirection == SWIPE_DIRECTION_H ? "H" : "V");
            }
        } else {
            // UP, CANCEL and other actions keep the current direction and log nothing.
            return;
        }
        LogUtils.d(TAG, logMsg);
    }
}

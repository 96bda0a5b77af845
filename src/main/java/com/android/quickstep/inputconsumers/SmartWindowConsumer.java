/*
 * Recognizes a one-finger diagonal slide toward the upper right and, once it has gone far enough,
 * asks the split-screen helper to show its corner slide tip. Each touch stream runs through a
 * small state machine. ACTION_DOWN records the start point. The first move beyond touch slop picks
 * STATE_ACTIVE or STATE_DELEGATE_ACTIVE, and an active slide that passes the drag threshold shows
 * the tip and moves to delegate. ACTION_UP or ACTION_CANCEL resets the state and the slop flag for
 * the next stream.
 */
package com.android.quickstep.inputconsumers;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_UP;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.multiwindow.ScreenSplitHelper;

/**
 * Detects a corner slide gesture and shows the corner slide tip of the split screen helper.
 */
public class SmartWindowConsumer implements InputConsumer {
    private static final String TAG = "SmartWindowConsumer";

    private final Context mContext;

    /**
     * Drag distance in pixels that an accepted slide must exceed before the tip is shown; it is
     * squared and compared with the squared distance from the down point.
     */
    private final float mDistThreshold;
    /**
     * Degrees trimmed from each edge of the 90 to 180 degree band tested in isValidGestureAngle.
     */
    private final int mAngleThreshold;

    /**
     * Touch slop is kept squared so move checks can compare it with Utilities.squaredHypot without
     * a square root.
     */
    private final float mSquaredSlop;

    private final PointF mDownPos = new PointF();
    private final PointF mLastPos = new PointF();

    private boolean mPassedSlop;

    protected int mState = STATE_INACTIVE;

    protected static final int STATE_INACTIVE = 0;
    protected static final int STATE_ACTIVE = 1;
    protected static final int STATE_DELEGATE_ACTIVE = 2;

    public SmartWindowConsumer(Context context) {
        Resources resources = context.getResources();
        mContext = context;
        mDistThreshold = resources.getDimension(R.dimen.gestures_assistant_drag_threshold);
        mAngleThreshold = resources.getInteger(R.integer.assistant_gesture_corner_deg_threshold);
        float touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mSquaredSlop = touchSlop * touchSlop;
    }

    /**
     * x and y are down minus current, so a finger moving right and up gives a negative x and a
     * positive y, which lands in the second quadrant. With a threshold of 20, moving 30 px right
     * and 30 px up gives atan2(30, -30) = 135 degrees, inside 110 to 160, so it passes.
     */
    private boolean isValidGestureAngle(float x, float y) {
        // The angle must lie between 90 + threshold and 180 - threshold degrees
        float angle = (float) Math.toDegrees(Math.atan2(y, x));
        LogUtils.d(TAG, "slide angle:" + angle);
        return angle > 90 + mAngleThreshold && angle < 180 - mAngleThreshold;
    }

    @Override
    public int getType() {
        return 2097152;
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case ACTION_DOWN: {
                mDownPos.set(ev.getX(), ev.getY());
                mLastPos.set(mDownPos);
                break;
            }

            case ACTION_MOVE: {
                // Once the stream is delegated, later moves are ignored until it ends.
                if (mState == STATE_DELEGATE_ACTIVE) {
                    return;
                }
                mLastPos.set(ev.getX(), ev.getY());
                if (!mPassedSlop) {
                    if (Utilities.squaredHypot(mLastPos.x - mDownPos.x, mLastPos.y - mDownPos.y)
                            > mSquaredSlop) {
                        mPassedSlop = true;
                        // The angle is judged only once, at the first move past slop; a rejected
                        // slide, or one made while corner slide is disabled, stays delegated for
                        // the rest of the stream.
                        if (isValidGestureAngle(mDownPos.x - mLastPos.x, mDownPos.y - mLastPos.y)
                                && ScreenSplitHelper.get(mContext).isCornerSlideEnabled()) {
                            mState = STATE_ACTIVE;
                        } else {
                            mState = STATE_DELEGATE_ACTIVE;
                        }
                    }
                } else if (mState == STATE_ACTIVE) {
                    if (Utilities.squaredHypot(mLastPos.x - mDownPos.x, mLastPos.y - mDownPos.y)
                            > mDistThreshold * mDistThreshold) {
                        mState = STATE_DELEGATE_ACTIVE;
                        // The state is set to delegate first, so the tip is shown at most once per
                        // stream.
                        ScreenSplitHelper.get(mContext).showCornerSlideTip();
                    }
                }
                break;
            }

            case ACTION_POINTER_DOWN: {
                // A second finger during an accepted slide leaves it active; otherwise it ends
                // detection for this stream.
                if (mState == STATE_ACTIVE) return;
                mState = STATE_DELEGATE_ACTIVE;
                break;
            }
            case ACTION_UP:
            case ACTION_CANCEL: {
                // Only these two actions clear mPassedSlop and mState; ACTION_DOWN does not reset
                // them.
                mPassedSlop = false;
                mState = STATE_INACTIVE;
                return;
            }
        }
    }
}

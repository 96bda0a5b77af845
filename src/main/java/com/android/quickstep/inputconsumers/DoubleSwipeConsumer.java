/*
 * Shows a double-swipe tip when the user swipes from the gesture edge. ACTION_DOWN records the
 * start point, clears the once-per-gesture flag, caches whether DoubleSwipeHelper reports a game
 * and hides any tip. ACTION_MOVE shows the tip once the swipe passes a minimum distance. For edge
 * 4 during a game it also needs a fast upward or long swipe, measured with a VelocityTracker.
 * ACTION_UP and ACTION_CANCEL release the tracker.
 */
package com.android.quickstep.inputconsumers;

import android.app.NotificationManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.doubleswipe.DoubleSwipeHelper;

import app.toast.ToastUtil;

public class DoubleSwipeConsumer implements InputConsumer {

    private static final String TAG = "DoubleSwipeConsumer";
    private static final int MIN_DISTANCE_DP = 20;
    private static final int DOUBLE_SWIPE_DISTANCE_DP = 120;
    private static final int DOUBLE_SWIPE_VEL_DP = 300;

    private Context mContext;
    private float mDensity;
    private int mKeyAreaIndex;
    private int mDirection;
    private float mInitialTouchX;
    private float mInitialTouchY;

    private boolean mToggledFunc = false;
    private boolean mIsCurrentInGame = false;
    protected int mSwipeUpMinDistance;
    private int mTouchSlop;
    private int mRotation = 0;
    private VelocityTracker mVelocityTracker;
    private SysUINavigationMode mSysUINavigationMode;
    private NotificationManager mNotificationManager;

    public DoubleSwipeConsumer(Context context, int keyIndex, int rotation) {
        mContext = context;
        mDensity = context.getResources().getDisplayMetrics().density;
        mSysUINavigationMode = SysUINavigationMode.INSTANCE.get(mContext);
        // The edge comes from the navigation mode, not from a constructor argument; edge 4 moves
        // the distance checks to the y axis.
        mDirection = mSysUINavigationMode.getTouchScreenEdge();
        mKeyAreaIndex = keyIndex;
        mRotation = rotation;

        // 20 dp in pixels, for example 55 px at density 2.75.
        mSwipeUpMinDistance = (int) (MIN_DISTANCE_DP * mDensity);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Extra acceptance for edge 4 while slide-switch-app is on: a move past the minimum on either
     * axis counts, so a sideways swipe from that edge also qualifies. The test gives the same
     * result whichever delta comes first, and it is false for every other edge.
     */
    private boolean isEnoughDistanceWhenSlideSwitchAppOn(float deltaX, float deltaY) {
        return ((mDirection == 4)
                && mSysUINavigationMode.isSlideSwitchAppOn() &&
                ((Math.abs(deltaY) > mSwipeUpMinDistance) ||
                        (Math.abs(deltaX) > mSwipeUpMinDistance)));
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * A tip already showing is not shown again. Toast rate limiting is turned off only around the
     * show call and turned back on after it.
     */
    private void showDoubleSwipeTip() {
        if (!mSysUINavigationMode.isDoubleSwipeTipShowing()) {
            ToastUtil.setRateLimitingEnabled(mNotificationManager, false);
            DoubleSwipeHelper.getInstance(mContext).showDoubleSwipeTip(new DoubleSwipeHelper.DoubleSwipeDescription(mDirection, mKeyAreaIndex, 0f, 0f));
            ToastUtil.setRateLimitingEnabled(mNotificationManager, true);
        }
    }

    @Override
    public int getType() {
        return 262144;
    }

    public void hideDoubleSwipeTip() {
        if (mSysUINavigationMode.isDoubleSwipeTipShowing()) {
            DoubleSwipeHelper.getInstance(mContext).hideDoubleSwipeTip();
        }
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        float x = ev.getRawX();
        float y = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mInitialTouchX = x;
                mInitialTouchY = y;
                mToggledFunc = false;
                // Read once per gesture and used for every later move.
                mIsCurrentInGame = DoubleSwipeHelper.getInstance(mContext).isCurrentInGame();
                DoubleSwipeHelper.getInstance(mContext).hideDoubleSwipeTip();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float deltaX = x - mInitialTouchX;
                float deltaY = y - mInitialTouchY;
                if (Math.abs(deltaX) < mTouchSlop && Math.abs(deltaY) < mTouchSlop) {
                    return;
                }
                // After the tip was triggered in this gesture, later moves are ignored until the
                // next ACTION_DOWN.
                if (mToggledFunc) {
                    return;
                }
                boolean isEnoughDistanceToWakeUp = false;
                boolean needScrollVertical = (mDirection == 4);

                if (needScrollVertical) {
                    isEnoughDistanceToWakeUp = Math.abs(deltaY) > mSwipeUpMinDistance;
                } else {
                    isEnoughDistanceToWakeUp = Math.abs(deltaX) > mSwipeUpMinDistance;
                }

                // If the axis check failed, the slide-switch-app rule may still accept the move.
                isEnoughDistanceToWakeUp = isEnoughDistanceToWakeUp ? true :  isEnoughDistanceWhenSlideSwitchAppOn(deltaY, deltaX);

                if (isEnoughDistanceToWakeUp) {
                    // For edge 4 during a game the minimum distance is not enough by itself; the
                    // move must also be fast or long.
                    if (mDirection == 4 && mIsCurrentInGame) {
                        boolean enoughSpeed = false;
                        boolean enoughDistance = false;
                        // The tracker is created lazily and only gets moves that reach this point,
                        // so the velocity reflects motion after the minimum distance was passed.
                        initVelocityTrackerIfNotExists();
                        if (mVelocityTracker != null) {
                            mVelocityTracker.addMovement(ev);
                            // compute velocity
                            mVelocityTracker.computeCurrentVelocity(1000);

                            // Velocity is in pixels per second. At density 2.75 this needs an
                            // upward speed above 825 px/s (negative y velocity), and
                            // enoughDistance needs more than 330 px of vertical travel from the
                            // start.
                            enoughSpeed = mVelocityTracker.getYVelocity() < -mDensity * DOUBLE_SWIPE_VEL_DP;
                            enoughDistance = Math.abs(ev.getRawY() - mInitialTouchY) > mDensity * DOUBLE_SWIPE_DISTANCE_DP;
                        }
                        // Returning without setting mToggledFunc lets the next move try again with
                        // more samples and more distance.
                        if (!enoughSpeed && !enoughDistance) {
                            return;
                        }
                        mToggledFunc = true;
                    } else {
                        mToggledFunc = true;
                    }
                    showDoubleSwipeTip();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Dropping the tracker makes the next gesture start with a fresh one from
                // initVelocityTrackerIfNotExists.
                recycleVelocityTracker();
                break;
            }
        }
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
    }
}

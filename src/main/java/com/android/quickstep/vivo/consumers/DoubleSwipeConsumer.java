/*
 * Watches an edge swipe and shows the double swipe tip at most once per gesture when it travels
 * far enough. ACTION_DOWN hides any tip, records the start point and stores isCurrentInGame from
 * the helper. ACTION_MOVE checks slop, then distance. For mDirection 4 while isCurrentInGame is
 * true, it also checks velocity or total travel before calling showDoubleSwipeTip. ACTION_UP and
 * ACTION_CANCEL release the velocity tracker.
 */
package com.android.quickstep.vivo.consumers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.doubleswipe.DoubleSwipeHelper;
import com.android.quickstep.inputconsumers.InputConsumer;

/**
 * Input consumer that shows the double swipe tip.
 */
public class DoubleSwipeConsumer implements InputConsumer {
    private static final String TAG = "DoubleSwipeConsumer";
    private static final int MIN_DISTANCE_DP = 20;
    /**
     * Speed threshold in dp per second, scaled by density: at density 3 a swipe must exceed 900
     * px/s.
     */
    private static final int DOUBLE_SWIPE_VEL_DP = 300;
    /**
     * At density 3, upward travel beyond 360 px also qualifies in game even when the swipe is
     * slow.
     */
    private static final int DOUBLE_SWIPE_DISTANCE_DP = 120;
    private Context mContext;
    private int mTouchSlop;
    private float mInitialTouchX;
    private float mInitialTouchY;
    private boolean mToggledFunc = false;
    private boolean mIsCurrentInGame = false;
    protected int mSwipeUpMinDistance;
    private float mDensity;
    private SysUINavigationMode mSysUINavigationMode;
    private int mRotation = Surface.ROTATION_0;
    private VelocityTracker mVelocityTracker;
    private int mKeyAreaIndex;
    private int mDirection;

    public DoubleSwipeConsumer(Context context, int keyAreaIndex, int rotation) {
        mContext = context;
        mDensity = mContext.getResources().getDisplayMetrics().density;
        mSysUINavigationMode = SysUINavigationMode.INSTANCE.get(mContext);
        // The edge is read once here, not from a constructor argument, and stays fixed for this
        // instance.
        mDirection = mSysUINavigationMode.getTouchScreenEdge();
        mKeyAreaIndex = keyAreaIndex;
        mRotation = rotation;
        mSwipeUpMinDistance = (int) (MIN_DISTANCE_DP * mDensity);
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    @Override
    public int getType() {
        return 262144;
    }

    public void hideDoubleSwipeTip() {
        // Both hide and show check isDoubleSwipeTipShowing first, so repeated calls do not
        // re-trigger the helper.
        if (mSysUINavigationMode.isDoubleSwipeTipShowing()) {
            DoubleSwipeHelper.getInstance(mContext).hideDoubleSwipeTip();
        }
    }

    private void showDoubleSwipeTip() {
        if (!mSysUINavigationMode.isDoubleSwipeTipShowing()) {
            DoubleSwipeHelper.getInstance(mContext).showDoubleSwipeTip(
                    new DoubleSwipeHelper.DoubleSwipeDescription(mDirection, mKeyAreaIndex, 0, 0));
        }
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        final float x = ev.getRawX();
        final float y = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mInitialTouchX = x;
                mInitialTouchY = y;
                mToggledFunc = false;
                mIsCurrentInGame = DoubleSwipeHelper.getInstance(mContext).isCurrentInGame();
                // Unlike hideDoubleSwipeTip, this hides without first checking whether the tip is
                // showing.
                DoubleSwipeHelper.getInstance(mContext).hideDoubleSwipeTip();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float deltaX = x - mInitialTouchX;
                float deltaY = y - mInitialTouchY;
                float absMoveX = Math.abs(deltaX);
                float absMoveY = Math.abs(deltaY);
                if (absMoveX < mTouchSlop && absMoveY < mTouchSlop) {
                    return;
                }
                // Limits the tip to one showing per gesture; the flag is reset only on
                // ACTION_DOWN.
                if (mToggledFunc) {
                    return;
                }
                boolean shouldHandle = mDirection == 4
                        ? Math.abs(deltaY) > mSwipeUpMinDistance
                        : Math.abs(deltaX) > mSwipeUpMinDistance;
                // For mDirection 4 the main check looks only at vertical travel, and the helper
                // adds horizontal travel when slide switch app is on. At density 3 the minimum is
                // 60 px, so deltaX 80 with deltaY 10 passes only through the helper.
                if (shouldHandle || isEnoughDistanceWhenSlideSwitchAppOn(deltaY, deltaX)) {
                    // The tracker is created lazily inside this branch, so it only sees moves that
                    // already passed the distance check.
                    if (mDirection == 4 && mIsCurrentInGame) {
                        // In game, require a fast or long swipe before showing the tip
                        initVelocityTrackerIfNotExists();
                        boolean matchFastSlideThreshold = false;
                        boolean matchTooMuchSlideAway = false;
                        if (mVelocityTracker != null) {
                            mVelocityTracker.addMovement(ev);
                            // Units of 1000 give pixels per second; negative Y velocity means the
                            // finger moves up the screen, so at density 3 velocityY must be below
                            // -900.
                            mVelocityTracker.computeCurrentVelocity(1000);
                            float velocityY = mVelocityTracker.getYVelocity();
                            float velocityX = mVelocityTracker.getXVelocity();
                            matchFastSlideThreshold = velocityY < (-1.0f * DOUBLE_SWIPE_VEL_DP * mDensity)
                                    || (Math.abs(velocityX) > DOUBLE_SWIPE_VEL_DP * mDensity
                                    && mSysUINavigationMode.isSlideSwitchAppOn());
                            matchTooMuchSlideAway = Math.abs(ev.getRawY() - mInitialTouchY)
                                    > DOUBLE_SWIPE_DISTANCE_DP * mDensity;
                        }
                        // Returning without setting mToggledFunc lets the next move retry, and
                        // each retry adds another sample to the tracker.
                        if (!matchFastSlideThreshold && !matchTooMuchSlideAway) {
                            return;
                        }
                    }
                    mToggledFunc = true;
                    showDoubleSwipeTip();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Releasing the tracker at the end of each gesture gives the next in-game swipe
                // fresh velocity samples.
                recycleVelocityTracker();
                break;
            }
        }
    }

    private boolean isEnoughDistanceWhenSlideSwitchAppOn(float deltaY, float deltaX) {
        // True only for mDirection 4 with slide switch app on, when either axis exceeds the
        // minimum distance.
        boolean isSwipeRight = mDirection == 4;
        return isSwipeRight && mSysUINavigationMode.isSlideSwitchAppOn()
                && (Math.abs(deltaY) > mSwipeUpMinDistance || Math.abs(deltaX) > mSwipeUpMinDistance);
    }

    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

}

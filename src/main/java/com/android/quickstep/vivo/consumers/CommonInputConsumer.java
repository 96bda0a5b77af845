/*
 * Turns a raw touch stream into at most one call to performFunction per gesture. ACTION_DOWN
 * records the start point and resets state. Each ACTION_MOVE past touch slop fixes a swipe
 * direction on first use from the movement angle and checks that direction against the bound
 * mDirection. Once the distance along the relevant axis exceeds a density-scaled minimum, it fires
 * performFunction. Subclasses override getType and performFunction, and some wrap onMotionEvent.
 */
package com.android.quickstep.vivo.consumers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.inputconsumers.InputConsumer;
import com.android.quickstep.vivo.GestureBarStateManager;

public class CommonInputConsumer implements InputConsumer {

    private static final String TAG = "CommonInputConsumer";
    private static final int MIN_DISTANCE_DP = 20;
    protected static final int HORIZONTAL_SWIPE_ANGLE = 45;
    protected static final int BOTTOM_HORIZONTAL_SWIPE_ANGLE = 20;

    public static final int SWIPE_DIRECTION_NONE = 0;
    public static final int SWIPE_DIRECTION_UP = SWIPE_DIRECTION_NONE + 1;
    public static final int SWIPE_DIRECTION_DOWN = SWIPE_DIRECTION_NONE + 2;
    public static final int SWIPE_DIRECTION_LEFT = SWIPE_DIRECTION_NONE + 3;
    public static final int SWIPE_DIRECTION_RIGHT = SWIPE_DIRECTION_NONE + 4;

    protected Context mContext;
    protected float mInitialTouchX;
    protected float mInitialTouchY;
    protected float mDensity;
    protected int mKeyAreaIndex;
    protected boolean mHasHandledFunction = false;
    protected int mSwipeUpMinDistance;
    protected int mTouchSlop;
    protected int mDirection;
    private int mSwipeDirection = SWIPE_DIRECTION_NONE;
    protected int mHorizontalSwipeAngle = HORIZONTAL_SWIPE_ANGLE;

    @Override
    public int getKeyIndex() {
        return mKeyAreaIndex;
    }
    public CommonInputConsumer(Context context, int keyIndex, int direction) {
        mContext = context;
        mDirection = direction;
        mKeyAreaIndex = keyIndex;
        mDensity = mContext.getResources().getDisplayMetrics().density;
        // 20 dp in pixels, truncated: at density 2.75 this is (int) 55.0 = 55 px, the travel a
        // swipe must exceed along its axis before the function fires.
        mSwipeUpMinDistance = (int) (MIN_DISTANCE_DP * mDensity);
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        updateSwipeAngle(mDirection);
    }

    /**
     * Sets the angle in degrees below which a first move counts as horizontal: 20 for directions 3
     * and 4, 70 for all others, replacing the 45 set by the field initializer.
     */
    protected void updateSwipeAngle(int direction) {
        switch (direction) {
            case 3:
            case 4:
                mHorizontalSwipeAngle = BOTTOM_HORIZONTAL_SWIPE_ANGLE;
                break;
            default:
                mHorizontalSwipeAngle = 70;
                break;
        }
    }

    // Whether the detected swipe direction matches the edge this consumer is bound to
    private boolean isAvailableSwipeDirection() {
        // Directions 0 and 3 never qualify, 1 needs a rightward swipe, 2 a leftward one, 4 an
        // upward one, and any other value accepts every detected direction.
        boolean result = false;
        switch (mDirection) {
            case 0:
                result = false;
                break;
            case 1:
                result = mSwipeDirection == SWIPE_DIRECTION_RIGHT;
                break;
            case 2:
                result = mSwipeDirection == SWIPE_DIRECTION_LEFT;
                break;
            case 3:
                result = false;
                break;
            case 4:
                result = mSwipeDirection == SWIPE_DIRECTION_UP;
                break;
            default:
                result = true;
                break;
        }
        return result;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isDisabled() {
        return GestureBarStateManager.INSTANCE.get(mContext).isGestureDisabled(mKeyAreaIndex);
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        final float x = ev.getRawX();
        final float y = ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mInitialTouchX = x;
                mInitialTouchY = y;
                // Reset per gesture so each new touch can detect its own direction and fire
                // performFunction again.
                mHasHandledFunction = false;
                mSwipeDirection = SWIPE_DIRECTION_NONE;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float deltaX = x - mInitialTouchX;
                float deltaY = y - mInitialTouchY;
                float absMoveX = Math.abs(deltaX);
                float absMoveY = Math.abs(deltaY);
                // Moves inside touch slop on both axes are ignored, which also keeps absMoveX and
                // absMoveY from both being zero in the ratio below.
                if (absMoveX < mTouchSlop && absMoveY < mTouchSlop) {
                    return;
                }
                // Direction is decided only on the first move beyond slop and kept for the rest of
                // the gesture. With angle 70 (tan ≈ 2.75), deltaX 30 and deltaY -60 give a ratio
                // of 2, so LEFT; with angle 20 (tan ≈ 0.36) the same move is UP. If absMoveX is 0
                // the float division gives infinity, so the move counts as vertical.
                if (mSwipeDirection == SWIPE_DIRECTION_NONE) {
                    if (absMoveY / absMoveX <
                            Math.tan(Math.toRadians(mHorizontalSwipeAngle))) {
                        mSwipeDirection = deltaX > 0 ? SWIPE_DIRECTION_RIGHT : SWIPE_DIRECTION_LEFT;
                    } else {
                        mSwipeDirection = deltaY > 0 ? SWIPE_DIRECTION_DOWN : SWIPE_DIRECTION_UP;
                    }
                    LogUtils.i(TAG, "handleMove: mSwipeDirection=" + mSwipeDirection);

                }
                if (!isAvailableSwipeDirection()) {
                    return;
                }
                if (mHasHandledFunction) {
                    return;
                }
                // For mDirection 4 only vertical travel counts, otherwise only horizontal travel;
                // distance is measured from the ACTION_DOWN point, not from the previous move.
                boolean shouldHandle = mDirection == 4
                        ? Math.abs(deltaY) > mSwipeUpMinDistance
                        : Math.abs(deltaX) > mSwipeUpMinDistance;
                if (shouldHandle) {
                    // Set before the call so later moves in the same gesture return at the check
                    // above.
                    mHasHandledFunction = true;
                    performFunction();
                }
                break;
            }
        }
    }

    @Override
    public void performFunction() {}
}

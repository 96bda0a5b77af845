/*
 * Detects one swipe on a gesture area and runs an action once the swipe goes far enough in the
 * direction allowed for that area. The constructor turns a 20 dp minimum into pixels and picks the
 * angle that splits horizontal from vertical swipes. onMotionEvent classifies the swipe on its
 * first move past touch slop, checks it against mDirection, and calls performFunction at most once
 * between two ACTION_DOWN events. Subclasses override performFunction, getType and
 * updateSwipeAngle and reuse the recorded touch state.
 */
package com.android.quickstep.inputconsumers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.GestureBarStateManager;

public class CommonInputConsumer implements InputConsumer {

    private static final String TAG = "CommonInputConsumer";
    /**
     * Split angle in degrees for direction values 3 and 4; updateSwipeAngle gives every other
     * value 70 degrees.
     */
    protected static final int BOTTOM_HORIZONTAL_SWIPE_ANGLE = 20;
    protected static final int HORIZONTAL_SWIPE_ANGLE = 45;
    private static final int MIN_DISTANCE_DP = 20;

    public static final int SWIPE_DIRECTION_NONE = 0;
    public static final int SWIPE_DIRECTION_UP = 1;
    public static final int SWIPE_DIRECTION_DOWN = 2;
    public static final int SWIPE_DIRECTION_LEFT = 3;
    public static final int SWIPE_DIRECTION_RIGHT = 4;

    protected Context mContext;
    protected int mKeyAreaIndex;
    protected float mInitialTouchX;
    protected float mInitialTouchY;
    protected int mDirection;
    protected float mDensity;
    protected int mSwipeUpMinDistance;
    protected int mTouchSlop;

    protected boolean mHasHandledFunction = false;
    /**
     * Set on the first move past touch slop and kept until the next ACTION_DOWN, so later moves in
     * the same gesture are not reclassified.
     */
    private int mSwipeDirection = SWIPE_DIRECTION_NONE;
    protected int mHorizontalSwipeAngle = HORIZONTAL_SWIPE_ANGLE;

    public CommonInputConsumer(Context context, int keyIndex, int direction) {
        mContext = context;
        mDirection = direction;
        mKeyAreaIndex = keyIndex;
        mDensity = context.getResources().getDisplayMetrics().density;
        // With a density of 3.0 this is 60 px; the cast drops any fraction.
        mSwipeUpMinDistance = (int) (MIN_DISTANCE_DP * mDensity);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Runs from the constructor, so a subclass override of updateSwipeAngle runs before the
        // subclass constructor body.
        updateSwipeAngle(mDirection);
    }

    /**
     * Maps mDirection to the one swipe direction that may trigger the action: 1 needs a right
     * swipe, 2 a left swipe and 4 an up swipe. 0 and 3 never trigger, and any other value accepts
     * any direction.
     */
    private boolean isAvailableSwipeDirection() {
        switch (mDirection) {
            case 0:
                return false;
            case 1:
                return mSwipeDirection == SWIPE_DIRECTION_RIGHT;
            case 2:
                return mSwipeDirection == SWIPE_DIRECTION_LEFT;
            case 3:
                return false;
            case 4:
                return mSwipeDirection == SWIPE_DIRECTION_UP;
            default:
                return true;
        }
    }

    @Override
    public int getKeyIndex() {
        return mKeyAreaIndex;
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
        float x = ev.getRawX();
        float y = ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mInitialTouchX = x;
                mInitialTouchY = y;
                mHasHandledFunction = false;
                mSwipeDirection = SWIPE_DIRECTION_NONE;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float deltaX = x - mInitialTouchX;
                float deltaY = y - mInitialTouchY;
                float absDeltaX = Math.abs(deltaX);
                float absDeltaY = Math.abs(deltaY);
                // Moves inside the slop on both axes are ignored; if absDeltaX is 0 past this
                // point, the ratio below is infinite and the swipe counts as vertical.
                if (absDeltaX < mTouchSlop && absDeltaY < mTouchSlop) {
                    return;
                }
                if (mSwipeDirection == SWIPE_DIRECTION_NONE) {
                    // Compares the swipe's slope with the tangent of the split angle. At 45
                    // degrees the limit is 1, so dx=30, dy=20 (ratio 0.67) is horizontal, and with
                    // dx positive it is RIGHT. At 70 degrees the limit is about 2.75, so even
                    // dx=10, dy=25 counts as horizontal.
                    if (absDeltaY / absDeltaX < Math.tan(Math.toRadians(mHorizontalSwipeAngle))) {
                        mSwipeDirection = deltaX > 0.0f ? SWIPE_DIRECTION_RIGHT : SWIPE_DIRECTION_LEFT;
                    } else {
                        // Screen y grows downward, so a negative deltaY is an upward swipe.
                        mSwipeDirection = deltaY > 0.0f ? SWIPE_DIRECTION_DOWN : SWIPE_DIRECTION_UP;
                    }
                    LogUtils.i(TAG, "handleMove: mSwipeDirection=" + mSwipeDirection);
                }
                if (isAvailableSwipeDirection() && !mHasHandledFunction) {
                    boolean isEnoughDistanceToWakeUp = false;
                    // Direction 4 measures distance on the y axis and the others on the x axis,
                    // matching the up-only rule in isAvailableSwipeDirection.
                    boolean needScrollVertical = (mDirection == 4);

                    if (needScrollVertical) {
                        isEnoughDistanceToWakeUp = Math.abs(deltaY) > mSwipeUpMinDistance;
                    } else {
                        isEnoughDistanceToWakeUp = Math.abs(deltaX) > mSwipeUpMinDistance;
                    }

                    if (isEnoughDistanceToWakeUp) {
                        // The flag is set first so every further ACTION_MOVE in this gesture skips
                        // this block.
                        mHasHandledFunction = true;
                        performFunction();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void performFunction() {

    }

    /**
     * The constructor passes mDirection here. Values 3 and 4 get the 20 degree split, so a swipe
     * counts as horizontal only when its slope is under about 0.36.
     */
    public void updateSwipeAngle(int rotation) {
        if (rotation == 4 || rotation == 3) {
            mHorizontalSwipeAngle = BOTTOM_HORIZONTAL_SWIPE_ANGLE;
        } else {
            mHorizontalSwipeAngle = 70;
        }
    }
}

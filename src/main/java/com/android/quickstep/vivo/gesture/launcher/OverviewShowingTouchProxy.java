/*
 * Turns a touch sequence received while the overview is showing into either an exit from recents
 * or a cancelled exit, and every path returns false so the event is never reported as consumed.
 * ACTION_DOWN fetches the overview service, records the raw start point and resets the per-gesture
 * flags. ACTION_MOVE, once past the touch slop, fixes the swipe axis once and streams the absolute
 * distance as exit progress. ACTION_UP or ACTION_CANCEL compares distance and velocity on a
 * rotation-dependent axis with density-scaled thresholds, then either exits recents or cancels the
 * exit animation. The velocity tracker lives from the first event of a gesture until its end.
 */
package com.android.quickstep.vivo.gesture.launcher;

import android.content.Context;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.gesture.IOverviewInterface;
import com.android.quickstep.vivo.gesture.ServiceHolder;

public class OverviewShowingTouchProxy {
    private static final String TAG = "OverviewShowingTouchProxy";
    /**
     * Both thresholds are in dp and are multiplied by the display density where they are used; at
     * density 3 they become 300 px/s and 120 px.
     */
    private static final int MIN_VELOCITY_DP = 100;
    private static final int MIN_DISTANCE_DP = 40;

    private IOverviewInterface overviewInterface;
    private VelocityTracker mVelocityTracker;
    private Context mContext;
    private float mTouchSlop;
    private int mRotation;
    private SysUINavigationMode mSysUINavigationMode;
    private float mDownX;
    private float mDownY;
    private boolean mExceedTouchSlop;
    private boolean mIsVerticalSwipe;
    private float mDensity;

    public OverviewShowingTouchProxy(Context context) {
        mContext = context.getApplicationContext();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDensity = context.getResources().getDisplayMetrics().density;
        // Rotation is read once here, and every later gesture is judged with this value rather
        // than the rotation at touch time.
        mRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        mSysUINavigationMode = SysUINavigationMode.INSTANCE.get(mContext);
    }

    public boolean proxyTouchEvent(MotionEvent ev) {
        // Created lazily on the first event of each gesture, because the end of a gesture sets the
        // tracker back to null.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The service is looked up again on every down and may be null, so each later use
                // checks for null first.
                overviewInterface = ServiceHolder.provideOverviewService();
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mExceedTouchSlop = false;
                mIsVerticalSwipe = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);  // pps ( pixels per second )
                final float velocityX = mVelocityTracker.getXVelocity();
                final float velocityY = mVelocityTracker.getYVelocity();

                boolean back = false;

                // In landscape without vertical back gestures, the decision uses x and needs a
                // horizontal swipe; every other case uses y and needs a vertical swipe.
                if (mRotation != Surface.ROTATION_0 && mRotation != Surface.ROTATION_180
                        && !mSysUINavigationMode.isLandscapeVerticalGesture()) {
                    // Distance counts only beyond 40 dp, and its direction depends on rotation: at
                    // rotation 90 x must decrease, otherwise it must increase. At density 3 with
                    // rotation 90, x moving from 800 to 600 gives 200 > 120 and 600 < 800, so the
                    // test holds.
                    boolean swipeTowardLeft = Math.abs(ev.getRawX() - mDownX) > MIN_DISTANCE_DP  * mDensity;
                    if (swipeTowardLeft) {
                        if (mRotation == Surface.ROTATION_90) {
                            swipeTowardLeft =  ev.getRawX() < mDownX;
                        } else {
                            swipeTowardLeft =  ev.getRawX() > mDownX;
                        }
                    }
                    // Velocity follows the same sign rule as distance (negative at rotation 90,
                    // positive otherwise) and must exceed 100 dp per second; either test alone is
                    // enough.
                    boolean velocityTowardLeft = Math.abs(velocityX) > MIN_VELOCITY_DP * mDensity;
                    if (velocityTowardLeft) {
                        if (mRotation == Surface.ROTATION_90) {
                            velocityTowardLeft = velocityX < 0;
                        } else {
                            velocityTowardLeft = velocityX > 0;
                        }
                    }
                    if (!mIsVerticalSwipe && (swipeTowardLeft || velocityTowardLeft)) {
                        back = true;
                    }
                } else {
                    // Upward means raw y has dropped below the down point by more than 40 dp, and
                    // velocity must be negative and above 100 dp per second. Because
                    // mIsVerticalSwipe is set only after the slop is passed, a tap never exits
                    // here.
                    boolean swipeTowardTop = Math.abs(ev.getRawY() - mDownY) > MIN_DISTANCE_DP * mDensity;
                    if (swipeTowardTop) {
                        swipeTowardTop = ev.getRawY() < mDownY;
                    }
                    boolean velocityTowardTop = Math.abs(velocityY) > MIN_VELOCITY_DP * mDensity && velocityY < 0;
                    if (mIsVerticalSwipe && (swipeTowardTop || velocityTowardTop)) {
                        back = true;
                    }
                }
                LogUtils.i(TAG, "proxyTouchEvent: gesture end. toHome=" + back);
                if (back) {
                    if (overviewInterface != null) {
                        overviewInterface.exitStandardRecents(true, null, true);
                    }
                } else {
                    if (overviewInterface != null) {
                        overviewInterface.cancelExitRecentsAnim();
                    }
                }

                // Dropping the tracker ends the gesture, and the next event obtains a fresh one at
                // the top of the method.
                if (mVelocityTracker != null) {
                    mVelocityTracker.clear();
                    mVelocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getRawX() - mDownX);
                float dy = Math.abs(ev.getRawY() - mDownY);
                // Events inside the slop on both axes report no progress and leave the axis
                // undecided.
                if (dx < mTouchSlop && dy < mTouchSlop) { // not move yet
                    return false;
                }

                if (!mExceedTouchSlop) {
                    mExceedTouchSlop = true;
                    // The axis is fixed on the first move past the slop: dx 5 and dy 12 gives
                    // vertical, and equal values count as horizontal.
                    mIsVerticalSwipe = dx < dy;
                }
                if (overviewInterface != null) {
                    // Progress is the unsigned distance from the down point. It is horizontal in
                    // three-slices gesture mode at rotation 90 or 270, and vertical otherwise.
                    if (mSysUINavigationMode.isThreeSlicesGestureMode() &&
                        (mRotation == Surface.ROTATION_90 || mRotation == Surface.ROTATION_270)) {
                        overviewInterface.exitStandardRecentsProgress(dx);
                    } else {
                        overviewInterface.exitStandardRecentsProgress(dy);
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }
}

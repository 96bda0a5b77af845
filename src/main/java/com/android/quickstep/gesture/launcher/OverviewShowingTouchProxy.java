/*
 * Tracks one touch gesture while the recents overview is showing, reports swipe progress to the
 * overview service, and decides at the end whether to exit to home or cancel the exit animation.
 * The caller feeds every event to proxyTouchEvent. ACTION_DOWN fetches the service and records the
 * start point, and ACTION_MOVE reports distance once touch slop is passed. ACTION_UP or
 * ACTION_CANCEL compares distance and velocity with dp thresholds scaled by density. The swipe
 * axis is locked the first time slop is exceeded, and only a swipe along the axis matching the
 * screen rotation can go home. Every path returns false.
 */
package com.android.quickstep.gesture.launcher;

import android.content.Context;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.ServiceHolder;

/**
 * Description: 用于监听触摸事件，在上滑退出Overview动画过程中将滑动进度和结果通知给{@link IOverviewInterface}
 */
public class OverviewShowingTouchProxy {
    private static final String TAG = "OverviewShowingTouchProxy";
    /**
     * Minimum fling speed in dp per second; multiplied by mDensity, so at density 3 a fling must
     * exceed 300 px/s.
     */
    private static final int MIN_VELOCITY_DP = 100; // 速度阈值
    /**
     * Minimum travel in dp; at density 3 the swipe must move more than 120 px in the exit
     * direction.
     */
    private static final int MIN_DISTANCE_DP = 40; // 距离阈值
    private Context mContext;
    /**
     * Fetched again on each ACTION_DOWN; when null, progress and result calls are skipped but the
     * gesture is still tracked.
     */
    private IOverviewInterface overviewInterface;
    /**
     * Created lazily on the first event and dropped at gesture end, so each gesture starts with an
     * empty history.
     */
    private VelocityTracker mVelocityTracker;
    private float mTouchSlop;
    private float mDensity;
    private float mDownX, mDownY;
    private boolean mExceedTouchSlop;
    /**
     * Read once in the constructor and reused for every later gesture.
     */
    private int mRotation;  // 当前屏幕方向
    private SysUINavigationMode mSysUINavigationMode;

    /**
     * 用于标志本次滑动方向是否为上下滑动，在首次超过touchSlop时确定
     */
    private boolean mIsVerticalSwipe;

    public OverviewShowingTouchProxy(Context context) {
        mContext = context.getApplicationContext();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDensity = context.getResources().getDisplayMetrics().density;
        mRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        mSysUINavigationMode = SysUINavigationMode.INSTANCE.get(mContext);
    }

    public boolean proxyTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The service is looked up per gesture, so a service that becomes available later
                // is picked up on the next down.
                overviewInterface = ServiceHolder.provideOverviewService();
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mExceedTouchSlop = false;
                mIsVerticalSwipe = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float xDiff = Math.abs(ev.getRawX() - mDownX);
                float yDiff = Math.abs(ev.getRawY() - mDownY);
                // Inside slop on both axes, nothing is reported; with a slop of 24 px, a move of
                // (10, 20) returns here.
                if (xDiff < mTouchSlop && yDiff < mTouchSlop) {
                    return false;
                }

                // The axis is decided only once per gesture; a tie (xDiff == yDiff) counts as
                // horizontal.
                if (!mExceedTouchSlop) {
                    mExceedTouchSlop = true;
                    mIsVerticalSwipe = xDiff < yDiff;
                }

                if (overviewInterface != null) {
                    // 横竖屏上滑分别通知
                    if (mSysUINavigationMode.isThreeSlicesGestureMode() && (mRotation == Surface.ROTATION_90 || mRotation == Surface.ROTATION_270)) {
                        overviewInterface.exitStandardRecentsProgress(xDiff);
                        return false;
                    }
                    overviewInterface.exitStandardRecentsProgress(yDiff);
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 1000 gives pixels per second, the same unit as MIN_VELOCITY_DP * mDensity.
                mVelocityTracker.computeCurrentVelocity(1000); // 1000毫秒为单位
                float velocityX = mVelocityTracker.getXVelocity(); // 水平速度
                float velocityY = mVelocityTracker.getYVelocity(); // 垂直速度
                boolean toHome = false;
                // Portrait rotations, and landscape when vertical gestures are configured, judge
                // the gesture on the Y axis. A cancel is judged exactly like a lift.
                if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180 || mSysUINavigationMode.isLandscapeVerticalGesture()) {
                    // Distance counts only if it is past the threshold and upward; raw Y must
                    // decrease.
                    boolean exceedDistanceValidY = Math.abs(ev.getRawY() - mDownY) > MIN_DISTANCE_DP * mDensity;
                    if (exceedDistanceValidY) {
                        exceedDistanceValidY = ev.getRawY() < mDownY;
                    }

                    // An upward fling has negative Y velocity; at density 2.75 the limit is 275
                    // px/s, so -400 passes and +400 does not.
                    boolean exceedVelocityValidY = Math.abs(velocityY) > MIN_VELOCITY_DP * mDensity && velocityY < 0;
                    // A horizontally locked swipe never goes home in this branch.
                    if (mIsVerticalSwipe){
                        toHome = (exceedDistanceValidY || exceedVelocityValidY);
                    }
                } else {
                    // In landscape the exit direction depends on rotation: leftward (raw X
                    // decreasing) at ROTATION_90, rightward at any other rotation reaching here.
                    boolean exceedDistanceValidX = Math.abs(ev.getRawX() - mDownX) > MIN_DISTANCE_DP * mDensity;
                    if (exceedDistanceValidX) {
                        // physical space left:  onStart raw X > onEnd raw X
                        // physical space right:  onStart raw X < onEnd raw X
                        exceedDistanceValidX = mRotation == Surface.ROTATION_90 ? ev.getRawX() < mDownX : ev
                                .getRawX() > mDownX;
                    }

                    boolean exceedVelocityValidX = Math.abs(velocityX) > MIN_VELOCITY_DP * mDensity;
                    if (exceedVelocityValidX) {
                        exceedVelocityValidX = mRotation == Surface.ROTATION_90 ? velocityX < 0 : velocityX > 0;
                    }
                    // Only a horizontally locked swipe can go home here.
                    if (!mIsVerticalSwipe){
                        toHome = (exceedDistanceValidX || exceedVelocityValidX);
                    }

                }

                LogUtils.i(TAG, "proxyTouchEvent: gesture end. toHome=" + toHome);
                // determine to home or back to app
                if (toHome) {
                    if (overviewInterface != null) {
                        overviewInterface.exitStandardRecents(true,null, true);
                    }
                } else {
                    if (overviewInterface != null) {
                        overviewInterface.cancelExitRecentsAnim();
                    }

                }
                // Clearing and dropping the tracker makes the next event obtain a fresh one.
                if (mVelocityTracker != null) {
                    mVelocityTracker.clear();
                    mVelocityTracker = null;
                }
                break;
            default:
                break;
        }

        return false;
    }
}

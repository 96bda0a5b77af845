/*
 * Classifies a navigation swipe as along or across the gesture axis and turns it into home or
 * recents actions. ACTION_DOWN resets the per-gesture flags and records the start point. The first
 * move past touch slop runs the home key function once, fixes the direction and asks the input
 * producer to intercept the touch, unless horizontal swipes are disabled and the swipe runs across
 * the axis. Only an along-axis swipe registers the pause listener that opens overview. On release,
 * enough along-axis travel goes home if overview was not opened and home is not forbidden.
 */
package com.android.quickstep.vivo;

import android.content.Context;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewConfiguration;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.custom.CustomManager;
import com.android.quickstep.inputconsumers.IInputProducer;
import com.android.quickstep.inputconsumers.InputConsumer;
import com.android.quickstep.utils.MotionPauseDetector;
import com.evmerel.launcher2.window.WindowAlphaController;

/**
 * 上下滑动手势的InputConsumer：识别出滑动方向后pilfer点，
 * 手指停顿时进入最近任务，抬起时滑动距离足够则触发回到桌面。
 */
public class NormalInputConsumer implements InputConsumer {
    private static final String TAG = "NormalInputConsumer";
    /**
     * Compared after multiplying by display density, so at density 3 the release travel must
     * exceed 120 px to go home.
     */
    private static final int MIN_DISTANCE_DP = 40;
    private static final int SWIPE_DIRECTION_H = 0;
    private static final int SWIPE_DIRECTION_V = 1;
    private static final int SWIPE_DIRECTION_INVALID = -1;
    private static final int HOME_KEY_INDEX = 1;
    private Context mContext;
    private TouchInteractionService mService;
    private MotionPauseDetector mMotionPauseDetector;
    private float mDownX;
    private float mDownY;
    /**
     * Makes performFunction run only once per gesture, on the first move past touch slop.
     */
    private boolean mToggledHomeOrRecent;
    private float mDensity;
    private float mTouchSlop;
    /**
     * Set by the pause listener; it stops a second overview toggle and suppresses going home at
     * release.
     */
    private boolean mHasStartedRecents;
    private long mHomeDownTime;
    private CustomManager mCustomManager;
    /**
     * Reset on each ACTION_DOWN and fixed on the first move past touch slop, then kept for the
     * rest of the gesture.
     */
    private int mSwipeDirection = SWIPE_DIRECTION_INVALID;
    private SysUINavigationMode mSysUINavigationMode;
    /**
     * Read once in the constructor, so the gesture axis follows the rotation at the time this
     * consumer was built.
     */
    private int mRotation;
    private boolean mDisableQuickSwitch;
    private IInputProducer mInputProducer;

    public NormalInputConsumer(TouchInteractionService service) {
        mContext = service.getApplicationContext();
        mService = service;
        mMotionPauseDetector = new MotionPauseDetector(mContext, true);
        mDensity = mContext.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        mCustomManager = CustomManager.getInstance(mContext);
        mSysUINavigationMode = SysUINavigationMode.INSTANCE.get(mContext);
        mRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
    }

    /**
     * True when the gesture axis is the screen Y axis: rotations 0 and 180, or landscape when the
     * navigation mode reports vertical gestures.
     */
    private boolean isVerticalGesture() {
        return (mRotation == Surface.ROTATION_0) //正方向的上下
                || (mRotation == Surface.ROTATION_180) //反方向的上下
                || mSysUINavigationMode.isLandscapeVerticalGesture(); //横屏状态手势导航
    }

    @Override
    public void setDisableHorizontalSwipe(boolean disableHorizontalSwipe) {
        // Only read when the direction is first fixed, so a change after that has no effect on the
        // current gesture.
        mDisableQuickSwitch = disableHorizontalSwipe;
    }

    @Override
    public void setInputProducer(IInputProducer inputProducer) {
        mInputProducer = inputProducer;
    }

    @Override
    public int getType() {
        return 1024;
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        // The masked action keeps pointer-index bits out of the switch.
        int action = ev.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Clearing every per-gesture flag here keeps a new gesture from inheriting
                // direction, recents or toggle state.
                mSwipeDirection = SWIPE_DIRECTION_INVALID;
                mHasStartedRecents = false;
                mToggledHomeOrRecent = false;

                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mMotionPauseDetector.clear();
                break;

            case MotionEvent.ACTION_MOVE:
                float x = ev.getX() - mDownX;
                float y = ev.getY() - mDownY;
                //滑动距离区分是点击还是滑动
                if (Math.abs(x) < mTouchSlop && Math.abs(y) < mTouchSlop) {
                    return;
                }
                if (!mToggledHomeOrRecent) {
                    mToggledHomeOrRecent = true;
                    performFunction();
                }
                //方向在第一次超过touchSlop时确定
                if (mSwipeDirection == SWIPE_DIRECTION_INVALID) {
                    //判断滑动方向
                    boolean isVertical = isVerticalGesture();
                    // A swipe along the expected axis becomes V; otherwise the direction is set
                    // to H.
                    if (isVertical ? Math.abs(y) > Math.abs(x) : Math.abs(x) > Math.abs(y)) {
                        mSwipeDirection = SWIPE_DIRECTION_V;
                        //检测到停顿时才进入最近任务
                        setOnMotionPauseListener();
                    } else {
                        mSwipeDirection = SWIPE_DIRECTION_H;
                    }

                    //屏蔽左右pilfer点时,滑动识别为左右滑动时,不执行pilfer点操作
                    if (mDisableQuickSwitch && mSwipeDirection == SWIPE_DIRECTION_H) {
                        LogUtils.i(TAG, "ACTION_MOVE: disable quick switch, so dont pilfer points");
                    } else {
                        //标记pilfer点
                        if (mInputProducer != null) {
                            // Reached only once per gesture, at the moment the direction is fixed.
                            mInputProducer.onInterceptTouch();
                        }
                    }
                }

                //motion pause detect，用来检测手指是否停顿
                if (mSwipeDirection == SWIPE_DIRECTION_V) {
                    // The pause detector is fed displacement along the gesture axis.
                    mMotionPauseDetector.addPosition(isVerticalGesture()
                            ? ev.getY() - mDownY : ev.getX() - mDownX, ev.getEventTime());
                } else if (mSwipeDirection == SWIPE_DIRECTION_H) {
                    // H swipes also feed X displacement to the detector, but this branch registers
                    // no pause listener itself.
                    mMotionPauseDetector.addPosition(ev.getX() - mDownX, ev.getEventTime());
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The detector is cleared before the release is evaluated.
                mMotionPauseDetector.clear();
                // Stays 0 for H or unclassified gestures, so only a V swipe can pass the distance
                // test below.
                float slope = 0;
                //计算up时候的surface上下滑动的距离
                if (mSwipeDirection == SWIPE_DIRECTION_V) {
                    boolean isVertical = isVerticalGesture();
                    // Example in rotation 0: down at raw Y 2000, up at 1700 gives slope 300, which
                    // beats 120 px at density 3.
                    slope = Math.abs(isVertical ? ev.getRawY() - mDownY : ev.getRawX() - mDownX);
                }

                //如果是surface上下滑动，并且没有启动过最近任务，那么触发home的手势
                if (!mHasStartedRecents && slope > MIN_DISTANCE_DP * mDensity) {
                    if (!mCustomManager.isHomeForbid()) {
                        NavigationEventInjectHelper.getInstance(mContext).goHome();
                    }
                }
                break;
        }
    }

    /**
     * Called once per V gesture; the listener opens overview on the first reported pause unless
     * overview already started or recents is disabled in the custom gesture settings.
     */
    private void setOnMotionPauseListener() {
        mMotionPauseDetector.setOnMotionPauseListener(isPaused -> {
            // 只有在pause状态停住的时候才会进入最近任务
            if (!mHasStartedRecents && isPaused &&
                    !mCustomManager.isRecentForbidForCustom()) { //recent没有在自定义手势中被禁用
                mHasStartedRecents = true;
                mService.toggleOverview();
            }
        });
    }

    @Override
    public void performFunction() {
        // Uses the same key index that getKeyIndex returns.
        WindowAlphaController.getInstance().onKeyFunction("home", HOME_KEY_INDEX);
    }

    @Override
    public int getKeyIndex() {
        return HOME_KEY_INDEX;
    }
}

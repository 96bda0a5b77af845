/*
 * Wraps the gesture input consumer and builds the real consumer as soon as the finger goes down.
 * It creates a launcher or other-activity consumer, with bounce off, and forwards the down and
 * every later event to it. Once a move leaves the touch slop it classifies the swipe by angle, and
 * it cancels that consumer when horizontal swipes are disabled and the swipe is horizontal. It
 * also cancels when the swipe is vertical, the previous classified swipe was horizontal, and the
 * previous animation was running at down. The classified direction is stored statically so the
 * next gesture, and callers of lastSwipeIsHorizontalSwipe, can see it.
 */
package com.android.quickstep.vivo;

import static android.view.MotionEvent.ACTION_CANCEL;
import static com.android.quickstep.vivo.gesture.GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL;
import static com.android.quickstep.vivo.gesture.GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;
import static com.android.quickstep.vivo.gesture.GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL;
import static java.lang.Math.tan;
import static java.lang.Math.toRadians;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewConfiguration;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.inputconsumers.InputConsumer;
import com.android.quickstep.vivo.gesture.GestureSwipeDirection;
import com.android.quickstep.vivo.gesture.launcher.LauncherInputConsumer;
import com.android.quickstep.vivo.gesture.otheractivity.VivoOtherActivityInputConsumer;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

/**
 * 2级动画包装符合，决定真正实现的InputConsumer
 */
public class TwoLevelAnimationWrapperConsumer implements InputConsumer {

    private static final String TAG = "TwoLevelAnimationWrapperConsumer";
    /**
     * Ratio limit for the angle test: tan(30°) ≈ 0.577, so a swipe within 30° of the horizontal
     * axis counts as horizontal.
     */
    private static final float SWIPE_HORIZONTAL_ANGLE_TAN = (float) tan(toRadians(30));

    private SysUINavigationMode mSysUINavigationMode;

    // 是否需要禁用水平滑动手势
    private boolean mDisableHorizontalSwipe;
    // Context
    private Context mContext;
    private TouchInteractionService mService;
    // InputConsumer
    private InputConsumer mInputConsumer;
    // Down Event
    private MotionEvent mDownEvent;
    // Down Position
    private PointF mDownPosition = new PointF();
    // TouchSlop
    private float mTouchSlop;
    // 当前手势方向
    private GestureSwipeDirection mSwipeDirection = SWIPE_DIRECTION_UNKNOWN;
    // 上个手势方向
    private static GestureSwipeDirection sLastSwipeDirection = SWIPE_DIRECTION_UNKNOWN;
    // 是否在Launcher界面
    private boolean mInLauncherActivity = false;
    // 屏幕方向值
    private int mRotation;
    // 上次动效是否在运行
    private boolean mLastAnimationRunning;

    public TwoLevelAnimationWrapperConsumer(TouchInteractionService service, boolean inLauncher,
            boolean disableHorizontalSwipe) {
        mContext = service.getApplicationContext();
        mDisableHorizontalSwipe = disableHorizontalSwipe;
        mService = service;
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        mRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        mInLauncherActivity = inLauncher;
        mSysUINavigationMode = SysUINavigationMode.INSTANCE.get(mContext);
    }

    @Override
    public int getType() {
        return 1048576;
    }

    @Override
    public int getKeyIndex() {
        return 1;
    }

    protected boolean isVerticalGesture() {
        return mRotation == Surface.ROTATION_0 || mRotation == Surface
                .ROTATION_180 || mSysUINavigationMode.isLandscapeVerticalGesture();
    }

    /**
     * Reports the direction of the most recently classified gesture; gestures that never left the
     * touch slop leave it unchanged.
     */
    public static boolean lastSwipeIsHorizontalSwipe() {
        return sLastSwipeDirection == SWIPE_DIRECTION_HORIZONTAL;
    }

    /**
     * Chooses only by whether the wrapper was built for the launcher, because the swipe direction
     * is still unknown at down.
     */
    private void createInputConsumer() {
        if (mInLauncherActivity) {
            LogUtils.i(TAG, "send event: LauncherInputConsumer");
            mInputConsumer = new LauncherInputConsumer(mContext, mDisableHorizontalSwipe,
                    false, LauncherEnvironmentManager.getInstance().getLauncherManager().getLauncher(),
                    mService.getInputMonitorCompat());
            ((LauncherInputConsumer) mInputConsumer).setBounce(false);
        } else {
            LogUtils.i(TAG, "send event: PowerSaveVivoOtherActivityInputConsumer");
            mInputConsumer = new VivoOtherActivityInputConsumer(mContext,
                    mService.getInputMonitorCompat(), mService.getRunningTaskInfo(), false);
            ((VivoOtherActivityInputConsumer) mInputConsumer).setBounce(false);
        }
    }

    /**
     * Runs once per gesture, when the direction is first decided. It either keeps the consumer
     * built at down or cancels it, then records the direction for the next gesture.
     */
    private void processInputConsumer() {
        LogUtils.i(TAG, "createInputConsumer: mSwipeDirection " + mSwipeDirection
                + ", sLastSwipeDirection " + sLastSwipeDirection);

        boolean needCancel = false;
        if (mDisableHorizontalSwipe && mSwipeDirection == SWIPE_DIRECTION_HORIZONTAL) {
            needCancel = true;
        } else if (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL
                && sLastSwipeDirection == SWIPE_DIRECTION_HORIZONTAL && mLastAnimationRunning) {
            needCancel = true;
        }
        if (needCancel) {
            // 取消按下时创建的InputConsumer
            MotionEvent cancelEvent = MotionEvent.obtain(mDownEvent);
            cancelEvent.setAction(ACTION_CANCEL);
            mInputConsumer.onMotionEvent(cancelEvent);
            mInputConsumer = null;
            mDownEvent.recycle();
            cancelEvent.recycle();
        }

        // Recorded whether or not the consumer was cancelled, so a cancelled horizontal swipe
        // still counts as the last direction.
        sLastSwipeDirection = mSwipeDirection;
    }

    private void sendEventToConsumer(MotionEvent event) {

        // Null after a cancel, so every later event of that gesture is dropped here.
        if (mInputConsumer == null) {
            return;
        } else if (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL) {
            // 始终以初始Y为准
            MotionEvent newEvent = MotionEvent.obtain(event);
            newEvent.setLocation(event.getX(), mDownPosition.y);
            // 发送MotionEvent
            mInputConsumer.onMotionEvent(newEvent);
            newEvent.recycle();
        } else {
            // 发送MotionEvent
            mInputConsumer.onMotionEvent(event);
        }

    }

    @Override
    public void onMotionEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Read before the consumer for this gesture is created, so it reflects the
                // animation left over from earlier gestures.
                mLastAnimationRunning = SwipeSharedState.getInstance().isLastAnimationRunning();
                mDownPosition.set(event.getX(), event.getY());
                mDownEvent = MotionEvent.obtain(event);
                mSwipeDirection = SWIPE_DIRECTION_UNKNOWN;
                // The consumer exists from the down onward, so the down goes straight to it
                // instead of being held back and replayed.
                createInputConsumer();
                sendEventToConsumer(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 计算差值
                float offsetX = event.getX() - mDownPosition.x;
                float offsetY = event.getY() - mDownPosition.y;
                // 滑动距离足够时才判断方向
                if (mSwipeDirection == SWIPE_DIRECTION_UNKNOWN
                        && !(Math.abs(offsetX) < mTouchSlop && Math.abs(offsetY) < mTouchSlop)) {
                    // 判断当前手势方向
                    if (isVerticalGesture()) {
                        LogUtils.i(TAG, "onMotionEvent is Vertical Gesture");
                        // Example: dx 100, dy 50 gives 0.5 < 0.577, so horizontal; dy 60 gives
                        // 0.6, so vertical. A zero |dx| makes the float ratio Infinity, which
                        // gives vertical.
                        mSwipeDirection = (Math.abs(offsetY) / Math.abs(offsetX) < SWIPE_HORIZONTAL_ANGLE_TAN)
                                ? SWIPE_DIRECTION_HORIZONTAL : SWIPE_DIRECTION_VERTICAL;
                    } else {
                        LogUtils.i(TAG, "onMotionEvent is horizontal Gesture");
                        // The ratio is inverted here, so motion mostly along X gives a large ratio
                        // and is classified vertical; a zero |dy| yields Infinity and gives
                        // vertical.
                        mSwipeDirection = (Math.abs(offsetX) / Math.abs(offsetY) < SWIPE_HORIZONTAL_ANGLE_TAN)
                                ? SWIPE_DIRECTION_HORIZONTAL : SWIPE_DIRECTION_VERTICAL;
                    }
                    LogUtils.i(TAG, "mSwipeDirection: " + mSwipeDirection);
                    processInputConsumer();
                }
                sendEventToConsumer(event);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            // No break, so up and cancel are logged and then fall through to the default
            // forwarding.
            case MotionEvent.ACTION_UP: {
                LogUtils.d(TAG, "onMotionEvent: " + MotionEvent.actionToString(event.getAction()));
            }
            default:
                sendEventToConsumer(event);
                break;
        }
    }

}

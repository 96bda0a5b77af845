/*
 * Wraps the gesture input consumer and chooses, once per gesture, which real consumer gets the
 * touch stream. On down it only stores a copy of the event. On the first move that leaves the
 * touch slop it classifies the swipe by angle and builds a NormalInputConsumer for vertical swipes
 * (or whenever horizontal swipes are disabled), or a launcher or other-activity consumer for
 * horizontal swipes. It then replays the stored down event and forwards the rest of the gesture to
 * that consumer. A static counter shared by all instances holds back the normal consumer while
 * SwipeSharedState reports the previous animation as still running.
 */
package com.android.quickstep.vivo;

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

public class NoAnimationWrapperConsumer implements InputConsumer {

    private static final String TAG = "NormalInputConsumerEnableQuickSwitch";
    /**
     * Ratio limit for the angle test: tan(30°) ≈ 0.577, so a swipe counts as horizontal when it is
     * within 30° of the horizontal axis.
     */
    private static final float SWIPE_HORIZONTAL_ANGLE_TAN = (float) tan(toRadians(30));

    // 导航模式
    private SysUINavigationMode mSysUINavigationMode;
    // Context
    private Context mContext;
    private TouchInteractionService mService;
    // 是否禁用水平滑动
    private boolean mDisableHorizontalSwipe;
    // InputConsumer
    private InputConsumer mInputConsumer;
    // Down Event
    private MotionEvent mDownEvent;
    // Down Position
    private PointF mDownPosition = new PointF();
    // TouchSlop
    private float mTouchSlop;
    // 当前手势方向
    private GestureSwipeDirection mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;
    // 是否在Launcher界面
    private boolean mInLauncherActivity = false;
    // 屏幕方向值
    private int mRotation;

    /**
     * Shared across all instances, so it counts consecutive vertical gestures that arrived while
     * the last animation was running, not just the current one.
     */
    private static int sInvalidGestureCount = 0;

    public NoAnimationWrapperConsumer(TouchInteractionService service, boolean inLauncher,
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
        return 524288;
    }

    @Override
    public int getKeyIndex() {
        return 1;
    }

    /**
     * Chooses which axis ratio the direction test uses: rotation 0 or 180, or the navigation
     * mode's landscape vertical gesture setting, divides |dy| by |dx|, and other rotations divide
     * |dx| by |dy|.
     */
    protected boolean isVerticalGesture() {
        return mRotation == Surface.ROTATION_0 || mRotation == Surface
                .ROTATION_180 || mSysUINavigationMode.isLandscapeVerticalGesture();
    }

    /**
     * Runs once per gesture, on the move that first fixes the direction, so the consumer chosen
     * here handles the whole gesture.
     */
    private void createInputConsumer() {
        if (mDisableHorizontalSwipe || mSwipeDirection == SWIPE_DIRECTION_VERTICAL) {
            LogUtils.i(TAG, "send event: normal InputConsumer. sInvalidGestureCount "
                    + sInvalidGestureCount);
            // While the last animation runs, the first two such gestures only raise the counter
            // and leave mInputConsumer null, so their events are dropped; e.g. count 0 → 1, 1 → 2,
            // and the third gesture (count 2) gets a consumer and clears the running flag.
            if (!SwipeSharedState.getInstance().isLastAnimationRunning()) {
                mInputConsumer = new NormalInputConsumer(mService);
                sInvalidGestureCount = 0;
            } else {
                if (sInvalidGestureCount < 2) {
                    sInvalidGestureCount++;
                } else {
                    mInputConsumer = new NormalInputConsumer(mService);
                    SwipeSharedState.getInstance().setIsLastAnimationRunning(false);
                    sInvalidGestureCount = 0;
                }

            }
        } else if (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL) {
            // Horizontal swipes go to the launcher consumer when the wrapper was built for the
            // launcher, otherwise to the other-activity consumer; both have bounce turned off.
            if (mInLauncherActivity) {
                LogUtils.i(TAG, "send event: LauncherInputConsumer");
                mInputConsumer = new LauncherInputConsumer(mContext, mDisableHorizontalSwipe,
                        false, LauncherEnvironmentManager.getInstance().getLauncherManager().getLauncher(),
                        mService.getInputMonitorCompat());
                ((LauncherInputConsumer) mInputConsumer).setBounce(false);
            } else {
                LogUtils.i(TAG, "send event: VivoOtherActivityInputConsumer");
                mInputConsumer = new VivoOtherActivityInputConsumer(mContext,
                        mService.getInputMonitorCompat(), mService.getRunningTaskInfo(), false);
                ((VivoOtherActivityInputConsumer) mInputConsumer).setBounce(false);
            }
        }
        // 避免丢失DownEvent
        if (mDownEvent != null && mInputConsumer != null) {
            mInputConsumer.onMotionEvent(mDownEvent);
            mDownEvent.recycle();
            mDownEvent = null;
        }
    }

    private void sendEventToConsumer(MotionEvent event) {

        // Events before the consumer exists, or in gestures where none was created, are dropped.
        if (mInputConsumer == null) {
            return;
        }

        // Horizontal events are copied with Y pinned to the down Y, so the consumer sees motion
        // only along X; the copy is recycled and the caller's event is left untouched.
        if (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL) {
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
        // getAction() is compared without masking, so pointer actions that carry an index fall to
        // the default branch and are forwarded as they are.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mDownPosition.set(event.getX(), event.getY());
                mDownEvent = MotionEvent.obtain(event);
                mSwipeDirection = SWIPE_DIRECTION_UNKNOWN;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 计算差值
                float offsetX = event.getX() - mDownPosition.x;
                float offsetY = event.getY() - mDownPosition.y;
                if (mSwipeDirection == SWIPE_DIRECTION_UNKNOWN) {
                    // Moves inside the slop on both axes return early without being forwarded, so
                    // the consumer never sees them.
                    if (Math.abs(offsetX) < mTouchSlop && Math.abs(offsetY) < mTouchSlop) {
                        // 滑动距离不够
                        return;
                    }
                    // 判断当前手势方向
                    if (isVerticalGesture()) {
                        LogUtils.i(TAG, "onMotionEvent is Vertical Gesture");
                        // Example: dx 100, dy 50 gives 0.5 < 0.577, so horizontal; dy 60 gives
                        // 0.6, so vertical. A zero |dx| makes the float ratio Infinity, which
                        // classifies the swipe as vertical.
                        mSwipeDirection = (Math.abs(offsetY) / Math.abs(offsetX) < SWIPE_HORIZONTAL_ANGLE_TAN)
                                ? SWIPE_DIRECTION_HORIZONTAL : SWIPE_DIRECTION_VERTICAL;
                    } else {
                        LogUtils.i(TAG, "onMotionEvent is horizontal Gesture");
                        // The ratio is inverted here, so motion mostly along X gives a large ratio
                        // and is classified vertical; a zero |dy| yields Infinity and classifies
                        // vertical.
                        mSwipeDirection = (Math.abs(offsetX) / Math.abs(offsetY) < SWIPE_HORIZONTAL_ANGLE_TAN)
                                ? SWIPE_DIRECTION_HORIZONTAL : SWIPE_DIRECTION_VERTICAL;
                    }
                    LogUtils.i(TAG, "mSwipeDirection: " + mSwipeDirection);
                    // 判断真正的InputConsumer
                    createInputConsumer();
                }
                sendEventToConsumer(event);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            // No break, so up and cancel are logged and then fall through to the default
            // forwarding. If the gesture never left the slop, no consumer exists and they are
            // dropped.
            case MotionEvent.ACTION_UP: {
                LogUtils.d(TAG, "onMotionEvent: " + MotionEvent.actionToString(event.getAction()));
            }
            default:
                sendEventToConsumer(event);
                break;
        }
    }

}

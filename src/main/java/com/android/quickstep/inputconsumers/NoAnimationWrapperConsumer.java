/*
 * Routes one navigation gesture to an inner consumer chosen by swipe direction. The down event is
 * copied and held; when a move first leaves the touch slop, the swipe is classed against a
 * 30-degree threshold, the inner consumer is built, the held down is replayed to it, and it then
 * gets that move and every later event. Vertical swipes, or any swipe when horizontal swipe is
 * disabled, go to NormalInputConsumer. Horizontal swipes go to LauncherInputConsumer inside the
 * launcher and to VivoOtherActivityInputConsumer elsewhere. Two static fields span instances: the
 * last classified direction and a count of vertical gestures turned away while the previous
 * animation runs.
 */
package com.android.quickstep.inputconsumers;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewConfiguration;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoRecentsManager;
import com.android.quickstep.gesture.GestureSwipeDirection;
import com.android.quickstep.gesture.launcher.LauncherInputConsumer;
import com.android.quickstep.vivo.gesture.otheractivity.VivoOtherActivityInputConsumer;
import com.android.quickstep.utils.FeatureUtils;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

/**
 * 依据用户滑动方向，决定是否将事件向 {@link LauncherInputConsumer} 或者
 * {@link VivoOtherActivityInputConsumer} 传递。
 * 或者时将事件向 {@link NormalInputConsumer} 传递。
 */
public class NoAnimationWrapperConsumer implements InputConsumer {
    private static final String TAG = "NormalInputConsumerEnableQuickSwitch";
    /**
     * When true, every classified swipe, horizontal ones included, takes the NormalInputConsumer
     * route.
     */
    private boolean mDisableHorizontalSwipe;
    private float mTouchSlop;
    /**
     * Null until a direction is chosen, and null for the whole gesture if createInputConsumer
     * declines; events arriving while it is null are dropped.
     */
    private InputConsumer mInputConsumer;

    // 按下时的触摸点
    private PointF mDownPosition = new PointF();
    // 缓存的按下事件，创建 consumer 后补发给它
    private MotionEvent mDownEvent;

    // 默认为未知
    private GestureSwipeDirection mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;

    // Swipe Vertical and Horizontal threshold = tan
    private static final float SWIPE_HORIZONTAL_ANGLE_TAN = (float) Math.tan(Math.toRadians(30));
    // 上一次的滑动方向，记录最后处理的滑动手势的方向
    private static GestureSwipeDirection sLastSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;

    private Context mContext;
    private TouchInteractionService mService;
    private boolean mInLauncherActivity = false;
    // 缓存横竖屏状态
    private int mRotation;
    private SysUINavigationMode mSysUINavigationMode;

    // 上次动画仍在运行时，连续判定为普通手势的次数
    private static int sInvalidGestureCount = 0;

    public NoAnimationWrapperConsumer(TouchInteractionService service, boolean inLauncherActivity, boolean disableHorizontalSwipe) {
        mContext = service.getApplicationContext();
        mDisableHorizontalSwipe = disableHorizontalSwipe;
        mService = service;
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        // Read once, so a rotation during this consumer's life does not change how
        // isVerticalGesture classifies.
        mRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        mInLauncherActivity = inLauncherActivity;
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

    @Override
    public void onMotionEvent(MotionEvent ev) {
        // The action is not masked, so secondary-pointer actions fall to default and are forwarded
        // like any other event.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownPosition.set(ev.getX(), ev.getY());
                // The copy outlives the platform's recycling of ev; it is replayed and recycled
                // once a consumer exists.
                mDownEvent = MotionEvent.obtain(ev);
                // 每次手势 down 事件将方向置为未知
                mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = ev.getX() - mDownPosition.x;
                float deltaY = ev.getY() - mDownPosition.y;

                // Classification runs once per gesture, so createInputConsumer is not retried even
                // if it left mInputConsumer null.
                if (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN) {
                    // 判断是否达到滑动距离
                    if (Math.abs(deltaX) < mTouchSlop
                            && Math.abs(deltaY) < mTouchSlop) {
                        // Moves inside the slop are neither classified nor forwarded.
                        break;
                    }

                    // 根据滑动距离，来判断滑动方向
                    float swipeTan = SWIPE_HORIZONTAL_ANGLE_TAN;
                    // At rotation 0 or 180, or with landscape vertical gestures, the ratio is y
                    // over x; otherwise the axes swap.
                    if (isVerticalGesture()) {
                        LogUtils.i(TAG, "onMotionEvent is Vertical Gesture");
                        // With tan 30 degrees about 0.577, deltaX 100 and deltaY 40 give 0.4, so
                        // horizontal; deltaY 80 gives 0.8, so vertical. A zero deltaX means deltaY
                        // passed the slop, so the float division gives infinity and a vertical
                        // result.
                        if (Math.abs(deltaY) / (Math.abs(deltaX)) < swipeTan) {
                            mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL;
                        } else {
                            mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL;
                        }
                    } else {
                        LogUtils.i(TAG, "onMotionEvent is horizontal Gesture");
                        if (Math.abs(deltaX) / (Math.abs(deltaY)) < swipeTan) {
                            mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL;
                        } else {
                            mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL;
                        }
                    }

                    LogUtils.i(TAG, "mSwipeDirection: " + mSwipeDirection);

                    // Built before forwarding so the replayed down reaches the consumer ahead of
                    // this move.
                    createInputConsumer();
                }

                sendEventToConsumer(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                LogUtils.d(TAG, "onMotionEvent: "+MotionEvent.actionToString(ev.getAction()));
                // 贯通到 default
            default:
                sendEventToConsumer(ev);
                break;
        }
    }

    public boolean isVerticalGesture() {
        return (mRotation == Surface.ROTATION_0
                || mRotation == Surface.ROTATION_180
                || mSysUINavigationMode.isLandscapeVerticalGesture());
    }

    private void sendEventToConsumer(MotionEvent ev) {
        if (mInputConsumer == null) {
            return;
        }

        // Pins y to the down position: with a down at y 900, a move at (400, 870) reaches the
        // consumer as (400, 900). A copy is changed so the caller's event keeps its real location.
        if (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL) {
            // 水平滑动时，将事件的 y 坐标固定为按下位置
            MotionEvent transformedEvent = MotionEvent.obtain(ev);
            transformedEvent.setLocation(ev.getX(), mDownPosition.y);
            mInputConsumer.onMotionEvent(transformedEvent);
            transformedEvent.recycle();
        } else {
            mInputConsumer.onMotionEvent(ev);
        }
    }

    private void createInputConsumer() {
        // 根据方向创建对应的 InputConsumer
        if (mDisableHorizontalSwipe
                || mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL) {
            // While the previous animation runs, the first two such gestures get no consumer and
            // only raise the counter; the third, at count 2, gets one anyway and clears the
            // running flags.
            LogUtils.i(TAG, "send event: normal InputConsumer. sInvalidGestureCount "
                    + sInvalidGestureCount);
            // 上次的动画仍在运行时，暂不创建 NormalInputConsumer
            if (!SwipeSharedState.getInstance().isLastAnimationRunning()) {
                mInputConsumer = new NormalInputConsumer(mService);
                // Horizontal gestures leave the count alone; it resets only when a vertical
                // gesture gets a consumer.
                sInvalidGestureCount = 0;
            } else {
                // 若当前连续两次有快刷的动画，就清理掉之前的状态
                if (sInvalidGestureCount >= 2) {
                    mInputConsumer = new NormalInputConsumer(mService);
                    SwipeSharedState.getInstance().setIsLastAnimationRunning(false);
                    if (FeatureUtils.ENABLE_SHELL_TRANSITIONS) {
                        VivoRecentsManager recentsManager = VivoRecentsManager.INSTANCE.get(mContext);
                        recentsManager.setRecentsAnimationRunning(false, true, "NoAnimationWrapperConsumer");
                    }
                    sInvalidGestureCount = 0;
                } else {
                    sInvalidGestureCount++;
                }
            }

        } else if (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL) {
            if (mInLauncherActivity) {
                LogUtils.i(TAG, "send event: LauncherInputConsumer");
                LauncherInputConsumer inputConsumer = new LauncherInputConsumer(
                        mContext,
                        mDisableHorizontalSwipe,
                        false,
                        true,
                        mService.getInputMonitorCompat());
                mInputConsumer = inputConsumer;
                ((LauncherInputConsumer)mInputConsumer).setBounce(false);
            } else {
                LogUtils.i(TAG, "send event: VivoOtherActivityInputConsumer");
                VivoOtherActivityInputConsumer inputConsumer =
                        new VivoOtherActivityInputConsumer(mContext, mService.getInputMonitorCompat(),
                                mService.getRunningTaskInfo(), false);
                mInputConsumer = inputConsumer;
                ((VivoOtherActivityInputConsumer)mInputConsumer).setBounce(false);
            }
        }

        // The held down reaches the new consumer exactly once; with no consumer it stays held
        // until the next down overwrites it.
        if (mDownEvent != null && mInputConsumer != null) {
            mInputConsumer.onMotionEvent(mDownEvent);
            mDownEvent.recycle();
            mDownEvent = null;
        }

        // Recorded even when no consumer was built, so the static query reflects the latest
        // classified gesture of any instance.
        sLastSwipeDirection = mSwipeDirection;
    }

    public static boolean lastSwipeIsHorizontalSwipe() {
        return (sLastSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL);
    }
}

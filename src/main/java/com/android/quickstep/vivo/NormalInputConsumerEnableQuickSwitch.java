/*
 * Waits until a swipe's direction is known, then builds the matching consumer and forwards the
 * gesture to it. ACTION_DOWN is copied and held. The first move past touch slop classifies the
 * swipe by comparing its slope with the tangent of a configured switch-app angle. A horizontal
 * swipe, when allowed, gets a quick-switch consumer chosen by the launcher flag; otherwise a
 * NormalInputConsumer is made, unless the previous swipe animation is still running. The held
 * ACTION_DOWN is replayed into the new consumer, and each later event, including the classifying
 * move, is forwarded.
 */
package com.android.quickstep.vivo;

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

public class NormalInputConsumerEnableQuickSwitch implements InputConsumer {
    private static final String TAG = "NormalInputConsumerEnableQuickSwitch";
    private Context mContext;
    private TouchInteractionService mService;
    private float mTouchSlop;
    private GestureSwipeDirection mSwipeDirection;
    private InputConsumer mInputConsumer;
    /**
     * Owned here from ACTION_DOWN until it is replayed and recycled in createInputConsumer.
     */
    private MotionEvent mDownEvent;
    private PointF mDownPosition;
    private boolean mInLauncherActivity = false;
    private int mRotation;
    private SysUINavigationMode mSysUINavigationMode;
    private boolean mDisableHorizontalSwipe;
    /**
     * If the configured angle were 30 degrees, this would be about 0.577, so a swipe flatter than
     * 30 degrees from the navigation edge counts as horizontal.
     */
    private static final float SWIPE_HORIZONTAL_ANGLE_TAN
            = (float) Math.tan((Math.toRadians(VersionUtils.getSwitchAppAngle())));
    private static final int HOME_KEY_INDEX = 1;

    public NormalInputConsumerEnableQuickSwitch(TouchInteractionService service,
                                                boolean inLauncherActivity, boolean disableHorizontalSwipe) {
        mContext = service.getApplicationContext();
        mDownPosition = new PointF();
        mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;
        mDisableHorizontalSwipe = disableHorizontalSwipe;
        mService = service;
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        mRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        mInLauncherActivity = inLauncherActivity;
        mSysUINavigationMode = SysUINavigationMode.INSTANCE.get(mContext);
    }

    @Override
    public int getType() {
        return 524288;
    }

    /**
     * Called once per gesture, right after the direction is fixed.
     */
    private void createInputConsumer() {

        // A horizontal swipe gets a quick-switch consumer only while horizontal swipes are
        // allowed; a disabled horizontal swipe or a vertical one falls to the else branch.
        if (!mDisableHorizontalSwipe &&
                mSwipeDirection != GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL) {
            if (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL) {
                if (mInLauncherActivity) {
                    LogUtils.i(TAG, "send event: LauncherInputConsumer");
                    LauncherInputConsumer launcherInputConsumer = new LauncherInputConsumer(mContext,
                            mDisableHorizontalSwipe, false,
                            LauncherEnvironmentManager.getInstance().getLauncher().getDragLayer(),
                            mService.getInputMonitorCompat());
                    mInputConsumer = launcherInputConsumer;
                    launcherInputConsumer.setBounce(false); //不需要bounce，直接快切
                } else {
                    LogUtils.i(TAG, "send event: VivoOtherActivityInputConsumer");
                    VivoOtherActivityInputConsumer otherActivityInputConsumer = new VivoOtherActivityInputConsumer(
                            mContext, mService.getInputMonitorCompat(), mService.getRunningTaskInfo(), false);
                    mInputConsumer = otherActivityInputConsumer;
                    otherActivityInputConsumer.setBounce(false); //不需要bounce，直接快切
                }
            }
        } else {
            LogUtils.i(TAG, "send event: normal InputConsumer");
            // While the last swipe animation is still running, no new consumer is created here.
            if (!SwipeSharedState.getInstance().isLastAnimationRunning()) {
                mInputConsumer = new NormalInputConsumer(mService);
            }
        }

        // Replaying the held ACTION_DOWN gives the new consumer its start point before any move
        // arrives; if no consumer exists, the event stays held.
        if (mDownEvent != null && mInputConsumer != null) {
            mInputConsumer.onMotionEvent(mDownEvent);
            mDownEvent.recycle();
            mDownEvent = null;
        }
    }

    private void sendEventToConsumer(MotionEvent ev) {
        // Events before classification are dropped here, so a tap that never leaves the slop
        // reaches no consumer.
        if (mInputConsumer == null) {
            return;
        }
        if (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL) {

            // Horizontal swipes are passed on with the cross axis pinned to the down position, so
            // the quick-switch consumer sees a straight drag along the navigation edge.
            MotionEvent horizontalEvent = MotionEvent.obtain(ev);
            // Example in rotation 0: down at (500, 2200), move at (700, 2150) is forwarded as
            // (700, 2200).
            horizontalEvent.setLocation(isVerticalGesture() ? ev.getX() : mDownPosition.x,
                    isVerticalGesture() ? mDownPosition.y : ev.getY());
            mInputConsumer.onMotionEvent(horizontalEvent);
            horizontalEvent.recycle();
        } else {
            mInputConsumer.onMotionEvent(ev);
        }
    }

    @Override
    public int getKeyIndex() {
        return HOME_KEY_INDEX;
    }

    /*
     * computer device direction
     * */
    protected boolean isVerticalGesture() {
        return (mRotation == Surface.ROTATION_0) //正方向的上下
                || (mRotation == Surface.ROTATION_180) //反方向的上下
                || mSysUINavigationMode.isLandscapeVerticalGesture(); //横屏状态手势导航
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        // Compared unmasked, so only the plain ACTION_DOWN and ACTION_MOVE codes are matched.
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownPosition.set(ev.getX(), ev.getY());
                // obtain makes an independent copy that outlives the caller's event; it is held
                // until a consumer exists.
                mDownEvent = MotionEvent.obtain(ev);
                mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;
                // ACTION_DOWN is not forwarded here, so the consumer sees it only once, through
                // the replay.
                return;

            case MotionEvent.ACTION_MOVE:
                final float dx = ev.getX() - mDownPosition.x;
                final float dy = ev.getY() - mDownPosition.y;
                // The direction is decided once per gesture; later moves go straight to
                // forwarding.
                if (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN) {
                    if (Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
                        return;
                    }
                    if (isVerticalGesture()) {  //正反竖直方向
                        LogUtils.i(TAG, "onMotionEvent is Vertical Gesture");
                        // Example: dx = 40, dy = 10 gives 0.25, below a tangent of 0.577, so
                        // horizontal. With dx = 0 the float division gives infinity, so vertical.
                        mSwipeDirection =
                                (Math.abs(dy) / Math.abs(dx)) < SWIPE_HORIZONTAL_ANGLE_TAN
                                        ? GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL
                                        : GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL;
                    } else { //正反横屏方向
                        LogUtils.i(TAG, "onMotionEvent is horizontal Gesture");
                        // The same test with the axes swapped, for landscape without vertical
                        // gestures, where the navigation edge is a side of the screen.
                        mSwipeDirection =
                                (Math.abs(dx) / Math.abs(dy)) < SWIPE_HORIZONTAL_ANGLE_TAN
                                        ? GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL
                                        : GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL;
                    }
                    LogUtils.i(TAG, "mSwipeDirection: " + mSwipeDirection);
                    // The consumer is built before this move is forwarded below, so it receives
                    // ACTION_DOWN first and then this move.
                    createInputConsumer();
                }
                break;
        }

        // 除ACTION_DOWN外的事件都转发给当前的consumer
        sendEventToConsumer(ev);
    }
}

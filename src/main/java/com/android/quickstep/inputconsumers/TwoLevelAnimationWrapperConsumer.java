/*
 * Wraps one inner gesture consumer per touch stream and decides, once the finger passes touch
 * slop, whether that consumer may keep receiving events. ACTION_DOWN builds a launcher or
 * other-activity consumer, records whether the previous animation is still running, and forwards
 * the event. The first move past slop classifies the swipe as horizontal or vertical.
 * processInputConsumer may then send the inner consumer a cancel and drop it, after which
 * sendEventToConsumer discards every event. The direction is kept in a static field, so the next
 * stream and lastSwipeIsHorizontalSwipe callers can see what the previous swipe was.
 */
package com.android.quickstep.inputconsumers;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;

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
import com.android.quickstep.gesture.GestureSwipeDirection;
import com.android.quickstep.gesture.launcher.LauncherInputConsumer;
import com.android.quickstep.vivo.gesture.otheractivity.VivoOtherActivityInputConsumer;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

/**
 * Relays touch events to a consumer that tries to handle gestures.
 */
public class TwoLevelAnimationWrapperConsumer implements InputConsumer {
    private static final String TAG = "TwoLevelAnimationWrapperConsumer";

    /**
     * Tangent of 30 degrees; a swipe whose minor-axis to major-axis travel ratio falls below it is
     * classed as horizontal.
     */
    private static final float SWIPE_HORIZONTAL_ANGLE_TAN = (float)Math.tan(Math.toRadians(30));
    /**
     * Static, so it is shared by all instances and carries over from one touch stream to the next.
     */
    private static GestureSwipeDirection sLastSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;
    private InputConsumer mInputConsumer;
    private MotionEvent mDownEvent;
    private boolean mDisableHorizontalSwipe;

    // application
    private SysUINavigationMode mSysUINavigationMode;
    private Context mContext;
    private TouchInteractionService mService;

    // parameter use for calculate direction
    private float mTouchSlop;
    private PointF mDownPosition = new PointF();
    private GestureSwipeDirection mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;
    private int mRotation;

    // check if last animation running
    private boolean mLastAnimationRunning;

    // launcher activity
    private boolean mInLauncherActivity = false;

    public TwoLevelAnimationWrapperConsumer(TouchInteractionService service, boolean inLauncherActivity,
                         boolean disableHorizontalSwipe) {
        mContext = service.getApplicationContext();
        mDisableHorizontalSwipe = disableHorizontalSwipe;
        mService = service;
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        mRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        mInLauncherActivity = inLauncherActivity;
        mSysUINavigationMode = SysUINavigationMode.INSTANCE.get(mContext);
    }

    /**
     * Called on each ACTION_DOWN and replaces the consumer used by the previous stream; both kinds
     * are built with bounce turned off.
     */
    private void createInputConsumer() {
        if (mInLauncherActivity) {
            LogUtils.i(TAG, "send event: LauncherInputConsumer");
            LauncherInputConsumer consumer = new LauncherInputConsumer(mContext, mDisableHorizontalSwipe, false,
                    true,
                    mService.getInputMonitorCompat());
            mInputConsumer = consumer;
            consumer.setBounce(false);
        } else {
            LogUtils.i(TAG, "send event: PowerSaveVivoOtherActivityInputConsumer");
            VivoOtherActivityInputConsumer consumer = new VivoOtherActivityInputConsumer(mContext,
                    mService.getInputMonitorCompat(), mService.getRunningTaskInfo(), false);
            mInputConsumer = consumer;
            consumer.setBounce(false);
        }
    }

    public static boolean lastSwipeIsHorizontalSwipe() {
        return sLastSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL;
    }

    /**
     * Runs once per stream, right after the direction is first decided.
     */
    private void processInputConsumer() {
        LogUtils.i(TAG, "createInputConsumer: mSwipeDirection " + mSwipeDirection
                +", sLastSwipeDirection " + sLastSwipeDirection);
        // don't process event or send cancel event if last animation is processing
        boolean needProcessInputConsumer = (mDisableHorizontalSwipe
                && mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL)
                || (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL
                && sLastSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL
                && mLastAnimationRunning);
        // The consumer is dropped when horizontal swipes are disabled and this swipe is
        // horizontal, or when a vertical swipe follows a horizontal one whose animation was still
        // running at ACTION_DOWN. The cancel is copied from the saved down event, so the inner
        // consumer sees a well-formed end to its stream.
        if (needProcessInputConsumer) {
            MotionEvent newEv = MotionEvent.obtain(mDownEvent);
            newEv.setAction(ACTION_CANCEL);
            mInputConsumer.onMotionEvent(newEv);
            mInputConsumer = null;
            mDownEvent.recycle();
            newEv.recycle();
        }
        // Recorded whether or not the consumer was dropped, so it always holds the most recently
        // classified swipe.
        sLastSwipeDirection = mSwipeDirection;
    }

    private void sendEventToConsumer(MotionEvent ev) {
        if (mInputConsumer == null) {
            return;
        }
        // Horizontal swipes are forwarded as copies with y pinned to the down point, so the inner
        // consumer sees purely horizontal motion; each copy is recycled after delivery.
        if (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL) {
            // force change y
            MotionEvent newEv = MotionEvent.obtain(ev);
            newEv.setLocation(ev.getX(), mDownPosition.y);
            mInputConsumer.onMotionEvent(newEv);
            newEv.recycle();
        } else {
            mInputConsumer.onMotionEvent(ev);
        }
    }

    @Override
    public int getKeyIndex() {
        return 1;
    }

    @Override
    public int getType() {
        return 1048576;
    }

    /**
     * True in portrait rotations, or when the navigation mode reports landscape vertical gestures;
     * it decides which screen axis is treated as the swipe's major axis.
     */
    public boolean isVerticalGesture() {
        return mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180
                || mSysUINavigationMode.isLandscapeVerticalGesture();
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        // getAction is not masked, so pointer actions that carry an index fall to the default
        // branch and are forwarded unchanged.
        switch (ev.getAction()) {
            case ACTION_DOWN:
                mLastAnimationRunning = SwipeSharedState.getInstance().isLastAnimationRunning();
                mDownPosition.set(ev.getX(), ev.getY());
                mDownEvent = MotionEvent.obtain(ev);
                mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;
                createInputConsumer();
                sendEventToConsumer(ev);
                break;
            case ACTION_MOVE:
                float swipeX = ev.getX() - mDownPosition.x;
                float swipeY = ev.getY() - mDownPosition.y;
                // Classification happens once per stream, when either axis reaches touch slop.
                if (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN
                        && !(Math.abs(swipeX) < mTouchSlop && Math.abs(swipeY) < mTouchSlop)) {
                    if (isVerticalGesture()) {
                        LogUtils.i(TAG, "onMotionEvent is Vertical Gesture");
                        // Example: dx = 20 and dy = 10 give 0.5, below about 0.577, so the swipe
                        // is horizontal; dx = 10 and dy = 20 give 2, so it is vertical. A zero dx
                        // divides to infinity and is classed as vertical.
                        if (Math.abs(swipeY) / Math.abs(swipeX) < SWIPE_HORIZONTAL_ANGLE_TAN) {
                            mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL;
                        } else {
                            mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL;
                        }
                    } else {
                        LogUtils.i(TAG, "onMotionEvent is horizontal Gesture");
                        // Here the axes swap: the ratio of x travel to y travel is tested, so
                        // motion mostly along screen y counts as horizontal.
                        if (Math.abs(swipeX) / Math.abs(swipeY) < SWIPE_HORIZONTAL_ANGLE_TAN) {
                            mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL;
                        } else {
                            mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL;
                        }
                    }
                    LogUtils.i(TAG, "mSwipeDirection: " + mSwipeDirection);
                    processInputConsumer();
                }
                // Runs after classification, so the move that decided the direction is already
                // pinned, or withheld if the consumer was dropped.
                sendEventToConsumer(ev);
                break;
            case ACTION_UP:
            case ACTION_CANCEL:
                LogUtils.d(TAG, "onMotionEvent: " + MotionEvent.actionToString(ev.getAction()));
                // fall through
            default:
                sendEventToConsumer(ev);
        }
    }
}

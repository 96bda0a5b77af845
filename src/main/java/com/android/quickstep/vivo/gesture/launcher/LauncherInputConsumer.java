/*
 * Routes touch events from an input monitor to one receiver, which the constructor picks once from
 * the launcher's state: the launcher root view, an overview touch proxy, this class's own gesture
 * tracking, or a receiver that ignores everything. The constructor also fixes mHomeStackBounds and
 * mLocationOnScreen, and every later calculation reads them. The tracking path records the down
 * point and waits until the finger leaves the touch slop. It then fixes a swipe direction, may
 * pilfer the pointers, and on each move sends a progress ratio and a shrinking bounds rectangle to
 * the gesture processor. On up or cancel it picks HOME, RECENTS or PREV_APP from the velocity and
 * the last ratio.
 */
package com.android.quickstep.vivo.gesture.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.ResourceUtils;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.inputconsumers.InputConsumer;
import com.android.quickstep.recents.views.RecentsView;
import com.android.quickstep.utils.MotionPauseDetector;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.gesture.GestureEndTarget;
import com.android.quickstep.vivo.gesture.GestureSwipeDirection;
import com.android.quickstep.vivo.gesture.IOverviewInterface;
import com.android.quickstep.vivo.gesture.ServiceHolder;
import com.android.systemui.shared.system.InputMonitorCompat;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.scheduler.TaskScheduler;
import com.evmerel.launcher2.window.WindowAlphaController;

import java.util.function.Predicate;

public class LauncherInputConsumer implements InputConsumer {
    private static final String TAG = "LauncherInputConsumer";
    /**
     * Turned into mAppAreaSwipeUpRatio in the constructor: at density 3 and a bounds height of
     * 2400 px, 36 * 3 / 2400 = 0.045.
     */
    private static final float APP_AREA_DP = 36.0f;
    private static final int HOME_KEY_INDEX = 1;
    /**
     * Multiplied by density in calculateEndTarget, so at density 3 a fling must pass 2400 px/s.
     */
    private static final float MIN_VELOCITY_TO_SWITCH_APP_DP = 800.0f;
    /**
     * For a vertical gesture, the share of the bounds width that sideways travel must pass to pick
     * PREV_APP; a 1080 px width needs more than 356.4 px.
     */
    private static final float MIN_DISTANCE_RATIO_TO_SWITCH_APP_DP = 0.33f;
    /**
     * A vertical swipe reaches ratio 1 after travelling the full bounds height; a non-vertical
     * swipe needs a quarter of the width.
     */
    private static final float SWIPE_UP_DISTANCE_TO_REACH_TARGET = 1.0f;
    private static final float SWIPE_UP_DISTANCE_TO_REACH_TARGET_NON_VERTICAL = 0.25f;
    /**
     * Below this scale the shrink is eased so that it slows, with the aim of settling no lower
     * than SCALE_MIN.
     */
    private static final float SCALE_TO_DECELERATE = 0.65f;
    private static final float SCALE_MIN = 0.55f;

    /**
     * Filled only in the branch that uses the overview proxy or this class's own tracking;
     * otherwise it stays {0, 0} and the offsets in onMotionEvent change nothing.
     */
    private int[] mLocationOnScreen = new int[2];
    private float mCurrentSwipeUpRatio;
    private float mAppAreaSwipeUpRatio = 0.1f;
    private float mDownX;
    private float mDownY;
    private float mTouchSlop;
    private float mMotionPauseMinDisplacement;

    private Context mContext;
    private VelocityTracker mVelocityTracker;
    private InputMonitorCompat mInputMonitorCompat;
    private Predicate<MotionEvent> mEventReceiver;
    private MotionPauseDetector mMotionPauseDetector;
    private int mRotation;
    /**
     * Set on the first move past the slop so that performFunction runs once per gesture; cleared
     * on each down.
     */
    private boolean mToggledHomeOrRecent;

    private boolean mDisableQuickSwitch;
    private boolean mStartingInActivityBounds;
    /**
     * Reference rectangle for every ratio, scale and distance calculation; its height is also the
     * divisor for mAppAreaSwipeUpRatio.
     */
    private RectF mHomeStackBounds = new RectF();
    private OverviewShowingTouchProxy mOverviewShowingTouchProxy;
    private ILauncherGestureProcessor mGestureProcessor;
    private SysUINavigationMode mSysUINavigationMode;
    /**
     * Stays UNKNOWN until the first move past the slop, then holds fixed until the next down;
     * UNKNOWN at up means the touch was a tap.
     */
    private GestureSwipeDirection mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;
    private boolean mSupportFullyGesture;
    /**
     * A single instance is reused and passed to updateCurrentAppBounds on every move.
     */
    private RectF mCurrentBounds = new RectF();

    public LauncherInputConsumer(Context context, boolean disableQuickSwitch, boolean startingInActivityBounds, boolean isSupportFullyGesture, InputMonitorCompat inputMonitorCompat) {
        LogUtils.i(TAG, "LauncherInputConsumer: disableQuickSwitch=" + disableQuickSwitch + ", startingInActivityBounds=" + startingInActivityBounds);
        mContext = context.getApplicationContext();
        mDisableQuickSwitch = disableQuickSwitch;
        mStartingInActivityBounds = startingInActivityBounds;
        mOverviewShowingTouchProxy = new OverviewShowingTouchProxy(context);
        mSupportFullyGesture = isSupportFullyGesture;
        mSysUINavigationMode = SysUINavigationMode.INSTANCE.get(context);
        VivoDisplayHelper displayHelper = VivoDisplayHelper.get(context);
        mRotation = displayHelper.getDisplayRotaion();
        mGestureProcessor = LauncherGestureProcessor.get(context);
        mInputMonitorCompat = inputMonitorCompat;
        // With no created activity, events are dropped and the bounds fall back to the full real
        // screen size.
        BaseDraggingActivity created = OverviewComponentObserver.get(context).getActivityControlHelper().getCreatedActivity();
        if (created != null) {
            View rootView = created.getRootView();
            // Starting inside the activity bounds: events go straight to the root view in screen
            // coordinates, and the bounds are the whole real display.
            if (startingInActivityBounds) {
                LogUtils.i(TAG, "LauncherInputConsumer: launcherRootView::dispatchTouchEvent");
                Point realSize = VivoDisplayHelper.get(context).getRealSize();
                mHomeStackBounds.set(0, 0, realSize.x, realSize.y);
                mEventReceiver = new Predicate<MotionEvent>() {
                    private float mDownX;
                    private float mDownY;
                    private boolean mDownInGestureBar;
                    private boolean mFirstExceedTouchSlop;

                    @Override
                    public boolean test(MotionEvent ev) {
                        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            mDownX = ev.getX();
                            mDownY = ev.getY();
                            mFirstExceedTouchSlop = true;

                            int gestureHeight = ResourceUtils.getVivoNavBarBottomGestureSize(mContext);
                            // A down below the gesture bar line marks the whole stream as not for
                            // the root view; with a height of 2400 and a bar of 60, that is rawY
                            // above 2340.
                            if (ev.getRawY() > mHomeStackBounds.height() - gestureHeight) {
                                LogUtils.i(TAG, "LauncherInputConsumer: Down in gesture bar.");
                                mDownInGestureBar = true;
                            }

                        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                            if (mFirstExceedTouchSlop) {
                                if (Math.abs(mDownX - ev.getX()) > mTouchSlop || Math.abs(mDownY - ev.getY()) > mTouchSlop) {
                                    mFirstExceedTouchSlop = false;
                                }
                            }
                        }

                        if (mDownInGestureBar) {
                            return false;
                        }

                        TaskScheduler scheduler = TaskScheduler.getInstance();
                        // Events that arrive while an app is opening and not yet finished are not
                        // passed to the root view.
                        if (scheduler.isAppOpening() && !scheduler.isOpenAppFinished()) {
                            LogUtils.i(TAG, "LauncherInputConsumer: during open app.");
                            return false;
                        }

                        return rootView.dispatchTouchEvent(ev);
                    }
                };
            } else {
                View recentsView = getRecentsView();
                boolean apkInExitToHomeAnim = recentsView != null && recentsView instanceof RecentsView && ((RecentsView) recentsView).isExitToHomeAnimRunning();
                // resetAnim runs every time this branch is built, and its result counts as the
                // launcher's exit-to-home animation running.
                boolean launcherInExitToHomeAnim = mGestureProcessor.resetAnim();

                // The overview proxy is used only when recents is on screen and no exit-to-home
                // animation is running in either place.
                if (recentsView != null && recentsView.isShown() && !apkInExitToHomeAnim && !launcherInExitToHomeAnim) {
                    LogUtils.i(TAG, "LauncherInputConsumer: mOverviewShowingTouchProxy::proxyTouchEvent");
                    mEventReceiver = mOverviewShowingTouchProxy::proxyTouchEvent;
                } else {
                    // A running recents exit animation is ended at once so that this class's own
                    // tracking takes over from a settled state.
                    if (apkInExitToHomeAnim) {
                        ((RecentsView) recentsView).forceEndExitToHomeAnim();
                    }
                    LogUtils.i(TAG, "LauncherInputConsumer: this::proxyTouchEvent");
                    mEventReceiver = this::proxyTouchEvent;
                }
                // The root view's screen position shifts incoming events into its local
                // coordinates and places the bounds.
                rootView.getLocationOnScreen(mLocationOnScreen);
                mHomeStackBounds.set(mLocationOnScreen[0],
                        mLocationOnScreen[1],
                        mLocationOnScreen[0] + rootView.getWidth(),
                        mLocationOnScreen[1] + rootView.getHeight());

                LogUtils.i(TAG, "LauncherInputConsumer: mHomeStackBound=" + mHomeStackBounds);
            }
        } else {
            LogUtils.i(TAG, "LauncherInputConsumer: no operation.");
            mEventReceiver = (t) -> false;
            Point realSize = VivoDisplayHelper.get(context).getRealSize();
            mHomeStackBounds.set(0, 0, realSize.x, realSize.y);
        }
        mMotionPauseDetector = new MotionPauseDetector(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // The gesture-bar receiver above reads mTouchSlop at event time, so this assignment is in
        // place before any event arrives.
        mTouchSlop = configuration.getScaledTouchSlop();
        Resources resources = context.getResources();
        mMotionPauseMinDisplacement = resources.getDimension(R.dimen.motion_pause_detector_min_displacement_from_app);
        float density = resources.getDisplayMetrics().density;
        // Must come after mHomeStackBounds is set in every branch, because it divides by the
        // bounds height.
        mAppAreaSwipeUpRatio = APP_AREA_DP * density / (float) mHomeStackBounds.height();
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        int edgeFlags = ev.getEdgeFlags();
        if (!mStartingInActivityBounds) {
            // The flag is added only for the non-activity-bounds receivers, and the original flags
            // are restored after dispatch.
            ev.setEdgeFlags(edgeFlags | 0x100);
        }
        // The event is changed in place, so the shift and the flags are undone afterwards to leave
        // the caller with the original coordinates; the receiver's result is ignored.
        ev.offsetLocation(-mLocationOnScreen[0], -mLocationOnScreen[1]);
        mEventReceiver.test(ev);
        ev.offsetLocation(mLocationOnScreen[0], mLocationOnScreen[1]);
        ev.setEdgeFlags(edgeFlags);
    }

    @Override
    public void performFunction() {
        WindowAlphaController.getInstance().updateWindowAlpha("home", HOME_KEY_INDEX);
    }

    /**
     * This class's own gesture tracking; it always returns true, so it takes every event it is
     * given.
     */
    private boolean proxyTouchEvent(MotionEvent ev) {
        // The tracker is obtained lazily, kept between gestures and cleared on up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mGestureProcessor.onMotionDown(false, mDisableQuickSwitch, mHomeStackBounds, mSupportFullyGesture);
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;
                mCurrentSwipeUpRatio = 0.0f;
                mMotionPauseDetector.clear();
                mToggledHomeOrRecent = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float deltaX = ev.getX() - mDownX;
                float deltaY = ev.getY() - mDownY;

                // Moves inside the slop on both axes decide nothing; an up from here counts as a
                // tap.
                if (Math.abs(deltaX) < mTouchSlop && Math.abs(deltaY) < mTouchSlop)
                    return true;

                if (!mToggledHomeOrRecent) {
                    mToggledHomeOrRecent = true;
                    performFunction();
                }

                // Pause detection follows the swipe axis, with upward travel positive: -deltaY in
                // portrait, -deltaX for ROTATION_90, and deltaX otherwise. A pause is not allowed
                // until that travel passes mMotionPauseMinDisplacement.
                if (isVerticalGesture()) {
                    mMotionPauseDetector.setDisallowPause(-deltaY < mMotionPauseMinDisplacement);
                    mMotionPauseDetector.addPosition(deltaY, ev.getEventTime());
                } else if (mRotation == Surface.ROTATION_90){
                    mMotionPauseDetector.setDisallowPause(-deltaX < mMotionPauseMinDisplacement);
                    mMotionPauseDetector.addPosition(deltaX, ev.getEventTime());
                } else {
                    mMotionPauseDetector.setDisallowPause(deltaX < mMotionPauseMinDisplacement);
                    mMotionPauseDetector.addPosition(deltaX, ev.getEventTime());
                }

                // Decided once from the first move past the slop. In landscape without vertical
                // gestures the axes swap, so X dominance means vertical; in portrait, deltaX 5 and
                // deltaY -30 gives VERTICAL.
                if (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN) {
                    if (isVerticalGesture()) {
                        mSwipeDirection = (Math.abs(deltaX) > Math.abs(deltaY))
                                ? GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL
                                : GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL;
                    } else {
                        mSwipeDirection = (Math.abs(deltaX) > Math.abs(deltaY))
                                ? GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL
                                : GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL;
                    }
                    if (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL) {
                        // Only vertical swipes get pause callbacks.
                        mMotionPauseDetector.setOnMotionPauseListener(this::onMotionPauseChanged);
                    }
                    // Pointers are pilfered from the windows below unless quick switch is disabled
                    // and the swipe is horizontal.
                    if (!mDisableQuickSwitch || mSwipeDirection != GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL) {
                        if (mInputMonitorCompat != null) {
                            mInputMonitorCompat.pilferPointers();
                        }
                    } else {
                        LogUtils.i(TAG, "ACTION_MOVE: disable quick switch, so dont pilfer points");
                    }
                    mGestureProcessor.onGestureStarted(mSwipeDirection);
                }

                swipeGesture(deltaX, deltaY);
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Up and cancel are handled alike here; calculateEndTarget tells them apart.
                if (mSwipeDirection != GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN) {
                    endGesture(ev);
                } else {
                    mGestureProcessor.onMotionTap();
                }
                if (mVelocityTracker != null)
                    mVelocityTracker.clear();
                mMotionPauseDetector.clear();
                break;
            }
        }
        return true;
    }

    private void swipeGesture(float deltaX, float deltaY) {
        if (isVerticalGesture()) {
            // Calculate the ratio of the swipe
            float swipeDistance = mHomeStackBounds.height() * SWIPE_UP_DISTANCE_TO_REACH_TARGET;
            // Height 2400 and deltaY -600 give a ratio of 600 / 2400 = 0.25; downward travel
            // clamps to 0.
            mCurrentSwipeUpRatio = Math.min(1, Math.max(0, -deltaY / swipeDistance));

            // Apply progressive resistance to continue the scale, but continue to decelerate the scale change.
            float scale = (mHomeStackBounds.height() - 2 * (-deltaY)) / mHomeStackBounds.height();
            // Clamp to [0, 1]
            if (scale > 1) {
                scale = 1;
            } else if (scale < 0) {
                scale = 0;
            }
            if (scale < SCALE_TO_DECELERATE) {
                // Progress of the scale past the deceleration threshold
                float percent = Utilities.getProgress(scale, SCALE_TO_DECELERATE, -1);
                float interpolatedPercent = Interpolators.DEACCEL.getInterpolation(percent);

                // An eased percent within [0, 1] gives a scale between SCALE_MIN and
                // SCALE_TO_DECELERATE.
                scale = SCALE_TO_DECELERATE - interpolatedPercent * (SCALE_TO_DECELERATE - SCALE_MIN);
            }

            float scaleX = mHomeStackBounds.width() * scale;
            float scaleY = mHomeStackBounds.height() * scale;
            // After scaling, the center point of the left and right lines corresponds to the global centerX.
            float currentCenterX = mHomeStackBounds.centerX() - mHomeStackBounds.left + deltaX;
            // After zooming, the top and bottom lines are already centered.
            float currentCenterY = mHomeStackBounds.centerY() - mHomeStackBounds.top;
            mCurrentBounds.set(currentCenterX - scaleX / 2, currentCenterY - scaleY / 2, currentCenterX + scaleX / 2, currentCenterY + scaleY / 2);
        } else {
            // For landscape with width 2400 the target distance is 600; a value of 300 gives ratio
            // 0.5 and scale 1 - 0.5 * 0.45 = 0.775, centered without sideways shift.
            float swipeDistance = mHomeStackBounds.width() * SWIPE_UP_DISTANCE_TO_REACH_TARGET_NON_VERTICAL;
            // For ROTATION_90 the progress direction is negative X, so the delta is negated.
            float value = mRotation == Surface.ROTATION_90 ? -deltaX : deltaX;
            mCurrentSwipeUpRatio = Math.min(1, Math.max(0, value / swipeDistance));
            // For horizontal sliding, no additional resistance is added, just scaling
            float scale = 1 - mCurrentSwipeUpRatio * 0.45f;
            float scaleX = mHomeStackBounds.width() * scale;
            float scaleY = mHomeStackBounds.height() * scale;
            float currentCenterX = mHomeStackBounds.centerX() - mHomeStackBounds.left;
            float currentCenterY = mHomeStackBounds.centerY() - mHomeStackBounds.top;
            mCurrentBounds.set(currentCenterX - scaleX / 2, currentCenterY - scaleY / 2, currentCenterX + scaleX / 2, currentCenterY + scaleY / 2);
        }

        mGestureProcessor.updateCurrentAppBounds(mCurrentSwipeUpRatio, mCurrentBounds);
    }

    /**
     * Registered only for vertical swipes. Without full gesture support, any pause change,
     * including an unpause, also ends the gesture at RECENTS with zero velocity.
     */
    private void onMotionPauseChanged(boolean isPaused) {
        mGestureProcessor.onMotionPauseChanged(isPaused);
        if (!mSupportFullyGesture) {
            mGestureProcessor.onGestureEnd(GestureEndTarget.RECENTS, 0, 0);
        }
    }

    /**
     * Vertical means the swipe runs along the screen's long axis: portrait rotations, or landscape
     * when the navigation mode asks for vertical gestures.
     */
    private boolean isVerticalGesture() {
        return mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180
                || mSysUINavigationMode.isLandscapeVerticalGesture();
    }

    private void endGesture(MotionEvent ev) {
        // Units of 1000 give velocities in pixels per second, to match the dp-per-second threshold
        // times density.
        mVelocityTracker.computeCurrentVelocity(1000);
        float velocityX = mVelocityTracker.getXVelocity();
        float velocityY = mVelocityTracker.getYVelocity();

        GestureEndTarget endTarget = calculateEndTarget(ev, velocityX, velocityY);
        mGestureProcessor.onGestureEnd(endTarget, velocityX, velocityY);
    }

    private GestureEndTarget calculateEndTarget(MotionEvent ev, float velocityX, float velocityY) {
        // A cancelled gesture always returns HOME, whatever its velocity or progress.
        if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            return GestureEndTarget.HOME;
        }

        float density = mContext.getResources().getDisplayMetrics().density;

        if (!isVerticalGesture()) {
            // In landscape the X velocity is mapped onto the same sign as vertical velocity, so
            // negative still means toward the swipe target: ROTATION_90 keeps it, other rotations
            // negate it.
            velocityY = mRotation == Surface.ROTATION_90 ? velocityX : -velocityX;
        }

        float velocity = MIN_VELOCITY_TO_SWITCH_APP_DP * density;
        // Is the vertical speed fast
        if (velocityY < -velocity) {
            return GestureEndTarget.RECENTS;
        } else if (velocityY > velocity) {
            return GestureEndTarget.HOME;
        }

        // Is the approximate ratio enough
        if (mCurrentSwipeUpRatio < mAppAreaSwipeUpRatio) {
            // 1. Only when the gesture runs along the screen's vertical axis
            if (isVerticalGesture()) {
                // 2. Is the lateral distance and speed enough
                float x = ev.getX() - mDownX;
                boolean isRtl = Utilities.isRtl(mContext.getResources());

                // RTL mirrors the check, so leftward distance or velocity qualifies.
                if (isRtl) {
                    if (x < -MIN_DISTANCE_RATIO_TO_SWITCH_APP_DP * mHomeStackBounds.width()
                            || velocityX < -velocity) {
                        return GestureEndTarget.PREV_APP;
                    }
                } else if (x > MIN_DISTANCE_RATIO_TO_SWITCH_APP_DP * mHomeStackBounds.width()
                        || velocityX > velocity) {
                    return GestureEndTarget.PREV_APP;
                }
            }
            return GestureEndTarget.HOME;
        }

        return GestureEndTarget.RECENTS;
    }

    /**
     * Returns null when no overview service is registered.
     */
    private View getRecentsView() {
        IOverviewInterface service = ServiceHolder.provideOverviewService();
        if (service != null) {
            return service.getRecentsView();
        }
        return null;
    }

    public void setBounce(boolean bounce) {
        // The cast assumes the processor from LauncherGestureProcessor.get is a
        // LauncherGestureProcessor; any other implementation throws ClassCastException here.
        LauncherGestureProcessor processor = (LauncherGestureProcessor) mGestureProcessor;
        processor.setBounce(bounce);
    }
}

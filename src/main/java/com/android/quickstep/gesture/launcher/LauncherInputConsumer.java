/*
 * Routes touch events seen by an input monitor while the launcher is in front to one receiver,
 * chosen once in the constructor. The receiver is either the launcher root view, this class's own
 * swipe tracker, the overview touch proxy, or a no-op. The own tracker waits for touch slop, fixes
 * the swipe axis once, and may pilfer the pointers. On each move it turns the finger offset into a
 * 0..1 progress ratio and a shrinking window rect for the gesture processor. On up or cancel it
 * picks HOME, RECENTS or PREV_APP from the velocity and the last ratio. Each event is shifted into
 * root-view coordinates only for the duration of the receiver call.
 */
package com.android.quickstep.gesture.launcher;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.R;
import com.android.launcher3.ResourceUtils;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.gesture.GestureEndTarget;
import com.android.quickstep.gesture.GestureSwipeDirection;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.ServiceHolder;
import com.android.quickstep.inputconsumers.InputConsumer;
import com.android.quickstep.utils.MotionPauseDetector;
import com.android.quickstep.views.RecentsView;
import com.android.systemui.shared.system.InputMonitorCompat;

import launcher.transition.LauncherTransitionController;

import java.util.function.Predicate;

import launcher.upslide.UpSlideServiceManager;

public class LauncherInputConsumer implements InputConsumer {
    private static final String TAG = "LauncherInputConsumer";
    /**
     * Sent with the "home" label to the gesture bar animation in performFunction.
     */
    private final static int HOME_KEY_INDEX = 1;
    private float mDownX;
    private float mDownY;
    /**
     * Filled only in the branch that tracks gestures itself or hands them to the overview proxy.
     * Otherwise it stays {0,0}, so the offsets in onMotionEvent move nothing.
     */
    private int[] mLocationOnScreen = new int[2];
    private Context mContext;
    private Predicate<MotionEvent> mEventReceiver;
    private InputMonitorCompat mInputMonitorCompat;
    private boolean mDisableQuickSwitch;
    /**
     * The reference rect for every ratio. Its height divides the swipe distance and the app-area
     * size, so a zero height would turn those ratios into infinity or NaN.
     */
    private RectF mHomeStackBounds = new RectF();
    private boolean mSupportFullyGesture;
    /**
     * Reset to UNKNOWN on each down and fixed on the first move past slop. At up or cancel it
     * still reads UNKNOWN only if the gesture never left the slop.
     */
    private GestureSwipeDirection mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;
    private ILauncherGestureProcessor mGestureProcessor;
    private boolean mStartingInActivityBounds;
    private VelocityTracker mVelocityTracker;
    private MotionPauseDetector mMotionPauseDetector;
    private float mTouchSlop;
    private float mMotionPauseMinDisplacement;
    private OverviewShowingTouchProxy mOverviewShowingTouchProxy;
    private SysUINavigationMode mSysUINavigationMode;
    /**
     * Kept clamped to 0..1 by swipeGesture and compared with mAppAreaSwipeUpRatio when the gesture
     * ends.
     */
    private float mCurrentSwipeUpRatio;
    private int mRotation;
    private RectF mCurrentBounds = new RectF();
    /**
     * Makes performFunction run at most once per gesture. It is cleared on down and set on the
     * first move past slop.
     */
    private boolean mToggledHomeOrRecent;
    /**
     * Replaced in the constructor by APP_AREA_DP in pixels over the bounds height.
     */
    private float mAppAreaSwipeUpRatio = .1f;

    /**
     * Multiplied by display density to give px/s. At density 3 the fling threshold is 2400 px/s.
     */
    private final static float MIN_VELOCITY_TO_SWITCH_APP_DP = 800;//unit: dp/s
    /**
     * The fraction of the bounds width that a sideways move must exceed to end on PREV_APP.
     */
    private final static float MIN_DISTANCE_RATIO_TO_SWITCH_APP_DP = 0.33f;
    /**
     * At density 3 with a bounds height of 2400 px, this gives 108/2400 = 0.045 as the ratio below
     * which a release counts as staying near the app.
     */
    private final static float APP_AREA_DP = 36;//unit:dp
    private final static float SWIPE_UP_DISTANCE_TO_REACH_TARGET = 1.0f;

    /**
     * Window scales below this value are remapped through a decelerating curve instead of falling
     * linearly toward zero.
     */
    private final static float SCALE_TO_DECELERATE = 0.65f;
    private static final float SCALE_MIN = 0.55f;

    /**
     * In landscape mode without vertical gestures, a move of a quarter of the bounds width reaches
     * a ratio of 1.
     */
    private final static float SWIPE_UP_DISTANCE_TO_REACH_TARGET_NON_VERTICAL = 0.25f;

    /**
     * Chooses mEventReceiver and mHomeStackBounds, depending on whether a launcher activity
     * exists, whether the touch started inside it, and the recents view state. The remaining
     * fields are set after that choice. The receivers read them only when events arrive, by which
     * point they hold their values.
     */
    public LauncherInputConsumer(Context context, boolean disableQuickSwitch, boolean startingInActivityBounds, boolean supportFullyGesture, InputMonitorCompat inputMonitorCompat) {
        LogUtils.i(TAG, "LauncherInputConsumer: disableQuickSwitch=" + disableQuickSwitch + ", startingInActivityBounds=" + startingInActivityBounds);
        mContext = context.getApplicationContext();
        mDisableQuickSwitch = disableQuickSwitch;
        mStartingInActivityBounds = startingInActivityBounds;
        mOverviewShowingTouchProxy = new OverviewShowingTouchProxy(context);
        mSupportFullyGesture = supportFullyGesture;
        mSysUINavigationMode = SysUINavigationMode.INSTANCE.get(context);
        mRotation = VivoDisplayHelper.get(context).getDisplayRotaion();
        mGestureProcessor = LauncherGestureProcessor.get(context);
        mInputMonitorCompat = inputMonitorCompat;
        BaseDraggingActivity activity = OverviewComponentObserver.get(context).getActivityControlHelper().getCreatedActivity();
        if (activity != null) {
            View rootView = activity.getRootView();
            if (mStartingInActivityBounds) {
                LogUtils.i(TAG, "LauncherInputConsumer: launcherRootView::dispatchTouchEvent");
                // A touch that starts inside the launcher uses the full real display as bounds,
                // with no screen offset.
                Point rbsize = VivoDisplayHelper.get(context).getRealSize();
                mHomeStackBounds.set(0, 0, rbsize.x, rbsize.y);
                // Forwards events to the launcher root view. It drops the whole stream when the
                // down lands in the bottom gesture strip, and drops events while an app launch is
                // running and not being broken.
                mEventReceiver = new Predicate<MotionEvent>() {
                    private boolean mDownInGestureBar;
                    private float mDownX;
                    private float mDownY;
                    private boolean mFirstExceedTouchSlop;

                    @Override
                    public boolean test(MotionEvent event) {
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            mDownX = event.getX();
                            mDownY = event.getY();
                            // Armed on each down and cleared by the first move beyond mTouchSlop
                            // on either axis. mTouchSlop is read from the outer instance when the
                            // event arrives.
                            mFirstExceedTouchSlop = true;
                            int gestureHeight = ResourceUtils.getVivoNavBarBottomGestureSize(mContext);
                            // Compares the raw screen Y with the bottom gestureHeight pixels of
                            // the display. For example, on a 2400 px display with a 60 px strip, a
                            // down at rawY 2350 counts. The flag is never cleared inside this
                            // receiver, so later events also return false.
                            if (event.getRawY() > mHomeStackBounds.height() - gestureHeight) {
                                LogUtils.i(TAG, "LauncherInputConsumer: Down in gesture bar.");
                                mDownInGestureBar = true;
                            }
                        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mFirstExceedTouchSlop) {
                            if ((Math.abs(mDownX - event.getX()) > mTouchSlop
                                    || Math.abs(mDownY - event.getY()) > mTouchSlop)) {
                                mFirstExceedTouchSlop = false;
                            }
                        }
                        if (mDownInGestureBar) {
                            return false;
                        }
                        LauncherTransitionController launcherClient = LauncherTransitionController.getInstance();
                        if (launcherClient.isAppOpening() && !launcherClient.isBreakAppLaunch()) {
                            LogUtils.i(TAG, "LauncherInputConsumer: during open app.");
                            return false;
                        }
                        // Root-view coordinates match raw ones here because mLocationOnScreen
                        // stays {0,0} in this branch.
                        return rootView.dispatchTouchEvent(event);
                    }
                };
            } else {
                View recentsView = getRecentsView();
                // The instanceof check guards the cast. When the exit-to-home animation is
                // running, it is force-ended just below and the gesture is tracked here.
                boolean homeTranslateAnim = recentsView != null && recentsView instanceof RecentsView && ((RecentsView) recentsView).isExitToHomeAnimRunning();
                // Called in every case of this branch, even when the recents view is missing. Its
                // result alone can send events to proxyTouchEvent.
                boolean launchAppAnimRunning = mGestureProcessor.resetAnim();
                if (recentsView == null || !recentsView.isShown() || homeTranslateAnim || launchAppAnimRunning) {
                    if (homeTranslateAnim) {
                        ((RecentsView) recentsView).forceEndExitToHomeAnim();
                    }
                    LogUtils.i(TAG, "LauncherInputConsumer: this::proxyTouchEvent");
                    mEventReceiver = this::proxyTouchEvent;
                } else {
                    LogUtils.i(TAG, "LauncherInputConsumer: mOverviewShowingTouchProxy::proxyTouchEvent");
                    // A visible recents view with neither animation running gets events through
                    // the overview proxy.
                    mEventReceiver = mOverviewShowingTouchProxy::proxyTouchEvent;
                }
                rootView.getLocationOnScreen(mLocationOnScreen);
                // Bounds become the root view's rect in screen coordinates. onMotionEvent
                // subtracts the same origin from each event.
                mHomeStackBounds.set(mLocationOnScreen[0], mLocationOnScreen[1], mLocationOnScreen[0] + rootView.getWidth(), mLocationOnScreen[1] + rootView.getHeight());
                LogUtils.i(TAG, "LauncherInputConsumer: mHomeStackBound=" + mHomeStackBounds);
            }
        } else {
            LogUtils.i(TAG, "LauncherInputConsumer: no operation.");
            // With no created launcher activity, every event is dropped. The bounds still get the
            // display size so the ratio computed below stays finite.
            mEventReceiver = motionEvent -> false;
            Point rbsize = VivoDisplayHelper.get(context).getRealSize();
            mHomeStackBounds.set(0, 0, rbsize.x, rbsize.y);
        }
        mMotionPauseDetector = new MotionPauseDetector(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMotionPauseMinDisplacement = context.getResources()
                .getDimension(R.dimen.motion_pause_detector_min_displacement_from_app);
        // The 36 dp app area converted to pixels and divided by the bounds height. For example,
        // density 2.75 and height 2340 give 99/2340, about 0.042.
        mAppAreaSwipeUpRatio = (context.getResources().getDisplayMetrics().density * APP_AREA_DP) / mHomeStackBounds.height();
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void onMotionEvent(MotionEvent motionEvent) {
        // Marks the event with an extra edge flag bit unless it goes to the in-bounds root-view
        // receiver. It then shifts the event into root-view space, calls the receiver, and undoes
        // both changes so the caller gets back its event unchanged. The receiver's return value is
        // ignored.
        int edgeFlags = motionEvent.getEdgeFlags();
        if (!mStartingInActivityBounds) {
            motionEvent.setEdgeFlags(edgeFlags | 0x100);
        }
        motionEvent.offsetLocation(-mLocationOnScreen[0], -mLocationOnScreen[1]);
        mEventReceiver.test(motionEvent);
        motionEvent.offsetLocation(mLocationOnScreen[0], mLocationOnScreen[1]);
        motionEvent.setEdgeFlags(edgeFlags);
    }

    /**
     * Feeds every event to a lazily obtained VelocityTracker, which is cleared at the end of each
     * gesture, and drives the gesture processor through down, move and up or cancel. It always
     * returns true.
     */
    private boolean proxyTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The processor is notified before the down position and per-gesture state are
                // reset.
                mGestureProcessor.onMotionDown(false, mDisableQuickSwitch, mHomeStackBounds, mSupportFullyGesture);
                mDownX = event.getX();
                mDownY = event.getY();
                mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;
                mCurrentSwipeUpRatio = 0;
                mMotionPauseDetector.clear();
                mToggledHomeOrRecent=false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                // Moves inside the slop on both axes return here. They skip direction detection,
                // pause tracking and bounds updates, so a gesture that never leaves the slop ends
                // as a tap.
                if (Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
                    return true;
                }
                if(!mToggledHomeOrRecent){
                    mToggledHomeOrRecent=true;
                    performFunction();
                }
                // The pause detector follows the swipe-up axis: dy in vertical mode, dx in
                // landscape. Pauses are disallowed until the finger has moved
                // mMotionPauseMinDisplacement toward the target. For example, with a minimum of 50
                // px and dy = -30, -dy is 30, so pausing stays disallowed.
                if (isVerticalGesture()) {
                    mMotionPauseDetector.setDisallowPause(-dy < mMotionPauseMinDisplacement);
                    mMotionPauseDetector.addPosition(dy, event.getEventTime());
                } else if (mRotation == Surface.ROTATION_90) {
                    mMotionPauseDetector.setDisallowPause(-dx < mMotionPauseMinDisplacement);
                    mMotionPauseDetector.addPosition(dx, event.getEventTime());
                } else {
                    mMotionPauseDetector.setDisallowPause(dx < mMotionPauseMinDisplacement);
                    mMotionPauseDetector.addPosition(dx, event.getEventTime());
                }

                // Decided once, on the first move past slop. In non-vertical mode the labels swap,
                // because the swipe-up axis is screen X there. For example, dx = 10 and dy = -40
                // gives VERTICAL in portrait but HORIZONTAL in landscape.
                if (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN) {
                    if (isVerticalGesture()) {
                        if (Math.abs(dx) > Math.abs(dy)) {
                            mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL;
                        } else {
                            mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL;
                        }
                    } else {
                        if (Math.abs(dx) > Math.abs(dy)) {
                            mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL;
                        } else {
                            mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL;
                        }
                    }
                    if (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL) {
                        // Only swipe-up-axis gestures report pauses. A horizontal one never calls
                        // onMotionPauseChanged.
                        mMotionPauseDetector.setOnMotionPauseListener((isPaused -> onMotionPauseChanged(isPaused)));
                    }
                    // Pointers are pilfered from other windows in every case except a horizontal
                    // swipe while quick switch is disabled.
                    if (mDisableQuickSwitch && mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL) {
                        LogUtils.i(TAG, "ACTION_MOVE: disable quick switch, so dont pilfer points");
                    } else {
                        if (mInputMonitorCompat != null) {
                            mInputMonitorCompat.pilferPointers();
                        }
                    }
                    // The processor learns the direction before the first swipeGesture update of
                    // this move.
                    mGestureProcessor.onGestureStarted(mSwipeDirection);
                }
                swipeGesture(dx, dy);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mSwipeDirection != GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN) {
                    endGesture(event);
                } else {
                    // A cancel that never passed slop is also reported as a tap, not as a gesture
                    // end.
                    mGestureProcessor.onMotionTap();
                }
                if (mVelocityTracker != null) {
                    mVelocityTracker.clear();
                }
                mMotionPauseDetector.clear();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Forwards each pause change. When full gestures are unsupported, any change, including a
     * resume, also ends the gesture at RECENTS with zero velocity.
     */
    private void onMotionPauseChanged(boolean paused) {
        mGestureProcessor.onMotionPauseChanged(paused);
        if (!mSupportFullyGesture) {
            mGestureProcessor.onGestureEnd(GestureEndTarget.RECENTS, 0, 0);
        }
    }

    /**
     * Portrait rotations, or landscape with vertical gestures enabled, use Y as the swipe-up axis.
     * Every other case uses X.
     */
    private boolean isVerticalGesture() {
        return mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180 || mSysUINavigationMode.isLandscapeVerticalGesture();
    }

    /**
     * Turns the finger offset into mCurrentSwipeUpRatio and a window rect in bounds-local
     * coordinates, then passes both to the processor. The same RectF is reused on every move.
     */
    private void swipeGesture(float dx, float dy) {
        float currentAppScale = 0;
        if (isVerticalGesture()) {
            float distanceToReachTarget = mHomeStackBounds.height() * SWIPE_UP_DISTANCE_TO_REACH_TARGET;
            float rawProgress = -dy;
            // Upward travel over the full bounds height, clamped. For example, a height of 2000
            // and dy = -500 give 0.25.
            mCurrentSwipeUpRatio = Math.min(1, Math.max(0, rawProgress / distanceToReachTarget));
            // Equals 1 - 2 × ratio before clamping, so the window scale reaches 0 at half the
            // height. With dy = -500 and a height of 2000 it is (2000 - 1000) / 2000 = 0.5.
            float flingProgress = (mHomeStackBounds.height()
                    - rawProgress * 2) / mHomeStackBounds.height();
            if (flingProgress > 1) {
                currentAppScale = 1;
            } else if (flingProgress < 0) {
                currentAppScale = 0;
            } else {
                currentAppScale = flingProgress;
            }
            // A scale below 0.65 becomes 0.65 minus 0.10 times a decelerated progress measured
            // from 0.65 toward -1. The window therefore shrinks slowly past 0.65 instead of
            // collapsing.
            if (currentAppScale < SCALE_TO_DECELERATE) {
                float p = Utilities.getProgress(currentAppScale, SCALE_TO_DECELERATE, 0f - 1);
                float interpolationProgress = Interpolators.DEACCEL.getInterpolation(p);
                currentAppScale = 0.65f - (0.65f - SCALE_MIN) * interpolationProgress;
            }
            float scaledWidth = mHomeStackBounds.width() * currentAppScale;
            float scaledHeight = mHomeStackBounds.height() * currentAppScale;
            // The rect is centered on the bounds center, expressed relative to the bounds' own
            // origin. It is shifted by dx so the window follows the finger sideways but never
            // vertically.
            float tranlateX = mHomeStackBounds.centerX() - mHomeStackBounds.left + dx;
            float tranlateY = mHomeStackBounds.centerY() - mHomeStackBounds.top;
            mCurrentBounds.set(tranlateX - scaledWidth / 2, tranlateY - scaledHeight / 2, tranlateX + scaledWidth / 2, tranlateY + scaledHeight / 2);
        } else {
            float distanceToReach = mHomeStackBounds.width() * SWIPE_UP_DISTANCE_TO_REACH_TARGET_NON_VERTICAL;
            if (mRotation == Surface.ROTATION_90) {
                // ROTATION_90 counts progress toward negative X, and other landscape rotations
                // toward positive X. For example, a width of 2000 gives 500 px to reach, so dx =
                // 250 in the positive case gives 0.5 and a scale of 1 - 0.225 = 0.775.
                mCurrentSwipeUpRatio = Math.min(1, Math.max(0, -dx / distanceToReach));
            } else {
                mCurrentSwipeUpRatio = Math.min(1, Math.max(0, dx / distanceToReach));
            }
            currentAppScale = 1 - mCurrentSwipeUpRatio * 0.45f;
            float scaledWidth = mHomeStackBounds.width() * currentAppScale;
            float scaledHeight = mHomeStackBounds.height() * currentAppScale;
            float tranlateX = mHomeStackBounds.centerX() - mHomeStackBounds.left;
            float tranlateY = mHomeStackBounds.centerY() - mHomeStackBounds.top;
            mCurrentBounds.set(tranlateX - scaledWidth / 2, tranlateY - scaledHeight / 2, tranlateX + scaledWidth / 2, tranlateY + scaledHeight / 2);
        }
        mGestureProcessor.updateCurrentAppBounds(mCurrentSwipeUpRatio, mCurrentBounds);
    }

    private void endGesture(MotionEvent motionEvent) {
        // Velocities come in pixels per second. The tracker exists here because every event,
        // including this one, first passed through proxyTouchEvent.
        mVelocityTracker.computeCurrentVelocity(1000);
        float velocityX = mVelocityTracker.getXVelocity();
        float velocityY = mVelocityTracker.getYVelocity();
        GestureEndTarget target = calculateEndTarget(motionEvent, velocityX,
                velocityY);
        mGestureProcessor.onGestureEnd(target, velocityX, velocityY);
    }

    private GestureEndTarget calculateEndTarget(MotionEvent motionEvent,
                                                float velocityX, float velocityY) {
        // A cancel always ends at HOME, whatever the velocity or progress.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            return GestureEndTarget.HOME;
        }
        float density = mContext.getResources().getDisplayMetrics().density;
        // In landscape, X velocity is mapped onto the swipe-up sign, so negative means toward
        // recents. This matches the dx sign used for the ratio in each rotation.
        if (!isVerticalGesture()) {
            if (mRotation == Surface.ROTATION_90) {
                velocityY = velocityX;
            } else {
                velocityY = -velocityX;
            }
        }
        float flingThreshold = MIN_VELOCITY_TO_SWITCH_APP_DP * density;
        // A fast fling decides first: toward the target gives RECENTS, away from it gives HOME. At
        // density 2.75 the threshold is 2200 px/s.
        if (velocityY < -flingThreshold) {
            return GestureEndTarget.RECENTS;
        } else if (velocityY > flingThreshold) {
            return GestureEndTarget.HOME;
        }
        // A slow release below the app-area ratio goes HOME, unless in vertical mode the finger
        // moved sideways in the reading direction past a third of the width or flung that way. For
        // example, in LTR with a 1080 px width, dx = 400 exceeds 356.4 and gives PREV_APP. At or
        // above the app-area ratio the result is RECENTS.
        if (mCurrentSwipeUpRatio < mAppAreaSwipeUpRatio) {
            if (isVerticalGesture()) {
                float dx = motionEvent.getX() - mDownX;
                if (Utilities.isRtl(mContext.getResources())) {
                    if (dx < -mHomeStackBounds.width() * MIN_DISTANCE_RATIO_TO_SWITCH_APP_DP || velocityX < -flingThreshold) {
                        return GestureEndTarget.PREV_APP;
                    }
                } else {
                    if (dx > mHomeStackBounds.width() * MIN_DISTANCE_RATIO_TO_SWITCH_APP_DP || velocityX >
                            flingThreshold) {
                        return GestureEndTarget.PREV_APP;
                    }
                }
            }
            return GestureEndTarget.HOME;
        } else {
            return GestureEndTarget.RECENTS;
        }
    }

    /**
     * Returns null when no overview service is available, which makes the constructor track the
     * gesture itself.
     */
    private View getRecentsView() {
        IOverviewInterface overviewService = ServiceHolder.provideOverviewService();
        if (overviewService != null) {
            return overviewService.getRecentsView();
        }
        return null;
    }

    /**
     * Triggered once per tracked gesture, on the first move past slop. It starts the gesture bar's
     * "home" animation.
     */
    @Override
    public void performFunction() {
        UpSlideServiceManager.getInstance().triggerGestureBarAnimation("home", HOME_KEY_INDEX);
    }

    /**
     * The cast requires the processor from LauncherGestureProcessor.get to be that class; any
     * other implementation throws ClassCastException.
     */
    public void setBounce(boolean bounce) {
        ((LauncherGestureProcessor)mGestureProcessor).setBounce(bounce);
    }

}

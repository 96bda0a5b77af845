/*
 * Turns the raw touch stream of a swipe that starts over another app into a home, recents or
 * app-switch gesture, and reports each stage to a gesture processor. On ACTION_DOWN it resets its
 * trackers and hands the processor a listener that later delivers the home stack bounds and marks
 * the recents animation as started. Once a move passes touch slop it fixes the swipe direction,
 * usually pilfers the pointers and starts the gesture. While the animation runs, each move becomes
 * a shrinking app rectangle inside the home bounds, which is classed as APP, RECENTS or HOME. On
 * up or cancel it picks an end target from fling speed and that area; with rotation 1 or 3 and no
 * bounds yet, the end waits for the listener or an 80 ms timeout.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.android.launcher3.Utilities;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.inputconsumers.InputConsumer;
import com.android.quickstep.utils.MotionPauseDetector;
import com.android.quickstep.utils.VivoMotionVelocityDetector;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.doublegesture.bean.DoubleGestureEvent;
import com.android.quickstep.gesture.GestureEndTarget;
import com.android.quickstep.gesture.GestureSwipeDirection;
import com.android.systemui.shared.system.InputMonitorCompat;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.DeviceUtils;

import java.util.Iterator;
import java.util.List;
import com.android.quickstep.gesture.otheractivity.GestureArea;
import com.android.quickstep.gesture.otheractivity.IOtherActivityGestureProcessor;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.android.quickstep.gesture.otheractivity.MultiWindowGestureHandler;

public class VivoOtherActivityInputConsumer implements InputConsumer {

    private static final String TAG = "VivoOtherActivityInputConsumer";

    private static final int HOME_KEY_INDEX = 1;

    /**
     * Measured in dp and multiplied by density, so at density 3 it is 108 px; a rectangle whose
     * bottom, or far edge in landscape, is within this distance of the home edge counts as the APP
     * area.
     */
    private static final float APP_AREA_TOP_DP = 36f;
    /**
     * Puts the recents boundary halfway up the home bounds: for a home height of 2000 from top 0
     * it lies at y = 1000.
     */
    private static final float RECENTS_AREA_TOP_RATIO = 0.5f;
    /**
     * Also in dp; once the app bottom has risen above this line and the area is no longer APP, a
     * sideways fling picks recents or home instead of switching apps.
     */
    private static final float DISTANCE_CAN_SWITCH_APP = 180f;
    /**
     * Used twice: as the quarter-width band that decides previous or next app from the rectangle's
     * center, and as the recents band width for gestures along X.
     */
    private static final float RECENTS_AREA_LR_RATIO = 0.25f;

    /**
     * Up to half the home height the rectangle follows the finger one to one; past that, the extra
     * travel is decelerated so the rise stays within 0.6 of the height.
     */
    private static final float SWIPE_UP_DISTANCE_RATIO_MAX = 0.6f;
    private static final float SWIPE_UP_DISTANCE_RATIO_TO_DECELERATE = 0.5f;
    /**
     * The same one-to-one then decelerated scheme for gestures along X, switching at 0.3 and
     * capped at 0.4 of the home width.
     */
    private static final float SWIPE_LR_DISTANCE_RATIO_MAX = 0.4f;
    private static final float SWIPE_LR_DISTANCE_RATIO_TO_DECELERATE = 0.3f;
    private static final float SWIPE_HORIZONTAL_TO_ANOTHER_TASK_DISTANCE_RATIO = 0.25f;

    /**
     * Scale reaches 0 only at 0.8 of the height, and the rise is capped at 0.6, so the smallest
     * vertical scale is 1 - 0.6 / 0.8 = 0.25.
     */
    private static final float FINAL_POINT_DISTANCE_RATIO_TO_BOTTOM = 0.8f;
    /**
     * Compared with the ratio of cross-axis to main-axis displacement when the swipe direction is
     * first decided.
     */
    private static final float SWIPE_HORIZONTAL_ANGLE_TAN =
            (float) Math.tan(Math.toRadians(FeatureUtils.SWITCH_APP_ANGLE));

    private Context mContext;
    private InputMonitorCompat mInputMonitorCompat;
    private ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private boolean mDisableQuickSwitch;

    private IOtherActivityGestureProcessor mGestureProcessor;
    private SysUINavigationMode mSysUINavigationMode;
    /**
     * Read once in the constructor; a later rotation is not picked up by this instance.
     */
    private int mRotation;
    private float mTouchSlop;

    /**
     * Empty until the processor reports home stack bounds through mHomeStackBoundsListener; every
     * rectangle and area threshold below is derived from it.
     */
    private RectF mHomeBounds = new RectF();
    private RectF mCurrentAppBounds = new RectF();
    /**
     * Scratch rectangle used by calculateVelocity so that recomputing old events never overwrites
     * the live mCurrentAppBounds.
     */
    private RectF mTempAppBounds = new RectF();
    /**
     * Derived in updateHomeBounds; updateCurrentGestureArea and calculateGestureEndTarget compare
     * the app rectangle's bottom against these three lines.
     */
    private float mAppAreaTop;
    private float mRecentsAreaTop;
    private float mDistanceCanSwitchAppTop;
    private GestureArea mCurrentArea = GestureArea.APP;

    private PointF mDownPosition = new PointF();
    private PointF mLastPosition = new PointF();
    private PointF mStartTransformPosition = new PointF();

    private MotionPauseDetector mMotionPauseDetector;
    /**
     * Read from resources; a pause is only allowed once the swipe has moved at least this far
     * toward home.
     */
    private float mMotionPauseMinDisplacement;
    private VelocityTracker mVelocityTracker;

    private VivoMotionVelocityDetector mVivoMotionVelocityDetector;

    /**
     * Set only by the home stack bounds listener; until then moves are only recorded, since there
     * are no bounds to map them into.
     */
    private boolean mRecentsAnimationStarted;
    /**
     * Decided on the first move past touch slop and not reset on ACTION_DOWN.
     */
    private GestureSwipeDirection mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;
    private float mDensity;

    /**
     * True while an ACTION_UP or ACTION_CANCEL is waiting for the home stack bounds; the stored
     * values below let the end be replayed later.
     */
    private boolean mWaitingUpdateHomeStackBounds;
    private float mLastDisplacementX;
    private float mLastDisplacementY;
    private int mLastActionMasked;
    private float mLastVelX;
    private float mLastVelY;
    private float mLastVelW;

    private Runnable mGestureEndedAction;

    /**
     * Runs 80 ms after a deferred end; clears the waiting flag first so a late bounds callback
     * will not end the gesture a second time, then ends with whatever home bounds exist.
     */
    private Runnable mForceGestureEndedRunnable = () -> {
        if (mGestureEndedAction != null) {
            LogUtils.i(TAG, "Force gestureEndedAction.");
            mWaitingUpdateHomeStackBounds = false;
            mGestureEndedAction.run();
            mGestureEndedAction = null;
        }
    };

    public VivoOtherActivityInputConsumer(Context context,
            InputMonitorCompat inputMonitorCompat,
            ActivityManager.RunningTaskInfo task,
            boolean disableQuickSwitch) {
        // A missing task is replaced by an empty one with id -1, so the processor and
        // MultiWindowGestureHandler always receive a non-null task.
        if (task == null) {
            task = new ActivityManager.RunningTaskInfo();
            task.taskId = -1;
        }
        mContext = context;
        mInputMonitorCompat = inputMonitorCompat;
        mRunningTaskInfo = task;
        mDisableQuickSwitch = disableQuickSwitch;
        mGestureProcessor = VivoOtherActivityGestureProcessor.get(context);
        mMotionPauseDetector = new MotionPauseDetector(context);
        mVelocityTracker = VelocityTracker.obtain();
        mMotionPauseMinDisplacement = mContext.getResources().getDimension(
                R.dimen.motion_pause_detector_min_displacement_from_app);
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        mDensity = mContext.getResources().getDisplayMetrics().density;
        mSysUINavigationMode = SysUINavigationMode.INSTANCE.get(context);
        mRotation = VivoDisplayHelper.get(context).getDisplayRotaion();
        mVivoMotionVelocityDetector = VivoMotionVelocityDetector.getInstance();
        mWaitingUpdateHomeStackBounds = false;
    }

    @Override
    public int getType() {
        return 4096;
    }

    @Override
    public int getKeyIndex() {
        return HOME_KEY_INDEX;
    }

    @Override
    public void onMotionEvent(MotionEvent event) {
        // The double-gesture manager sees the event before any coordinate is read or tracked here.
        DoubleGestureManager.getInstance().transformMotionEvent(event);

        mVelocityTracker.addMovement(event);

        int action = event.getActionMasked();
        // A new touch drops the pause and velocity history of the previous one.
        if (action == MotionEvent.ACTION_DOWN) {
            mMotionPauseDetector.clear();
            mVelocityTracker.clear();
            mMotionPauseDetector.clear();
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mVivoMotionVelocityDetector.clear();
                // Every later displacement is measured from this down point.
                mDownPosition.set(event.getX(), event.getY());
                mStartTransformPosition.set(event.getX(), event.getY());
                if (DoubleGestureFeatureOption.ENABLED) {
                    DoubleGestureManager.getInstance().onEvent(DoubleGestureEvent.GESTURE_INPUT_START);
                }
                // Passing the bounds listener here is what lets the recents phase begin; without
                // the callback, moves are never mapped into app bounds.
                mGestureProcessor.onMotionDown(true, false, mDisableQuickSwitch, mRunningTaskInfo,
                        mHomeStackBoundsListener, null);
                mMotionPauseDetector.setOnMotionPauseListener(isPaused -> {
                    mGestureProcessor.onMotionPauseChanged(
                            isPaused);
                });
                // A zero-displacement seed. Events stored with raw x and y are later turned into
                // widths by calculateVelocity, which rebuilds any event whose position is 0 once
                // home bounds are known.
                mVivoMotionVelocityDetector.addScaleEvent(new VivoMotionVelocityDetector.ScaleEvent(
                        event.getEventTime(),
                        0f,
                        0f,
                        VivoMotionVelocityDetector.ScaleEvent.Type.WIDTH));
                break;
            }
            case MotionEvent.ACTION_MOVE:
                mLastDisplacementX = event.getX() - mDownPosition.x;
                mLastDisplacementY = event.getY() - mDownPosition.y;
                // Direction is classified only once. In vertical mode the main axis is Y: dx = 30,
                // dy = -10 gives 10 / 30 = 0.33, so the swipe is horizontal only if the tangent
                // exceeds 0.33. A zero cross displacement divides to infinity in float arithmetic
                // and yields vertical.
                if (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN) {
                    if (Math.abs(mLastDisplacementX) >= mTouchSlop
                            || Math.abs(mLastDisplacementY) >= mTouchSlop) {
                        float swipeDirectionAngleTan;
                        if (mDisableQuickSwitch) {
                            // Without quick switch the swipe is split at 45 degrees, as the
                            // launcher's own input consumer does: tan(45) is 1.
                            swipeDirectionAngleTan = 1.0f;
                        } else {
                            swipeDirectionAngleTan = SWIPE_HORIZONTAL_ANGLE_TAN;
                        }
                        mSwipeDirection = isVerticalGesture()
                                ? (Math.abs(mLastDisplacementY) / Math.abs(mLastDisplacementX)
                                < swipeDirectionAngleTan
                                ? GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL
                                : GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL)
                                : (Math.abs(mLastDisplacementX) / Math.abs(mLastDisplacementY)
                                < swipeDirectionAngleTan
                                ? GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL
                                : GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL);
                        // A sideways swipe with quick switch disabled leaves the pointers with the
                        // app underneath, yet the processor is still told the gesture started.
                        if (mDisableQuickSwitch
                                && mSwipeDirection
                                == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL) {
                            LogUtils.i(TAG,
                                    "ACTION_MOVE: disable quick switch, so dont pilfer points");
                        } else {
                            mInputMonitorCompat.pilferPointers();
                        }
                        mGestureProcessor.onGestureStarted(mSwipeDirection,
                                new MultiWindowGestureHandler(mContext, mRunningTaskInfo));
                    } else {
                        // Below slop nothing is started; only the last position is kept before
                        // returning.
                        mLastPosition.set(event.getX(), event.getY());
                        return;
                    }
                }

                // Without home bounds only the raw displacement is recorded, so the width velocity
                // can be rebuilt once bounds arrive.
                if (!mRecentsAnimationStarted) {
                    LogUtils.i(TAG, "Recents animation is not started.");
                    mVivoMotionVelocityDetector.addScaleEvent(new VivoMotionVelocityDetector.ScaleEvent(
                            event.getEventTime(),
                            mLastDisplacementX,
                            mLastDisplacementY,
                            VivoMotionVelocityDetector.ScaleEvent.Type.WIDTH));
                } else {
                    // Pause is disallowed until the swipe has gone far enough toward home. With a
                    // minimum of 100 px, dy = -60 gives 60 < 100, so pause stays disallowed.
                    if (isVerticalGesture()) {
                        mMotionPauseDetector.setDisallowPause(
                                -mLastDisplacementY < mMotionPauseMinDisplacement);
                        mMotionPauseDetector.addPosition(mLastDisplacementY,
                                event.getEventTime());
                    } else {
                        // Along X the direction toward home depends on side: for rotation 1 or a
                        // right-hand gesture position leftward motion counts, otherwise rightward.
                        mMotionPauseDetector.setDisallowPause(
                                mRotation == 1 || mSysUINavigationMode
                                        .isLandscapeGesturePositionRight()
                                        ? -mLastDisplacementX < mMotionPauseMinDisplacement
                                        : mLastDisplacementX < mMotionPauseMinDisplacement);
                        mMotionPauseDetector.addPosition(mLastDisplacementX,
                                event.getEventTime());
                    }
                    // Order matters: the area is classified from the freshly computed bounds, and
                    // only then are both passed to the processor.
                    calculateCurrentAppBounds(mLastDisplacementX, mLastDisplacementY, false);
                    updateCurrentGestureArea();
                    mGestureProcessor.updateCurrentAppBounds(mCurrentAppBounds, mCurrentArea);
                    mVivoMotionVelocityDetector.addScaleEvent(new VivoMotionVelocityDetector.ScaleEvent(
                            event.getEventTime(),
                            mCurrentAppBounds.right - mCurrentAppBounds.left,
                            VivoMotionVelocityDetector.ScaleEvent.Type.WIDTH));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (DoubleGestureFeatureOption.ENABLED) {
                    DoubleGestureManager.getInstance().onEvent(DoubleGestureEvent.GESTURE_INPUT_END,
                            action == MotionEvent.ACTION_CANCEL);
                }
                // If the direction was never decided the finger never passed touch slop, so the
                // touch is reported as a tap.
                if (mSwipeDirection != GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN) {
                    // Velocities are in pixels per second, the unit of the fling threshold
                    // dimensions.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    mLastActionMasked = action;
                    mLastVelX = mVelocityTracker.getXVelocity();
                    mLastVelY = mVelocityTracker.getYVelocity();
                    mLastVelW = calculateVelocity(
                            VivoMotionVelocityDetector.ScaleEvent.Type.WIDTH);
                    // The velocities are already stored, so the trackers can be cleared below even
                    // while the end waits for the bounds callback or the timeout.
                    if (!mRecentsAnimationStarted && (mRotation == 1 || mRotation
                            == 3)) {
                        // Wait for the home stack bounds before ending the gesture, forced after a delay
                        mWaitingUpdateHomeStackBounds = true;
                        mGestureEndedAction =
                                () -> handleLastMotionEventAction(mLastActionMasked, mLastVelX,
                                        mLastVelY, mLastVelW, 0f);
                        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler()
                                .postDelayed(mForceGestureEndedRunnable, 80L);
                    } else {
                        handleLastMotionEventAction(mLastActionMasked, mLastVelX, mLastVelY,
                                mLastVelW, 0f);
                    }
                } else {
                    mGestureProcessor.onMotionTap();
                }
                mVivoMotionVelocityDetector.clear();
                mMotionPauseDetector.clear();
                mVelocityTracker.clear();
                break;
            }
        }

        mLastPosition.set(event.getX(), event.getY());
    }

    /**
     * The cast holds only when the processor obtained in the constructor is that concrete class.
     */
    public void setBounce(boolean bounce) {
        ((VivoOtherActivityGestureProcessor) mGestureProcessor).setBounce(bounce);
    }

    private void handleLastMotionEventAction(int action, float velX,
            float velY, float velW, float endTargetConstantOffset) {
        // A cancel always maps to CURRENT_APP, whatever the velocities.
        GestureEndTarget endTarget = calculateGestureEndTarget(action == MotionEvent.ACTION_CANCEL,
                velX, velY);
        mGestureProcessor.onGestureEnded(endTarget, velX, velY, velW, endTargetConstantOffset);
    }

    private GestureEndTarget calculateGestureEndTarget(boolean isCancel, float velX,
            float velY) {
        LogUtils.i(TAG, "calculateGestureEndTarget: cancel=" + isCancel + ", velX=" + velX + ", velY=" + velY + ", mCurrentArea=" + mCurrentArea + ", centerX="
                + mCurrentAppBounds.centerX());
        if (isCancel) {
            return GestureEndTarget.CURRENT_APP;
        }
        // Separate thresholds for X and Y, both read from dimension resources in pixels per
        // second.
        float fling = mContext.getResources().getDimension(R.dimen.quickstep_fling_threshold_velocity);
        float xFling = mContext.getResources().getDimension(R.dimen.quickstep_fling_threshold_velocity_horizontal);
        boolean isXFling = Math.abs(velX) > xFling;
        boolean isYFling = Math.abs(velY) > fling;
        // When both axes fling, vertical mode keeps the faster one, with a tie going to X;
        // gestures along X keep only the X fling.
        if (isXFling && isYFling) {
            if (isVerticalGesture()) {
                isXFling = !(Math.abs(velX) < Math.abs(velY));
                isYFling = !isXFling;
            } else {
                isYFling = false;
            }
        }

        LogUtils.i(TAG, "calculateGestureEndTarget: isXFling=" + isXFling + ", isYFling=" + isYFling);
        GestureEndTarget gestureEndTarget;
        if (isXFling) {
            // Vertical mode, sideways fling: once out of the APP area and above the switch line it
            // goes to recents or home by area; otherwise velX = -2000 gives PREV_APP and a
            // positive velX gives NEXT_APP.
            if (isVerticalGesture()) {
                gestureEndTarget = mCurrentArea != GestureArea.APP
                        && !(mCurrentAppBounds.bottom > mDistanceCanSwitchAppTop)
                        ? mCurrentArea == GestureArea.RECENTS ? GestureEndTarget.RECENTS
                        : GestureEndTarget.HOME : velX < 0 ? GestureEndTarget.PREV_APP : GestureEndTarget.NEXT_APP;
            } else {
                // Along X, X is the home axis: a fling away from the gesture edge goes HOME, a
                // fling back returns to CURRENT_APP.
                gestureEndTarget =
                        mRotation != 1 && !mSysUINavigationMode.isLandscapeGesturePositionRight()
                                ? (velX > 0 ? GestureEndTarget.HOME : GestureEndTarget.CURRENT_APP)
                                : (velX < 0 ? GestureEndTarget.HOME : GestureEndTarget.CURRENT_APP);
            }
        } else {
            if (isYFling) {
                if (isVerticalGesture()) {
                    // Upward fling goes home; a downward one falls back to the rectangle's
                    // horizontal position.
                    if (velY < 0) {
                        gestureEndTarget = GestureEndTarget.HOME;
                    } else {
                        gestureEndTarget = calculateWhichAppGestureEndTarget();
                    }
                } else {
                    // Along X a Y fling is cross-axis, so the area alone decides.
                    if (mCurrentArea == GestureArea.APP) {
                        gestureEndTarget = GestureEndTarget.CURRENT_APP;
                    } else if (mCurrentArea == GestureArea.RECENTS) {
                        gestureEndTarget = GestureEndTarget.RECENTS;
                    } else {
                        gestureEndTarget = GestureEndTarget.HOME;
                    }
                }
            } else if (mCurrentArea == GestureArea.APP) {
                gestureEndTarget = calculateWhichAppGestureEndTarget();
            } else if (mCurrentArea == GestureArea.RECENTS) {
                gestureEndTarget = GestureEndTarget.RECENTS;
            } else {
                gestureEndTarget = GestureEndTarget.HOME;
            }
        }

        // In right-to-left layouts previous and next are mirrored.
        if (Utilities.isRtl(mContext.getResources())) {
            if (gestureEndTarget == GestureEndTarget.PREV_APP) {
                gestureEndTarget = GestureEndTarget.NEXT_APP;
            } else if (gestureEndTarget == GestureEndTarget.NEXT_APP) {
                gestureEndTarget = GestureEndTarget.PREV_APP;
            }
        }
        LogUtils.i(TAG, "DG.calculateGestureEndTarget: endTarget=" + gestureEndTarget);
        return gestureEndTarget;
    }

    /**
     * With home bounds 0 to 1000 wide, a center below 250 gives PREV_APP, above 750 gives
     * NEXT_APP, and anything between stays on CURRENT_APP.
     */
    private GestureEndTarget calculateWhichAppGestureEndTarget() {
        if (mCurrentAppBounds.centerX() < mHomeBounds.left + mHomeBounds.width()
                * RECENTS_AREA_LR_RATIO) {
            return GestureEndTarget.PREV_APP;
        } else if (mCurrentAppBounds.centerX() > mHomeBounds.left + mHomeBounds.width()
                * (1 - RECENTS_AREA_LR_RATIO)) {
            return GestureEndTarget.NEXT_APP;
        } else {
            return GestureEndTarget.CURRENT_APP;
        }
    }

    private boolean isVerticalGesture() {
        // Rotations 0 and 2 always use Y as the home axis; other rotations do so only when the
        // navigation mode reports a vertical landscape gesture.
        return mRotation == 0 || mRotation == 2 || mSysUINavigationMode
                .isLandscapeVerticalGesture();
    }

    /**
     * Before asking the detector for a velocity, events recorded as raw displacement are converted
     * to widths or heights through the scratch rectangle. With no home bounds they are removed
     * instead, and any event whose position is not a valid value is dropped. A result that is not
     * valid becomes 1.0; an empty or null list gives 0.
     */
    private float calculateVelocity(VivoMotionVelocityDetector.ScaleEvent.Type type) {
        List<VivoMotionVelocityDetector.ScaleEvent> eventList =
                mVivoMotionVelocityDetector.getScaleEventList();
        if (eventList == null || eventList.size() == 0) {
            return 0;
        }
        Iterator<VivoMotionVelocityDetector.ScaleEvent> iterator = eventList.iterator();
        while (iterator.hasNext()) {
            VivoMotionVelocityDetector.ScaleEvent event = iterator.next();
            if (event.getEventPosition() == 0) {
                if (mHomeBounds.isEmpty()) {
                    iterator.remove();
                } else {
                    calculateCurrentAppBounds(event.getX(), event.getY(), true);
                    event.setEventPosition(
                            event.getType() == VivoMotionVelocityDetector.ScaleEvent.Type.WIDTH
                                    ? mTempAppBounds.right - mTempAppBounds.left
                                    : mTempAppBounds.bottom - mTempAppBounds.top);
                }
            }
            if (!DeviceUtils.isValidValue(event.getEventPosition())) {
                iterator.remove();
            }
        }
        float velocity = mVivoMotionVelocityDetector.getVelocity(type);
        return DeviceUtils.isValidValue(velocity) ? velocity : 1.0f;
    }

    /**
     * Called by the processor with the home stack bounds. If an end was deferred, the timeout is
     * cancelled and the gesture ends at once, using bounds recomputed from the stored
     * displacement.
     */
    private IOtherActivityGestureProcessor.HomeStackBoundsListener mHomeStackBoundsListener = homeStackBounds -> {
        LogUtils.i(TAG, "mHomeStackBounds: homeStackBounds=" + homeStackBounds);
        mRecentsAnimationStarted = true;
        updateHomeBounds(homeStackBounds);
        if (mWaitingUpdateHomeStackBounds) {
            mWaitingUpdateHomeStackBounds = false;
            mGestureEndedAction = null;
            TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler()
                    .removeCallbacks(mForceGestureEndedRunnable);
            updateEvents();
        }
    };

    private void updateHomeBounds(RectF homeBounds) {
        LogUtils.i(TAG, "updateHomeBounds: homeBounds=" + homeBounds);
        mHomeBounds.set(homeBounds);
        mAppAreaTop = mHomeBounds.top + mHomeBounds.height() - APP_AREA_TOP_DP * mDensity;
        mRecentsAreaTop =
                mHomeBounds.top + mHomeBounds.height() - RECENTS_AREA_TOP_RATIO * mHomeBounds
                        .height();
        mDistanceCanSwitchAppTop =
                mHomeBounds.top + mHomeBounds.height() - DISTANCE_CAN_SWITCH_APP * mDensity;
    }

    private void updateCurrentGestureArea() {
        GestureArea newArea;
        // A bottom below 1892 in the example above is APP, between 1000 and 1892 RECENTS, and
        // above 1000 HOME.
        if (isVerticalGesture()) { // Vertical
            if (mCurrentAppBounds.bottom > mAppAreaTop) {
                newArea = GestureArea.APP;
            } else if (mCurrentAppBounds.bottom > mRecentsAreaTop) {
                newArea = GestureArea.RECENTS;
            } else {
                newArea = GestureArea.HOME;
            }
        } else { // Horizontal
            // Along X the measure is how far the rectangle's edge has moved in from the home edge
            // on the gesture side. With width 1000 and density 3, under 108 is APP, under 250
            // RECENTS, otherwise HOME.
            float bottomOrRightTop;
            if (mRotation == 1 || mSysUINavigationMode.isLandscapeGesturePositionRight()) {
                bottomOrRightTop = mHomeBounds.right - mCurrentAppBounds.right;
            } else if (mRotation == 3) {
                bottomOrRightTop = mCurrentAppBounds.left - mHomeBounds.left;
            } else {
                bottomOrRightTop = mHomeBounds.right - mCurrentAppBounds.right;
            }
            if (bottomOrRightTop < APP_AREA_TOP_DP * mDensity) {
                newArea = GestureArea.APP;
            } else if (bottomOrRightTop < mHomeBounds.width() * RECENTS_AREA_LR_RATIO) {
                newArea = GestureArea.RECENTS;
            } else {
                newArea = GestureArea.HOME;
            }
        }
        if (newArea != mCurrentArea) {
            LogUtils.i(TAG, "updateCurrentGestureArea: " + mCurrentArea + " -> " + newArea);
            mCurrentArea = newArea;
        }
    }

    /**
     * Replays the stored end with real home bounds: the last displacement is mapped again and the
     * area reclassified before the target is chosen.
     */
    private void updateEvents() {
        LogUtils.i(TAG, "updateEvents:");
        calculateCurrentAppBounds(mLastDisplacementX, mLastDisplacementY, false);
        updateCurrentGestureArea();
        handleLastMotionEventAction(mLastActionMasked, mLastVelX, mLastVelY, mLastVelW, 0f);
    }

    /**
     * Maps a finger displacement to the app rectangle inside the home bounds. Vertical example,
     * height 2000 and width 1000: dy = -800, dx = 100 gives rise 800, scale 1 - 800 / 1600 = 0.5
     * and center offset 100 * sqrt(0.5) = 70.7, so a 500 by 1000 box whose bottom is 800 above the
     * home bottom. Downward motion counts as no rise.
     */
    private void calculateCurrentAppBounds(float displacementX,
            float displacementY,
            boolean temp) {
        if (isVerticalGesture()) {
            float animY;
            if (displacementY > 0) {
                animY = 0;
            } else {
                animY = Math.min(-displacementY, mHomeBounds.height());
            }
            float initialAnimation = mHomeBounds.height()
                    * SWIPE_UP_DISTANCE_RATIO_TO_DECELERATE;
            if (animY > initialAnimation) {
                float progress = Utilities
                        .getProgress(animY, initialAnimation, mHomeBounds.height());
                animY = initialAnimation + Interpolators.DEACCEL
                        .getInterpolation(progress) * mHomeBounds.height()
                        * (SWIPE_UP_DISTANCE_RATIO_MAX
                        - SWIPE_UP_DISTANCE_RATIO_TO_DECELERATE);
            }
            float bottom = mHomeBounds.bottom - animY;
            float scale = 1 - Math
                    .min(animY / (mHomeBounds.height() * FINAL_POINT_DISTANCE_RATIO_TO_BOTTOM), 1.0f);
            float centerX = mHomeBounds.centerX() + displacementX * (float) Math.sqrt(scale);
            float left = centerX - mHomeBounds.width() * scale / 2;
            float right = centerX + mHomeBounds.width() * scale / 2;
            float top = bottom - mHomeBounds.height() * scale;
            if (temp) {
                mTempAppBounds.set(left, top, right, bottom);
            } else {
                mCurrentAppBounds.set(left, top, right, bottom);
            }
        } else {
            // Along X the travel toward home is taken from negative dx, or from positive dx for
            // rotation 3; motion the other way counts as zero.
            float displacement;
            if (displacementX > 0) {
                displacement = 0;
            } else {
                displacement = Math.min(-displacementX, mHomeBounds.width());
            }
            if (mRotation == 1 || mSysUINavigationMode.isLandscapeGesturePositionRight()) {
                if (displacementX > 0) {
                    displacement = 0;
                } else {
                    displacement = Math.min(-displacementX, mHomeBounds.width());
                }
            } else if (mRotation == 3) {
                if (displacementX < 0) {
                    displacement = 0;
                } else {
                    displacement = Math.min(displacementX, mHomeBounds.width());
                }
            }
            float initialAnimation = mHomeBounds.width()
                    * SWIPE_LR_DISTANCE_RATIO_TO_DECELERATE;
            if (displacement > initialAnimation) {
                float progress = Utilities
                        .getProgress(displacement, initialAnimation, mHomeBounds.width());
                displacement = initialAnimation + Interpolators.DEACCEL
                        .getInterpolation(progress) * mHomeBounds.width()
                        * (SWIPE_LR_DISTANCE_RATIO_MAX - SWIPE_LR_DISTANCE_RATIO_TO_DECELERATE);
            }
            // The rectangle shrinks from both sides and stays centered on home: width 1000 and
            // travel 200 give scale 0.6, and the 400 cap gives 0.2.
            float scale = (mHomeBounds.width() - displacement * 2) / mHomeBounds.width();
            float left = mHomeBounds.centerX() - mHomeBounds.width() * scale / 2;
            float right = mHomeBounds.centerX() + mHomeBounds.width() * scale / 2;
            float top = mHomeBounds.centerY() - mHomeBounds.height() * scale / 2;
            float bottom = mHomeBounds.centerY() + mHomeBounds.height() * scale / 2;
            if (temp) {
                mTempAppBounds.set(left, top, right, bottom);
            } else {
                mCurrentAppBounds.set(left, top, right, bottom);
            }
        }
    }

    @Override
    public boolean useSharedSwipeState() {
        return false;
    }

}

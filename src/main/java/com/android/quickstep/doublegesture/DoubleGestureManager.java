/*
 * Keeps extra swipe regions active for a short time after a rotation change, but only in the
 * no-button, one-slice navigation mode. The rotation change comes from launching a landscape app
 * from a launcher shortcut, or from switching apps. Launch and transition events enter through
 * onEvent, and display rotations through onDisplayChanged. Both drive a small state machine
 * (RESET, LANDSCAPE_APP_OPENING, LANDSCAPE_APP_OPENED, SWITCH_APP_ROTATED), and each setState
 * handler sets up the region and bar controllers. A main-thread timeout task forces RESET unless a
 * touch in a region cancels it. On touch down the rotation of the region hit is recorded, and the
 * transform methods then map bounds and motion events between that touch rotation and the real
 * display rotation.
 */
package com.android.quickstep.doublegesture;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.RemoteAnimationTarget;
import android.view.Surface;

import com.android.launcher3.ResourceUtils;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.BackHomeAnimationHelper;
import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.doublegesture.bean.DoubleGestureEvent;
import com.android.quickstep.doublegesture.bean.DoubleGestureState;
import com.android.quickstep.doublegesture.bean.RecentsAnimFinishInfo;
import com.android.quickstep.doublegesture.bean.StartAppSource;
import com.android.quickstep.doublegesture.bean.StartedAppInfo;
import com.android.quickstep.doublegesture.bean.TouchRegion;
import com.android.quickstep.doublegesture.bean.TouchableSide;
import com.android.quickstep.doublegesture.controller.DoubleGestureBarsController;
import com.android.quickstep.doublegesture.controller.DoubleGestureRegionController;
import com.android.quickstep.doublegesture.util.DoubleGestureUtils;
import com.android.quickstep.doublegesture.util.RemoteAnimationTargetUtils;
import com.android.quickstep.doubleswipe.VivoProcessObserverHelper;
import com.android.quickstep.gesture.util.OrientationHandler;
import com.evmerel.launcher2.LauncherApplication;

/**
 * Registered with SysUINavigationMode as its multi-touch region in the constructor, so the
 * navigation layer asks canTriggerSwipeAction and shouldIgnoreSwipeAction on each swipe.
 */
public class DoubleGestureManager implements
        SysUINavigationMode.MultiTouchRegion,
        VivoProcessObserverHelper.ProcessObserverCallback {

    private static final String TAG = "DG.DoubleGestureManager";

    /**
     * Milliseconds a non-reset state lives before mResetStateTask forces RESET; the switch-app
     * pending rotation uses 1.5 times this, 3000 ms.
     */
    private static final int DOUBLE_GESTURE_TIMEOUT = 2000;

    /**
     * Convenience overload for events that carry no payload; the same mode and animation-strategy
     * checks apply.
     */
    public final void onEvent(DoubleGestureEvent event) {
        onEvent(event, null);
    }

    @Override
    public boolean canTriggerSwipeAction(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        LogUtils.i(TAG, "down - x: " + x + ", y: " + y + ", state: " + mState +
                ", goingToLauncher: " + SwipeSharedState.getInstance().goingToLauncher);
        // No state has been set yet, the gesture is reset, or a swipe is already heading home:
        // clear the touch rotation so later transforms are skipped.
        if (mState == null || mState == DoubleGestureState.RESET ||
                SwipeSharedState.getInstance().goingToLauncher) {
            resetTouchRotation();
            return false;
        }
        // The region id is a rotation value and is compared directly with mDisplayRotation below.
        TouchRegion touchRegion = mRegionsController.getTouchRegionId(x, y);
        LogUtils.i(TAG, "down - x: " + x + ", y: " + y + ", state: " + mState +
                ", mDisplayRotation: " + mDisplayRotation + ", touchRegion: " + touchRegion);
        if (touchRegion == null) {
            // Keep the touch rotation while an app-to-app transition is running.
            if (!isTransitionRunning()) {
                resetTouchRotation();
            }
            return false;
        }
        // A touch inside a region cancels the timeout, so the regions stay until the next reset
        // rather than vanishing mid-gesture.
        mHandler.removeCallbacks(mResetStateTask);
        // Only a region belonging to a rotation other than the current one triggers. For example,
        // with the display at ROTATION_0 and a region with id ROTATION_90, the touch rotation
        // becomes 90 and the method returns true. A region with id ROTATION_0 would clear the
        // touch rotation and return false.
        if (touchRegion.regionId != mDisplayRotation) {
            LogUtils.i(TAG, "triggerSwipeAction - state: " + mState + ", displayRotation: "
                    + mDisplayRotation + ", touchRegion: " + touchRegion);
            mTouchRotation = touchRegion.regionId;
            return true;
        } else {
            resetTouchRotation();
            return false;
        }
    }

    public int getDisplayRotation() {
        return mDisplayRotation;
    }

    public DoubleGestureState getGestureState() {
        return mState;
    }

    /**
     * Holds the landscape rotation chosen for a shortcut launch, the display rotation after a
     * switch-app rotation, or -1 after a non-landscape shortcut launch.
     */
    public int getOpeningLandscapeAppRotation() {
        return mFixedRotationTargetRotation;
    }

    /**
     * Reports -1 when the feature option is off, even if a touch rotation was recorded.
     */
    public int getTouchRotation() {
        return DoubleGestureFeatureOption.ENABLED ? mTouchRotation : -1;
    }

    public boolean isOpeningLandscapeApp() {
        return mState == DoubleGestureState.LANDSCAPE_APP_OPENING;
    }

    /**
     * Set by the APP_TO_APP_ANIMATION_START and APP_TO_APP_ANIMATION_END events.
     */
    public boolean isTransitionRunning() {
        return mIsAppToAppAnimationRunning;
    }

    /**
     * Stores the screen size as (short side, long side) whatever the rotation; a 2400x1080 point
     * becomes (1080, 2400). The rotation is recorded in every navigation mode, but states only
     * advance in the one-slice mode and only when the rotation actually changed.
     */
    public void onDisplayChanged(Point screenSize, int rotation) {
        mScreenSize.set(Math.min(screenSize.x, screenSize.y),
                Math.max(screenSize.x, screenSize.y));
        if (mDisplayRotation != rotation) {
            LogUtils.i(TAG, "display rotation changed " +
                    "from: " + mDisplayRotation + ", to: " + rotation);
            mDisplayRotation = rotation;

            // The new rotation is kept even when the mode is off, so later touch comparisons use
            // the right value.
            if (!isNoButtonOneSlices()) {
                return;
            }

            mHandler.removeCallbacks(mResetStateTask);
            // A switch-app rotation moves to SWITCH_APP_ROTATED only if the display ended in a
            // rotation other than the one recorded when the switch started; otherwise the gesture
            // is force-reset.
            if (mStartAppSource == StartAppSource.SWITCH_APP) {
                LogUtils.i(TAG, "switch app startRotation: " + mFixedRotationStartedRotation +
                        ", curRotation: " + mDisplayRotation);
                if (mDisplayRotation != mFixedRotationStartedRotation) {
                    mFixedRotationTargetRotation = mDisplayRotation;
                    updateGestureState(DoubleGestureState.SWITCH_APP_ROTATED);
                } else {
                    resetDoubleGesture();
                }
                // The source is consumed here, so a second rotation in the same switch goes
                // through the state branches below instead.
                mStartAppSource = StartAppSource.NONE;
            } else if (mState == DoubleGestureState.LANDSCAPE_APP_OPENING) {
                int targetRotation = mFixedRotationTargetRotation;
                LogUtils.d(TAG, "onDisplayChanged - targetRotation: " + targetRotation +
                        ", curRotation: " + mDisplayRotation);
                // The launch completes only when the display reaches the landscape rotation
                // planned in onStartAppAnimStart; any other rotation means the launch went
                // elsewhere, and the gesture resets.
                if (targetRotation == mDisplayRotation) {
                    updateGestureState(DoubleGestureState.LANDSCAPE_APP_OPENED);
                } else {
                    resetDoubleGesture();
                }
            } else if (mState == DoubleGestureState.LANDSCAPE_APP_OPENED) {
                int targetRotation = mFixedRotationTargetRotation;
                // Once opened, any further rotation away from the target ends the gesture.
                if (mDisplayRotation != targetRotation) {
                    LogUtils.i(TAG, "display rotation changed, reset double gesture");
                    resetDoubleGesture();
                }
            }
        }
    }

    /**
     * Entered on the display reaching the app's landscape rotation. It sets regions in the new
     * rotation with the bottom edge plus one side, disables one bar, and starts the timeout. A
     * target other than 90 or 270 resets. The two flags of disableGestureBar are left and right,
     * as the local names in handleStateSwitchAppRotated show.
     */
    private void handleStateLandscapeAppOpened() {
        LogUtils.d(TAG, "handle landscape app opened - from: " +
                mFixedRotationStartedRotation + " -> " + mFixedRotationTargetRotation);

        switch (mFixedRotationTargetRotation) {
            case Surface.ROTATION_90: {
                mRegionsController.setupTouchableRegions(
                        mFixedRotationTargetRotation,
                        TouchableSide.BOTTOM,
                        TouchableSide.RIGHT
                );
                // At ROTATION_90 the right side is the extra region, and the right bar flag is the
                // one set.
                mBarsController.disableGestureBar(false, true);
                startDoubleGestureCountDown();
                break;
            }
            case Surface.ROTATION_270: {
                mRegionsController.setupTouchableRegions(
                        mFixedRotationTargetRotation,
                        TouchableSide.BOTTOM,
                        TouchableSide.LEFT
                );
                mBarsController.disableGestureBar(true, false);
                startDoubleGestureCountDown();
                break;
            }
            default: {
                resetDoubleGesture();
                break;
            }
        }
    }

    /**
     * Runs before the display has rotated, so the regions are laid out in the starting rotation
     * (mFixedRotationStartedRotation), with the side mirrored from the opened state. A target of
     * 90 uses LEFT here and RIGHT once opened. No countdown starts here; the OPENED transition or
     * a recents-animation finish starts it.
     */
    private void handleStateLandscapeAppOpening() {
        LogUtils.d(TAG, "handle landscape app opening - from: " +
                mFixedRotationStartedRotation + " -> " + mFixedRotationTargetRotation);

        switch (mFixedRotationTargetRotation) {
            case Surface.ROTATION_90: {
                mRegionsController.setupTouchableRegions(
                        mFixedRotationStartedRotation,
                        TouchableSide.BOTTOM,
                        TouchableSide.LEFT
                );
                mBarsController.disableGestureBar(true, false);
                break;
            }
            case Surface.ROTATION_270: {
                mRegionsController.setupTouchableRegions(
                        mFixedRotationStartedRotation,
                        TouchableSide.BOTTOM,
                        TouchableSide.RIGHT
                );
                mBarsController.disableGestureBar(false, true);
                break;
            }
            default: {
                resetDoubleGesture();
                break;
            }
        }
    }

    /**
     * Restores both gesture bars and clears all extra regions; every path to RESET, including the
     * timeout, ends here.
     */
    private void handleStateReset() {
        mBarsController.enableGestureBars();
        mRegionsController.reset();
        mIsFixedRotationAppStarting = false;
    }

    /**
     * Picks the extra side from the start and target rotations. 0 to 90 gives RIGHT, 0 to 270
     * gives LEFT, 90 to 0 gives LEFT and 270 to 0 gives RIGHT. Any other pair, such as 90 to 270,
     * leaves otherSide null and resets the gesture.
     */
    private void handleStateSwitchAppRotated() {
        LogUtils.d(TAG, "handle switch app - from: " +
                mFixedRotationStartedRotation + " -> " + mFixedRotationTargetRotation);
        boolean disableLeftBottomIcon = false;
        boolean disableRightBottomIcon = false;
        TouchableSide otherSide = null;
        switch (mFixedRotationStartedRotation) {
            case Surface.ROTATION_0: {
                if (mFixedRotationTargetRotation == Surface.ROTATION_90) {
                    disableRightBottomIcon = true;
                    otherSide = TouchableSide.RIGHT;
                } else if (mFixedRotationTargetRotation == Surface.ROTATION_270) {
                    disableLeftBottomIcon = true;
                    otherSide = TouchableSide.LEFT;
                }
                break;
            }
            case Surface.ROTATION_90: {
                if (mFixedRotationTargetRotation == Surface.ROTATION_0) {
                    disableLeftBottomIcon = true;
                    otherSide = TouchableSide.LEFT;
                }
                break;
            }
            case Surface.ROTATION_270: {
                if (mFixedRotationTargetRotation == Surface.ROTATION_0) {
                    disableRightBottomIcon = true;
                    otherSide = TouchableSide.RIGHT;
                }
                break;
            }
        }
        // should remove mResetSwitchAppPendingRotationTask
        mHandler.removeCallbacks(mResetSwitchAppPendingRotationTask);
        // The pending rotation task runs at once instead of waiting for its delay, so
        // mSwitchAppPendingRotation returns to -1 as soon as the rotation is handled.
        mResetSwitchAppPendingRotationTask.run();
        // Each pair that sets one flag also sets otherSide, so this takes the region branch
        // exactly when a side was chosen.
        if (disableLeftBottomIcon != disableRightBottomIcon ||
                disableLeftBottomIcon || otherSide != null) {
            mRegionsController.setupTouchableRegions(
                    mFixedRotationTargetRotation,
                    TouchableSide.BOTTOM,
                    otherSide
            );
            mBarsController.disableGestureBar(disableLeftBottomIcon, disableRightBottomIcon);
            startDoubleGestureCountDown();
        } else {
            LogUtils.w(TAG, "switch-app reset double gesture");
            resetDoubleGesture();
        }
    }

    /**
     * Handles the end of the recents animation. The payload must be a RecentsAnimFinishInfo, and
     * toRecents says whether the user landed in recents rather than in an app.
     */
    private void onRecentsAnimFinish(Object data) {
        RecentsAnimFinishInfo info = (RecentsAnimFinishInfo) data;
        int displayRotation = mDisplayHelper.getDisplayRotaion();
        LogUtils.d(TAG, "handleRecentsAnimFinish - toRecents: " + info.toRecents +
                ", startAppSource: " + mStartAppSource +
                ", isFixedRotationAppStarting: " + mIsFixedRotationAppStarting +
                ", curState: " + mState + ", rotation: " + displayRotation);
        // During a switch that has not rotated yet, the current rotation becomes the baseline that
        // onDisplayChanged compares against. A switch that already rotated just restarts its
        // timeout.
        if (mStartAppSource == StartAppSource.SWITCH_APP) {
            if (mState == DoubleGestureState.SWITCH_APP_ROTATED) {
                startDoubleGestureCountDown();
            } else {
                mFixedRotationStartedRotation = displayRotation;
            }
        } else if (mState == DoubleGestureState.LANDSCAPE_APP_OPENING) {
            // Going to recents during an opening landscape launch ends the gesture; otherwise the
            // state waits for the display rotation.
            if (info.toRecents) {
                updateGestureState(DoubleGestureState.RESET);
            }
        } else if (mState == DoubleGestureState.LANDSCAPE_APP_OPENED) {
            if (info.toRecents) {
                updateGestureState(DoubleGestureState.RESET);
            } else {
                startDoubleGestureCountDown();
            }
        } else if (mState == DoubleGestureState.SWITCH_APP_ROTATED) {
            if (info.toRecents) {
                updateGestureState(DoubleGestureState.RESET);
            } else {
                startDoubleGestureCountDown();
            }
        }
    }

    @Override
    public void onForegroundActivityChanged(String curActivityName, String preActivityPkg) {
    }

    /**
     * Only the two landscape rotations count; ROTATION_0 and ROTATION_180 do not.
     */
    private static final boolean isLandscapeApp(final int activityRotation) {
        return activityRotation == Surface.ROTATION_90 ||
                activityRotation == Surface.ROTATION_270;
    }

    /**
     * Gate used by onEvent, onDisplayChanged, onTaskAppeared and the constructor; every event is
     * ignored outside this mode.
     */
    private boolean isNoButtonOneSlices() {
        return mSysUINavigationMode.getMode() == SysUINavigationMode.Mode.NO_BUTTON_ONE_SLICES;
    }

    /**
     * Leaving the one-slice mode unregisters the process observer and force-resets any active
     * gesture. Entering it registers the observer again.
     */
    public void onNavigationModeChanged(SysUINavigationMode.Mode newMode) {
        LogUtils.i(TAG, "navigation mode changed to: " + newMode);

        if (!isNoButtonOneSlices()) {
            VivoProcessObserverHelper.getInstance().removeProcessObserverCallback(this);
            resetDoubleGesture();
        } else {
            VivoProcessObserverHelper.getInstance().addProcessObserverCallback(this);
        }
    }

    /**
     * The payload is a boolean saying whether the launcher was moved to the top; if it was,
     * nothing changes. Otherwise a pending landscape launch disables the bar on its target side
     * and restarts the timeout, and any other case resets.
     */
    private void onLauncherTransitionFinish(Object data) {
        boolean moveLauncherTop = (boolean) data;
        LogUtils.d(TAG, "onLauncherTransitionFinish - moveLauncherTop: " + moveLauncherTop);
        if (moveLauncherTop) {
            return;
        }
        // Only set by onStartAppAnimStart for a shortcut launch into a different landscape
        // rotation, and cleared by handleStateReset.
        if (mIsFixedRotationAppStarting) {
            LogUtils.d(TAG, "onLauncherTransitionFinish - from: " +
                    mFixedRotationStartedRotation + " -> " + mFixedRotationTargetRotation);
            switch (mFixedRotationTargetRotation) {
                case Surface.ROTATION_90: {
                    mBarsController.disableGestureBar(false, true);
                    startDoubleGestureCountDown("onLauncherTransitionFinish");
                    break;
                }
                case Surface.ROTATION_270: {
                    mBarsController.disableGestureBar(true, false);
                    startDoubleGestureCountDown("onLauncherTransitionFinish");
                    break;
                }
                default: {
                    resetGestureForReason("onLauncherTransitionFinish-fixedRotationTargetRotation： " +  mFixedRotationTargetRotation);
                    break;
                }
            }
        } else {
            resetGestureForReason("onLauncherTransitionFinish");
        }
    }

    /**
     * Records where the next launch comes from; the payload must be a StartAppSource. The later
     * animation and display events read this value to choose their branch.
     */
    private void onStartApp(Object data) {
        mStartAppSource = (StartAppSource) data;
        LogUtils.d(TAG, "onStartApp - source: " + mStartAppSource);
    }

    /**
     * Takes the current rotation as the start rotation, then inspects the opening targets. Only a
     * launcher shortcut click whose activity rotation is landscape and differs from the current
     * rotation enters LANDSCAPE_APP_OPENING. Example: display 0, activity 90 sets the target to 90
     * and opens; display 90, activity 90 sets the target to -1 and resets.
     */
    private void onStartAppAnimStart(Object data) {
        mFixedRotationStartedRotation = mDisplayHelper.getDisplayRotaion();
        StartedAppInfo info =
                RemoteAnimationTargetUtils.getStartedAppInfo((RemoteAnimationTarget[]) data);
        if (info == null) {
            LogUtils.d(TAG, "onStartAppAnimStart - none started app info");
            mIsFixedRotationAppStarting = false;
        } else {
            mIsFixedRotationAppStarting = false;
            int activityRotation = info.activityRotation;
            LogUtils.d(TAG, "onStartAppAnimStart - activityRotation: " +
                    activityRotation + ", state: " + mState);
            if (mStartAppSource == StartAppSource.LAUNCHER_SHORTCUT_CLICK) {
                if (isLandscapeApp(activityRotation) &&
                        mFixedRotationStartedRotation != activityRotation) {
                    mFixedRotationTargetRotation = activityRotation;
                    mIsFixedRotationAppStarting = true;
                    updateGestureState(DoubleGestureState.LANDSCAPE_APP_OPENING);
                } else {
                    mFixedRotationTargetRotation = -1;
                }
            } else if (mStartAppSource == StartAppSource.TASK_VIEW_CLICK){
                mIsFixedRotationAppStarting = false;
            }
        }
        // Every launch that is not a fixed-rotation landscape launch resets the gesture, including
        // when no app info could be read.
        if (!mIsFixedRotationAppStarting) {
            updateGestureState(DoubleGestureState.RESET);
        }
    }

    /**
     * Only a RemoteAnimationTarget payload during a switch-app launch matters. Its activity
     * rotation becomes the pending rotation that shouldIgnoreSwipeAction checks.
     */
    private void onTaskAppeared(Object data) {
        if (!isNoButtonOneSlices()) {
            return;
        } else {
            if (data instanceof RemoteAnimationTarget) {
                RemoteAnimationTarget target = (RemoteAnimationTarget) data;
                int activityRotation = RemoteAnimationTargetUtils.getActivityRotation(target);
                LogUtils.d(TAG, "onTaskAppeared - activityRotation: " +
                        activityRotation + ", state: " + mState);
                if (mStartAppSource == StartAppSource.SWITCH_APP) {
                    mSwitchAppPendingRotation = activityRotation;
                    // reset the pending rotation if nothing consumes it in time
                    mHandler.removeCallbacks(mResetSwitchAppPendingRotationTask);
                    // Each new task restarts the 3000 ms expiry, so only the latest pending
                    // rotation survives.
                    mHandler.postDelayed(mResetSwitchAppPendingRotationTask, DOUBLE_GESTURE_TIMEOUT * 3 / 2);
                }
            }
        }
    }

    /**
     * Single entry point for launch and transition events. Events are dropped outside the
     * one-slice mode, and the no-animation strategy resets the gesture before any dispatch. Each
     * payload type depends on the event, and the handlers cast it without checks.
     */
    public final void onEvent(DoubleGestureEvent event, Object data) {
        if (!isNoButtonOneSlices()) {
            return;
        }
        if (BackHomeAnimationHelper.getInstance(mAppContext).isNoAnimationStrategy()) {
            resetGestureForReason("NoAnimationStrategy");
            return;
        }

        LogUtils.i(TAG, "onEvent - event: " + event + (data != null ? ", arg: " + data : ""));
        switch (event) {
            case START_APP: {
                onStartApp(data);
                break;
            }
            case START_APP_ANIM_START: {
                onStartAppAnimStart(data);
                break;
            }
            case RECENTS_ANIM_FINISH: {
                onRecentsAnimFinish(data);
                break;
            }
            case APP_TO_APP_ANIMATION_START: {
                setAppToAppAnimationRunning(true);
                break;
            }
            case APP_TO_APP_ANIMATION_END: {
                setAppToAppAnimationRunning(false);
                break;
            }
            case TASK_APPEARED: {
                onTaskAppeared(data);
                break;
            }
            case LAUNCHER_TRANSITION_FINISH: {
                onLauncherTransitionFinish(data);
                break;
            }
        }
    }

    /**
     * Forced reset: handleStateReset runs even if the state is already RESET, so bars and regions
     * are always restored.
     */
    private void resetDoubleGesture() {
        mHandler.removeCallbacks(mResetStateTask);
        setState(DoubleGestureState.RESET, true);
    }

    /**
     * Unforced reset: when the state is already RESET only the timeout is cancelled and
     * handleStateReset is not run again.
     */
    public void resetGestureForReason(String reason) {
        LogUtils.d(TAG, "reset double gesture for " + reason);
        mHandler.removeCallbacks(mResetStateTask);
        updateGestureState(DoubleGestureState.RESET);
    }

    private void resetTouchRotation() {
        mTouchRotation = -1;
    }

    private void setAppToAppAnimationRunning(boolean running) {
        mIsAppToAppAnimationRunning = running;
    }

    /**
     * Central state setter. Without force, setting the current state again runs no handler; for
     * OPENED and SWITCH_APP_ROTATED it only restarts the timeout. With force the handler runs even
     * for an unchanged state, which forced resets and the timeout rely on.
     */
    private void setState(DoubleGestureState state, boolean force) {
        LogUtils.i(TAG, "setState - " + mState + " -> " + state + ", force: " + force);
        if (!force && state == mState) {
            if (mState == DoubleGestureState.LANDSCAPE_APP_OPENED ||
                    mState == DoubleGestureState.SWITCH_APP_ROTATED) {
                startDoubleGestureCountDown();
            }
            return;
        }
        // The state is stored before the handler runs, because handlers may call
        // resetDoubleGesture, which replaces it with RESET.
        mState = state;
        switch (state) {
            case LANDSCAPE_APP_OPENING: {
                handleStateLandscapeAppOpening();
                break;
            }
            case LANDSCAPE_APP_OPENED: {
                handleStateLandscapeAppOpened();
                break;
            }
            case SWITCH_APP_ROTATED: {
                handleStateSwitchAppRotated();
                break;
            }
            case RESET:
            default: {
                handleStateReset();
                break;
            }
        }
    }

    private void startDoubleGestureCountDown() {
        startDoubleGestureCountDown("normal");
    }

    /**
     * Any earlier timeout is removed first, so at most one reset is queued and the two seconds
     * count from the latest call.
     */
    private void startDoubleGestureCountDown(String reason) {
        LogUtils.i(TAG, "start double gesture countdown - caller: " + reason);
        mHandler.removeCallbacks(mResetStateTask);
        mHandler.postDelayed(mResetStateTask, DOUBLE_GESTURE_TIMEOUT);
    }

    private void updateGestureState(DoubleGestureState state) {
        setState(state, false);
    }

    /**
     * While a switch-app rotation is pending, swipes are ignored until the state is
     * SWITCH_APP_ROTATED and the display has reached the pending rotation. With no pending
     * rotation (-1) or another start source, nothing is ignored.
     */
    @Override
    public boolean shouldIgnoreSwipeAction(MotionEvent event) {
        LogUtils.d(TAG, "shouldIgnoreSwipeAction - mStartAppSource: " + mStartAppSource + ", switchAppPendingRotation: " + mSwitchAppPendingRotation + ", state: " + mState);
        if (mStartAppSource == StartAppSource.SWITCH_APP) {
            if (mSwitchAppPendingRotation != -1) {
                if (mState != DoubleGestureState.SWITCH_APP_ROTATED) {
                    return true;
                } else if (mSwitchAppPendingRotation != mDisplayRotation) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A one-swipe action needs an active, non-reset state and a touch in a region of another
     * rotation.
     */
    public boolean shouldOneSwipe() {
        LogUtils.d(TAG, "shouldOneSwipe - state: " + mState + ", touchRotation: " +
                mTouchRotation + ", curRotation: " + mDisplayRotation);
        if (mState == null || mState == DoubleGestureState.RESET) {
            return false;
        }
        return shouldTransform();
    }

    /**
     * mTouchRotation is -1 after a reset; it starts at 0, the same value as ROTATION_0.
     */
    public boolean shouldTransform() {
        return mTouchRotation != -1 && mTouchRotation != mDisplayRotation;
    }

    /**
     * Rewrites bounds in place from the display rotation to the touch rotation, using the stored
     * short and long screen sides; it does nothing when no transform applies.
     */
    public void transformBounds(RectF bounds) {
        if (mTouchRotation != -1 && mTouchRotation != mDisplayRotation) {
            DoubleGestureUtils.transformBounds(bounds, mTouchRotation, mDisplayRotation,
                    mScreenSize.x, mScreenSize.y);
        }
    }

    /**
     * The inverse case: with the feature on but no transform active, portrait-shaped bounds at a
     * landscape display rotation become landscape. Example: a 100-wide, 200-tall rect at
     * ROTATION_90 is converted, while a wider one is returned unchanged.
     */
    public RectF transformBoundsForNotDoubleGesture(RectF bounds) {
        int realWidth = VivoDisplayHelper.get(mAppContext).getRealSize().x;
        int realHeight = VivoDisplayHelper.get(mAppContext).getRealSize().y;
        RectF retRect = bounds;
        if (!DoubleGestureFeatureOption.ENABLED) {
            return retRect;
        }
        // double gesture is not running on the current rotation.
        if (!shouldTransform()) {
            if (mDisplayRotation == Surface.ROTATION_270 && retRect.width() < retRect.height()) {
                // if system screen rotation is right
                retRect = OrientationHandler.transformBoundsFromP2L(Surface.ROTATION_270, retRect, realWidth, realHeight);
            }
            if (mDisplayRotation == Surface.ROTATION_90 && retRect.width() < retRect.height()) {
                // if system screen rotation is left
                retRect = OrientationHandler.transformBoundsFromP2L(Surface.ROTATION_90, retRect, realWidth, realHeight);
            }
        }
        return retRect;
    }

    /**
     * Maps bounds into the touch rotation's frame. For a portrait display with a landscape touch
     * rotation, it passes the real size with height first. For a landscape display, it maps only
     * bounds that are wider than tall back to portrait.
     */
    public RectF transformBoundsForTouchRotation(RectF bounds) {
        RectF retRect = bounds;
        if (!DoubleGestureFeatureOption.ENABLED || !shouldTransform()) {
            return retRect;
        }
        int realWidth = VivoDisplayHelper.get(mAppContext).getRealSize().x;
        int realHeight = VivoDisplayHelper.get(mAppContext).getRealSize().y;
        if (mDisplayRotation == Surface.ROTATION_0 && mTouchRotation == Surface.ROTATION_90) {
            // if system screen rotation is portrait but, app is landscape[screenSize is portrait]
            retRect = OrientationHandler.transformBoundsFromP2L(Surface.ROTATION_90, bounds, realHeight, realWidth);
        } else if (mDisplayRotation == Surface.ROTATION_0 && mTouchRotation == Surface.ROTATION_270) {
            // if system screen rotation is portrait but, app is landscape[screenSize is portrait]
            retRect = OrientationHandler.transformBoundsFromP2L(Surface.ROTATION_270, bounds, realHeight, realWidth);
        } else if (mDisplayRotation == Surface.ROTATION_90) {
            // if system screen rotation is left
            // if bounds are landscape
            if (bounds.width() > bounds.height()) {
                retRect = OrientationHandler.transformBoundsFromL2P(Surface.ROTATION_90, bounds, realHeight, realWidth);
            }
        } else if (mDisplayRotation == Surface.ROTATION_270) {
            // if system screen rotation is right
            // if bounds are landscape
            if (bounds.width() > bounds.height()) {
                retRect = OrientationHandler.transformBoundsFromL2P(Surface.ROTATION_270, bounds, realHeight, realWidth);
            }
        }
        return retRect;
    }

    /**
     * The result is always the shared mTmpRect, so it is overwritten by the next call; when no
     * transform applies it holds a copy of the input bounds.
     */
    public RectF transformCurrentAppBounds(RectF bounds) {
        mTmpRect.set(bounds);
        if (!DoubleGestureFeatureOption.ENABLED || !shouldTransform()) {
            return mTmpRect;
        }
        int realWidth = VivoDisplayHelper.get(mAppContext).getRealSize().x;
        int realHeight = VivoDisplayHelper.get(mAppContext).getRealSize().y;
        if (mDisplayRotation == Surface.ROTATION_0 && mTouchRotation == Surface.ROTATION_90) {
            // if system screen rotation is portrait but, app is landscape[screenSize is portrait]
            mTmpRect.set(OrientationHandler.transformBoundsFromL2P(Surface.ROTATION_90, bounds, realWidth, realHeight));
        } else if (mDisplayRotation == Surface.ROTATION_0 && mTouchRotation == Surface.ROTATION_270) {
            // if system screen rotation is portrait but, app is landscape[screenSize is portrait]
            mTmpRect.set(OrientationHandler.transformBoundsFromL2P(Surface.ROTATION_270, bounds, realWidth, realHeight));
        } else if (mDisplayRotation == Surface.ROTATION_90) {
            // if system screen rotation is left
            mTmpRect.set(OrientationHandler.transformBoundsFromP2L(Surface.ROTATION_90, bounds, realWidth, realHeight));
        } else if (mDisplayRotation == Surface.ROTATION_270) {
            // if system screen rotation is right
            mTmpRect.set(OrientationHandler.transformBoundsFromP2L(Surface.ROTATION_270, bounds, realWidth, realHeight));
        }
        return mTmpRect;
    }

    /**
     * Returns the same instance it received; for a portrait display the helpers are called with
     * rotation 0 and the real size in width, height order.
     */
    public MotionEvent transformMotionEvent(MotionEvent event) {
        if (!DoubleGestureFeatureOption.ENABLED || !shouldTransform()) {
            return event;
        }
        int realWidth = VivoDisplayHelper.get(mAppContext).getRealSize().x;
        int realHeight = VivoDisplayHelper.get(mAppContext).getRealSize().y;
        if (mDisplayRotation == Surface.ROTATION_0 && mTouchRotation == Surface.ROTATION_90) {
            // if system screen rotation is portrait but, app is landscape[screenSize is portrait]
            OrientationHandler.transformMotionEventFromP2L90(event, 0, realWidth, realHeight);
        } else if (mDisplayRotation == Surface.ROTATION_0 && mTouchRotation == Surface.ROTATION_270) {
            // if system screen rotation is portrait but, app is landscape[screenSize is portrait]
            OrientationHandler.transformMotionEventFromP2L270(event, 0, realWidth, realHeight);
        } else if (mDisplayRotation == Surface.ROTATION_90) {
            // if system screen rotation is left
            OrientationHandler.transformMotionEventFromL2P(event, Surface.ROTATION_90, realHeight, realWidth);
        } else if (mDisplayRotation == Surface.ROTATION_270) {
            // if system screen rotation is right
            OrientationHandler.transformMotionEventFromL2P(event, Surface.ROTATION_270, realHeight, realWidth);
        }
        return event;
    }

    /**
     * Always delegates, even with no touch rotation recorded; the utility receives -1 in that
     * case.
     */
    public void transformTargetBounds(RectF bounds) {
        DoubleGestureUtils.transformTargetBounds(bounds, mDisplayRotation, mTouchRotation,
                mScreenSize.x, mScreenSize.y);
    }

    /**
     * Lazily created singleton; volatile together with the check inside the lock makes concurrent
     * first calls build only one instance.
     */
    private static volatile DoubleGestureManager sInstance = null;

    public static DoubleGestureManager getInstance() {
        if (sInstance == null) {
            synchronized (DoubleGestureManager.class) {
                if (sInstance == null) {
                    sInstance = new DoubleGestureManager();
                }
            }
        }
        return sInstance;
    }

    private DoubleGestureRegionController mRegionsController;
    private DoubleGestureBarsController mBarsController;
    /**
     * Filled by onDisplayChanged as (short side, long side) and handed to the region controller at
     * construction.
     */
    private Point mScreenSize = new Point();
    private Handler mHandler;
    private VivoDisplayHelper mDisplayHelper;
    private int mDisplayRotation = Surface.ROTATION_0;
    private Context mAppContext;
    private boolean mIsAppToAppAnimationRunning;
    private String mForegroundActivityName;
    /**
     * Null until the first state change; canTriggerSwipeAction and shouldOneSwipe treat null like
     * RESET.
     */
    private DoubleGestureState mState;
    /**
     * The display rotation when a launch animation started, or the switch baseline set when the
     * recents animation finishes.
     */
    private int mFixedRotationStartedRotation;
    private int mFixedRotationTargetRotation;
    private boolean mIsFixedRotationAppStarting;
    /**
     * Forced so the reset handler runs even if the state already changed to RESET.
     */
    private Runnable mResetStateTask = () -> {
        LogUtils.i(TAG, "double gesture timeout");
        setState(DoubleGestureState.RESET, true);
    };
    private SysUINavigationMode mSysUINavigationMode;
    private StartAppSource mStartAppSource = StartAppSource.NONE;
    /**
     * Activity rotation from the latest switch-app task, or -1 when none is pending.
     */
    private int mSwitchAppPendingRotation = -1;
    private Runnable mResetSwitchAppPendingRotationTask = () -> {
        LogUtils.i(TAG, "reset pending rotation");
        mSwitchAppPendingRotation = -1;
    };
    /**
     * Rotation of the region hit on the last touch down, or -1 after a reset.
     */
    private int mTouchRotation;
    private RectF mTmpRect = new RectF();

    /**
     * Created once through getInstance. The handler uses the main looper, so the timeout tasks and
     * the state changes they cause run on the main thread.
     */
    private DoubleGestureManager() {
        mAppContext = LauncherApplication.getInstance();
        mHandler = new Handler(Looper.getMainLooper());
        mSysUINavigationMode = SysUINavigationMode.INSTANCE.get(mAppContext);
        // Registering here makes the navigation layer call canTriggerSwipeAction and
        // shouldIgnoreSwipeAction from the start.
        mSysUINavigationMode.setMultiTouchRegion(this);
        mDisplayHelper = VivoDisplayHelper.get(mAppContext);
        mBarsController = new DoubleGestureBarsController();
        // The region controller receives the bottom gesture size from resources and the
        // mScreenSize point that onDisplayChanged later sets.
        mRegionsController = new DoubleGestureRegionController(
                ResourceUtils.getVivoNavBarBottomGestureSize(mAppContext), mScreenSize);
        if (!isNoButtonOneSlices()) {
            VivoProcessObserverHelper.getInstance().addProcessObserverCallback(this);
        }
    }
}

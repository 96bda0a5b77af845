/*
 * Turns double-gesture events into target DoubleGestureState values for a single callback.
 * START_APP records the source and the current display rotation. START_APP_ANIM_START reads the
 * started activity's rotation and decides whether a fixed-rotation start is pending. Later finish,
 * tap and recents events resolve that pending start into a target state and then clear the source
 * and the flag. The current state is read from the gesture manager, not stored here, and the
 * app-to-app animation flag only affects recents-finish handling.
 */
package com.android.quickstep.vivo.doublegesture.manager;

import static android.view.Surface.ROTATION_270;
import static android.view.Surface.ROTATION_90;
import static com.android.quickstep.vivo.doublegesture.bean.DoubleGestureState.LANDSCAPE_APP_OPENED;
import static com.android.quickstep.vivo.doublegesture.bean.DoubleGestureState.LANDSCAPE_APP_OPENING;
import static com.android.quickstep.vivo.doublegesture.bean.DoubleGestureState.RESET;
import static com.android.quickstep.vivo.doublegesture.bean.DoubleGestureState.SWITCH_APP_ROTATED;
import static com.android.quickstep.vivo.doublegesture.bean.StartAppSource.LAUNCHER_SHORTCUT_CLICK;
import static com.android.quickstep.vivo.doublegesture.bean.StartAppSource.NONE;
import static com.android.quickstep.vivo.doublegesture.bean.StartAppSource.SWITCH_APP;

import android.view.RemoteAnimationTarget;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.doublegesture.DoubleGestureManager;
import com.android.quickstep.vivo.doublegesture.bean.DoubleGestureEvent;
import com.android.quickstep.vivo.doublegesture.bean.DoubleGestureState;
import com.android.quickstep.vivo.doublegesture.bean.RecentsAnimFinishInfo;
import com.android.quickstep.vivo.doublegesture.bean.StartAppSource;
import com.android.quickstep.vivo.doublegesture.bean.StartedAppInfo;
import com.android.quickstep.vivo.doublegesture.util.RemoteAnimationTargetUtils;

public class DoubleGestureStateManager {
    private static final String TAG = "DG.DoubleGestureStateManager";
    private IStateCallback mStateCallback;
    private DoubleGestureManager mGestureManager;
    private VivoDisplayHelper mDisplayHelper;
    /**
     * Set and cleared only by the APP_TO_APP_ANIMATION start and end events; reset leaves it
     * alone.
     */
    private boolean mIsAppToAppAnimationRunning;
    private StartAppSource mStartAppSource = NONE;

    /**
     * True from a start animation that needs a rotation change until the event that resolves it;
     * the switch, task-launch and launcher-transition handlers ignore their event while it is
     * false.
     */
    private boolean mIsFixedRotationAppStarting;
    /**
     * Display rotation captured at START_APP and compared with the activity rotation to detect a
     * change.
     */
    private int mFixedRotationStartedRotation;
    /**
     * Rotation the starting activity wants. It becomes -1 after a shortcut start that is not
     * landscape or does not rotate; in other cases it keeps the last value.
     */
    private int mFixedRotationTargetRotation;

    public DoubleGestureStateManager(DoubleGestureManager doubleGestureManager, VivoDisplayHelper displayHelper) {
        mGestureManager = doubleGestureManager;
        mDisplayHelper = displayHelper;
    }

    /**
     * With no callback set, a state change is only logged.
     */
    private void dispatchStateChanged(DoubleGestureState state) {
        LogUtils.d(TAG, "dispatchStateChanged - state: " + state);
        if (mStateCallback != null) {
            mStateCallback.onStateChanged(state);
        }
    }

    /**
     * A tap always dispatches RESET and clears the pending start, whatever was in progress.
     */
    private void handleGestureTap() {
        LogUtils.d(TAG, "handleGestureTap -  startAppSource: " + mStartAppSource
                + ", isFixedRotationAppStarting: " + mIsFixedRotationAppStarting);
        DoubleGestureState targetState = RESET;
        dispatchStateChanged(targetState);
        reset();
    }

    /**
     * args must be a non-null Boolean cancel flag. Nothing happens unless a start is pending; an
     * uncancelled shortcut start into rotation 90 or 270 gives LANDSCAPE_APP_OPENED, and anything
     * else gives RESET.
     */
    private void handleLauncherTransitionFinish(Object args) {
        boolean cancelled = (boolean) args;
        LogUtils.d(TAG, "handleLauncherTransitionFinish - isFixedRotationAppStarting: "
                + mIsFixedRotationAppStarting);
        if (!mIsFixedRotationAppStarting) {
            return;
        }
        DoubleGestureState targetState = RESET;
        if (!cancelled && mStartAppSource == LAUNCHER_SHORTCUT_CLICK && isLandscapeApp(mFixedRotationTargetRotation)) {
            targetState = LANDSCAPE_APP_OPENED;
        }
        dispatchStateChanged(targetState);
        reset();
    }

    private void handleRecentsAnimFinish(
            Object args) {
        RecentsAnimFinishInfo info = (RecentsAnimFinishInfo) args;
        DoubleGestureState curState = mGestureManager.getGestureState();
        LogUtils.d(TAG, "handleRecentsAnimFinish"
                + " - toRecents: " + info.toRecents
                + ", startAppSource: " + mStartAppSource
                + ", isFixedRotationAppStarting: " + mIsFixedRotationAppStarting
                + ", curState: " + curState);
        // While an app-to-app animation runs over an opened landscape app, the finish is ignored
        // and the pending start is kept.
        if (mIsAppToAppAnimationRunning && curState == LANDSCAPE_APP_OPENED) {
            return;
        }

        // Going to recents always resets. Otherwise an opened-landscape or rotated-switch state is
        // kept, a pending shortcut start into landscape becomes opened, and any other case resets.
        DoubleGestureState targetState = RESET;
        if (!info.toRecents) {
            if (curState == LANDSCAPE_APP_OPENED) {
                targetState = LANDSCAPE_APP_OPENED;
            } else if ((curState == SWITCH_APP_ROTATED)) {
                targetState = SWITCH_APP_ROTATED;
            } else if (mIsFixedRotationAppStarting
                    && mStartAppSource == LAUNCHER_SHORTCUT_CLICK
                    && isLandscapeApp(mFixedRotationTargetRotation)) {
                targetState = LANDSCAPE_APP_OPENED;
            }
        }
        dispatchStateChanged(targetState);
        reset();
    }

    /**
     * Overwrites the earlier source and rotation snapshot; the pending flag is left for the
     * anim-start event to set.
     */
    private void handleStartApp(Object args) {
        StartAppSource source = (StartAppSource) args;
        mStartAppSource = source;
        mFixedRotationStartedRotation = mDisplayHelper.getDisplayRotaion();
        LogUtils.d(TAG, "handleStartApp - fixedStartedRotation: " + mFixedRotationStartedRotation);
    }

    /**
     * args is the animation target array. With no started app info the pending flag is cleared and
     * RESET is sent.
     */
    private void handleStartAppAnimStart(Object args) {
        RemoteAnimationTarget[] apps = (RemoteAnimationTarget[]) args;
        StartedAppInfo startedAppInfo = RemoteAnimationTargetUtils.getStartedAppInfo(apps);
        if (startedAppInfo == null) {
            LogUtils.d(TAG, "handleStartAppAnimStart" + " - none started app info");
            mIsFixedRotationAppStarting = false;
        } else {
            final int activityRotation = startedAppInfo.activityRotation;
            LogUtils.d(TAG, "handleStartAppAnimStart"
                    + " - activityRotation: " + activityRotation);

            final DoubleGestureState targetState;
            mIsFixedRotationAppStarting = false;
            // Example: a shortcut start from rotation 0 into an activity at rotation 1 (90) stores
            // target 1, marks the start pending and sends LANDSCAPE_APP_OPENING. An activity at
            // rotation 0 sets the target to -1 and falls through to RESET.
            if (mStartAppSource == LAUNCHER_SHORTCUT_CLICK) {
                if (isLandscapeApp(activityRotation)
                        && mFixedRotationStartedRotation != activityRotation) {
                    mFixedRotationTargetRotation = activityRotation;
                    mIsFixedRotationAppStarting = true;
                    targetState = LANDSCAPE_APP_OPENING;
                    dispatchStateChanged(targetState);
                } else {
                    mFixedRotationTargetRotation = -1;
                }
            } else if (mStartAppSource == StartAppSource.TASK_VIEW_CLICK) {
                mIsFixedRotationAppStarting = false;
            } else if (mStartAppSource == SWITCH_APP) {
                if (mGestureManager.getGestureState() != SWITCH_APP_ROTATED) {
                    if (activityRotation != -1 && mFixedRotationStartedRotation != activityRotation) {
                        mIsFixedRotationAppStarting = true;
                        mFixedRotationTargetRotation = activityRotation;
                    } else {
                        mIsFixedRotationAppStarting = false;
                    }
                }
            } else {
                mIsFixedRotationAppStarting = false;
            }
        }

        // A start that is not pending ends here with RESET, so finish handlers that check the flag
        // ignore its later events.
        if (!mIsFixedRotationAppStarting) {
            DoubleGestureState targetState = RESET;
            dispatchStateChanged(targetState);
            reset();
        }
    }

    /**
     * A pending start resolves to SWITCH_APP_ROTATED here; with nothing pending the event is
     * dropped.
     */
    private void handleSwitchAppFinish() {
        LogUtils.d(TAG, "handleSwitchAppFinish -  startAppSource: " + mStartAppSource
                + ", isFixedRotationAppStarting: " + mIsFixedRotationAppStarting);
        if (!mIsFixedRotationAppStarting) {
            return;
        }
        DoubleGestureState targetState = SWITCH_APP_ROTATED;
        dispatchStateChanged(targetState);
        reset();
    }

    /**
     * A pending start finished from a task view click resolves to RESET; with nothing pending the
     * event is dropped.
     */
    private void handleTaskViewLaunchTaskFinish() {
        LogUtils.d(TAG, "handleTaskViewLaunchTaskFinish -  startAppSource: " + mStartAppSource
                + ", isFixedRotationAppStarting: " + mIsFixedRotationAppStarting);
        if (!mIsFixedRotationAppStarting) {
            return;
        }
        DoubleGestureState targetState = RESET;
        dispatchStateChanged(targetState);
        reset();
    }

    /**
     * Only rotations 90 and 270 count as landscape; -1 and every other value do not.
     */
    private static boolean isLandscapeApp(int activityRotation) {
        return activityRotation == ROTATION_90 || activityRotation == ROTATION_270;
    }

    /**
     * Clears the pending flag and the source but keeps both rotations and the animation flag, so
     * the getters still report the last start.
     */
    private void reset() {
        mIsFixedRotationAppStarting = false;
        mStartAppSource = NONE;
    }

    private void setAppToAppAnimationRunning(boolean running) {
        mIsAppToAppAnimationRunning = running;
    }

    public int getFixedRotationStartedRotation() {
        return mFixedRotationStartedRotation;
    }

    public int getFixedRotationTargetRotation() {
        return mFixedRotationTargetRotation;
    }

    public boolean isTransitionRunning() {
        return mIsAppToAppAnimationRunning;
    }

    /**
     * The args type depends on the event. RECENTS_ANIM_START, RECENTS_ANIM_CANCELED,
     * GESTURE_INPUT_START, GESTURE_INPUT_END and TASK_APPEARED only reach the warning log.
     */
    public void onEvent(DoubleGestureEvent event, Object args) {
        LogUtils.i(TAG, "onEvent - event: " + event + (args != null ? (", arg: " + args) : ""));
        switch (event) {
            case START_APP:
                handleStartApp(args);
                break;
            case START_APP_ANIM_START:
                handleStartAppAnimStart(args);
                break;
            case SWITCH_APP_FINISH:
                handleSwitchAppFinish();
                break;
            case TASK_LAUNCH_FINISH:
                handleTaskViewLaunchTaskFinish();
                break;
            case LAUNCHER_TRANSITION_FINISH:
                handleLauncherTransitionFinish(args);
                break;
            case RECENTS_ANIM_FINISH:
                handleRecentsAnimFinish(args);
                break;
            case GESTURE_TAP:
                handleGestureTap();
                break;
            case APP_TO_APP_ANIMATION_START:
                setAppToAppAnimationRunning(true);
                break;
            case APP_TO_APP_ANIMATION_END:
                setAppToAppAnimationRunning(false);
                break;
            default:
                LogUtils.w(TAG, "unhandle event: " + event);
        }
    }

    /**
     * Only one callback is held; a later call replaces it, and null stops dispatch.
     */
    public void setStateCallback(IStateCallback stateCallback) {
        mStateCallback = stateCallback;
    }

    public interface IStateCallback {
        void onStateChanged(DoubleGestureState targetState);
    }
}

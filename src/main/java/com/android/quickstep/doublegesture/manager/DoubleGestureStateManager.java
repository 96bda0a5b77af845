/*
 * Follows an app launch through its animations to decide whether the double-gesture mode should
 * enter a landscape or rotated state, and reports each decision through IStateCallback. onEvent
 * routes events to handlers that share the launch source, the recorded start and target rotations,
 * and two flags. START_APP records the source and the current display rotation.
 * START_APP_ANIM_START compares that rotation with the launched activity's rotation to decide
 * whether a fixed-rotation launch is under way. A later finish event then dispatches the final
 * state and calls reset, while the app-to-app animation events only toggle a flag that is read
 * when the recents animation finishes.
 */
package com.android.quickstep.doublegesture.manager;

import android.view.RemoteAnimationTarget;
import android.view.Surface;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.doublegesture.bean.DoubleGestureEvent;
import com.android.quickstep.doublegesture.bean.DoubleGestureState;
import com.android.quickstep.doublegesture.bean.RecentsAnimFinishInfo;
import com.android.quickstep.doublegesture.bean.StartAppSource;
import com.android.quickstep.doublegesture.bean.StartedAppInfo;
import com.android.quickstep.doublegesture.util.RemoteAnimationTargetUtils;

public class DoubleGestureStateManager {

    public interface IStateCallback {
        void onStateChanged(DoubleGestureState newState);
    }

    private final static String TAG = "DG.DoubleGestureStateManager";

    private VivoDisplayHelper mDisplayHelper;

    private DoubleGestureManager mGestureManager;

    /**
     * Set by START_APP and returned to NONE by reset, so a finish handler running after a reset
     * sees NONE.
     */
    private StartAppSource mStartAppSource = StartAppSource.NONE;

    private IStateCallback mStateCallback;
    /**
     * Display rotation captured at START_APP; reset leaves it unchanged, so the getter returns the
     * last launch's value.
     */
    private int mFixedRotationStartedRotation;
    /**
     * Activity rotation chosen when a rotating launch is detected, or -1 for a shortcut launch
     * that does not rotate.
     */
    private int mFixedRotationTargetRotation;
    private boolean mIsAppToAppAnimationRunning;

    /**
     * True only while a launch whose activity rotation differs from the starting rotation is in
     * progress; most finish handlers ignore their event when it is false.
     */
    private boolean mIsFixedRotationAppStarting;

    public DoubleGestureStateManager(DoubleGestureManager gestureManager,
                                     VivoDisplayHelper displayHelper) {
        mGestureManager = gestureManager;
        mDisplayHelper = displayHelper;
    }

    private void dispatchStateChanged(DoubleGestureState newState) {
        LogUtils.d(TAG, "dispatchStateChanged - state: " + newState);
        if (mStateCallback != null) {
            mStateCallback.onStateChanged(newState);
        }
    }

    private void handleGestureTap() {
        LogUtils.d(TAG, "handleGestureTap -" +
                "  startAppSource: " + mStartAppSource +
                ", isFixedRotationAppStarting: " + mIsFixedRotationAppStarting);
        dispatchStateChanged(DoubleGestureState.RESET);
        reset();
    }

    private void handleLauncherTransitionFinish(Object arg) {
        // arg must be a non-null Boolean, because the cast unboxes it.
        boolean appToAppAnimationRuning = (boolean) arg;
        LogUtils.d(TAG, "handleLauncherTransitionFinish" +
                " - isFixedRotationAppStarting: " + mIsFixedRotationAppStarting);
        if (!mIsFixedRotationAppStarting) {
            return;
        }

        DoubleGestureState newState;
        if (appToAppAnimationRuning) {
            newState = DoubleGestureState.RESET;
        } else if (mStartAppSource == StartAppSource.LAUNCHER_SHORTCUT_CLICK) {
            if (isLandscapeApp(mFixedRotationTargetRotation)) {
                newState = DoubleGestureState.LANDSCAPE_APP_OPENED;
            } else {
                newState = DoubleGestureState.RESET;
            }
        } else {
            newState = DoubleGestureState.RESET;
        }
        dispatchStateChanged(newState);
        reset();
    }

    private void handleRecentsAnimFinish(Object arg) {
        RecentsAnimFinishInfo info = (RecentsAnimFinishInfo) arg;
        DoubleGestureState curState = mGestureManager.getGestureState();
        LogUtils.d(TAG, "handleRecentsAnimFinish" +
                " - toRecents: " + info.toRecents +
                ", startAppSource: " + mStartAppSource +
                ", isFixedRotationAppStarting: " + mIsFixedRotationAppStarting +
                ", curState: " + curState);
        // While an app-to-app animation runs over an opened landscape app, the event is ignored
        // and nothing is reset, so the current state is kept.
        if (mIsAppToAppAnimationRunning && curState == DoubleGestureState.LANDSCAPE_APP_OPENED) {
            return;
        }
        DoubleGestureState newState;
        if (info.toRecents) {
            newState = DoubleGestureState.RESET;
        } else if (curState == DoubleGestureState.LANDSCAPE_APP_OPENED ||
                   curState == DoubleGestureState.SWITCH_APP_ROTATED) {
            newState = curState;
        } else if (mIsFixedRotationAppStarting &&
                   mStartAppSource == StartAppSource.LAUNCHER_SHORTCUT_CLICK &&
                   isLandscapeApp(mFixedRotationTargetRotation)) {
            newState = DoubleGestureState.LANDSCAPE_APP_OPENED;
        } else {
            newState = DoubleGestureState.RESET;
        }
        dispatchStateChanged(newState);
        reset();
    }

    private void handleStartApp(Object arg) {
        mStartAppSource = (StartAppSource) arg;
        // This display rotation at launch time is compared with the activity rotation in
        // handleStartAppAnimStart.
        mFixedRotationStartedRotation = mDisplayHelper.getDisplayRotaion();
        LogUtils.d(TAG, "handleStartApp - fixedStartedRotation: " + mFixedRotationStartedRotation);
    }

    private void handleStartAppAnimStart(Object arg) {
        RemoteAnimationTarget[] apps = (RemoteAnimationTarget[]) arg;
        StartedAppInfo appInfo = RemoteAnimationTargetUtils.getStartedAppInfo(apps);
        if (appInfo == null) {
            LogUtils.d(TAG, "handleStartAppAnimStart - none started app info");
            mIsFixedRotationAppStarting = false;
        } else {
            // Cleared first, so any branch that does not set it ends in RESET below.
            mIsFixedRotationAppStarting = false;
            int activityRotation = appInfo.activityRotation;
            LogUtils.d(TAG, "handleStartAppAnimStart - activityRotation: " + activityRotation);
            if (mStartAppSource == StartAppSource.LAUNCHER_SHORTCUT_CLICK) {
                // For example, with the display at ROTATION_0 and the activity at ROTATION_90, the
                // target becomes 90 and LANDSCAPE_APP_OPENING is sent; an activity at ROTATION_0,
                // or a display already at 90, leads to RESET.
                if (isLandscapeApp(activityRotation) && mFixedRotationStartedRotation != activityRotation) {
                    mFixedRotationTargetRotation = activityRotation;
                    mIsFixedRotationAppStarting = true;
                    dispatchStateChanged(DoubleGestureState.LANDSCAPE_APP_OPENING);
                } else {
                    mFixedRotationTargetRotation = -1;
                }
            } else if (mStartAppSource == StartAppSource.TASK_VIEW_CLICK){
                mIsFixedRotationAppStarting = false;
            } else if (mStartAppSource == StartAppSource.SWITCH_APP) {
                // If the state is already SWITCH_APP_ROTATED, the flag stays false from above, so
                // the launch resets.
                if (mGestureManager.getGestureState() != DoubleGestureState.SWITCH_APP_ROTATED) {
                    // An activity rotation of -1, or one equal to the start rotation, is not
                    // treated as a rotating switch.
                    if (activityRotation != -1 && activityRotation != mFixedRotationStartedRotation) {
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
        // Any launch not judged fixed-rotation is cleared here, so the later finish handlers see
        // the flag false and return early.
        if (!mIsFixedRotationAppStarting) {
            dispatchStateChanged(DoubleGestureState.RESET);
            reset();
        }
    }

    private void handleSwitchAppFinish() {
        LogUtils.d(TAG, "handleSwitchAppFinish" +
                " -  startAppSource: " + mStartAppSource +
                ", isFixedRotationAppStarting: " + mIsFixedRotationAppStarting);
        if (!mIsFixedRotationAppStarting) {
            return;
        }
        // A rotating app switch that completed is reported as SWITCH_APP_ROTATED before the
        // tracking is cleared.
        dispatchStateChanged(DoubleGestureState.SWITCH_APP_ROTATED);
        reset();
    }

    private void handleTaskViewLaunchTaskFinish() {
        LogUtils.d(TAG, "handleTaskViewLaunchTaskFinish" +
                " -  startAppSource: " + mStartAppSource +
                ", isFixedRotationAppStarting: " + mIsFixedRotationAppStarting);
        if (!mIsFixedRotationAppStarting) {
            return;
        }
        dispatchStateChanged(DoubleGestureState.RESET);
        reset();
    }

    private static boolean isLandscapeApp(int rotation) {
        // ROTATION_90 and ROTATION_270 count as landscape; ROTATION_0 and ROTATION_180 do not.
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    /**
     * Clears only the per-launch flag and source; both rotations and the app-to-app flag survive.
     */
    private void reset() {
        mIsFixedRotationAppStarting = false;
        mStartAppSource = StartAppSource.NONE;
    }

    private void setAppToAppAnimationRunning(boolean appToAppAnimationRunning) {
        mIsAppToAppAnimationRunning = appToAppAnimationRunning;
    }

    public int getFixedRotationStartedRotation() {
        return mFixedRotationStartedRotation;
    }

    public int getFixedRotationTargetRotation() {
        return mFixedRotationTargetRotation;
    }

    /**
     * Reflects the latest APP_TO_APP_ANIMATION_START or APP_TO_APP_ANIMATION_END event.
     */
    public boolean isTransitionRunning() {
        return mIsAppToAppAnimationRunning;
    }

    /**
     * The expected shape of arg depends on the event: a StartAppSource, a RemoteAnimationTarget
     * array, a Boolean or a RecentsAnimFinishInfo, and a wrong type fails at the handler's cast.
     */
    public void onEvent(DoubleGestureEvent event, Object arg) {
        LogUtils.i(TAG, "onEvent - event: " + event + (arg != null ? ", arg: " + arg : ""));
        switch (event) {
            case START_APP:
                handleStartApp(arg);
                break;
            case START_APP_ANIM_START:
                handleStartAppAnimStart(arg);
                break;
            case LAUNCHER_TRANSITION_FINISH:
                handleLauncherTransitionFinish(arg);
                break;
            case SWITCH_APP_FINISH:
                handleSwitchAppFinish();
                break;
            case TASK_LAUNCH_FINISH:
                handleTaskViewLaunchTaskFinish();
                break;
            case RECENTS_ANIM_FINISH:
                handleRecentsAnimFinish(arg);
                break;
            case APP_TO_APP_ANIMATION_START:
                setAppToAppAnimationRunning(true);
                break;
            case APP_TO_APP_ANIMATION_END:
                setAppToAppAnimationRunning(false);
                break;
            case GESTURE_TAP:
                handleGestureTap();
                break;
            default:
                // Any other event is logged and otherwise ignored.
                LogUtils.w(TAG, "unhandle event: " + event);
                break;
        }
    }

    public void setStateCallback(IStateCallback callback) {
        // Only one callback is held, and a later call replaces it; null is allowed because
        // dispatchStateChanged checks for it.
        mStateCallback = callback;
    }
}

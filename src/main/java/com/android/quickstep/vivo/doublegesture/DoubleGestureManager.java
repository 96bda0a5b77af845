/*
 * Keeps a short-lived "double gesture" state after a landscape app launch or an app switch that
 * rotates the display, so that a swipe from an edge laid out for another rotation can still
 * trigger. Launch and animation events arrive through onEvent and rotation changes through
 * onDisplayChanged; both drive setState, whose handlers set up touch regions and gesture bars
 * through the two controllers and arm a 2000 ms main-thread timeout that returns the state to
 * RESET. canTriggerSwipeAction records the rotation of the region hit on a down as mTouchRotation.
 * The transform methods then map events and bounds between that rotation and mDisplayRotation.
 * Events and rotation-driven state changes are ignored outside the NO_BUTTON_ONE_SLICES navigation
 * mode.
 */
package com.android.quickstep.vivo.doublegesture;

import static android.view.Surface.ROTATION_0;
import static android.view.Surface.ROTATION_270;
import static android.view.Surface.ROTATION_90;
import static com.android.quickstep.vivo.doublegesture.bean.TouchableSide.BOTTOM;
import static com.android.quickstep.vivo.doublegesture.bean.TouchableSide.LEFT;
import static com.android.quickstep.vivo.doublegesture.bean.TouchableSide.RIGHT;
import static com.android.quickstep.gesture.util.OrientationHandler.transformBoundsFromL2P;
import static com.android.quickstep.gesture.util.OrientationHandler.transformBoundsFromP2L;
import static com.android.quickstep.gesture.util.OrientationHandler.transformMotionEventFromL2P;
import static com.android.quickstep.gesture.util.OrientationHandler.transformMotionEventFromP2L270;
import static com.android.quickstep.gesture.util.OrientationHandler.transformMotionEventFromP2L90;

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
import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.doubleswipe.VivoProcessObserverHelper;
import com.android.quickstep.vivo.BackHomeAnimationHelper;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.doublegesture.bean.DoubleGestureEvent;
import com.android.quickstep.vivo.doublegesture.bean.DoubleGestureState;
import com.android.quickstep.vivo.doublegesture.bean.RecentsAnimFinishInfo;
import com.android.quickstep.vivo.doublegesture.bean.StartAppSource;
import com.android.quickstep.vivo.doublegesture.bean.StartedAppInfo;
import com.android.quickstep.vivo.doublegesture.bean.TouchRegion;
import com.android.quickstep.vivo.doublegesture.bean.TouchableSide;
import com.android.quickstep.vivo.doublegesture.controller.DoubleGestureBarsController;
import com.android.quickstep.vivo.doublegesture.controller.DoubleGestureRegionController;
import com.android.quickstep.vivo.doublegesture.util.DoubleGestureUtils;
import com.android.quickstep.vivo.doublegesture.util.RemoteAnimationTargetUtils;
import com.evmerel.launcher2.LauncherApplication;

public class DoubleGestureManager implements SysUINavigationMode.MultiTouchRegion,
        VivoProcessObserverHelper.ProcessObserverCallback {

    private static final String TAG = "DG.DoubleGestureManager";

    /**
     * Milliseconds an armed state survives before mResetStateTask forces RESET; every
     * startDoubleGestureCountDown call restarts this window.
     */
    private static final int DOUBLE_GESTURE_TIMEOUT = 2000;

    /**
     * Screen size in portrait form: x is always the shorter side and y the longer, whatever the
     * rotation. The same Point object is given to the region controller's constructor.
     */
    private Point mScreenSize = new Point();
    /**
     * Last rotation given to onDisplayChanged; region ids and mTouchRotation are compared against
     * it.
     */
    private int mDisplayRotation = Surface.ROTATION_0;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DoubleGestureManager sInstance;

    private Context mAppContext;

    private Handler mHandler;
    /**
     * Passes force=true so handleStateReset runs even if the state is already RESET.
     */
    private Runnable mResetStateTask = () -> {
        LogUtils.i(TAG, "double gesture timeout");
        setState(DoubleGestureState.RESET, true);
    };

    private VivoDisplayHelper mDisplayHelper;

    private SysUINavigationMode mSysUINavigationMode;

    /**
     * Null until the first setState call; canTriggerSwipeAction and shouldOneSwipe treat null like
     * RESET.
     */
    private DoubleGestureState mState;
    /**
     * Set by START_APP events. A SWITCH_APP value is consumed, back to NONE, by the next rotation
     * change in onDisplayChanged.
     */
    private StartAppSource mStartAppSource = StartAppSource.NONE;
    /**
     * True only while a launcher shortcut is opening a landscape app that needs a rotation
     * different from the start rotation; handleStateReset clears it.
     */
    private boolean mIsFixedRotationAppStarting;
    /**
     * Display rotation at the start of the launch animation, or at a recents finish during an app
     * switch; handlers treat it as the rotation the transition left.
     */
    private int mFixedRotationStartedRotation;
    /**
     * Rotation the display is expected to end in. It is -1 after a shortcut launch that needed no
     * rotation.
     */
    private int mFixedRotationTargetRotation;

    /**
     * Activity rotation of the task that appeared during an app switch, or -1 when none is
     * pending. It is cleared after 3000 ms or when SWITCH_APP_ROTATED is handled.
     */
    private int mSwitchAppPendingRotation = -1;
    private Runnable mResetSwitchAppPendingRotationTask = () -> {
        LogUtils.i(TAG, "reset pending rotation");
        mSwitchAppPendingRotation = -1;
    };

    /**
     * Shared output of transformCurrentAppBounds: each call overwrites it, so a caller must copy
     * the result before calling again.
     */
    private RectF mTmpRect = new RectF();
    private boolean mIsAppToAppAnimationRunning;
    private String mForegroundActivityName;

    /**
     * Built once through getInstance. The handler is bound to the main looper, so timeouts always
     * run there whichever thread creates the instance.
     */
    private DoubleGestureManager() {
        mAppContext = LauncherApplication.a();
        mHandler = new Handler(Looper.getMainLooper());

        mSysUINavigationMode = SysUINavigationMode.INSTANCE.get(mAppContext);
        // Registers itself with the navigation mode so canTriggerSwipeAction and
        // shouldIgnoreSwipeAction are consulted for touches.
        mSysUINavigationMode.setMultiTouchRegion(this);
        mDisplayHelper = VivoDisplayHelper.get(mAppContext);

        mBarsController = new DoubleGestureBarsController();
        mRegionsController = new DoubleGestureRegionController(
                ResourceUtils.getVivoNavBarBottomGestureSize(mAppContext), mScreenSize);

        // The process observer is registered only in the one-slice mode; onNavigationModeChanged
        // adds or removes it later.
        if (!isNoButtonOneSlices()) {
            VivoProcessObserverHelper.getInstance().addProcessObserverCallback(this);
        }
    }

    /**
     * Double-checked locking: the unsynchronized check keeps the common path lock-free, and the
     * second check stops two threads from both constructing.
     */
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

    // region == MultiTouchRegion
    @Override
    public boolean canTriggerSwipeAction(MotionEvent ev) {
        // Runs on a touch down. It returns true only when the state is active, the launcher is not
        // being returned to, the point is inside a configured region, and that region's id (a
        // rotation) differs from the display rotation. In that case the id becomes mTouchRotation
        // for later transforms. Example: display at ROTATION_90 after a landscape launch and a
        // down in a region with id ROTATION_0 gives mTouchRotation 0 and returns true.
        float x = ev.getX();
        float y = ev.getY();
        LogUtils.i(TAG, "down - x: " + x + ", y: " + y
                + ", state: " + mState
                + ", goingToLauncher: " + SwipeSharedState.getInstance().goingToLauncher);
        // With no active state there are no regions, so the touch rotation is cleared and the
        // transforms stay off.
        if (mState == null || mState == DoubleGestureState.RESET
                || SwipeSharedState.getInstance().goingToLauncher) {
            resetTouchRotation();
            return false;
        }

        TouchRegion touchRegion = mRegionsController.getTouchRegionId(x, y);

        LogUtils.i(TAG, "down - x: " + x + ", y: " + y + ", state: " + mState
                + ", touchRegion: " + touchRegion);
        // A down outside every region keeps the previous touch rotation while an app-to-app
        // animation runs, and clears it otherwise.
        if (touchRegion == null) {
            if (isTransitionRunning()) {
                return false;
            } else {
                resetTouchRotation();
                return false;
            }
        }
        // A hit in any region cancels the pending timeout and nothing here re-arms it, so the
        // state then lasts until a later countdown call or reset.
        mHandler.removeCallbacks(mResetStateTask);
        // A region laid out for the current rotation is an ordinary gesture, not a double gesture.
        if (touchRegion.regionId != mDisplayRotation) {
            LogUtils.i(TAG, "triggerSwipeAction - state: " + mState
                    + ", displayRotation: " + mDisplayRotation + ", touchRegion: " + touchRegion);
            mTouchRotation = touchRegion.regionId;
            return true;
        } else {
            resetTouchRotation();
            return false;
        }
    }

    @Override
    public boolean shouldIgnoreSwipeAction(MotionEvent ev) {
        // True only for a SWITCH_APP start that has a pending rotation, unless the state is
        // already SWITCH_APP_ROTATED and the display matches that rotation. Example: pending
        // ROTATION_90 with the display still at 0 means swipes are ignored. The ignoring ends when
        // the pending value is cleared, after 3000 ms or in handleStateSwitchAppRotated.
        LogUtils.d(TAG, "shouldIgnoreSwipeAction - mStartAppSource: " + mStartAppSource
                + ", switchAppPendingRotation: " + mSwitchAppPendingRotation
                + ", state: " + mState);
        return mStartAppSource == StartAppSource.SWITCH_APP && mSwitchAppPendingRotation != -1 &&
                !(mState == DoubleGestureState.SWITCH_APP_ROTATED && mSwitchAppPendingRotation == mDisplayRotation);
    }
    // endregion

    // region == ProcessObserverCallback
    @Override
    public void onForegroundActivityChanged(String activityId, String activityName) {
    }

    public void onNavigationModeChanged(SysUINavigationMode.Mode mode) {
        LogUtils.i(TAG, "navigation mode changed to: " + mode);
        // Leaving the one-slice mode unregisters the observer and forces RESET, so no regions or
        // disabled bars are left behind; entering the mode registers it again.
        if (!isNoButtonOneSlices()) {
            VivoProcessObserverHelper.getInstance().removeProcessObserverCallback(this);
            resetDoubleGesture();
        } else {
            VivoProcessObserverHelper.getInstance().addProcessObserverCallback(this);
        }
    }
    // endregion

    public void onDisplayChanged(Point size, int rotation) {
        // The size is stored in portrait form on every call, e.g. a 2400x1080 point becomes (1080,
        // 2400). The rest runs only when the rotation actually changes.
        mScreenSize.set(Math.min(size.x, size.y), Math.max(size.x, size.y));
        if (mDisplayRotation != rotation) {
            LogUtils.i(TAG, "display rotation changed from: " + mDisplayRotation + ", to: " + rotation);
            mDisplayRotation = rotation;

            // The rotation is recorded even outside the one-slice mode, so the transforms compare
            // against the real rotation; only the state handling is skipped.
            if (!isNoButtonOneSlices()) {
                return;
            }
            // Cancels the timeout. Only the SWITCH_APP_ROTATED and LANDSCAPE_APP_OPENED handlers
            // re-arm it, so a branch that changes no state leaves no timeout pending.
            mHandler.removeCallbacks(mResetStateTask);
            // During an app switch, a rotation that differs from the start rotation becomes the
            // target and moves the state to SWITCH_APP_ROTATED, and a return to the start rotation
            // resets. Either way the source is consumed, so a further rotation change takes the
            // else branch.
            if (mStartAppSource == StartAppSource.SWITCH_APP) {
                LogUtils.i(TAG, "switch app startRotation: "
                        + mFixedRotationStartedRotation + ", curRotation: " + mDisplayRotation);
                if (mDisplayRotation != mFixedRotationStartedRotation) {
                    mFixedRotationTargetRotation = mDisplayRotation;
                    updateGestureState(DoubleGestureState.SWITCH_APP_ROTATED);
                } else {
                    resetDoubleGesture();
                }
                mStartAppSource = StartAppSource.NONE;
            } else {
                // A landscape launch is confirmed only when the display reaches the expected
                // target rotation; any other rotation abandons it.
                if (mState == DoubleGestureState.LANDSCAPE_APP_OPENING) {
                    int targetRotation = mFixedRotationTargetRotation;
                    LogUtils.d(TAG, "onDisplayChanged - targetRotation: "
                            + targetRotation + ", curRotation: " + mDisplayRotation);
                    if (targetRotation == mDisplayRotation) {
                        updateGestureState(DoubleGestureState.LANDSCAPE_APP_OPENED);
                    } else {
                        resetDoubleGesture();
                    }
                } else if (mState == DoubleGestureState.LANDSCAPE_APP_OPENED) {
                    int targetRotation = mFixedRotationTargetRotation;
                    // Once opened, rotating away from the target ends the double gesture.
                    if (mDisplayRotation != targetRotation) {
                        LogUtils.i(TAG, "display rotation changed, reset double gesture");
                        resetDoubleGesture();
                    }
                }
            }
        }
    }

    public final void onEvent(DoubleGestureEvent doubleGestureEvent) {
        // Shorthand for events that carry no argument.
        onEvent(doubleGestureEvent, null);
    }

    public final void onEvent(DoubleGestureEvent doubleGestureEvent, Object obj) {
        // Events are dropped outside the one-slice mode, and while the no-animation strategy is
        // active every event resets the state instead of being dispatched.
        if (!isNoButtonOneSlices()) {
            return;
        }
        if (BackHomeAnimationHelper.getInstance(mAppContext).isNoAnimationStrategy()) {
            resetGestureForReason("NoAnimationStrategy");
            return;
        }
        if (BackHomeAnimationHelper.getInstance(mAppContext).isNoAnimationStrategy()) {
            resetGestureForReason("NoAnimationStrategy");
            return;
        }
        LogUtils.i(TAG, "onEvent - event: " + doubleGestureEvent + (obj != null ? ", arg: " + obj : ""));
        // The argument type depends on the event: Boolean for LAUNCHER_TRANSITION_FINISH,
        // RemoteAnimationTarget for TASK_APPEARED, RemoteAnimationTarget[] for
        // START_APP_ANIM_START, StartAppSource for START_APP, and RecentsAnimFinishInfo for
        // RECENTS_ANIM_FINISH. Only TASK_APPEARED checks the type before casting.
        switch (doubleGestureEvent) {
            case LAUNCHER_TRANSITION_FINISH:
                onLauncherTransitionFinish(obj);
                break;
            case TASK_APPEARED:
                onTaskAppeared(obj);
                break;
            case START_APP_ANIM_START:
                onStartAppAnimStart(obj);
                break;
            case START_APP:
                onStartApp(obj);
                break;
            case APP_TO_APP_ANIMATION_START:
                setAppToAppAnimationRunning(true);
                break;
            case APP_TO_APP_ANIMATION_END:
                setAppToAppAnimationRunning(false);
                break;
            case RECENTS_ANIM_FINISH:
                onRecentsAnimFinish(obj);
                break;
            default:
                break;
        }
    }
    private void onTaskAppeared(Object obj) {
        if (!isNoButtonOneSlices()) {
            return;
        }
        if (!(obj instanceof RemoteAnimationTarget)) {
            return;
        }

        // Only during an app switch does the task's activity rotation become the pending rotation.
        // The 3000 ms clear is restarted each time, so the latest appearing task wins.
        RemoteAnimationTarget appearedTaskTarget = (RemoteAnimationTarget) obj;
        int activityRotation = RemoteAnimationTargetUtils.getActivityRotation(appearedTaskTarget);
        LogUtils.d(TAG, "onTaskAppeared - activityRotation: " + activityRotation + ", state: " + mState);
        if (mStartAppSource == StartAppSource.SWITCH_APP) {
            mSwitchAppPendingRotation = activityRotation;
            mHandler.removeCallbacks(mResetSwitchAppPendingRotationTask);
            mHandler.postDelayed(mResetSwitchAppPendingRotationTask, 3000);
        }
    }

    private void onStartApp(Object arg) {
        // START_APP must come before START_APP_ANIM_START and TASK_APPEARED for their source
        // checks to see the new value.
        mStartAppSource = (StartAppSource) arg;
        LogUtils.d(TAG, "onStartApp - source: " + mStartAppSource);
    }

    private void onStartAppAnimStart(Object arg) {
        // The display rotation when the launch animation starts becomes the start rotation that
        // the later handlers and onDisplayChanged compare against.
        mFixedRotationStartedRotation = mDisplayHelper.getDisplayRotaion();
        RemoteAnimationTarget[] remoteAnimationTargetCompat = (RemoteAnimationTarget[]) arg;
        StartedAppInfo appInfo
                = RemoteAnimationTargetUtils.getStartedAppInfo(remoteAnimationTargetCompat);
        // LANDSCAPE_APP_OPENING is entered only for a launcher shortcut launch of an app whose
        // activity rotation is 90 or 270 and differs from the start rotation. Example: start 0
        // with app rotation 1 gives target 1 and OPENING; start 1 with app rotation 1 gives target
        // -1 and RESET.
        if (appInfo == null) {
            LogUtils.d(TAG, "onStartAppAnimStart - none started app info");
            mIsFixedRotationAppStarting = false;
        } else {
            mIsFixedRotationAppStarting = false;
            int rotation = appInfo.activityRotation;
            LogUtils.d(TAG, "onStartAppAnimStart - activityRotation: "
                    + rotation + ", state: " + mState);
            if (mStartAppSource == StartAppSource.LAUNCHER_SHORTCUT_CLICK) {
                if (isLandscapeApp(rotation) && mFixedRotationStartedRotation != rotation) {
                    mFixedRotationTargetRotation = rotation;
                    mIsFixedRotationAppStarting = true;
                    updateGestureState(DoubleGestureState.LANDSCAPE_APP_OPENING);
                } else {
                    mFixedRotationTargetRotation = -1;
                }
            } else if (mStartAppSource == StartAppSource.TASK_VIEW_CLICK) {
                mIsFixedRotationAppStarting = false;
            }
        }
        // Reached for a missing app info, a task-view click, a portrait app and any other source,
        // so regions left by earlier gestures are cleared.
        if (!mIsFixedRotationAppStarting) {
            updateGestureState(DoubleGestureState.RESET);
        }
    }

    public void resetGestureForReason(String reason) {
        // Not forced: if the state is already RESET, handleStateReset does not run again.
        LogUtils.d(TAG, "reset double gesture for " + reason);
        mHandler.removeCallbacks(mResetStateTask);
        updateGestureState(DoubleGestureState.RESET);
    }

    private void onRecentsAnimFinish(Object obj) {
        // During an app switch that has not rotated yet, the start rotation is refreshed from the
        // display, so the later rotation change is measured from where the switch actually began;
        // once rotated, only the timeout is re-armed. For OPENED and SWITCH_APP_ROTATED outside a
        // switch, landing in recents resets and anything else re-arms the timeout. OPENING resets
        // only on recents.
        RecentsAnimFinishInfo recentsAnimFinishInfo = (RecentsAnimFinishInfo) obj;

        int rotaion = mDisplayHelper.getDisplayRotaion();
        LogUtils.d(TAG, "handleRecentsAnimFinish - toRecents: " + recentsAnimFinishInfo.toRecents
                + ", startAppSource: " + mStartAppSource
                + ", isFixedRotationAppStarting: " + mIsFixedRotationAppStarting
                + ", curState: " + mState
                + ", rotation: " + rotaion);
        if (mStartAppSource == StartAppSource.SWITCH_APP) {
            if (mState != DoubleGestureState.SWITCH_APP_ROTATED) {
                mFixedRotationStartedRotation = rotaion;
            } else {
                startDoubleGestureCountDown();
            }
        } else if (mState == DoubleGestureState.LANDSCAPE_APP_OPENING) {
            if (recentsAnimFinishInfo.toRecents) {
                updateGestureState(DoubleGestureState.RESET);
            }
        } else if (mState == DoubleGestureState.LANDSCAPE_APP_OPENED) {
            if (recentsAnimFinishInfo.toRecents) {
                updateGestureState(DoubleGestureState.RESET);
            } else {
                startDoubleGestureCountDown();
            }
        } else if (mState == DoubleGestureState.SWITCH_APP_ROTATED) {
            if (recentsAnimFinishInfo.toRecents) {
                updateGestureState(DoubleGestureState.RESET);
            } else {
                startDoubleGestureCountDown();
            }
        }
    }

    private void onLauncherTransitionFinish(Object object) {
        // Does nothing when the launcher moved to the top. During a fixed-rotation launch it
        // disables the same bar that handleStateLandscapeAppOpened picks for the target (right for
        // 90, left for 270) and arms the timeout. With no such launch, or a target other than 90
        // or 270, the state resets.
        boolean moveLauncherTop = (boolean) object;
        LogUtils.d(TAG, "onLauncherTransitionFinish - moveLauncherTop: " + moveLauncherTop);
        if (moveLauncherTop) {
            return;
        }
        if (mIsFixedRotationAppStarting) {
            LogUtils.d(TAG, "onLauncherTransitionFinish - from: " + mFixedRotationStartedRotation
                    + " -> " + mFixedRotationTargetRotation);
            switch (mFixedRotationTargetRotation) {
                case ROTATION_90:
                    mBarsController.disableGestureBar(false, true);
                    break;
                case ROTATION_270:
                    mBarsController.disableGestureBar(true, false);
                    break;
                default:
                    resetGestureForReason("onLauncherTransitionFinish"
                            + "-fixedRotationTargetRotation： " + mFixedRotationTargetRotation);
                    return;
            }
            startDoubleGestureCountDown("onLauncherTransitionFinish");
        } else {
            resetGestureForReason("onLauncherTransitionFinish");
        }
    }

    private static boolean isLandscapeApp(int rotation) {
        return rotation == ROTATION_90 || rotation == ROTATION_270;
    }

    private void updateGestureState(DoubleGestureState state) {
        // Non-forced change: asking for the current state does not rerun its handler.
        setState(state, false);
    }

    private void setState(DoubleGestureState state, boolean force) {
        // Without force, repeating the current state only restarts the timeout for OPENED and
        // SWITCH_APP_ROTATED. Force lets the timeout and resetDoubleGesture rerun reset handling
        // from RESET. mState is assigned before dispatch, so a handler that calls
        // resetDoubleGesture overwrites it with RESET.
        LogUtils.i(TAG, "setState - " + mState + " -> " + state + ", force: " + force);
        if (!force && state == mState) {
            if (mState == DoubleGestureState.LANDSCAPE_APP_OPENED
                    || mState == DoubleGestureState.SWITCH_APP_ROTATED) {
                startDoubleGestureCountDown();
            }
            return;
        }
        mState = state;
        switch (mState) {
            case LANDSCAPE_APP_OPENING:
                handleStateLandscapeAppOpening();
                break;
            case LANDSCAPE_APP_OPENED:
                handleStateLandscapeAppOpened();
                break;
            case SWITCH_APP_ROTATED:
                handleStateSwitchAppRotated();
                break;
            case RESET:
            default:
                handleStateReset();
                break;
        }
    }

    private void handleStateLandscapeAppOpening() {
        // Regions are laid out for the start rotation, with the bottom plus LEFT for target 90 or
        // RIGHT for 270, and the bar on that same side is disabled. No timeout is armed; the state
        // waits for the rotation change in onDisplayChanged.
        LogUtils.d(TAG, "handle landscape app opening - from: " + mFixedRotationStartedRotation
                + " -> " + mFixedRotationTargetRotation);
        switch (mFixedRotationTargetRotation) {
            case ROTATION_90:
                mRegionsController.setupTouchableRegions(
                        mFixedRotationStartedRotation, BOTTOM, LEFT);
                mBarsController.disableGestureBar(true, false);
                break;
            case ROTATION_270:
                mRegionsController.setupTouchableRegions(
                        mFixedRotationStartedRotation, BOTTOM, RIGHT);
                mBarsController.disableGestureBar(false, true);
                break;
            default:
                resetDoubleGesture();
                break;
        }
    }

    private void handleStateLandscapeAppOpened() {
        // After the rotation, regions use the target rotation with the other side, RIGHT for 90
        // and LEFT for 270, and the bar on that side is disabled. Other targets force RESET and
        // return before the timeout is armed.
        LogUtils.d(TAG, "handle landscape app opened - from: " + mFixedRotationStartedRotation
                + " -> " + mFixedRotationTargetRotation);
        switch (mFixedRotationTargetRotation) {
            case ROTATION_90:
                mRegionsController.setupTouchableRegions(
                        mFixedRotationTargetRotation, BOTTOM, RIGHT);
                mBarsController.disableGestureBar(false, true);
                break;
            case ROTATION_270:
                mRegionsController.setupTouchableRegions(
                        mFixedRotationTargetRotation, BOTTOM, LEFT);
                mBarsController.disableGestureBar(true, false);
                break;
            default:
                resetDoubleGesture();
                return;
        }
        startDoubleGestureCountDown();
    }

    private void handleStateSwitchAppRotated() {
        LogUtils.d(TAG, "handle switch app - from: " + mFixedRotationStartedRotation
                + " -> " + mFixedRotationTargetRotation);
        // The side is picked from the (start, target) pair: 0→90 gives RIGHT, 0→270 LEFT, 90→0
        // LEFT and 270→0 RIGHT, each disabling the bar on the same side. Any other pair leaves
        // both flags false and the side null.
        boolean disableLeftGesture = false;
        boolean disableRightGesture = false;
        TouchableSide oneSlicesGestureDirection = null;
        switch (mFixedRotationStartedRotation) {
            case ROTATION_0: {
                switch (mFixedRotationTargetRotation) {
                    case ROTATION_90:
                        oneSlicesGestureDirection = RIGHT;
                        disableRightGesture = true;
                        break;
                    case ROTATION_270:
                        oneSlicesGestureDirection = LEFT;
                        disableLeftGesture = true;
                        break;
                }
            } break;

            case ROTATION_90: {
                switch (mFixedRotationTargetRotation) {
                    case ROTATION_0:
                        oneSlicesGestureDirection = LEFT;
                        disableLeftGesture = true;
                        break;
                }
            } break;

            case ROTATION_270: {
                switch (mFixedRotationTargetRotation) {
                    case ROTATION_0:
                        oneSlicesGestureDirection = RIGHT;
                        disableRightGesture = true;
                        break;
                }
            } break;
        }
        // Clears the pending switch rotation at once, so shouldIgnoreSwipeAction stops ignoring
        // swipes now instead of after 3000 ms.
        mHandler.removeCallbacks(mResetSwitchAppPendingRotationTask);
        mResetSwitchAppPendingRotationTask.run();
        // Each listed pair sets exactly one flag and a side, so only those pairs get regions for
        // the target rotation and a timeout; all others force RESET.
        if (disableLeftGesture != disableRightGesture
                || disableLeftGesture || oneSlicesGestureDirection != null) {
            mRegionsController.setupTouchableRegions(
                    mFixedRotationTargetRotation, BOTTOM, oneSlicesGestureDirection);
            mBarsController.disableGestureBar(disableLeftGesture, disableRightGesture);
            startDoubleGestureCountDown();
        } else {
            LogUtils.w(TAG, "switch-app reset double gesture");
            resetDoubleGesture();
        }
    }

    private void handleStateReset() {
        // mTouchRotation is left as it is here; the next down clears it, because
        // canTriggerSwipeAction sees RESET.
        mBarsController.enableGestureBars();
        mRegionsController.reset();
        mIsFixedRotationAppStarting = false;
    }

    public boolean isOpeningLandscapeApp() {
        return mState == DoubleGestureState.LANDSCAPE_APP_OPENING;
    }

    /**
     * Region id of the last down accepted by canTriggerSwipeAction, or -1 after a rejected one.
     */
    private int mTouchRotation;

    public int getTouchRotation() {
        // Reports -1 whenever the feature option is off, whatever value is stored.
        return DoubleGestureFeatureOption.ENABLED ? mTouchRotation : -1;
    }
    private void resetTouchRotation() {
        mTouchRotation = -1;
    }

    /**
     * Last target rotation set by a launch or switch; -1 after a shortcut launch that needed no
     * rotation.
     */
    public int getOpeningLandscapeAppRotation() {
        return mFixedRotationTargetRotation;
    }

    public int getDisplayRotation() {
        return mDisplayRotation;
    }

    public DoubleGestureState getGestureState() {
        return mState;
    }

    private void setAppToAppAnimationRunning(boolean running) {
        mIsAppToAppAnimationRunning = running;
    }

    public boolean isTransitionRunning() {
        // True between APP_TO_APP_ANIMATION_START and APP_TO_APP_ANIMATION_END, and while true a
        // down that misses every region keeps the touch rotation.
        return mIsAppToAppAnimationRunning;
    }

    private void startDoubleGestureCountDown() {
        startDoubleGestureCountDown("normal");
    }

    private void startDoubleGestureCountDown(String caller) {
        LogUtils.i(TAG, "start double gesture countdown - caller: " + caller);
        // Restarts rather than stacks: any earlier pending reset is removed before the new one is
        // posted.
        mHandler.removeCallbacks(mResetStateTask);
        mHandler.postDelayed(mResetStateTask, DOUBLE_GESTURE_TIMEOUT);
    }

    private void resetDoubleGesture() {
        // Cancels the timeout and forces RESET, so reset handling runs even when the state is
        // already RESET.
        mHandler.removeCallbacks(mResetStateTask);
        setState(DoubleGestureState.RESET, true);
    }

    private boolean isNoButtonOneSlices() {
        return mSysUINavigationMode.getMode() == SysUINavigationMode.Mode.NO_BUTTON_ONE_SLICES;
    }

    private DoubleGestureBarsController mBarsController;
    private DoubleGestureRegionController mRegionsController;

    public boolean shouldOneSwipe() {
        LogUtils.d(TAG, "shouldOneSwipe - state: " + mState
                + ", touchRotation: " + mTouchRotation + ", curRotation: " + mDisplayRotation);
        // A double swipe applies only with an active state and a touch rotation that differs from
        // the display rotation.
        return mState != null && mState != DoubleGestureState.RESET && shouldTransform();
    }

    public boolean shouldTransform() {
        // -1 means no touch rotation is recorded, and equal rotations need no mapping.
        return mTouchRotation != -1 && mTouchRotation != mDisplayRotation;
    }

    public void transformBounds(RectF rect) {
        // Hands rect to DoubleGestureUtils with the touch rotation first, the display rotation
        // second and the portrait size, but only when a mapping applies.
        if (mTouchRotation != -1 && mTouchRotation != mDisplayRotation) {
            DoubleGestureUtils.transformBounds(
                    rect, mTouchRotation, mDisplayRotation, mScreenSize.x, mScreenSize.y);
        }
    }

    public void transformTargetBounds(RectF rect) {
        // Unlike transformBounds, passes the display rotation first and the touch rotation second,
        // and skips the shouldTransform check, so the utility also receives -1 or equal rotations.
        DoubleGestureUtils.transformTargetBounds(
                rect, mDisplayRotation, mTouchRotation, mScreenSize.x, mScreenSize.y);
    }

    /**
     * Always returns the same MotionEvent it receives, and the OrientationHandler helpers are
     * given that instance. Display 0 with touch 90 or 270 takes the P2L helpers; display 90 or 270
     * takes L2P for any touch rotation. Other pairs, such as display 180, return the event
     * unmapped.
     */
    public MotionEvent transformMotionEvent(MotionEvent motionEvent) {
        if (!DoubleGestureFeatureOption.ENABLED) return motionEvent;
        if (!shouldTransform()) return motionEvent;

        // getRealSize().x is used as the height and y as the width, and the branches pass them in
        // different orders.
        int displayHeight = VivoDisplayHelper.get(mAppContext).getRealSize().x;
        int displayWidth = VivoDisplayHelper.get(mAppContext).getRealSize().y;

        if (mDisplayRotation == Surface.ROTATION_0 && mTouchRotation == Surface.ROTATION_90) {
            transformMotionEventFromP2L90(motionEvent, Surface.ROTATION_0, displayHeight, displayWidth);
        } else if (mDisplayRotation == Surface.ROTATION_0 && mTouchRotation == Surface.ROTATION_270) {
            transformMotionEventFromP2L270(motionEvent, Surface.ROTATION_0, displayHeight, displayWidth);
        } else if (mDisplayRotation == Surface.ROTATION_90) {
            transformMotionEventFromL2P(motionEvent, Surface.ROTATION_90, displayWidth, displayHeight);
        } else if (mDisplayRotation == Surface.ROTATION_270) {
            transformMotionEventFromL2P(motionEvent, Surface.ROTATION_270, displayWidth, displayHeight);
        }
        return motionEvent;
    }

    public RectF transformCurrentAppBounds(RectF rect) {
        // rect is copied into mTmpRect first, so the caller's rect is never changed here, and the
        // unmapped paths return that copy.
        mTmpRect.set(rect);

        if (!DoubleGestureFeatureOption.ENABLED) return mTmpRect;

        if (!shouldTransform()) return mTmpRect;

        int displayHeight = VivoDisplayHelper.get(mAppContext).getRealSize().x;
        int displayWidth = VivoDisplayHelper.get(mAppContext).getRealSize().y;

        // The direction is the reverse of transformBoundsForTouchRotation: L2P for display 0 and
        // P2L for display 90 or 270, with height passed before width.
        if (mDisplayRotation == Surface.ROTATION_0 && mTouchRotation == Surface.ROTATION_90) {
            mTmpRect.set(transformBoundsFromL2P(
                    Surface.ROTATION_90, rect, displayHeight, displayWidth));
        } else if (mDisplayRotation == Surface.ROTATION_0 && mTouchRotation == Surface.ROTATION_270) {
            mTmpRect.set(transformBoundsFromL2P(
                    Surface.ROTATION_270, rect, displayHeight, displayWidth));
        } else if (mDisplayRotation == Surface.ROTATION_90) {
            mTmpRect.set(transformBoundsFromP2L(
                    Surface.ROTATION_90, rect, displayHeight, displayWidth));
        } else if (mDisplayRotation == Surface.ROTATION_270) {
            mTmpRect.set(transformBoundsFromP2L(
                    Surface.ROTATION_270, rect, displayHeight, displayWidth));
        }
        return mTmpRect;
    }

    public RectF transformBoundsForTouchRotation(RectF rect) {
        // Unlike transformCurrentAppBounds, returns the input rect itself when nothing applies,
        // and otherwise whatever the helper returns.
        if (!DoubleGestureFeatureOption.ENABLED) return rect;

        if (!shouldTransform()) return rect;

        int displayHeight = VivoDisplayHelper.get(mAppContext).getRealSize().x;
        int displayWidth = VivoDisplayHelper.get(mAppContext).getRealSize().y;

        // P2L for display 0 and L2P for display 90 or 270, with width passed before height; any
        // other pair returns rect as it is.
        if (mDisplayRotation == Surface.ROTATION_0 && mTouchRotation == Surface.ROTATION_90) {
            return transformBoundsFromP2L(
                    Surface.ROTATION_90, rect, displayWidth, displayHeight);
        } else if (mDisplayRotation == Surface.ROTATION_0 && mTouchRotation == Surface.ROTATION_270) {
            return transformBoundsFromP2L(
                    Surface.ROTATION_270, rect, displayWidth, displayHeight);
        } else if (mDisplayRotation == Surface.ROTATION_90) {
            return transformBoundsFromL2P(
                    Surface.ROTATION_90, rect, displayWidth, displayHeight);
        } else if (mDisplayRotation == Surface.ROTATION_270) {
            return transformBoundsFromL2P(
                    Surface.ROTATION_270, rect, displayWidth, displayHeight);
        }
        return rect;
    }
}

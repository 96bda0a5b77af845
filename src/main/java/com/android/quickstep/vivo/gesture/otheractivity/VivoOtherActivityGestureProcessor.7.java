/*
 * Drives the window, launcher and recents side of a swipe gesture that starts inside an app. Touch
 * tracking either reuses the targets of a running app-launch animation or requests the recents
 * activity on a UI boost executor, registering this object as the listener. Launcher alpha, scale,
 * blur clarity and wallpaper scale are first pushed into the launch animation and otherwise set
 * directly. switchTaskToHandle moves a hidden-icon marker between tasks, and the end-to-home
 * methods stop animation groups, set the completion flags and call finishAppToHomeIfNeeded.
 * mCurrentState, these flags and mHasRecentsAnimationCallback are shared across these paths and
 * the executor thread.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Debug;
import android.os.Handler;
import android.os.Trace;
import android.view.Surface;

import androidx.dynamicanimation.animation.SpringAnimation;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.recents.landscape.RecentsLandscapeHelper;
import com.android.quickstep.utils.RecentsAnimationListenerSet;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.VivoLauncherHelper;
import com.android.quickstep.vivo.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.vivo.doublegesture.DoubleGestureManager;
import com.android.quickstep.vivo.gesture.GestureConfig;
import com.android.quickstep.vivo.gesture.ILauncherInterface;
import com.android.quickstep.vivo.gesture.IOverviewInterface;
import com.android.quickstep.vivo.gesture.TransitionBlurType;
import com.android.quickstep.gesture.util.RecentsAnimationTracker;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.BackgroundExecutor;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.sdk.ffpmcollect.record.FfpmRecorder;

import java.util.HashSet;
import java.util.Set;

public class VivoOtherActivityGestureProcessor implements SwipeAnimationTargetSet.SwipeAnimationListener,
        IOtherActivityGestureProcessor {
    public static String TAG = "VivoOtherActivityGestureProcessor";
    protected Handler mMainThreadHandler;
    protected IOverviewInterface mOverviewInterface;
    protected ILauncherInterface mLauncherInterface;
    private VivoClipAnimationHelper mClipAnimationHelper;
    private VivoClipAnimationHelper.TransformParams mTransformParams;
    private VivoGestureAnimationController mAnimationController;

    //default value should be TransitionBlurType.ONLY_RECENTS_STATIC_BLUR
    private TransitionBlurType mTransitionBlurType = TransitionBlurType.ONLY_RECENTS_STATIC_BLUR;
    /**
     * Used by showStaticBlur as the blur display value whenever the blur type is not only-recents
     * static blur; it is not assigned anywhere in this code.
     */
    private static float DYNAMIC_BLUR_PREPARE_CLARITY;
    /**
     * Stays -1 until switchTaskToHandle records a predicted task, so the first switch passes -1 to
     * showOrHideTask when restoring.
     */
    private int mHandledTaskId = -1;
    /**
     * Together with the activity name and user id, identifies the task whose app icon is hidden in
     * the launcher while it is handled.
     */
    private String mHandledTaskPackageName;
    private String mHandledTaskActivityName;
    private int mHandledTaskUserId;
    /**
     * The temp fields receive the same values as the handled fields in switchTaskToHandle.
     */
    private String mTempHandledTaskPackageName;
    private String mTempHandledTaskActivityName;
    private int mTempHandledTaskUserId;
    /**
     * Checked by both end-to-home methods; smoothlyTrack moves it to the break-animating state.
     */
    private GestureState mCurrentState = GestureState.STATE_IN_APP;
    /**
     * Target rectangle that smoothlyTrack animates the source stack bounds towards.
     */
    private RectF mCurrentTaskBounds = new RectF();
    private Context mContext;
    protected ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private float mWindowCornerRadius;

    /**
     * When true and a launcher interface exists, touch tracking takes over the launch animation
     * instead of starting the recents activity.
     */
    private boolean mCanBreakAppLaunchAnim;
    /**
     * Read by shouldSendHomeKeyBroadcast to decide whether the top activity must be checked.
     */
    private boolean mToHomeAnimCanceled;
    /**
     * Completion flags for each part of the app-to-home animation; the end methods below set them
     * to true as they stop each part.
     */
    private boolean mAppToHomeRectAnimEnd;
    private boolean mAppToHomeWallpaperAnimEnd;
    private boolean mAppToHomeLauncherScaleAnimEnd;
    private boolean mAppToHomeLauncherAlphaAnimEnd;
    private boolean mAppToHomeBlurAnimEnd;
    private boolean mAppToHomeStatusBarAlphaAnimEnd;
    private boolean mAppToHomeGestureBarAlphaAnimEnd;
    /**
     * Reset to 100 by endAppToHomeAnim and to 0 by endAppToHomeAnimWithIconClick before
     * finishAppToHomeIfNeeded runs.
     */
    private long mHomeKeyBroadcastDelayTime = 100L;

    /**
     * Written on the UI boost executor thread. It is set false each time a recents activity start
     * is issued, and a later start that still sees false cancels instead of starting.
     */
    private volatile boolean mHasRecentsAnimationCallback = true;
    private RecentsAnimationTracker mRecentsAnimationTracker = new RecentsAnimationTracker();
    // Records a timeout if the recents start task is not run in time
    private final Runnable mScheduleTimeOutRecordTask = FfpmRecorder::recordScheduleTimeOut;
    // Records a timeout if the framework does not call back in time
    private final Runnable mFrameworkCallbackTimeOutRecordTask = FfpmRecorder::recordFrameworkCallbackTimeOut;

    /**
     * If this wrapper still holds a controller when a new start is attempted, the old recents
     * animation is cancelled and no new one starts.
     */
    private RecentsAnimationWrapper mRecentsAnimationWrapper;

    /**
     * Both this set and the last appeared target are reset each time a new recents activity start
     * is issued.
     */
    private Set<Integer> mPreviouslyAppearedTaskIds = new HashSet<>();
    private RemoteAnimationTargetCompat mLastAppearedTaskTarget;

    /**
     * The intent is built and sent on the background executor, so the calling thread never waits
     * on sendBroadcast.
     */
    private void sendGestureEndBroadcast(final String endTarget) {
        LogUtils.i(TAG, "sendGestureEndBroadcast: endTarget=" + endTarget);
        BackgroundExecutor.get().submit(() -> {
            Intent intent = new Intent("com.vivo.upslide.intent.action.GESTURE_END");
            intent.putExtra("end_target", endTarget);
            mContext.sendBroadcast(intent);
        });
    }

    private void sendGestureStartBroadcast(final boolean verticalSwipe) {
        LogUtils.i(TAG, "sendGestureStartBroadcast: verticalSwipe=" + verticalSwipe);
        // Horizontal swipes send no start broadcast when disableHorizontalSwipe() is true;
        // vertical swipes always do.
        if (disableHorizontalSwipe() && !verticalSwipe) {
            LogUtils.i(TAG, "sendGestureStartBroadcast: disable horizontal swipe.");
            return;
        }
        BackgroundExecutor.get().submit(() -> {
            Intent intent = new Intent("com.vivo.upslide.intent.action.GESTURE_START");
            intent.putExtra("vertical_swipe", verticalSwipe);
            mContext.sendBroadcast(intent);
        });
    }

    /**
     * Does nothing without a launcher interface. Otherwise it retargets the launch animation's
     * blur and falls back to setting the clarity directly only when the controller reports it
     * could not.
     */
    private void setDynamicBlurClarity(float transitionBlurClarity) {
        if (mLauncherInterface != null) {
            if (!mAnimationController.setDynamicBlurClarityViaLaunchAnim(mLauncherInterface,
                    transitionBlurClarity, null)) {
                mLauncherInterface.setTransitionBlurClarity(transitionBlurClarity);
            }
        }
    }

    /**
     * Same pattern as the blur setter: the launch animation is tried first, then the launcher
     * alpha is set directly.
     */
    private void setLauncherAlpha(float launcherAlpha) {
        if (mLauncherInterface != null) {
            if (!setLauncherAlphaViaLaunchAnim(launcherAlpha, null)) {
                mLauncherInterface.alphaLauncher(-1, launcherAlpha);
            }
        }
    }

    /**
     * Returns true only when the launch info holds a launcher alpha spring and its c() check
     * passes; a false result tells callers to apply the value themselves.
     */
    private boolean setLauncherAlphaViaLaunchAnim(float launcherAlpha, final Runnable finishRunnable) {
        if (mLauncherInterface == null) {
            return false;
        }
        AppTransitionAnimInfo appLaunchInfo = mLauncherInterface.getAppLaunchInfo();
        final SpringAnimation alphaAnim =
                appLaunchInfo != null ? appLaunchInfo.launcherAlphaAnim : null;
        if (alphaAnim != null && alphaAnim.c()) {
            // The value passed here is 1500 divided by EXIT_APP_VELOCITY_RATIO; for example, a
            // ratio of 3 gives 500.
            alphaAnim.e().a(1500f / GestureConfig.EXIT_APP_VELOCITY_RATIO).b(1f);
            alphaAnim.h(launcherAlpha);
            // The registered lambda ignores its arguments and only runs finishRunnable, so a null
            // runnable makes it do nothing.
            alphaAnim.a((animation, canceled, value, velocity) -> {
                if (finishRunnable != null) {
                    finishRunnable.run();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Tries the launch animation's scale first and calls scaleLauncher directly only when the
     * controller returns false.
     */
    private void setLauncherScale(float launcherScale) {
        if (mLauncherInterface != null) {
            if (!mAnimationController.setLauncherScaleViaLaunchAnim(mLauncherInterface,
                    launcherScale, null)) {
                mLauncherInterface.scaleLauncher(-1, launcherScale);
            }
        }
    }

    /**
     * Binds a new surface transaction applier to the recents view; without an overview interface
     * the existing applier in the transform params is left unchanged.
     */
    private void setSyncTransactionApplier() {
        LogUtils.i(TAG, "setSyncTransactionApplier");
        if (mOverviewInterface != null) {
            mTransformParams.setSyncTransactionApplier(new SyncRtSurfaceTransactionApplierCompat(mOverviewInterface.getRecentsView()));
        }
    }

    /**
     * Unlike the other setters there is no launcher-interface null check here; the controller
     * receives the interface as is, and applyWallpaperScale is used when it returns false.
     */
    private void setWallpaperScale(float wallpaperScale) {
        if (!mAnimationController.setWallpaperScaleViaLaunchAnim(mLauncherInterface, wallpaperScale, null)) {
            applyWallpaperScale(wallpaperScale);
        }
    }

    /**
     * After a cancelled to-home animation whose top activity is one specific search activity,
     * returns false at once. In every other case it returns true only when the notification panel,
     * quick settings and pending notification are all hidden.
     */
    private boolean shouldSendHomeKeyBroadcast() {
        LogUtils.i(TAG, "shouldSendHomeKeyBroadcast: mToHomeAnimCanceled="
                + mToHomeAnimCanceled + ", notivisible=" + TouchInteractionService.sNofiVisible
                + ", sNofiPendingVisible=" + TouchInteractionService.sNofiPendingVisible);
        if (mToHomeAnimCanceled && (mRunningTaskInfo != null)) {
            String className = mRunningTaskInfo.topActivity.getClassName();
            LogUtils.i(TAG, "shouldSendHomeKeyBroadcast: topActivity=" + className);
            if ("com.vivo.globalsearch.SearchActivity".equals(className)) {
                return false;
            }
        }
        return !TouchInteractionService.sNofiVisible
                && !TouchInteractionService.sQuickSettingsVisible
                && !TouchInteractionService.sNofiPendingVisible;
    }

    /**
     * Returns true only if a launcher interface exists, the gesture is not from split screen, the
     * display is at ROTATION_90 or ROTATION_270, and a Launcher instance reports orientation
     * ROTATION_90. For example, display 270 with launcher 90 gives true, while display 0 gives
     * false.
     */
    private boolean shouldTransformRectForLandscape() {
        if (mLauncherInterface == null) {
            return false;
        }
        if (fromSplitScreen()) {
            LogUtils.i(TAG, "shouldTransformRectForLandscape: fromSplitScreen return false");
            return false;
        }
        final int rotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        final boolean deviceLandscape = rotation == Surface.ROTATION_90
                || rotation == Surface.ROTATION_270;
        if (!deviceLandscape) {
            LogUtils.i(TAG, "shouldTransformRectForLandscape: device not landscape return false");
            return false;
        }
        // Stays false when no Launcher instance exists, so the rectangle is not transformed.
        boolean launcherPortrait = false;
        if (Launcher.getLauncher() != null) {
            launcherPortrait = VivoLauncherHelper.INSTANCE.get(mContext)
                    .getLauncherOrientation(mContext) == Surface.ROTATION_90;
        }
        LogUtils.i(TAG, "shouldTransformRectForLandscape: launcherPortrait=" + launcherPortrait);
        return launcherPortrait;
    }

    /**
     * Uses the given rotation and never consults the launcher orientation: any 90 or 270 rotation
     * outside split screen gives true.
     */
    private boolean shouldTransformRectForLandscape(int rotation) {
        if (mLauncherInterface == null) {
            return false;
        }
        boolean deviceLandscape = rotation == Surface.ROTATION_90
                || rotation == Surface.ROTATION_270;
        LogUtils.i(TAG, "shouldTransformRectForLandscape: deviceLandscape=" + deviceLandscape
                + ", fromSplitScreen=" + fromSplitScreen());
        boolean launcherPortrait = false;
        if (deviceLandscape && !fromSplitScreen()) {
            launcherPortrait = true;
        }
        return launcherPortrait;
    }

    private void showStaticBlur(boolean anim) {
        LogUtils.i(TAG, "showStaticBlur: anim=" + anim);
        // Only-recents static blur shows the blur at 0; every other type uses the dynamic prepare
        // clarity.
        final float displayColor = (mTransitionBlurType.isOnlyRecentsStaticBlur())
                ? 0 : DYNAMIC_BLUR_PREPARE_CLARITY;
        // 400 ms when animated; 0 makes the blur jump to its end value at once.
        final long duration = anim ? 400 : 0;
        TransitionBlurView transitionBlurView = VivoLauncherHelper.INSTANCE.get(mContext)
                .getTransitionBlurView();
        if (transitionBlurView != null) {
            transitionBlurView.animateBlurView(
                    4, 1, displayColor, duration,
                    Interpolators.ENTER_BACKSTAGE, null).start();
        }
    }

    /**
     * Moves the state to break-animating, then animates from the source stack bounds to
     * mCurrentTaskBounds at a fixed corner radius. On success it returns to the normal state
     * through breakingStateToNormalState.
     */
    private void smoothlyTrack() {
        LogUtils.i(TAG, "smoothlyTrack");
        updateCurrentGestureState(GestureState.STATE_BREAK_ANIMATING_SINGLE);
        mAnimationController.startTrackAnim(mClipAnimationHelper.getSourceStackBounds(), mCurrentTaskBounds,
                mWindowCornerRadius, mWindowCornerRadius, 1f, 1f,
                new VivoGestureAnimationController.GestureAnimationListener() {

                    @Override
                    public void onSuccess() {
                        breakingStateToNormalState();
                    }

                    @Override
                    public void onUpdate(float progress, RectF bounds, float cornerRadius, float alpha) {
                        // The corner radius and alpha passed to the update are ignored; the window
                        // radius and full alpha are always applied.
                        applyCurrentTaskBounds(bounds, mWindowCornerRadius, 1.0f, 0);
                    }
                });
    }

    /**
     * True when there is no launcher interface, for dynamic-only recents blur, or for static-only
     * blur when the launcher supports wallpaper scaling; false otherwise.
     */
    private boolean useWallpaperTarget() {
        if (mLauncherInterface == null) {
            return true;
        }
        if (mTransitionBlurType.isOnlyRecentsStaticBlur() && mLauncherInterface.supportWallpaperScale()) {
            return true;
        }
        if (mTransitionBlurType.isOnlyRecentsDynamicBlur()) {
            return true;
        }
        return false;
    }

    /**
     * Runs off the main thread, from AsyncTask or the UI boost executor. It shows, finishes or
     * leaves the landscape no-display recents activity depending on display rotation, split screen
     * and, if enabled, the double-gesture touch rotation.
     */
    private void startRecentsNoDisplayActivityIfNeeded() {
        int displayRotaion = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        boolean deviceLandscape = displayRotaion == Surface.ROTATION_90
                || displayRotaion == Surface.ROTATION_270;
        boolean fromSplitScreen = fromSplitScreen();
        LogUtils.i(TAG,
                "startRecentsNoDisplayActivityIfNeeded: landscape=" + deviceLandscape
                        + ", splitScreen=" + fromSplitScreen);
        if (DoubleGestureFeatureOption.ENABLED) {
            int gestureRotationDegrees = DoubleGestureManager.getInstance().getTouchRotation();
            // A touch rotation of -1 falls through to the plain rule: show only for a landscape
            // display outside split screen.
            if (gestureRotationDegrees != -1) {
                boolean landscapeToLandscape = displayRotaion == Surface.ROTATION_0
                        && (gestureRotationDegrees == Surface.ROTATION_90
                            || gestureRotationDegrees == Surface.ROTATION_270);
                // Example: display at ROTATION_0 with touch at ROTATION_90 returns here without
                // showing or finishing anything.
                if (landscapeToLandscape) {
                    return;
                }
                boolean rotationEqual = deviceLandscape
                        && gestureRotationDegrees == Surface.ROTATION_0;
                // Example: display at ROTATION_90 with touch at ROTATION_0 finishes the activity,
                // even in split screen.
                if (rotationEqual) {
                    RecentsLandscapeHelper.getInstance(mContext).finishRecentsNoDisplayActivity();
                } else if (deviceLandscape && !fromSplitScreen) {
                    RecentsLandscapeHelper.getInstance(mContext).showRecentsNoDisplayActivity();
                }
            } else if (deviceLandscape && !fromSplitScreen) {
                RecentsLandscapeHelper.getInstance(mContext).showRecentsNoDisplayActivity();
            }
        } else if (deviceLandscape && !fromSplitScreen) {
            RecentsLandscapeHelper.getInstance(mContext).showRecentsNoDisplayActivity();
        }
    }

    private void startTouchTrackingForWindowAnimation() {
        LogUtils.i(TAG, "startTouchTrackingForWindowAnimation");
        SwipeSharedState newState = SwipeSharedState.getInstance();
        final OverviewComponentObserver observer = OverviewComponentObserver.get(mContext);
        // Takeover path: the running launch animation's controller and targets are fed straight
        // into onAnimationStart, so no new recents activity is requested.
        if ((mLauncherInterface != null) && mCanBreakAppLaunchAnim) {
            LogUtils.i(TAG, "Directly call onAnimationStart.");
            RecentsAnimationListenerSet listenerSet =
                    newState.newRecentsAnimationListenerSet(false);
            listenerSet.addListener(this);
            mRecentsAnimationTracker.startRecentsAnimation();
            AppTransitionAnimInfo appLaunchInfo = mLauncherInterface.getAppLaunchInfo();
            listenerSet.onAnimationStart(appLaunchInfo.getControllerCompat(),
                    appLaunchInfo.getAppsCompat(), appLaunchInfo.getWallpapersCompat(),
                    appLaunchInfo.homeContentInsets, appLaunchInfo.minimizedHomeBounds);
            // Run once, then cleared so a later takeover of the same launch info cannot run it
            // again.
            if (appLaunchInfo.onRecentsAnimTakeOverAction != null) {
                appLaunchInfo.onRecentsAnimTakeOverAction.run();
                appLaunchInfo.onRecentsAnimTakeOverAction = null;
            }
            if (mOverviewInterface != null) {
                mOverviewInterface.resetRecents(true);
            }
            // The landscape activity check runs on an AsyncTask thread, off the caller's thread.
            AsyncTask.execute(() -> startRecentsNoDisplayActivityIfNeeded()
            );
        } else {
            LogUtils.i(TAG, "startRecentsActivityAsync");
            RecentsAnimationListenerSet listenerSet =
                    newState.newRecentsAnimationListenerSet(false);
            listenerSet.addListener(this);
            // Records a schedule timeout only if the executor task has not begun within 50 ms,
            // because the task removes this callback as its first step.
            mMainThreadHandler.postDelayed(mScheduleTimeOutRecordTask, 50);
            Executors.UI_BOOST_EXECUTOR.execute(() -> {
                mMainThreadHandler.removeCallbacks(mScheduleTimeOutRecordTask);
                // A previous recents animation still holding a controller is cancelled and
                // recorded; this gesture then starts nothing.
                if (mRecentsAnimationWrapper != null && mRecentsAnimationWrapper.getController() != null) {
                    LogUtils.w(TAG, "last recents animation has not finished");
                    cancelRecentsAnimation();
                    FfpmRecorder.recordRecentsAnimationNotFinished();
                } else {
                    Trace.traceBegin(8L, "startRecentsActivity_" + mHasRecentsAnimationCallback);
                    // No callback arrived since the last start, so that animation is cancelled at
                    // system level and the flag restored. This attempt returns without starting,
                    // and the next one can proceed.
                    if (!mHasRecentsAnimationCallback) {
                        LogUtils.w(TAG, "maybe recents animation not finish, first we cancel it!");
                        ActivityManagerWrapper.getInstance().cancelRecentsAnimation(true);
                        mHasRecentsAnimationCallback = true;
                        Trace.traceEnd(8L);
                        return;
                    }
                    startRecentsNoDisplayActivityIfNeeded();
                    // Cleared before the start request so the next attempt can tell whether the
                    // framework called back.
                    mHasRecentsAnimationCallback = false;
                    mRecentsAnimationTracker.startRecentsAnimation();
                    ActivityManagerWrapper.getInstance().startRecentsActivity(observer
                            .getOverviewIntent(), null, listenerSet, null, null);
                    mPreviouslyAppearedTaskIds.clear();
                    mLastAppearedTaskTarget = null;
                    // Posted right after the start request; when it runs it records a framework
                    // callback timeout.
                    mMainThreadHandler.postDelayed(mFrameworkCallbackTimeOutRecordTask, 360);
                    Trace.traceEnd(8L);
                }
            });
        }
    }

    /**
     * Returns early without a predicted task or task key, leaving the previously handled task's
     * icon hidden.
     */
    private void switchTaskToHandle() {
        Task newTask = getPredictedTask();
        LogUtils.i(TAG, "switchTaskToHandle: newTask=" + newTask);
        if (newTask == null || newTask.key == null) {
            return;
        }
        //恢复上一个Task的ICON图标
        if (mLauncherInterface != null) {
            mLauncherInterface.showAppIcon(
                    mHandledTaskPackageName, mHandledTaskActivityName, mHandledTaskUserId);
        }
        if (mOverviewInterface != null) {
            mOverviewInterface.showOrHideTask(true, mHandledTaskId);
        }

        //更新记录信息
        mHandledTaskId = newTask.key.id;
        // Package name, class name and user id all come from the new task key's component and id.
        mHandledTaskPackageName = mTempHandledTaskPackageName = newTask.key.getComponent()
                .getPackageName();
        mHandledTaskActivityName = mTempHandledTaskActivityName = newTask.key.getComponent()
                .getClassName();
        mHandledTaskUserId = mTempHandledTaskUserId = newTask.key.userId;
        LogUtils.i(TAG, "switchTaskToHandle: mHandledTaskActivityName=" + mHandledTaskActivityName);

        //将当前Task的ICON图标隐藏
        if (mLauncherInterface != null) {
            mLauncherInterface.hideAppIcon(
                    mHandledTaskPackageName, mHandledTaskActivityName, mHandledTaskUserId);
        }
        if (mOverviewInterface != null) {
            mOverviewInterface.showOrHideTask(false, mHandledTaskId);
        }
    }

    /**
     * Without onlyEndWindowAnim it proceeds whenever a controller exists. With onlyEndWindowAnim
     * it proceeds only in the to-home state, or in the in-app state when the window rect has ended
     * but the wallpaper has not.
     */
    public void endAppToHomeAnim(boolean onlyEndWindowAnim) {
        LogUtils.e(TAG, "endAppToHomeAnim: mCurrentState=" + mCurrentState
                + ", onlyEndWindowAnim=" + onlyEndWindowAnim
                + ", mAppToHomeRectAnimEnd=" + mAppToHomeRectAnimEnd
                + ", mAppToHomeWallpaperAnimEnd = " + mAppToHomeWallpaperAnimEnd
                + ",\n" + Debug.getCallers(8));
        if (mAnimationController == null) {
            return;
        }
        if ((mCurrentState != GestureState.STATE_TO_HOME_ANIMATING) && onlyEndWindowAnim
                && ((mCurrentState != GestureState.STATE_IN_APP)
                || !mAppToHomeRectAnimEnd ||
                mAppToHomeWallpaperAnimEnd)) {
            return;
        }
        // The window rect and every status and gesture bar alpha animation are always ended here.
        mAnimationController.endAppToHomeAnim();
        mAppToHomeRectAnimEnd = true;
        mAnimationController.endFakeStatusBarAlphaAnim();
        mAnimationController.endRealStatusBarAlphaAnim();
        mAnimationController.endFakeGestureBarAlphaAnim();
        mAnimationController.endRealGestureBarAlphaAnim();
        mAppToHomeStatusBarAlphaAnimEnd = true;
        mAppToHomeGestureBarAlphaAnimEnd = true;
        // Launcher alpha and scale, wallpaper scale and blur clarity are ended only for a full
        // end.
        if (!onlyEndWindowAnim) {
            mAnimationController.endAppToHomeLauncherAlphaAnim();
            mAnimationController.endAppToHomeLauncherScaleAnim();
            mAnimationController.endAppToHomeWallpaperScaleAnim();
            mAnimationController.endAppToHomeBlurClarityAnim();
            mAppToHomeWallpaperAnimEnd = true;
            mAppToHomeLauncherScaleAnimEnd = true;
            mAppToHomeLauncherAlphaAnimEnd = true;
            mAppToHomeBlurAnimEnd = true;
        }
        // Restores the default 100 ms delay, which the icon-click path sets to 0.
        mHomeKeyBroadcastDelayTime = 100;
        finishAppToHomeIfNeeded(onlyEndWindowAnim);
    }

    /**
     * Uses the same guard as endAppToHomeAnim with onlyEndWindowAnim true, but once past it ends
     * every animation group, sets the delay to 0 and finishes as a full end.
     */
    public void endAppToHomeAnimWithIconClick() {
        LogUtils.e(TAG, "endAppToHomeAnimWithIconClick: mCurrentState=" + mCurrentState
                + ", mAppToHomeRectAnimEnd=" + mAppToHomeRectAnimEnd
                + ", mAppToHomeWallpaperAnimEnd = " + mAppToHomeWallpaperAnimEnd
                + ",\n" + Debug.getCallers(8));
        // Since && binds tighter than ||, this returns on a null controller, or outside the
        // to-home state unless in-app with the rect ended and the wallpaper not ended.
        if (mAnimationController == null || ((mCurrentState
                != GestureState.STATE_TO_HOME_ANIMATING))
                && (((mCurrentState != GestureState.STATE_IN_APP)
                || !mAppToHomeRectAnimEnd ||
                mAppToHomeWallpaperAnimEnd))) {
            return;
        }
        mAnimationController.endAppToHomeAnim();
        mAppToHomeRectAnimEnd = true;
        mAnimationController.endFakeStatusBarAlphaAnim();
        mAnimationController.endRealStatusBarAlphaAnim();
        mAnimationController.endFakeGestureBarAlphaAnim();
        mAnimationController.endRealGestureBarAlphaAnim();
        mAppToHomeStatusBarAlphaAnimEnd = true;
        mAppToHomeGestureBarAlphaAnimEnd = true;
        mAnimationController.endAppToHomeLauncherAlphaAnim();
        mAnimationController.endAppToHomeLauncherScaleAnim();
        mAnimationController.endAppToHomeWallpaperScaleAnim();
        mAnimationController.endAppToHomeBlurClarityAnim();
        mAppToHomeWallpaperAnimEnd = true;
        mAppToHomeLauncherScaleAnimEnd = true;
        mAppToHomeLauncherAlphaAnimEnd = true;
        mAppToHomeBlurAnimEnd = true;
        mHomeKeyBroadcastDelayTime = 0;
        finishAppToHomeIfNeeded(false);
    }
}

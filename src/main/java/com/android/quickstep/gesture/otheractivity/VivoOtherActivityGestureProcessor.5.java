package com.android.quickstep.gesture.otheractivity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.RectF;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceControl;

import androidx.annotation.Nullable;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.VivoLauncherOrWallpaperScaleHelper;
import com.android.quickstep.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.doublegesture.bean.DoubleGestureEvent;
import com.android.quickstep.gesture.GestureEndTarget;
import com.android.quickstep.gesture.ILauncherInterface;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.TransitionBlurType;
import com.android.quickstep.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.gesture.util.OrientationHandler;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.utils.EarlyPauseAppUtils;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.vivo.NavigationEventInjectHelper;
import com.android.quickstep.utils.RecentsPerformanceManager;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.quickstep.utils.VivoPemStrategyUtils;
import com.android.quickstep.vivo.views.DynamicBlurHelper;
import com.android.systemui.shared.recents.model.Task;
import com.evmerel.launcher2.LauncherApplication;

// Handles the end of a gesture started in another app: animates the screen back to the home
// screen or into a recent app, and keeps the launcher, the status bar and the gesture bar in step.
public class VivoOtherActivityGestureProcessor implements IOtherActivityGestureProcessor, SwipeAnimationTargetSet.SwipeAnimationListener {
    private static float DYNAMIC_BLUR_PREPARE_CLARITY;
    public static String TAG = "VivoOtherActivityGestureProcessor";
    private boolean mAppToAppAnimationNeedBounce;
    @Nullable
    protected ILauncherInterface mLauncherInterface;
    @Nullable
    protected IOverviewInterface mOverviewInterface;
    protected ActivityManager.RunningTaskInfo mRunningTaskInfo;
    protected Task mTaskToLaunch;
    private VivoGestureAnimationController mAnimationController;
    private Context mContext;
    private IconController mIconController;
    private boolean mIsNeedLog;
    private QuickSwitchSystemBarController mQuickSwitchSystemBarController;
    private float mSpaceSizeBetweenTasks;
    private SurfaceControl.Transaction transaction;
    private GestureEndTarget mEndTargetTarget;
    private VivoClipAnimationHelper mClipAnimationHelper;
    private float mWindowCornerRadius;
    private RectF mHomeStackBounds;
    private float mCurrentRadiusPx;
    private boolean mForceReturnToCenter;
    private boolean mShouldTransformRectForLandscape;
    private RectF mCurrentTaskBounds;
    private boolean mHasRecoverLauncherUIToHome;
    private boolean mToHomeAnimCanceled;
    private boolean mRotationAndCurrentBoundsError;
    private TransitionBlurType mTransitionBlurType;
    private boolean mAppToHomeRectAnimEnd;
    private boolean mAppToHomeWallpaperAnimEnd;
    private boolean mAppToHomeLauncherScaleAnimEnd;
    private boolean mAppToHomeLauncherAlphaAnimEnd;
    private boolean mAppToHomeStatusBarAlphaAnimEnd;
    private boolean mAppToHomeGestureBarAlphaAnimEnd;
    private boolean mAppToHomeBlurAnimEnd;
    private void onGestureEndStartAnimation(
            RectF startRectF,
            final RectF targetRectF,
            final float startRadius,
            float targetRadius,
            float startLauncherScale,
            float startLauncherAlpha,
            float startDynamicBlurClarity,
            float startBoostRatio,
            float startOtherActivityScrollRatio,
            GestureAnimationStrategy strategy,
            boolean needsFakeStatusBar,
            boolean pauseAdvance) {
        VivoPemStrategyUtils.get(mContext).setUpSlideStatus(0);
        updateCurrentGestureState(GestureState.STATE_TO_HOME_ANIMATING);
        SwipeSharedState.getInstance().goingToLauncher = true;
        // Every end flag is reset before any animation starts. finishAppToHomeIfNeeded relies on
        // these flags, so a flag left over from an earlier gesture would let it finish too early.
        mToHomeAnimCanceled = false;
        mHasRecoverLauncherUIToHome = false;
        mAppToHomeRectAnimEnd = false;
        mAppToHomeWallpaperAnimEnd = false;
        mAppToHomeLauncherScaleAnimEnd = false;
        mAppToHomeLauncherAlphaAnimEnd = false;
        mAppToHomeStatusBarAlphaAnimEnd = false;
        mAppToHomeGestureBarAlphaAnimEnd = false;
        mAppToHomeBlurAnimEnd = false;
        // The null-launcher message in the scale update is logged at most once per home animation.
        // It is re-armed here.
        mIsNeedLog = true;
        int touchRotation;
        if (DoubleGestureFeatureOption.ENABLED && DoubleGestureManager.getInstance().shouldTransform()) {
            touchRotation = DoubleGestureManager.getInstance().getTouchRotation();
        } else {
            touchRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        }
        RectF stackBounds = mClipAnimationHelper.getSourceStackBounds();
        // A landscape touch rotation paired with a start rect that is taller than wide means the
        // rotation and the window bounds disagree. Split screen is excluded because its rect can
        // be tall in any rotation.
        boolean isConfigError = (touchRotation == Surface.ROTATION_90 || touchRotation == Surface.ROTATION_270)
                && (startRectF.width() < startRectF.height())
                && !fromSplitScreen();
        // On a mismatch no home animation runs. The recents animation is cancelled, the state goes
        // back to in-app, and a home key press is injected so the system performs the home
        // transition itself.
        if (isConfigError) {
            LogUtils.i(TAG, "onGestureEndToHome: config updating, so return to app.");
            cancelRecentsAnimation();
            finishRecentsNoDisplayActivityIfNeeded();
            updateCurrentGestureState(GestureState.STATE_IN_APP);
            // On U and later the blur view and launcher UI are also put back, because no animation
            // end callback will run to restore them.
            if (FeatureUtils.SDK_AT_LEAST_U) {
                mRotationAndCurrentBoundsError = true;
                hideTransitionBlurView();
                recoverLauncherUI();
            }

            NavigationEventInjectHelper.getInstance(mContext).goHome();
        } else {
            boolean appToHomeAnimationTransformed = false;
            // APP TO HOME
            if (DoubleGestureFeatureOption.ENABLED
                    && DoubleGestureManager.getInstance().shouldTransform()
                    && !DoubleGestureManager.getInstance().isOpeningLandscapeApp()) {
                appToHomeAnimationTransformed = true;
            }
            boolean isOpenLandscape = false;
            if (DoubleGestureFeatureOption.ENABLED) {
                if (DoubleGestureManager.getInstance().isOpeningLandscapeApp()) {
                    if (DoubleGestureManager.getInstance().getTouchRotation() == Surface.ROTATION_90 ||
                            DoubleGestureManager.getInstance().getTouchRotation() == Surface.ROTATION_270) {
                        isOpenLandscape = true;
                    }
                }
            }
            boolean shouldTransformRectForLandscape = false;
            // The rect is converted for landscape either when the gesture began in landscape
            // without a double-gesture transform, or when a landscape app is being opened with a
            // rotated touch.
            if ((mShouldTransformRectForLandscape && !appToHomeAnimationTransformed) || isOpenLandscape) {
                shouldTransformRectForLandscape = true;
            }
            VivoLauncherHelper.INSTANCE.get(mContext).setAppToHomeAnimationTransformed(appToHomeAnimationTransformed);
            if (mOverviewInterface != null) {
                mOverviewInterface.onEnterHome();
            }
            if (mLauncherInterface != null) {
                mLauncherInterface.setPropagateBackPressureClientComposition(true, "gesture-exit");
                mLauncherInterface.manualHandleDynamicClock();
            }
            Pair<Boolean, RectF> calculateResult = strategy.calculateTargetRectF(
                    targetRectF,
                    stackBounds,
                    touchRotation,
                    shouldTransformRectForLandscape);
            boolean returnToCenter = calculateResult.first;
            RectF targetRectF2 = calculateResult.second;
            if (mLauncherInterface != null) {
                if (mEndTargetTarget == GestureEndTarget.HOME) {
                    VivoLauncherHelper.INSTANCE.get(mContext).setDynamicClockNeedRefresh(false);
                }
            }
            if (shouldTransformRectForLandscape) {
                // currentStackBound aliases startRectF, so this overwrites the caller's start rect
                // in place. Everything below (the log, the corner radius and the animation start)
                // sees the portrait-space bounds.
                RectF currentStackBound = startRectF;
                currentStackBound.set(
                        OrientationHandler.transformBoundsFromL2P(touchRotation, currentStackBound, mHomeStackBounds.height(), mHomeStackBounds.width()));
            }
            SelriLioProvider.setReturnToCenter(returnToCenter);
            SelriLioProvider.setIsShapeIcon(IconController.getInstance(mContext).isIrregularIconType());
            final SelriLioProvider selriLioProvider = strategy.updateSelriLioProvider(SelriLioProvider.get(mContext, mIconController.isLongStripOrWidgetIcon()));
            mAnimationController.updateSelriLioProvider(selriLioProvider);
            // The home strategy keeps the radius tracked during the drag. Other strategies scale
            // the start radius by the shrink of the window, e.g. a 540 px wide rect of a 1080 px
            // stack with radius 40 starts at 20.
            float currentCornerRadius = (strategy instanceof HomeAnimationStrategy)
                    ? mCurrentRadiusPx
                    : (startRectF.width() / stackBounds.width() * startRadius);
            float endCornerRadius = strategy.calculateTargetRadius(targetRadius, shouldTransformRectForLandscape, returnToCenter, startRectF, targetRectF2, currentCornerRadius);
            // This is a copy, so the animation keeps the bounds as they are now even if
            // mHomeStackBounds is replaced later.
            final RectF finalHomeStackBounds = new RectF(mHomeStackBounds);
            if (pauseAdvance) {
                EarlyPauseAppUtils.INSTANCE.get(mContext).setPauseAdvance(mRunningTaskInfo);
            }
            transaction = new SurfaceControl.Transaction();
            boolean isSmallWindowOrSplitScreenStrategy = (strategy instanceof SmallWindowAnimationStrategy)
                    || (strategy instanceof SplitScreenAnimationStrategy);
            // The async path is used only when this processor handles the current task, and never
            // for small-window or split-screen strategies.
            boolean shouldUseAsyncAnim = isHandledCurrentTask() && !isSmallWindowOrSplitScreenStrategy;
            LogUtils.i(TAG, "onGestureEndToHome: startAnimation=" + startRectF + ", targetRectF=" + targetRectF2 + ", mShouldTransformRectForLandscape=" + mShouldTransformRectForLandscape + ", mForceReturnToCenter=" + mForceReturnToCenter + ", useAsyncAnim=" + shouldUseAsyncAnim);
            strategy.startAnimation(
                    startRectF,
                    targetRectF2,
                    currentCornerRadius,
                    endCornerRadius,
                    startLauncherScale,
                    startLauncherAlpha,
                    startDynamicBlurClarity,
                    startBoostRatio,
                    startOtherActivityScrollRatio,
                    touchRotation,
                    shouldTransformRectForLandscape,
                    returnToCenter,
                    finalHomeStackBounds);
            // The color lock is released only after the window animation has been started, so the
            // blur keeps its color during setup.
            if (mTransitionBlurType.isAllScreenDynamicBlur()) {
                DynamicBlurHelper.get(mContext).releaseColorLock();
            }
            if (mLauncherInterface != null) {
                AppTransitionAnimInfo appTransitionAnimInfo = mLauncherInterface.getAppLaunchInfo();
                // A launcher scale still running from an app launch would fight the scale
                // animation below, so it is skipped to cancel first.
                if (appTransitionAnimInfo != null
                        && appTransitionAnimInfo.launcherScaleXAnim != null
                        && appTransitionAnimInfo.launcherScaleXAnim.canSkipToEnd()) {
                    appTransitionAnimInfo.launcherScaleXAnim.skipToCancel();
                }

            }

            // Any other launcher scale animation is cancelled for the same reason. It is cancelled
            // again on every update because another caller may restart it during the gesture.
            VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(LauncherApplication.getInstance()).cancelLauncherScaleAnim("onGestureEndStartAnimation");

            if (mLauncherInterface != null) {
                float clipPathScalePivotX = mHomeStackBounds.centerX();
                float clipPathScalePivotY = mHomeStackBounds.centerY();
                // In landscape the home bounds are in rotated coordinates, so x and y of the pivot
                // are swapped. For example, a centre of (540, 1170) becomes (1170, 540).
                if (mShouldTransformRectForLandscape) {
                    float temp = clipPathScalePivotY;
                    clipPathScalePivotY = clipPathScalePivotX;
                    clipPathScalePivotX = temp;
                }
                // The pivot is set before the scale animation starts so that the first scale frame
                // already uses it.
                mLauncherInterface.pivotLauncher(-1,
                        clipPathScalePivotX,
                        clipPathScalePivotY);
            }
            final boolean useAsyncAnim = shouldUseAsyncAnim;
            mAnimationController.startAppToHomeLauncherScaleAnim(
                    VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(mContext).getLauncherScale(),
                    1f,
                    useAsyncAnim,
                    new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                        @Override
                        public void onUpdate(float scale) {
                            // Scale updates are dropped while the launcher interface is missing.
                            // The end callback still fires, so the finish check is not blocked.
                            if (mLauncherInterface != null) {
                                mLauncherInterface.scaleLauncher(-1, scale);
                                VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(LauncherApplication.getInstance()).cancelLauncherScaleAnim("onGestureEndStartAnimation onUpdate");
                            } else {
                                if (mIsNeedLog) {
                                    LogUtils.d(TAG, "startAppToHomeLauncherScaleAnim mLauncherInterface null");
                                    mIsNeedLog = false;
                                }
                            }
                        }

                        @Override
                        public void onEnd() {
                            mAppToHomeLauncherScaleAnimEnd = true;
                            finishAppToHomeIfNeeded(false);
                        }
                    });
            // No launcher alpha animation is started on this path, so its flag is marked done
            // right away. Otherwise finishAppToHomeIfNeeded would wait forever.
            mAppToHomeLauncherAlphaAnimEnd = true;
            performWallpaperToNormalScaleAnim(() -> onWallpaperToNormalScaleEnd(), true, useAsyncAnim);
            if (mTransitionBlurType.isAllScreenDynamicBlur()) {
                // If a running launch animation can carry the clarity to 1, that animation is
                // reused. A second animator is not started.
                if (mAnimationController.setDynamicBlurClarityViaLaunchAnim(mLauncherInterface, 1f, () -> onDynamicBlurClarityLaunchEnd())) {
                    LogUtils.i(TAG, "onGestureEndToHome: set dynamic blur clarity via launch anim.");
                } else {
                    mAnimationController.startAppToHomeBlurClarityAnim(
                            mLauncherInterface == null ? DYNAMIC_BLUR_PREPARE_CLARITY : mLauncherInterface.getTransitionBlurClarity(),
                            1f,
                            new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                                @Override
                                public void onUpdate(float restoredBlurRatio) {
                                    if (mLauncherInterface != null) {
                                        mLauncherInterface.setTransitionBlurClarity(restoredBlurRatio);
                                    }
                                }

                                @Override
                                public void onEnd() {
                                    mAppToHomeBlurAnimEnd = true;
                                    hideTransitionBlurView();
                                }
                            },
                            useAsyncAnim);
                }
            } else if (mTransitionBlurType.isOnlyRecentsDynamicBlur()) {
                mAnimationController.startAppToHomeBlurClarityAnim(
                        mLauncherInterface == null ? DYNAMIC_BLUR_PREPARE_CLARITY : mLauncherInterface.getTransitionBlurClarity(),
                        1f,
                        new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                            @Override
                            public void onUpdate(float restoredBlurRatio) {
                                if (mLauncherInterface != null) {
                                    mLauncherInterface.setTransitionBlurClarity(restoredBlurRatio);
                                }
                            }

                            @Override
                            public void onEnd() {
                                mAppToHomeBlurAnimEnd = true;
                                hideTransitionBlurView();
                            }
                        },
                        useAsyncAnim);
            } else {
                // With no dynamic blur, nothing animates, so the blur is marked done and its view
                // is hidden at once.
                mAppToHomeBlurAnimEnd = true;
                mAnimationController.endShowingBlurClarityAnim();
                hideTransitionBlurView();
            }
            // Without a fake status bar there is nothing to fade in, so only that flag is set.
            if (needsFakeStatusBar) {
                if (mAnimationController.setFakeStatusBarAlphaViaLaunchAnim(mLauncherInterface, 1f, () -> onFakeStatusBarAlphaLaunchEnd())) {
                    LogUtils.i(TAG, "onGestureEndToHome: set fake status bar alpha via launch anim.");
                } else {
                    mAnimationController.startFakeStatusBarAlphaAnim(0f, 1f, useAsyncAnim, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                        @Override
                        public void onUpdate(float fakeStatusBarAlpha) {
                            applyFakeStatusBarAlpha(fakeStatusBarAlpha);
                        }

                        @Override
                        public void onEnd() {
                            mAppToHomeStatusBarAlphaAnimEnd = true;
                            finishAppToHomeIfNeeded(false);
                        }
                    });
                }
            } else {
                mAppToHomeStatusBarAlphaAnimEnd = true;
            }
            // The gesture bar always fades in on the home path, either through the launch
            // animation or from 0 to 1.
            if (mAnimationController.setFakeGestureBarAlphaViaLaunchAnim(mLauncherInterface, 1f, () -> onFakeGestureBarAlphaLaunchEnd())) {
                LogUtils.i(TAG, "onGestureEndToHome: set fake gesture bar alpha via launch anim.");
            } else {
                mAnimationController.startFakeGestureBarAlphaAnim(0f, 1f, useAsyncAnim, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                    @Override
                    public void onUpdate(float fakeGestureBarAlpha) {
                        applyFakeGestureBarAlpha(fakeGestureBarAlpha);
                    }

                    @Override
                    public void onEnd() {
                        mAppToHomeGestureBarAlphaAnimEnd = true;
                        finishAppToHomeIfNeeded(false);
                    }
                });
            }
            notifyLauncherAppCloseAnimInfo();
        }
    }

    private void onGestureEndToApp(RectF startRectF, final GestureEndTarget endTarget, final float startLauncherScale, final float startLauncherAlpha, float startDynamicBlurClarity, float startBoostRatio) {
        VivoPemStrategyUtils.get(mContext).setUpSlideStatus(0);
        updateCurrentGestureState(GestureState.STATE_TO_APP_ANIMATING);
        Task taskToLaunch = getPredictedTask();
        LogUtils.i(TAG, "onGestureEndToApp: taskToLaunch=" + taskToLaunch);
        if (taskToLaunch == null) {
            taskToLaunch = getPredictedTask(-1);
            LogUtils.i(TAG, "onGestureEndToApp: try - get taskToLaunch=" + taskToLaunch);
        }
        // mTaskToLaunch is never null afterwards. When no task is predicted, even with the
        // fallback lookup at -1, an empty Task stands in.
        mTaskToLaunch = (taskToLaunch == null) ? new Task() : taskToLaunch;
        float spaceWidth = mSpaceSizeBetweenTasks;
        RectF startBounds = mClipAnimationHelper.getSourceStackBounds();
        boolean isRtl = Utilities.isRtl(mContext.getResources());
        // The start bounds are shifted by one page, the stack width plus the gap between tasks,
        // toward the neighbouring task. PREV moves left in left-to-right layouts and right in
        // right-to-left layouts. For example, a width of 1080 and a gap of 40 give an offset of
        // -1120 for PREV in left-to-right.
        if (endTarget == GestureEndTarget.PREV_APP) {
            if (isRtl) {
                startBounds.offset(startBounds.width() + spaceWidth, 0);
            } else {
                startBounds.offset(-startBounds.width() - spaceWidth, 0);
            }
        } else if (endTarget == GestureEndTarget.NEXT_APP) {
            if (isRtl) {
                startBounds.offset(-startBounds.width() - spaceWidth, 0);
            } else {
                startBounds.offset(startBounds.width() + spaceWidth, 0);
            }
        }
        // APP TO APP
        if (DoubleGestureFeatureOption.ENABLED) {
            DoubleGestureManager.getInstance().onEvent(DoubleGestureEvent.APP_TO_APP_ANIMATION_START);
        }
        boolean transformForDoubleGesture = false;
        if (DoubleGestureFeatureOption.ENABLED
                && DoubleGestureManager.getInstance().shouldTransform()
                && !DoubleGestureManager.getInstance().isOpeningLandscapeApp()) {
            transformForDoubleGesture = true;
        }
        if (DoubleGestureFeatureOption.ENABLED) {
            // A touch rotation of -1 means no rotated touch is recorded, so the double-gesture
            // state is reset before the app-to-app animation.
            if (DoubleGestureManager.getInstance().getTouchRotation() == -1) {
                DoubleGestureManager.getInstance().resetGestureForReason("appToApp");
            }
        }
        mAnimationController.startAppToAppAnim(
                transformForDoubleGesture,
                mEndTargetTarget == GestureEndTarget.CURRENT_APP,
                startRectF,
                startBounds,
                startLauncherScale,
                startLauncherAlpha,
                mAppToAppAnimationNeedBounce,
                new VivoGestureAnimationController.GestureAnimationListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onUpdate(float progress, RectF rectF, float cornerRadius, float contentAlpha) {
                        // The shared rect is updated in place and applied with the full window
                        // corner radius, not with the animated radius.
                        mCurrentTaskBounds.set(rectF);
                        applyCurrentTaskBounds(mCurrentTaskBounds, mWindowCornerRadius, 1.0f, 0.0f);
                    }

                    @Override
                    public void onSuccess() {
                        LogUtils.i(TAG, "onGestureEndToApp: anim end. isInGestureProgress=" + isInGestureProgress());
                        // The no-display recents activity is finished only when the gesture
                        // returns to the app it started in.
                        if (endTarget == GestureEndTarget.CURRENT_APP) {
                            finishRecentsNoDisplayActivityIfNeeded();
                        }
                        // The status bar alphas are set to 1 only after the window animation has
                        // finished, so the fake and real bars do not both show during the move.
                        mQuickSwitchSystemBarController.finishFakeStatusBarAnimAfterWindowAnim(new Runnable() {
                            @Override
                            public void run() {
                                applyRealStatusBarAlpha(1.0F);
                                applyFakeStatusBarAlpha(1.0F);
                            }
                        });
                        // If a new gesture has already started, the end handling is left to that
                        // gesture so it is not torn down under the user.
                        if (!isInGestureProgress()) {
                            onToAppAnimationEnd();
                        }
                        if (DoubleGestureFeatureOption.ENABLED) {
                            DoubleGestureManager.getInstance().onEvent(DoubleGestureEvent.APP_TO_APP_ANIMATION_END);
                        }
                    }

                    @Override
                    public void onEnd() {
                        // The boost is released on every end. With BOOST_V2 this goes through the
                        // performance manager, otherwise through the launcher CPU limit.
                        if (FeatureUtils.BOOST_V2) {
                            RecentsPerformanceManager.getInstance(mContext).releaseBoost();
                        } else {
                            if (mLauncherInterface != null) {
                                mLauncherInterface.releaseCPULimitPerformance();
                            }
                        }
                    }
                });
        // When the gesture returns to the same app, the real bars fade back in here. Switching
        // apps instead goes through the quick-switch controller.
        if (mEndTargetTarget == GestureEndTarget.CURRENT_APP) {
            if (mAnimationController.setRealStatusBarAlphaViaLaunchAnim(mLauncherInterface, 1f, null)) {
                LogUtils.i(TAG, "onGestureEndToApp: set real status bar alpha via launch anim.");
            } else {
                float currentStatusBarAlpha = mAnimationController.getCurrentRealStatusBarAlpha();
                // A value of -1 means no alpha is being tracked, so the fade starts from fully
                // transparent.
                if (currentStatusBarAlpha == -1f) {
                    currentStatusBarAlpha = 0f;
                }
                // The running fade is ended first so that two animators never write the status bar
                // alpha at once.
                mAnimationController.endRealStatusBarAlphaAnim();
                mAnimationController.startRealStatusBarAlphaAnim(
                        currentStatusBarAlpha,
                        1f,
                        false,
                        new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                            @Override
                            public void onUpdate(float realStatusBarAlpha) {
                                applyRealStatusBarAlpha(realStatusBarAlpha);
                            }
                        }
                );
            }
            if (mAnimationController.setRealGestureBarAlphaViaLaunchAnim(mLauncherInterface, 1f, null)) {
                LogUtils.i(TAG, "onGestureEndToApp: set real gesture bar alpha via launch anim.");
            } else {
                mAnimationController.startRealGestureBarAlphaAnim(0f, 1f, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                    @Override
                    public void onUpdate(float realGestureBarAlpha) {
                        applyRealGestureBarAlpha(realGestureBarAlpha);
                    }
                });
            }
        } else {
            // The system bar animation is skipped if the last appeared task is no longer running
            // or the screen is landscape.
            if (!isLastAppearedTaskRunning()) {
                LogUtils.i(TAG, "onGestureEndToApp: isLastAppearedTaskRunning is false");
                return;
            }
            if (!VivoDisplayHelper.get(mContext).isPortarit()) {
                LogUtils.i(TAG, "onGestureEndToApp: screen is landscape");
                return;
            }
            mQuickSwitchSystemBarController.triggerSystemBarAnimIfNeeded(endTarget);
        }
    }
}

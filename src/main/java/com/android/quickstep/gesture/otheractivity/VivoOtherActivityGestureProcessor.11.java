package com.android.quickstep.gesture.otheractivity;

import android.app.ActivityManager;
import android.graphics.RectF;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.QuickstepConfiguration;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.gesture.GestureEndTarget;
import com.android.quickstep.gesture.GestureSwipeDirection;
import com.android.quickstep.gesture.ILauncherInterface;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.util.OrientationHandler;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.transition.icontransition.FloatingIconTransitionInfo;
import com.android.quickstep.transition.icontransition.IconTransitionHelper;
import com.android.quickstep.transition.notifbadgetransition.NotificationBadgeTransitionHelper;
import com.android.quickstep.transition.notifbadgetransition.NotificationBadgeTransitionInfo;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.systemui.shared.recents.model.Task;
import com.evmerel.launcher2.LauncherApplication;

/**
 * Gesture processor for swipes that start inside another app: tracks the dragged window bounds
 * through GestureState and drives the recents, launcher, icon, badge and system bar UI to follow
 * them. Also listens to the recents animation via SwipeAnimationListener.
 */
public class VivoOtherActivityGestureProcessor implements IOtherActivityGestureProcessor,
        SwipeAnimationTargetSet.SwipeAnimationListener {

    public static String TAG = "VivoOtherActivityGestureProcessor";

    @Nullable
    protected IOverviewInterface mOverviewInterface;

    @Nullable
    protected ILauncherInterface mLauncherInterface;

    @Nullable
    private RecentsAnimationWrapper mRecentsAnimationWrapper;

    private RectF mHomeStackBounds;

    private VivoClipAnimationHelper mClipAnimationHelper;

    private VivoClipAnimationHelper.TransformParams mTransformParams;

    private float mWindowCornerRadiusPx;
    private float mTaskCornerRadiusPx;

    private IconController mIconController;
    private IconTransitionHelper mIconTransitionHelper;
    private NotificationBadgeTransitionHelper mBadgeTransitionHelper;

    private QuickSwitchSystemBarController mQuickSwitchSystemBarController;
    private VivoGestureAnimationController mAnimationController;

    protected AppWindowSimulator mAppWindowSimulator;

    private boolean mFirstUpdateTaskBounds;

    protected boolean mIsSwipeForStagedSplit;
    private float mCurrentRadiusPx;
    private GestureSwipeDirection mSwipeDirection;

    private int mHandledTaskId;
    private GestureEndTarget mEndTargetTarget;

    private boolean mIsGesture;

    protected ActivityManager.RunningTaskInfo mRunningTaskInfo;
    protected ActivityManager.RunningTaskInfo[] mRunningTaskInfos;

    private boolean mDisableSwipe;
    private boolean mBlockWaitDrawing;

    private GestureState mCurrentState;
    private boolean mCanBreakAppLaunchAnim;

    private static float RECT_SCALE_MINIMUM = 0.1f;

    private RectF mCurrentTaskBounds;

    private GestureArea mCurrentGestureArea;

    private boolean mShouldTransformRectForLandscape;

    private float mRecentsTaskScale;
    private boolean mHasBreakAppLaunchAnim;
    private float mWindowCornerRadius;
    private boolean mWaitingRecentsAnimationFinish;

    /**
     * Finishes the recents animation immediately once it starts.
     */
    public static class FinishImmediatelyHandler implements
            SwipeAnimationTargetSet.SwipeAnimationListener {

        private FinishImmediatelyHandler() {}

        @Override
        public void onRecentsAnimationStart(SwipeAnimationTargetSet targetSet) {
            // Finishing is posted to the main handler rather than done inline, so
            // controller.finish and the tap cleanup run on the main thread after the start
            // callback returns.
            Utilities.postAsyncCallbackNormal(Executors.MAIN_EXECUTOR.getHandler(),
                    () -> {
                        // Both flags are false, so the recents animation ends without moving to
                        // home or recents.
                        targetSet.controller.finish(false, false);
                        VivoOtherActivityGestureProcessor.get(LauncherApplication.getInstance()).cleanupStateForMotionTap();
                    });
        }

        /**
         * Cancellation needs no handling here because nothing was started by this handler.
         */
        @Override
        public void onRecentsAnimationCanceled() {

        }
    }

    @Override
    public void updateCurrentAppBounds(RectF rectF, GestureArea area) {
        // While the previous recents animation is still finishing, bounds updates are dropped
        // entirely, including the first-update setup below.
        if (mWaitingRecentsAnimationFinish) {
            LogUtils.i(TAG, "updateCurrentAppBounds: waiting recents animation to finish.");
            return;
        }
        // The previous area is kept so area transitions (HOME to RECENTS, RECENTS to HOME or APP)
        // can be detected after the new area is stored.
        GestureArea preArea = mCurrentGestureArea;
        mCurrentGestureArea = area;
        mCurrentTaskBounds.set(rectF);
        // The first update from the app decides the gesture mode: horizontal swipes move the whole
        // task list, other swipes move only the current task.
        if (mFirstUpdateTaskBounds && mCurrentState == GestureState.STATE_IN_APP) {
            if (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL) {
                if (disableHorizontalSwipe()) {
                    // Once set, every later update returns at the check below, so a blocked
                    // horizontal swipe never moves any window.
                    mDisableSwipe = true;
                } else {
                    makeRecentsVisible(false, true);
                    updateCurrentGestureState(GestureState.STATE_MULTIPLE_TASK_MOVING);
                }
            } else {
                updateCurrentGestureState(GestureState.STATE_SINGLE_TASK_MOVING);
                // Smooth tracking only applies to a real gesture when no app launch animation is
                // being interrupted.
                if (!mCanBreakAppLaunchAnim && mIsGesture) {
                    smoothlyTrack();
                }
            }
        }
        if (mDisableSwipe) {
            LogUtils.i(TAG, "updateCurrentAppBounds: disable swipe.");
            return;
        }
        // One-time setup: runs on the first accepted update and clears the flag first so it can
        // never run twice in one gesture.
        if (mFirstUpdateTaskBounds) {
            mFirstUpdateTaskBounds = false;
            // A running app launch animation is either broken off so the window can follow the
            // finger, or all launch animations are ended outright.
            if (mCanBreakAppLaunchAnim) {
                breakAppLaunchAnim();
                mCanBreakAppLaunchAnim = false;
                mHasBreakAppLaunchAnim = true;
            } else {
                if (mLauncherInterface != null && mLauncherInterface.getAppLaunchInfo() != null) {
                    mLauncherInterface.getAppLaunchInfo().endAllAnim();
                }
            }

            prepareRecentsUI();

            prepareLauncherUI();

            prepareWallpaperUI();
            prepareStatusBarUI();
            prepareGestureBarUI();

            /// Get original icon info to show.
            prepareIconControllerInfo(false);

            // The input consumer is enabled and the window threshold is marked crossed only after
            // the recents, launcher and system UI are prepared.
            if (mRecentsAnimationWrapper != null) {
                mRecentsAnimationWrapper.enableInputConsumer();
                mRecentsAnimationWrapper.setWindowThresholdCrossed(true);
            }
        }

        // Bounds are stored above but not applied while drawing is pending.
        if (mBlockWaitDrawing) {
            LogUtils.i(TAG, "updateCurrentAppBounds: wait for drawing.");
            return;
        }
        if (mCurrentState == GestureState.STATE_IN_APP) {
            updateCurrentGestureState(GestureState.STATE_SINGLE_TASK_MOVING);
            applyCurrentTaskBounds(mCurrentTaskBounds, mWindowCornerRadius, 1.0f, 0);
        } else if (mCurrentState == GestureState.STATE_SINGLE_TASK_MOVING) {
            applyCurrentTaskBounds(mCurrentTaskBounds, mWindowCornerRadius, 1.0f, 0);
            // Entering the recents area from home lets neighbouring tasks attach to the dragged
            // one.
            if (preArea == GestureArea.HOME && mCurrentGestureArea == GestureArea.RECENTS) {
                checkOtherTaskShouldAttach();
            }
        } else if (mCurrentState == GestureState.STATE_MULTIPLE_TASK_MOVING) {
            applyCurrentTaskBounds(mCurrentTaskBounds, mWindowCornerRadius, 1.0f, 0);
            // Leaving recents for home, or for the app area when the animation level is above 1,
            // detaches the task list and returns to single-task movement.
            if (preArea == GestureArea.RECENTS
                && (mCurrentGestureArea == GestureArea.HOME ||
                ((QuickstepConfiguration.getAnimationLevel() > 1) && (mCurrentGestureArea == GestureArea.APP)))
                && mOverviewInterface != null) {
                mOverviewInterface.detachFromCurrentTask(mHandledTaskId);

                updateCurrentGestureState(GestureState.STATE_SINGLE_TASK_MOVING);
            }
        } else if (mCurrentState == GestureState.STATE_TO_HOME_ANIMATING
                    || mCurrentState == GestureState.STATE_TO_RECENTS_ANIMATING) {
            /// Nothing to update while animating to home or recents.
        } else if (mCurrentState == GestureState.STATE_TO_APP_ANIMATING) {
            // A drag during the to-app animation takes over the handled task and breaks that
            // animation.
            switchTaskToHandle();
            breakAppToAppAnim();
        } else {
            // During a break animation the running animation retargets to the latest finger bounds
            // instead of jumping.
            if ((mCurrentState == GestureState.STATE_BREAK_ANIMATING_SINGLE
                    || mCurrentState == GestureState.STATE_BREAK_ANIMATING_MULTI)
                    && mAnimationController.isBreakAnimRunning()) {
                mAnimationController.updateBreakAnimTargetRect(mCurrentTaskBounds);
            }
        }
    }

    /**
     * Changes and logs the state only when it differs, so repeated calls with the same state are
     * silent.
     */
    public void updateCurrentGestureState(GestureState state) {
        if (mCurrentState != state) {
            LogUtils.i(TAG, "updateCurrentGestureState: " + mCurrentState + " -> " + state);
            mCurrentState = state;
        }
    }

    /**
     * In landscape the bounds are converted from portrait to landscape coordinates using the home
     * stack height and width swapped; the passed rect is modified in place.
     */
    public void updateCurrentTaskBounds(boolean isLandscape, int displayRotation, RectF currentBounds) {
        if (isLandscape) {
            OrientationHandler.transformBoundsFromP2L(0, displayRotation, currentBounds, mHomeStackBounds.height(), mHomeStackBounds.width());
        }
        mCurrentTaskBounds.set(currentBounds);
    }

    public void updateFloatingIconView(boolean isVerticalToHomeAnim, boolean verticalExit, float HomePageOffsetFactor,
                                       float nearTaskViewAlpha, float otherTaskAlpha,
                                       RectF currentRect, RectF mAddStartLaunchTaskRect, RectF mTaskIconRect) {

        // Once the rect is narrower than 10% of the launch rect, it is pinned to a rect 10% of the
        // launch size centred on the icon. For example, a 1000 by 2000 launch rect gives a 100 by
        // 200 rect.
        if (currentRect.width() < mAddStartLaunchTaskRect.width() * RECT_SCALE_MINIMUM) {
            if (!verticalExit) {
                currentRect.top = mTaskIconRect.centerY() - mAddStartLaunchTaskRect.height() * RECT_SCALE_MINIMUM / 2;
                currentRect.bottom = mTaskIconRect.centerY() + mAddStartLaunchTaskRect.height() * RECT_SCALE_MINIMUM / 2;
                currentRect.left = mTaskIconRect.centerX() - mAddStartLaunchTaskRect.width() * RECT_SCALE_MINIMUM / 2;
                currentRect.right = mTaskIconRect.centerX() + mAddStartLaunchTaskRect.width() * RECT_SCALE_MINIMUM / 2;
            }
        }
        mTaskIconRect.set(currentRect);
        // For a vertical-to-home animation only the icon rect is stored; the floating icon itself
        // is not updated.
        if (!isVerticalToHomeAnim) {
            FloatingIconTransitionInfo iconTransitionInfo = mIconTransitionHelper.transit(false, HomePageOffsetFactor, nearTaskViewAlpha, mTaskIconRect, otherTaskAlpha);
            NotificationBadgeTransitionInfo transitionInfo = mBadgeTransitionHelper.transit(false, HomePageOffsetFactor, mTaskIconRect, mAddStartLaunchTaskRect);
            mIconController.updateFloatingIcon(iconTransitionInfo, transitionInfo);
        }
    }

    /**
     * Icon type and size are refreshed only when not exiting vertically; badge info is always
     * refreshed.
     */
    public void updateIconAndNotification(boolean verticalExit, RectF layoutRect, float wallpaperTargetAlpha, float tempShapeRadius) {
        if (!verticalExit) {
            mIconTransitionHelper.updateIconType(mIconController.getOriginalIconType());
            mIconTransitionHelper.updateSizeInfo(wallpaperTargetAlpha, tempShapeRadius, layoutRect.width(), layoutRect.height(), mIconController.getOriginIconRealBound());
        }
        mBadgeTransitionHelper.updateNotificationBadgeInfo(mIconController.getBadgeWidth(),
                mIconController.getBadgeHeight(), mIconController.getBadgeRightMarginItemIconRight(),
                mIconController.getBadgeTopMarginItemIconTop(),
                true, mIconController.getOriginIconDrawableScale(),
                mIconController.isCanShowNotification(), mIconController.getIconSpace());
    }

    /**
     * Returns the task one step before, one step after, or at the handled task depending on the
     * end target, or null without an overview interface.
     */
    private Task getPredictedTask(int handledTaskId) {
        if (mEndTargetTarget == GestureEndTarget.PREV_APP) {
            if (mOverviewInterface != null) {
                return mOverviewInterface.getNearByTaskId(handledTaskId, -1);
            }
        } else if (mEndTargetTarget == GestureEndTarget.NEXT_APP) {
            if (mOverviewInterface != null) {
                return mOverviewInterface.getNearByTaskId(handledTaskId, 1);
            }
        } else {
            if (mOverviewInterface != null) {
                return mOverviewInterface.getNearByTaskId(handledTaskId, 0);
            }
        }
        return null;
    }

    public void applyCurrentTaskBounds(RectF windowRect, RectF floatingIconRect, RectF homeOutRect, RectF taskInsets,
                                       float cornerRadiusPx, float targetAlpha, float progress, boolean applyChildRect, RectF currentRect) {
        boolean fromSplitScreen = fromSplitScreen();
        if (mRecentsAnimationWrapper != null && mRecentsAnimationWrapper.hasTargets()) {
            if (!fromSplitScreen && FeatureUtils.FEATURE_ROUND_CORNER_NEED_CHANGE) {
                /// Calculate the scale ratio during this drag process.
                float currentTaskScale = Utilities.boundToRange(floatingIconRect.height() / mHomeStackBounds.height(), mRecentsTaskScale, 1.0f);
                currentTaskScale = Math.round(currentTaskScale * 100) / 100f;
                /// Derive the progress towards recents from the current scale.
                progress = Utilities.boundToRange((1.0f - currentTaskScale) / (1.0f - mRecentsTaskScale), 0f, 1f);
                if (applyChildRect) {
                    /// Interpolate from window to task corner radius, compensating the current scale.
                    cornerRadiusPx = ((1.0f - progress) * (mWindowCornerRadiusPx - mTaskCornerRadiusPx)
                            + mTaskCornerRadiusPx) / currentTaskScale;
                }
            }
            mCurrentRadiusPx = cornerRadiusPx;
            mTransformParams.setCurrentRect(floatingIconRect).setInsets(homeOutRect)
                    .setRealInsets(taskInsets).setCornerRadius(mCurrentRadiusPx)
                    .setAppToRecentsAnimProgress(progress);
            // The real window draws only when it belongs to the handled task; otherwise it is made
            // invisible and the simulator draws the neighbouring task instead.
            if (isHandledCurrentTask()) {
                mTransformParams.setTargetAlpha(targetAlpha);
                mClipAnimationHelper.applyTransform(mRecentsAnimationWrapper.targetSet, mTransformParams,
                        false);
                if (mAppWindowSimulator != null) {
                    mAppWindowSimulator.hide(false);
                }
            } else {
                mTransformParams.setTargetAlpha(0f);
                mClipAnimationHelper.applyTransform(mRecentsAnimationWrapper.targetSet, mTransformParams,
                        false);
                /// Limit the targetAlpha range to 0..1.
                mTransformParams.setTargetAlpha(Math.min(1, Math.max(0, targetAlpha)));
                if (mAppWindowSimulator != null) {
                    mAppWindowSimulator.show();
                    Task taskInfo = mOverviewInterface !=null ? mOverviewInterface.getNearByTaskId(mHandledTaskId, 0) : null;
                    mAppWindowSimulator.applyTransform(taskInfo, mHandledTaskId, mTransformParams,
                            mHomeStackBounds.width(), mHomeStackBounds.height(),
                            mShouldTransformRectForLandscape, mRecentsTaskScale, mOverviewInterface.getLayoutRotation());
                }
            }
        }
        if (mOverviewInterface != null) {
            // The overview gets the window rect relative to the home stack origin, with progress
            // fixed at 1 for split screen.
            currentRect.set(windowRect);
            /// Calculate the position relative to the home stack bounds.
            currentRect.offset(-mHomeStackBounds.left, -mHomeStackBounds.top);
            mOverviewInterface.updateCurrentTaskBounds(currentRect, mHandledTaskId,
                    fromSplitScreen ? 1 : progress);
        }
        /// Keep the status bar following the current task bounds.
        mQuickSwitchSystemBarController.updateStatusBarPosition(mCurrentTaskBounds,
                mRecentsAnimationWrapper, mClipAnimationHelper, mTransformParams.getSyncTransactionApplier());
    }

    public void screenshotTask(boolean async) {
        LogUtils.i(TAG, "screenshotTask: mRecentsAnimationWrapper=" + mRecentsAnimationWrapper);
        if (mRecentsAnimationWrapper != null) {
            final SwipeAnimationTargetSet controller = mRecentsAnimationWrapper.getController();
            if (controller != null) {
                // Current fields are captured into locals so an async screenshot uses the values
                // from when it was requested.
                final boolean fromSplitScreen = mIsSwipeForStagedSplit;
                final ActivityManager.RunningTaskInfo[] runningTaskInfo = mRunningTaskInfos;
                final ActivityManager.RunningTaskInfo mTopRunningTaskInfo = mRunningTaskInfo;

                Runnable screenShotTask = () -> takeTaskScreenshots(fromSplitScreen, runningTaskInfo,
                        controller, mTopRunningTaskInfo);
                if (async) {
                    Executors.UI_BOOST_EXECUTOR.execute(screenShotTask);
                } else {
                    screenShotTask.run();
                }
            }
        }
    }

    private boolean shouldTransformRectForLandscape(int displayRotation) {
        if (mLauncherInterface == null) {
            return false;
        }
        boolean isDeviceLandscape = displayRotation == Surface.ROTATION_90 ||
                displayRotation == Surface.ROTATION_270;
        LogUtils.i(TAG, "shouldTransformRectForLandscape: deviceLandscape=" + isDeviceLandscape + ", fromSplitScreen=" + fromSplitScreen());
        // Only landscape rotations outside split screen need the rect transformed; without a
        // launcher interface it is always false.
        return isDeviceLandscape && !fromSplitScreen();
    }

}

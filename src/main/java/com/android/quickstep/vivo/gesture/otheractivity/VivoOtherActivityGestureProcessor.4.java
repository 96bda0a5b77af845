/*
 * Ends a swipe that leaves the current app by animating the window rect either one task slot
 * sideways or back to its own place, then restoring status and gesture bar visibility.
 * onGestureEndToApp marks the gesture state, picks the task to launch, computes the end rect and
 * passes both rects to the animation controller. The controller's updates reach the window as
 * bounds with the stored corner radius. Bar restoration is chosen by the mEndTargetTarget field,
 * not by the endTarget parameter that picks the slot direction.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.content.Context;
import android.graphics.RectF;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.landscape.RecentsLandscapeHelper;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.quickstep.util.VivoPemStrategyUtils;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.vivo.doublegesture.DoubleGestureManager;
import com.android.quickstep.vivo.doublegesture.bean.DoubleGestureEvent;
import com.android.quickstep.vivo.gesture.GestureEndTarget;
import com.android.quickstep.vivo.gesture.ILauncherInterface;
import com.android.systemui.shared.recents.model.Task;

public class VivoOtherActivityGestureProcessor implements SwipeAnimationTargetSet.SwipeAnimationListener, IOtherActivityGestureProcessor{

    public static String TAG = "VivoOtherActivityGestureProcessor";

    private Context mContext;
    protected ILauncherInterface mLauncherInterface;
    private QuickSwitchSystemBarController mQuickSwitchSystemBarController;
    private VivoGestureAnimationController mAnimationController;
    private VivoClipAnimationHelper mClipAnimationHelper;
    protected Task mTaskToLaunch;

    /**
     * Gap added to the task width when the end rect is shifted by one slot.
     */
    private float mSpaceSizeBetweenTasks;
    private float mWindowCornerRadius;
    /**
     * Reused on every animation frame; each update copies the animated bounds into it before they
     * are applied.
     */
    private RectF mCurrentTaskBounds = new RectF();
    /**
     * Decides whether startAppToAppAnim treats the animation as a return to the current app, and
     * which bar-restoration branch runs.
     */
    private GestureEndTarget mEndTargetTarget;
    /**
     * Passed straight to startAppToAppAnim as its bounce flag.
     */
    private boolean mAppToAppAnimationNeedBounce = true;

    private void onGestureEndToApp(RectF currentRect, GestureEndTarget endTarget,
            float endVelocityPxPerMs, float velocityXPxPerMs, float flingXDistance, float flingYDistance){
        VivoPemStrategyUtils.get(mContext).setUpSlideStatus(0);

        updateCurrentGestureState(GestureState.STATE_TO_APP_ANIMATING);

        // When nothing is predicted, an empty Task is stored, so mTaskToLaunch is non-null
        // afterwards while the log still prints the null prediction.
        Task predictedTask = getPredictedTask();
        mTaskToLaunch = predictedTask;
        if (predictedTask == null) {
            mTaskToLaunch = new Task();
        }

        LogUtils.i(TAG, "onGestureEndToApp: taskToLaunch=" + predictedTask);

        // Shift the end rect by one task slot towards the target app, honouring layout direction
        final float distanceBetweenTasks = mSpaceSizeBetweenTasks;
        // The offset is one full width plus the gap, mirrored for RTL. For example, width 1080 and
        // gap 40 move the rect by -1120 for PREV_APP in LTR and +1120 in RTL. Any other target
        // leaves the rect where it is.
        final RectF taskEndRect = mClipAnimationHelper.getSourceStackBounds();
        final boolean isRtl = Utilities.isRtl(mContext.getResources());
        if (endTarget == GestureEndTarget.PREV_APP) {
            if (isRtl) {
                taskEndRect.offset(taskEndRect.width() + distanceBetweenTasks, 0);
            } else {
                taskEndRect.offset(-taskEndRect.width() - distanceBetweenTasks, 0);
            }
        } else if (endTarget == GestureEndTarget.NEXT_APP) {
            if (isRtl) {
                taskEndRect.offset(-taskEndRect.width() - distanceBetweenTasks, 0);
            } else {
                taskEndRect.offset(taskEndRect.width() + distanceBetweenTasks, 0);
            }
        }


        if(DoubleGestureFeatureOption.ENABLED){
            DoubleGestureManager.getInstance().onEvent(DoubleGestureEvent.APP_TO_APP_ANIMATION_START);
        }


        // True only when the feature is enabled, the manager says to transform, and no landscape
        // app is being opened.
        boolean isOpeningApp = DoubleGestureFeatureOption.ENABLED
                && DoubleGestureManager.getInstance().shouldTransform()
                && !DoubleGestureManager.getInstance().isOpeningLandscapeApp();


        RecentsLandscapeHelper.getInstance(mContext).checkIsNeedLockPortrait(false,false);

        mAnimationController.startAppToAppAnim(isOpeningApp,
                mEndTargetTarget == GestureEndTarget.CURRENT_APP,
                currentRect,
                taskEndRect,
                endVelocityPxPerMs,
                velocityXPxPerMs,
                mAppToAppAnimationNeedBounce,
                new VivoGestureAnimationController.GestureAnimationListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onUpdate(float progress, RectF taskBounds, float velocityPxPerMs, float flingYDistance) {
                        // Bounds are applied with the stored corner radius and the fixed values
                        // 1.0f and 0.0f.
                        mCurrentTaskBounds.set(taskBounds);
                        applyCurrentTaskBounds(mCurrentTaskBounds, mWindowCornerRadius, 1.0f, 0.0f);
                    }

                    @Override
                    public void onSuccess() {
                        LogUtils.i(TAG, "onGestureEndToApp: anim end. isInGestureProgress="
                                + isInGestureProgress());
                        // Once the fake status bar animation finishes after the window animation,
                        // the real and fake status bar alphas are both set to 1.
                        mQuickSwitchSystemBarController.finishFakeStatusBarAnimAfterWindowAnim(new Runnable() {
                            @Override
                            public void run() {
                                applyRealStatusBarAlpha(1);
                                applyFakeStatusBarAlpha(1);
                            }
                        });

                        // The end handling runs only if no newer gesture is in progress when the
                        // animation succeeds.
                        if (!isInGestureProgress()) {
                            onToAppAnimationEnd();
                        }

                        if(DoubleGestureFeatureOption.ENABLED){
                            DoubleGestureManager.getInstance().onEvent(DoubleGestureEvent.APP_TO_APP_ANIMATION_END);
                        }

                    }

                    @Override
                    public void onEnd() {
                        // The null check keeps the release call from failing when no launcher
                        // interface is set.
                        if (mLauncherInterface != null) {
                            mLauncherInterface.releaseCPULimitPerformance();
                        }
                    }
                });
        // These checks run after the animation has started. Either early return skips only the
        // system bar animation, not the window animation.
        if (mEndTargetTarget != GestureEndTarget.CURRENT_APP) {
            if (!isLastAppearedTaskRunning()) {
                LogUtils.i(TAG, "onGestureEndToApp: isLastAppearedTaskRunning is false");
                return;
            }
            if (!VivoDisplayHelper.get(mContext).isPortarit()) {
                LogUtils.i(TAG, "onGestureEndToApp: screen is landscape");
                return;
            }
            mQuickSwitchSystemBarController.triggerSystemBarAnimIfNeeded(endTarget);
        } else {
            // When the launch animation accepts the alpha change, it handles the fade and no
            // separate animator is started.
            if (mAnimationController.setRealStatusBarAlphaViaLaunchAnim(
                    mLauncherInterface, 1.0f, null)) {
                LogUtils.i(TAG, "onGestureEndToApp: set real status bar alpha via launch anim.");
            } else {
                float currentAlpha = mAnimationController.getCurrentRealStatusBarAlpha();
                // A value of -1 is treated as no known alpha, so the fade starts from 0. For
                // example, -1 becomes a 0 to 1 fade, while 0.4 fades from 0.4 to 1.
                if (currentAlpha == -1) {
                    currentAlpha = 0.0f;
                }
                // Any running status bar alpha animation is ended first, so a new one does not run
                // alongside it.
                mAnimationController.endRealStatusBarAlphaAnim();
                mAnimationController.startRealStatusBarAlphaAnim(currentAlpha, 1.0f, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                    @Override
                    public void onUpdate(float currentValue) {
                        applyRealStatusBarAlpha(currentValue);
                    }
                });
            }

            if (mAnimationController.setRealGestureBarAlphaViaLaunchAnim(
                    mLauncherInterface, 1.0f, null)) {
                LogUtils.i(TAG, "onGestureEndToApp: set real gesture bar alpha via launch anim.");
            } else {
                // Unlike the status bar, the gesture bar fade always starts from 0, whatever its
                // current alpha.
                mAnimationController.startRealGestureBarAlphaAnim(0.0f, 1.0f, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                    @Override
                    public void onUpdate(float currentValue) {
                        applyRealGestureBarAlpha(currentValue);
                    }
                });
            }
        }
    }
}

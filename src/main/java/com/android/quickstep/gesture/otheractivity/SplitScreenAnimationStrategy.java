/*
 * Drives the gesture animation that carries the current app's window into split screen. It passes
 * the start and target rects, scale, radii and alphas to the animation controller and forwards the
 * controller's callbacks to the base strategy. When the animation ends, it restores the status bar
 * alpha for rotations 0 and 2 and runs the base end handling. It then fades a screenshot of the
 * app over the original target rect and notifies SystemUI. The original rect is copied at
 * construction, so later changes to the caller's rect don't reach that final fade.
 */
package com.android.quickstep.gesture.otheractivity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceControl;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.gesture.ILauncherInterface;
import com.android.quickstep.transition.windowtransition.WinTransitionInfo;
import com.android.quickstep.utils.RemoteAnimationTargetSet;

/**
 * Handles the gesture animation that moves the current app into split screen.
 */

public class SplitScreenAnimationStrategy extends BaseMultiWindowAnimationStrategy {
    private static final String TAG = "SplitScreenAnimationStrategy";
    private RectF mOriginalTargetRect;
    private Handler mMainHandler;

    public SplitScreenAnimationStrategy(Context context,
            ActivityManager.RunningTaskInfo runningTaskInfo,
            ILauncherInterface launcherInterface,
            SurfaceControl recentsTaskLeashed,
            SurfaceControl.Transaction recentsTaskTransaction,
            RecentsAnimationWrapper recentsAnimationWrapper,
            VivoClipAnimationHelper clipAnimationHelper,
            VivoGestureAnimationController gestureController,
            RectF finalTargetRect, VivoOtherActivityGestureProcessor processor,
            RectF originalTargetRect) {
        super(context, runningTaskInfo, launcherInterface, recentsTaskLeashed,
                recentsTaskTransaction, recentsAnimationWrapper, clipAnimationHelper,
                gestureController, finalTargetRect, processor);
        mOriginalTargetRect = new RectF();
        mOriginalTargetRect.set(originalTargetRect);
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public WinTransitionInfo getWinTransitionInfo(
            RectF curTargetRect, float progress, float endVelocity, int gestureState) {
        // A gesture state of 3 sets the helper's boolean flag, and any other state clears it.
        return mWinTransitionHelper.transit(curTargetRect, progress, endVelocity,
                gestureState == 3);
    }

    @Override
    public void startAnimation(RectF startRect, RectF targetRectF, float startScale,
            float endRadius, float startRadius, float startAlpha, float endAlpha,
            float taskViewAlpha, float statusBarHeight, int rotation,
            boolean isRectForLandscape, boolean isFullScreen, RectF localDockBounds) {
        // Each listener callback forwards to the base class with the landscape flag, target rect
        // and rotation captured from this call.
        mAnimationController.startAppToSplitScreenAnim(isRectForLandscape, localDockBounds, isFullScreen,
                startRect, targetRectF, startScale, endRadius, startRadius,
                startRadius, startAlpha, endAlpha, taskViewAlpha, statusBarHeight,
                new VivoGestureAnimationController.GestureAnimationListener() {
                    @Override
                    public void onStart() {
                        LogUtils.i(TAG, "startAppToSplitScreenAnim - onStart");
                        SplitScreenAnimationStrategy.super.onAnimationStart(isRectForLandscape,
                                targetRectF);
                    }

                    @Override
                    public void onEnd() {
                        LogUtils.i(TAG, "startAppToSplitScreenAnim - onEnd");
                        // Only for rotation values 0 and 2 is the real status bar target set back
                        // to full opacity. This happens before the base end handling.
                        if (rotation == 0 || rotation == 2) {
                            if (mTargetSet != null) {
                                mClipAnimationHelper.applyAlpha(mTargetSet.getRealStatusBarTarget(), 1.0f);
                            }
                        }

                        SplitScreenAnimationStrategy.super.onAnimationEnd();

                        // Runs after the base end handling and uses the rect copied at
                        // construction, not targetRectF.
                        SplitScreenAnimationStrategy.this
                                .startSplitScreenForUpperScreen(mOriginalTargetRect, endRadius);
                    }

                    @Override
                    public void onSuccess() {
                        SplitScreenAnimationStrategy.super.onAnimationSuccess();
                    }

                    @Override
                    public void onUpdate(float alpha, RectF taskRect, float cropX, float cropY) {
                        SplitScreenAnimationStrategy.super.onAnimationUpdate(taskRect, cropX,
                                cropY, isRectForLandscape, rotation);
                    }
                });
    }

    /**
     * Fades out a screenshot of the app surface and tells SystemUI that split screen is starting.
     *
     * @param targetRect target rect
     * @param radius target radius
     */
    public void startSplitScreenForUpperScreen(RectF targetRect, float radius) {
        // Paints the screenshot at once and fades it over 400 ms after a 200 ms delay. The
        // SystemUI notification follows right after the fade is started and does not wait for it
        // to finish.
        SmallWindowGestureAnimationUtils.getInstance().runAppSurfaceDisapperAnim(
                mTargetSet, targetRect, radius,
                400, 200);
        SystemUiProxy.INSTANCE.get(mContext).onStartingSplitFromVivoRecents();
    }
}

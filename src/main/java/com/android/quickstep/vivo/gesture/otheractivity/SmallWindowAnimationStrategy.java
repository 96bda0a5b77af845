/*
 * Animates the current app window into a small floating window at the end of a gesture.
 * startAnimation hands the geometry to the shared gesture animation controller and maps its
 * callbacks onto the base class's start, update, success and end hooks. When the animation ends,
 * it launches the small-window service, shows a temporary bitmap at the target rect, and schedules
 * a delayed alpha animation on the main thread.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceControl;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.transition.windowtransition.WinTransitionInfo;
import com.android.quickstep.vivo.gesture.ILauncherInterface;
import com.android.quickstep.vivo.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.vivo.gesture.selrilio.SmallWindowSelriLioProvider;

public class SmallWindowAnimationStrategy extends BaseMultiWindowAnimationStrategy {

    private static final String TAG = "SmallWindowAnimationStrategy";
    /**
     * Uses the main looper, so the delayed end hook and the alpha animation run on the UI thread.
     */
    private final Handler mMainHandle = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single Runnable instance so removeCallbacks can cancel a pending run. Ending again
     * within 800 ms restarts the wait instead of queueing a second alpha animation.
     */
    private final Runnable mStartAlphaAnimation = () ->
            SmallWindowGestureAnimationUtils.getInstance().startAlphaAnimation(150, 0);

    public SmallWindowAnimationStrategy(Context context, ActivityManager.RunningTaskInfo runningTaskInfo, ILauncherInterface launcherUI, SurfaceControl targetSet, SurfaceControl.Transaction transaction, RecentsAnimationWrapper recentsAnimationWrapper, VivoClipAnimationHelper vivoClipAnimationHelper, VivoGestureAnimationController gestureAnimationController, RectF mCurrentRect, VivoOtherActivityGestureProcessor gestureProcessor) {
        super(context, runningTaskInfo, launcherUI, targetSet, transaction, recentsAnimationWrapper, vivoClipAnimationHelper, gestureAnimationController, mCurrentRect, gestureProcessor);
    }

    @Override
    public WinTransitionInfo getWinTransitionInfo(RectF currentRect, float progressX, float progressY, int rotation) {
        // Rotation is ignored here; transit always receives false as its last argument.
        return mWinTransitionHelper.transit(currentRect, progressX, progressY, false);
    }

    @Override
    public void startAnimation(RectF currentRect, RectF targetRect, float startCornerRadius, float targetCornerRadius,
                               float currentCenterX, float currentCenterY, float currentWidth, float currentHeight,
                               float currentAlpha, int rotation, boolean isRectForLandscape, boolean moveToFront, RectF liveTile) {
        // The listener closes over this call's arguments, so each animation passes its own target
        // rect, landscape flag and rotation back to the base class.
        VivoGestureAnimationController.GestureAnimationListener selfListener = new VivoGestureAnimationController.GestureAnimationListener() {
            @Override
            public void onStart() {
                LogUtils.i(TAG, "startAppToSmallWindowAnim - onStart");
                SmallWindowAnimationStrategy.super.onAnimationStart(isRectForLandscape, targetRect);
            }

            @Override
            public void onSuccess() {
                SmallWindowAnimationStrategy.super.onAnimationSuccess();
            }

            @Override
            public void onUpdate(float progress, RectF currentRect, float currentCenterX, float currentCenterY) {
                SmallWindowAnimationStrategy.super.onAnimationUpdate(currentRect, currentCenterX, currentCenterY,
                        isRectForLandscape, rotation);
            }

            @Override
            public void onEnd() {
                LogUtils.i(TAG, "startAppToSmallWindowAnim - onEnd");
                // In both orientations, the service start and the temporary bitmap happen before
                // the base class's end hook runs.
                startSmallWindowReal(targetRect, targetCornerRadius);
                // In landscape the base end hook runs 200 ms later on the main handler; in
                // portrait it runs at once.
                if (isRectForLandscape) {
                    mMainHandle.postDelayed(() -> SmallWindowAnimationStrategy.super.onAnimationEnd(), 200);
                } else {
                    SmallWindowAnimationStrategy.super.onAnimationEnd();
                }
            }
        };
        mAnimationController.startAppToSmallWindowAnim(isRectForLandscape, liveTile, moveToFront, currentRect,
                targetRect, startCornerRadius, targetCornerRadius,
                currentCenterX, currentCenterX, currentCenterY, currentWidth, currentHeight, currentAlpha,
                selfListener);
    }

    protected void startSmallWindowReal(RectF targetRect, float targetCornerRadius) {
        LogUtils.d(TAG, "startSmallWindowReal targetRectF: " + targetRect + ", targetCornerRadius " + targetCornerRadius);
        MultiWindowGestureUtil.startSmallWindow(mContext, mRunningTaskInfo);
        SmallWindowGestureAnimationUtils.getInstance().showTempBitmap(mTargetSet, targetRect, targetCornerRadius);
        mMainHandle.removeCallbacks(mStartAlphaAnimation);
        mMainHandle.postDelayed(mStartAlphaAnimation, 800);
    }

    @Override
    public SelriLioProvider updateSelriLioProvider(SelriLioProvider oldSelriLioProvider) {
        // Ignores the old provider and returns a new small-window provider on every call.
        SelriLioProvider selriLioProvider = new SmallWindowSelriLioProvider();
        return selriLioProvider;
    }
}

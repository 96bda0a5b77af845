/*
 * Animates a window dragged by the gesture into split screen. startAnimation hands the geometry to
 * VivoGestureAnimationController and forwards its start, update and success callbacks to the base
 * strategy. When the animation ends, it shows and fades the app screenshot over the original
 * target rectangle and asks SystemUI to start the split. It also restores the status bar alpha in
 * rotation 0 or 180, and calls the base end handler 50 ms later on the main thread.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceControl;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.transition.windowtransition.WinTransitionInfo;
import com.android.quickstep.vivo.gesture.ILauncherInterface;

/**
 * Start the split screen
 */
public class SplitScreenAnimationStrategy extends BaseMultiWindowAnimationStrategy {

    private static final String TAG = "SplitScreenAnimationStrategy";
    /**
     * Own copy of the target rectangle given at construction; the end step uses it instead of
     * endRectF.
     */
    private RectF mOriginalTargetRect = new RectF();
    /**
     * Handler on the main looper, so the delayed end callback runs on the UI thread whichever
     * thread onEnd runs on.
     */
    private Handler mMainHandler;

    public SplitScreenAnimationStrategy(Context context,
            ActivityManager.RunningTaskInfo taskInfo, ILauncherInterface launcherInterface,
            SurfaceControl leash, SurfaceControl.Transaction transaction,
            RecentsAnimationWrapper wrapper,
            VivoClipAnimationHelper clipAnimationHelper,
            VivoGestureAnimationController animationController,
            RectF startRect, VivoOtherActivityGestureProcessor processor,
            RectF originalTargetRect) {
        super(context, taskInfo, launcherInterface, leash, transaction,
                wrapper, clipAnimationHelper, animationController, startRect,
                processor);
        mMainHandler = new Handler(Looper.getMainLooper());
        // set copies the values, so later changes to the caller's rect do not move the split
        // target.
        mOriginalTargetRect.set(originalTargetRect);
    }

    @Override
    public WinTransitionInfo getWinTransitionInfo(RectF rectF,
            float cornerRadius, float shadowAlpha, int orientation) {
        // The orientation reaches the helper only as a flag that is true when it equals 3.
        return mWinTransitionHelper.transit(rectF, cornerRadius, shadowAlpha,
                orientation == 3);
    }

    @Override
    public void startAnimation(RectF endRectF, RectF screenTargetRect,
            float startCornerRadius, float endCornerRadius,
            float startShadowAlpha,
            float startTranslationX, float startTranslationY, float endAlpha,
            float endTranslationY, int rotation, final boolean enterLandscape,
            boolean inverse, RectF freeformRect) {
        // Start, update and success only forward to the base class; all the work specific to split
        // screen happens in onEnd.
        mAnimationController.startAppToSplitScreenAnim(enterLandscape,
                freeformRect, inverse,
                endRectF, screenTargetRect,
                startCornerRadius, endCornerRadius,
                startShadowAlpha, startShadowAlpha,
                startTranslationX, startTranslationY, endAlpha, endTranslationY,
                new VivoGestureAnimationController.GestureAnimationListener() {
                    @Override
                    public void onStart() {
                        LogUtils.i(TAG, "startAppToSplitScreenAnim - onStart");
                        SplitScreenAnimationStrategy.super.onAnimationStart(enterLandscape, screenTargetRect);
                    }

                    @Override
                    public void onSuccess() {
                        SplitScreenAnimationStrategy.super.onAnimationSuccess();
                    }

                    @Override
                    public void onUpdate(float fraction, RectF currentRectF,
                            float cornerRadius, float shadowRadius) {
                        SplitScreenAnimationStrategy.super.onAnimationUpdate(currentRectF, cornerRadius,
                                shadowRadius, enterLandscape, rotation);
                    }

                    @Override
                    public void onEnd() {
                        LogUtils.i(TAG, "startAppToSplitScreenAnim - onEnd");
                        // 执行分屏
                        startSplitScreenForUpperScreen(mOriginalTargetRect,
                                endCornerRadius);

                        // 恢复属性
                        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                            // The status bar target is touched only in rotations 0 and 180, and
                            // only when a target set exists; its alpha is set back to 1.
                            if (mTargetSet != null) {
                                mClipAnimationHelper.applyAlpha(
                                        mTargetSet.getRealStatusBarTarget(),
                                        1.0f);
                            }
                        }
                        // Base end handling is posted 50 ms after the overlay and the split
                        // request, on the main thread.
                        mMainHandler.postDelayed(
                                () -> SplitScreenAnimationStrategy.super.onAnimationEnd(), 50L);
                    }
                });
    }

    /**
     * Covers the target rect with a rounded screenshot that fades over 400 ms with no delay, then
     * tells SystemUI the split is starting. A cornerRadius of 0 or less lets the overlay compute
     * its own radius.
     */
    public void startSplitScreenForUpperScreen(final RectF targetRect,
            float cornerRadius) {
        SmallWindowGestureAnimationUtils.getInstance().runAppSurfaceDisapperAnim(mTargetSet, targetRect, cornerRadius, 400, 0);
        SystemUiProxy.INSTANCE.get(mContext).onStartingSplitFromVivoRecents();
    }
}

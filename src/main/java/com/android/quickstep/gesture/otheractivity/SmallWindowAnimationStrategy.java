/*
 * Handles the gesture that shrinks the current app into a small window, with the launcher doing
 * the animation. startAnimation runs the app-to-small-window animation through the animation
 * controller and passes its start, success and update callbacks on to the base strategy. When that
 * animation ends it starts the real small window, shows a temporary bitmap at the target rect, and
 * schedules a 150 ms alpha animation 800 ms later. The base end handling is delayed by 200 ms for
 * landscape rects. A small-window SelriLio provider replaces the default.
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
import com.android.quickstep.gesture.ILauncherInterface;
import com.android.quickstep.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.gesture.selrilio.SmallWindowSelriLioProvider;
import com.android.quickstep.transition.windowtransition.WinTransitionInfo;

/**
 * 小屏化操作的动画处理
 * 由桌面完成
 * <p>
 * 启动小窗后800ms开始alpha小窗动画，时长150ms；
 */
public class SmallWindowAnimationStrategy extends BaseMultiWindowAnimationStrategy {

    private static final String TAG = "SmallWindowAnimationStrategy";

    /**
     * Main-looper handler that owns the delayed alpha runnable; it is reused so the pending
     * callback can be removed by identity.
     */
    private final Handler mMainHandle = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single field so that removeCallbacks in startSmallWindowReal matches the instance
     * posted earlier.
     */
    private final Runnable mStartAlphaAnimation = () -> SmallWindowGestureAnimationUtils.getInstance().startAlphaAnimation(150, 0);

    public SmallWindowAnimationStrategy(Context context, ActivityManager.RunningTaskInfo runningTaskInfo,
                                        ILauncherInterface launcherInterface, SurfaceControl targetLeash,
                                        SurfaceControl.Transaction syncTransaction, RecentsAnimationWrapper recentsAnimationWrapper,
                                        VivoClipAnimationHelper clipAnimationHelper, VivoGestureAnimationController animationController,
                                        RectF taskRect, VivoOtherActivityGestureProcessor gestureProcessor) {
        super(context, runningTaskInfo, launcherInterface, targetLeash,
                syncTransaction, recentsAnimationWrapper,
                clipAnimationHelper, animationController,
                taskRect, gestureProcessor);
    }

    @Override
    public WinTransitionInfo getWinTransitionInfo(RectF taskRect, float width, float height, int edgeFalg) {
        // edgeFalg is ignored; every small-window transition is computed with the false flag.
        return mWinTransitionHelper.transit(taskRect, width, height, false);
    }

    @Override
    public void startAnimation(RectF windowRect, RectF targetRectF, float targetCornerRadius, float endRadius, float targetScale,
                               float width, float height, float appStartX, float appStartY, int rot, boolean isRectForLandscape, boolean upDown,
                               RectF bottomRightCornerRect) {
        // The same targetScale is passed for both scale arguments, and the listener captures
        // isRectForLandscape, rot, targetRectF and endRadius for use in its callbacks.
        mAnimationController.startAppToSmallWindowAnim(isRectForLandscape, bottomRightCornerRect, upDown, windowRect, targetRectF,
                targetCornerRadius, endRadius, targetScale, targetScale, width, height, appStartX, appStartY, new VivoGestureAnimationController.GestureAnimationListener() {

                    @Override
                    public void onStart() {
                        LogUtils.i(TAG, "startAppToSmallWindowAnim - onStart");
                        SmallWindowAnimationStrategy.super.onAnimationStart(isRectForLandscape, targetRectF);
                    }

                    @Override
                    public void onSuccess() {
                        SmallWindowAnimationStrategy.super.onAnimationSuccess();
                    }

                    @Override
                    public void onUpdate(float progress, RectF rectF, float width, float height) {
                        SmallWindowAnimationStrategy.super.onAnimationUpdate(rectF, width, height, isRectForLandscape, rot);
                    }

                    @Override
                    public void onEnd() {
                        LogUtils.i(TAG, "startAppToSmallWindowAnim - onEnd");
                        // The real small window is started before the base end handling runs, so
                        // the window exists when onAnimationEnd executes.
                        startSmallWindowReal(targetRectF, endRadius);
                        if (isRectForLandscape) {
                            // For landscape rects the base end is deferred by 200 ms; otherwise it
                            // runs at once.
                            mMainHandle.postDelayed(() -> {
                                SmallWindowAnimationStrategy.super.onAnimationEnd();
                            }, 200);
                        } else {
                            SmallWindowAnimationStrategy.super.onAnimationEnd();
                        }
                    }
                });
    }

    public void startSmallWindowReal(RectF targetRectF, float targetCornerRadius) {
        LogUtils.d(TAG, "startSmallWindowReal targetRectF: " + targetRectF + ", targetCornerRadius " + targetCornerRadius);
        // The small window is started first, then the temporary bitmap is shown at the final rect
        // and radius, and the alpha animation comes last.
        MultiWindowGestureUtil.startSmallWindow(mContext, mRunningTaskInfo);
        SmallWindowGestureAnimationUtils.getInstance().showTempBitmap(mTargetSet, targetRectF, targetCornerRadius);
        // Removing before posting leaves at most one pending alpha animation; a repeat call
        // restarts the 800 ms countdown.
        mMainHandle.removeCallbacks(mStartAlphaAnimation);
        mMainHandle.postDelayed(mStartAlphaAnimation, 800);
    }

    @Override
    public SelriLioProvider updateSelriLioProvider(SelriLioProvider defaultProvider) {
        // The default provider is ignored and a new small-window provider is created on every
        // call.
        return new SmallWindowSelriLioProvider();
    }
}

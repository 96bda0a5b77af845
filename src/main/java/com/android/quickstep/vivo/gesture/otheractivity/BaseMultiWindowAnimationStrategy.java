/*
 * Abstract base for gesture animations that shrink a multi-window task toward home; subclasses
 * supply startAnimation and the per-frame transition through getWinTransitionInfo. The expected
 * call order is onAnimationStart, then onAnimationUpdate for each frame, then onAnimationSuccess
 * or onAnimationEnd. onAnimationStart records the source and target sizes in the shared
 * MultiWindowWinTransitionHelper. Each onAnimationUpdate copies the running task rect into a
 * scratch rect, gets a WinTransitionInfo for the clamped progress, rotates it to display rotation
 * and applies it through the gesture processor. The shared state is that scratch rect and the
 * helper singleton.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.RectF;
import android.util.Pair;
import android.view.SurfaceControl;

import com.android.launcher3.Utilities;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.transition.windowtransition.MultiWindowWinTransitionHelper;
import com.android.quickstep.transition.windowtransition.WinTransitionInfo;
import com.android.quickstep.utils.RecentsPerformanceManager;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.quickstep.vivo.gesture.ILauncherInterface;
import com.android.quickstep.gesture.util.OrientationHandler;

/**
 * 多窗口动画策略基类
 */
public abstract class BaseMultiWindowAnimationStrategy implements GestureAnimationStrategy {
    private static final String TAG = "BaseMultiWindowAnimatio";
    protected Context mContext;
    protected ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private ILauncherInterface mLauncherInterface;

    /**
     * Window surface and transaction, passed unchanged to the launcher interface's motion blur
     * call on every frame.
     */
    private SurfaceControl mAppWindowSurfaceControl;
    private SurfaceControl.Transaction mTransaction;
    /**
     * Home bounds in which the target rect lives; calculateTargetRectF uses its height as width
     * and its width as height when mapping landscape rects.
     */
    private RectF mHomeStackBounds;
    protected VivoOtherActivityGestureProcessor mOtherActivityGestureProcessor;
    protected MultiWindowWinTransitionHelper mWinTransitionHelper;
    protected VivoGestureAnimationController mAnimationController;
    protected RecentsAnimationWrapper mRecentsAnimationWrapper;
    /**
     * Target set of the recents animation, or null when no wrapper was given.
     */
    protected SwipeAnimationTargetSet mTargetSet;
    protected VivoClipAnimationHelper mClipAnimationHelper;
    /**
     * Scratch rect reused on every frame: onAnimationUpdate fills it with the running task rect,
     * then updateWindowBounds passes it as outRect and on to the processor.
     */
    private RectF mTmpRectF = new RectF();

    public BaseMultiWindowAnimationStrategy(Context context,
                                            ActivityManager.RunningTaskInfo mRunningTaskInfo, ILauncherInterface launcherInterface, SurfaceControl mAppWindowSurfaceControl,
                                            SurfaceControl.Transaction mTransaction, RecentsAnimationWrapper mRecentsAnimationWrapper,
                                            VivoClipAnimationHelper mClipAnimationHelper,
                                            VivoGestureAnimationController mAnimationController, RectF mHomeStackBounds,
                                            VivoOtherActivityGestureProcessor processor) {
        mContext = context;
        this.mRunningTaskInfo = mRunningTaskInfo;
        mLauncherInterface = launcherInterface;
        this.mAppWindowSurfaceControl = mAppWindowSurfaceControl;
        this.mTransaction = mTransaction;
        this.mRecentsAnimationWrapper = mRecentsAnimationWrapper;
        this.mTargetSet = mRecentsAnimationWrapper != null ? mRecentsAnimationWrapper.targetSet :
                null;
        this.mClipAnimationHelper = mClipAnimationHelper;
        this.mAnimationController = mAnimationController;
        this.mHomeStackBounds = mHomeStackBounds;
        this.mOtherActivityGestureProcessor = processor;
        // Singleton, so the size info written in onAnimationStart is what later frame calculations
        // read.
        this.mWinTransitionHelper = MultiWindowWinTransitionHelper.getInstance();
    }

    /**
     * The eighth float is named toScale here and XVelocity in the interface; implementations
     * receive whatever the caller passes in that position.
     */
    @Override
    public abstract void startAnimation(RectF startRect, RectF targetRect, float splitRatio,
                               float fromX, float fromY, float toX, float toY, float toScale,
                               float windowCornerRadius, int runningTaskOrientation, boolean isLandscape,
                               boolean forceReturnToCenter, RectF homeStackBounds);

    /**
     * 将首页尺寸信息更新到窗口转移工具中，便于计算新 bounds
     *
     * @param targetRect 窗口目标 bounds.
     */
    private void updateWinTransitionHelper(boolean isLandscape, RectF targetRect) {
        // Source size is stored in portrait terms: for a landscape task, bounds 2400 wide and 1080
        // tall are recorded as width 1080 and height 2400.
        RectF sourceStackBounds = mClipAnimationHelper.getSourceStackBounds();
        float sourceWidth = isLandscape ? sourceStackBounds.height() : sourceStackBounds.width();
        float sourceHeight = isLandscape ? sourceStackBounds.width() : sourceStackBounds.height();
        mWinTransitionHelper.updateSizeInfo(sourceWidth, sourceHeight, targetRect.width(),
                targetRect.height());
    }

    /**
     * Runs once per frame after mTmpRectF holds the running task rect; the computed transition is
     * rotated to the display before the processor applies and records it.
     */
    private void updateWindowBounds(float fromRadius, float progress, boolean isRunningTaskLandscape,
                                    int homeRotation) {
        WinTransitionInfo winTransitionInfo = getWinTransitionInfo(mTmpRectF, fromRadius, progress,
                homeRotation);
        winTransitionInfo.transformToDisplayRotation(mContext);
        // The same bounds go in as both bounds arguments, with the constant 0f and false for the
        // remaining options.
        mOtherActivityGestureProcessor.applyCurrentTaskBounds(winTransitionInfo.bounds,
                winTransitionInfo.bounds, winTransitionInfo.insets, winTransitionInfo.realInsets,
                winTransitionInfo.radius, winTransitionInfo.alpha, 0f, false,
                mTmpRectF);
        mOtherActivityGestureProcessor.updateCurrentTaskBounds(isRunningTaskLandscape,
                homeRotation,
                mTmpRectF);
    }


    /**
     * Subclasses compute the frame's bounds, insets, radius and alpha for the given progress;
     * outRect arrives holding the running task rect.
     */
    public abstract WinTransitionInfo getWinTransitionInfo(RectF outRect, float fromRadius,
                                                           float progress, int homeRotation);


    public void onAnimationEnd() {
        mOtherActivityGestureProcessor.onAnimationEnd();
    }

    /**
     * Order matters: the hardware layer and launcher notice come first, and the size info must be
     * in the helper before the first onAnimationUpdate computes bounds.
     */
    public void onAnimationStart(boolean isRunningTaskLandscape, RectF targetRect) {
        RecentsPerformanceManager.INSTANCE.get(mContext).enableDragLayerHardwareLayer();
        if (mLauncherInterface != null) {
            mLauncherInterface.onStartAppToHomeAnim();
        }
        updateWinTransitionHelper(isRunningTaskLandscape, targetRect);
    }

    /**
     * Multi-window animations keep the window's own corner radius as the end radius.
     */
    @Override
    public float calculateTargetRadius(float windowCornerRadius,
                                       boolean isRunningTaskLandscape,
                                       boolean useFallbackTaskRect, RectF startTaskRect, RectF targetRect) {
        return windowCornerRadius;
    }

    @Override
    public Pair<Boolean, RectF> calculateTargetRectF(
            RectF targetRectF, RectF startTaskRect, int runningTaskOrientation,
            boolean isRunningTaskLandscape) {

        // Only landscape tasks are mapped to portrait; the rect is modified in place and also
        // returned. The first pair value is always false, meaning no fall back to the screen
        // center.
        if (isRunningTaskLandscape) {
            targetRectF.set(OrientationHandler.transformBoundsFromL2P(runningTaskOrientation,
                    targetRectF, mHomeStackBounds.height(), mHomeStackBounds.width()));
        }
        return new Pair<>(false, targetRectF);
    }

    /**
     * On success the processor takes a screenshot of the task.
     */
    public void onAnimationSuccess() {
        mOtherActivityGestureProcessor.screenshotTask();
    }

    public void onAnimationUpdate(RectF runningTaskRect, float fromRadius, float progress,
                                  boolean isRunningTaskLandscape, int homeRotation) {
        // Clamps overshoot so that progress 1.2 becomes 1 and -0.1 becomes 0 before bounds are
        // computed.
        float cappedProgress = Utilities.boundToRange(progress, 0f, 1f);
        if (mLauncherInterface != null) {
            mLauncherInterface.reflectSetMotionBlur(mTransaction, mAppWindowSurfaceControl, true);
        }
        // Copy so that the caller's rect is not changed by the bounds calculation.
        mTmpRectF.set(runningTaskRect);
        updateWindowBounds(fromRadius, cappedProgress, isRunningTaskLandscape, homeRotation);
    }
}

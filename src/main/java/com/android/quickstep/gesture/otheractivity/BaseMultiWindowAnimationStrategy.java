/*
 * Shared base for gesture animation strategies that move the current task window with a
 * multi-window transition helper. Subclasses supply startAnimation and getWinTransitionInfo, while
 * this class turns the target rect into per-frame window bounds. onAnimationStart enables
 * drag-layer hardware layers, notifies the launcher interface and gives the singleton helper its
 * start and target sizes, so it should run before any onAnimationUpdate. Each update clamps the
 * ratio, applies motion blur and copies the frame's target rect into mTmpRectF. updateWindowBounds
 * then asks the subclass for a WinTransitionInfo, rotates it to the display and pushes it to the
 * gesture processor.
 */
package com.android.quickstep.gesture.otheractivity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.RectF;
import android.util.Pair;
import android.view.SurfaceControl;

import androidx.annotation.Nullable;

import com.android.launcher3.Utilities;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.gesture.ILauncherInterface;
import com.android.quickstep.gesture.util.OrientationHandler;
import com.android.quickstep.transition.windowtransition.MultiWindowWinTransitionHelper;
import com.android.quickstep.transition.windowtransition.WinTransitionInfo;
import com.android.quickstep.utils.RecentsPerformanceManager;
import com.android.quickstep.utils.SwipeAnimationTargetSet;

public abstract class BaseMultiWindowAnimationStrategy implements GestureAnimationStrategy {
    private static final String TAG = "BaseMultiWindowAnimatio";
    protected Context mContext;
    protected ActivityManager.RunningTaskInfo mRunningTaskInfo;
    @Nullable
    private ILauncherInterface mLauncherInterface;
    private SurfaceControl mAppWindowSurfaceControl;
    /**
     * Passed with mAppWindowSurfaceControl to the motion blur call on every update frame.
     */
    private SurfaceControl.Transaction mTransaction;
    protected RecentsAnimationWrapper mRecentsAnimationWrapper;
    /**
     * Null when no recents animation wrapper is given; otherwise it keeps the reference the
     * wrapper held at construction, so a later reassignment of targetSet is not seen here.
     */
    protected SwipeAnimationTargetSet mTargetSet;
    protected VivoClipAnimationHelper mClipAnimationHelper;
    /**
     * Used only by calculateTargetRectF for the landscape-to-portrait transform;
     * updateWinTransitionHelper reads the clip helper's source bounds instead.
     */
    private RectF mHomeStackBounds;
    protected VivoGestureAnimationController mAnimationController;
    protected VivoOtherActivityGestureProcessor mOtherActivityGestureProcessor;
    protected MultiWindowWinTransitionHelper mWinTransitionHelper;
    /**
     * Scratch rect reused across frames: it holds the current frame's target rect for both the
     * subclass and the gesture processor.
     */
    private RectF mTmpRectF = new RectF();

    public BaseMultiWindowAnimationStrategy(Context context,
                                            ActivityManager.RunningTaskInfo runningTaskInfo,
                                            ILauncherInterface launcherInterface,
                                            SurfaceControl mAppWindowSurfaceControl,
                                            SurfaceControl.Transaction mTransaction,
                                            RecentsAnimationWrapper recentsAnimationWrapper,
                                            VivoClipAnimationHelper clipAnimationHelper,
                                            VivoGestureAnimationController animationController,
                                            RectF mHomeStackBounds,
                                            VivoOtherActivityGestureProcessor otherActivityGestureProcessor) {
        this.mContext = context;
        this.mRunningTaskInfo = runningTaskInfo;
        this.mLauncherInterface = launcherInterface;
        this.mAppWindowSurfaceControl = mAppWindowSurfaceControl;
        this.mTransaction = mTransaction;
        this.mRecentsAnimationWrapper = recentsAnimationWrapper;
        this.mTargetSet = recentsAnimationWrapper != null ? recentsAnimationWrapper.targetSet : null;
        this.mClipAnimationHelper = clipAnimationHelper;
        this.mAnimationController = animationController;
        this.mHomeStackBounds = mHomeStackBounds;
        this.mOtherActivityGestureProcessor = otherActivityGestureProcessor;
        // The transition helper is a process-wide singleton, so the sizes set in onAnimationStart
        // affect every user of it.
        mWinTransitionHelper = MultiWindowWinTransitionHelper.getInstance();
    }

    /**
     * Changes cropRectF in place and returns that same instance; the Boolean is always false here.
     * For a landscape rect, the home bounds' height and width are passed in swapped order to match
     * the rotated frame.
     */
    @Override
    public Pair<Boolean, RectF> calculateTargetRectF(RectF cropRectF, RectF maxTargetRect,
                                                     int rotation, boolean isRectLandscape) {
        if (isRectLandscape) {
            cropRectF.set(OrientationHandler.transformBoundsFromL2P(rotation, cropRectF,
                    mHomeStackBounds.height(), mHomeStackBounds.width()));
        }
        return new Pair<>(false, cropRectF);
    }

    /**
     * The local variable shadows the field, so start sizes come from the clip helper's source
     * stack bounds. In landscape they are swapped: source bounds of 1080x2400 give a start size of
     * 2400x1080.
     */
    private void updateWinTransitionHelper(boolean isRectForLandscape, RectF targetRectF) {
        RectF mHomeStackBounds =mClipAnimationHelper.getSourceStackBounds();
        float startWidth = !isRectForLandscape ? mHomeStackBounds.width() : mHomeStackBounds.height();
        float startHeight = !isRectForLandscape ? mHomeStackBounds.height() : mHomeStackBounds.width();
        mWinTransitionHelper.updateSizeInfo(startWidth, startHeight,
                targetRectF.width(), targetRectF.height());
    }

    /**
     * Reached on success; the processor takes a screenshot of the task.
     */
    public void onAnimationSuccess() {
        mOtherActivityGestureProcessor.screenshotTask();
    }

    /**
     * Must come before the first update, because the helper's size info set here is what
     * getWinTransitionInfo implementations scale between.
     */
    public void onAnimationStart(boolean isRectForLandscape, RectF targetRectF) {
        RecentsPerformanceManager.getInstance(mContext).setDragLayerHardwareLayerEnabled(true, true);
        if (mLauncherInterface != null) {
            mLauncherInterface.onStartAppToHomeAnim();
        }
        updateWinTransitionHelper(isRectForLandscape, targetRectF);
    }

    public void onAnimationUpdate(RectF targetRectF, float percent, float ratio,
                                  boolean isLandscape, int rotation) {
        // Only ratio is clamped into 0..1 (1.3 becomes 1, -0.2 becomes 0); percent is passed on
        // unclamped as the radius progress.
        float ratio2 = Utilities.boundToRange(ratio, 0, 1);
        if (mLauncherInterface != null) {
            mLauncherInterface.reflectSetMotionBlur(mTransaction, mAppWindowSurfaceControl, true);
        }

        // Copy so the subclass and processor work on a rect the caller may change later without
        // affecting this frame.
        mTmpRectF.set(targetRectF);
        updateWindowBounds(percent, ratio2, isLandscape, rotation);
    }

    /**
     * The same bounds object is given twice to applyCurrentTaskBounds, after the transition info
     * has been mapped to the display rotation.
     */
    private void updateWindowBounds(float radiusProgress, float alphaProgress, boolean isLandscape, int rotation) {
        WinTransitionInfo winTransitionInfo = getWinTransitionInfo(mTmpRectF, radiusProgress, alphaProgress, rotation);
        winTransitionInfo.transformToDisplayRotation(mContext);
        mOtherActivityGestureProcessor.applyCurrentTaskBounds(winTransitionInfo.bounds, winTransitionInfo.bounds,winTransitionInfo.insets,winTransitionInfo.realInsets,
                winTransitionInfo.radius, winTransitionInfo.alpha, 0, false, mTmpRectF);
        mOtherActivityGestureProcessor.updateCurrentTaskBounds(isLandscape, rotation, mTmpRectF);
    }

    /**
     * Receives mTmpRectF and returns the window bounds, insets, radius and alpha for one frame.
     */
    public abstract WinTransitionInfo getWinTransitionInfo(RectF targetRectF, float radiusProgress,
                                                           float alphaProgress, int rotation);

    /**
     * Returns the requested radius unchanged; no multi-window adjustment is made.
     */
    @Override
    public float calculateTargetRadius(float targetRadius, boolean isRectForLandscape, boolean forceDefaultRect, RectF maxTargetRect, RectF cropRectF, float cornerRadius) {
        return targetRadius;
    }

    @Override
    public abstract void startAnimation(RectF startRectF, RectF cropRectF, float startRadius, float startCornerRadius, float startAlpha, float targetRadius, float targetCornerRadius, float targetAlpha, float targetAppAlpha, int rotation, boolean isRectForLandscape, boolean forceDefaultRect, RectF maxTargetRect);

    /**
     * Ending is delegated wholly to the gesture processor.
     */
    public void onAnimationEnd() {
        mOtherActivityGestureProcessor.onAnimationEnd();
    }
}

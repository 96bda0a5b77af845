/*
 * Animates a swipe from another app back to home, shrinking the window onto its launcher icon or,
 * when no icon bounds exist, onto a thin rect at the home center. calculateTargetRectF chooses the
 * end rect and calculateTargetRadius the end corner radius. startAnimation then hands the
 * animation controller a listener whose callbacks drive each frame. onStart writes source and
 * target sizes into the WinTransitionHelper, each onUpdate moves the floating icon and applies the
 * transition computed from the scratch rect, onSuccess takes a screenshot and onEnd closes frame
 * detection and notifies the processor.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;
import android.view.SurfaceControl;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.transition.windowtransition.WinTransitionHelper;
import com.android.quickstep.transition.windowtransition.WinTransitionInfo;
import com.android.quickstep.utils.LayoutUtils;
import com.android.quickstep.utils.QuickstepFrameDetector;
import com.android.quickstep.utils.RecentsPerformanceManager;
import com.android.quickstep.vivo.gesture.ILauncherInterface;
import com.android.quickstep.gesture.util.OrientationHandler;
import com.evmerel.launcher2.util.DataSizeUtil;

/**
 * 回首页的动画策略
 * 其他状态切换到首页的动画
 */
public class HomeAnimationStrategy implements GestureAnimationStrategy {
    private static final String TAG = "HomeAnimationStrategy";

    private Context mContext;

    private ILauncherInterface mLauncherInterface;

    private SurfaceControl mAppWindowSurfaceControl;
    private SurfaceControl.Transaction mTransaction;

    private VivoClipAnimationHelper mClipAnimationHelper;
    protected VivoOtherActivityGestureProcessor mOtherActivityGestureProcessor;
    protected VivoGestureAnimationController mAnimationController;

    private WinTransitionHelper mWinTransitionHelper;

    private IconController mIconController;
    private float mWindowCornerRadius;
    /**
     * When true, calculateTargetRectF keeps the caller's rect instead of asking for the icon
     * bounds, so it only falls back to the center rect when that rect is null or empty.
     */
    boolean mForceReturnToCenter;

    private RectF mHomeStackBounds;

    /**
     * Scratch rect filled with the running task rect on every frame; the floating icon update and
     * the window transition both read it.
     */
    private RectF mTmpRectF = new RectF();

    public HomeAnimationStrategy(Context context, ILauncherInterface launcherInterface, SurfaceControl mAppWindowSurfaceControl,
                                 SurfaceControl.Transaction mTransaction,
                                 VivoClipAnimationHelper mClipAnimationHelper,
                                 VivoGestureAnimationController mAnimationController,
                                 RectF homeStackBounds,
                                 boolean forceReturnToCenter, IconController iconController, float windowCornerRadius,
                                 VivoOtherActivityGestureProcessor processor) {
        mContext = context;
        mLauncherInterface = launcherInterface;
        this.mAppWindowSurfaceControl = mAppWindowSurfaceControl;
        this.mTransaction = mTransaction;
        this.mClipAnimationHelper = mClipAnimationHelper;
        this.mAnimationController = mAnimationController;
        mHomeStackBounds = homeStackBounds;
        mForceReturnToCenter = forceReturnToCenter;
        mIconController = iconController;
        this.mWindowCornerRadius = windowCornerRadius;
        mOtherActivityGestureProcessor = processor;
        mWinTransitionHelper = WinTransitionHelper.getInstance(context);
    }

    /**
     * rot is passed to updateWindowBounds as the task orientation, and useDefaultTargetRectF
     * arrives in the interface's forceReturnToCenter position.
     */
    @Override
    public void startAnimation(RectF startTaskRect, RectF targetRectF, float splitRatio,
                               float fromX, float fromY, float toX, float toY,  float toScale,
                               float windowCornerRadius, int rot, boolean isRectForLandscape,
                               boolean useDefaultTargetRectF, RectF homeStackBounds) {
        VivoGestureAnimationController.GestureAnimationListener gestureAnimationListener =
                new VivoGestureAnimationController.GestureAnimationListener() {
            @Override
            public void onStart() {
                LogUtils.i(TAG, "startAppToHomeAnim - onStart");
                // Frame detection opened here is closed in onEnd using the handled task's package
                // name.
                QuickstepFrameDetector.getInstance().beginDetect(QuickstepFrameDetector.AnimType.APP_TO_HOME);
                RecentsPerformanceManager.INSTANCE.get(mContext).enableDragLayerHardwareLayer();
                if (mLauncherInterface != null) {
                    mLauncherInterface.onStartAppToHomeAnim();
                }
                // Size info must reach the helper before the first onUpdate calls transit; the
                // returned portrait source width and height are passed on for the icon and
                // notification update.
                Pair<Float, Float> pair = updateWinTransitionHelper(isRectForLandscape, targetRectF);
                mOtherActivityGestureProcessor.updateIconAndNotification(useDefaultTargetRectF, targetRectF, pair.first, pair.second);
            }

            @Override
            public void onEnd() {
                LogUtils.i(TAG, "startAppToHomeAnim - onEnd");

                QuickstepFrameDetector.getInstance().endDetect(mOtherActivityGestureProcessor.getHandledTaskPackageName(),
                        QuickstepFrameDetector.AnimType.APP_TO_HOME);

                mOtherActivityGestureProcessor.onAnimationEnd();
            }

            @Override
            public void onSuccess() {
                // Passes true to the processor's screenshot call when the home animation succeeds.
                mOtherActivityGestureProcessor.screenshotTask(true);
            }

            @Override
            public void onUpdate(float fromRadius, RectF runningTaskRect, float startProgress, float endProgress) {
                // Only the end progress is clamped to 0 to 1; startProgress is passed through
                // unchanged.
                float cappedEndProgress = Utilities.boundToRange(endProgress, 0f, 1f);
                if (mLauncherInterface != null) {
                    mLauncherInterface.reflectSetMotionBlur(mTransaction, mAppWindowSurfaceControl, true);
                }
                // The floating icon update receives both the original running rect and this copy,
                // and the window bounds update then reads the copy.
                mTmpRectF.set(runningTaskRect);
                mOtherActivityGestureProcessor.updateFloatingIconView(useDefaultTargetRectF, isRectForLandscape,
                        fromRadius, cappedEndProgress, startProgress, runningTaskRect, targetRectF, mTmpRectF);
                updateWindowBounds(startProgress, cappedEndProgress, isRectForLandscape, rot);
            }
        };

        // The controller receives 0f in the argument after fromY; the listener's callbacks only
        // run once the controller invokes them.
        mAnimationController.startAppToHomeAnim(isRectForLandscape, homeStackBounds, useDefaultTargetRectF,
                                startTaskRect, targetRectF, splitRatio, fromX, fromY, 0f, toX, toY, toScale,
                                windowCornerRadius, gestureAnimationListener);

        // Registered after the animation has been started.
        mOtherActivityGestureProcessor.setOriginalIconOffsetListener();
    }


    /**
     * 将首页尺寸信息更新到窗口转移工具中，便于计算新 bounds
     *
     * @param targetRect 窗口目标 bounds.
     * @return Pair of float: 宽、高
     */
    private Pair<Float, Float> updateWinTransitionHelper(boolean isRunningTaskLandscape,
                                                         RectF targetRect) {
        final float sWidth;
        final float sHeight;
        RectF sourceStackBounds = mClipAnimationHelper.getSourceStackBounds();
        // Swaps width and height for a landscape task so the helper always gets portrait source
        // dimensions, for example 2400 by 1080 recorded as 1080 by 2400.
        sWidth = isRunningTaskLandscape ? sourceStackBounds.height() : sourceStackBounds.width();
        sHeight = isRunningTaskLandscape ? sourceStackBounds.width() : sourceStackBounds.height();
        mWinTransitionHelper.updateSizeInfo(sWidth, sHeight, targetRect.width(), targetRect.height());

        // The icon type is also recorded so the transition can account for the icon's shape.
        mWinTransitionHelper.updateIconType(mIconController.getOriginalIconType());
        return new Pair<>(sWidth, sHeight);
    }

    private void updateWindowBounds(float startProgress, float endProgress, boolean isRunningTaskLandscape,
                                    int runningTaskOrientation) {
        // The transition is computed from the running rect in mTmpRectF and both progress values,
        // then rotated to display rotation before being applied.
        WinTransitionInfo info = mWinTransitionHelper.transit(
                false, mTmpRectF, startProgress, endProgress);
        info.transformToDisplayRotation(mContext);
        mOtherActivityGestureProcessor.applyCurrentTaskBounds(info.bounds, info.bounds, info.insets, info.realInsets,
                    info.radius, info.alpha, 0f, false, mTmpRectF);
        mOtherActivityGestureProcessor.updateCurrentTaskBounds(isRunningTaskLandscape, runningTaskOrientation,
                mTmpRectF);
    }

    /**
     * The icon radius is scaled by the ratio of home width to target width, using home height for
     * a landscape task without fallback. When isValidValue rejects the ratio, the scale is 1.
     * Example: home width 1080, target width 540 and icon radius 20 give 40.
     */
    @Override
    public float calculateTargetRadius(float windowCornerRadius, boolean isRunningTaskLandscape,
                                       boolean useFallbackTaskRect, RectF startTaskRect, RectF targetRect) {
        float scale;
        if (DataSizeUtil.isValidValue(
                mHomeStackBounds.width() / targetRect.width())) {
            scale = mHomeStackBounds.width() / targetRect.width();
        } else {
            scale = 1;
        }
        if (isRunningTaskLandscape && !useFallbackTaskRect) {
            if (DataSizeUtil.isValidValue(
                    mHomeStackBounds.height() / targetRect.width())) {
                scale = mHomeStackBounds.height() / targetRect.width();
            } else {
                scale = 1;
            }
        }

        float iconRadius = mIconController.getOriginalIconRadius() * scale;
        // The fallback radius shrinks the window radius in proportion to width, for example 40 ×
        // 270 / 1080 = 10; the non-zero check keeps the division defined. Irregular icons instead
        // use the smaller side of the target.
        if (useFallbackTaskRect && startTaskRect.width() != 0) {
            iconRadius = mWindowCornerRadius * targetRect.width() / startTaskRect.width();
        } else if (mIconController.isIrregularIconType()) {
            iconRadius = Math.min(targetRect.height(), targetRect.width());
        }
        // Any radius that isValidValue rejects falls back to the stored window corner radius.
        return !DataSizeUtil.isValidValue(iconRadius) ? mWindowCornerRadius
                : iconRadius;
    }

    @Override
    public Pair<Boolean, RectF> calculateTargetRectF(RectF targetRectF, RectF startTaskRect, int runningTaskOrientation,
                                                     boolean isRunningTaskLandscape) {
        boolean isReturningToCenter = false;
        // Unless forced to the center, the caller's rect is replaced by the icon's original
        // bounds.
        if (!mForceReturnToCenter) {
            targetRectF = mIconController.getOriginalIconBounds();
            LogUtils.i(TAG, "onGestureEndToHome: origin targetRectF=" + targetRectF);
        }
        if (targetRectF == null || targetRectF.isEmpty()) {
            isReturningToCenter = true;
            final PointF pointF = LayoutUtils
                    .calculateCenterPointer(mHomeStackBounds.width(), mHomeStackBounds.height());
            float originalX = pointF.x;
            float originalY = pointF.y;
            // The fallback rect is 2 wide and keeps the task's aspect ratio: a 1080 by 2400 task
            // gives a half height of 2400 × 2 / 1080 / 2 ≈ 2.22, so the rect is about 4.44 tall
            // around the center point.
            float heightOffset = startTaskRect.height() * 2f / startTaskRect.width() / 2;
            targetRectF = new RectF(originalX - 1f, originalY - heightOffset, originalX + 1f,
                    originalY + heightOffset);
            // The center rect is built in portrait terms and is mapped only for a landscape task,
            // with the home height and width passed in swapped order.
            if (isRunningTaskLandscape) {
                targetRectF.set(OrientationHandler
                        .transformBoundsFromL2P(runningTaskOrientation, targetRectF,
                                mHomeStackBounds.height(), mHomeStackBounds.width()));
            }
        }
        // Applied to both icon bounds and the center rect, moving them by the home stack's left
        // and top.
        targetRectF.offset(mHomeStackBounds.left, mHomeStackBounds.top);
        if (!isReturningToCenter) {
            // The floating icon is shown only when the target came from real icon bounds rather
            // than the center fallback.
            mIconController.showFloatingIcon(1);
        }
        return new Pair<>(isReturningToCenter, targetRectF);
    }

}

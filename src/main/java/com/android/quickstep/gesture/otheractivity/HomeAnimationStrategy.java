/*
 * Animates the swiped app window down to home, ending on the launcher icon's bounds or, when none
 * are usable, on a narrow rect at the screen centre. calculateTargetRectF chooses the target and
 * calculateTargetRadius chooses the final corner radius. startAnimation then runs the controller's
 * app-to-home animation. In its listener, onStart sizes the transition helper and updates icon and
 * notification. Each onUpdate moves the floating icon and pushes window bounds from
 * WinTransitionHelper to the gesture processor. onSuccess takes a screenshot, and onEnd ends frame
 * detection and the processor's animation. mTmpRectF is shared between onUpdate and
 * updateWindowBounds as the frame's rect.
 */
package com.android.quickstep.gesture.otheractivity;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;
import android.view.SurfaceControl;

import androidx.annotation.Nullable;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.VivoSfAnimaHelper;
import com.android.quickstep.gesture.ILauncherInterface;
import com.android.quickstep.gesture.util.OrientationHandler;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.transition.windowtransition.WinTransitionHelper;
import com.android.quickstep.transition.windowtransition.WinTransitionInfo;
import com.android.quickstep.utils.LayoutUtils;
import com.android.quickstep.utils.QuickstepFrameDetector;

import app.util3.LauncherUtilities;

public class HomeAnimationStrategy implements GestureAnimationStrategy {

    private static final String TAG = "HomeAnimationStrategy";
    private Context mContext;
    @Nullable
    private ILauncherInterface mLauncherInterface;
    private SurfaceControl mAppWindowSurfaceControl;
    private SurfaceControl.Transaction mTransaction;
    private VivoClipAnimationHelper mClipAnimationHelper;
    protected VivoGestureAnimationController mAnimationController;
    protected VivoOtherActivityGestureProcessor mOtherActivityGestureProcessor;
    private RectF mHomeStackBounds;
    private IconController mIconController;
    private WinTransitionHelper mWinTransitionHelper;
    /**
     * Per-frame copy of the animated rect, read by updateWindowBounds.
     */
    private RectF mTmpRectF = new RectF();
    /**
     * Fallback corner radius used when the computed one is not finite.
     */
    private float mWindowCornerRadius;
    /**
     * When true, the icon lookup is skipped and the centre fallback is used unless the caller's
     * rect is usable.
     */
    boolean mForceReturnToCenter;
    public HomeAnimationStrategy(Context context, ILauncherInterface launcherInterface,
                                 SurfaceControl appWindowSurfaceControl,
                                 SurfaceControl.Transaction mTransaction,
                                 VivoClipAnimationHelper clipAnimationHelper,
                                 VivoGestureAnimationController animationController,
                                 RectF mHomeStackBounds, boolean forceReturnToCenter,
                                 IconController mIconController, float mWindowCornerRadius,
                                 VivoOtherActivityGestureProcessor otherActivityGestureProcessor) {
        this.mContext = context;
        this.mLauncherInterface = launcherInterface;
        this.mAppWindowSurfaceControl = appWindowSurfaceControl;
        this.mTransaction = mTransaction;
        this.mClipAnimationHelper = clipAnimationHelper;
        this.mAnimationController = animationController;
        this.mHomeStackBounds = mHomeStackBounds;
        this.mForceReturnToCenter = forceReturnToCenter;
        this.mIconController = mIconController;
        this.mWindowCornerRadius = mWindowCornerRadius;
        this.mOtherActivityGestureProcessor = otherActivityGestureProcessor;
        this.mWinTransitionHelper = WinTransitionHelper.getInstance(context);
    }

    @Override
    public Pair<Boolean, RectF> calculateTargetRectF(RectF targetRectF, RectF maxTargetRect,
                                                     int mRotation, boolean isRectForLandscape) {
        // Becomes true only when the fallback centre rect is built below; it is returned as the
        // pair's first value.
        boolean originalIconType = false;
        if (!mForceReturnToCenter) {
            VivoLauncherHelper.INSTANCE.get(mContext).setDynamicClockNeedRefresh(true);
            // Replaces the caller's rect with the icon bounds, which may be null or empty and then
            // lead to the fallback.
            targetRectF = mIconController.getOriginalIconBounds();
            LogUtils.i(TAG, "onGestureEndToHome: origin targetRectF=" + targetRectF);
        }
        if (targetRectF == null || targetRectF.isEmpty()) {
            float scale;
            float centerX;
            float centerY;
            PointF centerPoint = LayoutUtils.calculateCenterPointer(mHomeStackBounds.width(), mHomeStackBounds.height());
            scale = 2f;
            centerX = centerPoint.x;
            centerY = centerPoint.y;
            // The fallback is 2 wide (centerX ± 1) and scale * maxH / maxW tall. For a 1080x2400
            // max rect, the height is 2 * 2400 / 1080 ≈ 4.44, so it spans centerY ± 2.22. That
            // keeps roughly the window's 0.45 aspect ratio.
            float top = centerY - (scale * maxTargetRect.height() / maxTargetRect.width() / 2);
            float bottom = centerY + (scale * maxTargetRect.height() / maxTargetRect.width() / 2);
            targetRectF = new RectF(centerX - 1, top, centerX + 1, bottom);
            // The fallback was built in portrait terms, so it is mapped into the landscape frame
            // with the home bounds' height and width swapped.
            if (isRectForLandscape) {
                targetRectF.set(OrientationHandler.transformBoundsFromL2P(mRotation, targetRectF, mHomeStackBounds.height(), mHomeStackBounds.width()));
            }
            originalIconType = true;
        }
        // Shifts the rect by the home stack origin into screen coordinates; this applies to icon
        // bounds and fallback alike.
        targetRectF.offset(mHomeStackBounds.left, mHomeStackBounds.top);
        VivoSfAnimaHelper vivoSfAnimaHelper = VivoSfAnimaHelper.INSTANCE.get(mContext);
        // The floating icon is shown only for a real icon target, and only when isCanStartSFAnima
        // reports false.
        if (!originalIconType && !vivoSfAnimaHelper.isCanStartSFAnima()) {
            mIconController.showFloatingIcon(1);
        }
        return new Pair<>(originalIconType, targetRectF);
    }

    /**
     * Same sizing as the base strategy, plus the icon type; it returns the start size so onStart
     * can pass it on for the icon and notification update.
     */
    private Pair<Float, Float> updateWinTransitionHelper(boolean isRectForLandscape, RectF targetRectF) {
        RectF mHomeStackBounds = mClipAnimationHelper.getSourceStackBounds();
        float startWidth = !isRectForLandscape ? mHomeStackBounds.width() : mHomeStackBounds.height();
        float startHeight = !isRectForLandscape ? mHomeStackBounds.height() : mHomeStackBounds.width();
        mWinTransitionHelper.updateSizeInfo(startWidth, startHeight, targetRectF.width(), targetRectF.height());
        mWinTransitionHelper.updateIconType(mIconController.getOriginalIconType());
        return new Pair<>(startWidth, startHeight);
    }

    private void updateWindowBounds(float radiusProgress, float alphaProgress, boolean isLandscape, int rotation) {
        // Produces this frame's bounds, radius and alpha from the scratch rect. The radius and
        // alpha progress values come from onUpdate.
        WinTransitionInfo winTransitionInfo = mWinTransitionHelper.transit(false, mTmpRectF, radiusProgress, alphaProgress);
        winTransitionInfo.transformToDisplayRotation(mContext);
        mOtherActivityGestureProcessor.applyCurrentTaskBounds(winTransitionInfo.bounds, winTransitionInfo.bounds, winTransitionInfo.insets,winTransitionInfo.realInsets,
                winTransitionInfo.radius, winTransitionInfo.alpha, 0, false, mTmpRectF);
        mOtherActivityGestureProcessor.updateCurrentTaskBounds(isLandscape, rotation, mTmpRectF);
    }

    @Override
    public float calculateTargetRadius(float targetRadius, boolean isRectForLandscape, boolean forceDefaultRect, RectF maxTargetRect, RectF cropRectF, float cornerRadius) {
        // The ratio of home width to crop width, with 1 used when that is not finite (for example
        // a zero crop width). Example: 1080 / 108 = 10.
        float scaleX = LauncherUtilities.isFiniteFloat(mHomeStackBounds.width() / cropRectF.width())
                ? mHomeStackBounds.width() / cropRectF.width() : 1;
        // In landscape without a forced default rect, the home height is divided by the crop
        // width; otherwise the X scale is reused.
        float scaleY = isRectForLandscape && !forceDefaultRect
                ? LauncherUtilities.isFiniteFloat(mHomeStackBounds.height() / cropRectF.width()) ?
                mHomeStackBounds.height() / cropRectF.width() : 1 : scaleX;
        // The icon's corner radius scaled up to window size, the default result.
        float scaleMax = mIconController.getOriginalIconRadius() * scaleY;
        // For a forced default rect, the given corner radius is scaled by crop width over max
        // width: 40 * 540 / 1080 = 20. A zero max width skips to the branch below.
        if (forceDefaultRect && maxTargetRect.width() != 0) {
            scaleMax = cornerRadius * cropRectF.width() / maxTargetRect.width();
        } else {
            // Irregular icons use the crop's shorter side as the radius.
            if (mIconController.isIrregularIconType()) {
                scaleMax = Math.min(cropRectF.height(), cropRectF.width());
            }
        }
        // Any non-finite result from the steps above falls back to the window corner radius.
        if (!LauncherUtilities.isFiniteFloat(scaleMax)) {
            scaleMax = mWindowCornerRadius;
        }
        return scaleMax;
    }

    @Override
    public void startAnimation(RectF startRectF, RectF cropRectF, float startRadius, float startCornerRadius, float startAlpha, float targetRadius, float targetCornerRadius, float targetAlpha, float targetAppAlpha, int rotation, boolean isRectForLandscape, boolean forceDefaultRect, RectF maxTargetRect) {
        // One frame detector per animation, captured by the listener so onEnd ends the same
        // detection that onStart began.
        QuickstepFrameDetector quickstepFrameDetector = QuickstepFrameDetector.obtain();
        mAnimationController.startAppToHomeAnim(isRectForLandscape, maxTargetRect, forceDefaultRect, startRectF,
                cropRectF, startRadius, startCornerRadius, startAlpha, 0.0F,
                targetRadius, targetCornerRadius, targetAlpha, targetAppAlpha,
                new VivoGestureAnimationController.GestureAnimationListener() {
                    @Override
                    public void onEnd() {
                        LogUtils.i(TAG, "startAppToHomeAnim - onEnd");
                        quickstepFrameDetector.endDetect(mOtherActivityGestureProcessor.getHandledTaskPackageName(), QuickstepFrameDetector.AnimType.APP_TO_HOME);
                        mOtherActivityGestureProcessor.onAnimationEnd();
                    }

                    @Override
                    public void onStart() {
                        LogUtils.i(TAG, "startAppToHomeAnim - onStart");
                        quickstepFrameDetector.beginDetect(QuickstepFrameDetector.AnimType.APP_TO_HOME);
                        if (mLauncherInterface != null) {
                            mLauncherInterface.onStartAppToHomeAnim();
                        }
                        Pair<Float, Float> pair = updateWinTransitionHelper(isRectForLandscape, cropRectF);
                        mOtherActivityGestureProcessor.updateIconAndNotification(forceDefaultRect, cropRectF, pair.first, pair.second);
                    }

                    @Override
                    public void onSuccess() {
                        mOtherActivityGestureProcessor.screenshotTask(true);
                    }

                    @Override
                    public void onUpdate(float percent, RectF targetRectF, float ratio2, float ratio) {
                        float ratio3 = Utilities.boundToRange(ratio, 0, 1);
                        if (mLauncherInterface != null) {
                            mLauncherInterface.reflectSetMotionBlur(mTransaction, mAppWindowSurfaceControl, true);
                        }
                        // The scratch copy is passed to the floating icon update and then read by
                        // updateWindowBounds, so both act on the same frame rect.
                        mTmpRectF.set(targetRectF);
                        mOtherActivityGestureProcessor.updateFloatingIconView(forceDefaultRect, isRectForLandscape, percent, ratio3, ratio2, targetRectF, cropRectF, mTmpRectF);
                        updateWindowBounds(ratio2, ratio3, isRectForLandscape, rotation);
                    }
                });
        // Registered right after the animation is started.
        mOtherActivityGestureProcessor.setOriginalIconOffsetListener();
    }
}

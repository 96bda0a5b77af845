/*
 * Ends a swipe-to-home gesture that began inside an app by animating the app window down onto a
 * home-screen target. onGestureEndToHome picks the target: the launcher's floating icon bounds, or
 * a thin centered rect when no icon is returned. It then starts the window-rect animation and
 * parallel launcher scale, launcher alpha, wallpaper, blur, fake status bar and fake gesture bar
 * animations. Most end callbacks set their own mAppToHome...End flag and call
 * finishAppToHomeIfNeeded, so those flags are cleared at the start of every run. A landscape
 * rotation with a portrait start rect (outside split screen) skips all animation and returns to
 * the app instead.
 */
package com.android.quickstep.vivo.gesture.otheractivity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Trace;
import android.view.SurfaceControl;
import android.view.animation.PathInterpolator;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.utils.LayoutUtils;
import com.android.quickstep.utils.RecentsPerformanceManager;
import com.android.quickstep.util.RectFSpringAnim;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.quickstep.util.VivoPemStrategyUtils;
import com.android.quickstep.vivo.NavigationEventInjectHelper;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.VivoLauncherHelper;
import com.android.quickstep.vivo.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.vivo.doublegesture.DoubleGestureManager;
import com.android.quickstep.vivo.gesture.ILauncherInterface;
import com.android.quickstep.vivo.gesture.IOverviewInterface;
import com.android.quickstep.vivo.gesture.TransitionBlurType;
import com.android.quickstep.vivo.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.gesture.util.OrientationHandler;
import com.android.quickstep.vivo.views.DynamicBlurHelper;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.util.DeviceUtils;

/**
 * Listens for swipe animation targets and drives the app-to-home transition, coordinating the
 * launcher, overview, animation controller and clip helper through the fields below.
 */
public class VivoOtherActivityGestureProcessor implements SwipeAnimationTargetSet.SwipeAnimationListener,
        IOtherActivityGestureProcessor {
    /**
     * Starting clarity for the blur animation, used only when no launcher interface is attached to
     * supply the current clarity.
     */
    private static float DYNAMIC_BLUR_PREPARE_CLARITY;
    /**
     * Fraction of the final target size below which the animated window rect may not shrink; a
     * 144-wide target gives a floor of 14.4 pixels.
     */
    private static float RECT_SCALE_MINIMUM = 0.1f;
    public static String TAG = "VivoOtherActivityGestureProcessor";
    protected ILauncherInterface mLauncherInterface;
    protected IOverviewInterface mOverviewInterface;
    private SurfaceControl appWindowSurfaceControl;
    private VivoGestureAnimationController mAnimationController;

    /**
     * Completion flags, one per parallel to-home animation; reset to false at the start of
     * onGestureEndToHome and set to true by each animation's end callback.
     */
    private boolean mAppToHomeGestureBarAlphaAnimEnd;
    private boolean mAppToHomeLauncherAlphaAnimEnd;
    private boolean mAppToHomeLauncherScaleAnimEnd;
    private boolean mAppToHomeRectAnimEnd;
    private boolean mAppToHomeStatusBarAlphaAnimEnd;
    private boolean mAppToHomeWallpaperAnimEnd;
    private boolean mAppToHomeBlurAnimEnd;
    /**
     * Read from the launcher only when the environment enables forced return to center; while
     * true, no floating icon view is requested, so the centered default target is used.
     */
    private boolean mForceReturnToCenter;
    /**
     * Identity of the task being swiped home, passed to the launcher to find the matching icon.
     */
    private String mHandledTaskActivityName;

    private String mHandledTaskPackageName;
    private int mHandledTaskUserId;
    private boolean mHasRecoverLauncherUIToHome;
    private boolean mIsFolderScreenOpenState;
    /**
     * Selects which blur animation path onGestureEndToHome takes: via the launch animation, a
     * clarity animation, or ending the blur immediately.
     */
    private TransitionBlurType mTransitionBlurType = TransitionBlurType.ONLY_RECENTS_STATIC_BLUR;
    private SurfaceControl.Transaction transaction;
    /**
     * Reset to 100 at the start of every gesture end.
     */
    private long mHomeKeyBroadcastDelayTime = 100;
    /**
     * Alternate task identity, used for the icon lookup when the handled package is non-null and
     * differs from this one.
     */
    private String mTempHandledTaskActivityName;
    private String mTempHandledTaskPackageName;
    private int mTempHandledTaskUserId;
    private boolean mToHomeAnimCanceled;
    private float mWindowCornerRadius;
    private VivoClipAnimationHelper mClipAnimationHelper;
    /**
     * mCurrentTaskBounds and mTmpRect are rewritten on every animation frame in onUpdate, so no
     * value carries over from one frame to the next.
     */
    private RectF mCurrentTaskBounds = new RectF();
    private RectF mHomeStackBounds = new RectF();
    private RectF mTmpRect = new RectF();

    private Context mContext;

    protected Handler mMainThreadHandler;
    /**
     * Recomputed on each gesture end; chooses whether target and frame rects are mapped between
     * landscape and portrait coordinates.
     */
    private boolean mShouldTransformRectForLandscape;

    /**
     * Receives the window's rect, corner radius, alpha and velocities at gesture release and hands
     * them to the animation controller as the start of the spring, so the motion continues from
     * the finger without a jump.
     */
    private void onGestureEndToHome(RectF startRect, float startCornerRadius, float startAlpha, float startVelocityX,
            float startVelocityY, float scaleVelocity, float cornerRadiusVelocity) {
        float heightRatio;
        float widthRatio;
        boolean useIconShapeParams;
        boolean useWidthRatioIcon;
        boolean isTransformed;
        VivoPemStrategyUtils.get(this.mContext).setUpSlideStatus(0);
        // The state is set before the rotation check; the config-updating branch at the end sets
        // it back to STATE_IN_APP.
        updateCurrentGestureState(GestureState.STATE_TO_HOME_ANIMATING);
        // Set before the branch, so it stays true even when the method falls back to returning to
        // the app.
        SwipeSharedState.getInstance().goingToLauncher = true;
        // Every flag is cleared before any animation starts, so callbacks left over from an
        // earlier run cannot complete this one early.
        this.mToHomeAnimCanceled = false;
        this.mHasRecoverLauncherUIToHome = false;
        this.mAppToHomeRectAnimEnd = false;

        this.mAppToHomeWallpaperAnimEnd = false;
        this.mAppToHomeLauncherScaleAnimEnd = false;
        this.mAppToHomeLauncherAlphaAnimEnd = false;
        this.mAppToHomeStatusBarAlphaAnimEnd = false;
        this.mAppToHomeGestureBarAlphaAnimEnd = false;
        this.mAppToHomeBlurAnimEnd = false;

        this.mHomeKeyBroadcastDelayTime = 100;

        // Rotation is taken from the double-gesture touch rotation when that feature is enabled
        // and transforms input, otherwise from the display; values 1 and 3 are treated as
        // landscape, 0 and 2 as portrait.
        final int rotaion = DoubleGestureFeatureOption.ENABLED
                && DoubleGestureManager.getInstance().shouldTransform()
                ? DoubleGestureManager.getInstance().getTouchRotation()
                : VivoDisplayHelper.get(this.mContext).getDisplayRotaion();
        final int launcherRotation = VivoLauncherHelper.INSTANCE.get(this.mContext).getLauncherRotation();
        // A landscape rotation with a portrait start rect means the configuration is still updating.
        if ((rotaion != 1 && rotaion != 3) || !(startRect.width() < startRect.height()) || fromSplitScreen()) {
            if (this.mOverviewInterface != null) {
                this.mOverviewInterface.onEnterHome();
            }
            if (this.mLauncherInterface != null && LauncherEnvironmentManager.getInstance().isForceReturnHomeCenterEnabled()) {
                ILauncherInterface iLauncherInterface = this.mLauncherInterface;
                this.mForceReturnToCenter = iLauncherInterface.getForceReturnHomeCenter();
                if (this.mForceReturnToCenter) {
                    iLauncherInterface.showAppIcon(this.mHandledTaskPackageName, this.mHandledTaskActivityName, this.mHandledTaskUserId);
                }
            }
            LogUtils.d(TAG, "onGestureEndToHome: ForceReturnToCenter=" + this.mForceReturnToCenter);
            RectF showFloatingIconViewBounds = null;
            if (this.mLauncherInterface != null && !this.mForceReturnToCenter) {
                // A null handled package, or one equal to the temp package, uses the handled
                // identity; any other mismatch uses the temp identity instead.
                if (this.mHandledTaskPackageName == null || this.mHandledTaskPackageName.equals(this.mTempHandledTaskPackageName)) {
                    showFloatingIconViewBounds = this.mLauncherInterface.showFloatingIconView(this.mHandledTaskPackageName, this.mHandledTaskActivityName, this.mHandledTaskUserId);
                    LogUtils.i(TAG, "onGestureEndToHome: origin targetRectF=" + showFloatingIconViewBounds);
                } else {
                    showFloatingIconViewBounds = this.mLauncherInterface.showFloatingIconView(this.mTempHandledTaskPackageName, this.mTempHandledTaskActivityName, this.mTempHandledTaskUserId);
                    LogUtils.i(TAG, "onGestureEndToHome: origin tempTargetRectF=" + showFloatingIconViewBounds);
                }
            }
            boolean defaultTargetRect = false;
            // Also reached when the launcher interface is null or forced return to center is on,
            // since no icon bounds are requested then.
            if (showFloatingIconViewBounds == null) {
                // No icon to return to: shrink towards a thin rect at the center of the home stack.
                defaultTargetRect = true;
                PointF calculateCenterPointer = LayoutUtils.calculateCenterPointer(this.mHomeStackBounds.width(), this.mHomeStackBounds.height());
                float centerX = calculateCenterPointer.x;
                float centerY = calculateCenterPointer.y;
                RectF sourceStackBounds = this.mClipAnimationHelper.getSourceStackBounds();
                // The default rect is 2 pixels wide with the source aspect ratio; a 1080x2340
                // source gives a height of about 4.33, centered on the home stack's center point.
                showFloatingIconViewBounds = new RectF(centerX - 1.0f, centerY - ((sourceStackBounds.height() * 2.0f) / sourceStackBounds.width()) / 2.0f, centerX + 1.0f, centerY + ((sourceStackBounds.height() * 2.0f) / sourceStackBounds.width()) / 2.0f);
            }
            // Moves the target from home-stack-relative into absolute coordinates; onUpdate
            // subtracts the same offset before handing frame rects to the launcher.
            showFloatingIconViewBounds.offset(this.mHomeStackBounds.left, this.mHomeStackBounds.top);
            // Ratio of home width to target width, e.g. 1080 over a 144 icon gives 7.5; falls back
            // to 1 when isValidFloat rejects the quotient, such as for a zero-width target.
            if (DeviceUtils.isValidFloat(this.mHomeStackBounds.width() / showFloatingIconViewBounds.width())) {
                widthRatio = this.mHomeStackBounds.width() / showFloatingIconViewBounds.width();
            } else {
                widthRatio = 1.0f;
            }
            // Height ratio equals width ratio unless the landscape transform below recomputes it
            // from heights.
            heightRatio = widthRatio;
            this.mShouldTransformRectForLandscape = shouldTransformRectForLandscape();
            // Outside folder-open state, a landscape rect forces the transform on and a portrait
            // rotation forces it off; in folder-open state the value from
            // shouldTransformRectForLandscape stands.
            if (!this.mIsFolderScreenOpenState) {
                if (isRectForLandscape()) {
                    this.mShouldTransformRectForLandscape = true;
                } else if (rotaion == 0 || rotaion == 2) {
                    this.mShouldTransformRectForLandscape = false;
                }
            }
            // Only real icon targets are transformed; the default rect is already built in
            // home-stack space.
            if (this.mShouldTransformRectForLandscape && !defaultTargetRect) {
                if (!this.mIsFolderScreenOpenState) {
                    showFloatingIconViewBounds = OrientationHandler.transformBoundsFromP2L(rotaion, showFloatingIconViewBounds, this.mHomeStackBounds.width(), this.mHomeStackBounds.height());
                }
                heightRatio = DeviceUtils.isValidFloat(this.mHomeStackBounds.height() / showFloatingIconViewBounds.height())
                        ? this.mHomeStackBounds.height() / showFloatingIconViewBounds.height() : 1.0f;
                LogUtils.i(TAG, "onGestureEndToHome: transformed targetRectF=" + showFloatingIconViewBounds + ", rotation: " + rotaion);
            }
            // The default target reuses the window corner radius; an icon target asks the launcher
            // for its radius at the height ratio, or uses 0 with no launcher.
            float iconRadius = defaultTargetRect ? this.mWindowCornerRadius : this.mLauncherInterface != null ? this.mLauncherInterface.getIconRadius(heightRatio) : 0.0f;
            if (this.mLauncherInterface != null) {
                useIconShapeParams = this.mLauncherInterface.isUseIconShapeParams();
            } else {
                useIconShapeParams = false;
            }
            // Width-ratio icons apply only with a launcher, without icon shape params and not for
            // the default target.
            if (this.mLauncherInterface == null || useIconShapeParams || defaultTargetRect) {
                useWidthRatioIcon = false;
            } else {
                useWidthRatioIcon = this.mLauncherInterface.isWidthRatioIcon();
            }
            // The static return-to-center flag is set before the provider is fetched, so the
            // provider returned next reflects it.
            SelriLioProvider.setReturnToCenter(defaultTargetRect);
            final SelriLioProvider provider = SelriLioProvider.get(this.mContext, useWidthRatioIcon);
            this.mAnimationController.updateSelriLioProvider(provider);
            if (this.mLauncherInterface != null) {
                // Turned on for the whole exit and turned off again in the rect animation's onEnd.
                this.mLauncherInterface.setPropagateBackPressureClientComposition(true, "gesture-exit");
                this.mLauncherInterface.manualHandleDynamicClock();
            }
            // For shaped icons the target is inset by half of (1 - rectEndScale) of its size per
            // side: a 144x144 target with scale 0.5 loses 36 per side and ends 72x72.
            if (useIconShapeParams) {
                iconRadius = this.mHomeStackBounds.width() * 0.5f;
                float rectEndScale = provider.getRectEndScale();
                float width = (showFloatingIconViewBounds.width() * (1.0f - rectEndScale)) * 0.5f;
                float height = showFloatingIconViewBounds.height() * (1.0f - rectEndScale) * 0.5f;
                // With a zero end scale the inset would leave a zero-size rect; backing off by 0.5
                // per side leaves 1x1 instead.
                if (rectEndScale == 0.0f) {
                    width -= 0.5f;
                    height -= 0.5f;
                }
                showFloatingIconViewBounds.set(showFloatingIconViewBounds.left + width, showFloatingIconViewBounds.top + height, showFloatingIconViewBounds.right - width, showFloatingIconViewBounds.bottom - height);
                // Start ratio is the window's share of home width, e.g. 540 over 1080 gives 0.5; a
                // zero home width gives 1. The rect animation's onEnd restores it to 1.
                this.mLauncherInterface.setShapeIconStartRatio(this.mHomeStackBounds.width() > 0.0f ? startRect.width() / this.mHomeStackBounds.width() : 1.0f);
            }


            // A separate copy of the target, so the minimum-size clamp in onUpdate measures
            // against the target as it stands here.
            final RectF finalTargetRectF = new RectF(showFloatingIconViewBounds);

            // When true, the landscape transform is disabled for the rect animation and the flag
            // is recorded on the launcher helper.
            if (DoubleGestureFeatureOption.ENABLED && DoubleGestureManager.getInstance().shouldTransform() && !DoubleGestureManager.getInstance().isOpeningLandscapeApp()) {
                isTransformed = true;
            } else {
                isTransformed = false;
            }
            RectF homeBounds = new RectF(this.mHomeStackBounds);

            VivoLauncherHelper.INSTANCE.get(this.mContext).setAppToHomeAnimationTransformed(isTransformed);
            // A fresh transaction per gesture, used to switch motion blur on each frame and off
            // when the rect animation ends.
            this.transaction = new SurfaceControl.Transaction();


            // The start rect is mapped from landscape to portrait only when the folder screen is
            // open, the display is landscape and the launcher is portrait; note the swapped height
            // and width arguments.
            RectF animStartRect = (!this.mIsFolderScreenOpenState || !(rotaion == 1 || rotaion == 3) || !(launcherRotation == 0 || launcherRotation == 2)) ? startRect : OrientationHandler.transformBoundsFromL2P(rotaion, startRect, this.mHomeStackBounds.height(), this.mHomeStackBounds.width());

            VivoGestureAnimationController animationController = this.mAnimationController;
            boolean transformForLandscape = this.mShouldTransformRectForLandscape && !isTransformed;
            boolean finalIsUseIconShapeParams = useIconShapeParams;
            boolean finalUseDefaultTargetRectF = defaultTargetRect;

            // The window animates from the start rect, radius and alpha to the target rect, icon
            // radius and an alpha of 0, seeded with the release velocities.
            animationController.startAppToHomeAnim(transformForLandscape, homeBounds, defaultTargetRect, this.mLauncherInterface.getFloatingIconViewMorphState(), animStartRect, showFloatingIconViewBounds, startCornerRadius, iconRadius, startAlpha, 0.0f, startVelocityX, startVelocityY, scaleVelocity, cornerRadiusVelocity, new VivoGestureAnimationController.GestureAnimationListener() {
                // Reshapes the linear progress for the launcher's icon morph, using curve points
                // from the provider chosen above.
                private PathInterpolator mIconProgressInterpolator = new PathInterpolator(provider.getIconProgressPathInterpolatorX1(), provider.getIconProgressPathInterpolatorY1(), provider.getIconProgressPathInterpolatorX2(), provider.getIconProgressPathInterpolatorY2());

                // Turns motion blur off, marks the rect animation done, then undoes the launcher
                // settings made at the start of the exit.
                @Override
                public void onEnd() {
                    LogUtils.i(TAG, "App to home animation has ended.");
                    RecentsPerformanceManager.INSTANCE.get(mContext).onAppToHomeEnd();
                    if (mLauncherInterface != null) {
                        mLauncherInterface.reflectSetMotionBlur(transaction, appWindowSurfaceControl, false);
                    }
                    mAppToHomeRectAnimEnd = true;
                    finishAppToHomeIfNeeded(false);
                    if (mLauncherInterface != null) {
                        mLauncherInterface.releaseCPULimitPerformance();
                        mLauncherInterface.setShapeIconStartRatio(1.0f);
                        mLauncherInterface.setPropagateBackPressureClientComposition(false, "gesture-exit");
                    }
                }

                @Override
                public void onStart() {
                    RecentsPerformanceManager.INSTANCE.get(mContext).onAppToHomeStart();
                }

                @Override
                public void onSuccess() {
                    screenshotTask();
                }

                @Override
                public void onUpdate(float progress, RectF currentRectF, float cornerRadius, float alpha) {
                    // Runs once per frame: clamps the rect to a minimum size, lets the launcher
                    // resize it for the icon, applies shape scaling, then writes the result to the
                    // window.
                    Trace.traceBegin(8L, "appToHome-update");
                    // The spring can overshoot, so alpha is clamped to 0..1 before it is used.
                    float boundToRange = Utilities.boundToRange(alpha, 0.0f, 1.0f);
                    if (mLauncherInterface != null) {
                        mLauncherInterface.reflectSetMotionBlur(transaction, appWindowSurfaceControl, true);
                    }
                    // The center is saved first because the clamp below overwrites currentRectF's
                    // edges one at a time.
                    mTmpRect.set(currentRectF);
                    // Keep the rect from shrinking below a minimum size around its center.
                    if ((rotaion == 0 || rotaion == 2 ? currentRectF.width() : currentRectF.height()) < finalTargetRectF.width() * RECT_SCALE_MINIMUM) {
                        currentRectF.top = mTmpRect.centerY() - ((finalTargetRectF.height() * RECT_SCALE_MINIMUM) / 2.0f);
                        currentRectF.bottom = mTmpRect.centerY() + ((finalTargetRectF.height() * RECT_SCALE_MINIMUM) / 2.0f);
                        currentRectF.left = mTmpRect.centerX() - ((finalTargetRectF.width() * RECT_SCALE_MINIMUM) / 2.0f);
                        currentRectF.right = mTmpRect.centerX() + ((finalTargetRectF.width() * RECT_SCALE_MINIMUM) / 2.0f);
                    }
                    mTmpRect.set(currentRectF);
                    if (mLauncherInterface != null) {
                        RectF tempRect = mTmpRect;
                        // With no transform, tempRect is the same object as mTmpRect, so the
                        // offset below also moves mTmpRect into home-stack-relative coordinates.
                        if (mShouldTransformRectForLandscape && !mIsFolderScreenOpenState) {
                            tempRect = OrientationHandler.transformBoundsFromL2P(rotaion, currentRectF, mHomeStackBounds.height(), mHomeStackBounds.width());
                        }
                        tempRect.offset(-mHomeStackBounds.left, -mHomeStackBounds.top);
                        float interpolation = mIconProgressInterpolator.getInterpolation(progress);
                        RectF sourceBounds = mClipAnimationHelper.getSourceStackBounds();
                        // The scale is the source width over the frame rect's width; in landscape
                        // the source height over that width is used instead.
                        float widthScale = sourceBounds.width() / tempRect.width();
                        float heightScale = sourceBounds.height() / tempRect.width();
                        if (mShouldTransformRectForLandscape) {
                            widthScale = heightScale;
                        }

                        // The launcher sizes its icon for this frame and returns a length; for a
                        // real icon without shape params it replaces the rect's height in portrait
                        // or its width in landscape, keeping the top or left edge.
                        float taskBoundsSize = mLauncherInterface.updateCurrentTaskBounds(interpolation, tempRect, 1.0f, cornerRadius, widthScale, mShouldTransformRectForLandscape, true, true);
                        if (!finalIsUseIconShapeParams && !finalUseDefaultTargetRectF) {
                            if (mShouldTransformRectForLandscape) {
                                mTmpRect.right = mTmpRect.left + taskBoundsSize;
                            } else {
                                mTmpRect.bottom = mTmpRect.top + taskBoundsSize;
                            }
                        }
                    }
                    // In folder-open state the rect is recomputed from currentRectF by rotation
                    // and launcher rotation, replacing the adjustments made above.
                    if (mIsFolderScreenOpenState) {
                        mTmpRect.set(OrientationHandler.transformCurrentAppBounds(rotaion, launcherRotation, currentRectF, mHomeStackBounds));
                    }
                    mCurrentTaskBounds.set(mTmpRect);
                    // Shaped icons shrink about their center by alpha over start alpha, and the
                    // applied alpha becomes alpha squared over start alpha; with start alpha 1 and
                    // alpha 0.5 the rect is halved per side and drawn at 0.25. A zero start alpha
                    // skips this to avoid dividing by zero.
                    if (finalIsUseIconShapeParams && startAlpha != 0.0f) {
                        float alpha1 = boundToRange / startAlpha;
                        mTmpRect.top = mCurrentTaskBounds.centerY() - ((mCurrentTaskBounds.height() * 0.5f) * alpha1);
                        mTmpRect.bottom = mCurrentTaskBounds.centerY() + ((mCurrentTaskBounds.height() * 0.5f) * alpha1);
                        mTmpRect.left = mCurrentTaskBounds.centerX() - ((mCurrentTaskBounds.width() * 0.5f) * alpha1);
                        mTmpRect.right = mCurrentTaskBounds.centerX() + ((mCurrentTaskBounds.width() * 0.5f) * alpha1);
                        boundToRange = (float) (Math.pow(boundToRange, 2.0d) / startAlpha);
                        mCurrentTaskBounds.set(mTmpRect);
                    }
                    applyCurrentTaskBounds(mCurrentTaskBounds, cornerRadius, boundToRange, 0.0f, true);
                    Trace.traceEnd(8L);
                }
            });

            if (this.mLauncherInterface != null) {
                // If the home icon moves during the exit, the running rect animation is shifted by
                // the same amount so it still lands on the icon.
                this.mLauncherInterface.setOnOriginalIconOffsetListener(new ILauncherInterface.OnOriginalIconOffsetListener() {
                    private boolean mHasCallEndAppToHomeAnim = false;

                    @Override
                    public void onOriginalIconOffset(float offsetX, float offsetY) {
                        RectFSpringAnim appToHomeAnim = mAnimationController.getAppToHomeAnim();
                        if (appToHomeAnim != null) {
                            appToHomeAnim.offset(offsetX, offsetY);
                            // Once the rect animation has stopped and finished but the wallpaper
                            // has not, endAppToHomeAnim is posted to the main thread; the local
                            // flag makes that happen at most once per listener.
                            if (!appToHomeAnim.isRunning() && !mHasCallEndAppToHomeAnim) {
                                if (mAppToHomeRectAnimEnd && !mAppToHomeWallpaperAnimEnd) {
                                    mMainThreadHandler.post(() -> {
                                        endAppToHomeAnim(true);
                                    });
                                    mHasCallEndAppToHomeAnim = true;
                                }
                            }
                        }
                    }
                });
            }

            // The color lock is released only for all-screen dynamic blur, before that blur
            // animation starts.
            if (mTransitionBlurType.isAllScreenDynamicBlur()) {
                DynamicBlurHelper.get(this.mContext).releaseColorLock();
            }

            // Each launcher, blur and bar property first tries to ride the launch animation; when
            // that call returns true its supplied callback sets the end flag, otherwise a
            // dedicated animation is started.
            if (this.mAnimationController.setLauncherScaleViaLaunchAnim(this.mLauncherInterface, 1.0f, () -> {
                mAppToHomeLauncherScaleAnimEnd = true;
                finishAppToHomeIfNeeded(false);
            })) {
                LogUtils.i(TAG, "onGestureEndToHome: set launcher scale via launch anim.");
            } else {
                if (this.mLauncherInterface != null) {
                    float pivotX = mHomeStackBounds.centerX();
                    float pivotY = mHomeStackBounds.centerY();
                    // In landscape the pivot's x and y are swapped so the launcher scales about
                    // the home center in rotated coordinates.
                    if (mShouldTransformRectForLandscape) {
                        float swap = pivotY;
                        pivotY = pivotX;
                        pivotX = swap;
                    }
                    this.mLauncherInterface.pivotLauncher(-1, pivotX, pivotY);
                }
                // Launcher scales from 0.95 back to 1.0.
                this.mAnimationController.startAppToHomeLauncherScaleAnim(0.95f, 1.0f, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                    @Override
                    public void onEnd() {
                        mAppToHomeLauncherScaleAnimEnd = true;
                        finishAppToHomeIfNeeded(false);
                    }

                    @Override
                    public void onUpdate(float value) {
                        if (mLauncherInterface != null) {
                            mLauncherInterface.scaleLauncher(-1, value);
                        }
                    }
                });
            }
            // Alpha animates from 1.0 to 1.0, so the launcher stays opaque while the end callback
            // still sets its flag.
            if (setLauncherAlphaViaLaunchAnim(1.0f, () -> {
                mAppToHomeLauncherAlphaAnimEnd = true;
                finishAppToHomeIfNeeded(false);

            })) {
                LogUtils.i(TAG, "onGestureEndToHome: set launcher alpha via launch anim.");
            } else {
                this.mAnimationController.startAppToHomeLauncherAlphaAnim(1.0f, 1.0f, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                    @Override
                    public void onEnd() {
                        mAppToHomeLauncherAlphaAnimEnd = true;
                        finishAppToHomeIfNeeded(false);
                    }

                    @Override
                    public void onUpdate(float value) {
                        if (mLauncherInterface != null) {
                            mLauncherInterface.alphaLauncher(-1, value);
                        }
                    }
                });
            }
            // The wallpaper end also hides the transition blur view before checking for
            // completion.
            performWallpaperToNormalScaleAnim(() -> {
                mAppToHomeWallpaperAnimEnd = true;
                hideTransitionBlurView();
                finishAppToHomeIfNeeded(false);
            }, true);

            // All-screen dynamic blur first tries the launch animation; dynamic blur of either
            // kind otherwise animates clarity from its current value to 1.0; any other blur type
            // is marked done at once. Unlike the others, the blur callbacks do not call
            // finishAppToHomeIfNeeded.
            if (mTransitionBlurType.isAllScreenDynamicBlur() &&
                    this.mAnimationController.setDynamicBlurClarityViaLaunchAnim(this.mLauncherInterface, 1.0f, () -> {
                        mAppToHomeBlurAnimEnd = true;
                        hideTransitionBlurView();
                    })) {
                LogUtils.i(TAG, "onGestureEndToHome: set dynamic blur clarity via launch anim.");
            } else if (mTransitionBlurType.isAllScreenDynamicBlur() || mTransitionBlurType.isOnlyRecentsDynamicBlur()) {
                this.mAnimationController.startAppToHomeBlurClarityAnim(this.mLauncherInterface == null ? DYNAMIC_BLUR_PREPARE_CLARITY : this.mLauncherInterface.getTransitionBlurClarity(), 1.0f, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                    @Override
                    public void onEnd() {
                        mAppToHomeBlurAnimEnd = true;
                        hideTransitionBlurView();
                    }

                    @Override
                    public void onUpdate(float value) {
                        Trace.traceBegin(8L, "setTransitionBlurClarity");
                        if (mLauncherInterface != null) {
                            mLauncherInterface.setTransitionBlurClarity(value);
                        }
                        Trace.traceEnd(8L);
                    }
                });
            } else {
                this.mAppToHomeBlurAnimEnd = true;
                this.mAnimationController.endShowingBlurClarityAnim();
                hideTransitionBlurView();
            }

            if (this.mAnimationController.setFakeStatusBarAlphaViaLaunchAnim(mLauncherInterface, 1.0f, () -> {
                mAppToHomeStatusBarAlphaAnimEnd = true;
                finishAppToHomeIfNeeded(false);
            })) {
                LogUtils.i(TAG, "onGestureEndToHome: set fake status bar alpha via launch anim.");
            } else {
                // Fake status bar fades from 0 to 1 as the home screen returns.
                this.mAnimationController.startFakeStatusBarAlphaAnim(0.0f, 1.0f, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                    @Override
                    public void onEnd() {
                        mAppToHomeStatusBarAlphaAnimEnd = true;
                        finishAppToHomeIfNeeded(false);
                    }

                    @Override
                    public void onUpdate(float value) {
                        Trace.traceBegin(8L, "applyStatusBarAlpha");
                        applyFakeStatusBarAlpha(value);
                        Trace.traceEnd(8L);
                    }
                });
            }
            if (this.mAnimationController.setFakeGestureBarAlphaViaLaunchAnim(mLauncherInterface, 1.0f, () -> {
                mAppToHomeGestureBarAlphaAnimEnd = true;
                finishAppToHomeIfNeeded(false);
            })) {
                LogUtils.i(TAG, "onGestureEndToHome: set fake gesture bar alpha via launch anim.");
            } else {
                // Fake gesture bar fades from 0 to 1 like the status bar.
                this.mAnimationController.startFakeGestureBarAlphaAnim(0.0f, 1.0f, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                    @Override
                    public void onEnd() {
                        mAppToHomeGestureBarAlphaAnimEnd = true;
                        finishAppToHomeIfNeeded(false);
                    }

                    @Override
                    public void onUpdate(float value) {
                        applyFakeGestureBarAlpha(value);
                    }
                });
            }
            // App-close animation info goes to the launcher only when its rotation matches the
            // display's; both paths return here.
            if (launcherRotation == VivoDisplayHelper.get(this.mContext).getDisplayRotaion()) {
                notifyLauncherAppCloseAnimInfo();
                return;
            }
            return;
        }
        // Config-updating fallback: cancels the recents animation, restores the in-app state and
        // injects a home navigation event instead of animating.
        LogUtils.i(TAG, "onGestureEndToHome: config updating, so return to app.");
        cancelRecentsAnimation();
        finishRecentsNoDisplayActivityIfNeeded();
        updateCurrentGestureState(GestureState.STATE_IN_APP);
        NavigationEventInjectHelper.getInstance(this.mContext).goHome();
    }
}

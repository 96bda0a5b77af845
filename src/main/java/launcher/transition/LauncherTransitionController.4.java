package launcher.transition;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Trace;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.FtFeature;
import android.view.IRecentsAnimationController;
import android.view.SurfaceControl;

import com.android.launcher3.LauncherAnimationRunner;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.DefaultDisplay;
import com.android.launcher3.util.Executors;
import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.VivoRecentsManager;
import com.android.quickstep.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.doublegesture.bean.DoubleGestureEvent;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.android.quickstep.transition.icontransition.FloatingIconTransitionInfo;
import com.android.quickstep.transition.notifbadgetransition.NotificationBadgeTransitionInfo;
import com.android.quickstep.transition.windowtransition.WinTransitionInfo;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.RemoteAnimationProvider;
import com.android.systemui.shared.system.ActivityCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.TipsManager;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPagedView;

import allapps.controller.AllAppSuggestionsManager;
import effect.EffectManager;
import log2.Logger;
import app.launcher.config.NavBarManager;
import surface.SurfaceSpringHelper;
import app.theme.ThemeUtils;
import app.util3.TraceHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Coordinates the remote open and close window transitions, keeping spring-animated surfaces
 * aligned with workspace and folder scrolling and telling the framework when each transition ends.
 */
public final class LauncherTransitionController implements Workspace.PageScrollListener, OriginFolderPagedView.ScrollListener {
    private static final String TAG = "Launcher.LauncherTransition";
    public static RemoteTransitionBuilder sAppOpenTransition;
    public static RemoteTransitionBuilder sAppCloseTransition;
    public static RemoteTransitionBuilder sWallpaperOpenTransition;
    public static RemoteTransitionBuilder sWallpaperCloseTransition;
    public static RemoteTransitionBuilder sKeyguardTransition;
    public static RemoteTransitionBuilder sFolderOpenTransition;
    public static RemoteTransitionBuilder sFolderCloseTransition;
    public static RemoteTransitionBuilder sRecentsTransition;
    public static boolean sSoftwareMotionBlurEnable = false;
    public static boolean sMotionBlurStateEnable = false;
    public Runnable finishCallback;
    public int lastScrollPos;
    public ContentObserver motionBlurEnableObserver;
    public AimEndCallback animEndListener;
    public RectFSpringAnim openingSpringAnim;
    public RectFSpringAnim closingSpringAnim;
    public boolean inRecentsAnimation;
    public volatile LauncherAppTransitionAnimInfo openingAnimInfo;
    public LauncherAppTransitionAnimInfo closingAnimInfo;
    public boolean isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
    public volatile int animState = 1;
    public Runnable pendingRunnable = null;
    public boolean transitionPrepared = false;
    public boolean openingReversed = false;
    public boolean animating = false;
    public boolean closingByGesture = false;
    public boolean isRegisterAnim = false;
    public boolean iconHidden = false;
    public RectF lastWindowRect = null;
    public float lastCornerRadius = 0.0f;
    public boolean remoteAnimationsUnregistered = false;
    public boolean lastAnimationFinished = true;
    /**
     * -100 is the default used when the setting is missing. It stays here until initMotionBlur
     * reads the setting.
     */
    public int motionBlurState = -100;
    public boolean frameworkFinishPending = false;
    public ActivityCompat activityCompat = new ActivityCompat(Launcher.getInstance());
    public Context context;

    public static interface AimEndCallback {
        void onAimEndUpdateIcon();
    }

    /**
     * 解注册动画
     */
    public void unregisterRemoteAnimations(String reason) {
        Logger.info2(TAG, "unregisterRemoteAnimations isregisterAnim =" + this.isRegisterAnim + ", caller:" + reason);
        if (LauncherEnvironmentManager.getInstance().getConfig().isTransitionSupported()) {
            if (this.isRegisterAnim) {
                // The flags are cleared before any unregister call, so a second call does nothing
                // until registration sets isRegisterAnim again.
                this.isRegisterAnim = false;
                this.remoteAnimationsUnregistered = true;
                if (this.activityCompat != null) {
                    TraceHelper.instance.beginTraceWithResult("unregisterRemoteAnimations");
                    Logger.debug(TAG, "real unregisterRemoteAnimations");
                    this.activityCompat.unregisterRemoteAnimations();
                    TraceHelper.instance.endTraceInstance();
                }
                // The shared transaction queue and every non-null static builder are released only
                // when the SystemUiProxy instance is available.
                SystemUiProxy proxy = SystemUiProxy.INSTANCE.get(LauncherApplication.getInstance());
                if (proxy != null) {
                    TraceHelper.instance.beginTraceWithResult("unregisterRemoteAnimations_WS");
                    Logger.debug(TAG, "systemUiProxy unregisterRemoteAnimations");
                    proxy.unShareTransactionQueue();
                    if (sAppOpenTransition != null) {
                        sAppOpenTransition.unregister();
                    }
                    if (sWallpaperOpenTransition != null) {
                        sWallpaperOpenTransition.unregister();
                    }
                    if (sWallpaperCloseTransition != null) {
                        sWallpaperCloseTransition.unregister();
                    }
                    if (sAppCloseTransition != null) {
                        sAppCloseTransition.unregister();
                    }
                    if (sFolderOpenTransition != null) {
                        sFolderOpenTransition.unregister();
                    }
                    if (sFolderCloseTransition != null) {
                        sFolderCloseTransition.unregister();
                    }
                    if (sRecentsTransition != null) {
                        sRecentsTransition.unregister();
                    }
                    if (sKeyguardTransition != null) {
                        sKeyguardTransition.unregister();
                    }
                    TraceHelper.instance.endTraceInstance();
                }
            }
        }
    }

    /**
     * 是否正在运行动画
     */
    public boolean isAnimating() {
        return this.animating;
    }

    /**
     * 通知framework把动画结束
     * @param result
     * @param controller
     * @param moveLauncherToTop
     */
    public void notifyFrameworkFinish(LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController controller, boolean moveLauncherToTop) {
        Logger.info2(TAG, "notifyFrameworkFinish result:" + result + ", controller:" + controller + ", moveLauncherToTop:" + moveLauncherToTop);
        if (result != null) {
            Logger.info2(TAG, "notifyFrameworkFinish result finish");
            // finishCallback runs at most once per finished result and is cleared afterwards, so a
            // later finish does not repeat it.
            result.finish();
            if (this.finishCallback != null) {
                this.finishCallback.run();
                this.finishCallback = null;
            }
            this.lastAnimationFinished = true;
            AllAppSuggestionsManager.getInstance().actualRefreshSuggestionsView("notifyFrameworkFinish");
        }
        // The recents controller is always told to finish, even when result is null.
        notifyFrameWorkFixedEnd(controller, moveLauncherToTop);
        if (DoubleGestureFeatureOption.ENABLED) {
            DoubleGestureManager.getInstance().onEvent(DoubleGestureEvent.LAUNCHER_TRANSITION_FINISH, Boolean.valueOf(moveLauncherToTop));
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && moveLauncherToTop) {
            TipsManager.getInstance().refreshState(true, launcher.getState(), "notifyFrameworkFinish");
        }
        if (!(launcher == null || launcher.getDragLayer() == null)) {
            DragLayer dragLayer = launcher.getDragLayer();
            // The drag layer is reset only when its scale or alpha differs from 1. The reset is
            // posted to the main executor, so it happens after this call returns.
            if (!(dragLayer.getScaleX() == 1.0f && dragLayer.getScaleY() == 1.0f && dragLayer.getAlpha() == 1.0f)) {
                Logger.debug(TAG, "reset draglayer scale: current scaleY = " + dragLayer.getScaleX() + "; scaleY = " + dragLayer.getScaleY());
                Executors.MAIN_EXECUTOR.execute(() -> resetLayerScale(dragLayer));
            }
        }
        // The shared swipe state is marked idle at the end of every finish, whatever the result.
        SwipeSharedState.getInstance().setIsLastAnimationRunning(false);
    }

    /**
     * 通知framework把动画结束
     * @param controller
     * @param moveLauncherToTop
     */
    public void notifyFrameWorkFixedEnd(IRecentsAnimationController controller, boolean moveLauncherToTop) {
        Logger.info2(TAG, "notifyFrameWorkFixedEnd controller finish moveLauncherToTop:" + moveLauncherToTop);
        VivoRecentsManager.INSTANCE.get(LauncherApplication.getInstance()).notifyFrameWorkFinish(controller, moveLauncherToTop);
        if (this.animEndListener != null) {
            this.animEndListener.onAimEndUpdateIcon();
            // The icon update listener is one-shot: it is cleared after it fires once.
            this.animEndListener = null;
            Logger.debug(TAG, "animEndListener onAimEndUpdateIcon ");
        } else {
            Logger.debug(TAG, "animEndListener is null");
        }
        // The pending-finish flag is cleared only after the recents manager has been notified.
        this.frameworkFinishPending = false;
    }

    /**
     * 更新容器层
     * @param enable
     */
    public final void updateChildrenLayers(final boolean enable) {
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        boolean launcherEnable = enable;
        // In all-apps with animations disabled, layers are always treated as disabled, whatever
        // enable asks for.
        if (launcher.isAllAppsState() && LauncherEnvironmentManager.getInstance().getConfig().isAnimDisabled()) {
            launcherEnable = false;
        }
        // When the item sits in a blurred folder, only the flag is posted and the workspace layer
        // path is skipped.
        if (isItemInFolderWithBlur(launcher)) {
            final boolean flagOn = launcherEnable;
            launcher.getHandler().post(() -> setFlagOn(flagOn));
            return;
        }
        int delayTime = 0;
        // Enabling waits one display frame before updating the workspace layer, about 16 ms at 60
        // Hz. Disabling is posted with no delay.
        if (launcherEnable) {
            delayTime = DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance());
        }
        Logger.debug(TAG, "updateChildrenLayers delayTime:" + delayTime + ",enable:" + launcherEnable);
        if (launcherEnable) {
            launcher.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (launcher.getDragLayer() != null) {
                        launcher.getDragLayer().updateWorkspaceLayer(true);
                    }
                }
            }, (long) delayTime);
        } else {
            launcher.getHandler().post(() -> setLauncherEnabled(launcher));
        }
    }

    @Override
    public void onScrollStart() {
    }

    @Override
    public void onPageEnd(Workspace workspace) {
    }

    // 初始化运动模糊
    public final void initMotionBlur() {
        sSoftwareMotionBlurEnable = FtFeature.isFeatureSupport("vivo.software.motionblur");
        if (sSoftwareMotionBlurEnable) {
            this.motionBlurEnableObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange);
                    // On a change, only a stored value of exactly 1 enables motion blur. Any other
                    // value, including a missing setting (read as -100), disables it.
                    sMotionBlurStateEnable = Settings.System.getInt(LauncherTransitionController.this.context.getContentResolver(), "motion_blur_state", -100) == 1;
                    Logger.info2(TAG, "mMotionBlurEnableObserver onChange, uri=" + uri + " sMotionBlurStateEnable:" + sMotionBlurStateEnable);
                }
            };
            LauncherApplication.getInstance().getContentResolver().registerContentObserver(Settings.System.getUriFor("motion_blur_state"), false, this.motionBlurEnableObserver);
            this.motionBlurState = Settings.System.getInt(this.context.getContentResolver(), "motion_blur_state", -100);
            // At init, any non-zero value enables motion blur, so a missing setting read as -100
            // counts as enabled here, unlike the observer's rule.
            sMotionBlurStateEnable = this.motionBlurState != 0;
            Logger.debug(TAG, "initMotionBlur sSoftwareMotionBlurEnable:" + sSoftwareMotionBlurEnable + " sMotionBlurStateEnable:" + sMotionBlurStateEnable);
        }
    }

    // 弹簧动画运行时同步更新窗口图层
    public void updateSpringAnimSurfaces(ArrayList<SurfaceControl> surfaces) {
        // New surfaces are attached only while the opening spring is running. Otherwise the list
        // is ignored.
        if (this.openingSpringAnim != null && this.openingSpringAnim.isRunning()) {
            SurfaceSpringHelper.getInstance().attachSurfaces(this.openingSpringAnim, surfaces);
        }
    }

    public boolean hasPendingAnimation() {
        boolean pendingAnimationFinished;
        boolean launcherLaunchFinished;
        if (this.openingAnimInfo == null || this.openingAnimInfo.isAllAnimFinished()) {
            pendingAnimationFinished = false;
        } else {
            pendingAnimationFinished = true;
        }
        if (this.closingAnimInfo == null || this.closingAnimInfo.isAllAnimFinished()) {
            launcherLaunchFinished = false;
        } else {
            launcherLaunchFinished = true;
        }
        // Returns true when the closing animation is still running, or when the opening animation
        // is still running outside a recents animation. While inRecentsAnimation is set, an
        // unfinished opening animation alone does not count as pending.
        if ((!pendingAnimationFinished || inRecentsAnimation) && !launcherLaunchFinished) {
            return false;
        }
        return true;
    }

    @Override
    public void onScrollChanged2(int pos) {
        onScrollOffsetChanged(pos);
    }

    @Override
    public void onScrollChanged3(int pos) {
        onScrollOffsetChanged(pos);
    }

    public final boolean isEdgeProgress(float progress) {
        // True below 0.1 or exactly at 1.0, so edge logging covers the start and the final frame.
        // For example, 0.05 and 1.0 match, while 0.5 and 0.999 do not.
        return progress < 0.1f || progress == 1.0f;
    }

    public void cancelRecentsAnimation() {
        if (inRecentsAnimation) {
            // Cancellation is posted to the touch service's main thread and happens only during a
            // recents animation.
            Utilities.postAsyncCallbackNormal(TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler(), new Runnable() {
                @Override
                public void run() {
                    VivoOtherActivityGestureProcessor.get(LauncherTransitionController.this.context).onRecentsAnimationCanceled();
                }
            });
        }
    }

    public void onScrollOffsetChanged(int pos) {
        // An unchanged position gives a zero delta, so it returns early.
        if (this.lastScrollPos == pos) {
            return;
        }
        // The surface is offset by the negated scroll delta, so it stays fixed relative to page
        // content. For example, moving from 100 to 130 shifts the spring rect by -30 px on x.
        int direction = pos - this.lastScrollPos;
        boolean hasCustomLayoutViewScrolled;
        // When a visible custom layout is scrolling and the display is not high refresh, the
        // offset is skipped and the window is left in place.
        if (Launcher.getInstance() == null || Launcher.getInstance().getCustomLayoutContainer() == null || !Launcher.getInstance().getCustomLayoutContainer().isVisibleLayout() || LauncherEnvironmentManager.getInstance().isHighRefresh()) {
            hasCustomLayoutViewScrolled = false;
        } else {
            hasCustomLayoutViewScrolled = true;
        }
        if (this.openingSpringAnim != null && this.openingSpringAnim.isRunning()) {
            // Only effects 0 and 11 let the opening window follow the page scroll. Any other
            // effect during a reverse open ends all opening animations at once instead.
            if (EffectManager.getInstance().getCurrentEffect() != 0 && EffectManager.getInstance().getCurrentEffect() != 11 && isReverseOpenRunning() && this.openingAnimInfo != null) {
                this.openingAnimInfo.endAllAnimDefault();
                return;
            }
            LauncherAppTransitionAnimInfo appTarget = getInstance().getDefaultTarget();
            if (appTarget != null && !appTarget.isAnimCanceled() && !hasCustomLayoutViewScrolled) {
                SurfaceSpringHelper.getInstance().offset(this.openingSpringAnim, -direction, 0.0f);
            }
        } else if (this.closingSpringAnim != null && this.closingSpringAnim.isRunning()) {
            // The same rule applies on close: an effect other than 0 or 11 ends the closing
            // animation rather than offsetting it.
            if (EffectManager.getInstance().getCurrentEffect() != 0 && EffectManager.getInstance().getCurrentEffect() != 11 && this.closingAnimInfo != null) {
                this.closingAnimInfo.endAllAnimDefault();
                return;
            }
            if (!hasCustomLayoutViewScrolled) {
                SurfaceSpringHelper.getInstance().offset(this.closingSpringAnim, -direction, 0.0f);
            }
        }
    }

    public boolean isLastAnimationFinished() {
        return this.lastAnimationFinished;
    }

    /**
     * 针对需要跟随风格配置动画的更新一次动画配置
     * @param info
     */
    public void updateUseIconShapeParams(ItemInfo2 info) {
        boolean isUsedIconShape = true;
        // Style three applies only to 1x1 items, so a null info never counts as style three.
        boolean isStyle3 = ThemeUtils.isOriginStyleThree() && info != null && info.getSpanX() == 1 && info.getSpanY() == 1;
        boolean isSpecialShape = isStyle3
                || NavBarManager.getInstance().isNavBarOn() && isSpecialInfo(info) && (ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantB || ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantA)
                || info != null && info.getType() == 10 && isSpecialInfo(info);
        // Outside a theme, a 1x1 item always uses the icon shape. Themed, null or larger items use
        // it only when one of the special-shape conditions holds.
        if (ThemeUtils.isThemeApplied() || info == null || info.getSpanX() != 1 || info.getSpanY() != 1) {
            isUsedIconShape = isSpecialShape;
        }
        Logger.debug(TAG, "updateUseIconShapeParams " + isUsedIconShape);
        setFolderOpen(isUsedIconShape);
    }

    public final void updateWindowAndIcon(boolean isOpen, float progress, RectF currentRect, float currentCornerRadius, float alpha, RemoteAnimationTargetCompat[] appTargets, IRecentsAnimationController recentsAnimationController, RectF cropRect, boolean allFinished, Matrix matrix, SyncRtSurfaceTransactionApplierCompat applier) {
        if (isEdgeProgress(progress)) {
            if (isOpen) {
                Logger.debug(TAG, "updateWindowAndIcon opening progress:" + progress + ", currentRect:" + currentRect + ", alpha:" + alpha);
            } else {
                Logger.debug(TAG, "updateWindowAndIcon closing progress:" + progress + ", currentRect:" + currentRect + ", alpha:" + alpha);
            }
        }
        int currentDrawedMode = getNonLauncherTargetMode(appTargets);
        Logger.debug(TAG, "updateWindowAndIcon progress:" + progress + ", currentRect:" + currentRect + ", alpha:" + alpha + ", isOpen = " + isOpen);
        // A reversed opening is drawn as expanding, like a close, rather than minimizing toward
        // the icon.
        boolean shouldMinimize = isOpen && !this.openingReversed;
        StringBuilder sb = new StringBuilder();
        // The full trace label, with target count, draw mode and minimize flag, is built only at
        // progress 0 or 1. Intermediate frames log only progress and alpha.
        if (progress == 0.0f || progress == 1.0f) {
            sb.append("winAnim");
            sb.append("_p_");
            sb.append(progress);
            sb.append("_a_");
            sb.append(alpha);
            sb.append("_t_");
            sb.append(appTargets.length);
            sb.append("_m_");
            sb.append(currentDrawedMode);
            sb.append("_o_");
            sb.append(shouldMinimize);
        } else {
            sb.append("winAnim");
            sb.append("_p_");
            sb.append(progress);
            sb.append("_a_");
            sb.append(alpha);
        }
        Trace.traceBegin(8, sb.toString());
        SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] params = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams[appTargets.length];
        // Each params[i] is built from appTargets[i], so the array passed to scheduleApply keeps
        // the same order as the targets, even though the loop walks from the last target back to
        // the first.
        for (int i = appTargets.length - 1; i >= 0; i--) {
            RemoteAnimationTargetCompat app = appTargets[i];
            Rect crop = new Rect(app.sourceContainerBounds);
            WinTransitionInfo info = getWinTransitionHelper().transit(shouldMinimize, currentRect, currentCornerRadius, alpha);
            info.transformToDisplayRotation(this.context);
            if (!isLauncherTarget(app)) {
                FloatingIconTransitionInfo iconTransitionInfo = getIconTransitionHelper().transit(shouldMinimize, progress, alpha, currentRect, currentCornerRadius);
                NotificationBadgeTransitionInfo notificationBadgeTransitionInfo = getNotificationBadgeHelper().transit(shouldMinimize, progress, currentRect, isOpen ? getIconController().getOriginalIconBounds() : cropRect);
                getIconController().updateFloatingIcon(iconTransitionInfo, notificationBadgeTransitionInfo);
                RectF averageSourceBounds = new RectF();
                averageSourceBounds.left = info.bounds.left + info.realInsets.left;
                averageSourceBounds.top = info.bounds.top + info.realInsets.top;
                averageSourceBounds.right = info.bounds.right - info.realInsets.right;
                averageSourceBounds.bottom = info.bounds.bottom - info.realInsets.bottom;
                // Crop insets are added as floats and then truncated toward zero. For example,
                // left 0 plus an inset of 12.7 gives 12, and right 1080 minus 12.7 gives 1067.
                crop.left = (int) (((float) crop.left) + info.insets.left);
                crop.top = (int) (((float) crop.top) + info.insets.top);
                crop.right = (int) (((float) crop.right) - info.insets.right);
                crop.bottom = (int) (((float) crop.bottom) - info.insets.bottom);
                // setRectToRect overwrites the whole matrix, so the shared matrix carries nothing
                // over from the previous target. It maps the inset crop onto the window bounds
                // minus realInsets. For example, crop 0,0,1080,2400 mapped to 100,200,640,1400
                // scales by 0.5 in both directions.
                matrix.setRectToRect(new RectF(crop), averageSourceBounds, Matrix.ScaleToFit.FILL);
                float alpha2 = info.alpha;
                params[i] = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(app.leash, alpha2, matrix, crop, RemoteAnimationProvider.getLayer(app, currentDrawedMode), info.radius);
            } else {
                // Launcher targets are only moved to their own position, with full alpha and no
                // corner radius. The spring rect, window alpha and radius apply only to other
                // apps' windows.
                matrix.setTranslate((float) app.position.x, (float) app.position.y);
                params[i] = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(app.leash, 1.0f, matrix, crop, RemoteAnimationProvider.getLayer(app, currentDrawedMode), 0.0f);
            }
        }
        Trace.traceEnd(8);
        // The scheduleApply trace section is emitted only when logging is enabled. The apply
        // itself always runs.
        if (Logger.isLoggable) {
            Trace.traceBegin(8, "scheduleApply");
        }
        applier.scheduleApply(params);
        if (Logger.isLoggable) {
            Trace.traceEnd(8);
        }
    }
}

package launcher.transition;

import app.grid.DelayedTask;
import app.launcher.contract.LauncherPanel;
import app.locate.NewAppTracker;
import app.perf.PerformanceManager;
import anim.strategy.AnimStrategyFactory;
import iconstyle.VivoAnimationUtils;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import log2.Logger;
import com.evmerel.launcher2.data.info.ItemInfo2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.text.TextUtils;
import android.util.Pair;
import android.view.SurfaceControl;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.RequiresApi;

import com.android.launcher3.LauncherAnimationRunner;
import com.android.launcher3.util.Executors;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.transition.iconcontroller.IconControllerUtils;
import com.android.quickstep.transition.notifbadgetransition.NotificationBadgeTransitionHelper;
import com.android.quickstep.transition.windowtransition.WinTransitionHelper;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.RemoteAnimationTargetSet;
import com.android.quickstep.utils.RotateUtil;
import com.android.quickstep.utils.VivoAsyncAnimBoostUtils;
import com.android.quickstep.utils.VivoDynamicAnimation;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPagedView;

import java.util.Locale;
import java.util.function.Consumer;

/**
 * App transition controller.
 */
public final class LauncherTransitionController implements Workspace.PageScrollListener,
        OriginFolderPagedView.ScrollListener {

    private static final String TAG = "Launcher.LauncherTransition";

    public static TransitionRecord pendingRecord;
    public static TransitionRecord lastRecord;
    public static TransitionRecord savedRecord;
    public static TransitionRecord cachedRecord;

    public static final Interpolator linearInterpolator = new LinearInterpolator();
    public Context context;
    public IconController iconController;
    public WinTransitionHelper winTransitionHelper;
    public NotificationBadgeTransitionHelper badgeTransitionHelper;
    public AppTransitionController animationSettings;

    public boolean isRtl = TextUtils.getLayoutDirectionFromLocale(
            Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;

    public DelayedTask animFlags = new DelayedTask();
    public volatile int transitionState = 1;

    public Runnable pendingRunnable = null;
    public boolean interceptOpenAnimFinish = false;
    public boolean appOpenAnimationRunning = false;

    public boolean appLaunchInterrupted = false;
    public boolean isFinishing = false;
    public boolean blurVisible = false;

    public boolean pendingOpen = false;
    public boolean pendingClose = false;
    public boolean dragLayerShown = false;

    public VivoSpringAnimation mainSpringAnim;
    public VivoSpringAnimation blurSpringAnim;
    public TransitionBlurView transitionBlurView;

    public Runnable onEndAction;
    public boolean animating;
    public int animState;

    public AnimatorSet animatorSet;

    // 应用打开相关
    public RectFSpringAnim appOpenAnimation;    // 应用打开动画
    public RemoteAnimationRunnerCompat openRunner;    // 远程动画执行器

    // 关闭动画相关
    public RectFSpringAnim appCloseAnimation;     // 应用关闭动画
    public boolean appLaunchAnimHasBreak;
    public Runnable onCancelRunnable;
    public Runnable onCancelAction;
    public boolean isCloseAnimating = false;
    public boolean homeAnimPending = false;
    public boolean iconAnimPending = false;
    public boolean wallpaperAnimPending = false;
    public RectF lastBounds = null;
    public float progress = 0.0F;
    public boolean closeDeferred = false;
    public boolean appOpenPending = false;
    public boolean closeAnimIdle = true;
    public int appUid = -1;
    public ContentObserver contentObserver;
    public boolean closeHandled = false;
    public boolean hasScaledIcon = false;
    public float animScale = 1.0F;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public BlurAnimController animationSession;  // 当前动画会话
    public XSpaceTransitionAnimation closeAnimHelper;
    public XSpaceTransitionAnimation animHelper;
    public VivoDynamicAnimation.OnAnimationEndListener animationEndListener;

    public volatile BlurAnimController activeAppTarget;


    public AppCloseListener appCloseListener;
    /**
     * 关闭应用监听器接口
     */
    public interface AppCloseListener {
        void onAppClose(RemoteAnimationTargetCompat[] targetsClosed, RemoteAnimationTargetCompat[] targetsOpened, LauncherAnimationRunner.AnimationResult animCallback);
    }

    /**
     * 动画到Home
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public final void animateToHome(float finalAlpha, RemoteAnimationTargetCompat[] targetsClosed,
                               RemoteAnimationTargetCompat[] targetsOpened,
                               RemoteAnimationTargetCompat[] wallpaperTargets,
                               LauncherAnimationRunner.AnimationResult animCallback) {
        closeAnimIdle = false;
        Logger.d(TAG, "animateToHome---------start---------------"
                + "mAppOpenAnimationRunning:" + appOpenAnimationRunning + ", mAppOpenAnimation:" + appOpenAnimation);
        appOpenPending = false;

        closeHandled = false;

        Trace.traceBegin(8L, "appToHome_widget");
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            NewAppTracker.getInstance().snapToNewAppPage();
            Workspace workspace = launcher.getWorkspace();
            if (workspace != null) {
                workspace.getPresenter().dispatchEvent(40, null);
            }
        }
        Trace.traceEnd(8L);

        // A previous open animation still running is ended first so its targets and icon state
        // don't fight the close animation started below.
        if (activeAppTarget != null && !activeAppTarget.isAllAnimFinished()) {
            Logger.d(TAG, "animateToHome finish open app animation");
            activeAppTarget.endAllAnimDefault();
        }

        Pair<String[], Boolean> appInfo = getAppInfo(targetsClosed, false);

        Trace.traceBegin(8L,"appToHomeUid_" + appUid);
        // The uid is resolved only when unset (-1); a value kept from an earlier call is reused as
        // is.
        if(appUid == -1){
            appUid = resolveAppDisplayType(null, appInfo);
        }
        Logger.d(TAG, "animateToHome requireForAppStartTransition mAppUid:" + appUid);
        Trace.traceEnd(8L);

        RemoteAnimationTargetCompat targetCompat = null;
        SurfaceControl clientLeash = null;
        // The last closing target whose activityType is not 2 wins; if every target has type 2,
        // targetCompat and clientLeash stay null and the leash-based motion blur gets a null
        // surface.
        for (RemoteAnimationTargetCompat target : targetsClosed) {
            if (target.activityType != 2) {
                targetCompat = target;
                clientLeash = targetCompat.leash.getSurfaceControl();
            }
        }

        PerformanceManager.getInstance().requireLaunchBoost(1000, appUid,true);

        setPaused(true);
        long instanceId = IconControllerUtils.getLaunchCookieItemId(targetCompat);

        // With no app info the icon controller is not updated and isCorrectInfo is false, which
        // keeps the icon-return branch below from being taken unless a clicked card view exists.
        boolean isCorrectInfo = appInfo == null ? false : getIconController().
                updateInfo(appInfo.first[0], appInfo.first[1], appInfo.second.
                        booleanValue(), false, instanceId, true);

        String packageName = appInfo == null ? "" : appInfo.first[0];
        Pair rotationPair = getRotatedBounds(targetsClosed);
        RemoteAnimationTargetSet targetSet = new RemoteAnimationTargetSet(targetsClosed, 1);
        View floatingCardView = VivoAnimationUtils.getInstance().getClickedAppView();
        Logger.d(TAG, "widgetView: " + floatingCardView);
        forceDisableChildrenLayers();

        boolean isInExcludedList = isExcludedApp(appInfo);
        RectF originRectF = getIconController().getOriginalIconBounds();
        ensureAppTransitionAnimation().getParams().setIconScaled(hasScaledIcon);
        // Skipping plays the no-animation close, runs onEndAction and returns before any animation
        // or session is built, so closeAnimIdle must be set back to true here.
        if (ensureAppTransitionAnimation().shouldSkipAnimation(appInfo)) {
            closeAnimIdle = true;
            playCloseAnimationNone(targetsClosed, animCallback);
            if (onEndAction != null) {
                onEndAction.run();
            }
            return;
        }

        RectFSpringAnim windowAnimation = null;
        DragLayerSpringAnim dragLayerSpringAnim = null;
        ItemInfo2 itemInfo = null;
        // Branch order matters: multi-window always uses the centre animation, then the right-side
        // slide, and only otherwise does the window shrink back onto an icon or card.
        if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindowMode()){
            windowAnimation = ensureAppTransitionAnimation().createCenterAppAnimation(false, targetsClosed,
                    targetSet, rotationPair, null);
            if (!Launcher.getInstance().isAllAppsState()
                    && LauncherEnvironmentManager.getInstance().getDeviceConfig().getLayoutMode() == 1) {
                dragLayerSpringAnim =
                        ensureAppTransitionAnimation().createDragLayerSpringAnim(false);
            }
        } else if (needRunRightSideAnimation(appInfo)) {
            Logger.d(TAG, "startAppCloseAnimationRightSide");
            windowAnimation = ensureAppTransitionAnimation().createRightSlideAnim(false, targetsClosed,
                    targetSet, rotationPair, null);
            if (LauncherEnvironmentManager.getInstance().getDeviceConfig().getLayoutMode() == 1
                    && Launcher.getInstance() != null) {
                // The drag layer animates when the workspace is not translated, or when it is
                // translated but a custom container exists and translated wallpaper animation is
                // enabled.
                if (!Launcher.getInstance().isWorkspaceTranslated()
                        || (Launcher.getInstance().isWorkspaceTranslated()
                            && Launcher.getInstance().getCustomLayoutContainer() != null
                            && LauncherEnvironmentManager.getInstance().isTranslatedWallpaperAnimEnabled())) {
                    Logger.d(TAG, " really startAppCloseAnimationRightSide");
                    dragLayerSpringAnim =
                            ensureAppTransitionAnimation().createDragLayerSpringAnim(false);
                }
            }

        } else {
            itemInfo = getReturnItemInfo(targetsClosed, appInfo, instanceId);
            // Returning to an icon needs its bounds plus either a clicked card view or an item
            // that has an order index above -2000, is not the excluded component and whose info
            // was confirmed above.
            if (originRectF != null && (floatingCardView != null || (itemInfo != null && itemInfo.getOrderIndex() > -2000
                    && !LauncherSpecialConstants.pelsaLiaActivity.equals(itemInfo.getComponent2())
                    && isCorrectInfo))) {

                updateUseIconShapeParams(itemInfo);
                LauncherTransitionController controller = getInstance();
                Rect winStartRect = (Rect) rotationPair.first;
                int rotationAngle = (Integer) rotationPair.second;
                RectF rotationStartRect = new RectF(winStartRect.left, winStartRect.top,
                        winStartRect.right, winStartRect.bottom);
                Logger.d(TAG, "createWindowAnimationToHome startRect:"
                        + rotationStartRect + ", targetRect:" + originRectF + ", appRotation:" + rotationAngle);
                Matrix inverseTransform = new Matrix();
                RotateUtil.applyWindowToHomeRotation(inverseTransform, 0, rotationAngle);
                Matrix transformMatrix = new Matrix();
                inverseTransform.invert(transformMatrix);
                // Scale is window width over icon width; a zero icon width gives a non-finite
                // ratio, so 1 is used. Example: a 1080 px window onto a 180 px icon gives 6, so an
                // icon radius of 30 becomes a starting radius of 180.
                float scaleWidthRatio = LauncherUtilities.isFiniteFloat(
                        winStartRect.width() / originRectF.width()) ?
                        winStartRect.width() / originRectF.width() : 1f;
                // For a rotated app the start rect is mapped into launcher space with the inverted
                // window-to-home rotation, and the window height is used instead, since it lies
                // along the icon's width after rotation.
                if (rotationAngle != 0) {
                    Matrix tempMatrix = new Matrix();
                    tempMatrix.postTranslate(0, 0);
                    tempMatrix.mapRect(rotationStartRect);
                    transformMatrix.mapRect(rotationStartRect);
                    scaleWidthRatio = LauncherUtilities.isFiniteFloat(winStartRect.height()
                            / originRectF.width()) ? winStartRect.height() / originRectF.width() : 1f;
                    Logger.d(TAG, "createWindowAnimationToHome launcher coordinate space startRect:"
                            + rotationStartRect);
                }
                // The icon's corner radius is scaled up to window size so the corners match when
                // the window reaches the icon.
                float proportionalRadius = getIconController().getOriginalIconRadius() * scaleWidthRatio;
                float scrollProgress = controller.getScrollProgress();
                Logger.info(TAG, "createWindowAnimationToHome: startRect=" + rotationStartRect + " targetRect="
                        + originRectF + " startRadius=" + scrollProgress + ", endRadius:"
                        + proportionalRadius + " startAlpha=" + 1.0f + ", endAlpha:" + 0.0f);

                Matrix inverseMatrix = new Matrix();
                SyncRtSurfaceTransactionApplierCompat windowApplier =
                        ensureAppTransitionAnimation().createSurfaceApplier();
                targetSet.addDependentTransactionApplier(windowApplier);
                SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
                // Effectively-final copy so the callbacks can reach the leash; the same
                // transaction is reused for every frame.
                SurfaceControl finalClientLeash = clientLeash;
                windowAnimation = ensureAppTransitionAnimation().createWindowAnimation(
                        false, rotationStartRect, originRectF, scrollProgress,
                        proportionalRadius, 1.0f, 0.0f, new AppTransitionController.TransitionCallback() {
                            @Override
                            public void onCancel() {
                                Logger.info(TAG, "close windowAnim onCancel");
                                iconControllerOf(LauncherTransitionController.this).hideFloatingIcon(4);
                            }

                            @Override
                            public void onStart() {
                                Logger.info(TAG, "close windowAnim onAnimationStart");
                                // On start the floating icon replaces the real one, and the
                                // helpers get the start and end sizes and icon type before the
                                // first frame is drawn.
                                iconControllerOf(LauncherTransitionController.this).showFloatingIcon(4);
                                iconControllerOf(LauncherTransitionController.this).hideOriginalIcon();
                                iconTransitionHelperOf(LauncherTransitionController.this).updateIconType(
                                        iconControllerOf(LauncherTransitionController.this).getOriginalIconType());
                                // rotationStartRect is never null here, so the else branch only
                                // logs.
                                if (rotationStartRect != null) {
                                    float closingCompWidth = rotationStartRect.width();
                                    float closingSizeHeight = rotationStartRect.height();
                                    windowHelperOf(LauncherTransitionController.this).updateSizeInfo(closingCompWidth,
                                            closingSizeHeight, originRectF.width(), originRectF.height());
                                    windowHelperOf(LauncherTransitionController.this).updateIconType(
                                            iconControllerOf(LauncherTransitionController.this).getOriginalIconType());
                                    iconTransitionHelperOf(LauncherTransitionController.this).updateIconType(
                                            iconControllerOf(LauncherTransitionController.this).getOriginalIconType());
                                    iconTransitionHelperOf(LauncherTransitionController.this).updateSizeInfo(
                                            closingCompWidth, closingSizeHeight, originRectF.width(), originRectF.height(),
                                            iconControllerOf(LauncherTransitionController.this).getOriginIconRealBound());
                                    badgeHelperOf(LauncherTransitionController.this).updateNotificationBadgeInfo(
                                            iconControllerOf(LauncherTransitionController.this).getBadgeWidth(),
                                            iconControllerOf(LauncherTransitionController.this).getBadgeHeight(),
                                            iconControllerOf(LauncherTransitionController.this).getBadgeRightMarginItemIconRight(),
                                            iconControllerOf(LauncherTransitionController.this).getBadgeTopMarginItemIconTop(),
                                            true, iconControllerOf(LauncherTransitionController.this).getOriginIconDrawableScale(),
                                            iconControllerOf(LauncherTransitionController.this).isCanShowNotification(),
                                            iconControllerOf(LauncherTransitionController.this).getIconSpace());
                                } else {
                                    Logger.d(TAG, "animateToHome startRect is null");
                                }
                            }

                            @Override
                            public void onUpdate(float progress, RectF rectF, float cornerRadius, float alpha) {
                                // Motion blur is turned on each frame and turned off at the end,
                                // both on the closing app's leash.
                                setMotionBlur(transaction, finalClientLeash, true);
                                applyWindowParams(LauncherTransitionController.this, false, progress, rectF, cornerRadius,
                                        alpha, targetsClosed, null, originRectF, false, inverseMatrix, windowApplier);
                            }

                            @Override
                            public void onEnd() {
                                setMotionBlur(transaction, finalClientLeash, false);
                            }
                        });
                if (!VivoAnimationUtils.getInstance().isLauncherBusy()
                        && LauncherEnvironmentManager.getInstance().getDeviceConfig().getLayoutMode() == 1) {
                    dragLayerSpringAnim =
                            ensureAppTransitionAnimation().createDragLayerSpringAnim(false);
                }
                // While the launcher is busy, a leftover progress and bounds are cleared so a
                // later run does not resume from them.
                boolean resetProgress = (VivoAnimationUtils.getInstance().isLauncherBusy() && progress != 0 && lastBounds != null) ? true : false;
                if (resetProgress) {
                    progress = 0F;
                    lastBounds = null;
                }
            } else {
                // Apps in the excluded list use their own helper instance, kept in
                // closeAnimHelper, and skip the blur and status and navigation bar animations
                // below.
                if (isInExcludedList) {
                    closeAnimHelper = new XSpaceTransitionAnimation();
                    windowAnimation = closeAnimHelper.createWindowAnimationToHome(finalAlpha, targetsClosed,
                            targetSet, rotationPair, animCallback);
                } else {
                    windowAnimation = ensureAppTransitionAnimation().createCenterAppAnimation(false, targetsClosed,
                            targetSet, rotationPair, null);
                    if (!Launcher.getInstance().isAllAppsState()
                            && LauncherEnvironmentManager.getInstance().getDeviceConfig().getLayoutMode() == 1) {
                        dragLayerSpringAnim =
                                ensureAppTransitionAnimation().createDragLayerSpringAnim(false);
                    }
                }
                // Without a return target the original icon stays visible, since no floating icon
                // will stand in for it.
                getIconController().showOriginalIcon();
            }
        }
        // Blur runs only if the device enables it, shouldRunBlur allows it, the app is not
        // excluded and its package is not in the no-blur list.
        boolean needBlurViewAnim = LauncherEnvironmentManager.getInstance().getDeviceConfig().isBlurAnimEnabled()
                && shouldRunBlur() && !isInExcludedList;
        String packageName1 = "";
        boolean isInNoBlurAnimList = false;
        if(appInfo != null){
            packageName1 = appInfo.first[0];
            isInNoBlurAnimList = VivoAnimationUtils.getInstance()
                    .isInNoBlurAnimList(packageName1);
        }
        boolean runBlurAnim = needBlurViewAnim && !isInNoBlurAnimList;
        Logger.info(TAG, "animateToHome needBlurViewAnim:"
                + needBlurViewAnim + ", isInNoBlurAnimList:"
                + isInNoBlurAnimList + ",appPackageName:" + packageName1);
        VivoSpringAnimation blurSpringAnimation = null;
        if (runBlurAnim) {
            transitionBlurView = Launcher.getInstance() != null ? Launcher.getInstance().getTransitionBlurView() : null;
            if (transitionBlurView != null) {
                blurSpringAnimation = ensureAppTransitionAnimation().animateAppCloseBlur(transitionBlurView);
                RemoteAnimationTargetSet finalTargetSelector = targetSet;
                VivoSpringAnimation finalBlurSpringAnimation1 = blurSpringAnimation;
                blurSpringAnimation.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled,
                                               float value, float velocity) {
                        Logger.d(TAG, "animateToHome blurAnim onAnimationEnd, mAppCloseWallpaperAnim:"
                                + getPositionSpring(LauncherTransitionController.this) +
                                ", isAppCloseWindowAnimationRunning:" + isAppCloseWindowAnimationRunning());
                        if (getPositionSpring(LauncherTransitionController.this) != null) {
                            Logger.d(TAG, "animateToHome blurAnim onAnimationEnd, mAppCloseWallpaperAnim isRunning:" +
                                    getPositionSpring(LauncherTransitionController.this).isRunning());
                        }
                        // The blur view is hidden only by whichever of the blur and wallpaper
                        // animations ends last; each end listener checks that the other has
                        // stopped.
                        if ((getPositionSpring(LauncherTransitionController.this) == null) ||
                                ((getPositionSpring(LauncherTransitionController.this) != null) &&
                                        !getPositionSpring(LauncherTransitionController.this).isRunning())) {
                            if (transitionBlurView != null) {
                                // Hiding is posted to the main executor because the view may be
                                // touched only on the main thread.
                                Executors.MAIN_EXECUTOR.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        TransitionBlurView blurView = transitionBlurView;
                                        if (blurView != null) {
                                            blurView.hide(2);
                                        }
                                    }
                                });
                            }
                        }

                        BlurAnimController strategy = LauncherTransitionController.this.animationSession;
                        // Every end listener asks the session whether all other animations are
                        // done, so the close finishes once, after the last one ends.
                        if (strategy != null && strategy.isOtherAnimFinished(null, finalBlurSpringAnimation1, "animateToHome blurAnim end")) {
                            readyCloseAppAnimFinish(finalTargetSelector, targetsOpened, animCallback, null, "animateToHome blurAnim end");
                        }
                    }
                });
                blurSpringAnim = blurSpringAnimation;
            }

            animating = false;
        }

        blurVisible = false;

        // The scroll position of the workspace, or of the custom layout's paged view when that is
        // showing, is saved in animState.
        if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) {
            animState = Launcher.getInstance().getWorkspace().getScrollX();

            if (Launcher.getInstance().isCustomLayoutShowing()) {
                LauncherPanel customContainer2 = Launcher.getInstance().getCustomLayoutContainer2();
                if (customContainer2 != null && customContainer2.getPagedView() != null) {
                    animState = customContainer2.getPagedView().getScrollX();
                }
            }
        }

        // With no window animation nothing is started or cached; closeAnimIdle goes back to true
        // so later closes are not blocked.
        if (windowAnimation == null) {
            Logger.w(TAG, "animateToHome, windowAnim is null, return");
            closeAnimIdle = true;
            return;
        }
        RectFSpringAnim finalWindowAnimation = windowAnimation;
        ItemInfo2 finalItemInfo = itemInfo;
        Consumer<Boolean> startConsumer = (canceled1) ->
                onCloseAppAnimStart(finalWindowAnimation, finalItemInfo, canceled1);
        Consumer<Boolean> endConsumer = (canceled1) ->
                onCloseAppAnimEnd(packageName, finalWindowAnimation, targetSet,
                        targetsOpened, animCallback, launcher, canceled1);
        // Stored before starting so other code can see and stop the running close animation.
        appCloseAnimation = windowAnimation;
        windowAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                startConsumer.accept(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end work is moved onto the main looper because the animator may end off the
                // main thread.
                VivoAsyncAnimBoostUtils.runningInMainLooper(() -> endConsumer.accept(false));
            }

            // Cancel is left empty; the work done on end does not run for a cancelled animator.
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        // Backpressure composition is switched on before the strategy starts the animations.
        VivoAnimationUtils.setBackpressureComposition(true, "animateToHome start");

        // build params for anim
        Runnable startAction = () -> runStartAnimation(startConsumer);
        Runnable endAction = () -> postFinishOnMain(endConsumer);
        // The strategy runs startAction and endAction; the parcel carries the window animation,
        // icon controller and closing targets.
        AnimParcel parcel = new AnimParcel<>(
                windowAnimation, getIconController(), targetsClosed, 3,
                startAction, endAction, null, null, false, iconController.isCanShowNotification(),false);
        // 委派给策略处理
        AnimStrategyFactory.defaultStrategy().execute(parcel);

        appLaunchAnimHasBreak = false;
        VivoSpringAnimation fakeNavAnim;
        VivoSpringAnimation realStatusBarAnim;
        VivoSpringAnimation realNavBarAnim;
        VivoSpringAnimation fakeStatusBarAnim;
        VivoSpringAnimation fakeNavAnim2;
        if (!isInExcludedList) {
            RemoteAnimationTargetSet finalTargetSelector2 = targetSet;
            RemoteTargetSelector targetSelector = new RemoteTargetSelector(targetsOpened);
            RemoteTargets remoteTargets = new RemoteTargets(wallpaperTargets);
            // Wallpaper animation runs only with no user folder open and with the workspace
            // untranslated, or translated with wallpaper animation enabled; the spring form is
            // used when shouldUseSpringAnimation allows it.
            if ((Launcher.getInstance() != null && !Launcher.getInstance().isUserFolderOpen())
                    && (!Launcher.getInstance().isWorkspaceTranslated()
                        || LauncherEnvironmentManager.getInstance().isTranslatedWallpaperAnimEnabled())) {
                Logger.d(TAG, "close supportWallpaperTargetAnim ");
                if (shouldUseSpringAnimation(blurSpringAnimation, needBlurViewAnim)) {
                    mainSpringAnim =
                            ensureAppTransitionAnimation().animateWallpaper(false, targetSelector.getOpeningTarget());
                } else {
                    mainSpringAnim =
                            ensureAppTransitionAnimation().animateAppCloseWallpaper(transitionBlurView);
                }
            }
            // mainSpringAnim is a field, so one left from an earlier close also gets this end
            // listener when this call doesn't set it.
            if (mainSpringAnim != null) {
                VivoSpringAnimation finalBlurSpringAnimation2 = blurSpringAnimation;
                mainSpringAnim.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                        Logger.d(TAG, "animateToHome wallpaperAnim onAnimationEnd, finalBlurAnim:"
                                + finalBlurSpringAnimation2 + ", finalFloatingIconView:"
                                + ", isAppCloseWindowAnimationRunning:" + isAppCloseWindowAnimationRunning());
                        if (finalBlurSpringAnimation2 != null) {
                            Logger.d(TAG, "animateToHome wallpaperAnim onAnimationEnd, finalBlurAnim isRunning:"
                                    + finalBlurSpringAnimation2.isRunning());
                        }

                        if ((finalBlurSpringAnimation2 == null) || (finalBlurSpringAnimation2 != null
                                && !finalBlurSpringAnimation2.isRunning())) {
                            if (transitionBlurView != null) {
                                Executors.MAIN_EXECUTOR.execute(() -> {
                                    TransitionBlurView blurView = transitionBlurView;
                                    if (blurView != null) {
                                        blurView.hide(2);
                                    }
                                });
                            }
                        }

                        BlurAnimController strategy = LauncherTransitionController.this.animationSession;
                        if (strategy != null && strategy.isOtherAnimFinished(null, getPositionSpring(LauncherTransitionController.this), "animateToHome wallpaperAnim end")) {
                            readyCloseAppAnimFinish(finalTargetSelector2, targetsOpened, animCallback, null, "animateToHome wallpaperAnim end");
                        }
                    }
                });
            }

            // Real and fake status and navigation bar alpha animations each report to the session
            // when done, so the close waits for them too.
            realStatusBarAnim =
                    ensureAppTransitionAnimation().animateAppCloseRealStatusBar(
                            remoteTargets.getMode3Target(), animCallback, null);
            if (realStatusBarAnim != null) {
                VivoSpringAnimation finalRealStatusBarAnim1 = realStatusBarAnim;
                realStatusBarAnim.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                        BlurAnimController strategy = LauncherTransitionController.this.animationSession;
                        if (strategy != null && strategy.isOtherAnimFinished(null, finalRealStatusBarAnim1, "animateToHome realStatusBarAnim end")) {
                            readyCloseAppAnimFinish(finalTargetSelector2, targetsOpened, animCallback, null, "animateToHome realStatusBarAnim end");
                        }
                    }
                });
            }
            // 伪状态栏
            fakeStatusBarAnim =
                    ensureAppTransitionAnimation().animateAppCloseFakeStatusBar(
                            remoteTargets.getMode4Target(), animCallback, null);
            if (fakeStatusBarAnim != null) {
                VivoSpringAnimation finalFakeStatusBarAnim = fakeStatusBarAnim;
                fakeStatusBarAnim.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                        BlurAnimController strategy = LauncherTransitionController.this.animationSession;
                        if (strategy != null && strategy.isOtherAnimFinished(null, finalFakeStatusBarAnim, "animateToHome fakeStatusBarAnim end")) {
                            readyCloseAppAnimFinish(finalTargetSelector2, targetsOpened, animCallback, null, "animateToHome fakeStatusBarAnim end");
                        }
                    }
                });
            }
            realNavBarAnim =
                    ensureAppTransitionAnimation().animateAppCloseRealNavBar(
                            targetSelector.getWallpaperOpeningTarget(), animCallback, null);
            if (realNavBarAnim != null) {
                VivoSpringAnimation finalRealNavBarAnim = realNavBarAnim;
                realNavBarAnim.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                        BlurAnimController strategy = LauncherTransitionController.this.animationSession;
                        if (strategy != null && strategy.isOtherAnimFinished(null, finalRealNavBarAnim, "animateToHome realNavBarAnim end")) {
                            readyCloseAppAnimFinish(finalTargetSelector2, targetsOpened, animCallback, null, "animateToHome realNavBarAnim end");
                        }
                    }
                });
            }
            fakeNavAnim = ensureAppTransitionAnimation().animateAppCloseFakeNavBar(targetSelector.getWallpaperClosingTarget(),
                    animCallback, null);
            if (fakeNavAnim != null) {
                fakeNavAnim.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                        BlurAnimController strategy = LauncherTransitionController.this.animationSession;
                        if (strategy != null && strategy.isOtherAnimFinished(null, fakeNavAnim, "animateToHome fakeNavBarAnim end")) {
                            readyCloseAppAnimFinish(finalTargetSelector2, targetsOpened, animCallback, null, "animateToHome fakeNavBarAnim end");
                        }
                    }
                });
            }

            // Copied to a separate variable so it can be given a value in both branches before the
            // session is filled.
            fakeNavAnim2 = fakeNavAnim;
        } else {
            realStatusBarAnim = null;
            realNavBarAnim = null;
            fakeStatusBarAnim = null;
            fakeNavAnim2 = null;
        }

        // 缓存结果
        animationSession = new BlurAnimController();
        animationSession.windowAnim = windowAnimation;
        // Drag layer parts are set only when a drag layer animation was made; otherwise they stay
        // null.
        if (dragLayerSpringAnim != null) {
            animationSession.dragLayerScaleXAnim = dragLayerSpringAnim.getScaleXAnim();
            animationSession.dragLayerScaleYAnim = dragLayerSpringAnim.getScaleYAnim();
            animationSession.dragLayerAlphaAnim = dragLayerSpringAnim.getAlphaAnim();
        }
        animationSession.wallpaperScaleAnim = mainSpringAnim;
        animationSession.dynamicBlurAnim = blurSpringAnimation;

        animationSession.realStatusBarAlphaAnim = realStatusBarAnim;
        animationSession.fakeStatusBarAlphaAnim = fakeStatusBarAnim;
        animationSession.realNavBarAlphaAnim = realNavBarAnim;
        animationSession.fakeNavBarAlphaAnim = fakeNavAnim2;
    }
}

package launcher.transition;


import android.animation.AnimatorSet;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.Property;
import android.view.IRecentsAnimationController;
import android.view.KeyEvent;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.android.launcher3.LauncherAnimationRunner;
import com.android.launcher3.util.Executors;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.transition.icontransition.IconTransitionHelper;
import com.android.quickstep.transition.notifbadgetransition.NotificationBadgeTransitionHelper;
import com.android.quickstep.transition.windowtransition.WinTransitionHelper;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.RemoteAnimationTargetSet;
import com.android.quickstep.utils.VivoDynamicAnimation;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.android.systemui.shared.system.ActivityCompat;
import com.android.systemui.shared.system.InputConsumerController;
import com.android.systemui.shared.system.RemoteAnimationAdapterCompat;
import com.android.systemui.shared.system.RemoteAnimationDefinitionCompat;
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SurfaceControlCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.quickstepAppTransition.remote.IconWindowManager;
import com.evmerel.launcher2.quickstepAppTransition.remote.RemoteTransitionManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPagedView;

import app.launcher.changed.ChangedManager;
import app.perf.PerformanceManager;
import app.suggest.widget.SugUiUpdateController;
import launcher.upslide.UpSlideServiceManager;
import outoftime.OutOfTimeAppManager;

import log2.Logger;

import iconstyle.VivoAnimationUtils;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.function.Consumer;

import app.grid.DelayedTask;

import app.util3.LauncherUtilities;
import app.util3.TraceHelper;

// Coordinates the launcher's open-app and close-app window transitions.
public final class LauncherTransitionController
        implements Workspace.WorkspaceListener, OriginFolderPagedView.FolderPageListener {

    public interface AimEndCallback {
        void onAimEndUpdateIcon();
    }

    public interface HomeBackKeyListener {
        void onHomeBackKey(KeyEvent event);
    }

    public interface AppLaunchListener {
        void onAppLaunch(RemoteAnimationTarget[] targets, RemoteAnimationTarget[] targets1,
                LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController controller, Rect rect, Rect rect1);
    }

    public interface AppCloseListener {
        void onAppClose(RemoteAnimationTargetCompat[] targets, RemoteAnimationTargetCompat[] targets1,
                LauncherAnimationRunner.AnimationResult result);
    }

    private static final String TAG = "Launcher.LauncherTransition";
    public static final Interpolator linearInterpolator = new LinearInterpolator();
    public static volatile LauncherTransitionController instance = null;
    public static boolean debugFlag = false;
    public static float screenScale = 0;
    public Context context;
    public IconController iconController;
    public WinTransitionHelper winTransitionHelper;
    public IconTransitionHelper iconTransitionHelper;
    public NotificationBadgeTransitionHelper badgeTransitionHelper;
    public AppTransitionController animationSettings;
    public boolean isRtl = TextUtils
            .getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    public DelayedTask animFlags = new DelayedTask();
    public volatile int transitionState = 1;

    public Runnable pendingRunnable = null;
    public boolean interceptOpenAnimFinish = false;
    public boolean animating2 = false;

    public AnimatorSet animatorSet;

    public static RemoteTransitionBuilder remoteBuilderH;
    public static RemoteTransitionBuilder remoteBuilderI;
    public static RemoteTransitionBuilder remoteBuilderJ;
    public static RemoteTransitionBuilder remoteBuilderK;
    public static RemoteTransitionBuilder remoteBuilderL;
    public static RemoteTransitionBuilder remoteBuilderM;

    public static RemoteTransitionBuilder remoteBuilderN;
    public static RemoteTransitionBuilder remoteBuilderO;
    public static InputConsumerController inputConsumer;

    public TransitionBlurView transitionBlurView;
    public boolean appLaunchInterrupted = false;
    public boolean isFinishing = false;

    public boolean blurVisible = false;
    public boolean mHomeKeyPending =false;
    public boolean openAnimPending = false;
    public boolean closeAnimPending = false;

    public boolean dragLayerShown = false;
    private static final String TRANS_TAG = "LauncherTransition_";
    public boolean isCloseAnimating = false;
    public VivoSpringAnimation blurSpringAnim;
    public VivoSpringAnimation mainSpringAnim;
    public VivoSpringAnimation alphaSpring;
    public LauncherAnimationRunner.AnimationResult animationResult;
    public ItemIcon floatingIcon;

    public boolean appLaunchBroken = false;
    public boolean appLaunchAnimHasBreak;
    public LauncherAppTransitionAnimInfo animationSession;
    public boolean isRegisterAnim = false;

    public boolean isLayerUpdateNeeded = false;

    public RectF lastBounds = null;
    public Runnable onEndAction;
    public float progress =0;

    public AimEndCallback aimEndCallback;

    public boolean animationReady = false;
    public boolean closeWindowRunning = false;

    public Runnable finishRunnable;
    public Runnable delayedRunnable;

    public RectFSpringAnim openRectAnim;
    public RectFSpringAnim closeRectAnim;
    public ContentObserver contentObserver;
    public int launchType;

    public static Method cachedMethod = null;
    public static boolean motionBlurSupported = false;
    public boolean skipAnimation = false;
    public boolean animEnabled = true;
    public AppCloseListener appCloseListener;
    public boolean isRealAnimation;
    public HomeBackKeyListener homeBackKeyListener;
    public Runnable onCancelRunnable;
    public int appUid = -1;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public ActivityCompat activityCompat = new ActivityCompat(Launcher.getInstance());
    public Launcher.ActivityLifecycleListener launchCallback;
    public int itemContainer = -100;
    public boolean animationCanceled = false;
    public final Object animLock = new Object();
    public boolean isClosingApp = false;
    public static final Interpolator interpolator;
    static {
        // Built once for the class, so every animation using it shares the same curve.
        Path path = new Path();
        path.moveTo(0, 0);
        // Both curves run from (0,0) to (1,1), as PathInterpolator requires. The first reaches 0.4
        // output at about one sixth of the time, and the second eases from there to 1, giving a
        // fast start and a long settle.
        path.cubicTo(0.05f, 0,0.133333f,0.08f,0.166666f,0.4f);
        path.cubicTo(0.225f,0.94f,0.5f,1f,1f,1f);
        interpolator = new PathInterpolator(path);
    }

    /**
     * Despite the name, this property drives scale. get reads only the X scale, and set applies
     * the same value to X and Y. set ignores a null view, but get does not guard against one.
     */
    public static final Property<View, Float> alphaProperty = new Property<View, Float>(Float.class, "scale") {
        @Override
        public Float get(View view) {
            return view.getScaleX();
        }

        @Override
        public void set(View view, Float value) {
            if (view != null) {
                view.setScaleX(value);
                view.setScaleY(value);
            }
        }
    };

    public VivoDynamicAnimation.OnAnimationEndListener animEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener closeAppEndListener;
    public AppLaunchListener appLaunchListener;
    public XSpaceTransitionAnimation openAnimHelper;
    public VivoDynamicAnimation.OnAnimationEndListener blurEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener openEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener scaleEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener alphaEndListener;
    public XSpaceTransitionAnimation closeAnimHelper;
    public float scale = 1.0F;
    public float startAlpha = 0.0f;
    public static final AppLaunchListener appLaunchCallback;

    public volatile LauncherAppTransitionAnimInfo activeAppTarget;
    public boolean hasScaledIcon = false;
    public float mScaleX = 1.0f;
    static {
        // Static fallback listener. It forwards every launch to onEmptyAppLaunch with its
        // arguments unchanged.
        appLaunchCallback = (targets, targets1, result, controller, rect, rect1) -> onEmptyAppLaunch(targets, targets1, result, controller, rect, rect1);
    }

    public RemoteAnimationAdapterCompat openAdapter;
    public RemoteAnimationRunnerCompat openRunner;
    public RemoteAnimationAdapterCompat closeAdapter;
    public RemoteAnimationRunnerCompat closeRunner;

    public RemoteAnimationDefinitionCompat remoteAnimDefinition;

    public LauncherTransitionController(Context context) {
        // The constructor is traced as two sections, so motion-blur setup shows up apart from
        // helper lookup.
        TraceHelper.INSTANCE.beginTraceWithResult(TRANS_TAG + "Construct");
        this.context = context;
        new DisplayMetrics();

        // The field is static, so each new controller overwrites the value seen by all instances.
        screenScale =  LauncherUtilities.getRoundRadius(context);
        iconController = IconController.getInstance(context);
        winTransitionHelper = WinTransitionHelper.getInstance(context);
        iconTransitionHelper = IconTransitionHelper.getInstance(context);
        badgeTransitionHelper = NotificationBadgeTransitionHelper.getInstance(context);
        // The field starts null at construction, so this always creates a fresh
        // AppTransitionController here.
        if (animationSettings ==null) {
            animationSettings = new AppTransitionController();
        }
        TraceHelper.INSTANCE.endTraceInstance();
        TraceHelper.INSTANCE.beginTraceWithResult(TRANS_TAG + "Construct_p2");
        initMotionBlur();
        TraceHelper.INSTANCE.endTraceInstance();
    }

    private void onOpenAppAnimStart(ItemInfo2 itemInfo2, IRecentsAnimationController recentsAnimationController, RectFSpringAnim rectFSpringAnim) {
        RecentsUtils.traceAsyncBegin("openApp_Window", rectFSpringAnim);
        // A true result means the window surface animation drives the icon. This decides which
        // frame-detection path runs and whether the icon and badge windows are relayered at the
        // end.
        boolean isRealAnimation = rectFSpringAnim.isSFAnimMapping();

        SugUiUpdateController.getInstance().pauseUpdateContent("open_app_start");
        // Only launches judged to come from the launcher home notify SystemUI about starting a
        // split.
        boolean shouldRecordSplit = isLauncherHome(itemInfo2);
        if (shouldRecordSplit) {
            SystemUiProxy.INSTANCE.get(this.context).onStartingSplitFromVivoRecents();
        }


        ShortcutAndWidgetContainer shortcutsAndWidgets = getCurrentShortcutContainer();
        int layerType;
        // With no current container, the layer type logs as 0. The value is used only for the log
        // line.
        if (shortcutsAndWidgets ==null) {
            layerType = 0;
        } else {
            layerType = shortcutsAndWidgets.getLayerType();
        }
        Logger.info2(TAG, "animateOpenApp onAnimationStart layerType:" + layerType + ",itemInfo:" + itemInfo2);

        // Paired with updateChildrenLayers(false) in onOpenAppAnimEnd. Skipping the end call would
        // leave the children's layers switched.
        updateChildrenLayers(true);
        // Changed handling is paused for up to 700 ms under the same tag that onOpenAppAnimEnd
        // uses to re-enable it early.
        ChangedManager.getInstance(LauncherApplication.getInstance()).disableChangedHandler(700L, "openApp_Window");
        // When surface mapping is active, frames are not detected locally. At the end,
        // reportDetect is used instead of endDetect.
        if (!isRealAnimation) {
            FrameDetector.getInstance().beginDetect(FrameDetector.AnimType.OpenAPP);
        }
        // Items with order index -101 never register the slide listener. Null items do register
        // one.
        if (itemInfo2 == null || itemInfo2.getOrderIndex() != -101L) {
            registerWorkspaceSlideListener();
        }
        runAnimationAsync(recentsAnimationController, false, "openAnimStart");
        // Key interception stays off for the new-style reverse open animation.
        if (!rectFSpringAnim.isOpenAnimNewReverseAnim()) {
            setInterceptKeyEventEnabled2(recentsAnimationController,true,"animateOpenApp onAnimationStart");
        }
        // Paired with setStopped(false) near the end of onOpenAppAnimEnd.
        OutOfTimeAppManager.getInstance().setStopped(true);
    }

    private void onOpenAppAnimEnd(ItemInfo2 itemInfo2, RemoteAnimationTargetSet remoteAnimationTargetSet, LauncherAppTransitionAnimInfo launcherAppTransitionAnimInfo, RemoteAnimationTargetCompat[] remoteAnimationTargetCompatArr, LauncherAnimationRunner.AnimationResult animationResult, IRecentsAnimationController recentsAnimationController, Pair pair, RectFSpringAnim rectFSpringAnim) {
        // Used as the frame-report package when neither the item nor the pair supplies one.
        String pkgName = "packageName_is_null";
        Logger.debug(TAG, "animateOpenApp onAnimationEnd: " + itemInfo2 + ", mAppLaunchAnimHasBreak=" + this.appLaunchAnimHasBreak);
        boolean sfAnimMapping = rectFSpringAnim.isSFAnimMapping();
        updateChildrenLayers(false);

        if (getIconController() != null) {
            // Under surface mapping the floating icon view is left alone, because the icon and
            // badge windows are handled through the surface applier below.
            if (!sfAnimMapping) {
                getIconController().hideFloatingIcon(2);
            }
            // If the launch animation was broken, the original icon is not restored here.
            if (!this.appLaunchAnimHasBreak) {
                getIconController().showOriginalIcon();
            }
        } else {
            Logger.debug(TAG, "animateOpenApp mIconController is null");
        }
        if (sfAnimMapping) {
            int handler = rectFSpringAnim.getHandle();
            Logger.debug(TAG, "open-anim end handle:" + handler);

            IconWindowManager surFaceContorlWrapper1 = RemoteTransitionManager.getInstance().getHandler();
            SurfaceControl surfaceControl1 = surFaceContorlWrapper1.getIconWindow();
            AppTransitionController appAnims = ensureAppTransitionAnimation();
            SyncRtSurfaceTransactionApplierCompat applier = appAnims.createSurfaceApplier();
            // The applier is registered with the target set so its transaction stays in step with
            // the window targets.
            remoteAnimationTargetSet.addDependentTransactionApplier(applier);
            SurfaceControl badgeWindow = surFaceContorlWrapper1.getBadgeWindow();

            SurfaceControl surfaceControl2 = applier.getSurfaceControl();
            // With no valid applier surface, relative layering is skipped. Both branches schedule
            // the same icon and badge params.
            if (surfaceControl2==null || !surfaceControl2.isValid()) {
                applier.scheduleApplyForIconWindow(new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(new SurfaceControlCompat(surfaceControl1), 0.0f, null, null, 0, -1.0f),
                        new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(new SurfaceControlCompat(badgeWindow), 0.0f, null, null, 0, -1.0f));
            } else {
                SurfaceControl.Transaction t = new SurfaceControl.Transaction();
                // The icon and badge windows are placed one layer above the applier surface before
                // their params are scheduled.
                t.setRelativeLayer(surfaceControl1,surfaceControl2,1);
                t.setRelativeLayer(badgeWindow,surfaceControl2,1);
                t.apply();
                applier.scheduleApplyForIconWindow(new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(new SurfaceControlCompat(surfaceControl1), 0.0f, null, null, 0, -1.0f),
                        new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(new SurfaceControlCompat(badgeWindow), 0.0f, null, null, 0, -1.0f));
            }

            Logger.debug(TAG, "hideFloatingIconView surfaceControl："+surfaceControl1);
        }
        ChangedManager.getInstance(LauncherApplication.getInstance()).enableChangedHandler("openApp_Window");
        if (!launcherAppTransitionAnimInfo.animCanceled) {
            // A cancelled animation keeps the workspace slide listener registered.
            unregisterWorkspaceSlideListener();
        }

        AppTransitionController appAnims2 = ensureAppTransitionAnimation();
        // The open animation finishes only once the other part has also ended. Otherwise, an
        // open-window session just ends all its animations, honouring the break flag.
        if (launcherAppTransitionAnimInfo.isOtherAnimFinishedIfReady(appAnims2.getOpenAnim(), null, "animateOpenApp window end")) {
            Logger.info2(TAG, "animateOpenApp onAnimationEnd isReverseOpenAnimRunning:" + isReverseOpenRunning() + ", isOpenWindow:" + launcherAppTransitionAnimInfo.isOpenWindow());
            readyOpenAppAnimFinish(launcherAppTransitionAnimInfo, remoteAnimationTargetSet, remoteAnimationTargetCompatArr, animationResult, recentsAnimationController, !launcherAppTransitionAnimInfo.isOpenWindow(), "animateOpenApp window end");
        } else if (launcherAppTransitionAnimInfo.isOpenWindow()) {
            launcherAppTransitionAnimInfo.endAllAnim(this.appLaunchAnimHasBreak);
        }

        if (itemInfo2 != null) {
            pkgName = itemInfo2.getPackageName3();
        } else if (pair !=null) {
            // The pair's first element must be a String array. An empty array throws here.
            String[] packageNames = (String[])pair.first;
            pkgName = packageNames[0];
        }
        // Three outcomes: endDetect for a local run that completed, resetState for a cancelled
        // local run, and reportDetect under surface mapping.
        if (!sfAnimMapping) {
            if (!this.animationCanceled) {
                FrameDetector.getInstance().endDetect(pkgName, FrameDetector.AnimType.OpenAPP);
            } else {
                FrameDetector.getInstance().resetState("open_app");
            }
        } else {
            FrameDetector.getInstance().reportDetect(pkgName, FrameDetector.AnimType.OpenAPP);
        }

        PerformanceManager.getInstance().releaseAsync("openApp_Window");
        UpSlideServiceManager.getInstance().setBitmapSet(false);
        OutOfTimeAppManager.getInstance().setStopped(false);
        SugUiUpdateController.getInstance().restartUpdateContent("open_app_end");
        RecentsUtils.traceAsyncEnd("openApp_Window", rectFSpringAnim);

        TransitionBlurView blurView = Launcher.getInstance().getTransitionBlurView();
        // The wallpaper message flag is cleared only when a blur view exists and blur is enabled.
        if (!(blurView==null || !LauncherEnvironmentManager.getInstance().getConfig().isBlurEnabled()) && LauncherWallpaperManager.getInstance().isNeedToSendMsg()) {
            LauncherWallpaperManager.getInstance().setNeedToSendMsg(false);
            blurView.updateWallpaperClientVisibility(false);
        }
    }

    private void finishAnimation(LauncherAnimationRunner.AnimationResult animationResult2,IRecentsAnimationController recentsAnimationController) {
        // The framework is told whether no transition is still running, so it can finish
        // accordingly.
        notifyFrameworkFinish(animationResult2,recentsAnimationController, !isTransitionRunning());
    }

    private void handleFinishResult(LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController controller, Integer integer) {
        // Only a result of 1 finishes the animation. A null Integer would throw when unboxed.
        if (integer ==1) {
            // The framework finish runs on the UI boost executor, not the caller's thread.
            Executors.UI_BOOST_EXECUTOR.executeWithTrace(()->{finishAnimation(result, controller);},"notifyFwkFinish");
            // Clicked-view state is cleared only when floating icons are enabled and nothing else
            // is still transitioning.
            if (LauncherEnvironmentManager.getInstance().getConfig().isFloatingIconEnabled()
                    && !isTransitionRunning()) {
                VivoAnimationUtils.getInstance().setClickedAppView(null);
                VivoAnimationUtils.getInstance().setClickedItemInfo2(null);
                VivoAnimationUtils.getInstance().setClickWidgetView(null);
            }
        }
    }

    public static boolean isFlagEnabled() {
        return debugFlag;
    }

    /**
     * Returns the new value, so callers can chain on it.
     */
    public static boolean setFlagEnabled(boolean b) {
        debugFlag = b;
        return debugFlag;
    }
    public static void runWithStartState(RectFSpringAnim anim, Consumer consumer) {
        // The start state is set before the consumer sees the animation.
        anim.setSFAnimStartState();
        consumer.accept(anim);
    }

    public static Context getContext6(LauncherTransitionController controller) {
        return controller.context;
    }

    private void hideOriginIcon() {
        getIconController().hideOriginalIcon();
    }

    public static VivoSpringAnimation getSecondarySpring(LauncherTransitionController controller) {
        return controller.alphaSpring;
    }

    private void reportAndHideOrigin(RectFSpringAnim rectFSpringAnim) {
        if (rectFSpringAnim.isNeedHideOriginIconOnOpenAnim()) {
            // Hiding the original icon is posted to the main thread. The data report is recorded
            // right away on the calling thread.
            Executors.MAIN_EXECUTOR.executeWithTrace(()->{hideOriginIcon();},"hide originIcon");
        }
        VCodeDataReport.getInstance(this.context).recordWindowAnimStart();
    }

    public static VivoSpringAnimation getPrimarySpring(LauncherTransitionController controller) {
        return controller.blurSpringAnim;
    }
    public static void acceptConsumer(Consumer consumer, RectFSpringAnim rectFSpringAnim) {
        consumer.accept(rectFSpringAnim);
    }
    public static void setInputConsumerController(InputConsumerController inputConsumerController) {
        inputConsumer = inputConsumerController;
    }

    public static void startOpenWindowAnim(LauncherTransitionController controller, LauncherAppTransitionAnimInfo launcherAppTransitionAnimInfo, RemoteAnimationTargetSet remoteAnimationTargetSet, RemoteAnimationTargetCompat[] remoteAnimationTargetCompatArr, LauncherAnimationRunner.AnimationResult animationResult,      IRecentsAnimationController recentsAnimationController, boolean animateFinish, String reason) {
        controller.readyOpenAppAnimFinish(launcherAppTransitionAnimInfo,remoteAnimationTargetSet,remoteAnimationTargetCompatArr,animationResult,recentsAnimationController,animateFinish,reason);
    }

    public static void runEndStateOnMain(RectFSpringAnim rectFSpringAnim, Consumer consumer) {
        // The end state is set on the calling thread. The consumer then runs later on the main
        // thread.
        rectFSpringAnim.setSFAnimEndState();
        Executors.MAIN_EXECUTOR.execute(()->{
            acceptConsumer(consumer,rectFSpringAnim);
        });
    }
    public static VivoDynamicAnimation.OnAnimationEndListener getCloseAppEndListener(LauncherTransitionController controller) {
        return controller.closeAppEndListener;
    }

    /**
     * bl carries the surface-mapping state. When true, local frame detection is skipped.
     */
    private void onCloseAppAnimStart(RectFSpringAnim rectFSpringAnim, ItemInfo2 itemInfo2, Boolean bl) {
        RecentsUtils.traceAsyncBegin("closeApp_Window", rectFSpringAnim);
        SugUiUpdateController.getInstance().pauseUpdateContent("close_app_start");
        boolean shouldRecordSplit = isLauncherHome(itemInfo2);
        if (shouldRecordSplit) {
            SystemUiProxy.INSTANCE.get(this.context).onStartingSplitFromVivoRecents();
        }
        ShortcutAndWidgetContainer shortcutsAndWidgets = getCurrentShortcutContainer();
        int layerType;
        if (shortcutsAndWidgets ==null) {
            layerType = 0;
        } else {
            layerType = shortcutsAndWidgets.getLayerType();
        }
        Logger.info2(TAG, "close windowAnim onAnimationStart layerType:" + layerType);
        updateChildrenLayers(true);
        if (!bl) {
            FrameDetector.getInstance().beginDetect(FrameDetector.AnimType.CloseAPP);
        }
        // Same -101 order-index rule as the open path. Here, onCloseAppAnimEnd always unregisters.
        if (itemInfo2 == null || itemInfo2.getOrderIndex() != -101L) {
            registerWorkspaceSlideListener();
        }
        // closeWindowRunning and setPaused(true) are both undone in onCloseAppAnimEnd.
        this.closeWindowRunning = true;
        setPaused(true);
        VivoAnimationUtils.getInstance().setClickState(1);
        OutOfTimeAppManager.getInstance().setStopped(true);
    }

    public static VivoDynamicAnimation.OnAnimationEndListener getReverseEndListener(LauncherTransitionController controller) {
        return controller.animEndListener;
    }

    private void onCloseAppAnimEnd(String packageName, RectFSpringAnim anim, RemoteAnimationTargetSet
        targetSet, RemoteAnimationTargetCompat[] targets, LauncherAnimationRunner.AnimationResult
                                           r, Launcher launcher, Boolean bool) {
        Logger.info2(TAG, "close-windowAnim onAnimationEnd, finalFloatingIconView:, isBlurViewAnimFinish:" + canStartNewAnim());

        if (!bool) {
            if (!this.animationCanceled) {
                FrameDetector.getInstance().endDetect(packageName, FrameDetector.AnimType.CloseAPP);
            } else {
                FrameDetector.getInstance().resetState("close_app");
            }
        } else {
            FrameDetector.getInstance().reportDetect(packageName, FrameDetector.AnimType.CloseAPP);
        }

        unregisterWorkspaceSlideListener();
        updateChildrenLayers(false);
        IconController iconController = getIconController();
        ItemInfo2 itemInfo = null;
        if (iconController != null) {
            itemInfo = iconController.getItemInfo();
        }

        // Under surface mapping the icon and badge windows are relayered the same way as at the
        // end of the open animation.
        if (bool) {
            int handler = anim.getHandle();
            SurfaceControl iconWindow = RemoteTransitionManager.getInstance().getHandler().getIconWindow();

            Logger.debug(TAG, "close anim end handle:" + handler);

            AppTransitionController appAnims = ensureAppTransitionAnimation();
            SyncRtSurfaceTransactionApplierCompat applier = appAnims.createSurfaceApplier();
            targetSet.addDependentTransactionApplier(applier);
            SurfaceControl badgeWindow = RemoteTransitionManager.getInstance().getHandler().getBadgeWindow();

            SurfaceControl surfaceControl1 = applier.getSurfaceControl();
            if (surfaceControl1==null || !surfaceControl1.isValid()) {
                applier.scheduleApplyForIconWindow(new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(new SurfaceControlCompat(iconWindow), 0.0f, null, null, 0, -1.0f),
                        new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(new SurfaceControlCompat(badgeWindow), 0.0f, null, null, 0, -1.0f));
            } else {
                SurfaceControl.Transaction t = new SurfaceControl.Transaction();
                t.setRelativeLayer(iconWindow,surfaceControl1,1);
                t.setRelativeLayer(badgeWindow,surfaceControl1,1);
                t.apply();
                applier.scheduleApplyForIconWindow(new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(new SurfaceControlCompat(iconWindow), 0.0f, null, null, 0, -1.0f),
                        new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(new SurfaceControlCompat(badgeWindow), 0.0f, null, null, 0, -1.0f));
            }

            Logger.debug(TAG, "hideFloatingIconView surfaceControl："+iconWindow);
        }

        if (iconController != null) {
            iconController.showOriginalIcon();
            // The floating icon is hidden here only without surface mapping. The original icon is
            // shown either way.
            if (!bool) {
                iconController.hideFloatingIcon(4);
            }
            UpSlideServiceManager.getInstance().setBitmapSet(false);
        } else {
            Logger.info2(TAG, "close windowAnim onAnimationEnd, isBlurViewAnimFinish is false or mIconController is null");
        }

        this.closeWindowRunning = false;
        // animationResult is cleared before the finish check. readyCloseAppAnimFinish receives r
        // directly instead.
        this.animationResult = null;

        if (animationSession !=null) {
            AppTransitionController appAnims2 = ensureAppTransitionAnimation();
            // Closing is finished only when the other close animation has also ended, and only
            // while a session exists.
            if (animationSession.isOtherAnimFinished(appAnims2.getCloseAnim(), null, "animateToHome winowAnim end")) {
                readyCloseAppAnimFinish(targetSet, targets, r, null, "animateToHome winowAnim end");
            }
        }

        if (itemInfo != null) {
            // Icons are rebound only once loaded, so the restored original shows current data.
            if (itemInfo.getIconView() instanceof OriginFolderClickIcon) {
                boolean isIconLoaded = itemInfo.getIconView().isIconLoaded();
                if (isIconLoaded) {
                    itemInfo.getIconView().bindInfo(itemInfo);
                }
            }
            if (itemInfo.getItemIcon() !=null) {
                if (itemInfo.getItemIcon().isIconLoaded()) {
                    itemInfo.getItemIcon().bindInfo(itemInfo);
                }
            }
        }
        // A launch queued during the close animation is dispatched only after the animation ends.
        if (launcher != null && launcher.getLaunchHelper()!=null && launcher.getPendingIntent()!=null) {
            launcher.getLaunchHelper().handleLaunch(launcher.getPendingIntent(), launcher.getCustomLayoutContainer2());
        }
        if (LauncherEnvironmentManager.getInstance().getConfig().isFloatingIconEnabled()) {
            if (!VivoAnimationUtils.getInstance().isSkipAnimation()) {
                if (this.iconController !=null) {
                    VivoAnimationUtils.getInstance().setClickedAppView(null);
                    VivoAnimationUtils.getInstance().setFloatingIcon(null, 3);
                } else {
                    Logger.info2(TAG, "close windowAnim onAnimationEnd, mIconController is null");
                }
                VivoAnimationUtils.getInstance().setClickWidgetView(null);
            }
        }

        PerformanceManager.getInstance().releaseAsync("closeApp_Window");
        // The pause is released before the end action runs.
        setPaused(false);

        // onEndAction is not cleared, so it runs again on every later close end.
        Runnable endAction = this.onEndAction;
        if (endAction !=null) {
            endAction.run();
        }
        OutOfTimeAppManager.getInstance().setStopped(false);
        SugUiUpdateController.getInstance().restartUpdateContent("close_app_end");
        RecentsUtils.traceAsyncEnd("closeApp_Window", anim);
    }
}

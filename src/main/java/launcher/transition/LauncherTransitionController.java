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
import android.app.ActivityManager;
import android.content.ComponentName;
import android.graphics.Matrix;
import android.os.RemoteException;
import android.os.Trace;
import android.view.VivoAsyncAnimBoost;
import com.android.quickstep.VivoRecentsManager;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.TransactionCompat;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.ui.DragLayer;
import java.util.List;
import app.util3.LauncherSpecialConstants;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Debug;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.Constants;
import com.android.systemui.shared.system.WindowManagerWrapper;
import com.evmerel.launcher2.exploredesktop.ui.icon.ShortcutServiceIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.SquareIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.SuggestIcon;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.TipsManager;
import java.lang.reflect.InvocationTargetException;
import anim.strategy.AnimStrategyFactory;
import app.suggest.util.CopilotViews;
import android.net.Uri;
import android.provider.Settings;
import android.util.FtFeature;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.DefaultDisplay;
import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.doublegesture.bean.DoubleGestureEvent;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.android.quickstep.transition.icontransition.FloatingIconTransitionInfo;
import com.android.quickstep.transition.notifbadgetransition.NotificationBadgeTransitionInfo;
import com.android.quickstep.transition.windowtransition.WinTransitionInfo;
import com.android.quickstep.utils.RemoteAnimationProvider;
import allapps.controller.AllAppSuggestionsManager;
import effect.EffectManager;
import app.launcher.config.NavBarManager;
import surface.SurfaceSpringHelper;
import app.theme.ThemeUtils;
import java.util.ArrayList;
import app.launcher.contract.LauncherPanel;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.InputEvent;
import android.view.MotionEvent;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.doublegesture.bean.StartedAppInfo;
import com.android.quickstep.doublegesture.util.RemoteAnimationTargetUtils;
import com.android.quickstep.gesture.otheractivity.AppTransitionAnimInfo;
import com.android.quickstep.gesture.util.OrientationHandler;
import com.android.quickstep.transition.iconcontroller.IconControllerUtils;
import com.android.quickstep.utils.VivoAsyncAnimBoostUtils;
import com.evmerel.launcher2.data.info.AppItemInfo;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import app.fenvatec.XSpaceManager;
import app.locate.NewAppTracker;
import android.os.Build;
import com.android.quickstep.utils.RotateUtil;
import app.launcher.contract.CellInfoHost;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.views.VivoDynamicBlurView;
import com.android.systemui.shared.system.RecentsAnimationControllerCompat;
import com.evmerel.launcher2.settings.LauncherSettingsObserver;
import compat.reflection.UserUtils;
import app.util3.DraverioHelper;
import anim2.AnimatorCallbackAdapter;
import android.view.ViewGroup;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import anim.CloseAnimTracker;
import app.launcher.compat.LauncherAppsCompat2;
import com.android.quickstep.vivo.recents.utils.DoubleAppUtils;
import com.android.systemui.shared.system.LauncherUtils;
import com.evmerel.launcher2.custom.UserSwitchedReceiver;


// Coordinates the launcher's open-app and close-app window transitions.
// Drives the launcher's app open and close transitions: leash state, input capture,
// window alpha and motion blur.
/**
 * Description: 点击Launcher图标启动APP控制类
 *
 * Coordinates the remote open and close window transitions, keeping spring-animated surfaces
 * aligned with workspace and folder scrolling and telling the framework when each transition ends.
 *
 * Drives the launcher side of app open transitions: picks the window animation, starts the
 * matching wallpaper, blur, bar and desktop springs, and keeps the state needed to reverse or
 * finish them.
 *
 * App transition controller.
 *
 * 用于辅助单击桌面Folder或icon进行打开动画过程，提供相关处理方法
 *
 * Singleton that manages the launcher's app transitions.
 */
public final class LauncherTransitionController
        implements Workspace.WorkspaceListener, OriginFolderPagedView.FolderPageListener {

    /**
     * notifyFrameWorkFixedEnd calls this once after the recents controller is finished and then
     * clears the field. setIconUpdateListener therefore has to be called again for each transition
     * that needs the icon refresh.
     */
    public interface AimEndCallback {
        void onAimEndUpdateIcon();}

    /**
     * Intercept the listener for home button key.
     */
    public interface HomeBackKeyListener {
        /**
         * When a listener is set, reverseOpenAnim passes the key event to it and returns at once.
         * This class then does not reverse the open animation itself, so the listener owns what
         * happens to the running open session.
         */
        void onHomeBackKey(KeyEvent event);}

    /**
     * A listener set here, other than placeholderCallback, takes over the whole open transition.
     * animateOpenApp forwards its raw targets, result, controller and bounds to it and builds no
     * window, blur or bar animation, so the listener must finish the result itself.
     */
    public interface AppLaunchListener {
        void onAppLaunch(RemoteAnimationTarget[] targets, RemoteAnimationTarget[] targets1,
                LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController controller, Rect rect, Rect rect1);}

    /**
     * 关闭应用监听器接口
     */
    public interface AppCloseListener {
        /**
         * getAppCloseRunner calls this instead of animateToHome whenever a listener is set,
         * passing the runner's app and wallpaper targets. The listener then has to finish the
         * result; nothing here finishes it for that path.
         */
        void onAppClose(RemoteAnimationTargetCompat[] targets, RemoteAnimationTargetCompat[] targets1,
                LauncherAnimationRunner.AnimationResult result);}

    private static final String TAG = "Launcher.LauncherTransition";
    public static final Interpolator linearInterpolator = new LinearInterpolator();
    /**
     * Written inside the class lock in getInstance and read outside it; volatile lets that
     * double-checked read see a fully built controller. onDestroy sets it back to null, so the
     * next getInstance builds a new one.
     */
    public static volatile LauncherTransitionController instance = null;
    /**
     * Motion blur is applied only while this and motionBlurSupported are both true (setMotionBlur
     * and isMotionBlurEnabled test both). updateChildrenLayers also writes it through
     * setFlagEnabled when an app starts from an open folder that shows dynamic blur.
     */
    public static boolean debugFlag = false;
    /**
     * Static, yet written by each constructor from LauncherUtilities.getRoundRadius.
     * getScrollProgress and getEndCornerRadius both return it, and the open and close window
     * springs use it as the window's corner radius at full size.
     */
    public static float screenScale = 0;
    public Context context;
    public IconController iconController;
    public WinTransitionHelper winTransitionHelper;
    public IconTransitionHelper iconTransitionHelper;
    public NotificationBadgeTransitionHelper badgeTransitionHelper;
    public AppTransitionController animationSettings;
    /**
     * Read once from the default locale at construction, so a later locale change is not seen. The
     * open window spring's onUpdate clamps the right edge only while this is false.
     */
    public boolean isRtl = TextUtils
            .getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    /**
     * Timer behind setLeashState: leash state 0 schedules onLeashAlarm after
     * END_ANIM_DEFAULT_TIMEOUT ms, and state 1 cancels the schedule.
     */
    public DelayedTask animFlags = new DelayedTask();
    /**
     * Leash state read by getLeashState and written only through setLeashState. Each remote open
     * animation first sets it to 1; onLeashAlarm acts only while it is something other than 1, and
     * finishOpenAppAnim hands the current value to the session's leashStateCallback.
     */
    public volatile int transitionState = 1;

    /**
     * Removed from the launcher's handler when the open animation is reversed or restored, so it
     * does not run after the direction has changed.
     */
    public Runnable pendingRunnable = null;
    /**
     * While true, finishOpenAppAnim returns without doing anything and the open session stays
     * unfinished; setInterceptOpenAnimFinish writes it.
     */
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
    /**
     * Shared by every instance. setInputConsumerEnabled routes its input to onInputConsumerEvent
     * while enabled and removes the listener when disabled; onDestroy removes it too.
     */
    public static InputConsumerController inputConsumer;

    /**
     * Assigned in animateToHome when the close blur runs. The close end listeners read this field
     * when they fire, not the value at creation, and hide whatever view it holds at that moment.
     */
    public TransitionBlurView transitionBlurView;
    /**
     * Written by setPaused: true from the start of a close transition (animateToHome and
     * onCloseAppAnimStart) until onCloseAppAnimEnd sets it back to false; read through
     * isAppLaunchInterrupted.
     */
    public boolean appLaunchInterrupted = false;
    public boolean isFinishing = false;

    public boolean blurVisible = false;
    public boolean mHomeKeyPending =false;
    public boolean openAnimPending = false;
    public boolean closeAnimPending = false;

    public boolean dragLayerShown = false;
    private static final String TRANS_TAG = "LauncherTransition_";
    public boolean isCloseAnimating = false;
    /**
     * Blur spring of the latest open or close that ran one. endBlurAnim skips it to its end, and
     * areSpringAnimsIdle reports false while it runs.
     */
    public VivoSpringAnimation blurSpringAnim;
    /**
     * Close-side wallpaper spring built in animateToHome. The close blur listener hides the blur
     * view only when this is null or stopped, and areSpringAnimsIdle reports false while it runs.
     */
    public VivoSpringAnimation mainSpringAnim;
    /**
     * Open-side wallpaper spring stored by animateOpenApp, read back through getSecondarySpring.
     */
    public VivoSpringAnimation alphaSpring;
    /**
     * Result held while the launcher is not yet resumed (see getAppCloseRunner).
     * finishRemoteAnimation finishes and clears it, onCloseAppAnimEnd clears it, and
     * isAnimResultFinish reports true once it is null.
     */
    public LauncherAnimationRunner.AnimationResult animationResult;
    public ItemIcon floatingIcon;

    public boolean appLaunchBroken = false;
    /**
     * True once the open launch is broken. While set, onOpenAppAnimEnd leaves the original icon
     * hidden, finishOpenAppAnim skips releasing the targets, and notifyTaskAppeared forwards new
     * tasks to the gesture processor. animateOpenApp and animateToHome reset it to false.
     */
    public boolean appLaunchAnimHasBreak;
    /**
     * Close session built at the end of animateToHome and cleared by finishCloseAppAnim. Close end
     * listeners read this field at the time they fire.
     */
    public BlurAnimController animationSession;  // 当前动画会话
    /**
     * True only after a successful registration. unregisterRemoteAnimations works only while it is
     * true, and registerRemoteAnimations registers only while it is false.
     */
    public boolean isRegisterAnim = false;

    public boolean isLayerUpdateNeeded = false;

    /**
     * Cleared together with progress in animateToHome when the launcher is busy and progress is
     * non-zero.
     */
    public RectF lastBounds = null;
    /**
     * Run at the end of onCloseAppAnimEnd and when animateToHome skips the animation;
     * deferUntilReady stores its runnable here while awaitingReady is true.
     */
    public Runnable onEndAction;
    public float progress =0;

    public AimEndCallback aimEndCallback;

    public boolean animationReady = false;
    public boolean closeWindowRunning = false;

    public Runnable finishRunnable;
    public Runnable delayedRunnable;

    public RectFSpringAnim openRectAnim;
    public RectFSpringAnim closeRectAnim;
    /**
     * The observer onDestroy unregisters; initMotionBlur sets it to the motion blur settings
     * observer when the feature exists.
     */
    public ContentObserver contentObserver;
    public int launchType;

    /**
     * Reflective handle to the transaction's setMotionBlur method, looked up on first use and then
     * shared by every call.
     */
    public static Method cachedMethod = null;
    /**
     * Gates motion blur together with debugFlag. animateOpenApp also rereads the motion blur
     * setting while this is true and motionBlurState still holds its -100 default.
     */
    public static boolean motionBlurSupported = false;
    public boolean skipAnimation = false;
    public boolean animEnabled = true;
    public AppCloseListener appCloseListener;
    public boolean isRealAnimation;
    public HomeBackKeyListener homeBackKeyListener;
    public Runnable onCancelRunnable;
    /**
     * -1 means not resolved yet. animateOpenApp and animateToHome look it up through getAppUid
     * only while it is still -1, and getTargetInfo and getAppInfoCompat may overwrite it from a
     * target's appUid.
     */
    public int appUid = -1;
    /**
     * Main-looper handler. onDestroy removes every callback and message on it before clearing
     * anything else.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Wraps the Launcher present at construction, which may be null. registerRemoteAnimations
     * creates, fills or rewraps it when the wrapped activity is absent or destroyed.
     */
    public ActivityCompat activityCompat = new ActivityCompat(Launcher.getInstance());
    /**
     * Lifecycle listener that replays the close animation once the launcher resumes.
     * finishRemoteAnimation and onDestroy remove it from the launcher.
     */
    public Launcher.ActivityLifecycleListener launchCallback;
    public int itemContainer = -100;
    /**
     * Set by setAnimationCanceled. The open and close end handlers then reset frame detection
     * instead of ending it; animateOpenApp clears it at every start.
     */
    public boolean animationCanceled = false;
    /**
     * Guards the open session's callbacks: clearAppTargetCallback and the leash callback in
     * finishOpenAppAnim both hold it, so the end callback is not cleared halfway through a leash
     * callback.
     */
    public final Object animLock = new Object();
    public boolean isClosingApp = false;
    public static final Interpolator interpolator;
    static {
        // Two cubic segments from (0,0) to (1,1): the first already reaches 0.4 at input 0.166666,
        // the second eases toward 1 with a control point at (0.5,1), so output rises fast early
        // and then settles slowly.
        Path path = new Path();
        path.moveTo(0, 0);
        path.cubicTo(0.05f, 0,0.133333f,0.08f,0.166666f,0.4f);
        path.cubicTo(0.225f,0.94f,0.5f,1f,1f,1f);
        interpolator = new PathInterpolator(path);
    }

    /**
     * Despite its name this property reads scaleX and writes both scale axes with one value; a
     * null view is ignored on set.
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

    /**
     * Each end-listener field holds the listener the latest open transition added to one spring.
     * Every listener compares the field with itself when its spring ends and does nothing when a
     * newer launch has replaced it. animEndListener belongs to the real status bar spring.
     */
    public VivoDynamicAnimation.OnAnimationEndListener animEndListener;
    /**
     * Despite its name, animateOpenApp stores the open wallpaper spring's end listener here.
     */
    public VivoDynamicAnimation.OnAnimationEndListener closeAppEndListener;
    /**
     * Listener that takes over the open transition, as AppLaunchListener describes;
     * setAppLaunchListener, resetAppLaunchListener and clearAppLaunchListener write it.
     */
    public AppLaunchListener appLaunchListener;
    public XSpaceTransitionAnimation openAnimHelper;
    /**
     * End listener added to the open blur spring in animateOpenApp.
     */
    public VivoDynamicAnimation.OnAnimationEndListener blurEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener openEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener scaleEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener alphaEndListener;
    /**
     * Helper for the excluded app's close animation, set in animateToHome together with
     * xspaceMinAnimation.
     */
    public XSpaceTransitionAnimation closeAnimHelper;
    /**
     * Workspace scale set by setWorkspaceScale. getIconBounds divides icon sizes by it to widen
     * bounds back to full size when it is not 1.
     */
    public float scale = 1.0F;
    public float startAlpha = 0.0f;
    public static final AppLaunchListener appLaunchCallback;

    /**
     * The open session, replaced by each launch that builds an animation in animateOpenApp. End
     * listeners, the leash alarm and the state queries read it; getAppTarget, getActiveTarget and
     * getOpenAnimInfo all return it.
     */
    public volatile BlurAnimController activeAppTarget;
    /**
     * Written through setFolderOpen by updateUseIconShapeParams; animateOpenApp and animateToHome
     * hand it to the transition parameters as setIconScaled.
     */
    public boolean hasScaledIcon = false;
    public float mScaleX = 1.0f;
    static {
        // The no-op listener. placeholderCallback and defaultAppLaunchListener refer to this same
        // object, so identity checks against any of the three treat it as no real listener.
        appLaunchCallback = (targets, targets1, result, controller, rect, rect1) -> onEmptyAppLaunch(targets, targets1, result, controller, rect, rect1);
    }

    /**
     * Adapter whose runner the Android 14 and later path of setInterceptKeyEventEnabled passes to
     * the window manager; while it is null that path returns without calling anything.
     */
    public RemoteAnimationAdapterCompat openAdapter;
    /**
     * Cancelled and cleared in onDestroy, like closeRunner below.
     */
    public RemoteAnimationRunnerCompat openRunner;    // 远程动画执行器
    public RemoteAnimationAdapterCompat closeAdapter;
    public RemoteAnimationRunnerCompat closeRunner;

    public RemoteAnimationDefinitionCompat remoteAnimDefinition;

    /**
     * Fetches the icon, window, icon-transition and badge helper singletons, creates the
     * transition settings, and then runs initMotionBlur, which may register a settings observer.
     * getInstance is the usual way in and builds it with the application context.
     */
    public LauncherTransitionController(Context context) {
        TraceHelper.INSTANCE.beginTraceWithResult(TRANS_TAG + "Construct");
        this.context = context;
        new DisplayMetrics();

        // screenScale is static, so each construction overwrites the value every instance reads.
        screenScale =  LauncherUtilities.getRoundRadius(context);
        iconController = IconController.getInstance(context);
        winTransitionHelper = WinTransitionHelper.getInstance(context);
        iconTransitionHelper = IconTransitionHelper.getInstance(context);
        badgeTransitionHelper = NotificationBadgeTransitionHelper.getInstance(context);
        if (animationSettings ==null) {
            animationSettings = new AppTransitionController();
        }
        TraceHelper.INSTANCE.endTraceInstance();
        TraceHelper.INSTANCE.beginTraceWithResult(TRANS_TAG + "Construct_p2");
        initMotionBlur();
        TraceHelper.INSTANCE.endTraceInstance();
    }

    /**
     * Setup run when the open window animation starts, undone by onOpenAppAnimEnd: pauses
     * suggestion updates, raises the workspace layers, holds the change handler, begins frame
     * detection for animations that are not SF-mapped, listens to page sliding, turns the recents
     * input consumer off, and enables key interception unless the animation is the new reverse
     * kind.
     */
    private void onOpenAppAnimStart(ItemInfo2 itemInfo2, IRecentsAnimationController recentsAnimationController, RectFSpringAnim rectFSpringAnim) {
        RecentsUtils.traceAsyncBegin("openApp_Window", rectFSpringAnim);
        boolean isRealAnimation = rectFSpringAnim.isSFAnimMapping();

        SugUiUpdateController.getInstance().pauseUpdateContent("open_app_start");
        // Only for an item whose component is the launcher's own; the system UI proxy is told
        // before any layer change.
        boolean shouldRecordSplit = isLauncherHome(itemInfo2);
        if (shouldRecordSplit) {
            SystemUiProxy.INSTANCE.get(this.context).onStartingSplitFromVivoRecents();
        }


        // layerType is read only for the log line; 0 is logged when there is no current screen.
        ShortcutAndWidgetContainer shortcutsAndWidgets = getCurrentShortcutContainer();
        int layerType;
        if (shortcutsAndWidgets ==null) {
            layerType = 0;
        } else {
            layerType = shortcutsAndWidgets.getLayerType();
        }
        Logger.info2(TAG, "animateOpenApp onAnimationStart layerType:" + layerType + ",itemInfo:" + itemInfo2);

        // Raises the workspace layer one frame later (see updateChildrenLayers); onOpenAppAnimEnd
        // lowers it again.
        updateChildrenLayers(true);
        // Held with a 700 ms argument under the tag openApp_Window; onOpenAppAnimEnd re-enables it
        // under the same tag.
        ChangedManager.getInstance(LauncherApplication.getInstance()).disableChangedHandler(700L, "openApp_Window");
        // SF-mapped animations skip frame detection here; onOpenAppAnimEnd reports them with
        // reportDetect instead of endDetect.
        if (!isRealAnimation) {
            FrameDetector.getInstance().beginDetect(FrameDetector.AnimType.OpenAPP);
        }
        // Items whose order index is -101 do not follow page sliding; every other item, and a null
        // item, registers the listener that feeds onScrollOffsetChanged.
        if (itemInfo2 == null || itemInfo2.getOrderIndex() != -101L) {
            registerSlideListener();
        }
        // Posts setInputConsumerEnabled(false) to the UI boost executor, so the recents input
        // consumer stops handing touches to onInputConsumerEvent.
        runAnimationAsync(recentsAnimationController, false, "openAnimStart");
        // The new reverse open animation leaves key interception as it is.
        if (!rectFSpringAnim.isOpenAnimNewReverseAnim()) {
            setInterceptKeyEventEnabled(recentsAnimationController,true,"animateOpenApp onAnimationStart");
        }
        OutOfTimeAppManager.getInstance().setStopped(true);
    }

    /**
     * Undoes onOpenAppAnimStart when the open window animation ends and, for SF-mapped animations,
     * hides the icon window surfaces. When isOtherAnimFinishedIfReady reports the session's other
     * springs done, it hands over to readyOpenAppAnimFinish; otherwise a session still opening
     * ends the rest of its animations.
     */
    private void onOpenAppAnimEnd(ItemInfo2 itemInfo2, RemoteAnimationTargetSet remoteAnimationTargetSet, BlurAnimController launcherAppTransitionAnimInfo, RemoteAnimationTargetCompat[] remoteAnimationTargetCompatArr, LauncherAnimationRunner.AnimationResult animationResult, IRecentsAnimationController recentsAnimationController, Pair pair, RectFSpringAnim rectFSpringAnim) {
        String pkgName = "packageName_is_null";
        Logger.debug(TAG, "animateOpenApp onAnimationEnd: " + itemInfo2 + ", mAppLaunchAnimHasBreak=" + this.appLaunchAnimHasBreak);
        boolean sfAnimMapping = rectFSpringAnim.isSFAnimMapping();
        updateChildrenLayers(false);

        // Without an SF mapping the floating icon view is hidden here; with one, the icon window
        // surfaces are hidden in the block below instead. The original icon comes back only when
        // the launch was not broken.
        if (getIconController() != null) {
            if (!sfAnimMapping) {
                getIconController().hideFloatingIcon(2);
            }
            if (!this.appLaunchAnimHasBreak) {
                getIconController().showOriginalIcon();
            }
        } else {
            Logger.debug(TAG, "animateOpenApp mIconController is null");
        }
        // The icon and badge window surfaces are layered one step above the applier's surface with
        // setRelativeLayer and then scheduled at alpha 0, so they vanish with the applier's next
        // applied frame. When the applier's surface is absent or invalid, the relative layering is
        // skipped and only the alpha is scheduled.
        if (sfAnimMapping) {
            int handler = rectFSpringAnim.getHandle();
            Logger.debug(TAG, "open-anim end handle:" + handler);

            IconWindowManager surFaceContorlWrapper1 = RemoteTransitionManager.getInstance().getHandler();
            SurfaceControl surfaceControl1 = surFaceContorlWrapper1.getIconWindow();
            AppTransitionController appAnims = ensureAppTransitionAnimation();
            SyncRtSurfaceTransactionApplierCompat applier = appAnims.createSurfaceApplier();
            remoteAnimationTargetSet.addDependentTransactionApplier(applier);
            SurfaceControl badgeWindow = surFaceContorlWrapper1.getBadgeWindow();

            SurfaceControl surfaceControl2 = applier.getSurfaceControl();
            if (surfaceControl2==null || !surfaceControl2.isValid()) {
                applier.scheduleApplyForIconWindow(new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(new SurfaceControlCompat(surfaceControl1), 0.0f, null, null, 0, -1.0f),
                        new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(new SurfaceControlCompat(badgeWindow), 0.0f, null, null, 0, -1.0f));
            } else {
                SurfaceControl.Transaction t = new SurfaceControl.Transaction();
                t.setRelativeLayer(surfaceControl1,surfaceControl2,1);
                t.setRelativeLayer(badgeWindow,surfaceControl2,1);
                t.apply();
                applier.scheduleApplyForIconWindow(new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(new SurfaceControlCompat(surfaceControl1), 0.0f, null, null, 0, -1.0f),
                        new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(new SurfaceControlCompat(badgeWindow), 0.0f, null, null, 0, -1.0f));
            }

            Logger.debug(TAG, "hideFloatingIconView surfaceControl："+surfaceControl1);
        }
        ChangedManager.getInstance(LauncherApplication.getInstance()).enableChangedHandler("openApp_Window");
        // A canceled session keeps the slide listener; only one that was not canceled removes it
        // here.
        if (!launcherAppTransitionAnimInfo.animCanceled) {
            unRegisterWorkspaceSlidListener();
        }

        // isOtherAnimFinishedIfReady receives the settings' open animation. On true the window end
        // is the last step and the finish goes ahead, with moveLauncherToTop true only when the
        // session is no longer marked as opening.
        AppTransitionController appAnims2 = ensureAppTransitionAnimation();
        if (launcherAppTransitionAnimInfo.isOtherAnimFinishedIfReady(appAnims2.getOpenAnim(), null, "animateOpenApp window end")) {
            Logger.info2(TAG, "animateOpenApp onAnimationEnd isReverseOpenAnimRunning:" + isReverseOpenRunning() + ", isOpenWindow:" + launcherAppTransitionAnimInfo.isOpenWindow());
            readyOpenAppAnimFinish(launcherAppTransitionAnimInfo, remoteAnimationTargetSet, remoteAnimationTargetCompatArr, animationResult, recentsAnimationController, !launcherAppTransitionAnimInfo.isOpenWindow(), "animateOpenApp window end");
        } else if (launcherAppTransitionAnimInfo.isOpenWindow()) {
            launcherAppTransitionAnimInfo.endAllAnim(this.appLaunchAnimHasBreak);
        }

        // Package for the frame report: the item's package, else the first entry of the target
        // pair, else the fixed packageName_is_null text.
        if (itemInfo2 != null) {
            pkgName = itemInfo2.getPackageName3();
        } else if (pair !=null) {
            String[] packageNames = (String[])pair.first;
            pkgName = packageNames[0];
        }
        // Mirrors onOpenAppAnimStart: a non-mapped animation ends detection, or resets it when
        // canceled; a mapped one only reports.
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

        // Once the open ends, the blur view stops invalidating the wallpaper during blur, but only
        // when blur is enabled, the view exists and the wallpaper manager still has a message
        // pending; the pending flag is cleared first.
        TransitionBlurView blurView = Launcher.getInstance().getTransitionBlurView();
        if (!(blurView==null || !LauncherEnvironmentManager.getInstance().getConfig().isBlurEnabled()) && LauncherWallpaperManager.getInstance().isNeedToSendMsg()) {
            LauncherWallpaperManager.getInstance().setIsNeedToSendMsg(false);
            blurView.enableWallpaperInvalidateDuringBlur(false);
        }
    }

    /**
     * Finishes with moveLauncherToTop true only when no open session is still running.
     */
    private void finishAnimation(LauncherAnimationRunner.AnimationResult animationResult2,IRecentsAnimationController recentsAnimationController) {
        notifyFrameworkFinish(animationResult2,recentsAnimationController, !isTransitionRunning());
    }

    /**
     * Frame callback of the open session; only the value 1 does anything, and onLeashAlarm calls
     * it with 1. The framework finish is posted to the UI boost executor, while the clicked app
     * view, item and widget view are cleared on this thread, and only when floating icons are
     * enabled and no open session runs.
     */
    private void handleFinishResult(LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController controller, Integer integer) {
        if (integer ==1) {
            Executors.UI_BOOST_EXECUTOR.executeWithTrace(()->{finishAnimation(result, controller);},"notifyFwkFinish");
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
     * Writes debugFlag and returns the new value; updateChildrenLayers posts it to the launcher
     * handler for apps opened from a folder with dynamic blur.
     */
    public static boolean setFlagEnabled(boolean b) {
        debugFlag = b;
        return debugFlag;
    }
    /**
     * Start runnable of the open AnimParcel: the animation enters its SF start state before the
     * start consumer, which runs onOpenAppAnimStart, sees it.
     */
    public static void runWithStartState(RectFSpringAnim anim, Consumer consumer) {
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

    /**
     * Report runnable of the open AnimParcel: hides the original icon on the main executor only
     * when the animation asks for it, which createWindowAnimationAppOpening sets for its springs,
     * and records the window animation start.
     */
    private void reportAndHideOrigin(RectFSpringAnim rectFSpringAnim) {
        if (rectFSpringAnim.isNeedHideOriginIconOnOpenAnim()) {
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

    /**
     * Static route the anonymous end listeners in animateOpenApp use to reach
     * readyOpenAppAnimFinish with the session and targets they captured.
     */
    public static void startOpenWindowAnim(LauncherTransitionController controller, BlurAnimController launcherAppTransitionAnimInfo, RemoteAnimationTargetSet remoteAnimationTargetSet, RemoteAnimationTargetCompat[] remoteAnimationTargetCompatArr, LauncherAnimationRunner.AnimationResult animationResult,      IRecentsAnimationController recentsAnimationController, boolean animateFinish, String reason) {
        controller.readyOpenAppAnimFinish(launcherAppTransitionAnimInfo,remoteAnimationTargetSet,remoteAnimationTargetCompatArr,animationResult,recentsAnimationController,animateFinish,reason);
    }

    /**
     * End runnable of the open AnimParcel: the SF end state is set on the calling thread, then the
     * end consumer runs on the main executor.
     */
    public static void runEndStateOnMain(RectFSpringAnim rectFSpringAnim, Consumer consumer) {
        rectFSpringAnim.setSFAnimEndState();
        Executors.MAIN_EXECUTOR.execute(()->{
            acceptConsumer(consumer,rectFSpringAnim);
        });
    }
    public static VivoDynamicAnimation.OnAnimationEndListener getCloseAppEndListener(LauncherTransitionController controller) {
        return controller.closeAppEndListener;
    }

    /**
     * Close counterpart of onOpenAppAnimStart. bl is false when the animator listener calls it and
     * true when the strategy's start runnable does (runStartAnimation); only the false path begins
     * frame detection. It also marks the close window running, sets setPaused(true) and click
     * state 1, all of which onCloseAppAnimEnd undoes.
     */
    private void onCloseAppAnimStart(RectFSpringAnim rectFSpringAnim, ItemInfo2 itemInfo2, Boolean bl) {
        RecentsUtils.traceAsyncBegin("closeApp_Window", rectFSpringAnim);
        SugUiUpdateController.getInstance().pauseUpdateContent("close_app_start");
        boolean shouldRecordSplit = isLauncherHome(itemInfo2);
        if (shouldRecordSplit) {
            SystemUiProxy.INSTANCE.get(this.context).onStartingSplitFromVivoRecents();
        }
        // layerType is read only for the log line; 0 is logged when there is no current screen.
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
        // Same -101 order-index rule as the open start: only other items follow page sliding.
        if (itemInfo2 == null || itemInfo2.getOrderIndex() != -101L) {
            registerSlideListener();
        }
        this.closeWindowRunning = true;
        setPaused(true);
        VivoAnimationUtils.getInstance().setClickState(1);
        OutOfTimeAppManager.getInstance().setStopped(true);
    }

    public static VivoDynamicAnimation.OnAnimationEndListener getReverseEndListener(LauncherTransitionController controller) {
        return controller.animEndListener;
    }

    /**
     * Runs when the close window animation ends, from the animator listener with bool false or
     * from onPostSFAnim with true. It ends or reports frame detection, drops the slide listener
     * and layers, hides the icon surfaces on the true path, restores icons, clears the running
     * flags and, when the close session's other springs are done, calls readyCloseAppAnimFinish.
     */
    private void onCloseAppAnimEnd(String packageName, RectFSpringAnim anim, RemoteAnimationTargetSet
        targetSet, RemoteAnimationTargetCompat[] targets, LauncherAnimationRunner.AnimationResult
                                           r, Launcher launcher, Boolean bool) {
        Logger.info2(TAG, "close-windowAnim onAnimationEnd, finalFloatingIconView:, isBlurViewAnimFinish:" + areSpringAnimsIdle());

        // Same frame-detection split as the open end, keyed on bool instead of the SF mapping.
        if (!bool) {
            if (!this.animationCanceled) {
                FrameDetector.getInstance().endDetect(packageName, FrameDetector.AnimType.CloseAPP);
            } else {
                FrameDetector.getInstance().resetState("close_app");
            }
        } else {
            FrameDetector.getInstance().reportDetect(packageName, FrameDetector.AnimType.CloseAPP);
        }

        unRegisterWorkspaceSlidListener();
        updateChildrenLayers(false);
        IconController iconController = getIconController();
        // The item is taken now and rebound at the end, so icons that finished loading show its
        // current data once the floating copy is gone.
        ItemInfo2 itemInfo = null;
        if (iconController != null) {
            itemInfo = iconController.getItemInfo();
        }

        // Same surface hiding as in onOpenAppAnimEnd: icon and badge windows one layer above the
        // applier's surface, then alpha 0; without a valid applier surface only the alpha is
        // scheduled.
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

        // The original icon always returns here; the floating icon view is hidden only on the
        // non-SF path (bool false).
        if (iconController != null) {
            iconController.showOriginalIcon();
            if (!bool) {
                iconController.hideFloatingIcon(4);
            }
            UpSlideServiceManager.getInstance().setBitmapSet(false);
        } else {
            Logger.info2(TAG, "close windowAnim onAnimationEnd, isBlurViewAnimFinish is false or mIconController is null");
        }

        // Clears animationResult, so isAnimResultFinish reports true from here on.
        this.closeWindowRunning = false;
        this.animationResult = null;

        // Only an existing close session can finish the transition. isOtherAnimFinished gets the
        // settings' close animation, and on true the session goes to readyCloseAppAnimFinish with
        // no recents controller.
        if (animationSession !=null) {
            AppTransitionController appAnims2 = ensureAppTransitionAnimation();
            if (animationSession.isOtherAnimFinished(appAnims2.getCloseAnim(), null, "animateToHome winowAnim end")) {
                readyCloseAppAnimFinish(targetSet, targets, r, null, "animateToHome winowAnim end");
            }
        }

        // Icons that report isIconLoaded are rebound to the item so they draw its current state.
        if (itemInfo != null) {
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
        // A pending tips intent held by the launcher is handled once the close ends, with the
        // custom layout container passed along.
        if (launcher != null && launcher.getLaunchHelper()!=null && launcher.getPendingIntent()!=null) {
            launcher.getLaunchHelper().handleTipsIntent(launcher.getPendingIntent(), launcher.getCustomLayoutContainer2());
        }
        // With floating icons enabled and the animation not skipped, the clicked view and widget
        // view are cleared and the floating icon is hidden.
        if (LauncherEnvironmentManager.getInstance().getConfig().isFloatingIconEnabled()) {
            if (!VivoAnimationUtils.getInstance().isSkipAnimation()) {
                if (this.iconController !=null) {
                    VivoAnimationUtils.getInstance().setClickedAppView(null);
                    this.iconController.hideFloatingIcon(3);
                } else {
                    Logger.info2(TAG, "close windowAnim onAnimationEnd, mIconController is null");
                }
                VivoAnimationUtils.getInstance().setClickWidgetView(null);
            }
        }

        PerformanceManager.getInstance().releaseAsync("closeApp_Window");
        setPaused(false);

        // Runs the runnable left by deferUntilReady or a caller, after the close session may
        // already have finished above.
        Runnable endAction = this.onEndAction;
        if (endAction !=null) {
            endAction.run();
        }
        OutOfTimeAppManager.getInstance().setStopped(false);
        SugUiUpdateController.getInstance().restartUpdateContent("close_app_end");
        RecentsUtils.traceAsyncEnd("closeApp_Window", anim);
    }
    public static BlurAnimController homeAnimationHandle;
    public static RemoteTransitionBuilder appAnimationHandle;
    public static RemoteTransitionBuilder blurAnimHolder;
    public static RemoteTransitionBuilder folderAnimator;
    public static RemoteTransitionBuilder badgeHelper;
    public static RemoteTransitionBuilder alphaAnimHolder;
    public static RemoteTransitionBuilder dockAnimator;
    public static RemoteTransitionBuilder childModeExitTransition;
    public boolean blurRunning;
    public int transitionType;
    // 关闭动画相关
    public RectFSpringAnim appCloseAnimation;     // 应用关闭动画
    public boolean leashValid;
    public VivoDynamicAnimation.OnAnimationEndListener launchEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener animationEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener windowEndListener;
    public volatile int leashState = 1;
    public boolean transitionStarted = false;
    public boolean homeAnimPending = false;
    public boolean closeRequested = false;
    public boolean openRequested = false;
    public boolean animationEnabled = true;
    public int launchScreenIndex = -1;
    public int launchContainer = -100;
    public boolean dragLayerScaled = false;
    public float currentScale = 1.0F;
    public float currentProgress = 0.0F;
    public float currentAlpha = 1.0F;

    public static VivoDynamicAnimation.OnAnimationEndListener openEndListenerOf(LauncherTransitionController instance) {
        return instance.openEndListener;
    }

    /**
     * Lazily builds the singleton with the application context; the second null check inside the
     * class lock stops two threads from each building one.
     */
    public static LauncherTransitionController getInstance() {
        if (instance == null) {
            synchronized (LauncherTransitionController.class) {
                if (instance == null) {
                    instance = new LauncherTransitionController(LauncherApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Start runnable of the close AnimParcel: SF start state first, then onCloseAppAnimStart with
     * TRUE, then the original icon hidden unless the animation moves only the window.
     */
    private void runStartAnimation(Consumer animationFinishCallback) {
        appCloseAnimation.setSFAnimStartState();
        animationFinishCallback.accept(Boolean.TRUE);
        if (!appCloseAnimation.isOnlyWindowAnim()) {
            getIconController().hideOriginalIcon();
        }
    }

    public static VivoDynamicAnimation.OnAnimationEndListener animationEndListenerOf(LauncherTransitionController instance) {
        return instance.animationEndListener;
    }

    /**
     * Sets the close animation's SF end state when one exists, then calls the end consumer with
     * TRUE, which reaches onCloseAppAnimEnd.
     */
    private void onPostSFAnim(Consumer finishCallback) {
        RectFSpringAnim anim = appCloseAnimation;
        if (anim != null) {
            anim.setSFAnimEndState();
        }
        finishCallback.accept(Boolean.TRUE);
    }

    public static VivoDynamicAnimation.OnAnimationEndListener windowEndListenerOf(LauncherTransitionController instance) {
        return instance.windowEndListener;
    }

    /**
     * End runnable of the close AnimParcel; onPostSFAnim runs on the main executor.
     */
    private void postFinishOnMain(Consumer finishCallback) {
        Executors.MAIN_EXECUTOR.execute(() -> onPostSFAnim(finishCallback));
    }

    public static boolean isLeashValid(LauncherTransitionController instance) {
        return instance.leashValid;
    }

    /**
     * Always finishes with moveLauncherToTop true, whatever was passed to the Boolean overload
     * that posted it.
     */
    private void finishFrameworkAnimation(LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController recentsController) {
        notifyFrameworkFinish(result, recentsController, true);
    }

    public static boolean setLeashValid(LauncherTransitionController instance, boolean valid) {
        instance.leashValid = valid;
        return valid;
    }

    /**
     * Chosen over the public overload when the third argument is a Boolean object, as in
     * finishCloseAppAnim's consumer. The value is only logged; the finish it posts to the UI boost
     * executor always passes true.
     */
    private void notifyFrameworkFinish(LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController recentsController, Boolean sLeashIsValid) {
        Logger.debug(TAG, "notifyFrameworkFinish result sLeashIsValid:" + sLeashIsValid);
        Executors.UI_BOOST_EXECUTOR.executeWithTrace(() -> finishFrameworkAnimation(result, recentsController), "notifyFwkFinishC");
    }

    public static boolean setAnimationReady(LauncherTransitionController instance, boolean ready) {
        instance.animationReady = ready;
        return ready;
    }

    /**
     * A null array is ignored; each target is released in array order.
     */
    public static void releaseTargets(RemoteAnimationTargetCompat[] appWindowTargets) {
        if (appWindowTargets != null) {
            for (RemoteAnimationTargetCompat target : appWindowTargets) {
                target.release();
            }
        }
    }

    public static WinTransitionHelper winTransitionHelperOf(LauncherTransitionController instance) {
        return instance.getWinTransitionHelper();
    }

    /**
     * Resets scale only; a drag layer left at an alpha below 1 keeps that alpha.
     */
    public static void resetLayerScale(DragLayer layer) {
        layer.setScaleX(1.0f);
        layer.setScaleY(1.0f);
    }

    public static LauncherAnimationRunner.AnimationResult setAnimationResult(LauncherTransitionController instance, LauncherAnimationRunner.AnimationResult result) {
        instance.animationResult = result;
        return result;
    }

    /**
     * Mode of the first target isLauncherTarget rejects, or -1 for an empty array or when every
     * target belongs to the launcher; updateWindowAndIcon passes it to
     * RemoteAnimationProvider.getLayer.
     */
    public static int getNonLauncherTargetMode(RemoteAnimationTargetCompat[] targetCompats) {
        for (RemoteAnimationTargetCompat target : targetCompats) {
            if (!isLauncherTarget(target)) {
                return target.mode;
            }
        }
        return -1;
    }

    /**
     * Does nothing without a recents controller. Enabling also routes the shared input consumer to
     * onInputConsumerEvent and disabling removes that listener; a RemoteException is logged and
     * the trace section still ends.
     */
    private void setInputConsumerEnabled(boolean enabled, String caller, IRecentsAnimationController recentsController) {
        Trace.traceBegin(8, "setInputConsumerEnabled");
        try {
            Logger.debug(TAG, "setInputConsumerEnabled:" + enabled + ", caller:" + caller);
            if (recentsController != null) {
                recentsController.setInputConsumerEnabled(enabled);
                if (inputConsumer != null) {
                    if (enabled) {
                        inputConsumer.setInputListener((inputEvent -> this.onInputConsumerEvent(inputEvent)));
                    } else {
                        inputConsumer.setInputListener(null);
                    }
                }
            }
        } catch (RemoteException e) {
            Logger.errorWithThrowable(TAG, "exception when set input consumer enable " + enabled, e);
        }
        Trace.traceEnd(8);
    }

    public static IconController iconControllerOf(LauncherTransitionController instance) {
        return instance.getIconController();
    }

    /**
     * Listener of the leash timer scheduled by setLeashState(0). It acts only when the state is
     * still not 1: calling the open session's frame callback with 1 finishes the framework
     * animation, and the recents manager resets its up-slide and navigation controllers, told
     * whether the open session has ended.
     */
    private void onLeashAlarm(DelayedTask task) {
        if (getLeashState() != 1) {
            Logger.debug(TAG, "no leash reach alarm");
            if (activeAppTarget != null && activeAppTarget.frameCallback != null) {
                activeAppTarget.frameCallback.accept(1);
                VivoRecentsManager.INSTANCE.get(LauncherApplication.getInstance()).resetUpsildeAndNavigationControllers(!isTransitionRunning());
            }
        }
    }

    public static IconTransitionHelper iconTransitionHelperOf(LauncherTransitionController instance) {
        return instance.getIconTransitionHelper();
    }

    /**
     * No-op body of appLaunchCallback.
     */
    public static void onEmptyAppLaunch(RemoteAnimationTarget[] appTargets, RemoteAnimationTarget[] wallpaperTargets,
                                         LauncherAnimationRunner.AnimationResult animationResult, IRecentsAnimationController recentsController, Rect homeBounds,
                                         Rect windowBounds){}

    public static NotificationBadgeTransitionHelper badgeTransitionHelperOf(LauncherTransitionController instance) {
        return instance.getNotificationBadgeHelper();
    }

    /**
     * Sets the hover state of the current workspace screen and of the hotseat, skipping whichever
     * is absent.
     */
    public static void updateLauncherVisibility(boolean visible) {
        if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) {
            Launcher.getInstance().getWorkspace().setCurrentScreenHoverState(visible);
        }
        if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null) {
            Launcher.getInstance().getHotseat().setHoverState(visible);
        }
    }

    public static boolean isTransitionStarted(LauncherTransitionController instance) {
        return instance.transitionStarted;
    }

    /**
     * Turns the drag layer's workspace layer off; updateChildrenLayers posts this when it lowers
     * layers.
     */
    public static void setLauncherEnabled(Launcher launcher) {
        if (launcher.getDragLayer() != null) {
            launcher.getDragLayer().updateWorkspaceLayer(false);
        }
    }

    public static void updateWindowAndIconOf(LauncherTransitionController instance, boolean enabled, float progress, RectF startRect,
            float startScale, float endScale, RemoteAnimationTargetCompat[] targets, IRecentsAnimationController controller,
            RectF endRect, boolean closing, Matrix matrix, SyncRtSurfaceTransactionApplierCompat applier) {
        instance.updateWindowAndIcon(enabled, progress, startRect, startScale, endScale, targets, controller, endRect, closing, matrix, applier);
    }

    public static VivoSpringAnimation getPositionSpring(LauncherTransitionController instance) {
        return instance.mainSpringAnim;
    }

    public static Launcher.ActivityLifecycleListener getLauncherListener(LauncherTransitionController instance) {
        return instance.launchCallback;
    }

    /**
     * Bounds and rotation of the first target that is not activity type 2 and has non-empty source
     * container bounds, moved to the origin: source bounds (100, 200, 1180, 2600) become (0, 0,
     * 1080, 2400). With no such target the full screen size from the environment manager comes
     * back with rotation 0.
     */
    public static Pair<Rect, Integer> getRotatedBounds(RemoteAnimationTargetCompat[] targets) {
        int displayWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();
        int displayHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();
        Rect rotatedBounds = new Rect(0, 0, displayWidth, displayHeight);
        for (RemoteAnimationTargetCompat targetCompat : targets) {
            Logger.debug(TAG, "surface:" + targetCompat.leash.getSurfaceControl().toString());
            Logger.debug(TAG, targetCompat.toString());
            // activity type 2 is the home activity
            if (targetCompat.activityType != 2 && targetCompat.sourceContainerBounds.width() != 0 && targetCompat.sourceContainerBounds.height() != 0) {
                int rotationOut;
                rotatedBounds.set(targetCompat.sourceContainerBounds);
                rotatedBounds.offsetTo(0, 0);
                rotationOut = targetCompat.windowConfiguration.getRotation();
                Logger.debug(TAG, "bounds:" + rotatedBounds + ", rotationOut:" + rotationOut);
                return new Pair<Rect, Integer>(rotatedBounds, rotationOut);
            }
        }
        return new Pair<Rect, Integer>(rotatedBounds, 0);
    }

    /**
     * True for a target in mode 3 whose alpha is exactly 0 or 1; applyAlpha traces only these
     * calls.
     */
    public static boolean isFadeTarget(RemoteAnimationTargetCompat compat, float alpha) {
        return (alpha == 0f || alpha == 1f) && compat.mode == 3;
    }

    public static Launcher.ActivityLifecycleListener setLauncherListener(LauncherTransitionController instance, Launcher.ActivityLifecycleListener listener) {
        instance.launchCallback = listener;
        return listener;
    }

    /**
     * Null without a Launcher; getAppCloseRunner hands it to the result while the layout is
     * switching.
     */
    public static AnimatorSet getAnimatorSetHelper(LauncherTransitionController instance) {
        return instance.createDragLayerAlphaAnim();
    }

    public static AppCloseListener getAppCloseListener(LauncherTransitionController instance) {
        return instance.appCloseListener;
    }

    public static void animateToHomeOf(LauncherTransitionController instance, float scale, RemoteAnimationTargetCompat[] appTargets,
            RemoteAnimationTargetCompat[] wallpaperTargets, RemoteAnimationTargetCompat[] closeTargets,
            LauncherAnimationRunner.AnimationResult result) {
        instance.animateToHome(scale, appTargets, wallpaperTargets, closeTargets, result);
    }

    public static VivoDynamicAnimation.OnAnimationEndListener launchEndListenerOf(LauncherTransitionController instance) {
        return instance.launchEndListener;
    }

    /**
     * Tears the singleton down: posted handler work is dropped, remote animations unregistered,
     * the settings observer removed, runners cancelled, listeners and helpers cleared, and the
     * instance set to null. The static builders are cleared even when no instance existed.
     */
    public static void onDestroy() {
        TraceHelper.instance.beginTraceWithResult("LauncherQuickstepAppTransitionManager_onDestroy");
        Logger.debug(TAG, "onDestroy");
        if (instance != null) {
            // Drops posted runnables first so none runs against the fields cleared below.
            instance.mainHandler.removeCallbacksAndMessages(null);
            // Has to run before activityCompat is cleared, since the legacy unregister path goes
            // through it.
            instance.unregisterRemoteAnimations("onDestroy");
            if (instance.contentObserver != null) {
                LauncherApplication.getInstance().getContentResolver().unregisterContentObserver(instance.contentObserver);
            }
            instance.activityCompat.onDestroy();
            instance.activityCompat = null;

            instance.remoteAnimDefinition = null;

            instance.animationResult = null;
            // Each runner is told its animation is cancelled before the reference is dropped.
            if (instance.openRunner != null) {
                instance.openRunner.onAnimationCancelled();
                instance.openRunner = null;
            }

            instance.openAdapter = null;

            instance.floatingIcon = null;
            if (instance.closeRunner != null) {
                instance.closeRunner.onAnimationCancelled();
                instance.closeRunner = null;
            }

            if (inputConsumer != null) {
                if (inputConsumer.getInputListener() != null) {
                    inputConsumer.setInputListener(null);
                }
            }

            // Removes the lifecycle listener that would replay a close animation on resume.
            if (Launcher.getInstance() != null && instance.launchCallback != null) {
                Launcher.getInstance().removeActivityListener(instance.launchCallback);
            }

            if (inputConsumer != null) {
                if (inputConsumer.getInputListener() != null) {
                    inputConsumer.setInputListener(null);
                }
            }

            instance.launchCallback = null;
            instance.launchEndListener = null;
            instance.windowEndListener = null;
            instance.closeAppEndListener = null;
            instance.animEndListener = null;
            instance.openEndListener = null;
            instance.animationEndListener = null;
            instance.closeAdapter = null;
            instance.appOpenAnimation = null;
            instance.appCloseAnimation = null;
            instance.xSpaceOpenAnimation = null;
            instance.closeAnimHelper = null;
            instance.activeAppTarget = null;
            instance.animationSession = null;
            instance.iconController = null;
            instance.winTransitionHelper = null;
            instance.iconTransitionHelper = null;
            instance.badgeTransitionHelper = null;
            instance.animationSettings = null;
            instance.transitionBlurView = null;
            instance.blurSpringAnim = null;
            instance.alphaSpring = null;
            instance.mainSpringAnim = null;
            instance.homeBackKeyListener = null;
            instance.onCancelRunnable = null;

            // The next getInstance builds a fresh controller, constructor and motion blur observer
            // included.
            instance = null;
        }
        homeAnimationHandle = null;
        appAnimationHandle = null;
        alphaAnimHolder = null;
        dockAnimator = null;
        childModeExitTransition = null;
        badgeHelper = null;
        folderAnimator = null;
        blurAnimHolder = null;
        TraceHelper.instance.endTraceInstance();
    }

    /**
     * Ignores null. On the animation looper the alpha is applied at once; on any other thread it
     * is posted to the UI boost executor.
     */
    public static void applyAlphaOnLooper(final RemoteAnimationTargetCompat compat, final float alpha) {
        if (compat == null) {
            return;
        }
        if(Looper.myLooper() == VivoAsyncAnimBoost.getInstance().getAnimLooper()) {
            applyAlpha(compat, alpha);
        } else {
            Executors.UI_BOOST_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    LauncherTransitionController.applyAlpha(compat, alpha);
                }
            });
        }
    }

    /**
     * Applies the transaction's setMotionBlur through reflection, only while motion blur is
     * supported, debugFlag is true and both arguments exist. The method is looked up once and
     * cached; each call applies the transaction itself, and any failure is logged.
     */
    public static void setMotionBlur(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl, boolean enabled) {
        if (!(motionBlurSupported && debugFlag)) return;

        if (transaction != null && surfaceControl != null) {
            try {
                if (cachedMethod == null) {
                    cachedMethod = SurfaceControl.Transaction.class.getDeclaredMethod("setMotionBlur", SurfaceControl.class, Boolean.TYPE);
                }
                cachedMethod.invoke(transaction, surfaceControl, enabled);
                transaction.apply();
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Ratio of the transition scale to the animator scale, never below 1: transition 2 over
     * animator 1 gives 2, transition 0.5 over animator 1 gives 1, and equal scales give the
     * transition scale itself. An animator scale of 0 leaves the transition scale, and a
     * transition scale of 0 always yields 1.
     */
    public static float getDisplayScale() {
        float transitionScale = VivoAnimationUtils.getInstance().getTransitionScale();
        float animatorScale = VivoAnimationUtils.getInstance().getAnimatorScale();
        float displayScale = transitionScale;
        if (animatorScale != 0) {
            displayScale = transitionScale < animatorScale ? (float) 1 : (transitionScale / animatorScale);
            if (transitionScale == animatorScale) {
                displayScale = transitionScale;
            }
        }
        if (transitionScale != 0) {
            return displayScale;
        } else {
            return (float) 1;
        }
    }

    public static void onOpenAppAnimEndOf(LauncherTransitionController instance, ItemInfo2 info, RemoteAnimationTargetSet set,
            BlurAnimController animInfo, RemoteAnimationTargetCompat[] targets,
            LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController controller, Pair pair,
            RectFSpringAnim anim) {
        instance.onOpenAppAnimEnd(info, set, animInfo, targets, result, controller, pair, anim);
    }

    /**
     * Without task info, activity type 2 alone decides. With a real activity, it must equal the
     * launcher activity and the type must be 2; without one, a base or top activity equal to the
     * launcher activity is enough.
     */
    public static boolean isLauncherTarget(RemoteAnimationTargetCompat targetCompat) {
        Logger.debug(TAG, "isLauncherTarget targetCompat " + targetCompat);
        if (targetCompat.taskInfo == null) {
            return targetCompat.activityType == 2;
        }
        ComponentName baseActivity = targetCompat.taskInfo.baseActivity;
        ComponentName topActivity = targetCompat.taskInfo.topActivity;
        ComponentName realActivity = targetCompat.taskInfo.realActivity;

        if (realActivity != null) {
            return LauncherSpecialConstants.LAUNCHER_ACTIVITY.equals(realActivity) && targetCompat.activityType == 2;
        }

        return LauncherSpecialConstants.LAUNCHER_ACTIVITY.equals(baseActivity) || LauncherSpecialConstants.LAUNCHER_ACTIVITY.equals(topActivity);
    }

    public static boolean isMotionBlurEnabled() {
        return motionBlurSupported && debugFlag;
    }

    /**
     * Sets the leash alpha inside a lock on its SurfaceControl, re-checking isReleased first so
     * nothing is set on a released leash; the transaction asks for early wakeup. A leash with no
     * SurfaceControl is skipped, and the trace section, when opened, is always closed.
     */
    public static void applyAlpha(RemoteAnimationTargetCompat compat, float alpha) {
        boolean trace = isFadeTarget(compat, alpha);
        if(trace) {
            Trace.traceBegin(8, "applyAlpha_" + alpha);
        }
        if(compat.leash.getSurfaceControl() != null) {
            synchronized(compat.leash.getSurfaceControl()) {
                if(compat.leash.isReleased()) {
                    if(trace) {
                        Trace.traceEnd(8);
                    }
                    return;
                }
                TransactionCompat trans = new TransactionCompat();
                trans.setAlpha(compat.leash, alpha);
                trans.setEarlyWakeup();
                trans.apply();
            }
        }
        if(trace) {
            Trace.traceEnd(8);
        }
    }

    /**
     * True for one fixed package with either of two activity classes; isExcludedApp and
     * getAppInfoCompat use it.
     */
    public static boolean isVirtualLauncher(String pkg, String cls) {
        return "com.vivo.privacylauncher".equals(pkg) && ("com.vivo.privacylauncher.FenvaTecLauncher".equals(cls) || "com.vivo.privacylauncher.FenvaTecSplashActivity".equals(cls));
    }

    /**
     * Asks for up to 5 recent tasks of the current user and looks only at the most recent. When
     * its task id equals taskId, its real activity, else original activity, gives package and
     * class, with user id 999 marking a clone. A mismatch, an empty list or a null list returns
     * null; a null component returns an array of two nulls.
     */
    public Pair<String[], Boolean> getAppInfoFromRecents(int taskId) {
        Pair<String, String> appInfo = null;
        int userId = android.os.Process.myUserHandle().getIdentifier();
        List<ActivityManager.RecentTaskInfo> recentTaskInfoList = ActivityManagerWrapper.getInstance().getRecentTasksForLauncher(5, userId);
        if (recentTaskInfoList != null && recentTaskInfoList.size() > 0) {
            ActivityManager.RecentTaskInfo recentTaskInfo = recentTaskInfoList.get(0);
            StringBuffer buffer = new StringBuffer();
            for (ActivityManager.RecentTaskInfo info : recentTaskInfoList) {
                buffer.append("##").append(info.taskId).append("-").append(info.realActivity);
            }
            Logger.debug(TAG, "getAppInfoFromRecents taskId:" + taskId + " recentTaskInfoList:" + buffer.toString());
            if (recentTaskInfo.taskId == taskId) {
                ComponentName componentName = recentTaskInfo.realActivity;
                if (componentName == null) {
                    componentName = recentTaskInfo.origActivity;
                }
                String pkgName = null;
                String actName = null;
                if (componentName != null) {
                    pkgName = componentName.getPackageName();
                    actName = componentName.getClassName();
                } else {
                    Logger.warn(TAG, "getAppInfoFromRecents recentTaskInfo componentName null");
                }

                // user 999 holds cloned apps
                boolean isCloneApp = recentTaskInfo.userId == 999;

                appInfo = new Pair<String, String>(pkgName, actName);
                Logger.debug(TAG, "getAppInfoFromRecents getAppInfo from recent task, packageName:" + pkgName + ", activityName:" + actName + ", isCloneApp:" + isCloneApp);
                return new Pair<String[], Boolean>(new String[]{appInfo.first, appInfo.second}, isCloneApp);
            }
        } else {
            Logger.error(TAG, "getAppInfoFromRecents taskId:" + taskId + ", recentTaskInfoList:" + recentTaskInfoList);
        }
        return null;
    }

    /**
     * Read by the open and close end handlers: true makes them reset frame detection instead of
     * ending it. animateOpenApp writes false directly at each start.
     */
    public void setAnimationCanceled(boolean canceled, String caller) {
        Logger.debug(TAG, "setAnimationCanceled Caller " + caller);
        Trace.traceBegin(8, "animation_canceled");
        this.animationCanceled = canceled;
        Trace.traceEnd(8);
    }

    public AppLaunchListener getAppLaunchListener() {
        return appLaunchListener;
    }

    public void setPaused(boolean interrupted) {
        this.appLaunchInterrupted = interrupted;
    }
    /**
     * Delay in ms before onLeashAlarm checks a leash state left at 0.
     */
    private static final int END_ANIM_DEFAULT_TIMEOUT = 1200;
    public static RemoteTransitionBuilder folderAnimParams;
    public static RemoteTransitionBuilder blurAnimParams;
    public static RemoteTransitionBuilder badgeAnimParams;
    public static RemoteTransitionBuilder alphaAnimParams;
    public static RemoteTransitionBuilder dockAnimParams;
    public static RemoteTransitionBuilder childModeAnimParams;
    public static RemoteTransitionBuilder iconAnimParams;
    public static RemoteTransitionBuilder windowAnimParams;

    // 应用打开相关
    public RectFSpringAnim appOpenAnimation;    // 应用打开动画
    public boolean folderAnimating = false;
    public boolean reverseOpenAnimRunning = false;
    public boolean interceptKeyEventHandled = false;
    public boolean interceptKeyEventPending = false;
    public boolean waitingTaskAppear = false;
    /**
     * Written by setIsOpenAppInFolder only where the feature config supports opening apps in
     * folders.
     */
    public boolean openAppInFolder = false;
    /**
     * End scale of the icon, set through setIconScale and read through getIconScale.
     */
    public float endScale = 1.0F;

    /**
     * Open runner given to the framework; null when no Launcher exists at registration. Each
     * callback resets the leash state to 1, which also cancels a pending leash alarm, then starts
     * animateOpenApp from the clicked view and item with scale 0 and no recents controller or
     * bounds.
     */
    public RemoteAnimationRunnerCompat createRemoteAnimationRunner() {
        if (Launcher.getInstance() == null) {
            return null;
        }
        return new LauncherAnimationRunner(true) {
            @Override
            public void onCreateAnimation(int transit,
                                          RemoteAnimationTargetCompat[] apps,
                                          RemoteAnimationTargetCompat[] wallpapers,
                                          RemoteAnimationTargetCompat[] nonApps,
                                          LauncherAnimationRunner.AnimationResult result) {
                Logger.info("Launcher.LauncherTransition|quickstep",
                        "onCreateAnimation remote anima start app open animation");
                LauncherTransitionController.this.setLeashState(1);
                // The Launcher is looked up again at callback time; without one nothing runs,
                // though the leash state was already reset.
                if (Launcher.getInstance() == null) {
                    return;
                }
                final View v = VivoAnimationUtils.getInstance().getClickedAppView();
                final ItemInfo2 item = VivoAnimationUtils.getInstance().getClickedItemInfo();
                LauncherTransitionController.this.animateOpenApp(v, item, 0f,
                        RemoteAnimationTargetCompat.flat(apps),
                        RemoteAnimationTargetCompat.flat(wallpapers), result, null, null, null, false, false);
            }
        };
    }

    public void setWorkspaceScale(float scale) {
        this.scale = scale;
    }

    /**
     * Open window state from the settings, or null after onDestroy cleared them.
     */
    public WindowAnimInfo getAnimInfo() {
        AppTransitionController controller = animationSettings;
        if (controller != null) {
            return controller.getOpenState();
        }
        return null;
    }

    public void setIconScale(float endScale) {
        this.endScale = endScale;
    }

    /**
     * Fetches the helper singleton again whenever the field is null, as after onDestroy.
     */
    public final NotificationBadgeTransitionHelper getNotificationBadgeHelper() {
        if (badgeTransitionHelper == null) {
            badgeTransitionHelper = NotificationBadgeTransitionHelper.getInstance(context);
        }
        return badgeTransitionHelper;
    }

    public void setWorkspaceAlpha(float alpha) {
        startAlpha = alpha;
    }

    public BlurAnimController getHomeAnimationHandle() {
        return homeAnimationHandle;
    }

    public void setInterceptKeyEventHandled(boolean handled) {
        Logger.info(TAG, "setHasInterceptKeyEventHandled: running=" + handled);
        interceptKeyEventHandled = handled;
    }

    public float getWorkspaceScale() {
        return scale;
    }

    public void setHomeBackKeyCallback(HomeBackKeyListener callback) {
        Logger.info(TAG, "setHomeBackKeyCallback: callback=" + callback);
        homeBackKeyListener = callback;
    }

    public float getIconScale() {
        return endScale;
    }

    /**
     * Shortcut and widget container of the workspace's current screen, or null when the launcher,
     * workspace or screen is absent.
     */
    public final ShortcutAndWidgetContainer getCurrentShortcutContainer() {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            Workspace workspace = launcher.getWorkspace();
            if (workspace != null) {
                CellLayout currentScreen = workspace.getCurrentScreen();
                if (currentScreen != null) {
                    return currentScreen.getShortcutAndWidgetContainer();
                }
            }
        }
        return null;
    }

    /**
     * The flag named cache is the enabled state passed to setInputConsumerEnabled; the call runs
     * on the UI boost executor and traceId names the caller in its log.
     */
    public void runAnimationAsync(IRecentsAnimationController controller,
                                  boolean cache,
                                  String traceId) {
        Executors.UI_BOOST_EXECUTOR.execute(() -> setInputConsumerEnabled(cache, traceId, controller));
    }

    public final IconController getIconController() {
        if (iconController == null) {
            iconController = IconController.getInstance(context);
        }
        return iconController;
    }

    /**
     * On Android 14 and later the window manager wrapper gets the flag together with the runner
     * wrapped in openAdapter, and the call is skipped while openAdapter is null. Earlier versions
     * call setInterceptKeyEventEnabled on the recents controller by reflection, only when a
     * controller is given; a failing lookup or call is logged.
     */
    public void setInterceptKeyEventEnabled(IRecentsAnimationController controller,
                                            boolean enable,
                                            String traceId) {
        if (LauncherUtilities.FeatureSupport.isAndroid14OrLater()) {
            Logger.info(TAG, "setInterceptKeyEventEnabled WindowManagerWrapper  enabled:" + enable + ", caller:" + traceId);
            if (openAdapter == null) {
                Logger.info(TAG, "setInterceptKeyEventEnabled:  mOpenRemotenimationAdapterCompat is null");
                return;
            }
            WindowManagerWrapper.getInstance().setInterceptKeyEventEnabled(enable,
                    RemoteAnimationAdapterCompat.getIRecentsAnimationRunner(openAdapter.getWrapped()));
        } else if (controller != null) {
            try {
                Logger.info(TAG, "setInterceptKeyEventEnabled enabled:" + enable + ", caller:" + traceId);
                Method method = IRecentsAnimationController.class.getMethod("setInterceptKeyEventEnabled", boolean.class);
                method.setAccessible(true);
                method.invoke(controller, enable);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                Logger.errorWithThrowable(TAG, "setInterceptKeyEventEnabled", e);
            }
        }
    }

    public final IconTransitionHelper getIconTransitionHelper() {
        if (iconTransitionHelper == null) {
            iconTransitionHelper = IconTransitionHelper.getInstance(context);
        }
        return iconTransitionHelper;
    }

    public void setInterceptOpenAnimFinish(boolean intercept) {
        Logger.debug(TAG, "setInterceptOpenAnimFinish: " + intercept);
        interceptOpenAnimFinish = intercept;
    }

    /**
     * Only where the feature config supports it: the flag goes to the settings' setAnimFlag when
     * they exist, and to openAppInFolder.
     */
    public void setIsOpenAppInFolder(boolean isOpenAppInFolder) {
        if (LauncherEnvironmentManager.getInstance().getFeatureConfig().supportOpenAppInFolder()) {
            if (animationSettings != null) {
                animationSettings.setAnimFlag(isOpenAppInFolder);
            } else {
                Logger.error(TAG, "setIsOpenAppInFolder error! mAppTransitionAnimation is null. " + isOpenAppInFolder);
            }
            openAppInFolder = isOpenAppInFolder;
        }
    }

    /**
     * Looks the item up through the drawer-layout return lookup with true as its last argument;
     * the drawer-style check is only logged.
     */
    public ItemInfo2 queryItemInfo(String packageName, String className, boolean isClone, long screenId) {
        Logger.debug(TAG, "is drawer style " + LauncherEnvironmentManager.getInstance().isDrawerStyle());
        ItemInfo2 itemInfo = VivoAnimationUtils.getInstance().getReturnAppInfoOfDrawerLayout(packageName, className, isClone, screenId, true);
        Logger.debug(TAG, "getItemInfo:" + itemInfo);
        return itemInfo;
    }

    /**
     * State 0 arms the timer: unless state 1 arrives within END_ANIM_DEFAULT_TIMEOUT and cancels
     * it, onLeashAlarm finishes the open session. Example: setLeashState(0), then no further call
     * for 1200 ms, so onLeashAlarm sees 0 and calls the frame callback with 1. Other values only
     * change the state.
     */
    public void setLeashState(int newState) {
        Logger.debug(TAG, "setLeashState:" + newState + "\n " + Debug.getCallers(2));
        if (newState == 0) {
            // 超时后由onLeashAlarm恢复状态
            animFlags.cancel();
            // The listener is set again on every arm, after cancel, so an earlier schedule is
            // dropped before the new one starts.
            animFlags.setListener(task -> onLeashAlarm(task));
            animFlags.schedule(END_ANIM_DEFAULT_TIMEOUT);
        } else if (newState == 1) {
            animFlags.cancel();
        }
        transitionState = newState;
    }

    public int getLeashState() {
        return transitionState;
    }

    /**
     * True while the window of a closing app is animating back to its icon.
     */
    public boolean isAppCloseWindowAnimationRunning() {
        return closeWindowRunning;
    }

    /**
     * Folder and widget icons keep a fixed start radius of twice the icon radius instead of
     * scaling it with the window, since their start rect is already close to the window size.
     */
    public boolean isDoubleRadiusMode() {
        return getIconController().isFolderAndWidgetIcon();
    }

    /**
     * Holds animLock so it cannot interleave with finishOpenAppAnim's leash callback. Afterwards
     * reverseOpenAnim and restoreOpenAnim pass a null end callback to startReverseAnim.
     */
    public void clearAppTargetCallback() {
        synchronized (animLock) {
            if (activeAppTarget != null) {
                activeAppTarget.endCallback = null;
            }
        }
    }

    /**
     * getAppTarget, getActiveTarget and getOpenAnimInfo all return this same open session field.
     */
    public BlurAnimController getAppTarget() {
        return activeAppTarget;
    }

    /**
     * The open-app session; getCurrentTarget gives the close-app one.
     */
    public BlurAnimController getActiveTarget() {
        return activeAppTarget;
    }

    /**
     * Close session; isCloseAnimRunning and isSessionRunning test it.
     */
    public BlurAnimController getCurrentTarget() {
        return animationSession;
    }

    /**
     * Despite its name this stores nothing: it applies the settings' close spring parameters to
     * the given session, which the reverse paths do right before reversing it.
     */
    public void setAppTarget(BlurAnimController target) {
        if (animationSettings != null) {
            animationSettings.applyCloseSpringParams(target);
        }
    }

    /**
     * Screen bounds of the item's icon, or null when info or bounds is null. Suggestion and
     * shortcut-service icons are measured afresh in the drag layer; other icons take the given
     * bounds, widened back to full size when the icon has a top compound drawable and the
     * workspace is scaled.
     */
    public final RectF getIconBounds(ItemInfo2 info, RectF bounds) {
        if (info != null && bounds != null) {
            if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null
                    && info.getIconView() != null
                    && (info.getIconView() instanceof SuggestIcon || info.getIconView() instanceof ShortcutServiceIcon)) {
                SquareIcon icon = (SquareIcon) info.getIconView();
                DragLayer dragLayer = Launcher.getInstance().getDragLayer();
                int[] location = new int[2];
                // copilot容器中的图标
                if (info.getContainer() == -121L) {
                    // Example for container -121: location (40, 60), icon 100x100, iconScale 1.2,
                    // offsets extra 8 and offset 4 give left 44, top 64, size (int)(120 + 8) =
                    // 128, so right 172 and bottom 192; unless the icon is a shortcut-service
                    // icon, the rect then shrinks by the scaled transparent margin on each side.
                    RectF copilotBounds = new RectF();
                    float iconScale = dragLayer.getDescendantCoordRelativeToSelf(icon, location);
                    float left = location[0];
                    float top = location[1];
                    int width = Math.round(icon.getWidth() * iconScale);
                    int height = Math.round(icon.getHeight() * iconScale);
                    float[] padding = CopilotViews.getCopilotIconOffsets();
                    float extra = padding[0];
                    float offset = padding[1];
                    float boundsLeft = left + offset;
                    float boundsTop = top + offset;
                    copilotBounds.set(boundsLeft, boundsTop,
                            (int) (width + extra) + boundsLeft, (int) (height + extra) + boundsTop);
                    if (!(info.getIconView() instanceof ShortcutServiceIcon)) {
                        float inset = Math.round((icon.getIconDrawableTransparentSize() - 0.0F) * iconScale);
                        copilotBounds.inset(inset, inset);
                    }
                    Logger.debug(TAG, "copilotIconBounds : " + copilotBounds + " scale: " + iconScale);
                    return copilotBounds;
                }
                // Outside that container the given bounds object itself is overwritten with the
                // icon's drag-layer rectangle and shrunk by the drawable's transparent margin on
                // each side; no icon scale applies here.
                dragLayer.getLocationInDragLayer(icon, location);
                bounds.left = location[0];
                bounds.top = location[1];
                bounds.right = bounds.left + icon.getWidth();
                bounds.bottom = bounds.top + icon.getHeight();
                float inset = Math.round(icon.getIconDrawableTransparentSize() - 0.0F);
                bounds.inset(inset, inset);
                Logger.debug(TAG, "OblaLinInner all icon getOriginIconDrawableBounds : " + bounds);
                return bounds;
            }
            // Only icons showing a top compound drawable use the workspace scale; all others count
            // as scale 1 and keep their bounds.
            float workspaceScale;
            if (info.getIconView() != null && info.getIconView().getCompoundDrawables()[1] != null) {
                workspaceScale = getInstance().getWorkspaceScale();
            } else {
                workspaceScale = 1.0F;
            }
            // Bounds grow about their centre to undo the scale: width 100 at scale 0.8 gives dx =
            // (125 − 100) × 0.5 = 12.5, so the result is 125 wide. A scale above 1 shrinks them
            // the same way.
            if (workspaceScale != 1.0F) {
                // 按桌面缩放还原图标原始区域
                RectF scaledBounds = new RectF();
                float dx = (bounds.width() / workspaceScale - bounds.width()) * 0.5F;
                float dy = (bounds.height() / workspaceScale - bounds.height()) * 0.5F;
                scaledBounds.set(bounds.left - dx, bounds.top - dy, bounds.right + dx, bounds.bottom + dy);
                return scaledBounds;
            }
            return bounds;
        }
        return null;
    }

    public void setReverseOpenAnimRunning(boolean isRunning) {
        Logger.info(TAG, "setReverseOpenAnimRunning: running=" + isRunning);
        reverseOpenAnimRunning = isRunning;
    }

    // The item whose icon the running transition animates.
    public ItemInfo2 getWorkspaceItemInfo() {
        IconController controller = iconController;
        if (controller != null) {
            return controller.getItemInfo();
        }
        return null;
    }

    /**
     * Stores into hasScaledIcon despite the name; updateUseIconShapeParams is the caller shown
     * here.
     */
    public void setFolderOpen(boolean hasScaledIcon) {
        this.hasScaledIcon = hasScaledIcon;
    }

    /**
     * Progress of the running open window spring from the default strategy, and 0 when none runs.
     */
    public float getSpringAnimProgress() {
        RectFSpringAnim anim = appOpenAnimation;
        if (anim != null && anim.isRunning()) {
            return AnimStrategyFactory.defaultStrategy().getAnimProgress(appOpenAnimation);
        }
        return 0f;
    }

    /**
     * Close without the window spring: the closing window animator from NoneAppAnimator is handed
     * to the result, which drives it, or started directly when there is no result. Icon and title
     * tips are shown and the reverse flag cleared.
     */
    public final void playCloseAnimationNone(RemoteAnimationTargetCompat[] apps,
                                             LauncherAnimationRunner.AnimationResult result) {
        Logger.debug(TAG, "startAppCloseAnimationNone");
        Animator animator = new NoneAppAnimator().getClosingWindowAnimator(null, apps, null);
        AnimatorSet set = new AnimatorSet();
        set.play(animator);
        if (result != null) {
            result.setAnimation(set, LauncherApplication.getInstance().getApplicationContext());
        } else {
            set.start();
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            TipsManager.getInstance().showIconAndTitleTips(true, launcher.getState(), "startAppCloseAnimationNone");
        }
        setReverseOpenAnimRunning(false);
    }

    /**
     * Open counterpart: the set is handed to the result, or started only when a recents controller
     * exists; with neither, it never starts.
     */
    public final void playOpenAnimationNone(RemoteAnimationTargetCompat[] apps,
                                            LauncherAnimationRunner.AnimationResult result,
                                            IRecentsAnimationController controller) {
        Logger.debug(TAG, "startAppOpenAnimationNone");
        ValueAnimator animator = new NoneAppAnimator().getOpeningWindowAnimator(null, null, apps, null, controller);
        AnimatorSet set = new AnimatorSet();
        set.play(animator);
        if (result != null) {
            result.setAnimation(set, LauncherApplication.getInstance().getApplicationContext());
        } else if (controller != null) {
            set.start();
        }
        setReverseOpenAnimRunning(false);
    }

    /**
     * With package queries enabled, the item comes from queryItemInfo using the pair's package,
     * class and clone flag, or nulls and false without a pair; otherwise returnAppInfo parses the
     * targets' leash names. screenId is passed through either way.
     */
    public ItemInfo2 getReturnItemInfo(RemoteAnimationTargetCompat[] apps,
                                      Pair<String[], Boolean> targetInfo,
                                      long screenId) {
        ItemInfo2 itemInfo;
        if (LauncherUtilities.isPackageQueryEnabled()) {
            String packageName;
            String className;
            boolean isClone;
            if (targetInfo != null) {
                packageName = targetInfo.first[0];
                className = targetInfo.first[1];
                isClone = targetInfo.second.booleanValue();
            } else {
                isClone = false;
                packageName = null;
                className = null;
            }
            itemInfo = getInstance().queryItemInfo(packageName, className, isClone, screenId);
        } else {
            itemInfo = getInstance().returnAppInfo(apps, screenId);
            Logger.debug(TAG, "getReturnItemInfo itemInfo:" + itemInfo);
        }
        return itemInfo;
    }

    /**
     * Ends every animation of the open session at its default end, only while it runs and no close
     * session runs.
     */
    public void stopAppOpenAnimation() {
        if (isOpenAnimRunning() && activeAppTarget != null && !isCloseAnimRunning()) {
            LogUtils.d(TAG, "stopAppOpenAnimation");
            activeAppTarget.endAllAnimDefault();
        }
    }

    /**
     * Returns the screen round radius held in screenScale, used as the window's corner radius at
     * full size.
     */
    public float getScrollProgress() {
        return screenScale;
    }

    public void onTransitionReset() {}

    /**
     * Where app uids are supported, an item's uid is looked up by its package, with item type 31
     * passed as the clone flag, and stored back on the item; without an item, the pair's first
     * package and clone flag are used. Unsupported devices, a null item without a pair, or an
     * empty package array give -1.
     */
    public final int getAppUid(ItemInfo2 info, Pair<String[], Boolean> targetInfo) {
        if (LauncherUtilities.FeatureSupport.supportsAppUid()) {
            if (info != null) {
                int uid = LauncherUtilities.getAppUid(LauncherApplication.getInstance(), info.getPackageName(),
                        info.getItemType() == 31);
                info.setAppUid(uid);
                return uid;
            }
            if (targetInfo != null) {
                String[] first = targetInfo.first;
                if (first != null && first.length > 0) {
                    String packageName = first[0];
                    return LauncherUtilities.getAppUid(LauncherApplication.getInstance(), packageName,
                            targetInfo.second.booleanValue());
                }
            }
        }
        return -1;
    }

    /**
     * True only when no spring exists yet, the transition style is 1, and spring animation is
     * enabled or force is set. animateOpenApp and animateToHome then build the plain wallpaper
     * spring instead of the blur-linked one.
     */
    public final boolean needCreateSpringAnim(VivoSpringAnimation animation, boolean force) {
        return animation == null && LauncherEnvironmentManager.getInstance().getFeatureConfig().getTransitionStyle() == 1
                && (LauncherEnvironmentManager.getInstance().getFeatureConfig().isSpringAnimEnabled() || force);
    }

    /**
     * 从leash的SurfaceControl名称（ActivityRecord{... u0 包名/类名 ...}）中解析目标应用
     */
    public final Pair<String[], Boolean> getTargetInfo(RemoteAnimationTargetCompat[] apps,
                                                       int modeValidated,
                                                       boolean ignorePrimaryUid) {
        // Parses leash names of non-home targets. For a name holding ActivityRecord{x u0 pkg/.Act
        // t5}, the text up to the closing brace splits on /. into x u0 pkg and Act t5, giving
        // package pkg, user u0 and class Act. The last parsed target wins, user u999 marks a
        // clone, and with no package found the recents lookup by modeValidated is returned.
        String[] appInfo = new String[2];
        String userId = "u0";
        for (RemoteAnimationTargetCompat t : apps) {
            // 跳过Home类型的目标
            if (t.activityType != 2) {
                String surfaceName = t.leash.getSurfaceControl().toString();
                Logger.debug(TAG, "getTargetInfo:" + surfaceName);
                int index = surfaceName.indexOf("ActivityRecord{");
                if (index != -1) {
                    // 15 is the length of ActivityRecord{, so targetName starts just after the
                    // brace.
                    index += 15;
                    String targetName = surfaceName.substring(index);
                    // An empty remainder returns the array as parsed so far, possibly all null,
                    // with clone false.
                    if (TextUtils.isEmpty(targetName)) {
                        Logger.debug(TAG, "isEmpty:" + surfaceName);
                        return new Pair<>(appInfo, Boolean.FALSE);
                    }
                    int endIndex = targetName.indexOf("}");
                    if (endIndex == -1) {
                        Logger.debug(TAG, "indext is -1.");
                    } else {
                        String[] appInfos = targetName.substring(0, endIndex).split("/\\.");
                        // A name without /. is split on / across the whole surface name instead,
                        // and the same token rules apply.
                        if (appInfos.length <= 1) {
                            appInfos = surfaceName.split("/");
                        }
                        if (appInfos.length > 1) {
                            String[] userPrePart = appInfos[0].split(" ");
                            String[] classPostPart = appInfos[1].split(" ");
                            String packageName = userPrePart[userPrePart.length - 1];
                            userId = userPrePart[userPrePart.length - 2];
                            String className = classPostPart[0];
                            appInfo[0] = packageName;
                            appInfo[1] = className;
                        }
                        // The target's appUid replaces the field here even when no package was
                        // parsed, unless the caller asked to keep it.
                        if (!ignorePrimaryUid) {
                            appUid = t.appUid;
                        }
                    }
                }
            }
        }
        boolean sameUser = userId.equals("u999");
        if (appInfo[0] == null) {
            return getAppInfoFromRecents(modeValidated);
        }
        return new Pair<>(appInfo, sameUser);
    }

    /**
     * Mirror of registerSlideListener: an open OriginFolder's pager clears its scroll listener,
     * and the workspace drops this listener when a pager was found.
     */
    public final void unRegisterWorkspaceSlidListener() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        LauncherPanel openFolder = launcher.getOpenFolder();
        Workspace workspace;
        if (launcher.getState() == Launcher.LauncherState.USER_FOLDER && openFolder != null) {
            workspace = openFolder instanceof Folder ? ((Folder) openFolder).getFolderPagedView() : null;
            if (openFolder instanceof OriginFolder) {
                ((OriginFolder) openFolder).getFolderPagedView().clearScrollListener(this);
            }
        } else {
            workspace = launcher.getWorkspace();
        }
        if (workspace != null) {
            Logger.debug(TAG, "currentCenterX:unRegisterWorkspaceSlidListener");
            launcher.getWorkspace().removeScrollListener(this);
        }
    }

    /**
     * Same as getAppTransitionAnimation: the settings are created again whenever the field is
     * null.
     */
    public AppTransitionController ensureAppTransitionAnimation() {
        return getAppTransitionAnimation();
    }

    public AppTransitionController getAppTransitionAnimation() {
        if (animationSettings == null) {
            animationSettings = new AppTransitionController();
        }
        return animationSettings;
    }

    /**
     * Blur runs only with a Launcher that is not transitioning, not in all-apps or drag state and
     * not translated, and while the launch listener is not the placeholder; a null listener
     * passes. SUPPORT_DYNAMIC_BLUR then decides.
     */
    public boolean shouldRunBlur() {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && !launcher.isTransitioning() && !launcher.isAllAppsOrDragState()
                && appLaunchListener != appLaunchCallback && !launcher.isWorkspaceTranslated()) {
            return Constants.SUPPORT_DYNAMIC_BLUR;
        }
        return false;
    }

    public void clearAppCloseListener() {
        appCloseListener = null;
    }

    public final WinTransitionHelper getWinTransitionHelper() {
        if (winTransitionHelper == null) {
            winTransitionHelper = WinTransitionHelper.getInstance(context);
        }
        return winTransitionHelper;
    }

    /**
     * The right-side slide applies when the app is one fixed package, when the workspace is
     * translated, or when isLauncherPackage holds, and never while the widget page shows. A
     * translated workspace stops counting once its custom layout heads to a non-zero page with
     * alpha scroll rate above 0.95: at 0.96 the slide is dropped, at 0.9 kept.
     */
    public final boolean needRunRightSideAnimation(Pair<String[], Boolean> info) {
        boolean needRun;
        if (info != null) {
            String pkg = info.first[0];
            boolean isSlideMirafen;
            if (Launcher.getInstance() != null) {
                isSlideMirafen = Launcher.getInstance().isWorkspaceTranslated();
                if (isSlideMirafen && Launcher.getInstance().getCustomLayoutContainer() != null
                        && Launcher.getInstance().getCustomLayoutContainer().getNextPage() != 0
                        && Launcher.getInstance().getCustomLayoutContainer().getWorkspaceAlphaScrollRate() > 0.95) {
                    Logger.info(TAG, "needRunRightSideAnimation miraFen scroll launcher and progress is greater than 95%");
                    isSlideMirafen = false;
                }
            } else {
                isSlideMirafen = false;
            }
            needRun = "com.vivo.favorite".equals(pkg) || isSlideMirafen || isLauncherPackage(info);
        } else {
            needRun = false;
        }
        return Launcher.getInstance() != null && !Launcher.getInstance().isWidgetPageShown() && needRun;
    }

    public void clearAppLaunchListener() {
        appLaunchListener = null;
    }
    public static RemoteTransitionBuilder sAppOpenTransition;
    public static RemoteTransitionBuilder sAppCloseTransition;
    public static RemoteTransitionBuilder sWallpaperOpenTransition;
    public static RemoteTransitionBuilder sWallpaperCloseTransition;
    public static RemoteTransitionBuilder sKeyguardTransition;
    public static RemoteTransitionBuilder sFolderOpenTransition;
    public static RemoteTransitionBuilder sFolderCloseTransition;
    public static RemoteTransitionBuilder sRecentsTransition;
    /**
     * Whether the device has the software motion blur feature; set by initMotionBlur.
     */
    public static boolean sSoftwareMotionBlurEnable = false;
    /**
     * Current motion blur setting, kept up to date by the observer that initMotionBlur registers.
     */
    public static boolean sMotionBlurStateEnable = false;
    /**
     * Runs once after the next finished result in notifyFrameworkFinish, which then clears it.
     */
    public Runnable finishCallback;
    /**
     * Scroll position recorded at the start of the open transition; onScrollOffsetChanged measures
     * scroll against it.
     */
    public int lastScrollPos;
    public ContentObserver motionBlurEnableObserver;
    public RectFSpringAnim openingSpringAnim;
    public RectFSpringAnim closingSpringAnim;
    /**
     * While true, hasPendingAnimation ignores a running open session and cancelRecentsAnimation
     * acts.
     */
    public boolean inRecentsAnimation;
    public volatile BlurAnimController openingAnimInfo;
    public BlurAnimController closingAnimInfo;
    /**
     * Scroll X recorded at the start of animateToHome.
     */
    public volatile int animState = 1;
    public boolean transitionPrepared = false;
    /**
     * While true, updateWindowAndIcon draws open frames with shouldMinimize false.
     */
    public boolean openingReversed = false;
    public boolean animating = false;
    public boolean closingByGesture = false;
    public boolean iconHidden = false;
    public RectF lastWindowRect = null;
    public float lastCornerRadius = 0.0f;
    public boolean remoteAnimationsUnregistered = false;
    /**
     * Set true each time notifyFrameworkFinish finishes a result.
     */
    public boolean lastAnimationFinished = true;
    /**
     * -100 means the setting has not been read; animateOpenApp reads it then, when motion blur is
     * supported.
     */
    public int motionBlurState = -100;
    public boolean frameworkFinishPending = false;

    /**
     * 解注册动画
     */
    public void unregisterRemoteAnimations(String reason) {
        // Works only on devices with transition support and only while registered. isRegisterAnim
        // is cleared first and remoteAnimationsUnregistered set; then activityCompat unregisters,
        // and through the system UI proxy the transaction queue is unshared and each of the eight
        // remote transitions that exists is unregistered.
        Logger.info2(TAG, "unregisterRemoteAnimations isregisterAnim =" + this.isRegisterAnim + ", caller:" + reason);
        if (LauncherEnvironmentManager.getInstance().getConfig().isTransitionSupported()) {
            if (this.isRegisterAnim) {
                this.isRegisterAnim = false;
                this.remoteAnimationsUnregistered = true;
                if (this.activityCompat != null) {
                    TraceHelper.instance.beginTraceWithResult("unregisterRemoteAnimations");
                    Logger.debug(TAG, "real unregisterRemoteAnimations");
                    this.activityCompat.unregisterRemoteAnimations();
                    TraceHelper.instance.endTraceInstance();
                }
                SystemUiProxy proxy = SystemUiProxy.INSTANCE.get(LauncherApplication.getInstance());
                if (proxy != null) {
                    TraceHelper.instance.beginTraceWithResult("unregisterRemoteAnimations_WS");
                    Logger.debug(TAG, "systemUiProxy unregisterRemoteAnimations");
                    proxy.unShareTransactionQueue();
                    if (openAppTransition != null) {
                        openAppTransition.unregister();
                    }
                    if (appToTopTransition != null) {
                        appToTopTransition.unregister();
                    }
                    if (translucentOpenTransition != null) {
                        translucentOpenTransition.unregister();
                    }
                    if (toHomeTransition != null) {
                        toHomeTransition.unregister();
                    }
                    if (launcherToTopTransition != null) {
                        launcherToTopTransition.unregister();
                    }
                    if (vsMiniTransition != null) {
                        vsMiniTransition.unregister();
                    }
                    if (childModeExitTransition != null) {
                        childModeExitTransition.unregister();
                    }
                    if (translucentCloseTransition != null) {
                        translucentCloseTransition.unregister();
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
        // The result, when present, is finished first and the one-shot finishCallback run; the
        // recents controller is finished through notifyFrameWorkFixedEnd even with no result. When
        // the launcher moves to the top, tips come back, and a drag layer left scaled or faded
        // gets its scale reset on the main executor.
        Logger.info2(TAG, "notifyFrameworkFinish result:" + result + ", controller:" + controller + ", moveLauncherToTop:" + moveLauncherToTop);
        if (result != null) {
            Logger.info2(TAG, "notifyFrameworkFinish result finish");
            result.finish();
            if (this.finishCallback != null) {
                this.finishCallback.run();
                this.finishCallback = null;
            }
            this.lastAnimationFinished = true;
            AllAppSuggestionsManager.getInstance().actualRefreshSuggestionsView("notifyFrameworkFinish");
        }
        notifyFrameWorkFixedEnd(controller, moveLauncherToTop);
        if (DoubleGestureFeatureOption.ENABLED) {
            DoubleGestureManager.getInstance().onEvent(DoubleGestureEvent.LAUNCHER_TRANSITION_FINISH, Boolean.valueOf(moveLauncherToTop));
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && moveLauncherToTop) {
            TipsManager.getInstance().showIconAndTitleTips(true, launcher.getState(), "notifyFrameworkFinish");
        }
        if (!(launcher == null || launcher.getDragLayer() == null)) {
            DragLayer dragLayer = launcher.getDragLayer();
            if (!(dragLayer.getScaleX() == 1.0f && dragLayer.getScaleY() == 1.0f && dragLayer.getAlpha() == 1.0f)) {
                Logger.debug(TAG, "reset draglayer scale: current scaleY = " + dragLayer.getScaleX() + "; scaleY = " + dragLayer.getScaleY());
                Executors.MAIN_EXECUTOR.execute(() -> resetLayerScale(dragLayer));
            }
        }
        SwipeSharedState.getInstance().setIsLastAnimationRunning(false);
    }

    /**
     * 通知framework把动画结束
     * @param controller
     * @param moveLauncherToTop
     */
    public void notifyFrameWorkFixedEnd(IRecentsAnimationController controller, boolean moveLauncherToTop) {
        // Finishes the recents controller through the recents manager, runs the icon-update
        // callback once and clears it, and clears frameworkFinishPending.
        Logger.info2(TAG, "notifyFrameWorkFixedEnd controller finish moveLauncherToTop:" + moveLauncherToTop);
        VivoRecentsManager.INSTANCE.get(LauncherApplication.getInstance()).notifyFrameWorkFinish(controller, moveLauncherToTop);
        if (this.aimEndCallback != null) {
            this.aimEndCallback.onAimEndUpdateIcon();
            this.aimEndCallback = null;
            Logger.debug(TAG, "animEndListener onAimEndUpdateIcon ");
        } else {
            Logger.debug(TAG, "animEndListener is null");
        }
        this.frameworkFinishPending = false;
    }

    /**
     * 更新容器层
     * @param enable
     */
    public final void updateChildrenLayers(final boolean enable) {
        // Raising turns into lowering in all-apps state when animations are disabled. With an app
        // launched from an open folder showing dynamic blur, only debugFlag is posted and layers
        // are untouched. Otherwise raising waits one frame duration, about 16 ms at 60 Hz, and
        // lowering is posted at once.
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        boolean launcherEnable = enable;
        if (launcher.isAllAppsState() && LauncherEnvironmentManager.getInstance().getConfig().isAnimDisabled()) {
            launcherEnable = false;
        }
        if (isItemInFolderWithDynamicBlur(launcher)) {
            final boolean flagOn = launcherEnable;
            launcher.getHandler().post(() -> setFlagEnabled(flagOn));
            return;
        }
        int delayTime = 0;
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

    /**
     * Scroll start and page end need nothing here; only offset changes move the window spring.
     */
    @Override
    public void onScrollStart() {
    }

    @Override
    public void onPageEnd(Workspace workspace) {
    }

    /**
     * Page changes need nothing here: the icon position follows the scroll offsets instead.
     */
    @Override
    public void onPageChanged() {
    }

    // 初始化运动模糊
    public final void initMotionBlur() {
        // Only with the software motion blur feature: registers an observer for the
        // motion_blur_state setting and reads it now. At start any value other than 0 counts as
        // enabled, including the -100 returned when the setting is absent; the observer counts
        // only 1 as enabled.
        sSoftwareMotionBlurEnable = FtFeature.isFeatureSupport("vivo.software.motionblur");
        if (sSoftwareMotionBlurEnable) {
            // onDestroy unregisters it as contentObserver.
            this.contentObserver = this.motionBlurEnableObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange);
                    sMotionBlurStateEnable = Settings.System.getInt(LauncherTransitionController.this.context.getContentResolver(), "motion_blur_state", -100) == 1;
                    Logger.info2(TAG, "mMotionBlurEnableObserver onChange, uri=" + uri + " sMotionBlurStateEnable:" + sMotionBlurStateEnable);
                }
            };
            LauncherApplication.getInstance().getContentResolver().registerContentObserver(Settings.System.getUriFor("motion_blur_state"), false, this.motionBlurEnableObserver);
            this.motionBlurState = Settings.System.getInt(this.context.getContentResolver(), "motion_blur_state", -100);
            sMotionBlurStateEnable = this.motionBlurState != 0;
            Logger.debug(TAG, "initMotionBlur sSoftwareMotionBlurEnable:" + sSoftwareMotionBlurEnable + " sMotionBlurStateEnable:" + sMotionBlurStateEnable);
        }
    }

    // 弹簧动画运行时同步更新窗口图层
    public void updateSpringAnimSurfaces(ArrayList<SurfaceControl> surfaces) {
        // New surfaces are attached to the open window spring only while it runs; otherwise they
        // are ignored.
        if (this.appOpenAnimation != null && this.appOpenAnimation.isRunning()) {
            SurfaceSpringHelper.getInstance().attachSurfaces(this.appOpenAnimation, surfaces);
        }
    }

    /**
     * True when the close session runs, or when the open session runs outside a recents animation.
     * Each local is true while its session is unfinished, whatever its name says.
     */
    public boolean hasPendingAnimation() {
        boolean pendingAnimationFinished;
        boolean launcherLaunchFinished;
        if (this.activeAppTarget == null || this.activeAppTarget.isAllAnimFinished()) {
            pendingAnimationFinished = false;
        } else {
            pendingAnimationFinished = true;
        }
        if (this.animationSession == null || this.animationSession.isAllAnimFinished()) {
            launcherLaunchFinished = false;
        } else {
            launcherLaunchFinished = true;
        }
        if ((!pendingAnimationFinished || inRecentsAnimation) && !launcherLaunchFinished) {
            return false;
        }
        return true;
    }

    @Override
    public void onScrollChanged2(int pos) {
        // The workspace and folder pager scroll callbacks both feed onScrollOffsetChanged.
        onScrollOffsetChanged(pos);
    }

    @Override
    public void onScrollChanged3(int pos) {
        onScrollOffsetChanged(pos);
    }

    /**
     * True for progress below 0.1 or exactly 1; updateWindowAndIcon logs only those frames, so
     * 0.05 and 1 are logged while 0.5 and 0.99 are not.
     */
    public final boolean isEdgeProgress(float progress) {
        return progress < 0.1f || progress == 1.0f;
    }

    /**
     * Only during a recents animation: the gesture processor is told on the main thread handler
     * that the recents animation was cancelled.
     */
    public void cancelRecentsAnimation() {
        if (inRecentsAnimation) {
            Utilities.postAsyncCallbackNormal(TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler(), new Runnable() {
                @Override
                public void run() {
                    VivoOtherActivityGestureProcessor.get(LauncherTransitionController.this.context).onRecentsAnimationCanceled();
                }
            });
        }
    }

    /**
     * Shifts the running window spring against the scroll so the window keeps following its icon.
     * direction is pos minus lastScrollPos: from 1000 to 1080 it is 80 and the spring moves by -80
     * on x. An equal position does nothing, and while the custom layout moves on a display without
     * high refresh no shift is made.
     */
    public void onScrollOffsetChanged(int pos) {
        if (this.lastScrollPos == pos) {
            return;
        }
        int direction = pos - this.lastScrollPos;
        boolean hasCustomLayoutViewScrolled;
        if (Launcher.getInstance() == null || Launcher.getInstance().getCustomLayoutContainer() == null || !Launcher.getInstance().getCustomLayoutContainer().isMoving() || LauncherEnvironmentManager.getInstance().isHighRefresh()) {
            hasCustomLayoutViewScrolled = false;
        } else {
            hasCustomLayoutViewScrolled = true;
        }
        if (this.appOpenAnimation != null && this.appOpenAnimation.isRunning()) {
            // With a page effect other than 0 or 11, a reversing open session is ended instead of
            // shifted; the close branch below ends its session under the same effect test, without
            // the reverse condition.
            if (EffectManager.getInstance().getCurrentEffect() != 0 && EffectManager.getInstance().getCurrentEffect() != 11 && isReverseOpenRunning() && this.activeAppTarget != null) {
                this.activeAppTarget.endAllAnimDefault();
                return;
            }
            BlurAnimController appTarget = getInstance().getActiveTarget();
            // A canceled open session is not shifted.
            if (appTarget != null && !appTarget.animCanceled && !hasCustomLayoutViewScrolled) {
                SurfaceSpringHelper.getInstance().offset(this.appOpenAnimation, -direction, 0.0f);
            }
        } else if (this.appCloseAnimation != null && this.appCloseAnimation.isRunning()) {
            if (EffectManager.getInstance().getCurrentEffect() != 0 && EffectManager.getInstance().getCurrentEffect() != 11 && this.animationSession != null) {
                this.animationSession.endAllAnimDefault();
                return;
            }
            if (!hasCustomLayoutViewScrolled) {
                SurfaceSpringHelper.getInstance().offset(this.appCloseAnimation, -direction, 0.0f);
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
        // Plain 1x1 items with no theme applied always use the icon shape. Any other item, a null
        // item or a themed one uses it only when isSpecialShape holds: origin style three with a
        // 1x1 item, a navigation-bar device with a special item and icon style variant A or B, or
        // a special item of type 10.
        boolean isUsedIconShape = true;
        boolean isStyle3 = ThemeUtils.isOriginStyleThree() && info != null && info.getSpanX() == 1 && info.getSpanY() == 1;
        boolean isSpecialShape = isStyle3
                || NavBarManager.getInstance().isNavBarOn() && isSpecialInfo(info) && (ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantB || ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantA)
                || info != null && info.getType() == 10 && isSpecialInfo(info);
        if (ThemeUtils.isThemeApplied() || info == null || info.getSpanX() != 1 || info.getSpanY() != 1) {
            isUsedIconShape = isSpecialShape;
        }
        Logger.debug(TAG, "updateUseIconShapeParams " + isUsedIconShape);
        setFolderOpen(isUsedIconShape);
    }

    /**
     * Builds one surface frame for all targets and schedules it on the applier. App targets take
     * the window bounds, radius and alpha from the window helper and move the floating icon and
     * badge along; launcher targets stay at their position at full alpha with no radius. isOpen
     * picks the badge's end bounds: the original icon's bounds when opening, cropRect when
     * closing.
     */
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
        // An open that has been reversed is drawn with shouldMinimize false, the same as a close.
        boolean shouldMinimize = isOpen && !this.openingReversed;
        StringBuilder sb = new StringBuilder();
        // Trace label: progress and alpha always; target count, mode and minimize flag only at the
        // endpoints 0 and 1.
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
        // Walks from the last target to the first; params keep each target's index.
        for (int i = appTargets.length - 1; i >= 0; i--) {
            RemoteAnimationTargetCompat app = appTargets[i];
            Rect crop = new Rect(app.sourceContainerBounds);
            // transit yields the window bounds, insets, alpha and radius for this frame, turned to
            // the display rotation before use.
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
                // Crop example: source (0,0,1080,2400) with insets of 20 left and right gives crop
                // (20,0,1060,2400). setRectToRect with FILL then maps that crop onto the bounds
                // minus realInsets, scaling each axis on its own.
                crop.left = (int) (((float) crop.left) + info.insets.left);
                crop.top = (int) (((float) crop.top) + info.insets.top);
                crop.right = (int) (((float) crop.right) - info.insets.right);
                crop.bottom = (int) (((float) crop.bottom) - info.insets.bottom);
                matrix.setRectToRect(new RectF(crop), averageSourceBounds, Matrix.ScaleToFit.FILL);
                float alpha2 = info.alpha;
                // The leash's layer comes from RemoteAnimationProvider.getLayer with the first
                // non-launcher mode.
                params[i] = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(app.leash, alpha2, matrix, crop, RemoteAnimationProvider.getLayer(app, currentDrawedMode), info.radius);
            } else {
                matrix.setTranslate((float) app.position.x, (float) app.position.y);
                params[i] = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(app.leash, 1.0f, matrix, crop, RemoteAnimationProvider.getLayer(app, currentDrawedMode), 0.0f);
            }
        }
        Trace.traceEnd(8);
        if (Logger.isLoggable) {
            Trace.traceBegin(8, "scheduleApply");
        }
        // All targets' parameters go out in one scheduleApply call; the trace section wraps it
        // only while logging is on.
        applier.scheduleApply(params);
        if (Logger.isLoggable) {
            Trace.traceEnd(8);
        }
    }
    /**
     * Launch boost duration in ms requested in animateOpenApp.
     */
    private static final int CENTER_APP_OPEN_ENHANCE_TIMEOUT = 700;
    public static boolean motionBlurEnabled = false;
    public static final AppLaunchListener placeholderCallback = appLaunchCallback;

    public static RemoteTransitionBuilder primaryBuilder;
    public static RemoteTransitionBuilder secondaryBuilder;
    public static RemoteTransitionBuilder tertiaryBuilder;
    public static RemoteTransitionBuilder quaternaryBuilder;
    public boolean appLaunching = false;
    public boolean homeKeyPending = false;
    public boolean closePending = false;
    public boolean launchPending = false;
    public boolean recentsAnimRunning = false;
    public boolean widgetLaunch = false;
    public boolean folderLaunch = false;
    public RectF allAppsIconFinalLocation = null;
    public float allAppsScrollY = 0.0F;
    public boolean blurShown = false;
    public boolean openAnimRequested = true;
    public int workspaceScrollX;
    public float launcherScale = 1.0F;
    public ItemIcon clickedIcon;
    public Runnable pendingCallback;
    public Runnable deferredCallback;

    public XSpaceTransitionAnimation xSpaceOpenAnimation;
    public VivoDynamicAnimation.OnAnimationEndListener fakeStatusBarEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener fakeNavBarEndListener;

    public interface TransitionCallback {
        void onAppLaunch(RemoteAnimationTarget[] apps, RemoteAnimationTarget[] wallpapers, LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController controller, Rect homeContentInsets, Rect minimizedHomeBounds);
    }
    public AppCloseListener transitionStateCallback;
    public HomeBackKeyListener transitionEventListener;

    /**
     * Entry for an app opening from the launcher. It finishes any held result, ends a running
     * close session, returns early for the settings password activity or a skip decision, and
     * hands everything to appLaunchListener when a real one is set. Otherwise it resolves the app,
     * picks the window animation, starts the wallpaper, blur and bar springs and records them in a
     * new activeAppTarget session whose end callbacks lead to readyOpenAppAnimFinish.
     */
    @RequiresApi(api = 33)
    public void animateOpenApp(View v, ItemInfo2 itemInfo, float scale, RemoteAnimationTarget[] apps,
                               RemoteAnimationTarget[] wallpapers, LauncherAnimationRunner.AnimationResult result,
                               IRecentsAnimationController controller, Rect homeContentInsets,
                               Rect minimizedHomeBounds, boolean needSquareAnim, boolean needHideAnim) {
        Logger.info2(TAG, "animateOpenApp---------start---------------" + Debug.getCallers(5));
        IRecentsAnimationController appRecentsAnimationController = controller;
        // A recents controller marks the leash valid before anything else.
        if (appRecentsAnimationController != null) {
            AppTransitionAnimInfo.setLeashIsValid(true);
        }

        this.openAnimRequested = true;
        // A result kept from a close replayed on resume is finished before the new open starts,
        // and its lifecycle listener removed.
        finishRemoteAnimation("animateOpenApp");

        this.animationCanceled = false;
        StartedAppInfo startedAppInfo = RemoteAnimationTargetUtils.getStartedAppInfo(apps);
        if (startedAppInfo != null) {
            // Rotations 1 and 3 are the quarter turns; a started app in either is recorded through
            // setOpenAppButNotDisplayChanged(true).
            int rotation = startedAppInfo.activityRotation;
            if (rotation == 1 || rotation == 3) {
                VivoLauncherHelper.INSTANCE.get(context).setOpenAppButNotDisplayChanged(true);
            }
        }

        // A close still running is ended at its default end first, so it does not overlap the new
        // open.
        if (this.isSessionRunning() && this.animationSession != null) {
            this.animationSession.endAllAnimDefault();
        }

        // The settings password activity is not animated: key interception goes off and the
        // framework is finished at once without moving the launcher to the top.
        if (apps != null && apps.length != 0 && apps[0] != null && apps[0].taskInfo != null && LauncherSpecialConstants.settingsPasswordActivity.equals(apps[0].taskInfo.baseActivity)) {
            Logger.debug(TAG, "open PASSWORD_COMP , so return");
            setInterceptKeyEventEnabled(appRecentsAnimationController, false, "open PASSWORD_COMP");
            this.notifyFrameworkFinish(result, controller, false);
            return;
        }

        // With quick open supported, the previous open session's window spring is ended before the
        // new one starts.
        if (activeAppTarget != null && activeAppTarget.windowAnim != null && Constants.SUPPORT_QUICK_OPEN_APP) {
            AnimStrategyFactory.defaultStrategy().endAnim(activeAppTarget.windowAnim);
        }

        // The motion blur setting is read here while still unread; 0 disables it and any other
        // value enables it.
        if (motionBlurSupported && motionBlurState == -100) {
            motionBlurState = Settings.System.getInt(context.getContentResolver(), "motion_blur_state", -100);
            motionBlurEnabled = false;
            if (motionBlurState != 0) {
                motionBlurEnabled = true;
            }
            Logger.warn(TAG, "animateOpenApp reacquire mMotionBlurState：" + motionBlurState);
        }

        // The icon-shape flag is decided from the item before the settings receive it.
        this.updateUseIconShapeParams(itemInfo);
        this.ensureAppTransitionAnimation().getParams().setIconScaled(this.hasScaledIcon);
        // The icon's press animation is reset before the transition starts.
        if (itemInfo != null && itemInfo.getItemIcon() != null && itemInfo.getItemIcon().getIconPressAnim() != null) {
            itemInfo.getItemIcon().getIconPressAnim().reset();
        }

        // placeholderCallback is the no-op listener, so only a real listener takes this branch.
        if (this.appLaunchListener != null && appLaunchListener != placeholderCallback) {
            Logger.info2(TAG, "animateOpenApp: run mAppLaunchCallback");
            this.appLaunchListener.onAppLaunch(apps, wallpapers, result, appRecentsAnimationController, homeContentInsets, minimizedHomeBounds);
        } else {
            Pair currentAppPair;
            RemoteAnimationTargetCompat topApp;
            RemoteAnimationTargetCompat[] openingTargets;
            SurfaceControl leash;
            // An item with a known uid keeps it: targets are wrapped plainly and getAppInfo is
            // told not to overwrite appUid. Otherwise targets are wrapped with their uids, appUid
            // starts at -1, may be filled by getAppInfo, and is copied back to the item.
            if (itemInfo != null && itemInfo.getAppUid() != -1) {
                openingTargets = RemoteAnimationTargetCompat.wrap(apps);
                currentAppPair = this.getAppInfo(openingTargets, true);
                this.appUid = itemInfo.getAppUid();
                topApp = null;
                leash = null;

                RemoteAnimationTargetCompat[] targets = openingTargets;
                int count = openingTargets.length;

                // The loop keeps the last target that is not activity type 2; its leash is the one
                // motion blur is applied to.
                for (int index = 0; index < count; ++index) {
                    RemoteAnimationTargetCompat t = targets[index];
                    if (t.activityType != 2) {
                        topApp = t;
                        leash = t.leash.getSurfaceControl();
                    }
                }
            } else {
                openingTargets = RemoteAnimationTargetCompat.wrapForAppUid(apps);
                this.appUid = -1;
                currentAppPair = this.getAppInfo(openingTargets, false);
                topApp = null;
                leash = null;
                int count = openingTargets.length;

                for (int index = 0; index < count; ++index) {
                    RemoteAnimationTargetCompat t = openingTargets[index];
                    if (t.activityType != 2) {
                        topApp = t;
                        leash = t.leash.getSurfaceControl();
                    }
                }

                if (itemInfo != null) {
                    itemInfo.setAppUid(this.appUid);
                }
            }

            // Trace label: uid, container and package, or only the uid without an item.
            StringBuilder sb = new StringBuilder();
            if (itemInfo != null) {
                sb.append(this.appUid);
                sb.append("_Con_");
                sb.append(itemInfo.getContainer());
                sb.append("_");
                sb.append(itemInfo.getPackageName());
            } else {
                sb.append(this.appUid);
            }

            Trace.traceBegin(8L, "openAppUid_" + sb);
            // The uid is resolved only when neither the item nor the opening targets supplied one.
            if (this.appUid == -1) {
                // getAppUid may still return -1 here, which leaves the uid unresolved for the
                // boost below.
                this.appUid = this.getAppUid(itemInfo, currentAppPair);
            }

            Logger.debug(TAG, "animateOpenApp requireForAppStartTransition mAppUid:" + this.appUid + ",appUid:" + (itemInfo != null ? itemInfo.getAppUid() : "null"));
            Trace.traceEnd(8L);

            this.appLaunching = true;
            // Requests a 700 ms launch boost for the app's uid.
            PerformanceManager.getInstance().requireLaunchBoost(CENTER_APP_OPEN_ENHANCE_TIMEOUT, this.appUid, false);

            Trace.traceBegin(8L, "openApp_widget");
            Launcher launcherInstance = Launcher.getInstance();
            if (launcherInstance != null) {
                Workspace workspace = launcherInstance.getWorkspace();
                if (workspace != null) {
                    workspace.getPresenter().onExtras(40, null);
                }
            }

            Trace.traceEnd(8L);
            View widgetView = VivoAnimationUtils.getInstance().getClickWidgetView();
            Logger.debug(TAG, "animateOpenApp widgetView: " + widgetView);
            this.appLaunching = true;
            // The top app's launch cookie is passed to updateInfo with the package, class and
            // clone flag; without a pair no lookup is made and isItemInfoExist stays false.
            long launchCookieId = IconControllerUtils.getLaunchCookieItemId(topApp);
            boolean isItemInfoExist = false;
            if (currentAppPair != null) {
                isItemInfoExist = this.getIconController().updateInfo(((String[]) currentAppPair.first)[0], ((String[]) currentAppPair.first)[1], (Boolean) currentAppPair.second, true, launchCookieId, false, needSquareAnim);
            }

            RemoteAnimationTargetCompat[] appCompats = openingTargets;
            RemoteAnimationTargetCompat[] wallCompats = RemoteAnimationTargetCompat.wrap(wallpapers);
            // Bounds and rotation of the opening window; see getRotatedBounds.
            Pair rotatedRectInfo = this.getRotatedBounds(appCompats);
            int rotation = (Integer) rotatedRectInfo.second;
            RemoteAnimationTargetSet targetSet = new RemoteAnimationTargetSet(appCompats, 0);
            this.traverseLauncherChildren("animateOpenApp");
            // isExcludedApp marks the one package and activities that take their own enter
            // animation.
            boolean isXspaceEnterAnim = this.isExcludedApp(currentAppPair);
            // Hardware layers leave the current screen now; updateChildrenLayers raises them again
            // when the animation starts.
            this.forceDisableChildrenLayers();

            RectFSpringAnim appAnim = null;
            DragLayerSpringAnim desktopAnim = null;
            RectF endRect = null;
            RectF startRect = this.getIconController().getOriginalIconBounds();
            // Choice order, first match wins: the excluded app while its own launcher is not
            // running; a skip decision, which plays no animation and returns; multi-window, which
            // grows from the centre; the right-side slide; the icon path when a start rectangle
            // exists with a widget view, the excluded app or a matched item whose container is
            // above -2000; otherwise the centre animation.
            if (isXspaceEnterAnim && !XSpaceManager.getInstance().isFenvaTecRunning()) {
                XSpaceTransitionAnimation xSpaceAnimation = new XSpaceTransitionAnimation();
                appAnim = xSpaceAnimation.getXSpaceEnterAnimation(appCompats, targetSet, rotatedRectInfo, result, controller);
            } else if (this.ensureAppTransitionAnimation().shouldSkipAnimation(currentAppPair)) {
                // Skipped opens end here: the none animation is handed over, the leash flag
                // cleared, key interception turned off and onCancelRunnable run.
                this.playOpenAnimationNone(appCompats, result, controller);
                this.appLaunching = false;
                AppTransitionAnimInfo.setLeashIsValid(false);
                setInterceptKeyEventEnabled(appRecentsAnimationController, false, "animateOpenApp noneAnimation");
                if (this.onCancelRunnable != null) {
                    this.onCancelRunnable.run();
                }

                return;
            } else if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindowMode()) {
                appAnim = this.ensureAppTransitionAnimation().createCenterAppAnimation(true, appCompats, targetSet, rotatedRectInfo, appRecentsAnimationController);
                // The desktop spring joins only outside all-apps and with launch style 1.
                if (!Launcher.getInstance().isAllAppsState() && LauncherEnvironmentManager.getInstance().getAnimConfig().getLaunchAnimStyle() == 1) {
                    desktopAnim = this.ensureAppTransitionAnimation().createDragLayerSpringAnim(true);
                }
            } else if (this.needRunRightSideAnimation(currentAppPair)) {
                Logger.debug(TAG, "startAppOpenAnimationFromRightSlide");
                appAnim = this.ensureAppTransitionAnimation().createRightSlideAnim(true, appCompats, targetSet, rotatedRectInfo, appRecentsAnimationController);
                // The right-side slide adds the desktop spring with launch style 1, when the
                // workspace is not translated or translated wallpaper animation is enabled.
                if (LauncherEnvironmentManager.getInstance().getAnimConfig().getLaunchAnimStyle() == 1 && Launcher.getInstance() != null && (!Launcher.getInstance().isWorkspaceTranslated() || Launcher.getInstance().isWorkspaceTranslated() && LauncherEnvironmentManager.getInstance().isTranslatedWallpaperAnimEnabled())) {
                    Logger.debug(TAG, "really startAppOpenAnimationFromRightSlide");
                    desktopAnim = this.ensureAppTransitionAnimation().createDragLayerSpringAnim(true);
                }
            } else if (startRect != null && (widgetView != null || isXspaceEnterAnim || itemInfo != null && itemInfo.getContainer() > -2000L && this.appLaunchListener != placeholderCallback && isItemInfoExist)) {
                RectF startRect2 = new RectF(startRect);
                // getIconBounds may overwrite startRect itself, so its values are copied first;
                // the result becomes the session's saved rectangle.
                endRect = this.getIconBounds(itemInfo, startRect);
                this.allAppsIconFinalLocation = new RectF(startRect2.left, startRect2.top, startRect2.right, startRect2.bottom);
                // While the launcher is busy, the all-apps list scrolls so the clicked icon is in
                // full view, and allAppsIconFinalLocation records where it ends up.
                if (VivoAnimationUtils.getInstance().isLauncherBusy()) {
                    DrawerContainerView drawerContainerView = Launcher.getInstance().getDrawerContainer();
                    float iconHeight = startRect2.height();
                    RecyclerView allAppView = null;
                    if (drawerContainerView != null && drawerContainerView.getAppContainerView() != null) {
                        allAppView = drawerContainerView.getAppContainerView().getRecyclerView();
                    }

                    Rect allAppRect = new Rect();
                    if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null && allAppView != null) {
                        Launcher.getInstance().getDragLayer().getDescendantRectRelativeToSelf(allAppView, allAppRect);
                    }

                    // Scroll the list so the clicked icon is fully visible before the window grows from it.
                    if (startRect2.bottom - (float) allAppRect.top < iconHeight) {
                        Logger.debug(TAG, "Click icon's top half is not shows");
                        // Example: icon height 150, list top 300, icon bottom 400, so only 100 px
                        // show: scrollY = -(150 − 100) = -50, the final location moves down by 50
                        // and the list scrolls by -50.
                        this.allAppsScrollY = -(iconHeight - (startRect2.bottom - (float) allAppRect.top));
                        this.allAppsIconFinalLocation.top -= this.allAppsScrollY;
                        this.allAppsIconFinalLocation.bottom -= this.allAppsScrollY;
                    } else if ((float) allAppRect.bottom - startRect2.top < iconHeight) {
                        Logger.debug(TAG, "Click icon's bottom half is not shows");
                        // Example: list bottom 2000, icon top 1900, height 150: scrollY = 150 −
                        // 100 = 50, so the final location moves up by 50.
                        this.allAppsScrollY = iconHeight - ((float) allAppRect.bottom - startRect2.top);
                        this.allAppsIconFinalLocation.top -= this.allAppsScrollY;
                        this.allAppsIconFinalLocation.bottom -= this.allAppsScrollY;
                    } else {
                        // A fully visible icon needs no scroll and no final location.
                        this.allAppsScrollY = 0.0F;
                        this.allAppsIconFinalLocation = null;
                    }

                    if (this.allAppsScrollY != 0.0F && this.allAppsIconFinalLocation != null && allAppView != null) {
                        allAppView.smoothScrollBy(0, (int) this.allAppsScrollY, new LinearInterpolator(), 300);
                    }

                    Logger.debug(TAG, "mAllAppsScrollY=" + this.allAppsScrollY + " mAllAppsIconFinalLocation=" + this.allAppsIconFinalLocation + " iconLocation=" + startRect2);
                }

                if (isXspaceEnterAnim) {
                    if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null) {
                        // The excluded app starts from the hotseat's rectangle for it instead of
                        // the icon's.
                        startRect.set(Launcher.getInstance().getHotseat().getXSpaceIconRect());
                    }

                    this.xSpaceOpenAnimation = new XSpaceTransitionAnimation();
                    appAnim = this.xSpaceOpenAnimation.getXSpaceMaximizeAnimation(scale, startRect, appCompats, targetSet, rotatedRectInfo, result, controller, homeContentInsets, minimizedHomeBounds, needSquareAnim);
                } else {
                    appAnim = this.createWindowAnimationAppOpening(itemInfo, result, controller, needSquareAnim, appCompats, wallCompats, rotatedRectInfo, rotation, targetSet, startRect, leash);
                    // The desktop spring joins the icon path only when the launcher is not busy
                    // and the launch style is 1.
                    if (!VivoAnimationUtils.getInstance().isLauncherBusy() && LauncherEnvironmentManager.getInstance().getAnimConfig().getLaunchAnimStyle() == 1) {
                        desktopAnim = this.ensureAppTransitionAnimation().createDragLayerSpringAnim(true);
                    }
                }

                if (appAnim != null) {
                    appAnim.setIsOpenApp(true);
                }

                // The opened app is no longer a new app to snap to on return.
                if (currentAppPair != null && currentAppPair.first != null) {
                    NewAppTracker.getInstance().removeNewApp(((String[]) currentAppPair.first)[0]);
                }
            } else {
                // Centre fallback; the log records why the icon path was not taken.
                Logger.warn(TAG, "centerAppAnimation startRect:" + startRect + " isItemInfoExist:" + isItemInfoExist + " itemInfo:" + itemInfo);
                appAnim = this.ensureAppTransitionAnimation().createCenterAppAnimation(true, appCompats, targetSet, rotatedRectInfo, appRecentsAnimationController);
                // Outside all-apps and with a real listener, launch style 1 adds the desktop
                // spring; otherwise an item icon that is not a morph icon gets its top drawable
                // set to the icon size with a colour-0 SRC_ATOP filter.
                if (Launcher.getInstance() != null && !Launcher.getInstance().isAllAppsState() && this.appLaunchListener != placeholderCallback) {
                    if (LauncherEnvironmentManager.getInstance().getAnimConfig().getLaunchAnimStyle() == 1) {
                        desktopAnim = this.ensureAppTransitionAnimation().createDragLayerSpringAnim(true);
                    }
                } else if (v instanceof ItemIcon && !(v instanceof MorphItemIcon)) {
                    Drawable[] compoundDrawables = ((ItemIcon) v).getCompoundDrawables();
                    Drawable iconDrawable = compoundDrawables[1];
                    float iconSize = LauncherEnvironmentManager.getInstance().getIconSize();
                    if (iconDrawable != null) {
                        iconDrawable.setBounds(0, 0, (int) iconSize, (int) iconSize);
                        iconDrawable.setColorFilter(new PorterDuffColorFilter(0, PorterDuff.Mode.SRC_ATOP));
                        iconDrawable.invalidateSelf();
                    }
                }
            }

            // No window animation, as from a failed build, ends the method without a session.
            if (appAnim == null) {
                return;
            }

            this.isFinishing = false;
            // The scroll position comes from the workspace, or from the custom layout's pager when
            // it has one, which then wins.
            if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) {
                // onScrollOffsetChanged offsets the window from this scroll, read as lastScrollPos.
                this.lastScrollPos = this.workspaceScrollX = Launcher.getInstance().getWorkspace().getScrollX();
                if (Launcher.getInstance().getCustomLayoutContainer2() != null) {
                    LauncherPanel launcherPanel = Launcher.getInstance().getCustomLayoutContainer2();
                    if (launcherPanel != null && launcherPanel.getPagedView() != null) {
                        this.lastScrollPos = this.workspaceScrollX = launcherPanel.getPagedView().getScrollX();
                    }
                }
            }

            // A new session replaces the previous open session; the listeners below capture
            // openTarget, so a later launch does not redirect them.
            this.activeAppTarget = new BlurAnimController();
            BlurAnimController openTarget = this.activeAppTarget;

            Consumer<RectFSpringAnim> startConsumer = anim -> onOpenAppAnimStart(itemInfo, controller, anim);
            Consumer<RectFSpringAnim> endConsumer = new SpringAnimConsumer(this, itemInfo, targetSet, openTarget, wallCompats, result, controller, currentAppPair);

            {
                // The frame callback finishes the framework result through handleFinishResult, the
                // path onLeashAlarm uses.
                this.activeAppTarget.frameCallback = finishResult -> {
                    handleFinishResult(result, controller, finishResult);
                };
            }

            RectFSpringAnim finalAppAnim = appAnim;
            // Start runs the start consumer on the animator's thread; end is handed to
            // runningInMainLooper. Cancel and repeat do nothing.
            Animator.AnimatorListener openListener = new Animator.AnimatorListener() {
                public static void runConsumer(Consumer<RectFSpringAnim> consumer, RectFSpringAnim anim) {
                    consumer.accept(anim);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    startConsumer.accept(finalAppAnim);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    VivoAsyncAnimBoostUtils.runningInMainLooper(() -> {
                        runConsumer(endConsumer, finalAppAnim);
                    });
                }

            };
            appAnim.addAnimatorListener(openListener);

            VivoAnimationUtils.setBackpressureComposition(true, "animateOpenApp start");
            // Blur needs dynamic blur support, shouldRunBlur and a non-excluded app, and is
            // dropped for packages isDynamicBlurApp lists.
            boolean needDynamicBlur = LauncherEnvironmentManager.getInstance().getAnimConfig().isDynamicBlurSupported() && shouldRunBlur() && !isXspaceEnterAnim;
            String appPkg = "";
            boolean isNoBlur = false;
            if (currentAppPair != null) {
                appPkg = ((String[]) currentAppPair.first)[0];
                isNoBlur = VivoAnimationUtils.getInstance().isDynamicBlurApp(appPkg);
            }

            boolean runBlurAnim = needDynamicBlur && !isNoBlur;
            Logger.info2(TAG, "animateOpenApp needBlurViewAnim:" + needDynamicBlur + ", isInNoBlurAnimList:" + isNoBlur + ",appPackageName:" + appPkg);
            TransitionBlurView blurView = null;
            VivoSpringAnimation blurAnim = null;
            if (runBlurAnim) {
                if (Launcher.getInstance() != null) {
                    blurView = Launcher.getInstance().getTransitionBlurView();
                }

                // The blur spring's end listener is stored in blurEndListener; animating is
                // cleared whenever blur runs.
                VivoSpringAnimation blurStart = this.ensureAppTransitionAnimation().animateAppOpenBlur(blurView);
                if (blurStart != null) {
                    this.blurEndListener = new OpenBlurEndListener(this, blurView, openTarget, blurStart, targetSet, wallCompats, result, appRecentsAnimationController);
                    blurStart.addEndListener(blurEndListener);
                }

                blurAnim = blurStart;
                this.blurSpringAnim = blurStart;
                this.animating = false;
            }

            // Checked after shouldRunBlur, which refuses blur for the placeholder; the placeholder
            // is then cleared to null.
            if (this.appLaunchListener == placeholderCallback) {
                this.appLaunchListener = null;
            }

            VivoSpringAnimation wallpaperAnim = null;
            VivoSpringAnimation realStatusBarAnim = null;
            VivoSpringAnimation fakeStatusBarAnim = null;
            VivoSpringAnimation realNavBarAnim = null;
            VivoSpringAnimation fakeNavBarAnim = null;
            // The excluded app gets no wallpaper or bar springs.
            if (!isXspaceEnterAnim) {
                RemoteTargetSelector helper = new RemoteTargetSelector(wallCompats);
                // The wallpaper spring runs with no user folder open, and for a translated
                // workspace only when translated wallpaper animation is enabled or there is no
                // custom layout; needCreateSpringAnim picks the plain spring or the blur-linked
                // one.
                if (Launcher.getInstance() != null && !Launcher.getInstance().isUserFolderOpen() && (!Launcher.getInstance().isWorkspaceTranslated() || Launcher.getInstance().getCustomLayoutContainer() == null || LauncherEnvironmentManager.getInstance().isTranslatedWallpaperAnimEnabled())) {
                    Logger.debug(TAG, "open supportWallpaperTargetAnim ");
                    if (this.needCreateSpringAnim(blurAnim, needDynamicBlur)) {
                        wallpaperAnim = this.ensureAppTransitionAnimation().animateWallpaper(true, helper.getOpeningTarget());
                    } else {
                        wallpaperAnim = this.ensureAppTransitionAnimation().animateAppOpenWallpaper(blurView);
                    }
                }

                // When the wallpaper spring ends and the blur spring is absent or stopped, the
                // blur view is hidden on the main executor; then, if isOtherAnimFinishedIfReady
                // returns true, the open finishes.
                if (wallpaperAnim != null) {
                    VivoSpringAnimation finalBlurAnim = blurAnim;
                    TransitionBlurView finalBlurView = blurView;
                    VivoSpringAnimation finalWallpaperAnim = wallpaperAnim;
                    wallpaperAnim.addEndListener(this.closeAppEndListener = new VivoDynamicAnimation.OnAnimationEndListener() {
                        public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                            // A newer launch replaced this listener; ignore the stale callback.
                            if (getCloseAppEndListener(LauncherTransitionController.this) != this) {
                                Logger.info2(LauncherTransitionController.TAG, "open wallpaper anim end, expired.");
                            } else {
                                Logger.info2(LauncherTransitionController.TAG, "open wallpaper anim end, finalBlurAnim:" + finalBlurAnim);
                                if (finalBlurAnim != null) {
                                    Logger.info2(LauncherTransitionController.TAG, "open wallpaper anim end, finalBlurAnim isRunning:" + finalBlurAnim.isRunning());
                                }

                                if (finalBlurAnim == null || finalBlurAnim != null && !finalBlurAnim.isRunning()) {
                                    if (finalBlurView != null) {
                                        Executors.MAIN_EXECUTOR.execute(new Runnable() {
                                            public void run() {
                                                if (finalBlurView != null) {
                                                    finalBlurView.hide(1);
                                                }

                                            }
                                        });
                                    }
                                }

                                if (openTarget != null && openTarget.isOtherAnimFinishedIfReady(null, finalWallpaperAnim, "animateOpenApp wallpaper end")) {
                                    startOpenWindowAnim(LauncherTransitionController.this, openTarget, targetSet, wallCompats, result, controller, !isTransitionRunning(), "animateOpenApp wallpaper end");
                                }

                            }
                        }
                    });
                }

                this.alphaSpring = wallpaperAnim;
                // Bar springs take targets from the wallpaper selector: closing for the real
                // status bar, changing for the fake one, wallpaper-opening for the real navigation
                // bar and wallpaper-closing for the fake one. Each listener only logs when stale
                // and otherwise finishes the open once isOtherAnimFinishedIfReady returns true.
                VivoSpringAnimation realStatusBarAlphaSpring = this.ensureAppTransitionAnimation().animateAppOpenRealStatusBar(helper.getClosingTarget(), result, controller);
                if (realStatusBarAlphaSpring != null) {
                    realStatusBarAlphaSpring.addEndListener(this.animEndListener = new VivoDynamicAnimation.OnAnimationEndListener() {
                        public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                            if (getReverseEndListener(LauncherTransitionController.this) != this) {
                                Logger.info2(LauncherTransitionController.TAG, "open real status bar anim end, expired.");
                            } else {
                                Logger.info2(LauncherTransitionController.TAG, "open real status bar anim end.");
                                if (openTarget != null && openTarget.isOtherAnimFinishedIfReady(null, realStatusBarAlphaSpring, "animateOpenApp realStatusBarAnim end")) {
                                    startOpenWindowAnim(LauncherTransitionController.this, openTarget, targetSet, wallCompats, result, controller, !isTransitionRunning(), "animateOpenApp realStatusBarAnim end");
                                }

                            }
                        }
                    });
                }

                VivoSpringAnimation fakeAlphaSpring = this.ensureAppTransitionAnimation().animateAppOpenFakeStatusBar(helper.getChangingTarget(), result, controller);
                if (fakeAlphaSpring != null) {
                    fakeAlphaSpring.addEndListener(this.fakeStatusBarEndListener = new VivoDynamicAnimation.OnAnimationEndListener() {
                        public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                            if (LauncherTransitionController.this.fakeStatusBarEndListener != this) {
                                Logger.info2(LauncherTransitionController.TAG, "open fake status bar anim end, expired.");
                            } else {
                                Logger.info2(LauncherTransitionController.TAG, "open fake status bar anim end.");
                                if (openTarget != null && openTarget.isOtherAnimFinishedIfReady(null, fakeAlphaSpring, "animateOpenApp fakeStatusBarAnim end")) {
                                    startOpenWindowAnim(LauncherTransitionController.this, openTarget, targetSet, wallCompats, result, controller, !isTransitionRunning(), "animateOpenApp fakeStatusBarAnim end");
                                }

                            }
                        }
                    });
                }

                VivoSpringAnimation realNavBarAlphaSpring = this.ensureAppTransitionAnimation().animateAppOpenRealNavBar(helper.getWallpaperOpeningTarget(), result, controller);
                if (realNavBarAlphaSpring != null) {
                    realNavBarAlphaSpring.addEndListener(this.animationEndListener = new VivoDynamicAnimation.OnAnimationEndListener() {
                        public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                            if (animationEndListenerOf(LauncherTransitionController.this) != this) {
                                Logger.info2(LauncherTransitionController.TAG, "open real nav bar anim end, expired.");
                            } else {
                                Logger.info2(LauncherTransitionController.TAG, "open real nav bar anim end.");
                                if (openTarget != null && openTarget.isOtherAnimFinishedIfReady(null, realNavBarAlphaSpring, "animateOpenApp realNavBarAnim end")) {
                                    startOpenWindowAnim(LauncherTransitionController.this, openTarget, targetSet, wallCompats, result, controller, !isTransitionRunning(), "animateOpenApp realNavBarAnim end");
                                }

                            }
                        }
                    });
                }

                VivoSpringAnimation fakeNavBarAlphaSpring = this.ensureAppTransitionAnimation().animateAppOpenFakeNavBar(helper.getWallpaperClosingTarget(), result, controller);
                if (fakeNavBarAlphaSpring != null) {
                    fakeNavBarAlphaSpring.addEndListener(this.fakeNavBarEndListener = new VivoDynamicAnimation.OnAnimationEndListener() {
                        public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                            if (LauncherTransitionController.this.fakeNavBarEndListener != this) {
                                Logger.info2(LauncherTransitionController.TAG, "open fake nav bar anim end, expired.");
                            } else {
                                Logger.info2(LauncherTransitionController.TAG, "open fake nav bar anim end.");
                                if (openTarget != null && openTarget.isOtherAnimFinishedIfReady(null, fakeNavBarAlphaSpring, "animateOpenApp fakeNavBarAnim end")) {
                                    startOpenWindowAnim(LauncherTransitionController.this, openTarget, targetSet, wallCompats, result, controller, !isTransitionRunning(), "animateOpenApp fakeNavBarAnim end");
                                }

                            }
                        }
                    });
                }

                realStatusBarAnim = realStatusBarAlphaSpring;
                fakeStatusBarAnim = fakeAlphaSpring;
                realNavBarAnim = realNavBarAlphaSpring;
                fakeNavBarAnim = fakeNavBarAlphaSpring;
            }

            // Stored before the launch info below, so scroll callbacks can shift it from now on.
            this.appOpenAnimation = appAnim;


            // needHideAnim releases the close info the launcher helper holds.
            if (needHideAnim) {
                VivoLauncherHelper.INSTANCE.get(context).releaseAppCloseInfo();
            }

            this.appLaunchAnimHasBreak = false;
            // Launch info for the launcher helper: the window, desktop, wallpaper, blur and bar
            // springs plus the raw targets and bounds. When recents takes over, its action marks
            // the leash valid and the animation ready.
            AppTransitionAnimInfo data = new AppTransitionAnimInfo();
            data.appWindowAnim = appAnim;
            data.apps = apps;
            data.wallpapers = wallpapers;
            data.controller = controller;
            data.homeContentInsets = homeContentInsets;
            data.minimizedHomeBounds = minimizedHomeBounds;
            data.launcherScaleXAnim = desktopAnim == null ? null : desktopAnim.getScaleXAnim();
            data.launcherScaleYAnim = desktopAnim == null ? null : desktopAnim.getScaleYAnim();
            data.launcherAlphaAnim = desktopAnim == null ? null : desktopAnim.getAlphaAnim();
            data.wallpaperScaleAnim = wallpaperAnim;
            data.dynamicBlurClarityAnim = blurAnim;
            data.realStatusBarAlphaAnim = realStatusBarAnim;
            data.fakeStatusBarAlphaAnim = fakeStatusBarAnim;
            data.realGestureBarAlphaAnim = realNavBarAnim;
            data.fakeGestureBarAlphaAnim = fakeNavBarAnim;
            data.onRecentsAnimTakeOverAction = () -> {
                Logger.info2(TAG, "onRecentsAnimTakeOverAction run");
                setLeashValid(this, true);
                setAnimationReady(this, true);
            };

            VivoLauncherHelper.INSTANCE.get(context).setAppLaunchInfo(data);
            // If the window ends while the leash is not valid, every animation in the launch info
            // ends with it.
            appAnim.addAnimatorListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!isLeashValid(LauncherTransitionController.this)) {
                        data.endAllAnim();
                    }

                }
            });
            // An animation not already running is started through the default strategy with its
            // start, end and report runnables; a running one is left as it is.
            if (!appAnim.isRunning()) {
                Runnable startRunnable = () -> {
                    runWithStartState(finalAppAnim, startConsumer);
                };

                AnimParcel parcel;
                parcel = new AnimParcel<>(appAnim, getIconController(), appCompats, 4, startRunnable, () -> runEndStateOnMain(finalAppAnim, endConsumer), () -> reportAndHideOrigin(finalAppAnim), null, true, iconController.isCanShowNotification(), needHideAnim);
                VCodeDataReport.getInstance(context).recordRemoteWindowAnimStart();
                AnimStrategyFactory.defaultStrategy().startAnimation(parcel);
            }

            // The session keeps the callbacks and controller that reverseOpenAnim and
            // restoreOpenAnim reuse, and the icon end rectangle.
            this.activeAppTarget.startCallback = startConsumer;
            this.activeAppTarget.endCallback = endConsumer;
            this.activeAppTarget.savedRect = endRect;
            this.activeAppTarget.recentsController = controller;
            // windowAnim prefers the settings' open animation when one exists.
            AppTransitionController settings = this.animationSettings;
            if (settings != null && settings.getOpenAnim() != null) {
                this.activeAppTarget.windowAnim = this.animationSettings.getOpenAnim();
            } else {
                this.activeAppTarget.windowAnim = appAnim;
            }

            this.activeAppTarget.animListener = openListener;
            this.activeAppTarget.setOpenWindow(true);
            // Start values of the desktop, wallpaper, blur and bar springs are stored beside each
            // spring; reverseAnimReady is set once all are in place.
            if (desktopAnim != null) {
                this.activeAppTarget.dragLayerScaleXAnim = desktopAnim.getScaleXAnim();
                this.activeAppTarget.dragLayerScaleYAnim = desktopAnim.getScaleYAnim();
                this.activeAppTarget.dragLayerAlphaAnim = desktopAnim.getAlphaAnim();
                this.activeAppTarget.dragLayerScaleXValue = desktopAnim.getStartScaleX();
                this.activeAppTarget.dragLayerScaleYValue = desktopAnim.getStartScaleY();
                this.activeAppTarget.dragLayerAlphaValue = desktopAnim.getStartAlpha();
            }

            this.activeAppTarget.wallpaperScaleAnim = wallpaperAnim;
            this.activeAppTarget.wallpaperScaleValue = this.ensureAppTransitionAnimation().getWallpaperStartScale();
            this.activeAppTarget.dynamicBlurAnim = blurAnim;
            this.activeAppTarget.dynamicBlurValue = this.ensureAppTransitionAnimation().getBlurStartClarity();
            this.activeAppTarget.realStatusBarAlphaAnim = realStatusBarAnim;
            this.activeAppTarget.realStatusBarAlphaValue = this.ensureAppTransitionAnimation().getRealStatusBarStartAlpha();
            this.activeAppTarget.fakeStatusBarAlphaAnim = fakeStatusBarAnim;
            this.activeAppTarget.fakeStatusBarAlphaValue = this.ensureAppTransitionAnimation().getFakeStatusBarStartAlpha();
            this.activeAppTarget.realNavBarAlphaAnim = realNavBarAnim;
            this.activeAppTarget.realNavBarAlphaValue = this.ensureAppTransitionAnimation().getRealStatusBarStartAlpha();
            this.activeAppTarget.fakeNavBarAlphaAnim = fakeNavBarAnim;
            this.activeAppTarget.fakeNavBarAlphaValue = this.ensureAppTransitionAnimation().getFakeNavBarStartAlpha();
            this.activeAppTarget.reverseAnimReady = true;
        }
    }

    /**
     * Same test as isCloseAnimRunning: a close session exists and is unfinished.
     */
    public boolean isSessionRunning() {
        BlurAnimController session = this.animationSession;
        return session != null && !session.isAllAnimFinished();
    }

    /**
     * Touches caught by the recents input consumer during an open. Returns true without
     * dispatching while the overview panel is visible. Where landscape is supported, a touch is
     * mapped from landscape to portrait coordinates when the launcher's orientation matches the
     * display rotation, then dispatched to the root view; otherwise, and for non-touch events,
     * false is returned.
     */
    public final boolean onInputConsumerEvent(InputEvent ev) {
        Logger.info2(TAG, "onInputConsumerEvent: ev=" + ev);
        if (ev instanceof MotionEvent) {
            if (Launcher.getInstance() != null && Launcher.getInstance().getRootView() != null) {
                View rootView = Launcher.getInstance().getRootView();
                View overviewPanel = Launcher.getInstance().getOverviewPanel();
                if (overviewPanel != null && Launcher.getInstance().getOverviewPanel().getVisibility() == View.VISIBLE) {
                    return true;
                }

                MotionEvent event = (MotionEvent) ev;
                // Actions 0, 1 and 3 are down, up and cancel; only those are logged.
                boolean needLog = event.getAction() == 0 || event.getAction() == 1 || event.getAction() == 3;
                if (LauncherUtilities.FeatureSupport.isLandscapeSupported()) {
                    int rotation = VivoDisplayHelper.get(this.context).getDisplayRotaion();
                    boolean match = Launcher.getInstance().isOrientationMatch(rotation);
                    if (needLog && match) {
                        LogUtils.d(TAG, "before dispatchTouchEvent - ev: " + ev + ", rotation:" + rotation);
                    }

                    if (match) {
                        OrientationHandler.transformMotionEventFromL2P(event, rotation, rootView.getWidth(), rootView.getHeight());
                    }

                    if (needLog) {
                        LogUtils.d(TAG, "after dispatchTouchEvent - ev: " + ev);
                    }

                    boolean result = rootView.dispatchTouchEvent(event);
                    Logger.debug(TAG, "onInputConsumerEvent dispatchTouchEvent to launcher result:" + result);
                    return result;
                }

                return false;
            }
        }

        return false;
    }

    public static RemoteTransitionBuilder pendingRecord;
    public static RemoteTransitionBuilder lastRecord;
    public static RemoteTransitionBuilder savedRecord;
    public static RemoteTransitionBuilder cachedRecord;
    public boolean appOpenAnimationRunning = false;

    public boolean pendingOpen = false;
    public boolean pendingClose = false;
    public Runnable onCancelAction;
    public boolean iconAnimPending = false;
    public boolean wallpaperAnimPending = false;
    public boolean closeDeferred = false;
    public boolean appOpenPending = false;
    /**
     * False from the start of animateToHome until it is skipped or finds no window animation.
     */
    public boolean closeAnimIdle = true;
    public boolean closeHandled = false;
    public float animScale = 1.0F;
    public XSpaceTransitionAnimation animHelper;

    /**
     * 动画到Home
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public final void animateToHome(float finalAlpha, RemoteAnimationTargetCompat[] targetsClosed,
                               RemoteAnimationTargetCompat[] targetsOpened,
                               RemoteAnimationTargetCompat[] wallpaperTargets,
                               LauncherAnimationRunner.AnimationResult animCallback) {
        // Entry for an app closing to home, called with the close runner's apps, wallpapers and
        // non-app targets in that order, so targetsOpened holds the wallpapers and
        // wallpaperTargets the non-app targets. It ends a running open, resolves the app, plays no
        // animation when skipped, picks the window animation, starts it through the default
        // strategy, adds wallpaper, blur and bar springs, and stores them in a new
        // animationSession.
        closeAnimIdle = false;
        Logger.d(TAG, "animateToHome---------start---------------"
                + "mAppOpenAnimationRunning:" + appOpenAnimationRunning + ", mAppOpenAnimation:" + appOpenAnimation);
        appOpenPending = false;

        closeHandled = false;

        Trace.traceBegin(8L, "appToHome_widget");
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            // The workspace snaps to the page of a newly installed app before the icon is located.
            NewAppTracker.getInstance().snapToNewAppPage();
            Workspace workspace = launcher.getWorkspace();
            if (workspace != null) {
                workspace.getPresenter().onExtras(40, null);
            }
        }
        Trace.traceEnd(8L);

        // An open still running is ended first so the close starts from a settled window.
        if (activeAppTarget != null && !activeAppTarget.isAllAnimFinished()) {
            Logger.d(TAG, "animateToHome finish open app animation");
            activeAppTarget.endAllAnimDefault();
        }

        Pair<String[], Boolean> appInfo = getAppInfo(targetsClosed, false);

        Trace.traceBegin(8L,"appToHomeUid_" + appUid);
        // The uid is looked up only when neither getAppInfo nor an earlier open set it.
        if(appUid == -1){
            appUid = getAppUid(null, appInfo);
        }
        Logger.d(TAG, "animateToHome requireForAppStartTransition mAppUid:" + appUid);
        Trace.traceEnd(8L);

        RemoteAnimationTargetCompat targetCompat = null;
        SurfaceControl clientLeash = null;
        // The last non-home closing target gives the leash used for motion blur and the launch
        // cookie.
        for (RemoteAnimationTargetCompat target : targetsClosed) {
            if (target.activityType != 2) {
                targetCompat = target;
                clientLeash = targetCompat.leash.getSurfaceControl();
            }
        }

        // 1000 ms launch boost for the closing app's uid.
        PerformanceManager.getInstance().requireLaunchBoost(1000, appUid,true);

        setPaused(true);
        long instanceId = IconControllerUtils.getLaunchCookieItemId(targetCompat);

        // isCorrectInfo is false without a pair; otherwise updateInfo matches the icon to the
        // package, class, clone flag and cookie.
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
        // A skip decision plays the none animation, marks the close idle and runs onEndAction,
        // with no session created.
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
        // Choice order: multi-window centre, right-side slide, the icon path when a start
        // rectangle exists with a widget view or a matched item, then the excluded app's own
        // animation or the centre animation.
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
            // The icon path needs a widget view, or an item with order index above -2000 that is
            // not one fixed component and that updateInfo matched.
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
                // The window starts where the app is, in its own rotation; the inverse of the home
                // rotation maps its rectangle into launcher coordinates.
                RotateUtil.applyWindowToHomeRotation(inverseTransform, 0, rotationAngle);
                Matrix transformMatrix = new Matrix();
                inverseTransform.invert(transformMatrix);
                // The end radius is the icon radius times window width over icon width: 1080 / 180
                // = 6, so an icon radius of 20 gives 120. A non-finite ratio falls back to 1.
                float scaleWidthRatio = LauncherUtilities.isFiniteFloat(
                        winStartRect.width() / originRectF.width()) ?
                        winStartRect.width() / originRectF.width() : 1f;
                // Rotated apps map the start rectangle through the inverse rotation and use the
                // window height for the ratio.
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
                float proportionalRadius = getIconController().getOriginalIconRadius() * scaleWidthRatio;
                // The start radius is the screen round radius from getScrollProgress; the window
                // fades from alpha 1 to 0.
                float scrollProgress = controller.getScrollProgress();
                Logger.info(TAG, "createWindowAnimationToHome: startRect=" + rotationStartRect + " targetRect="
                        + originRectF + " startRadius=" + scrollProgress + ", endRadius:"
                        + proportionalRadius + " startAlpha=" + 1.0f + ", endAlpha:" + 0.0f);

                Matrix inverseMatrix = new Matrix();
                SyncRtSurfaceTransactionApplierCompat windowApplier =
                        ensureAppTransitionAnimation().createSurfaceApplier();
                targetSet.addDependentTransactionApplier(windowApplier);
                SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
                SurfaceControl finalClientLeash = clientLeash;
                windowAnimation = ensureAppTransitionAnimation().createWindowAnimation(
                        false, rotationStartRect, originRectF, scrollProgress,
                        proportionalRadius, 1.0f, 0.0f, new AppTransitionController.TransitionCallback() {
                            // Callbacks of the close window spring: start swaps the original icon
                            // for the floating one and feeds sizes and badge data to the helpers;
                            // each update turns motion blur on and draws one frame through
                            // updateWindowAndIcon with no recents controller; end turns motion
                            // blur off; cancel hides the floating icon.
                            @Override
                            public void onCancel() {
                                Logger.info(TAG, "close windowAnim onCancel");
                                iconControllerOf(LauncherTransitionController.this).hideFloatingIcon(4);
                            }

                            @Override
                            public void onStart() {
                                Logger.info(TAG, "close windowAnim onAnimationStart");
                                iconControllerOf(LauncherTransitionController.this).showFloatingIcon(4);
                                iconControllerOf(LauncherTransitionController.this).hideOriginalIcon();
                                iconTransitionHelperOf(LauncherTransitionController.this).updateIconType(
                                        iconControllerOf(LauncherTransitionController.this).getOriginalIconType());
                                if (rotationStartRect != null) {
                                    float closingCompWidth = rotationStartRect.width();
                                    float closingSizeHeight = rotationStartRect.height();
                                    winTransitionHelperOf(LauncherTransitionController.this).updateSizeInfo(closingCompWidth,
                                            closingSizeHeight, originRectF.width(), originRectF.height());
                                    winTransitionHelperOf(LauncherTransitionController.this).updateIconType(
                                            iconControllerOf(LauncherTransitionController.this).getOriginalIconType());
                                    iconTransitionHelperOf(LauncherTransitionController.this).updateIconType(
                                            iconControllerOf(LauncherTransitionController.this).getOriginalIconType());
                                    iconTransitionHelperOf(LauncherTransitionController.this).updateSizeInfo(
                                            closingCompWidth, closingSizeHeight, originRectF.width(), originRectF.height(),
                                            iconControllerOf(LauncherTransitionController.this).getOriginIconRealBound());
                                    badgeTransitionHelperOf(LauncherTransitionController.this).updateNotificationBadgeInfo(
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
                                setMotionBlur(transaction, finalClientLeash, true);
                                updateWindowAndIconOf(LauncherTransitionController.this, false, progress, rectF, cornerRadius,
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
                // When the launcher is busy and progress is non-zero with bounds kept, both are
                // reset.
                boolean resetProgress = (VivoAnimationUtils.getInstance().isLauncherBusy() && progress != 0 && lastBounds != null) ? true : false;
                if (resetProgress) {
                    progress = 0F;
                    lastBounds = null;
                }
            } else {
                if (isInExcludedList) {
                    xspaceMinAnimation = closeAnimHelper = new XSpaceTransitionAnimation(); // closeAppAnimFinishReady reads xspaceMinAnimation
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
                // Without the icon path the original icon stays visible.
                getIconController().showOriginalIcon();
            }
        }
        // Same blur rule as the open path, with the device config's blur switch in its place.
        boolean needBlurViewAnim = LauncherEnvironmentManager.getInstance().getDeviceConfig().isBlurAnimEnabled()
                && shouldRunBlur() && !isInExcludedList;
        String packageName1 = "";
        boolean isInNoBlurAnimList = false;
        if(appInfo != null){
            packageName1 = appInfo.first[0];
            isInNoBlurAnimList = VivoAnimationUtils.getInstance()
                    .isDynamicBlurApp(packageName1);
        }
        boolean runBlurAnim = needBlurViewAnim && !isInNoBlurAnimList;
        Logger.info(TAG, "animateToHome needBlurViewAnim:"
                + needBlurViewAnim + ", isInNoBlurAnimList:"
                + isInNoBlurAnimList + ",appPackageName:" + packageName1);
        VivoSpringAnimation blurSpringAnimation = null;
        if (runBlurAnim) {
            // transitionBlurView is refreshed here. The blur spring's listener hides it only once
            // the close wallpaper spring has stopped, then tries to finish the close session.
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
                        if ((getPositionSpring(LauncherTransitionController.this) == null) ||
                                ((getPositionSpring(LauncherTransitionController.this) != null) &&
                                        !getPositionSpring(LauncherTransitionController.this).isRunning())) {
                            if (transitionBlurView != null) {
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

        if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) {
            // Records the scroll X of the workspace, or of the custom layout's pager when there is
            // one.
            animState = Launcher.getInstance().getWorkspace().getScrollX();

            if (Launcher.getInstance().getCustomLayoutContainer2() != null) {
                LauncherPanel customContainer2 = Launcher.getInstance().getCustomLayoutContainer2();
                if (customContainer2 != null && customContainer2.getPagedView() != null) {
                    animState = customContainer2.getPagedView().getScrollX();
                }
            }
        }

        // No window animation: the close is marked idle and nothing else starts.
        if (windowAnimation == null) {
            Logger.w(TAG, "animateToHome, windowAnim is null, return");
            closeAnimIdle = true;
            return;
        }
        RectFSpringAnim finalWindowAnimation = windowAnimation;
        ItemInfo2 finalItemInfo = itemInfo;
        // Both consumers get false from the animator listener and true from the strategy's
        // runnables; see onCloseAppAnimStart.
        Consumer<Boolean> startConsumer = (canceled1) ->
                onCloseAppAnimStart(finalWindowAnimation, finalItemInfo, canceled1);
        Consumer<Boolean> endConsumer = (canceled1) ->
                onCloseAppAnimEnd(packageName, finalWindowAnimation, targetSet,
                        targetsOpened, animCallback, launcher, canceled1);
        // Stored before start so onScrollOffsetChanged and onTranslationXChanged can find the
        // running close.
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
                VivoAsyncAnimBoostUtils.runningInMainLooper(() -> endConsumer.accept(false));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        VivoAnimationUtils.setBackpressureComposition(true, "animateToHome start");

        // build params for anim
        Runnable startAction = () -> runStartAnimation(startConsumer);
        Runnable endAction = () -> postFinishOnMain(endConsumer);
        // The close parcel has no report runnable; its start and end runnables carry the SF state
        // changes.
        AnimParcel parcel = new AnimParcel<>(
                windowAnimation, getIconController(), targetsClosed, 3,
                startAction, endAction, null, null, false, iconController.isCanShowNotification(),false);
        // 委派给策略处理
        AnimStrategyFactory.defaultStrategy().startAnimation(parcel);

        appLaunchAnimHasBreak = false;
        VivoSpringAnimation fakeNavAnim;
        VivoSpringAnimation realStatusBarAnim;
        VivoSpringAnimation realNavBarAnim;
        VivoSpringAnimation fakeStatusBarAnim;
        VivoSpringAnimation fakeNavAnim2;
        // The excluded app gets no wallpaper or bar springs. Each listener below reads
        // animationSession when it fires and finishes the close once isOtherAnimFinished returns
        // true.
        if (!isInExcludedList) {
            RemoteAnimationTargetSet finalTargetSelector2 = targetSet;
            RemoteTargetSelector targetSelector = new RemoteTargetSelector(targetsOpened);
            RemoteTargets remoteTargets = new RemoteTargets(wallpaperTargets);
            // The wallpaper spring runs with no user folder open, and with a translated workspace
            // only when translated wallpaper animation is enabled.
            if ((Launcher.getInstance() != null && !Launcher.getInstance().isUserFolderOpen())
                    && (!Launcher.getInstance().isWorkspaceTranslated()
                        || LauncherEnvironmentManager.getInstance().isTranslatedWallpaperAnimEnabled())) {
                Logger.d(TAG, "close supportWallpaperTargetAnim ");
                if (needCreateSpringAnim(blurSpringAnimation, needBlurViewAnim)) {
                    mainSpringAnim =
                            ensureAppTransitionAnimation().animateWallpaper(false, targetSelector.getOpeningTarget());
                } else {
                    mainSpringAnim =
                            ensureAppTransitionAnimation().animateAppCloseWallpaper(transitionBlurView);
                }
            }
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

            // Status bar springs take targets from the non-app targets by mode 3 and 4; the
            // navigation bar springs use the selector over targetsOpened.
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

            fakeNavAnim2 = fakeNavAnim;
        } else {
            realStatusBarAnim = null;
            realNavBarAnim = null;
            fakeStatusBarAnim = null;
            fakeNavAnim2 = null;
        }

        // 缓存结果
        appCloseAnimationReallyFinish = false;
        // The session is built after the springs start; their listeners read the field when they
        // end, so ends that come after this method returns find this session.
        animationSession = new BlurAnimController();
        animationSession.windowAnim = windowAnimation;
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
    public static InputConsumerController inputConsumerController;
    public static RemoteTransitionBuilder openAppTransition;
    public static RemoteTransitionBuilder toHomeTransition;
    public static RemoteTransitionBuilder appToTopTransition;
    public static RemoteTransitionBuilder translucentOpenTransition;
    public static RemoteTransitionBuilder translucentCloseTransition;
    public static RemoteTransitionBuilder launcherToTopTransition;
    public static RemoteTransitionBuilder vsMiniTransition;
    public static final AppLaunchListener defaultAppLaunchListener = appLaunchCallback;
    public ItemIcon launchIcon;
    public Runnable openAnimFinishRunnable;
    public boolean blurAnimEnded;
    public RemoteAnimationDefinitionCompat remoteAnimationDefinition;
    public RemoteAnimationRunnerCompat openAppRunner;
    public RemoteAnimationAdapterCompat openAppAdapter;
    public RemoteAnimationRunnerCompat closeAppRunner;
    public RemoteAnimationAdapterCompat closeAppAdapter;
    public XSpaceTransitionAnimation xspaceMaxAnimation; // mXspaceMaxAnimtion
    public XSpaceTransitionAnimation xspaceMinAnimation; // mXspaceMinAnimtion
    public boolean appOpening = false;
    public boolean launchAnimStarted = false;
    /**
     * Set by finishOpenAppAnim; endAppLaunchRecentsAnimationIfNeeded finishes the controller only
     * while it is false.
     */
    public boolean appOpenAnimFinished = false;
    public boolean appCloseAnimationReallyFinish = false;
    public boolean transitionFlag = false;
    /**
     * Set when registration fails or is refused; read through isRegisterFailed.
     */
    public boolean registerFailed = false;
    public int pendingIndex = -1;
    public boolean pendingFlag = false;

    public boolean isLaunchAnimStarted() {
        return launchAnimStarted;
    }

    /**
     * Only after a broken launch: the task that appeared is passed to the gesture processor on the
     * main thread handler.
     */
    public void notifyTaskAppeared(final RemoteAnimationTargetCompat target) {
        if (appLaunchAnimHasBreak) {
            Utilities.postAsyncCallbackNormal(TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler(),
                new Runnable() {
                    @Override
                    public void run() {
                        VivoOtherActivityGestureProcessor.get(getContext6(LauncherTransitionController.this))
                            .onTaskAppeared(new RemoteAnimationTargetCompat[] { target });
                    }
                });
        }
    }

    // Called when translationX changes
    public void onTranslationXChanged(float translationX) {
        // A positive translation ends a running open spring, or else a running close spring; zero
        // or a negative value changes nothing.
        if (translationX > 0f) {
            // Cancel springs if running
            if (appOpenAnimation != null && appOpenAnimation.isRunning()) {
                AnimStrategyFactory.defaultStrategy().endAnim(appOpenAnimation);
            } else if (appCloseAnimation != null && appCloseAnimation.isRunning()) {
                AnimStrategyFactory.defaultStrategy().endAnim(appCloseAnimation);
            }
        }
    }

    // Update animation mode according to mode setting
    public void setAnimationChoice(int choice) {
        // Benchmark mode turns any non-zero choice into 1: choice 2 becomes 1, choice 0 stays 0.
        // Without benchmark mode the choice is used as given.
        boolean isBenchMarkMode = LauncherSettingsObserver.getInstance().isBenchMarkMode();
        Logger.debug("Launcher.LauncherTransition", "animationChoosedChanged animChoosed:" + choice + " benchMarkMode:" + isBenchMarkMode);
        if (animationSettings == null) {
            animationSettings = new AppTransitionController();
        }
        int mode = (isBenchMarkMode && choice != 0) ? 1 : choice;
        animationSettings.setMode(mode);
    }

    public boolean isBreakAppLaunch() {
        return appLaunchAnimHasBreak;
    }

    // Finish open app logic
    public final void finishOpenAppAnim(
        BlurAnimController animInfo,
        RemoteAnimationTargetSet set,
        RemoteAnimationTargetCompat[] targets,
        LauncherAnimationRunner.AnimationResult result,
        IRecentsAnimationController controller,
        boolean moveLauncherToTop,
        String reason
    ) {
        // Runs its work once per session: openAnimationReallyFinished guards it, and
        // interceptOpenAnimFinish blocks it. It finishes the recents controller unless a new task
        // appeared, clears key handling and, for an unbroken launch, runs the leash callback under
        // animLock, releases set and targets and clears appOpenAnimation. Each run past the guard
        // resets the reverse, skip and opening flags and runs openAnimFinishRunnable.
        Logger.info("Launcher.LauncherTransition", "openAppAnimFinish isAppLaunchAnimHasBreak:" + isBreakAppLaunch()
                      + ", mAppOpenAnimationReallyFinish:" + animInfo.openAnimationReallyFinished
                      + ", mInterceptOpenAnimFinish:" + interceptOpenAnimFinish
                      + ",moveLauncherToTop:" + moveLauncherToTop + ", caller:" + reason);
        // The excluded app's maximize animation is dropped even when the guard stops the rest.
        xspaceMaxAnimation = null;
        if (!animInfo.openAnimationReallyFinished && !interceptOpenAnimFinish) {
            animInfo.openAnimationReallyFinished = true;
            appOpenAnimFinished = true;
            animationReady = true;
            Logger.debug("Launcher.LauncherTransition", "openAppAnimFinish  mOpenBlurAnimController" + animInfo.hashCode() + " ,isNewTaskAppear:" + animInfo.newTaskAppeared);
            if (!animInfo.newTaskAppeared) {
                notifyFrameWorkFixedEnd(controller, false);
            }
            setInterceptKeyEventHandled(false);
            if (!isBreakAppLaunch()) {
                synchronized (animLock) {
                    if (animInfo.leashStateCallback != null) {
                        int state = getLeashState();
                        Logger.debug("Launcher.LauncherTransition", "openAppAnimFinish leashState" + state);
                        animInfo.leashStateCallback.accept(state);
                    }
                }
                // The set is released on this thread, the targets on the async executor.
                set.release();
                Executors.ANIM_ASYNC_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (RemoteAnimationTargetCompat target : targets) {
                            target.release();
                        }
                    }
                });
                // A session no longer marked as opening triggers the launcher's config-change
                // timeout callback.
                if (getActiveTarget() != null && !getActiveTarget().isOpenWindow() && Launcher.getInstance() != null) {
                    Launcher.getInstance().sendConfigChangeCallbackTimeout();
                }
                Launcher launcher = Launcher.getInstance();
                if (launcher != null) {
                    Workspace workspace = launcher.getWorkspace();
                    if (workspace != null) {
                        workspace.getPresenter().onExtras(41, null);
                    }
                }
                appOpenAnimation = null;
            }
            setReverseOpenAnimRunning(false);
            VivoAnimationUtils.getInstance().setSkipAnimation(false);
            appOpening = false;
            Runnable runnable = openAnimFinishRunnable;
            if (runnable != null) {
                runnable.run();
            }
            if (!isBreakAppLaunch()) {
                VivoAnimationUtils.setBackpressureComposition(false, "animateOpenApp end");
            }
        }
    }

    // True while a close animation session is not finished
    public boolean isCloseAnimRunning() {
        return animationSession != null && !animationSession.isAllAnimFinished();
    }

    // True while an open animation target is not finished
    public boolean isOpenAnimRunning() {
        return activeAppTarget != null && !activeAppTarget.isAllAnimFinished();
    }

    // Finishes the open animation unless the XSpace max animation is still running
    public final void readyOpenAppAnimFinish(
        BlurAnimController animInfo,
        RemoteAnimationTargetSet set,
        RemoteAnimationTargetCompat[] targets,
        LauncherAnimationRunner.AnimationResult result,
        IRecentsAnimationController controller,
        boolean moveLauncherToTop,
        String reason
    ) {
        // Finishes through finishOpenAppAnim only when the excluded app's maximize animation is
        // absent or not in STATE_MAXIMIZING; during maximizing this call does not finish.
        Logger.info("Launcher.LauncherTransition", "openAppAnimFinishReady mXspaceMaxAnimtion state:" + (xspaceMaxAnimation != null ? (Object) Integer.valueOf(xspaceMaxAnimation.getState()) : "mXspaceMaxAnimtion is null "));
        if (xspaceMaxAnimation != null && xspaceMaxAnimation.getState() == XSpaceTransitionAnimation.STATE_MAXIMIZING) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (xspaceMaxAnimation == null) {
                        Logger.error("Launcher.LauncherTransition", "  mXspaceMaxAnimtion == null ,just return");
                    }
                }
            }, 0L);
        } else {
            finishOpenAppAnim(animInfo, set, targets, result, controller, moveLauncherToTop, reason);
        }
    }

    /**
     * Releases the open session and drops it, so isTransitionRunning and isOpenAnimRunning report
     * false afterwards.
     */
    public void clearActiveTarget() {
        if (activeAppTarget != null) {
            activeAppTarget.release();
            activeAppTarget = null;
        }
    }

    // Whether any open/close flow is running
    public boolean isAnyAnimRunning() {
        // True while either session exists and is unfinished.
        boolean openRunning = (activeAppTarget != null && !activeAppTarget.isAllAnimFinished());
        boolean closeRunning = (animationSession != null && !animationSession.isAllAnimFinished());
        return openRunning || closeRunning;
    }

    public void recoverFloatingViewIcon() {
        LogUtils.i("Launcher.LauncherTransition", "recoverFloatingViewIcon -------");
        getIconController().showOriginalIcon();
    }

    // Finish close app logic
    public void finishCloseAppAnim(
        RemoteAnimationTargetSet set,
        RemoteAnimationTargetCompat[] targets,
        LauncherAnimationRunner.AnimationResult result,
        IRecentsAnimationController controller,
        String reason
    ) {
        // The framework is finished through the result queue when the leash is valid, else at
        // once; the workspace gets its extras call, set and targets are released, and the session
        // and close animation cleared. Every call then resets the drawer on the main executor when
        // the launcher asked for a delayed reset, and clears that request.
        Logger.info("Launcher.LauncherTransition", "closeAppAnimFinish mAppCloseAnimationReallyFinish:" + appCloseAnimationReallyFinish
                      + ", result:" + result + ", controller:" + controller + ", caller:" + reason);
        // appCloseAnimationReallyFinish is reset when a close session is created, so only the
        // first call per close does the cleanup; the delayed drawer reset below runs on every call.
        if (!appCloseAnimationReallyFinish) {
            appCloseAnimationReallyFinish = true;
            final IRecentsAnimationController ctrl = controller;
            final LauncherAnimationRunner.AnimationResult res = result;
            Consumer<Boolean> consumer = success -> notifyFrameworkFinish(res, ctrl, success);
            // Both ways reach the Boolean overload of notifyFrameworkFinish, which posts a finish
            // that moves the launcher to the top.
            if (AppTransitionAnimInfo.sLeashIsValid) {
                RemoteAnimResultQueue.INSTANCE.get(context).enqueue(consumer);
            } else {
                consumer.accept(Boolean.FALSE);
            }
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                Workspace workspace = launcher.getWorkspace();
                if (workspace != null) {
                    workspace.getPresenter().onExtras(41, null);
                }
            }
            set.release();
            Executors.ANIM_ASYNC_EXECUTOR.execute(() -> releaseTargets(targets));
            if (Launcher.getInstance() != null) {
                Launcher.getInstance().sendConfigChangeCallbackTimeout();
            }
            animationSession = null;
            appCloseAnimation = null;
            VivoAnimationUtils.setBackpressureComposition(false, "animateToHome end");
        }
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        if (!launcher.getShouldDelayReset()) {
            return;
        }
        final DrawerContainerView drawer = launcher.getDrawerContainer();
        if (drawer == null) {
            return;
        }
        Executors.MAIN_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                drawer.resetDrawer();
            }
        });
        launcher.setShouldDelayReset(false);
    }

    public boolean isAppOpening() {
        return appOpening;
    }

    // Finishes the close animation unless the XSpace min animation is still running
    public void readyCloseAppAnimFinish(
        RemoteAnimationTargetSet set,
        RemoteAnimationTargetCompat[] targets,
        LauncherAnimationRunner.AnimationResult result,
        IRecentsAnimationController controller,
        String reason
    ) {
        // The back-to-Mirafen report is sent before the XSpace check, so it happens even when the
        // finish is deferred.
        if (DraverioHelper.isStarted()) {
            DraverioHelper.reportBackToMirafen(false);
        }
        Logger.info("Launcher.LauncherTransition", "closeAppAnimFinishReady mXspaceMinAnimtion state:" + (xspaceMinAnimation != null ? (Object) Integer.valueOf(xspaceMinAnimation.getState()) : "mXspaceMinAnimtion is null "));
        // While the excluded app's minimize animation is in STATE_MINIMIZING, this call does not
        // finish the close.
        if (xspaceMinAnimation != null && xspaceMinAnimation.getState() == XSpaceTransitionAnimation.STATE_MINIMIZING) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 0L);
        } else {
            finishCloseAppAnim(set, targets, result, controller, reason);
        }
    }

    // False while a spring blur animation is still running
    public boolean areSpringAnimsIdle() {
        // Only on blur-capable devices using the spring blur: false while the close wallpaper
        // spring or the blur spring runs. Elsewhere it is always true.
        if (LauncherEnvironmentManager.getInstance().getConfig().isBlurAnimSupported() && useSpringBlur()) {
            VivoDynamicAnimation animation = mainSpringAnim;
            if (animation != null && animation.isRunning()) {
                return false;
            }
            VivoDynamicAnimation blurAnimation = blurSpringAnim;
            if (blurAnimation != null && blurAnimation.isRunning()) {
                return false;
            }
        }
        return true;
    }

    public void setAppCloseListener(AppCloseListener appCloseListener) {
        this.appCloseListener = appCloseListener;
    }

    // Short animation that restores the drag layer alpha when it ends
    public final AnimatorSet createDragLayerAlphaAnim() {
        // A 50 ms set whose animator runs 0.99 to 1 without touching any view; its finish listener
        // sets the drag layer's alpha to 1. Null without a Launcher.
        if (Launcher.getInstance() != null) {
            AnimatorSet set = new AnimatorSet();
            final DragLayer dragLayer = Launcher.getInstance().getDragLayer();
            Animator animator = ValueAnimator.ofFloat(0.99F, 1.0F);
            animator.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onAnimationFinished(Animator finishedAnimator) {
                    DragLayer layer = dragLayer;
                    if (layer != null) {
                        layer.setAlpha(1.0F);
                    }
                }
            });
            set.setDuration(50L);
            set.play(animator);
            return set;
        }
        return null;
    }

    public final boolean isLauncherPackage(Pair<String[], Boolean> pair) {
        // The launcher's own package counts only in drawer or tab layout.
        if (pair != null && "com.evmerel.launcher2".equals(pair.first[0])
            && LauncherUtilities.isDrawerOrTabLayout()) {
            return true;
        }
        return false;
    }

    public void setAppLaunchListener(AppLaunchListener appLaunchListener) {
        this.appLaunchListener = appLaunchListener;
    }

    public boolean isHotseatItem(ItemInfo2 info) {
        // Container -101 test; isSpecialInfo uses the same test.
        return info != null && info.getContainer() == -101L;
    }

    // The mirrored icon styles reshape the hotseat's icons: items there count as special.
    public boolean isSpecialInfo(ItemInfo2 info) {
        return info != null && info.getContainer() == -101L;
    }

    // The spring path of the blur and wallpaper animations, as needCreateSpringAnim chooses it.
    public boolean useSpringBlur() {
        return LauncherEnvironmentManager.getInstance().getFeatureConfig().getTransitionStyle() == 1
                && LauncherEnvironmentManager.getInstance().getFeatureConfig().isSpringAnimEnabled();
    }

    // The window's corner radius at full size: the screen's round radius, where the close
    // animation starts.
    public float getEndCornerRadius() {
        return screenScale;
    }

    public void resetAppLaunchListener() {
        // Puts the placeholder back, so animateOpenApp builds its own animation again.
        setAppLaunchListener(defaultAppLaunchListener);
    }

    // Finish the recents controller if the open animation did not finish
    public void endAppLaunchRecentsAnimationIfNeeded(AppTransitionAnimInfo animInfo) {
        // Finishes the launch's recents controller with finish(false, false), only while
        // appOpenAnimFinished is still false and info was given.
        if (!appOpenAnimFinished && animInfo != null) {
            LogUtils.i("Launcher.LauncherTransition", "endAppLaunchRecentsAnimationIfNeeded");
            new RecentsAnimationControllerCompat(animInfo.controller).finish(false, false);
        }
    }

    public final boolean isItemInFolderWithDynamicBlur(Launcher launcher) {
        // True only when the dynamic blur view shows, a folder is open and the launcher is in a
        // user or menu folder state; an absent blur view counts as hidden.
        VivoDynamicBlurView dynamicBlur = launcher.getDynamicBlurView();
        boolean hidden = dynamicBlur != null ? dynamicBlur.isHidden() : true;
        CellInfoHost folderContainer = launcher.getOpenFolder();
        Logger.debug("Launcher.LauncherTransition", "isItemInFolderWithDynamicBlur folder:" + (folderContainer != null ? (Object) Boolean.valueOf(folderContainer.isOpen()) : "null") + ",launcher.getState():" + launcher.getState());
        if (!hidden && folderContainer != null && folderContainer.isOpen()
            && (launcher.getState() == Launcher.LauncherState.USER_FOLDER || launcher.getState() == Launcher.LauncherState.MENU_FOLDER)) {
            Logger.debug("Launcher.LauncherTransition", "isItemInFolderWithDynamicBlur don't do DragLayer HW when start app in folder");
            return true;
        }
        return false;
    }

    public void registerRemoteAnimations(String caller) {
        // Builds the open and close runners and their 500 ms adapters, then registers them: with
        // shell transitions, eight remote transitions, all of which must succeed; otherwise one
        // definition through activityCompat. isRegisterAnim takes the outcome, so a failed call
        // can be repeated. An unsupported device only sets registerFailed; an earlier success does
        // nothing.
        Logger.info("Launcher.LauncherTransition", "registerRemoteAnimations mIsRegisterAnim =" + isRegisterAnim + ", caller:" + caller);
        if (LauncherEnvironmentManager.getInstance().getConfig().isSupportRegisterAnim() && !isRegisterAnim) {
            TraceHelper.INSTANCE.beginSection("registerRemoteAnimations");
            openAppRunner = createRemoteAnimationRunner();
            Logger.info("Launcher.LauncherTransition", "registerRemoteAnimations mode getMode:" + SysUINavigationMode.INSTANCE.get(context).getMode());
            openAppAdapter = new RemoteAnimationAdapterCompat(openAppRunner, 500L, 0L, true);
            RemoteAnimationRunnerCompat closeRunner = closeAppRunner = getAppCloseRunner();
            closeAppAdapter = new RemoteAnimationAdapterCompat(closeRunner, 500L, 0L);
            boolean registerSuccess;
            if (LauncherUtilities.isShellTransitionsEnabled()) {
                // Register each remote transition; success only if all of them registered
                SystemUiProxy.INSTANCE.get(LauncherApplication.getAppContext()).shareTransactionQueue();
                int userId = UserUtils.getUserId();
                (openAppTransition = new RemoteTransitionBuilder(openAppAdapter.getWrapped(), "launcher2-u-openApp-" + userId, true))
                        .forOpenApp().withOpeningApp().withDefaultFlags().register();
                // Each isRegistered result is folded in as it comes, so one failure fails the
                // whole registration while the rest still register.
                boolean openRegistered = openAppTransition.isRegistered();
                (appToTopTransition = new RemoteTransitionBuilder(openAppAdapter.getWrapped(), "launcher2-app-toTop-" + userId, true))
                        .forAppToTop().withOpeningApp().withDefaultFlags().withToTopFlags().register();
                registerSuccess = false;
                boolean allRegistered = openRegistered && appToTopTransition.isRegistered();
                (translucentOpenTransition = new RemoteTransitionBuilder(openAppAdapter.getWrapped(), "launcher2-app-TranslucentStart-Open-" + userId, true))
                        .forTranslucentOpen().withTranslucentOpening().withTranslucentFlags().withTranslucentTarget().register();
                allRegistered = allRegistered && translucentOpenTransition.isRegistered();
                (toHomeTransition = new RemoteTransitionBuilder(closeAppAdapter.getWrapped(), "launcher2-u-toHome-" + userId, false))
                        .forCloseApp().withOpeningLauncher().withDefaultFlags().withHomeFlags().register();
                allRegistered = allRegistered && toHomeTransition.isRegistered();
                (launcherToTopTransition = new RemoteTransitionBuilder(closeAppAdapter.getWrapped(), "launcher2-Lacunehr-toTop-" + userId, false))
                        .forLauncherToTop().withOpeningLauncher().withDefaultFlags().withHomeFlags().register();
                allRegistered = allRegistered && launcherToTopTransition.isRegistered();
                (vsMiniTransition = new RemoteTransitionBuilder(closeAppAdapter.getWrapped(), "launcher2-VS-Mini-" + userId, false))
                        .forCloseApp().withOpeningLauncher().withMiniWindow().register();
                allRegistered = allRegistered && vsMiniTransition.isRegistered();
                (childModeExitTransition = new RemoteTransitionBuilder(closeAppAdapter.getWrapped(), "launcher2-ChildMode-exit-" + userId, false))
                        .forCloseApp().withOpeningLauncher().withChildModeExit().register();
                allRegistered = allRegistered && childModeExitTransition.isRegistered();
                (translucentCloseTransition = new RemoteTransitionBuilder(closeAppAdapter.getWrapped(), "launcher2-TranslucentStart-app-close-" + userId, false))
                        .forTranslucentClose().withTranslucentClosing().withTranslucentFlags().withTranslucentTarget().register();
                if (allRegistered && translucentCloseTransition.isRegistered()) {
                    registerSuccess = true;
                }
                Logger.debug("Launcher.LauncherTransition", "real registerRemoteTransition registerSuccess:" + registerSuccess);
                VivoLauncherHelper.INSTANCE.get(context).onPostRegisterRemoteAnimations();
            } else {
                (remoteAnimationDefinition = new RemoteAnimationDefinitionCompat())
                        .addRemoteAnimation(WindowManagerWrapper.TRANSIT_WALLPAPER_OPEN, 1, closeAppAdapter);
                // The legacy definition maps TRANSIT_WALLPAPER_OPEN to the close adapter and
                // TRANSIT_WALLPAPER_CLOSE to the open adapter.
                remoteAnimationDefinition.addRemoteAnimation(WindowManagerWrapper.TRANSIT_WALLPAPER_CLOSE, 1, openAppAdapter);
                // The wrapper is created, filled or rewrapped so registration goes through the
                // live Launcher.
                ActivityCompat activity = this.activityCompat;
                if (activity == null) {
                    this.activityCompat = new ActivityCompat(Launcher.getInstance());
                } else if (activity.getWrapped() == null) {
                    this.activityCompat.setWrapped(Launcher.getInstance());
                } else if (this.activityCompat.getWrapped() instanceof Launcher && ((Launcher) this.activityCompat.getWrapped()).isDestroyed()) {
                    this.activityCompat.setWrapped(Launcher.getInstance());
                }
                registerSuccess = this.activityCompat.registerRemoteAnimations(remoteAnimationDefinition);
                Logger.debug("Launcher.LauncherTransition", "real registerRemoteAnimations registerSuccess:" + registerSuccess);
            }
            TraceHelper.INSTANCE.endSection();
            if (!registerSuccess) {
                registerFailed = true;
            }
            isRegisterAnim = registerSuccess;
        } else if (!LauncherEnvironmentManager.getInstance().getConfig().isSupportRegisterAnim() || !isRegisterAnim) {
            Logger.debug("Launcher.LauncherTransition", "registerRemoteAnimations isSupportRegisterAnim:"
                    + LauncherEnvironmentManager.getInstance().getConfig().isSupportRegisterAnim()
                    + ", mIsRegisterAnim: " + isRegisterAnim);
            registerFailed = true;
        }
    }

    /**
     * Skips the blur spring to its end when it allows that, and marks blurAnimEnded either way.
     */
    public void endBlurAnim() {
        LogUtils.i("Launcher.LauncherTransition", "endBlurAnim");
        VivoSpringAnimation animation = blurSpringAnim;
        if (animation != null && animation.canSkipToEnd()) {
            blurSpringAnim.skipToEnd();
        }
        blurAnimEnded = true;
    }

    // Listen to sliding of the open folder's pages or of the workspace
    public final void registerSlideListener() {
        // In an open user folder, an OriginFolder's pager gets this as its scroll listener;
        // otherwise the workspace registers it for sliding. Callbacks arrive in onScrollChanged2
        // and onScrollChanged3.
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        LauncherPanel panel = launcher.getOpenFolder();
        Workspace folderPagedView;
        if (launcher.getState() == Launcher.LauncherState.USER_FOLDER && panel != null) {
            if (panel instanceof Folder) {
                folderPagedView = ((Folder) panel).getFolderPagedView();
            } else {
                folderPagedView = null;
            }
            if (panel instanceof OriginFolder) {
                ((OriginFolder) panel).getFolderPagedView().setScrollListener(this);
            }
        } else {
            folderPagedView = launcher.getWorkspace();
        }
        if (folderPagedView != null) {
            Logger.debug("Launcher.LauncherTransition", "currentCenterX:registerWorkspaceSlidListener");
            folderPagedView.registerSlideListener(this);
        }
    }

    public void endAnimatorSet() {
        AnimatorSet set = animatorSet;
        if (set != null) {
            set.end();
            animatorSet = null;
        }
    }

    public boolean isRegisterFailed() {
        return registerFailed;
    }

    public void restoreLaunchIcon() {
        // Nothing happens while no launch icon is stored.
        ItemIcon icon = launchIcon;
        if (icon != null) {
            // Restores full opacity (255) and puts the icon back to its resting look.
            icon.setItemIconDrawableAlpha(255);
            ItemIcon launchedIcon = launchIcon;
            launchedIcon.resetIconState();
        }
    }

    public static RemoteTransitionBuilder iconSpringConfig;
    public static RemoteTransitionBuilder windowSpringConfig;
    public static RemoteTransitionBuilder alphaSpringConfig;
    public static RemoteTransitionBuilder radiusSpringConfig;
    public int taskId;
    public VivoDynamicAnimation.OnAnimationEndListener iconEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener badgeEndListener;
    public boolean layoutRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
    public boolean returningFromHome = false;
    //是否等待完成
    public boolean awaitingReady = false;
    public boolean transitionEnabled = true;
    public int lastContainer = -100;

    public void traverseLauncherChildren(String source) {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            ViewGroup dragLayer = launcher.getOverlayContainer();
            if (dragLayer != null) {
                int childCount = dragLayer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    dragLayer.getChildAt(i);
                }
            }
        }
    }

    public boolean isAppLaunchBroken() {
        return appLaunchBroken;
    }

    /**
     * Turns a reversing open back toward the app: queued delayed work is removed, reverse and key
     * flags cleared, open spring parameters applied, the input consumer disabled and the session
     * restarted forward with its saved callbacks.
     */
    public void restoreOpenAnim() {
        if (activeAppTarget != null) {
            if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                Logger.info2(TAG, "restoreOpenAnim removeCallbacks mDelayFinishRunnable");
                Launcher.getInstance().getHandler().removeCallbacks(pendingRunnable);
            }
            setReverseOpenAnimRunning(false);
            setInterceptKeyEventHandled(false);

            ensureAppTransitionAnimation().applyOpenSpringParams(activeAppTarget);
            activeAppTarget.setOpenWindow(true);
            runAnimationAsync(activeAppTarget.recentsController, false, "restoreOpenAnim");
            activeAppTarget.startReverseAnim(true, getIconController(), activeAppTarget.startCallback,
                    activeAppTarget.endCallback, true);
        }
    }

    /**
     * Finishes a result stored by getAppCloseRunner while the launcher was not resumed and removes
     * the listener that would replay it; with no stored result nothing happens.
     */
    public void finishRemoteAnimation(String reason) {
        Launcher launcher = Launcher.getInstance();
        if (animationResult != null) {
            Logger.info2(TAG, "finish remote animation, caller: " + reason);
            animationResult.finish();
            animationResult = null;
            if (launcher != null && launchCallback != null) {
                launcher.removeActivityListener(launchCallback);
                launchCallback = null;
            }
        }
    }

    /**
     * Open session only; the close session is not counted.
     */
    public boolean isTransitionRunning() {
        if (activeAppTarget != null) {
            return !activeAppTarget.isAllAnimFinished();
        }
        return false;
    }

    public boolean isClosingAnim() {
        return dragLayerShown;
    }

    /**
     * Same reverse as reverseOpenAnim, without its key listener hand-off and delayed-work removal,
     * for tasks that appear during the open.
     */
    public void reverseAnimOnTasksAppeared() {
        Logger.info2(TAG, "reverseAnimOnTasksAppeared mIsReverseOpenAnimRunning =" + reverseOpenAnimRunning);
        if (!reverseOpenAnimRunning && activeAppTarget != null) {
            setReverseOpenAnimRunning(true);
            setAppTarget(activeAppTarget);
            activeAppTarget.setOpenWindow(false);
            runAnimationAsync(activeAppTarget.recentsController, true, "reverseAnimOnTasksAppeared");
            // 还需要将原图标替换为浮动图标显示出来
            activeAppTarget.startReverseAnim(true,
                    getIconController(), activeAppTarget.startCallback, activeAppTarget.endCallback, false);
        }
    }

    /**
     * Builds the icon-to-window spring. Start radius is the icon radius times window width over
     * icon width (1080 / 180 = 6, so radius 20 gives 120), or times 2 for folder and widget icons;
     * quarter-turned apps use the window height. End radius is the screen radius and alpha runs 0
     * to 1. With takeOverCloseAnim the spring starts where the running close spring is.
     */
    public final RectFSpringAnim createWindowAnimationAppOpening(ItemInfo2 itemInfo,
            LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController recentsController,
            boolean takeOverCloseAnim, RemoteAnimationTargetCompat[] appTargets,
            RemoteAnimationTargetCompat[] wallpaperTargets, Pair<Rect, Integer> windowInfo, int rotation,
            RemoteAnimationTargetSet targetSet, RectF startRect, SurfaceControl leash) {
        RectF currentStartRect = startRect;
        LauncherTransitionController controller = getInstance();
        // Null window info gives no animation, which animateOpenApp treats as no launch session.
        if (windowInfo == null) {
            Logger.info2(TAG, "executedAnimateOpen: windowInfo is null");
            return null;
        }
        Rect windowBounds = windowInfo.first;
        RectF targetRect = new RectF(windowBounds.left, windowBounds.top, windowBounds.right, windowBounds.bottom);
        float scale = 1.0F;
        // A zero-width start or an invalid ratio keeps scale 1.
        if (startRect != null && startRect.width() != 0.0F) {
            float targetSize;
            float startWidth;
            if (rotation != 0 && rotation != 2) {
                if (LauncherUtilities.isValidScale(windowBounds.height() / startRect.width())) {
                    targetSize = windowBounds.height();
                    startWidth = startRect.width();
                    scale = targetSize / startWidth;
                }
            } else if (LauncherUtilities.isValidScale(windowBounds.width() / startRect.width())) {
                targetSize = windowBounds.width();
                startWidth = startRect.width();
                scale = targetSize / startWidth;
            }
        }
        float cornerRadius = getIconController().getOriginalIconRadius() * (isDoubleRadiusMode() ? 2.0F : scale);
        float endCornerRadius = controller.getEndCornerRadius();
        Logger.info2(TAG, "createWindowAnimationAppOpening: takeOverCloseAnim=" + takeOverCloseAnim);
        float currentAlpha;
        // Taking over a close: with the tracker enabled and no frames left, the close spring's
        // state is first set to the icon start at alpha 0; then its rectangle, next-frame radius
        // and alpha become the start values.
        if (takeOverCloseAnim) {
            AppTransitionAnimInfo appCloseInfo = VivoLauncherHelper.INSTANCE.get(LauncherApplication.getAppContext())
                    .getAppCloseInfo();
            long frameInterval = VivoDisplayHelper.get(LauncherApplication.getAppContext()).getFrameInterval();
            if (appCloseInfo.appWindowAnim != null) {
                if (CloseAnimTracker.isEnabled()) {
                    int hasFrames;
                    if (appCloseInfo.appWindowAnim.isRunning()) {
                        ArrayList<Float> frames = CloseAnimTracker.getInstance()
                                .getRemainingFrames(appCloseInfo.appWindowAnim);
                        hasFrames = frames != null && frames.size() != 0 ? 1 : 0;
                        Logger.debug(TAG,
                                "appWindowAnim running startRect:" + appCloseInfo.appWindowAnim.getCurrentRect());
                    } else {
                        Logger.warn(TAG, "taskOver anim open error windowAnim is finish, leash will be release");
                        hasFrames = 0;
                    }
                    Logger.debug(TAG, "targetCompats isValid:" + appTargets[0].isValid());
                    if (hasFrames == 0) {
                        appCloseInfo.appWindowAnim.setCurrentRect(startRect);
                        appCloseInfo.appWindowAnim.setCurrentAlpha(0.0F);
                        appCloseInfo.appWindowAnim.setCurrentCornerRadius(cornerRadius);
                    }
                }
                currentStartRect = appCloseInfo.appWindowAnim.getCurrentRect();
                cornerRadius = appCloseInfo.appWindowAnim.getNextFrameCornerRadius(frameInterval);
                currentAlpha = appCloseInfo.appWindowAnim.getCurrentAlpha();
            } else {
                Logger.debug(TAG, "closeAnimInfo.appWindowAnim is null");
                currentAlpha = 0.0F;
            }
        } else {
            currentAlpha = 0.0F;
        }
        Matrix homeRotation = new Matrix();
        RotateUtil.applyWindowToHomeRotation(homeRotation, 0, rotation);
        Matrix inverseRotation = new Matrix();
        homeRotation.invert(inverseRotation);
        // Rotated apps get the target rectangle mapped into launcher coordinates through the
        // inverse home rotation.
        if (rotation != 0) {
            Logger.info2(TAG, "createWindowAnimationAppOpening horizontal app: startRect=" + currentStartRect
                    + " targetRect=" + targetRect);
            Matrix translation = new Matrix();
            translation.postTranslate(0.0F, 0.0F);
            translation.mapRect(targetRect);
            inverseRotation.mapRect(targetRect);
            Logger.debug(TAG, "createWindowAnimationAppOpening launcher coordinate space targetRect:" + targetRect);
        }
        Matrix transformMatrix = new Matrix();
        // The matrix, applier and transaction are shared by every frame of this spring.
        SyncRtSurfaceTransactionApplierCompat surfaceApplier = ensureAppTransitionAnimation().createSurfaceApplier();
        targetSet.addDependentTransactionApplier(surfaceApplier);
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        RectF animStartRect = currentStartRect;
        RectFSpringAnim anim = ensureAppTransitionAnimation().createWindowAnimation(true, currentStartRect, targetRect,
                cornerRadius, endCornerRadius, currentAlpha, 1.0F, new AppTransitionController.TransitionCallback() {
            // 动画末段保持窗口右边缘不回缩
            public float lastRight = 0.0F;

            // Runs on the main executor from onStart: shows the floating icon and hides the
            // original.
            private void swapToFloatingIcon() {
                LauncherTransitionController.iconControllerOf(LauncherTransitionController.this).showFloatingIcon(2);
                LauncherTransitionController.iconControllerOf(LauncherTransitionController.this).hideOriginalIcon();
            }

            @Override
            public void onCancel() {
                Logger.debug(TAG, "animateOpenApp onCancel: " + String.valueOf(itemInfo));
                LauncherTransitionController.iconControllerOf(LauncherTransitionController.this).hideFloatingIcon(2);
            }

            @Override
            public void onStart() {
                Logger.info2(TAG, "animateOpenApp onAnimationStart: " + String.valueOf(itemInfo));
                Executors.MAIN_EXECUTOR.execute(() -> swapToFloatingIcon());
                // Sizes go to the window helper as target then start, to the icon helper with the
                // original icon bounds, and the badge helper gets the badge geometry.
                RectF target = new RectF(targetRect);
                float targetWidth = target.width();
                float targetHeight = target.height();
                LauncherTransitionController outer = LauncherTransitionController.this;
                LauncherTransitionController.winTransitionHelperOf(outer)
                        .updateSizeInfo(targetWidth, targetHeight, animStartRect.width(), animStartRect.height());
                LauncherTransitionController.winTransitionHelperOf(outer)
                        .updateIconType(LauncherTransitionController.iconControllerOf(outer).getOriginalIconType());
                LauncherTransitionController.iconTransitionHelperOf(outer)
                        .updateIconType(LauncherTransitionController.iconControllerOf(outer).getOriginalIconType());
                RectF originalIconBounds = LauncherTransitionController.iconControllerOf(outer).getOriginalIconBounds();
                LauncherTransitionController.iconTransitionHelperOf(outer)
                        .updateSizeInfo(targetWidth, targetHeight, originalIconBounds.width(),
                        originalIconBounds.height(),
                        LauncherTransitionController.iconControllerOf(outer).getOriginIconRealBound());
                LauncherTransitionController.badgeTransitionHelperOf(outer)
                        .updateNotificationBadgeInfo(LauncherTransitionController.iconControllerOf(outer).getBadgeWidth(),
                        LauncherTransitionController.iconControllerOf(outer).getBadgeHeight(),
                        LauncherTransitionController.iconControllerOf(outer).getBadgeRightMarginItemIconRight(),
                        LauncherTransitionController.iconControllerOf(outer).getBadgeTopMarginItemIconTop(), true,
                        LauncherTransitionController.iconControllerOf(outer).getOriginIconDrawableScale(),
                        LauncherTransitionController.iconControllerOf(outer).isCanShowNotification(),
                        LauncherTransitionController.iconControllerOf(outer).getIconSpace());
            }

            @Override
            public void onEnd() {
                LauncherTransitionController.setMotionBlur(transaction, leash, false);
            }

            @Override
            public void onSuccess() {
                Logger.debug(TAG, "animateOpenApp onSuccess: " + String.valueOf(itemInfo));
            }

            @Override
            public void onUpdate(float progress, RectF currentRect, float currentRadius, float alpha) {
                // Near the end (progress above 0.99) in left-to-right layouts, the right edge
                // cannot move back left: with lastRight 1080 and a frame rect of left 2, right
                // 1078, the rect becomes left 0, right 1080. Below that progress lastRight follows
                // each frame; right-to-left layouts reset it to 0.
                LauncherTransitionController.setMotionBlur(transaction, leash, true);
                if (!LauncherTransitionController.this.isRtl) {
                    if (progress > 0.99F) {
                        float maxRight = lastRight;
                        float right = currentRect.right;
                        if (maxRight > right) {
                            currentRect.right = maxRight;
                            currentRect.left -= maxRight - right;
                        } else {
                            lastRight = currentRect.right;
                        }
                    } else {
                        lastRight = currentRect.right;
                    }
                } else {
                    lastRight = 0.0F;
                }
                LauncherTransitionController.updateWindowAndIconOf(LauncherTransitionController.this, true, progress,
                        currentRect, currentRadius, alpha, appTargets, recentsController, targetRect,
                        takeOverCloseAnim, transformMatrix, surfaceApplier);
            }
        });
        // Marks the spring for SF handling and for hiding the original icon, which
        // reportAndHideOrigin checks.
        anim.setSupportSFAnim(true);
        anim.needHideOriginIconOnOpenAnim(true);
        return anim;
    }

    /**
     * Back or home during an open: the hotseat is told first, then a set key listener takes the
     * event instead. Otherwise, for an unbroken open not already reversing, delayed work is
     * removed, close spring parameters applied, the session marked closing, the input consumer
     * enabled and the session reversed with its saved callbacks.
     */
    public void reverseOpenAnim(KeyEvent event) {
        Logger.info2(TAG, "reverseOpenAnim mAppLaunchAnimHasBreak =" + appLaunchAnimHasBreak);
        if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null) {
            Launcher.getInstance().getHotseat().onReverseOpenAnim();
        }
        if (homeBackKeyListener != null) {
            homeBackKeyListener.onHomeBackKey(event);
            return;
        }
        if (!appLaunchAnimHasBreak && !reverseOpenAnimRunning && activeAppTarget != null) {
            if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                Logger.info2(TAG, "reverseOpenAnim removeCallbacks mDelayFinishRunnable");
                Launcher.getInstance().getHandler().removeCallbacks(pendingRunnable);
            }
            setReverseOpenAnimRunning(true);
            setAppTarget(activeAppTarget);
            activeAppTarget.setOpenWindow(false);
            runAnimationAsync(activeAppTarget.recentsController, true, "reverseOpenAnim");
            // 还需要将原图标替换为浮动图标显示出来
            activeAppTarget.startReverseAnim(true,
                    getIconController(), activeAppTarget.startCallback, activeAppTarget.endCallback, false);
        }
    }

    /**
     * Drops any hardware layer from the current screen's container at once, before the window
     * animation is built.
     */
    public final void forceDisableChildrenLayers() {
        View child = getCurrentShortcutContainer();

        Logger.debug(TAG, "forceDisableChildrenLayers layerType:" + (child != null ? child.getLayerType() : -1));
        if (child != null) {
            if (child.getLayerType() != View.LAYER_TYPE_NONE) {
                child.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
    }

    public boolean isReverseOpenRunning() {
        return reverseOpenAnimRunning;
    }

    /**
     * Single slot: while awaitingReady, the runnable replaces onEndAction and runs at the next
     * close end; otherwise it runs now.
     */
    public void deferUntilReady(final Runnable runnable) {
        if (awaitingReady) {
            onEndAction = runnable;
        } else {
            runnable.run();
        }
    }

    /**
     * Finds the workspace item for the closing app from its leash names, parsed as in
     * getTargetInfo, the last parsed target setting package, class and user. Null when there is no
     * Launcher, the workspace is translated, a settings password activity is closing, or one fixed
     * package lists more than one activity.
     */
    public ItemInfo2 returnAppInfo(RemoteAnimationTargetCompat[] appTargets,
            long nearestToLaunchWhenClick) {
        if (Launcher.getInstance() == null || Launcher.getInstance().isWorkspaceTranslated()) {
            return null;
        }
        boolean isMultLauncher = false;

        String userId = "u0";//关键值，如果为u999，则会判断为多应用。
        ItemInfo2 itemInfo = null;

        String pkgName = null;
        String clsName = null;
        for (int i = 0; i < appTargets.length; i++) {

            String text = appTargets[i].leash.getSurfaceControl().toString();
            Logger.debug(TAG, "returnAppInfo:" + text);
            int activityStart = text.indexOf("ActivityRecord{");
            if (activityStart != -1) {
                activityStart += "ActivityRecord{".length();
                String subString = text.substring(activityStart);
                int activityEnd = subString.indexOf("}");
                String packageComponent = subString.substring(0, activityEnd);
                String[] splitArr = packageComponent.split("/\\.");
                if (splitArr.length <= 1) {
                    splitArr = text.split("/");
                }
                if (splitArr.length > 1) {
                    String pkgArr[] = splitArr[0].split(" ");
                    String clsArr[] = splitArr[1].split(" ");
                    pkgName = pkgArr[pkgArr.length - 1];
                    userId = pkgArr[pkgArr.length - 2];
                    clsName = clsArr[0];
                }

                if ("com.android.settings".equals(pkgName)) {
                    // “设置-密码”界面不取值，返回null
                    if ("com.vivo.settings.secret.PasswordActivity".equals(clsName) || "com.vivo.settings.secret.PasswordActivityUD".equals(clsName)) {
                        return null;
                    }
                }
            }
        }

        if ("com.android.stk".equals(pkgName) && context != null) {
            // stk 有多个入口时不取值
            List<?> stkMatches = LauncherAppsCompat2.getInstance(context).getActivityList("com.android.stk", UserHandleCompat.getMyUser());
            Logger.debug(TAG, " stk package matches is " + stkMatches.size());
            if (stkMatches.size() > 1) {
                return null;
            }
        }
        //判断 userId是否等于u999
        isMultLauncher = userId.equals("u999");
        itemInfo = queryItemInfo(pkgName, clsName, isMultLauncher,
                nearestToLaunchWhenClick);

        return itemInfo;
    }

    /**
     * True when the item's component is the launcher's own.
     */
    public final boolean isLauncherHome(ItemInfo2 appInfo) {
        return appInfo != null && LauncherSpecialConstants.LAUNCHER_COMPONENT.equals(appInfo.getComponent2());
    }

    /**
     * While animating2, the runnable replaces onCancelRunnable, which animateOpenApp runs when it
     * skips the animation; otherwise it runs now.
     */
    public void deferUntilEnd(final Runnable runnable) {
        if (animating2) {
            onCancelRunnable = runnable;
        } else {
            runnable.run();
        }
    }
    public boolean flagP = false;
    public boolean flagS = false;
    public final Object lock = new Object();
    public RectFSpringAnim springAnim;
    
    /**
     * Close runner given to the framework; null without a Launcher. Each callback finishes the
     * result at once in the cases below, defers until the launcher resumes, plays a fake animation
     * while the layout switches, hands off to appCloseListener, or runs animateToHome.
     */
    public final RemoteAnimationRunnerCompat getAppCloseRunner() {
        if (Launcher.getInstance() == null) {
            return null;
        } else {
            return new LauncherAnimationRunner(false) {
                @Override
                public void onCreateAnimation(int transit, RemoteAnimationTargetCompat[] apps,
                        RemoteAnimationTargetCompat[] wallpapers,
                        RemoteAnimationTargetCompat[] nonApps,
                        LauncherAnimationRunner.AnimationResult result) {
                    Logger.info2("Launcher.LauncherTransition", "remote anima start app close animation");
                    final Launcher launcher = Launcher.getInstance();
                    if (launcher == null) {
                        return;
                    }
                    VivoOtherActivityGestureProcessor processor = VivoOtherActivityGestureProcessor.get(getContext6(LauncherTransitionController.this));
                    boolean isGestureExitAppRunning = VivoLauncherHelper.INSTANCE.get(LauncherApplication.getAppContext()).isGestureExitAppRunning();
                    Logger.info2("Launcher.LauncherTransition", "isGestureExitAppRunning:" + isGestureExitAppRunning + ", isHandlingRecentsAnimation:"
                            + processor.isHandlingRecentsAnimation() + ", result:" + result);
                    // A gesture exit or a recents animation takes the close when shell transitions
                    // are off, so the result is simply finished.
                    if ((isGestureExitAppRunning || processor.isHandlingRecentsAnimation()) && result != null
                            && !LauncherUtilities.isShellTransitEnabled()) {
                        Logger.info2("Launcher.LauncherTransition", "GestureExitAppRunning finish remote animation");
                        result.finish();
                        return;
                    }
                    // With shell transitions, a close arriving while a close session runs is
                    // finished without a second animation.
                    if (LauncherUtilities.isShellTransitEnabled() && animationSession != null && !animationSession.isAllAnimFinished()) {
                        Logger.info2("Launcher.LauncherTransition", "remote anima start app close animation running, so return.  result = " + result);
                        if (result != null) {
                            result.finish();
                        }
                        return;
                    }

                    View overviewPanel = launcher.getOverviewPanel();
                    // A visible overview panel also finishes the result without animation.
                    if (overviewPanel != null && overviewPanel.getVisibility() == View.VISIBLE && result != null) {
                        Logger.info2("Launcher.LauncherTransition", "RecentsView finish remote animation");
                        result.finish();
                        return;
                    }
                    // Not yet resumed: with shell transitions and a user that is not in the
                    // foreground everything ends at once. Otherwise the result is stored and a
                    // lifecycle listener replays this callback on the launcher handler once it
                    // resumes, then removes itself.
                    if (!launcher.hasBeenResumed()) {
                        Logger.info2("Launcher.LauncherTransition", "launcher has not been resumed");
                        if (LauncherUtilities.isShellTransitEnabled()) {
                            if (!UserSwitchedReceiver.isUserForeground()) {
                                if (LauncherTransitionController.getInstance().getActiveTarget() != null) {
                                    LauncherTransitionController.getInstance().getActiveTarget().endAllAnimDefault();
                                }
                                LauncherTransitionController.getInstance().notifyFrameworkFinish(result, null, true);
                                Logger.debug("Launcher.LauncherTransition", "close app user switched anim finish");
                                return;
                            }
                        }
                        // On navigation-bar devices one package's closing activity finishes the
                        // result without animation.
                        if (NavBarManager.getInstance().isNavBarOn() && result != null) {
                            Pair<String[], Boolean> appInfo = getAppInfo(apps, true);
                            if (null != appInfo && appInfo.first != null && appInfo.first.length > 0) {
                                Logger.warn("Launcher.LauncherTransition", "navbar mode, but app finish activity: " + appInfo.first[0]);
                                if ("com.baidu.netdisk".equals(appInfo.first[0])) {
                                    Logger.warn("Launcher.LauncherTransition", "navbar mode, but baidu net dist finish activity, just finish animation result and return!");
                                    result.finish();
                                    return;
                                }
                            }
                        }
                        // An older stored result is finished before this one takes its place.
                        finishRemoteAnimation("animateToHome");
                        setAnimationResult(LauncherTransitionController.this, result);
                        if (getLauncherListener(LauncherTransitionController.this) != null) {
                            launcher.removeActivityListener(getLauncherListener(LauncherTransitionController.this));
                        }
                        setLauncherListener(LauncherTransitionController.this, new Launcher.ActivityLifecycleListener() {
                            // Runs the close animation again once the launcher is resumed.
                            private void recreateAnimation(int transit, RemoteAnimationTargetCompat[] apps,
                                    RemoteAnimationTargetCompat[] wallpapers,
                                    RemoteAnimationTargetCompat[] nonApps,
                                    LauncherAnimationRunner.AnimationResult result) {
                                onCreateAnimation(transit, apps, wallpapers, nonApps, result);
                            }

                            @Override
                            public void onActivityPaused() {
                            }

                            @Override
                            public void onActivityDestroy() {
                            }

                            @Override
                            public void onActivityResumed() {
                                Logger.debug("Launcher.LauncherTransition", "onActivityResumed: ");
                                Utilities.postAsyncCallbackNormal(launcher.getHandler(), () -> recreateAnimation(transit, apps, wallpapers, nonApps, result));
                                launcher.removeActivityListener(getLauncherListener(LauncherTransitionController.this));
                                setLauncherListener(LauncherTransitionController.this, null);
                            }

                            @Override
                            public void onActivityAttachedToWindow() {
                            }

                            @Override
                            public void onActivityDetachedFromWindow() {
                            }

                            @Override
                            public void onActivityStarted() {
                            }

                            @Override
                            public void onActivityStopped() {
                            }
                        });
                        launcher.addActivityLifecycleListener(getLauncherListener(LauncherTransitionController.this));
                        return;
                    }
                    //退出布局转换，应该播放假动画
                    if (launcher.isLayoutSwitching() && result != null) {
                        Logger.debug("Launcher.LauncherTransition", "getAppCloseRunner current state is layout switch state, do fake anim.");
                        result.setAnimation(getAnimatorSetHelper(LauncherTransitionController.this), launcher);
                        return;
                    }
                    // A set close listener replaces animateToHome; apps and wallpapers are passed
                    // on and the non-app targets dropped.
                    if (getAppCloseListener(LauncherTransitionController.this) != null) {
                        Logger.info2("Launcher.LauncherTransition", "animateCloseApp: run mAppLaunchCallback");
                        getAppCloseListener(LauncherTransitionController.this).onAppClose(apps, wallpapers, result);
                    } else {
                        animateToHomeOf(LauncherTransitionController.this, 0f, apps, wallpapers,
                                nonApps, result);
                    }
                }
            };
        }
    }

    public void setFinishRunnable(Runnable runnable) {
        finishRunnable = runnable;
    }

    /**
     * Close window state from the settings, or null after onDestroy cleared them.
     */
    public WindowAnimInfo getCurrentState() {
        return animationSettings != null ? animationSettings.getCloseState() : null;
    }

    public WindowAnimInfo getAnimationTarget() {
        return animationSettings != null ? animationSettings.getOpenState() : null;
    }

    public boolean hasScaledIcon() {
        return hasScaledIcon;
    }

    public void setStartRunnable(Runnable onCancelAction) {
        this.onCancelAction = onCancelAction;
    }

    public void setIconUpdateListener(AimEndCallback aimEndCallback) {
        this.aimEndCallback = aimEndCallback;
    }

    /**
     * On Android 14 and later, the first non-launcher target with task info gives package and
     * class from its real, base or original activity, with DoubleAppUtils deciding the clone flag.
     * With no such target, or on earlier versions, getAppInfoCompat decides; starmode true there
     * keeps appUid unchanged.
     */
    public Pair<String[], Boolean> getAppInfo(RemoteAnimationTargetCompat[] targetCompats, boolean starmode) {
        if (LauncherUtilities.FeatureSupport.isAndroid14OrLater()) {
            //遍历获取第一个不是Launcher的activity信息
            for (RemoteAnimationTargetCompat targetCompat : targetCompats) {
                Logger.info2("Launcher.LauncherTransition", "getAppInfo targetCompat:" + targetCompat.toString());
                if (!isLauncherTarget(targetCompat) && targetCompat.taskInfo != null) {
                    ComponentName realActivity = targetCompat.taskInfo.realActivity != null
                            ? targetCompat.taskInfo.realActivity : targetCompat.taskInfo.baseActivity;
                    if (realActivity == null) {
                        realActivity = targetCompat.taskInfo.origActivity;
                    }
                    if (realActivity != null) {
                        String[] packageActivityClassName = {realActivity.getPackageName(), realActivity.getClassName()};
                        boolean isCloneApp = DoubleAppUtils.isCloneApp(targetCompat.taskInfo.userId);
                        Logger.debug("Launcher.LauncherTransition", "getAppInfo from targetCompats, packageName:" + realActivity.getPackageName() + ", activityName:" + realActivity.getClassName() + ", isCloneApp:" + isCloneApp);
                        return new Pair<>(packageActivityClassName, isCloneApp);
                    }
                }
            }
        }
        return getAppInfoCompat(targetCompats, starmode);
    }

    /**
     * A null pair counts as not excluded.
     */
    public final boolean isExcludedApp(Pair<String[], Boolean> appInfo) {
        return appInfo != null && isVirtualLauncher(appInfo.first[0], appInfo.first[1]);
    }

    /**
     * Takes the last non-launcher target's component name, real activity, user and task. If the
     * component's package differs from the real activity's, the real activity is used; if it
     * matches but differs from the clicked item's component and is not the virtual launcher, the
     * name is dropped. A surviving name with user other than -1 is returned, 999 marking a clone;
     * otherwise the recents lookup or leash parsing runs.
     */
    public Pair<String[], Boolean> getAppInfoCompat(RemoteAnimationTargetCompat[] targetCompats, boolean starmode) {
        String componentName = null;
        int userId = 0;
        int taskID = 0;
        ComponentName realActivity = null;
        ComponentName targetActivity = null;
        //遍历所有的target，过滤掉Launcher的target，保留最后一个符合条件的信息
        for (RemoteAnimationTargetCompat targetCompat : targetCompats) {
            Logger.info2("Launcher.LauncherTransition", "getAppInfo targetCompat:" + targetCompat.toString());
            if (!isLauncherTarget(targetCompat)) {
                componentName = targetCompat.compentName;
                realActivity = LauncherUtils.getRealActivity(targetCompat.app);
                userId = targetCompat.userId;
                taskID = targetCompat.taskId;
                if (!starmode) {
                    appUid = targetCompat.appUid;
                }
            }
        }
        Logger.debug("Launcher.LauncherTransition", "getAppInfoCompat compentName:" + componentName + ", userId : " + userId + ",mAppUid:" + appUid + ",alreadyGetUid:" + starmode + ",realActivity:" + realActivity);
        ItemInfo2 clickedItemInfo = VivoAnimationUtils.getInstance().getClickedItemInfo();

        if (componentName != null) {
            targetActivity = ComponentName.unflattenFromString(componentName);
            //遍历获取到的ComponentName， 判断realActivity与componentName是否属于同一个包名，若不是则将componentName设置为realActivity
            if (targetActivity != null) {
                if (realActivity != null && targetActivity.getPackageName() != null && !targetActivity.getPackageName().equals(realActivity.getPackageName())) {
                    Logger.debug("Launcher.LauncherTransition", "realActivity replace componentName realActivity: " + realActivity);
                    targetActivity = realActivity;
                } else if ((clickedItemInfo != null && !targetActivity.equals(clickedItemInfo.getComponent2())) && !isVirtualLauncher(targetActivity.getPackageName(), targetActivity.getClassName())) {
                    componentName = null;
                }
            } else {
                componentName = null;
            }
        }

        if (componentName != null && userId != -1) {
            String[] packageActivityClassName = {targetActivity.getPackageName(), targetActivity.getClassName()};
            boolean isCloneApp = userId == 999;
            Logger.debug("Launcher.LauncherTransition", "getAppInfoCompat from targetCompats, packageName:" + targetActivity.getPackageName() + ", activityName:" + targetActivity.getClassName() + ", isCloneApp:" + isCloneApp);
            return new Pair<>(packageActivityClassName, isCloneApp);
        } else if (LauncherUtilities.isFeatureFlagJ()) {
            return getAppInfoFromRecents(taskID);
        } else {
            return getTargetInfo(targetCompats, taskID, starmode);
        }
    }

    // The names other parts call these under.

    public static void preload() {
        // Builds the singleton ahead of first use.
        getInstance();
    }

    public static void release() {
        // Same teardown as onDestroy, statics included.
        onDestroy();
    }

    public void registerRemoteAnims(String caller) {
        registerRemoteAnimations(caller);
    }

    public void registerRemoteAnimation(String caller) {
        registerRemoteAnimations(caller);
    }

    public void unregisterRemoteAnimation(String reason) {
        unregisterRemoteAnimations(reason);
    }

    /**
     * Value written by setPaused.
     */
    public boolean isAppLaunchInterrupted() {
        return appLaunchInterrupted;
    }

    /**
     * Open session only, like isTransitionRunning.
     */
    public boolean isTransitionRunning2() {
        return isTransitionRunning();
    }

    /**
     * True while either session runs, like isAnyAnimRunning; the aliases below return the same.
     */
    public boolean isAnimRunning() {
        return isAnyAnimRunning();
    }

    public boolean isAppAnimationRunning() {
        return isAnyAnimRunning();
    }

    public boolean isAppTranAnim() {
        return isAnyAnimRunning();
    }

    public boolean isAnimating2Flag() {
        return isAnimating();
    }

    /**
     * Close session only; the next three aliases answer the same question.
     */
    public boolean isCloseAppTransitionRunning() {
        return isCloseAnimRunning();
    }

    public boolean isAppCloseAnimRunning() {
        return isCloseAnimRunning();
    }

    public boolean isClosingAnimRunning() {
        return isCloseAnimRunning();
    }

    public boolean isHomeAnimRunning() {
        return isCloseAnimRunning();
    }

    /**
     * Same open session field getActiveTarget returns.
     */
    public BlurAnimController getOpenAnimInfo() {
        return getActiveTarget();
    }

    /**
     * Same close session field getCurrentTarget returns.
     */
    public BlurAnimController getCloseAnimInfo() {
        return getCurrentTarget();
    }

    /**
     * Clears the open session's end callback under animLock.
     */
    public void clearCallback() {
        clearAppTargetCallback();
    }

    public void clearTargetCallback() {
        clearAppTargetCallback();
    }

    /**
     * Shows the original icon again through the icon controller.
     */
    public void recoverFloatingIcon() {
        recoverFloatingViewIcon();
    }

    public void endAppLaunchRecents(AppTransitionAnimInfo animInfo) {
        endAppLaunchRecentsAnimationIfNeeded(animInfo);
    }

    /**
     * Ends and drops animatorSet when one is set.
     */
    public void endRunningAnimSet() {
        endAnimatorSet();
    }

    public void restoreIconAlpha() {
        restoreLaunchIcon();
    }

    public boolean hasInterceptKeyEventHandled() {
        return interceptKeyEventHandled;
    }

    /**
     * A back press has reached the binder thread and its reverse is posted to the main thread.
     */
    public void setInterceptKeyEventPending(boolean pending) {
        Logger.info(TAG, "setInterceptKeyEventPending: pending=" + pending);
        interceptKeyEventPending = pending;
    }

    /**
     * The open animation waits for the framework to report the launched task.
     */
    public void setWaitingTaskAppear(boolean waiting) {
        Logger.info(TAG, "setWaitingTaskAppear: waiting=" + waiting);
        waitingTaskAppear = waiting;
    }

    // Another launch (such as the recents app-info page) is not to run a listener set earlier.
    public void resetOpenAnimListener() {
        resetAppLaunchListener();
    }

    // Surfaces of tasks that appear while the open animation runs are layered with it.
    public void updateAnimationLayers(ArrayList<SurfaceControl> surfaces) {
        updateSpringAnimSurfaces(surfaces);
    }

    // Which launch path is under way (0 once a click really starts the activity).
    public void setLaunchState(int state) {
        launchType = state;
    }

    /**
     * An icon tapped while its app's close animation runs opens the app again from that icon,
     * reusing the close animation's targets and controller; the same as animateOpenApp.
     */
    @RequiresApi(api = 33)
    public void startAppLaunchFromView(View v, ItemInfo2 itemInfo, float scale, RemoteAnimationTarget[] apps,
                                       RemoteAnimationTarget[] wallpapers, LauncherAnimationRunner.AnimationResult result,
                                       IRecentsAnimationController controller, Rect homeContentInsets,
                                       Rect minimizedHomeBounds, boolean needSquareAnim, boolean needHideAnim) {
        animateOpenApp(v, itemInfo, scale, apps, wallpapers, result, controller, homeContentInsets,
                minimizedHomeBounds, needSquareAnim, needHideAnim);
    }

    /**
     * The suggestion icons' form of startAppLaunchFromView: the closing app is turned back open.
     */
    @RequiresApi(api = 33)
    public void startReverseCloseAnim(View v, ItemInfo2 itemInfo, float scale, RemoteAnimationTarget[] apps,
                                      RemoteAnimationTarget[] wallpapers, LauncherAnimationRunner.AnimationResult result,
                                      IRecentsAnimationController controller, Rect homeContentInsets,
                                      Rect minimizedHomeBounds, boolean needSquareAnim, boolean needHideAnim) {
        animateOpenApp(v, itemInfo, scale, apps, wallpapers, result, controller, homeContentInsets,
                minimizedHomeBounds, needSquareAnim, needHideAnim);
    }

    /**
     * The open animation entry used by the recents manager; the same as animateOpenApp.
     */
    @RequiresApi(api = 33)
    public void playAppOpenAnim(View v, ItemInfo2 itemInfo, float scale, RemoteAnimationTarget[] apps,
                                RemoteAnimationTarget[] wallpapers, LauncherAnimationRunner.AnimationResult result,
                                IRecentsAnimationController controller, Rect homeContentInsets,
                                Rect minimizedHomeBounds, boolean needSquareAnim, boolean needHideAnim) {
        animateOpenApp(v, itemInfo, scale, apps, wallpapers, result, controller, homeContentInsets,
                minimizedHomeBounds, needSquareAnim, needHideAnim);
    }

    /**
     * The recents animation was cancelled before the open animation ended: the workspace leaves
     * the state the open animation put it in (children layers, slide listener), as its end would.
     */
    public void onWorkspaceIdle() {
        // The same two steps onOpenAppAnimEnd takes for a session that was not canceled.
        unRegisterWorkspaceSlidListener();
        updateChildrenLayers(false);
    }

    public void setInterceptKeyEventEnabled2(IRecentsAnimationController controller, boolean enable, String traceId) {
        setInterceptKeyEventEnabled(controller, enable, traceId);
    }

    /**
     * The remote animation result is cleared once it has been finished.
     */
    public boolean isAnimResultFinish() {
        return animationResult == null;
    }

    public void setCloseAnimListener(AppCloseListener appCloseListener) {
        setAppCloseListener(appCloseListener);
    }

    public void clearAnimationListener() {
        clearAppCloseListener();
    }

    /**
     * Releases and drops the open session.
     */
    public void releaseOpenAnim() {
        clearActiveTarget();
    }

    public boolean hasActiveTransition() {
        return isAnyAnimRunning();
    }

    /**
     * True when neither session exists unfinished.
     */
    public boolean isIdle() {
        return !isAnyAnimRunning();
    }
}

package launcher.transition;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Pair;
import android.view.IRecentsAnimationController;
import android.view.KeyEvent;
import android.view.RemoteAnimationTarget;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.android.launcher3.LauncherAnimationRunner;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.android.quickstep.vivo.recents.utils.DoubleAppUtils;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.VivoDynamicAnimation;
import com.android.systemui.shared.system.LauncherUtils;
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.custom.UserSwitchedReceiver;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPagedView;

import app.grid.DelayedTask;
import app.launcher.config.NavBarManager;
import iconstyle.VivoAnimationUtils;
import java.util.Locale;
import app.util3.LauncherUtilities;
import log2.Logger;

/**
 * Singleton that manages the launcher's app transitions.
 */
public final class LauncherTransitionController implements Workspace.PageScrollListener, OriginFolderPagedView.ScrollListener {
    public volatile static LauncherTransitionController instance = null;
    public static final Interpolator linearInterpolator = new LinearInterpolator();

    public boolean isFinishing = false;
    public boolean blurVisible = false;
    public boolean flagP = false;
    public boolean dragLayerShown = false;
    public RectF lastBounds = null;
    public float progress = 0;
    public boolean flagS = false;
    /**
     * Volatile because the transition state is read across threads.
     */
    public volatile int transitionState = 1;
    public Runnable pendingRunnable = null;
    public int appUid = -1;
    public final Object lock = new Object();
    public boolean interceptOpenAnimFinish = false;
    public boolean isClosingApp = false;
    public Context context;
    public AppTransitionController animationSettings;
    public AnimationSession animationSession;
    public RectFSpringAnim springAnim;
    public VivoDynamicAnimation.OnAnimationEndListener animationEndListener;
    public static RemoteTransitionBuilder badgeHelper;
    public static RemoteTransitionBuilder childModeExitTransition;
    public DelayedTask animFlags = new DelayedTask();
    public float scale = 1.0f;
    public boolean hasScaledIcon = false;
    /**
     * The layout direction is captured once, when the controller is created, from the default
     * locale at that moment. Later locale changes are not reflected here.
     */
    public boolean isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    public Runnable onCancelAction;
    public Runnable finishRunnable;
    public HomeBackKeyListener homeBackKeyListener;
    public AppCloseListener appCloseListener;
    public AppLaunchListener appLaunchListener;
    public AimEndCallback aimEndCallback;
    public Launcher.ActivityLifecycleListener launchCallback;
    
    /**
     * Returns null when no Launcher instance exists, so callers must handle a missing runner. The
     * Launcher is fetched again inside onCreateAnimation because it may be gone by the time the
     * remote animation starts.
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
                    // While a gesture exit or recents animation owns the transition, the remote
                    // animation is finished at once so the two animations do not run together.
                    // With shell transitions enabled this shortcut is skipped, and the next check
                    // handles that case.
                    if ((isGestureExitAppRunning || processor.isHandlingRecentsAnimation()) && result != null
                            && !LauncherUtilities.isShellTransitEnabled()) {
                        Logger.info2("Launcher.LauncherTransition", "GestureExitAppRunning finish remote animation");
                        result.finish();
                        return;
                    }
                    // With shell transitions, a close request that arrives while the current
                    // session still has unfinished animations is finished and dropped rather than
                    // started on top of it.
                    if (LauncherUtilities.isShellTransitEnabled() && animationSession != null && !animationSession.isAllAnimFinished()) {
                        Logger.info2("Launcher.LauncherTransition", "remote anima start app close animation running, so return.  result = " + result);
                        if (result != null) {
                            result.finish();
                        }
                        return;
                    }

                    View overviewPanel = launcher.getOverviewPanel();
                    // When the overview panel is visible, recents drives the visuals, so the
                    // framework animation is only completed.
                    if (overviewPanel != null && overviewPanel.getVisibility() == View.VISIBLE && result != null) {
                        Logger.info2("Launcher.LauncherTransition", "RecentsView finish remote animation");
                        result.finish();
                        return;
                    }
                    // A close that arrives before the launcher has resumed cannot animate yet.
                    // Unless an earlier branch returns, the result is stored and the whole
                    // onCreateAnimation call is replayed from a lifecycle listener on the next
                    // resume.
                    if (!launcher.hasBeenResumed()) {
                        Logger.info2("Launcher.LauncherTransition", "launcher has not been resumed");
                        if (LauncherUtilities.isShellTransitEnabled()) {
                            // After a user switch to a background user, the animation is never
                            // replayed. Active animations are ended and the framework is told to
                            // finish, so it is not left waiting.
                            if (!UserSwitchedReceiver.isUserForeground()) {
                                if (LauncherTransitionController.getInstance().getActiveTarget() != null) {
                                    LauncherTransitionController.getInstance().getActiveTarget().endAllAnimDefault();
                                }
                                LauncherTransitionController.getInstance().notifyFrameworkFinish(result, null, true);
                                Logger.debug("Launcher.LauncherTransition", "close app user switched anim finish");
                                return;
                            }
                        }
                        // In navigation bar mode this one package is finished directly instead of
                        // waiting for a resume to replay the animation.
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
                        finishRemoteAnimation("animateToHome");
                        setAnimationResult(LauncherTransitionController.this, result);
                        // Only one pending replay listener is kept. Any earlier one is removed
                        // first, so a resume never replays a stale close.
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
                                // The replay is posted rather than run inline, so it happens after
                                // the resume callback returns. The listener removes itself so the
                                // replay runs only once.
                                HandlerUtils.postAsyncMessage(launcher.getHandler(), () -> recreateAnimation(transit, apps, wallpapers, nonApps, result));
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
                        launcher.addActivityListener(getLauncherListener(LauncherTransitionController.this));
                        return;
                    }
                    //退出布局转换，应该播放假动画
                    if (launcher.isLayoutSwitching() && result != null) {
                        Logger.debug("Launcher.LauncherTransition", "getAppCloseRunner current state is layout switch state, do fake anim.");
                        result.setAnimation(getAnimatorSetHelper(LauncherTransitionController.this), launcher);
                        return;
                    }
                    // A registered close listener takes over the close entirely. Otherwise the
                    // default close runs with a starting progress of 0.
                    if (getAppCloseListener(LauncherTransitionController.this) != null) {
                        Logger.info2("Launcher.LauncherTransition", "animateCloseApp: run mAppLaunchCallback");
                        getAppCloseListener(LauncherTransitionController.this).onAppClose(apps, wallpapers, result);
                    } else {
                        runAppClose(LauncherTransitionController.this, 0f, apps, wallpapers,
                                nonApps, result);
                    }
                }
            };
        }
    }

    public void setFinishRunnable(Runnable runnable) {
        finishRunnable = runnable;
    }

    public WindowAnimInfo getCurrentState() {
        return animationSettings != null ? animationSettings.getCloseState() : null;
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
     * On Android 14 and later, the first non-launcher target whose task info yields a component
     * wins. It tries realActivity, then baseActivity, then origActivity. If none yields a
     * component, or on older releases, the compat path is used. The result pairs {package, class}
     * with a clone-app flag.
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
     * Assumes appInfo.first holds at least two entries, which is the shape both lookup paths
     * build.
     */
    public final boolean isExcludedApp(Pair<String[], Boolean> appInfo) {
        return appInfo != null && isVirtualLauncher(appInfo.first[0], appInfo.first[1]);
    }

    /**
     * Unlike getAppInfo, this keeps the last non-launcher target, since each match overwrites the
     * previous values. The uid is recorded only when starmode is false, meaning an existing uid is
     * kept otherwise.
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
            // A component string that cannot be parsed clears componentName, so the fallback
            // lookups by task id are used.
            targetActivity = ComponentName.unflattenFromString(componentName);
            //遍历获取到的ComponentName， 判断realActivity与componentName是否属于同一个包名，若不是则将componentName设置为realActivity
            if (targetActivity != null) {
                // When the reported component belongs to a different package than the real
                // activity, the real activity is used instead.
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

        // A userId of -1 also forces the fallback, even when a component was found.
        if (componentName != null && userId != -1) {
            String[] packageActivityClassName = {targetActivity.getPackageName(), targetActivity.getClassName()};
            // User id 999 is treated as the clone-app profile on this path, while getAppInfo asks
            // DoubleAppUtils instead.
            boolean isCloneApp = userId == 999;
            Logger.debug("Launcher.LauncherTransition", "getAppInfoCompat from targetCompats, packageName:" + targetActivity.getPackageName() + ", activityName:" + targetActivity.getClassName() + ", isCloneApp:" + isCloneApp);
            return new Pair<>(packageActivityClassName, isCloneApp);
        } else if (LauncherUtilities.isFeatureFlagJ()) {
            return getAppInfoFromRecents(taskID);
        } else {
            return getTargetInfo(targetCompats, taskID, starmode);
        }
    }

    public interface AimEndCallback {
        void onAimEndUpdateIcon();
    }

    public interface AppCloseListener {
        void onAppClose(RemoteAnimationTargetCompat[] apps, RemoteAnimationTargetCompat[] wallpapers, LauncherAnimationRunner.AnimationResult result);
    }

    public interface AppLaunchListener {
        void onAppLaunch(RemoteAnimationTarget[] targets, RemoteAnimationTarget[] intentTargets, LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController controller, Rect rect, Rect rect1);
    }

    public interface HomeBackKeyListener {
        void onHomeBackKey(KeyEvent event);
    }
}

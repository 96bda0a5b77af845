package launcher.transition;

import app.launcher.contract.CellInfoHost;
import app.launcher.contract.LauncherPanel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.IRecentsAnimationController;
import android.view.RemoteAnimationTarget;

import com.android.launcher3.LauncherAnimationRunner;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.gesture.otheractivity.AppTransitionAnimInfo;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.RemoteAnimationTargetSet;
import com.android.quickstep.utils.VivoDynamicAnimation;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.quickstep.views.VivoDynamicBlurView;
import com.android.systemui.shared.system.ActivityCompat;
import com.android.systemui.shared.system.InputConsumerController;
import com.android.systemui.shared.system.RecentsAnimationControllerCompat;
import com.android.systemui.shared.system.RemoteAnimationAdapterCompat;
import com.android.systemui.shared.system.RemoteAnimationDefinitionCompat;
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.WindowManagerWrapper;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.settings.LauncherSettingsObserver;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPagedView;

import log2.Logger;

import compat.reflection.UserUtils;

import iconstyle.VivoAnimationUtils;
import java.util.function.Consumer;

import anim.strategy.AnimStrategyFactory;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import app.util3.DraverioHelper;
import animator.AnimatorCallbackAdapter;

public final class LauncherTransitionController implements Workspace.WorkspaceListener, OriginFolderPagedView.FolderPageListener {
    public static InputConsumerController inputConsumerController;
    public static RemoteTransitionRegistration openAppTransition;
    public static RemoteTransitionRegistration toHomeTransition;
    public static RemoteTransitionRegistration appToTopTransition;
    public static RemoteTransitionRegistration translucentOpenTransition;
    public static RemoteTransitionRegistration translucentCloseTransition;
    public static RemoteTransitionRegistration launcherToTopTransition;
    public static RemoteTransitionRegistration vsMiniTransition;
    public static RemoteTransitionRegistration childModeExitTransition;
    public static boolean debugFlag = false;
    public static final AppLaunchListener defaultAppLaunchListener;
    public AnimatorSet animatorSet;
    public ItemIcon launchIcon;
    public Runnable openAnimFinishRunnable;
    public VivoSpringAnimation blurSpringAnim;
    public boolean blurAnimEnded;
    public VivoSpringAnimation mainSpringAnim;
    public RectFSpringAnim appOpenAnimation;
    public RectFSpringAnim appCloseAnimation;
    public boolean appLaunchAnimHasBreak;
    public RemoteAnimationDefinitionCompat remoteAnimationDefinition;
    public RemoteAnimationRunnerCompat openAppRunner;
    public RemoteAnimationAdapterCompat openAppAdapter;
    public volatile LauncherAppTransitionAnimInfo activeAppTarget;
    public RemoteAnimationRunnerCompat closeAppRunner;
    public RemoteAnimationAdapterCompat closeAppAdapter;
    public LauncherAppTransitionAnimInfo animationSession;
    public VivoDynamicAnimation.OnAnimationEndListener animationEndListener;
    public XSpaceTransitionAnimation xspaceMaxAnimation; // mXspaceMaxAnimtion
    public XSpaceTransitionAnimation xspaceMinAnimation; // mXspaceMinAnimtion
    public AppLaunchListener appLaunchListener;
    public AppCloseListener appCloseListener;
    public volatile int animState = 1;
    public boolean interceptOpenAnimFinish = false;
    public boolean appOpening = false;
    public boolean launchAnimStarted = false;
    public boolean appOpenAnimFinished = false;
    public boolean appCloseAnimationReallyFinish = false;
    public boolean transitionFlag = false;
    public boolean isRegisterAnim = false;
    public float progress = 0.0F;
    public boolean animationReady = false;
    public boolean registerFailed = false;
    public int pendingIndex = -1;
    public boolean pendingFlag = false;
    public final Object animLock = new Object();
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public ActivityCompat activityCompat = new ActivityCompat(Launcher.getInstance());
    public Context context;
    public AppTransitionController animationSettings;

    public interface AppLaunchListener {
        void onAppLaunch(RemoteAnimationTarget[] apps, RemoteAnimationTarget[] wallpapers,
                LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController controller,
                Rect startRect, Rect endRect);
    }

    public interface AppCloseListener {
        void onAppClose(RemoteAnimationTargetCompat[] apps, RemoteAnimationTargetCompat[] wallpapers,
                LauncherAnimationRunner.AnimationResult result);
    }

    public boolean isLaunchAnimStarted() {
        return launchAnimStarted;
    }

    public void notifyTaskAppeared(final RemoteAnimationTargetCompat target) {
        if (appLaunchAnimHasBreak) {
            Utilities.postAsyncCallbackNormal(TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler(),
                new Runnable() {
                    @Override
                    public void run() {
                        VivoOtherActivityGestureProcessor.get(getContext(LauncherTransitionController.this))
                            .onTaskAppeared(new RemoteAnimationTargetCompat[] { target });
                    }
                });
        }
    }

    // Called when translationX changes
    @Override
    public void onTranslationXChanged(float translationX) {
        if (translationX > 0f) {
            // Cancel springs if running
            if (appOpenAnimation != null && appOpenAnimation.isRunning()) {
                AnimStrategyFactory.defaultStrategy().cancel(appOpenAnimation);
            } else if (appCloseAnimation != null && appCloseAnimation.isRunning()) {
                AnimStrategyFactory.defaultStrategy().cancel(appCloseAnimation);
            }
        }
    }

    // Update animation mode according to mode setting
    public void setAnimationChoice(int choice) {
        boolean isBenchMarkMode = LauncherSettingsObserver.getInstance().isBenchMarkMode();
        Logger.debug("Launcher.LauncherTransition", "animationChoosedChanged animChoosed:" + choice + " benchMarkMode:" + isBenchMarkMode);
        if (animationSettings == null) {
            animationSettings = new AppTransitionController();
        }
        // In benchmark mode any non-zero choice is forced to mode 1; choice 0 is kept as is, so 0
        // stays selectable even in benchmark mode.
        int mode = (isBenchMarkMode && choice != 0) ? 1 : choice;
        animationSettings.setMode(mode);
    }

    public boolean isBreakAppLaunch() {
        return appLaunchAnimHasBreak;
    }

    // Finish open app logic
    public final void finishOpenAppAnim(
        LauncherAppTransitionAnimInfo animInfo,
        RemoteAnimationTargetSet set,
        RemoteAnimationTargetCompat[] targets,
        LauncherAnimationRunner.AnimationResult result,
        IRecentsAnimationController controller,
        boolean moveLauncherToTop,
        String reason
    ) {
        Logger.info("Launcher.LauncherTransition", "openAppAnimFinish isAppLaunchAnimHasBreak:" + isBreakAppLaunch()
                      + ", mAppOpenAnimationReallyFinish:" + animInfo.openAnimationReallyFinished
                      + ", mInterceptOpenAnimFinish:" + interceptOpenAnimFinish
                      + ",moveLauncherToTop:" + moveLauncherToTop + ", caller:" + reason);
        // Cleared before the guard, so a later readyOpenAppAnimFinish call no longer waits on the
        // XSpace maximize animation even when this call is a repeat.
        xspaceMaxAnimation = null;
        // Guards against running the finish twice: the first caller sets
        // openAnimationReallyFinished, later callers only log. interceptOpenAnimFinish blocks the
        // whole finish while it is set.
        if (!animInfo.openAnimationReallyFinished && !interceptOpenAnimFinish) {
            animInfo.openAnimationReallyFinished = true;
            appOpenAnimFinished = true;
            animationReady = true;
            Logger.debug("Launcher.LauncherTransition", "openAppAnimFinish  mOpenLauncherAppTransitionAnimInfo" + animInfo.hashCode() + " ,isNewTaskAppear:" + animInfo.newTaskAppeared);
            // When a new task has appeared the recents controller is left running; otherwise it is
            // finished here without moving to home.
            if (!animInfo.newTaskAppeared) {
                finishRecentsAnimation(controller, false, "animateOpenApp onAnimationEnd");
            }
            setInterceptKeyEventHandled(false);
            // When the launch was broken off, the leash, the target set and the targets are not
            // released here, and appOpenAnimation is kept; notifyTaskAppeared hands the task to
            // the gesture processor in that case.
            if (!isBreakAppLaunch()) {
                // The leash state is read and delivered under animLock so that it is not reported
                // while another holder of the lock changes it.
                synchronized (animLock) {
                    if (animInfo.leashStateCallback != null) {
                        int state = getLeashState();
                        Logger.debug("Launcher.LauncherTransition", "openAppAnimFinish leashState" + state);
                        animInfo.leashStateCallback.accept(state);
                    }
                }
                set.release();
                // Targets are released off the main thread on the animation executor; the array
                // must not be used by the caller after this point.
                Executors.ANIM_ASYNC_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (RemoteAnimationTargetCompat target : targets) {
                            target.release();
                        }
                    }
                });
                if (getActiveTarget() != null && !getActiveTarget().isOpenWindow() && Launcher.getInstance() != null) {
                    Launcher.getInstance().sendConfigChangeCallbackTimeout();
                }
                Launcher launcher = Launcher.getInstance();
                if (launcher != null) {
                    Workspace workspace = launcher.getWorkspace();
                    if (workspace != null) {
                        workspace.getPresenter().sendEvent(41, null);
                    }
                }
                appOpenAnimation = null;
            }
            setReverseOpenAnimRunning(false);
            VivoAnimationUtils.getInstance().setSkipAnimation(false);
            appOpening = false;
            // Runs after appOpening is cleared, so the callback sees the open flow as ended.
            Runnable runnable = openAnimFinishRunnable;
            if (runnable != null) {
                runnable.run();
            }
            // Backpressure composition stays on when the launch was broken off, since that flow
            // has not ended.
            if (!isBreakAppLaunch()) {
                VivoAnimationUtils.setBackpressureComposition(false, "animateOpenApp end");
            }
        }
    }

    // True while an open animation target is not finished
    public boolean isOpenAnimRunning() {
        return activeAppTarget != null && !activeAppTarget.isAllAnimFinished();
    }

    // Finishes the open animation unless the XSpace max animation is still running
    public final void readyOpenAppAnimFinish(
        LauncherAppTransitionAnimInfo animInfo,
        RemoteAnimationTargetSet set,
        RemoteAnimationTargetCompat[] targets,
        LauncherAnimationRunner.AnimationResult result,
        IRecentsAnimationController controller,
        boolean moveLauncherToTop,
        String reason
    ) {
        Logger.info("Launcher.LauncherTransition", "openAppAnimFinishReady mXspaceMaxAnimtion state:" + (xspaceMaxAnimation != null ? (Object) Integer.valueOf(xspaceMaxAnimation.getState()) : "mXspaceMaxAnimtion is null "));
        // While the XSpace window is still maximizing, the finish is not performed here; the
        // posted runnable only logs when the animation has gone, so the finish has to come from
        // another call.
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

    public void clearActiveTarget() {
        if (activeAppTarget != null) {
            activeAppTarget.release();
            activeAppTarget = null;
        }
    }

    // Whether any open/close flow is running
    public boolean isAnyAnimRunning() {
        // Both the open target and the close session count; either one unfinished keeps this true.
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
        Logger.info("Launcher.LauncherTransition", "closeAppAnimFinish mAppCloseAnimationReallyFinish:" + appCloseAnimationReallyFinish
                      + ", result:" + result + ", controller:" + controller + ", caller:" + reason);
        // appCloseAnimationReallyFinish is set once and never reset in this class, so only the
        // first call does the close cleanup; the delayed drawer reset below runs on every call.
        if (!appCloseAnimationReallyFinish) {
            appCloseAnimationReallyFinish = true;
            final IRecentsAnimationController ctrl = controller;
            final LauncherAnimationRunner.AnimationResult res = result;
            Consumer<Boolean> consumer = success -> notifyFrameworkFinish(res, ctrl, success);
            // With a valid leash, the framework is told the result through a queue so results are
            // reported in order; otherwise it is told at once that the close did not succeed.
            if (AppTransitionAnimInfo.sLeashIsValid) {
                RemoteAnimResultQueue.INSTANCE.get(context).enqueue(consumer);
            } else {
                consumer.accept(Boolean.FALSE);
            }
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                Workspace workspace = launcher.getWorkspace();
                if (workspace != null) {
                    workspace.getPresenter().sendEvent(41, null);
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
        // The drawer reset waits until the close animation ends; the flag is cleared only after
        // the reset has been posted to the main thread.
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
                drawer.performDelayedReset();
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
        // While the XSpace window is still minimizing, the finish is skipped; the posted runnable
        // is empty, so the finish must come from another call.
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
        // Only the spring blur path tracks these animations; without blur support or spring blur
        // the check always reports idle.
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
        if (Launcher.getInstance() != null) {
            AnimatorSet set = new AnimatorSet();
            final DragLayer dragLayer = Launcher.getInstance().getDragLayer();
            // Animates from 0.99 to 1 for 50 ms only to get an end callback; the listener then
            // forces the drag layer alpha to exactly 1.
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
        // Reads only the first package name; pair.first must hold at least one entry when pair is
        // not null.
        if (pair != null && "com.evmerel.launcher2".equals(pair.first[0])
            && LauncherUtilities.isDrawerOrTabLayout()) {
            return true;
        }
        return false;
    }

    public void setAppLaunchListener(AppLaunchListener appLaunchListener) {
        this.appLaunchListener = appLaunchListener;
    }

    public boolean isHotseatItem(ItemInfo info) {
        // -101 is the container id checked for hotseat items.
        return info != null && info.getContainer() == -101L;
    }

    public void resetAppLaunchListener() {
        setAppLaunchListener(defaultAppLaunchListener);
    }

    // Finish the recents controller if the open animation did not finish
    public void endAppLaunchRecentsAnimationIfNeeded(AppTransitionAnimInfo animInfo) {
        // Only finishes the recents controller when the open animation has not reached its own
        // finish, which would otherwise finish it.
        if (!appOpenAnimFinished && animInfo != null) {
            LogUtils.i("Launcher.LauncherTransition", "endAppLaunchRecentsAnimationIfNeeded");
            new RecentsAnimationControllerCompat(animInfo.controller).finish(false, false);
        }
    }

    public final boolean isItemInFolderWithDynamicBlur(Launcher launcher) {
        VivoDynamicBlurView dynamicBlur = launcher.getDynamicBlurView();
        // A missing blur view counts as hidden, so the method then returns false.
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
        Logger.info("Launcher.LauncherTransition", "registerRemoteAnimations mIsRegisterAnim =" + isRegisterAnim + ", caller:" + caller);
        // Registration runs only once per success; isRegisterAnim stays false after a failure, so
        // a later call tries again.
        if (LauncherEnvironmentManager.getInstance().getConfig().isSupportRegisterAnim() && !isRegisterAnim) {
            TraceHelper.INSTANCE.beginSection("registerRemoteAnimations");
            openAppRunner = createRemoteAnimationRunner();
            Logger.info("Launcher.LauncherTransition", "registerRemoteAnimations mode getMode:" + SysUINavigationMode.INSTANCE.get(context).getMode());
            // Both adapters use a 500 ms duration and no start delay.
            openAppAdapter = new RemoteAnimationAdapterCompat(openAppRunner, 500L, 0L, true);
            RemoteAnimationRunnerCompat closeRunner = closeAppRunner = getAppCloseRunner();
            closeAppAdapter = new RemoteAnimationAdapterCompat(closeRunner, 500L, 0L);
            boolean registerSuccess;
            // With shell transitions each transition is registered separately under a name
            // carrying the user id, so registrations of different users do not share a name. Every
            // registration is attempted even after an earlier one failed; success needs all eight.
            if (LauncherUtilities.isShellTransitionsEnabled()) {
                // Register each remote transition; success only if all of them registered
                SystemUiProxy.INSTANCE.get(LauncherApplication.getAppContext()).shareTransactionQueue();
                int userId = UserUtils.getUserId();
                (openAppTransition = new RemoteTransitionRegistration(openAppAdapter.getWrapped(), "launcher2-u-openApp-" + userId, true))
                        .forOpenApp().withOpeningApp().withDefaultFlags().register();
                boolean openRegistered = openAppTransition.isRegistered();
                (appToTopTransition = new RemoteTransitionRegistration(openAppAdapter.getWrapped(), "launcher2-app-toTop-" + userId, true))
                        .forAppToTop().withOpeningApp().withDefaultFlags().withToTopFlags().register();
                registerSuccess = false;
                boolean allRegistered = openRegistered && appToTopTransition.isRegistered();
                (translucentOpenTransition = new RemoteTransitionRegistration(openAppAdapter.getWrapped(), "launcher2-app-TranslucentStart-Open-" + userId, true))
                        .forTranslucentOpen().withTranslucentOpening().withTranslucentFlags().withTranslucentTarget().register();
                allRegistered = allRegistered && translucentOpenTransition.isRegistered();
                (toHomeTransition = new RemoteTransitionRegistration(closeAppAdapter.getWrapped(), "launcher2-u-toHome-" + userId, false))
                        .forCloseApp().withOpeningLauncher().withDefaultFlags().withHomeFlags().register();
                allRegistered = allRegistered && toHomeTransition.isRegistered();
                (launcherToTopTransition = new RemoteTransitionRegistration(closeAppAdapter.getWrapped(), "launcher2-Lacunehr-toTop-" + userId, false))
                        .forLauncherToTop().withOpeningLauncher().withDefaultFlags().withHomeFlags().register();
                allRegistered = allRegistered && launcherToTopTransition.isRegistered();
                (vsMiniTransition = new RemoteTransitionRegistration(closeAppAdapter.getWrapped(), "launcher2-VS-Mini-" + userId, false))
                        .forCloseApp().withOpeningLauncher().withMiniWindow().register();
                allRegistered = allRegistered && vsMiniTransition.isRegistered();
                (childModeExitTransition = new RemoteTransitionRegistration(closeAppAdapter.getWrapped(), "launcher2-ChildMode-exit-" + userId, false))
                        .forCloseApp().withOpeningLauncher().withChildModeExit().register();
                allRegistered = allRegistered && childModeExitTransition.isRegistered();
                (translucentCloseTransition = new RemoteTransitionRegistration(closeAppAdapter.getWrapped(), "launcher2-TranslucentStart-app-close-" + userId, false))
                        .forTranslucentClose().withTranslucentClosing().withTranslucentFlags().withTranslucentTarget().register();
                if (allRegistered && translucentCloseTransition.isRegistered()) {
                    registerSuccess = true;
                }
                Logger.debug("Launcher.LauncherTransition", "real registerRemoteTransition registerSuccess:" + registerSuccess);
                VivoLauncherHelper.INSTANCE.get(context).onPostRegisterRemoteAnimations();
            } else {
                (remoteAnimationDefinition = new RemoteAnimationDefinitionCompat())
                        .addRemoteAnimation(WindowManagerWrapper.TRANSIT_WALLPAPER_OPEN, 1, closeAppAdapter);
                remoteAnimationDefinition.addRemoteAnimation(WindowManagerWrapper.TRANSIT_WALLPAPER_CLOSE, 1, openAppAdapter);
                // The wrapped activity is replaced when missing or destroyed, so registration
                // targets the current Launcher instance.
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
            // registerFailed is only ever set to true here, never cleared, so one failed attempt
            // stays reported by isRegisterFailed.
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

    public void endBlurAnim() {
        LogUtils.i("Launcher.LauncherTransition", "endBlurAnim");
        VivoSpringAnimation animation = blurSpringAnim;
        // Only skips to the end when the spring allows it; blurAnimEnded is set either way.
        if (animation != null && animation.canSkipToEnd()) {
            blurSpringAnim.skipToEnd();
        }
        blurAnimEnded = true;
    }

    // Listen to sliding of the open folder's pages or of the workspace
    public final void registerSlideListener() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        LauncherPanel panel = launcher.getOpenFolder();
        Workspace folderPagedView;
        // In a user folder the folder's pages are listened to instead of the workspace; an
        // OriginFolder registers its own page listener and leaves folderPagedView null.
        if (launcher.getState() == Launcher.LauncherState.USER_FOLDER && panel != null) {
            if (panel instanceof Folder) {
                folderPagedView = ((Folder) panel).getFolderPagedView();
            } else {
                folderPagedView = null;
            }
            if (panel instanceof OriginFolder) {
                ((OriginFolder) panel).getFolderPagedView().registerPageListener(this);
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
            // end() jumps animations to their final values and fires their end listeners before
            // the set is dropped.
            set.end();
            animatorSet = null;
        }
    }

    public boolean isRegisterFailed() {
        return registerFailed;
    }

    public void restoreLaunchIcon() {
        ItemIcon icon = launchIcon;
        if (icon != null) {
            // Restores full opacity (255) and reapplies the icon type stored in the item info.
            icon.setItemIconDrawableAlpha(255);
            ItemIcon launchedIcon = launchIcon;
            launchedIcon.updateIconType(launchedIcon.getPresenter().getInfo().getIconInfo().getIconType(), false);
        }
    }
}

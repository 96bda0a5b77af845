package launcher.transition;

import android.animation.AnimatorSet;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.database.ContentObserver;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.RemoteException;
import android.os.Trace;
import android.util.Pair;
import android.view.IRecentsAnimationController;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.view.VivoAsyncAnimBoost;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.android.launcher3.LauncherAnimationRunner;
import com.android.launcher3.util.Executors;
import com.android.quickstep.VivoRecentsManager;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.transition.icontransition.IconTransitionHelper;
import com.android.quickstep.transition.notifbadgetransition.NotificationBadgeTransitionHelper;
import com.android.quickstep.transition.windowtransition.WinTransitionHelper;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.RemoteAnimationTargetSet;
import com.android.quickstep.utils.VivoDynamicAnimation;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.InputConsumerController;
import com.android.systemui.shared.system.RemoteAnimationAdapterCompat;
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.system.TransactionCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPagedView;

import log2.Logger;

import iconstyle.VivoAnimationUtils;

import app.grid.DelayedTask;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Consumer;

import app.util3.TraceHelper;
import app.util3.LauncherSpecialConstants;

// Drives the launcher's app open and close transitions: leash state, input capture,
// window alpha and motion blur.
public final class LauncherTransitionController implements Workspace.PageScrollListener, OriginFolderPagedView.FolderPageListener {
    private static final String TAG = "Launcher.LauncherTransition";

    public static InputConsumerController inputConsumer;
    public static RemoteTransitionBuilder homeAnimationHandle;
    public static RemoteTransitionBuilder appAnimationHandle;
    public static RemoteTransitionBuilder blurAnimHolder;
    public static RemoteTransitionBuilder folderAnimator;
    public static RemoteTransitionBuilder badgeHelper;
    public static RemoteTransitionBuilder alphaAnimHolder;
    public static RemoteTransitionBuilder dockAnimator;
    public static RemoteTransitionBuilder childModeExitTransition;
    public static volatile LauncherTransitionController instance;
    public static final Interpolator linearInterpolator = new LinearInterpolator();
    public static Method cachedMethod = null;
    public static boolean motionBlurSupported = false;
    public static boolean debugFlag = false;
    public static final Interpolator interpolator;
    public TransitionBlurView transitionBlurView;
    public VivoSpringAnimation blurSpringAnim;
    public boolean blurRunning;
    public VivoSpringAnimation alphaSpring;
    public VivoSpringAnimation mainSpringAnim;
    public int transitionType;
    public ContentObserver contentObserver;
    public AimEndCallback aimEndCallback;
    public Launcher.ActivityLifecycleListener launchCallback;
    public RectFSpringAnim appCloseAnimation;
    public boolean leashValid;
    public RemoteAnimationAdapterCompat openAdapter;
    public volatile LauncherAppTransitionAnimInfo activeAppTarget;
    public RemoteAnimationRunnerCompat closeRunner;
    public LauncherAnimationRunner.AnimationResult animationResult;
    public VivoDynamicAnimation.OnAnimationEndListener launchEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener openEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener animationEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener windowEndListener;
    public AppLaunchListener appLaunchListener;
    public AppCloseListener appCloseListener;
    /**
     * Starts at 1; onLeashAlarm treats any other value as the leash having arrived.
     */
    public volatile int leashState = 1;
    public boolean appLaunchInterrupted = false;
    public boolean transitionStarted = false;
    public boolean homeAnimPending = false;
    public boolean animationReady = false;
    public boolean closeRequested = false;
    public boolean openRequested = false;
    public boolean animationEnabled = true;
    /**
     * -1 means no launch screen has been recorded.
     */
    public int launchScreenIndex = -1;
    /**
     * -100 is the default container before any launch sets one.
     */
    public int launchContainer = -100;
    public boolean animationCanceled = false;
    public final Object animLock = new Object();
    public boolean dragLayerScaled = false;
    public float currentScale = 1.0F;
    public float currentProgress = 0.0F;
    public float currentAlpha = 1.0F;

    public interface AppLaunchListener {
        void onAppLaunch(RemoteAnimationTarget[] appTargets, RemoteAnimationTarget[] wallpaperTargets, LauncherAnimationRunner.AnimationResult animationResult, IRecentsAnimationController recentsController, Rect homeBounds,
                                                                                       Rect windowBounds);
    }

    public interface AppCloseListener {
        void onAppClose(RemoteAnimationTargetCompat[] appTargets, RemoteAnimationTargetCompat[] wallpaperTargets, LauncherAnimationRunner.AnimationResult animationResult);
    }

    public static VivoDynamicAnimation.OnAnimationEndListener openEndListenerOf(LauncherTransitionController instance) {
        return instance.openEndListener;
    }

    /**
     * Double-checked locking on the class; the field is volatile so other threads never see a
     * half-built instance.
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
     * Puts the surface into its start state before reporting true to the caller, then hides the
     * original icon unless only the window is animating.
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
     * appCloseAnimation may already have been cleared by onDestroy by the time this runs on the
     * main thread, so it is checked for null; the callback still gets true.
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

    private void postFinishOnMain(Consumer finishCallback) {
        Executors.MAIN_EXECUTOR.execute(() -> onPostSFAnim(finishCallback));
    }

    public static boolean isLeashValid(LauncherTransitionController instance) {
        return instance.leashValid;
    }

    private void finishFrameworkAnimation(LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController recentsController) {
        finishAppTransition(result, recentsController, true);
    }

    /**
     * Returns the value it stores, so it can be used inline in an expression.
     */
    public static boolean setLeashValid(LauncherTransitionController instance, boolean valid) {
        instance.leashValid = valid;
        return valid;
    }

    /**
     * The framework finish is posted to the UI boost executor rather than run on the caller's
     * thread; the leash flag passed in is only logged.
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
     * A null array is ignored, but a null element would throw.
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

    public static void resetLayerScale(DragLayer layer) {
        layer.setScaleX(1.0f);
        layer.setScaleY(1.0f);
    }

    public static LauncherAnimationRunner.AnimationResult setAnimationResult(LauncherTransitionController instance, LauncherAnimationRunner.AnimationResult result) {
        instance.animationResult = result;
        return result;
    }

    /**
     * Returns the mode of the first target that is not the launcher, or -1 when all are launcher
     * targets or the array is empty. A null array throws.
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
     * The local input listener is changed only after the remote call succeeds; a RemoteException
     * skips it, so both sides keep their earlier state. With a null controller nothing changes at
     * all. The trace section is closed on both paths because traceEnd sits outside the try.
     */
    private void setInputConsumerEnabled(boolean enabled, String caller, IRecentsAnimationController recentsController) {
        Trace.traceBegin(8, "setInputConsumerEnabled");
        try {
            Logger.debug(TAG, "setInputConsumerEnabled:" + enabled + ", caller:" + caller);
            if (recentsController != null) {
                recentsController.setInputConsumerEnabled(enabled);
                if (inputConsumer != null) {
                    if (enabled) {
                        inputConsumer.setInputListener((inputEvent -> this.handleInputEvent(inputEvent)));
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
     * Fires on the alarm when the leash state has left 1. It reports 1 through the active target's
     * frame callback and resets the recents controllers, passing whether a transition is still
     * running.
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
     * Left empty on purpose, so it can serve as a launch listener that does nothing.
     */
    public static void onEmptyAppLaunch(RemoteAnimationTarget[] appTargets, RemoteAnimationTarget[] wallpaperTargets,
                                         LauncherAnimationRunner.AnimationResult animationResult, IRecentsAnimationController recentsController, Rect homeBounds,
                                         Rect windowBounds){}

    public static NotificationBadgeTransitionHelper badgeTransitionHelperOf(LauncherTransitionController instance) {
        return instance.getNotificationBadgeHelper();
    }

    /**
     * Workspace and hotseat are checked separately, so either can update while the other is
     * absent.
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
     * Uses the first non-home target with non-empty container bounds, moved to the origin,
     * together with its window rotation. If none qualifies, it falls back to the full screen size
     * with rotation 0.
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
                // The offset drops the container position, so only the width and height are
                // returned.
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
     * True only for an alpha of exactly 0 or 1 on a target whose mode is 3; applyAlpha uses this
     * to decide whether to trace.
     */
    public static boolean isFadeTarget(RemoteAnimationTargetCompat compat, float alpha) {
        return (alpha == 0f || alpha == 1f) && compat.mode == 3;
    }

    public static Launcher.ActivityLifecycleListener setLauncherListener(LauncherTransitionController instance, Launcher.ActivityLifecycleListener listener) {
        instance.launchCallback = listener;
        return listener;
    }

    public static AnimatorSet getAnimatorSetHelper(LauncherTransitionController instance) {
        return instance.createDragLayerAnim();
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
     * Tears down the singleton: queued main-thread work is dropped first so nothing runs against
     * the fields cleared below, then remote animations are unregistered and the runners are
     * cancelled before being nulled. The static handles are cleared even when no instance exists.
     */
    public static void onDestroy() {
        TraceHelper.instance.beginTraceWithResult("LauncherQuickstepAppTransitionManager_onDestroy");
        Logger.debug(TAG, "onDestroy");
        if (instance != null) {
            instance.mainHandler.removeCallbacksAndMessages(null);
            instance.unregisterRemoteAnimations("onDestroy");
            if (instance.contentObserver != null) {
                LauncherApplication.getInstance().getContentResolver().unregisterContentObserver(instance.contentObserver);
            }
            instance.activityCompat.onDestroy();
            instance.activityCompat = null;

            instance.remoteAnimDefinition = null;

            instance.animationResult = null;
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

            // The input listener is cleared so the static consumer no longer holds a reference to
            // this instance after teardown.
            if (inputConsumer != null) {
                if (inputConsumer.getInputListener() != null) {
                    inputConsumer.setInputListener(null);
                }
            }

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
            instance.launchAnimHelper = null;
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

            // A later getInstance() will build a fresh controller.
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
     * applyAlpha runs directly only when the caller is already on the animation boost looper;
     * otherwise it is posted to UI_BOOST_EXECUTOR, so alpha changes reach the leash in one
     * thread's order. A null target is ignored.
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
     * Reflectively calls Transaction.setMotionBlur and applies the transaction at once. Does
     * nothing unless both motionBlurSupported and debugFlag are set, or when either argument is
     * null. Any reflection failure, including a missing method, is logged and swallowed.
     */
    public static void setMotionBlur(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl, boolean enabled) {
        if (!(motionBlurSupported && debugFlag)) return;

        if (transaction != null && surfaceControl != null) {
            try {
                // The Method lookup is cached in a static field after the first success, so later
                // calls skip reflection lookup. If the lookup throws, the field stays null and the
                // next call tries again.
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
     * Returns the transition-to-animator scale ratio, never below 1 unless both scales match or
     * the animator scale is 0. With transition 2 and animator 1 it gives 2; with transition 1 and
     * animator 2 it gives 1; with equal scales 1.5 and 1.5 it gives 1.5. A transition scale of 0
     * always yields 1, so callers never divide by zero.
     */
    public static float getDisplayScale() {
        float transitionScale = VivoAnimationUtils.getInstance().getTransitionScale();
        float animatorScale = VivoAnimationUtils.getInstance().getAnimatorScale();
        float displayScale = transitionScale;
        if (animatorScale != 0) {
            // When transitionScale is below animatorScale the ratio would shrink under 1, so it is
            // pinned to 1 instead.
            displayScale = transitionScale < animatorScale ? (float) 1 : (transitionScale / animatorScale);
            if (transitionScale == animatorScale) {
                displayScale = transitionScale;
            }
        }
        // Checked after the ratio so that a zero transition scale overrides any value computed
        // above.
        if (transitionScale != 0) {
            return displayScale;
        } else {
            return (float) 1;
        }
    }

    public static void onOpenAppAnimEndOf(LauncherTransitionController instance, ItemInfo info, RemoteAnimationTargetSet set,
            LauncherAppTransitionAnimInfo animInfo, RemoteAnimationTargetCompat[] targets,
            LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController controller, Pair pair,
            RectFSpringAnim anim) {
        instance.onOpenAppAnimEnd(info, set, animInfo, targets, result, controller, pair, anim);
    }

    /**
     * A target with no task info counts as launcher only by activity type 2. When realActivity is
     * known, both the launcher component and type 2 must match. Otherwise a match on either the
     * base or the top activity is enough.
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
     * Sets the leash alpha in its own transaction with early wakeup. Locking on the SurfaceControl
     * and checking isReleased inside the lock keeps the alpha from being applied to a leash
     * released by another thread. A trace section is opened only for fully transparent or opaque
     * alpha on mode 3 targets, and every return path closes it.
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
                    // The trace section must be ended here too, or the early return would leave it
                    // open.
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
     * Matches only the listed package together with one of its two named activity classes.
     */
    public static boolean isVirtualLauncher(String pkg, String cls) {
        return "com.vivo.privacylauncher".equals(pkg) && ("com.vivo.privacylauncher.FenvaTecLauncher".equals(cls) || "com.vivo.privacylauncher.FenvaTecSplashActivity".equals(cls));
    }

    /**
     * Only the most recent of up to five tasks is matched against taskId. The method returns null
     * when that task differs or the list is empty or null. The package and class may be null when
     * the task has neither a real nor an original activity.
     */
    public Pair<String[], Boolean> getAppInfoFromRecents(int taskId) {
        Pair<String, String> appInfo = null;
        int userId = android.os.Process.myUserHandle().getIdentifier();
        // The list is built only for the debug log below; the match itself uses element 0.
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
     * Only the flag is stored; the caller name is kept for logging.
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
}

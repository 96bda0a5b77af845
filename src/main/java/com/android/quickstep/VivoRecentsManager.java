/*
 * Tracks the recents-animation controllers that the system hands to the launcher and makes sure
 * they get finished. Two runner factories build binder stubs, one for the "Upsilde" close path and
 * one for the "Navigation" open path. Their start callbacks append controllers to two synchronized
 * vectors, while their start, task-appeared and key callbacks pass targets to the launcher
 * transition controller or post work to the launcher handler. Controllers are finished through
 * finish, finishWithMode, notifyFrameWorkFinish or a one-second timeout, and leave the vectors
 * only after the remote finish call succeeds. A volatile running flag and two main-thread callback
 * lists let other code run work once an animation ends.
 */
package com.android.quickstep;

import android.annotation.TargetApi;
import android.app.ActivityTaskManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Debug;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Trace;
import android.view.IRecentsAnimationController;
import android.view.IRecentsAnimationRunner;
import android.view.KeyEvent;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.view.View;
import android.window.TaskSnapshot;

import androidx.annotation.UiThread;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.quickstep.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.doublegesture.bean.DoubleGestureEvent;
import com.android.quickstep.gesture.otheractivity.AppTransitionAnimInfo;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.android.quickstep.recents.Recents;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.RecentsAnimationControllerCompat;
import com.android.systemui.shared.system.RecentsAnimationListener;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import allapps.controller.AllAppSuggestionsManager;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import iconstyle.VivoAnimationUtils;
import launcher.transition.BlurAnimController;
import launcher.transition.LauncherTransitionController;
import log2.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

/**
 * 动画回调保护
 */
public class VivoRecentsManager {
    private static final String TAG = "VivoRecentsManager";

    /**
     * The constructor is private, so callers reach the shared instance only through this holder,
     * which builds it with the constructor reference on first use.
     */
    public static final MainThreadInitializedObject<VivoRecentsManager> INSTANCE =
            new MainThreadInitializedObject<>(VivoRecentsManager::new);

    /**
     * Application context taken in the constructor, so the shared instance holds no activity; it
     * is used to reach IconController when a task-appeared animation starts.
     */
    private Context mContext;
    /**
     * Icon the user last tapped, written by setClickedItemInfo and read later inside runnables
     * that run on the launcher handler. It therefore reflects the tap at the moment the runnable
     * runs, not when the callback arrived, and stays set until replaced.
     */
    private ItemInfo2 mClickedItemInfo = null;
    /**
     * Controllers received by the close-path runner, in arrival order; getUpsildeController treats
     * the last element as the current one. Binder threads add to it and the main thread reads it,
     * so compound walks lock on the vector itself. A controller can be present twice, because
     * onAnimationStartWithToken adds it and then calls onAnimationStart, which adds it again.
     */
    private volatile Vector<IRecentsAnimationController> mUpsildeRecentsAnimationControllers =
            new Vector<>();
    /**
     * Controllers received by the open-path runner, with the same ordering, locking and "last is
     * current" rule as the close-path vector. Entries are removed by identity only after a finish
     * call succeeds.
     */
    private volatile Vector<IRecentsAnimationController> mNavigationRecentsAnimationControllers =
            new Vector<>();

    /**
     * True between a start callback and the matching cancel or finish callback. Volatile because
     * binder threads write it and other threads read it. The change from true to false is what
     * triggers the no-display finish callbacks in setRecentsAnimationRunning.
     */
    private volatile boolean mIsRecentsAnimationRunning;
    //记录未执行finish的Controller
    private Vector<IRecentsAnimationController> mNotAbleFinishControllers =
            new Vector<>();

    /**
     * Lazily created list of callbacks to run once a runner reports onAnimationFinished; null
     * means nothing is pending. It is read and written on the main thread only, which is why it
     * has no lock.
     */
    private ArrayList<Runnable> mPendingFinishCallbacks;
    /**
     * Like the finish list, but drained whenever callFrameworkFinish posts or the running flag
     * drops from true to false. Duplicates are refused on add, so each runnable runs at most once
     * per drain.
     */
    private ArrayList<Runnable> mPendingNoDisplayFinishCallbacks;

    /**
     * Delay in milliseconds for the task-appeared timeout. If no task-appeared or cancel callback
     * cancels it within one second of addTaskAppearTimeoutTask, every registered controller is
     * finished.
     */
    private static final long FINISH_LEASH_REACH_TIME_OUT = 1000L;

    /**
     * One fixed Runnable instance, because removeCallbacks matches by identity: scheduling it
     * again replaces the earlier post, and cancelTaskAppearTimeoutTask can find it. When it fires
     * on the main thread it finishes both vectors with moveHomeToTop set to true.
     */
    private Runnable mTaskAppearTimeoutTask = () -> {
        //最终处理在VivoRecentsManager 调用resetUpsildeAndNavigationControllers finish掉
        //不添加对mNotAbleFinishControllers的判断，统一处理。
        LogUtils.d(TAG, "mTaskAppearTimeoutTask");
        resetUpsildeAndNavigationControllers(true);
    };

    /**
     * Only reachable through INSTANCE. Keeping the application context rather than the passed
     * context avoids pinning an activity for the life of the process.
     */
    private VivoRecentsManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 替换Controller finish方法
     */
    public void finish(boolean moveHomeToTop, boolean sendUserLeaveHint,
            IRecentsAnimationController animationController) {
        // Passing no iterators makes the overload below remove the controller from both vectors by
        // identity after a successful finish. Callers that are already iterating a vector must use
        // the five-argument form instead.
        finish(moveHomeToTop, sendUserLeaveHint, animationController, null, null);
    }

    /**
     * Finishes one controller and, only if every call in the try block succeeds, unregisters it.
     * The iterator arguments exist for resetUpsildeAndNavigationControllers, which loops over a
     * vector while holding its lock. Removing through that loop's own iterator keeps the loop
     * valid, whereas removing through the vector would make its next iterator step throw
     * ConcurrentModificationException.
     */
    public void finish(boolean toHome, boolean sendUserLeaveHint,
            IRecentsAnimationController controller,
            Iterator<IRecentsAnimationController> iterator,
            Iterator<IRecentsAnimationController> recentIterator) {
        LogUtils.d(TAG, "finish: toHome=" + toHome + ", controller: " + controller + ",\n"
                + Debug.getCallers(8));
        boolean finishSuccess = false;
        // A null controller returns before the leash flag or the not-able-finish list is touched,
        // so those states are left as they were.
        if (controller == null) {
            LogUtils.d(TAG, "finish: Failed to finish recents animation: "
                    + "animationController == null");
            return;
        }
        //置为false 不绑定仍旧在执行的appleash
        AppTransitionAnimInfo.setLeashIsValid(false);
        // The not-able-finish list is cleared before the remote call, so even a failed finish
        // leaves it empty.
        clearNotAbleFinishControllers();
        try {
            //置为false 不绑定仍旧在执行的appleash
            AppTransitionAnimInfo.setLeashIsValid(false);
            // Order matters: the remote finish runs first, then callFrameworkFinish posts the
            // no-display callbacks to the main thread, then the no-display activity is finished.
            // An exception from any of the three skips the removal below, so the controller stays
            // registered and a later reset can try again.
            controller.finish(toHome, sendUserLeaveHint, null);
            callFrameworkFinish();
            ActivityManagerWrapper.getInstance().finishNoDisplayActivity();
            finishSuccess = true;
        } catch (Exception e) {
            LogUtils.e(TAG, "(finishSuccess = false)Failed to finish recents animation: " + e);
        }
        // The first non-null iterator decides the removal path: the close-path loop passes the
        // first one and the open-path loop passes the second. With neither, both vectors are
        // searched, since the caller may hold a controller from either one.
        if (finishSuccess) {
            if (iterator != null) {
                iterator.remove();
            } else if (recentIterator != null) {
                recentIterator.remove();
            } else {
                removeUpsildeController(controller);
                removeNavigationController(controller);
            }

        }
    }


    /**
     * Runs the pending finish callbacks on the main thread. The field is detached before the loop,
     * so a callback that calls addFinishCallback starts a new list that waits for the next drain
     * instead of extending this loop.
     */
    @UiThread
    private void executeFinishCallbacks() {
        if (mPendingFinishCallbacks == null) {
            //没有需要执行的回调
            return;
        }
        //不需要同步，只在UI线程操作
        ArrayList<Runnable> executeFinishCallbacks = mPendingFinishCallbacks;
        mPendingFinishCallbacks = null;
        for (int i = 0, n = executeFinishCallbacks.size(); i < n; i++) {
            executeFinishCallbacks.get(i).run();
        }
    }

    /**
     * Same detach-then-run pattern as executeFinishCallbacks, for the no-display list. Because the
     * field is nulled first, a second drain posted right after finds nothing and returns.
     */
    @UiThread
    private void executeNoDisplayFinishCallbacks() {
        if (mPendingNoDisplayFinishCallbacks == null) {
            //没有需要执行的回调
            return;
        }
        //不需要同步，只在UI线程操作
        ArrayList<Runnable> executeFinishCallbacks = mPendingNoDisplayFinishCallbacks;
        mPendingNoDisplayFinishCallbacks = null;
        for (int i = 0, n = executeFinishCallbacks.size(); i < n; i++) {
            executeFinishCallbacks.get(i).run();
        }
    }

    /**
     * Posts the no-display drain to the main executor instead of running it inline. Binder threads
     * call this, and the callback list must only be touched on the main thread.
     */
    public void callFrameworkFinish() {
        LogUtils.d(TAG, "callFrameworkFinish");
        Executors.MAIN_EXECUTOR.execute(() -> {
            executeNoDisplayFinishCallbacks();
        });
    }

    /**
     * appClose动画接收器
     */
    public IRecentsAnimationRunner getAppCloseRecentRunner(
            final RecentsAnimationListener animationHandler) {
        // Each call returns a new binder stub that remembers the last controller it was handed,
        // and registers that controller in the close-path vector. Cancels finish that controller
        // with toHome false; starts wrap the raw targets for the supplied listener. Binder threads
        // deliver these callbacks, so anything UI-related is posted to the launcher handler.
        return new IRecentsAnimationRunner.Stub() {
            String tag = "Upsilde IRecents: ";
            IRecentsAnimationController upsildeRecentsAnimationController = null;

            // Order: the running flag drops first, which posts the no-display callbacks if an
            // animation was running. Then the listener hears the cancel (with an empty
            // ThumbnailData only when a screenshot was deferred), the stub's controller is
            // finished, and the timeout and not-able list are cleared.
            public void onAnimationCanceled(boolean deferredWithScreenshot, IBinder transition) {
                LogUtils.i(TAG, tag + "onAnimationCanceled1");
                setRecentsAnimationRunning(false, true,
                        "CloseRecent onAnimationCanceled1");
                animationHandler.onAnimationCanceled(
                        deferredWithScreenshot ? new ThumbnailData() : null);
                finishAppCloseAnimation();
                clearNotAbleFinishControllerAndDelayRunnable();
            }

            // Same sequence as the overload with a transition token; the token plays no part in
            // either.
            public void onAnimationCanceled(boolean deferredWithScreenshot) {
                LogUtils.i(TAG, tag + "onAnimationCanceled2");
                setRecentsAnimationRunning(false, true,
                        "CloseRecent onAnimationCanceled2");
                animationHandler.onAnimationCanceled(
                        deferredWithScreenshot ? new ThumbnailData() : null);
                finishAppCloseAnimation();
                clearNotAbleFinishControllerAndDelayRunnable();
            }

            // Clears the running flag and then delegates to the token overload, which clears it
            // again. The second call finds the flag already false, so the no-display callbacks are
            // posted only once.
            public void onAnimationCanceledWithToken(boolean deferredWithScreenshot,
                    IBinder transition) {
                LogUtils.i(TAG, tag + "onAnimationCanceledWithToken");
                setRecentsAnimationRunning(false, true,
                        "CloseRecent onAnimationCanceledWithToken");
                onAnimationCanceled(deferredWithScreenshot, transition);
            }

            // Registers the controller here and then calls the token start overload, which
            // registers it again. The two identical entries are harmless for removal, because
            // removeUpsildeController drops every identical entry in one pass.
            public void onAnimationStartWithToken(
                    IRecentsAnimationController animationController,
                    RemoteAnimationTarget[] apps, Rect homeContentInsets,
                    Rect minimizedHomeBounds, IBinder transition) {
                LogUtils.i(TAG, tag + "onAnimationStartWithToken controller:" + animationController);
                upsildeRecentsAnimationController = animationController;
                synchronized (mUpsildeRecentsAnimationControllers) {
                    mUpsildeRecentsAnimationControllers.add(upsildeRecentsAnimationController);
                }
                onAnimationStart(animationController, apps, homeContentInsets, minimizedHomeBounds,
                        transition);
            }

            // This callback does not finish any controller. It only clears the running flag and
            // posts the pending finish callbacks to the main thread, where executeFinishCallbacks
            // runs and discards them.
            public void onAnimationFinished() {
                LogUtils.i(TAG, "onAnimationFinished");
                setRecentsAnimationRunning(false, true,
                        "CloseRecent onAnimationFinished");
                // 执行对应的Runnable及清空完成监听列表
                Executors.MAIN_EXECUTOR.execute(() -> executeFinishCallbacks());
            }

            // Marks the animation as running, registers the controller, and hands the listener
            // compat wrappers with no wallpaper targets.
            public void onAnimationStart(IRecentsAnimationController animationController,
                    RemoteAnimationTarget[] apps,
                    Rect homeContentInsets, Rect minimizedHomeBounds, IBinder transition) {
                LogUtils.i(TAG, tag + "onAnimationStart1 controller:" + animationController);
                setRecentsAnimationRunning(true, true,
                        "CloseRecent onAnimationStart1");
                upsildeRecentsAnimationController = animationController;
                synchronized (mUpsildeRecentsAnimationControllers) {
                    mUpsildeRecentsAnimationControllers.add(upsildeRecentsAnimationController);
                }
                RecentsAnimationControllerCompat controllerCompat =
                        new RecentsAnimationControllerCompat(animationController);
                RemoteAnimationTargetCompat[] targetCompats =
                        RemoteAnimationTargetCompat.wrap(apps);
                animationHandler.onAnimationStart(controllerCompat, targetCompats, null,
                        homeContentInsets, minimizedHomeBounds);
            }

            // Token-less form of the start callback, handled the same way.
            public void onAnimationStart(IRecentsAnimationController animationController,
                    RemoteAnimationTarget[] apps,
                    Rect homeContentInsets, Rect minimizedHomeBounds) {
                LogUtils.i(TAG, tag + "onAnimationStart2 controller:" + animationController);
                setRecentsAnimationRunning(true, true,
                        "CloseRecent onAnimationStart2");
                upsildeRecentsAnimationController = animationController;
                synchronized (mUpsildeRecentsAnimationControllers) {
                    mUpsildeRecentsAnimationControllers.add(upsildeRecentsAnimationController);
                }
                RecentsAnimationControllerCompat controllerCompat =
                        new RecentsAnimationControllerCompat(animationController);
                RemoteAnimationTargetCompat[] targetCompats =
                        RemoteAnimationTargetCompat.wrap(apps);
                animationHandler.onAnimationStart(controllerCompat, targetCompats, null,
                        homeContentInsets, minimizedHomeBounds);
            }

            // winAnimTargets is a RemoteAnimationTarget array, so this call resolves to the start
            // overload that takes wallpapers. The window-animation targets therefore pass through
            // that overload's mode swap and leash-state update.
            public void onAnimationStartWithWinAnim(IRecentsAnimationController animationController,
                    RemoteAnimationTarget[] apps, RemoteAnimationTarget[] winAnimTargets,
                    Rect homeContentInsets, Rect minimizedHomeBounds) throws RemoteException {
                LogUtils.i(TAG, tag + "onAnimationStart4");
                setRecentsAnimationRunning(true, true,
                        "CloseRecent onAnimationStart4");
                onAnimationStart(animationController, apps, winAnimTargets, homeContentInsets,
                        minimizedHomeBounds);
            }

            // Forwards a single appeared task as a one-element array. Unlike onTasksAppeared, it
            // neither cancels the task-appeared timeout nor consults the app launch listener.
            public void onTaskAppeared(RemoteAnimationTarget app) {
                LogUtils.i(TAG, tag + "onTaskAppeared");
                if (DoubleGestureFeatureOption.ENABLED) {
                    DoubleGestureManager.getInstance()
                            .onEvent(DoubleGestureEvent.TASK_APPEARED, app);
                }
                RemoteAnimationTargetCompat[] apps = new RemoteAnimationTargetCompat[]{
                        new RemoteAnimationTargetCompat(app)};
                animationHandler.onTasksAppeared(apps);
            }

            // Each snapshot cancel gives the listener a fresh, empty ThumbnailData, whatever
            // snapshot arrived, and then runs the same finish-and-clear steps as the boolean
            // cancels.
            public void onAnimationCanceled(TaskSnapshot taskSnapshot)
                    throws RemoteException {
                LogUtils.i(TAG, tag + "onAnimationCanceled3 with android.window.TaskSnapshot");
                setRecentsAnimationRunning(false, true,
                        "CloseRecent onAnimationCanceled4");
                animationHandler.onAnimationCanceled(new ThumbnailData());
                finishAppCloseAnimation();
                clearNotAbleFinishControllerAndDelayRunnable();
            }

            // Array form of the snapshot cancel, with the same steps as the single-snapshot form.
            @Override
            public void onAnimationCanceled(int[] taskIds, TaskSnapshot[] taskSnapshots)
                    throws RemoteException {
                LogUtils.i(TAG, tag + "onAnimationCanceled with TaskSnapshot[]");
                setRecentsAnimationRunning(false, true,
                        "CloseRecent onAnimationCanceled3");
                animationHandler.onAnimationCanceled(new ThumbnailData());
                finishAppCloseAnimation();
                clearNotAbleFinishControllerAndDelayRunnable();
            }

            // Main start path when wallpaper targets are supplied: it logs the targets, marks
            // running, registers the controller, rewrites the wallpaper modes, wraps everything
            // for the listener, and finally records leash state 1 and clears the timeout.
            public void onAnimationStart(IRecentsAnimationController animationController,
                    RemoteAnimationTarget[] apps, RemoteAnimationTarget[] wallpapers,
                    Rect homeContentInsets, Rect minimizedHomeBounds) throws RemoteException {
                LogUtils.i(TAG, tag + "onAnimationStart3 controller:" + animationController);
                printTargets(tag + " onAnimationStart3", apps, wallpapers);
                setRecentsAnimationRunning(true, true,
                        "CloseRecent onAnimationStart3");
                upsildeRecentsAnimationController = animationController;
                synchronized (mUpsildeRecentsAnimationControllers) {
                    mUpsildeRecentsAnimationControllers.add(upsildeRecentsAnimationController);
                }
                // Wallpaper targets are changed in place through setTargetMode before wrapping, so
                // the compat objects built below see the new modes. For example, a target arriving
                // with mode 3 is wrapped with mode 4, one with 6 is wrapped with 5, and any other
                // mode is left as it was.
                if (wallpapers != null) {
                    // 交换壁纸目标的模式：3与4互换，5与6互换
                    for (int i = 0; i < wallpapers.length; i++) {
                        RemoteAnimationTarget targetWallpaper = wallpapers[i];
                        if (targetWallpaper.mode == 3) {
                            RemoteAnimationTargetCompat.setTargetMode(targetWallpaper, 4);
                        } else if (targetWallpaper.mode == 4) {
                            RemoteAnimationTargetCompat.setTargetMode(targetWallpaper, 3);
                        } else if (targetWallpaper.mode == 5) {
                            RemoteAnimationTargetCompat.setTargetMode(targetWallpaper, 6);
                        } else if (targetWallpaper.mode == 6) {
                            RemoteAnimationTargetCompat.setTargetMode(targetWallpaper, 5);
                        }
                    }
                }
                RecentsAnimationControllerCompat controllerCompat =
                        new RecentsAnimationControllerCompat(animationController);
                RemoteAnimationTargetCompat[] targetCompats =
                        RemoteAnimationTargetCompat.wrap(apps);
                RemoteAnimationTargetCompat[] wallpaperCompats =
                        RemoteAnimationTargetCompat.wrap(wallpapers);
                animationHandler.onAnimationStart(controllerCompat, targetCompats, wallpaperCompats,
                        homeContentInsets, minimizedHomeBounds);

                // Leash state 1 is the value that both runners' onTasksAppeared test for; while it
                // is set, later task-appeared callbacks add their leashes to the running animation
                // instead of starting a new one.
                LauncherTransitionController.getInstance().setLeashState(1);
                // A start that got this far no longer needs the task-appeared timeout or the
                // not-able-finish list.
                clearNotAbleFinishControllerAndDelayRunnable();
            }

            // Finishes the controller this stub last received, with toHome and sendUserLeaveHint
            // both false, and unregisters it from the close-path vector. Exceptions are only
            // logged, so after a failed finish the controller stays registered.
            private void finishAppCloseAnimation() {
                if (upsildeRecentsAnimationController != null) {
                    try {
                        //置为false 不绑定仍旧在执行的appleash
                        AppTransitionAnimInfo.setLeashIsValid(false);
                        upsildeRecentsAnimationController.finish(false, false, null);
                        callFrameworkFinish();
                        ActivityManagerWrapper.getInstance().finishNoDisplayActivity();
                        removeUpsildeController(upsildeRecentsAnimationController);
                    } catch (Exception e) {
                        LogUtils.e(TAG, e.getMessage());
                    }
                }
            }

            // Three cases. With no app launch listener and quick-open support, the timeout is
            // cancelled and the targets either join the running animation (leash state 1) or start
            // a new open animation on the launcher handler. Otherwise the targets go straight to
            // the listener.
            @Override
            public void onTasksAppeared(RemoteAnimationTarget[] app)
                    throws RemoteException {
                LauncherTransitionController.AppLaunchListener callback =
                        LauncherTransitionController.getInstance().getAppLaunchListener();
                LogUtils.i(TAG,
                        tag + "onTasksAppeared  apps:" + app + "," + " appLaunchCallback = "
                                + callback);
                printTargets(tag + " onTasksAppeared", app, null);

                // A set app launch listener, or quick-open support switched off, sends the call to
                // the plain forwarding branch at the end.
                if (callback == null && Constants.SUPPORT_QUICK_OPEN_APP) {
                    cancelTaskAppearTimeoutTask();
                    //将leash添加到增加layer信息leash中
                    if (LauncherTransitionController.getInstance().getLeashState() == 1) {
                        //判断appLeash是否为launcherLeash
                        if (app[0].taskInfo != null && LauncherSpecialConstants.launcherActivity
                                .equals(app[0].taskInfo.baseActivity)) {
                            // When the first target's base activity is the launcher's own
                            // activity, the callback is dropped without updating any layers.
                            LogUtils.i(TAG,
                                    tag + "FrameWork callback error => app leash is launcher "
                                            + "leash, so return");
                            return;
                        }
                        // Collects every target's leash so updateAnimationLayers can add them to
                        // the animation that is already running.
                        ArrayList<SurfaceControl> targetLeashes = new ArrayList<>();
                        if (app.length > 0) {
                            for (RemoteAnimationTarget target : app) {
                                targetLeashes.add(target.leash);
                            }
                        }
                        printTargets(tag + "onTasksAppeared callback again", app, null);
                        // Stores the appeared targets on the current app launch info, creating its
                        // list on first use. For example, a first callback with two targets
                        // creates a list of two, and a second callback with one target extends it
                        // to three.
                        VivoLauncherHelper instance = VivoLauncherHelper.INSTANCE.get(
                                LauncherApplication.getInstance());
                        AppTransitionAnimInfo appTransitionAnimInfo =
                                instance.getAppLaunchInfo();
                        if (appTransitionAnimInfo != null) {
                            if (appTransitionAnimInfo.extendAppsList == null) {
                                ArrayList<RemoteAnimationTarget> extendAppsList =
                                        new ArrayList<>();
                                if (app.length > 0) {
                                    for (RemoteAnimationTarget target : app) {
                                        extendAppsList.add(target);
                                    }
                                }
                                appTransitionAnimInfo.extendAppsList = extendAppsList;
                            } else if (app.length > 0) {
                                for (RemoteAnimationTarget target : app) {
                                    appTransitionAnimInfo.extendAppsList.add(target);
                                }
                            }
                        }
                        // Returns after updating layers, so no new animation is started and
                        // nothing is posted to the launcher handler.
                        LauncherTransitionController.getInstance().updateAnimationLayers(targetLeashes);
                        return;
                    }
                    // This null check covers only the path that starts a new animation; the
                    // leash-state branch above has already returned.
                    if (app == null) {
                        LogUtils.e(TAG, tag + "onTasksAppeared  apps == null", new Exception());
                        return;
                    }
                    // A still-active blur controller is detached and marked cancelled, so the
                    // previous launch animation stops driving the surfaces before the new one
                    // starts.
                    BlurAnimController openLauncherAppTransitionAnimInfo =
                            LauncherTransitionController.getInstance().getActiveTarget();
                    if (openLauncherAppTransitionAnimInfo != null) {
                        LogUtils.d(TAG, tag
                                + "onTasksAppeared  mOpenLauncherAppTransitionAnimInfo"
                                + openLauncherAppTransitionAnimInfo.hashCode());
                        LauncherTransitionController.getInstance().clearTargetCallback();
                        openLauncherAppTransitionAnimInfo.animCanceled = true;
                    }
                    // The trace section covers only building and posting the message; the runnable
                    // itself runs later, outside it.
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW,
                            "reachCallback_p5");

                    // Runs later on the launcher handler and builds a new open animation from the
                    // appeared targets.
                    Runnable onTasksAppearedRunnable = () -> {
                        // When a widget view was the tap source, no item info is used, so the
                        // animation gets no icon to start from.
                        View clickWidgetView = VivoAnimationUtils.getInstance()
                                .getClickWidgetView();
                        ItemInfo2 clickInfo;
                        if (clickWidgetView != null) {
                            clickInfo = null;
                        } else {
                            clickInfo = mClickedItemInfo;
                        }
                        LogUtils.i(TAG, tag + "onTasksAppeared  itemInfo:" + clickInfo);
                        if (clickInfo == null) {
                            LogUtils.e(TAG, tag + "onTasksAppeared  itemInfo == null");
                        }
                        ItemIcon sourceContainerView =
                                clickInfo != null ? clickInfo.getItemIcon() : null;
                        Context context =
                                LauncherApplication.getInstance().getApplicationContext();
                        VivoLauncherHelper instance = VivoLauncherHelper.INSTANCE.get(context);
                        AppTransitionAnimInfo closeAnimInfo = instance.getAppCloseInfo();
                        AppTransitionAnimInfo openAnimInfo = instance.getAppTransitionAnimInfo();
                        // Wallpaper source priority: the close-animation info comes first and runs
                        // its take-over action, then the open-animation info. When neither exists,
                        // the wallpapers come from the appeared targets below.
                        RemoteAnimationTarget[] wallpapers = null;
                        if (closeAnimInfo != null) {
                            Runnable recentsAnimTakeOverAction =
                                    closeAnimInfo.onRecentsAnimTakeOverAction;
                            if (recentsAnimTakeOverAction != null) {
                                recentsAnimTakeOverAction.run();
                            }
                            wallpapers = closeAnimInfo.wallpapers;
                            LogUtils.i(TAG, tag + "onTasksAppeared  closeAnimInfo");
                        } else if (openAnimInfo != null) {
                            wallpapers = openAnimInfo.wallpapers;
                            LogUtils.i(TAG, tag + "onTasksAppeared  appTransitionAnimInfo");
                        } else {
                            LogUtils.i(TAG,
                                    tag + "onTasksAppeared  closeAnimInfo and appTransitionAnimInfo == null");
                        }
                        // Targets with mode 0 or 1 become the app targets; every other target is a
                        // wallpaper candidate.
                        RemoteAnimationTarget[] appTargets = Arrays.stream(app)
                                .filter(e -> e.mode == 0 || e.mode == 1)
                                .toArray(RemoteAnimationTarget[]::new);
                        RemoteAnimationTarget[] taskAppearedWallpapers = Arrays.stream(app)
                                .filter(e -> e.mode != 0 && e.mode != 1)
                                .toArray(RemoteAnimationTarget[]::new);
                        // Falls back to the appeared non-app targets only when neither stored info
                        // supplied wallpapers.
                        if (wallpapers == null) {
                            wallpapers = Arrays.stream(taskAppearedWallpapers)
                                    .toArray(RemoteAnimationTarget[]::new);
                            LogUtils.i(TAG,
                                    tag + "onTasksAppeared  wallpapers = taskAppearedWallpapers");
                        }
                        // Each stored wallpaper is replaced by the first appeared target with the
                        // same mode. For example, stored modes [3, 5] with appeared non-app modes
                        // [5] give [stored 3, appeared 5].
                        RemoteAnimationTarget[] finalWallpapers = wallpapers;
                        wallpapers = Arrays.stream(finalWallpapers).map(wallpaper -> {
                            RemoteAnimationTarget newWallpaper = Arrays.stream(
                                            taskAppearedWallpapers)
                                    .filter(res -> res.mode == wallpaper.mode).findFirst()
                                    .orElse(null);
                            if (newWallpaper != null) {
                                return newWallpaper;
                            }
                            return wallpaper;
                        }).toArray(RemoteAnimationTarget[]::new);

                        // Restores the original icon and stamps the task-appeared time before the
                        // animation starts.
                        IconController.getInstance(mContext).showOriginalIcon();
                        VivoSfAnimaHelper.quickOpenOnTasksAppearedTime = SystemClock.uptimeMillis();
                        // Uses the most recently registered close-path controller. If there is
                        // none, the runnable returns before setOpenAppWaitingRecentsAnim(false),
                        // so that flag keeps its value.
                        IRecentsAnimationController animationController =
                                getUpsildeController();
                        if (animationController == null) {
                            LogUtils.e(TAG, tag + "Upsilde controller is null");
                            return;
                        }
                        // The insets and bounds start as empty rects and are replaced by the
                        // stored info's values, using the same priority as the wallpapers.
                        Rect homeContentInsets = new Rect();
                        Rect minimizedHomeBounds = new Rect();
                        if (closeAnimInfo != null) {
                            homeContentInsets = closeAnimInfo.homeContentInsets;
                            minimizedHomeBounds = closeAnimInfo.minimizedHomeBounds;
                        } else if (openAnimInfo != null) {
                            homeContentInsets = openAnimInfo.homeContentInsets;
                            minimizedHomeBounds = openAnimInfo.minimizedHomeBounds;
                        }

                        // Sets leash state 1 again before playing, so task-appeared callbacks that
                        // arrive during this animation add their layers to it instead of starting
                        // another.
                        LauncherTransitionController.getInstance().setLeashState(1);
                        LauncherTransitionController.getInstance().playAppOpenAnim(
                                sourceContainerView, clickInfo, 0,
                                appTargets, wallpapers, null, animationController,
                                homeContentInsets,
                                minimizedHomeBounds, false, true);
                        // Clears the waiting flag only after playAppOpenAnim has been called.
                        VivoLauncherHelper.INSTANCE.get(context).setOpenAppWaitingRecentsAnim(
                                false);
                    };

                    // The runnable is sent as the message object with what set to 11. The message
                    // is marked asynchronous, so a synchronization barrier on the launcher looper
                    // does not hold it back. If the launcher or its handler is null, the message
                    // is never sent and the animation does not start.
                    Message msg = Message.obtain();
                    msg.what = 11;
                    msg.obj = onTasksAppearedRunnable;
                    msg.setAsynchronous(true);
                    if (Launcher.getInstance() != null
                            && Launcher.getInstance().getHandler() != null) {
                        Launcher.getInstance().getHandler().sendMessage(msg);
                    }
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                } else {
                    // The plain path: the timeout and not-able list are cleared, and every target
                    // is wrapped and passed to the listener. The double-gesture manager hears
                    // about the first target only.
                    clearNotAbleFinishControllerAndDelayRunnable();
                    if (app != null && app.length > 0) {
                        if (DoubleGestureFeatureOption.ENABLED) {
                            DoubleGestureManager.getInstance().onEvent(
                                    DoubleGestureEvent.TASK_APPEARED, app[0]);
                        }
                        RemoteAnimationTargetCompat[] apps = new RemoteAnimationTargetCompat[app
                                .length];
                        for (int i = 0; i < app.length; i++) {
                            apps[i] = new RemoteAnimationTargetCompat(app[i]);
                        }
                        if (Recents.LOG_DEBUG_PAIR_TASK) {
                            LogUtils.d(TAG, tag + " apps:");
                            for (int i = 0; i < apps.length; i++) {
                                LogUtils.d(TAG, "    " + apps[i]);
                            }
                        }
                        animationHandler.onTasksAppeared(apps);
                    } else {
                        LogUtils.e(TAG, tag + "onTasksAppeared: apps == null ");
                    }
                }
            }

            // Handles only back-key down events. The pending flag is set on the binder thread, and
            // the posted runnable reverses the open animation unless that was already handled. For
            // example, if two back presses arrive before the runnable runs, the first runnable
            // reverses and sets handled, and the second only clears pending.
            public void notifyInterceptKeyEvent(KeyEvent event) {
                if (event != null) {
                    final LauncherTransitionController instance =
                            LauncherTransitionController.getInstance();
                    LogUtils.i(TAG, tag + "notifyInterceptKeyEvent2 keycode:" + event.getKeyCode()
                            + ", hasInterceptKeyEventHandled: " + instance.hasInterceptKeyEventHandled());
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (!instance.hasInterceptKeyEventHandled()) {
                            instance.setInterceptKeyEventPending(true);
                        }
                        if (Launcher.getInstance() != null
                                && Launcher.getInstance().getHandler() != null) {
                            Launcher.getInstance().getHandler().post(new Runnable() {
                                public void run() {
                                    LogUtils.i(TAG, tag + "notifyInterceptKeyEvent2 post start");
                                    if (!instance.hasInterceptKeyEventHandled()) {
                                        instance.setInterceptKeyEventHandled(true);
                                        instance.reverseOpenAnim(event);
                                    }
                                    instance.setInterceptKeyEventPending(false);
                                    LogUtils.i(TAG, tag + "notifyInterceptKeyEvent2 post end");
                                }
                            });
                        }
                    }
                }
            }

            // The extras bundle is dropped; the call runs through the wallpaper start overload,
            // including its mode swap.
            @Override
            public void onAnimationStart(IRecentsAnimationController animationController,
                    RemoteAnimationTarget[] apps, RemoteAnimationTarget[] wallpapers,
                    Rect homeContentInsets, Rect minimizedHomeBounds, Bundle extras)
                    throws RemoteException {
                // The platform's form of the start call carries extras the launcher does not use.
                onAnimationStart(animationController, apps, wallpapers, homeContentInsets,
                        minimizedHomeBounds);
            }
        };
    }


    /**
     * appOpen动画接收器
     */
    public IRecentsAnimationRunner getAppOpenRecentRunner() {
        // Each call returns a new stub with its own list of framework-finished callbacks and its
        // own last-controller field, and registers controllers in the open-path vector. Start
        // callbacks post the open animation to the launcher handler, and key events can reverse or
        // complete it.
        return new IRecentsAnimationRunner.Stub() {
            String tag = "Navigation IRecents: ";
            // Actions waiting for the framework's onAnimationFinished. They run on the binder
            // thread inside that callback, in the order they were added, and the list is then
            // cleared. Only the near-end key path adds to it, and only on Android 14 or later.
            private ArrayList<Runnable>
                    mFrameWorkAnimationFinishedCallbacks = new ArrayList<Runnable>();
            IRecentsAnimationController navigationAnimationController = null;

            // Clears the running flag, which posts the no-display callbacks if an animation was
            // running, and then finishes this stub's controller.
            public void onAnimationCanceled(boolean deferredWithScreenshot) {
                LogUtils.d(TAG, tag + "onAnimationCanceled");
                setRecentsAnimationRunning(false, true, "OpenRecent onAnimationCanceled1");
                finishAppOpenAnimation();
            }

            // This cancel only finishes the controller; it does not touch the running flag.
            public void onAnimationCanceledWithToken(boolean deferredWithScreenshot,
                    IBinder transition) {
                LogUtils.d(TAG, tag + "onAnimationCanceledWithToken");
                finishAppOpenAnimation();
            }

            // Registers the controller once and starts the open animation with no wallpapers. The
            // trace section covers only the posting.
            public void onAnimationStartWithToken(IRecentsAnimationController animationController,
                    RemoteAnimationTarget[] apps, Rect homeContentInsets,
                    Rect minimizedHomeBounds, IBinder transition) {
                LogUtils.d(TAG, tag + "onAnimationStartWithToken apps length:" + apps.length
                        + " controller:" + animationController);
                navigationAnimationController = animationController;
                synchronized (mNavigationRecentsAnimationControllers) {
                    mNavigationRecentsAnimationControllers.add(navigationAnimationController);
                }
                Trace.traceBegin(Trace.TRACE_TAG_VIEW,
                        "reachCallback_p1");
                startAppOpenAnimation(animationController, apps, null, homeContentInsets,
                        minimizedHomeBounds);
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }

            // Order: the running flag drops, the transition controller's finishRunnable runs once
            // and is nulled, leashes are invalidated, and the deferred framework-finished actions
            // run and are cleared. The pending finish callbacks are posted to the main thread
            // last.
            public void onAnimationFinished() {
                Logger.debug(TAG, "recent anim onAnimationFinished");
                setRecentsAnimationRunning(false, true, "OpenRecent onAnimationFinished");
                if (LauncherTransitionController.getInstance().finishRunnable != null) {
                    LauncherTransitionController.getInstance().finishRunnable.run();
                    LauncherTransitionController.getInstance().finishRunnable = null;
                }
                AppTransitionAnimInfo.setLeashIsValid(false);
                for (Runnable r : mFrameWorkAnimationFinishedCallbacks) {
                    r.run();
                }
                mFrameWorkAnimationFinishedCallbacks.clear();

                // 执行对应的Runnable及清空完成监听列表
                Executors.MAIN_EXECUTOR.execute(() -> {
                    executeFinishCallbacks();
                });
            }

            // The full start path: records the remote-animation start for the data report,
            // registers the controller, posts the open animation, sets leash state 1, and clears
            // the timeout and not-able list.
            @TargetApi(Build.VERSION_CODES.R)
            public void onAnimationStart(IRecentsAnimationController animationController,
                    RemoteAnimationTarget[] apps, RemoteAnimationTarget[] wallpapers,
                    Rect homeContentInsets, Rect minimizedHomeBounds) {
                LogUtils.d(TAG, tag + "onAnimationStart with wallpapers  controller:"
                        + animationController);
                VCodeDataReport.getInstance(LauncherApplication.getInstance())
                        .recordRemoteAnimationStart();
                navigationAnimationController = animationController;
                synchronized (mNavigationRecentsAnimationControllers) {
                    mNavigationRecentsAnimationControllers.add(navigationAnimationController);
                }
                Trace.traceBegin(Trace.TRACE_TAG_VIEW,
                        "reachCallback_p3");
                startAppOpenAnimation(animationController, apps, wallpapers, homeContentInsets,
                        minimizedHomeBounds);
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);

                LauncherTransitionController.getInstance().setLeashState(1);
                clearNotAbleFinishControllerAndDelayRunnable();
            }

            // Unlike the wallpaper form, this start neither sets leash state 1 nor clears the
            // timeout or not-able list.
            public void onAnimationStart(IRecentsAnimationController animationController,
                    RemoteAnimationTarget[] apps,
                    Rect homeContentInsets, Rect minimizedHomeBounds) {
                LogUtils.d(TAG, tag + "onAnimationStart controller:" + animationController);
                navigationAnimationController = animationController;
                synchronized (mNavigationRecentsAnimationControllers) {
                    mNavigationRecentsAnimationControllers.add(navigationAnimationController);
                }
                Trace.traceBegin(Trace.TRACE_TAG_VIEW,
                        "reachCallback_p2");

                startAppOpenAnimation(animationController, apps, null, homeContentInsets,
                        minimizedHomeBounds);
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }

            // Resolves to the wallpaper start overload, so window-animation targets are used as
            // wallpapers.
            public void onAnimationStartWithWinAnim(IRecentsAnimationController animationController,
                    RemoteAnimationTarget[] apps, RemoteAnimationTarget[] winAnimTargets,
                    Rect homeContentInsets, Rect minimizedHomeBounds) throws RemoteException {
                LogUtils.d(TAG, tag + "onAnimationStartWithWinAnim");
                onAnimationStart(animationController, apps, winAnimTargets, homeContentInsets,
                        minimizedHomeBounds);
            }

            // Passes a single appeared task straight to the transition controller, without the
            // quick-open handling of onTasksAppeared.
            @TargetApi(Build.VERSION_CODES.R)
            public void onTaskAppeared(RemoteAnimationTarget app) {
                LauncherTransitionController.getInstance()
                        .notifyTaskAppeared(new RemoteAnimationTargetCompat(app));
            }

            // Null or empty arrays are only logged. Otherwise the quick-open condition picks
            // between adding layers to the running animation, starting a new one, or just
            // reporting the first task.
            @Override
            public void onTasksAppeared(RemoteAnimationTarget[] app)
                    throws RemoteException {
                if (app != null && app.length > 0) {
                    LauncherTransitionController.AppLaunchListener callback =
                            LauncherTransitionController.getInstance().getAppLaunchListener();
                    LogUtils.i(TAG,
                            tag + "onTasksAppeared  apps:" + app + "," + " appLaunchCallback = "
                                    + callback);
                    // Cancels the task-appeared timeout before anything else, because a task did
                    // appear.
                    if (callback == null && Constants.SUPPORT_QUICK_OPEN_APP) {
                        //将leash添加到增加layer信息leash中
                        cancelTaskAppearTimeoutTask();
                        if (LauncherTransitionController.getInstance().getLeashState() == 1) {
                            //判断appLeash是否为launcherLeash
                            if (app[0].taskInfo != null && LauncherSpecialConstants.launcherActivity
                                    .equals(app[0].taskInfo.baseActivity)) {
                                // Unlike the close path, a launcher-activity target here reverses
                                // the animation before returning.
                                LogUtils.i(TAG,
                                        tag
                                                + "app leash is launcher leash, do not "
                                                + "updateOpenAnimAppLeash");
                                LauncherTransitionController.getInstance()
                                        .reverseAnimOnTasksAppeared();
                                return;
                            }
                            // Collects leashes and extends the app launch info's target list in
                            // the same way as the close-path runner, so both runners feed one
                            // shared list.
                            ArrayList<SurfaceControl> targetLeashes = new ArrayList<>();
                            if (app.length > 0) {
                                for (RemoteAnimationTarget target : app) {
                                    targetLeashes.add(target.leash);
                                }
                            }
                            printTargets(tag + "onTasksAppeared callback again", app, null);
                            VivoLauncherHelper instance = VivoLauncherHelper.INSTANCE.get(
                                    LauncherApplication.getInstance());
                            AppTransitionAnimInfo appTransitionAnimInfo =
                                    instance.getAppLaunchInfo();
                            if (appTransitionAnimInfo != null) {
                                if (appTransitionAnimInfo.extendAppsList == null) {
                                    ArrayList<RemoteAnimationTarget> extendAppsList =
                                            new ArrayList<>();
                                    if (app.length > 0) {
                                        for (RemoteAnimationTarget target : app) {
                                            extendAppsList.add(target);
                                        }
                                    }
                                    appTransitionAnimInfo.extendAppsList = extendAppsList;
                                } else if (app.length > 0) {
                                    for (RemoteAnimationTarget target : app) {
                                        appTransitionAnimInfo.extendAppsList.add(target);
                                    }
                                }
                            }
                            LauncherTransitionController.getInstance().updateAnimationLayers(targetLeashes);
                            return;
                        }
                        // Resets the key-intercept and waiting-task flags before the new
                        // animation, so a key press during it can be intercepted again.
                        LauncherTransitionController.getInstance().setInterceptKeyEventHandled(false);
                        LauncherTransitionController.getInstance().setWaitingTaskAppear(false);
                        BlurAnimController openLauncherAppTransitionAnimInfo =
                                LauncherTransitionController.getInstance().getActiveTarget();
                        if (openLauncherAppTransitionAnimInfo != null) {
                            LogUtils.d(TAG, tag
                                    + "onTasksAppeared  mOpenLauncherAppTransitionAnimInfo"
                                    + openLauncherAppTransitionAnimInfo.hashCode());
                            LauncherTransitionController.getInstance().clearTargetCallback();
                            openLauncherAppTransitionAnimInfo.animCanceled = true;
                        }
                        Trace.traceBegin(Trace.TRACE_TAG_VIEW,
                                "reachCallback_p4");
                        // Builds the animation from the appeared targets on the launcher handler;
                        // see startTaskAppearedOpenAnimation.
                        startTaskAppearedOpenAnimation(app);
                        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                    } else {
                        // Outside quick-open, only the first target is reported to the transition
                        // controller, after the timeout and not-able list are cleared.
                        clearNotAbleFinishControllerAndDelayRunnable();
                        //更新opentask
                        LauncherTransitionController.getInstance()
                                .notifyTaskAppeared(new RemoteAnimationTargetCompat(app[0]));
                    }
                } else {
                    LogUtils.i(TAG,
                            tag + "onTasksAppeared: app != null " + (app != null));
                }
            }

            // Order: the running flag drops, the transition controller is marked cancelled and
            // told the workspace is idle, its recents animation is cancelled, and then this stub's
            // controller is finished and the timeout cleared.
            public void onAnimationCanceled(TaskSnapshot taskSnapshot) {
                setRecentsAnimationRunning(false, true, "OpenRecent onAnimationCancele3");
                LauncherTransitionController.getInstance().setAnimationCanceled(true,
                        "Recents onAnimationCanceled Android S");
                LauncherTransitionController.getInstance().onWorkspaceIdle();
                LauncherTransitionController.getInstance().cancelRecentsAnimation();
                finishAppOpenAnimation();
                clearNotAbleFinishControllerAndDelayRunnable();
            }

            // Array form of the snapshot cancel, with the same sequence.
            @Override
            public void onAnimationCanceled(int[] taskIds, TaskSnapshot[] taskSnapshots)
                    throws RemoteException {
                setRecentsAnimationRunning(false, true, "OpenRecent onAnimationCanceled2");
                LauncherTransitionController.getInstance().setAnimationCanceled(true,
                        "Recents onAnimationCanceled Android 12L");
                LauncherTransitionController.getInstance().onWorkspaceIdle();
                LauncherTransitionController.getInstance().cancelRecentsAnimation();
                finishAppOpenAnimation();
                clearNotAbleFinishControllerAndDelayRunnable();
            }

            /**
             * 通知控制器屏蔽系统返回键事件
             */
            public void notifyInterceptKeyEvent(KeyEvent event) {
                // A null event is treated as a Home key press, so callers may pass null to ask for
                // home-style interception.
                if (event == null) {
                    event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME);
                }
                // Only down events for Home or Back are handled; the pending flag is raised on the
                // binder thread before the work is posted.
                if ((event.getKeyCode() == KeyEvent.KEYCODE_HOME
                        || event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!LauncherTransitionController.getInstance().hasInterceptKeyEventHandled()) {
                        LauncherTransitionController.getInstance().setInterceptKeyEventPending(true);
                    }
                    if (Launcher.getInstance() != null
                            && Launcher.getInstance().getHandler() != null) {

                        final KeyEvent finalEvent = event;
                        // Runs on the launcher handler. It decides between ending a gesture,
                        // finishing the open animation and replaying the key, or reversing the
                        // open animation. The pending flag is cleared at the end of every path.
                        Launcher.getInstance().getHandler().post(new Runnable() {
                            public void run() {
                                LogUtils.i(TAG, "notifyInterceptKeyEvent post start");
                                VivoOtherActivityGestureProcessor processor =
                                        VivoOtherActivityGestureProcessor.get(
                                                Launcher.getInstance());
                                boolean isInGestureProgress = processor.isInGestureProgress();
                                boolean isHandlingRecentsAnimation =
                                        processor.isHandlingRecentsAnimation();
                                LogUtils.i(TAG,
                                        "notifyInterceptKeyEvent - isInGestureProgress: "
                                                + isInGestureProgress
                                                + ", isHandlingRecentsAnimation: "
                                                + isHandlingRecentsAnimation);
                                // Home during a gesture or recents handling ends that animation,
                                // goes home if recents is visible, and releases the open
                                // animation. The handled flag is left as it was on this path.
                                if (finalEvent.getKeyCode() == KeyEvent.KEYCODE_HOME && (
                                        isInGestureProgress
                                                || isHandlingRecentsAnimation)) {
                                    processor.endAppToRecentsAnim();
                                    if (Launcher.getInstance().isRecentsVisible()) {
                                        Launcher.getInstance().startHome(true);
                                    }
                                    LauncherTransitionController.getInstance().releaseOpenAnim();
                                } else if (!LauncherTransitionController.getInstance()
                                        .hasInterceptKeyEventHandled()) {
                                    LauncherTransitionController.getInstance().setInterceptKeyEventHandled(true);
                                    float springAnimProgress =
                                            LauncherTransitionController.getInstance()
                                                    .getSpringAnimProgress();
                                    BlurAnimController activeTarget =
                                            LauncherTransitionController.getInstance().getActiveTarget();
                                    if (activeTarget != null) {
                                        RectFSpringAnim appWindowToTaskbarAnim =
                                                activeTarget.windowAnim;
                                        // The near-end rule: a running window animation past 0.98
                                        // progress is completed instead of reversed. For example,
                                        // progress 0.99 ends it and replays the key, while 0.5 or
                                        // a stopped animation reverses it.
                                        if (appWindowToTaskbarAnim != null
                                                && appWindowToTaskbarAnim.isRunning()
                                                && springAnimProgress > 0.98F) {
                                            // 打开动画即将结束：先结束动画，再执行按键
                                            LogUtils.i(TAG,
                                                    "notifyInterceptKeyEvent end open app"
                                                            + " animation and send"
                                                            + " keycode, "
                                                            + "maxProgressForReverseOpenApp:"
                                                            + 0.98F
                                                            + ", Progress:"
                                                            + springAnimProgress);
                                            // Ends the animation, disables key interception for
                                            // this stub's controller, and tells the framework the
                                            // animation has ended before the key is replayed.
                                            activeTarget.endAllAnimDefault();
                                            LauncherTransitionController.getInstance()
                                                    .setInterceptKeyEventEnabled2(
                                                            navigationAnimationController,
                                                            false, "notifyInterceptKeyEvent");
                                            LauncherTransitionController.getInstance()
                                                    .notifyFrameWorkFixedEnd(
                                                            activeTarget.recentsController,
                                                            false);
                                            // Replays the original key once the animation is
                                            // complete: Home goes home without vibration and Back
                                            // sends a back event.
                                            Runnable reverseAction = () -> {
                                                int keycode = finalEvent.getKeyCode();
                                                if (keycode == KeyEvent.KEYCODE_HOME) {
                                                    Utilities.goHomeWithoutVibrate(false, 5);
                                                } else if (keycode == KeyEvent.KEYCODE_BACK) {
                                                    Utilities.sendBackEvent(5);
                                                }
                                            };
                                            // On Android 14 or later the replay waits until
                                            // onAnimationFinished drains the deferred list; on
                                            // older versions it runs immediately.
                                            if (LauncherUtilities.FeatureSupport.isAndroid14OrLater()) {
                                                // 等系统动画结束回调后再执行
                                                mFrameWorkAnimationFinishedCallbacks.add(
                                                        reverseAction);
                                            } else {
                                                reverseAction.run();
                                            }
                                            // Handled is reset here, so a later key press can
                                            // again be intercepted.
                                            LauncherTransitionController.getInstance()
                                                    .setInterceptKeyEventHandled(false);
                                        } else {
                                            LauncherTransitionController.getInstance()
                                                    .reverseOpenAnim(finalEvent);
                                        }
                                    } else {
                                        LauncherTransitionController.getInstance()
                                                .reverseOpenAnim(finalEvent);
                                    }
                                }
                                LauncherTransitionController.getInstance().setInterceptKeyEventPending(false);
                                LogUtils.i(TAG, "notifyInterceptKeyEvent post end");
                            }
                        });
                    }
                }
            }

            // Finishes the last controller this stub received, with toHome false, and removes it
            // from the open-path vector. A failure is only logged and leaves the controller
            // registered.
            private void finishAppOpenAnimation() {
                if (navigationAnimationController != null) {
                    try {
                        //置为false 不绑定仍旧在执行的appleash
                        AppTransitionAnimInfo.setLeashIsValid(false);
                        navigationAnimationController.finish(false, false, null);
                        callFrameworkFinish();
                        ActivityManagerWrapper.getInstance().finishNoDisplayActivity();
                        removeNavigationController(navigationAnimationController);
                    } catch (Exception e) {
                        LogUtils.e(TAG, tag + "finishAppOpenAnimation error:" + e.toString());
                    }
                }
            }

            // Marks the animation as running on the binder thread before posting, so
            // isRecentsAnimationRunning already returns true while the runnable waits on the
            // launcher handler. The clicked item is read when the runnable runs.
            private void startAppOpenAnimation(IRecentsAnimationController controller,
                    RemoteAnimationTarget[] apps,
                    RemoteAnimationTarget[] wallpapers,
                    Rect homeContentInsets, Rect minimizedHomeBounds) {
                printDebugTargets(apps, wallpapers);
                Runnable startActionRunnable = () -> {
                    ItemInfo2 clickInfo;
                    if (VivoAnimationUtils.getInstance().getClickWidgetView() != null) {
                        clickInfo = null;
                    } else {
                        clickInfo = mClickedItemInfo;
                    }
                    LogUtils.i(TAG, tag + "startAppOpenAnimation  itemInfo:" + clickInfo);
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW,
                            "AppOpen_" + (
                                    (clickInfo != null) ? clickInfo.getPackageName3() : ""));
                    ItemIcon sourceContainerView =
                            clickInfo != null ? clickInfo.getItemIcon() : null;
                    Launcher launcher = Launcher.getInstance();
                    // When the launcher is showing all apps and the clicked info has an order
                    // index other than -999, that info is not passed as the animation's item info.
                    if (clickInfo != null && clickInfo.getOrderIndex() != -999L
                            && launcher != null
                            && launcher.isAllAppsState()) {
                        LogUtils.i(TAG,
                                tag + "startAppOpenAnimation Launcher  is in AllAppState"
                                        + " ,but info from" + clickInfo.getOrderIndex());
                        clickInfo = null;
                    }
                    if (DoubleGestureFeatureOption.ENABLED) {
                        DoubleGestureManager.getInstance().onEvent(
                                DoubleGestureEvent.START_APP_ANIM_START, apps);
                    }
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                    // Unlike the task-appeared path, this call passes false as the last argument
                    // and does not set leash state 1.
                    LauncherTransitionController.getInstance().playAppOpenAnim(
                            sourceContainerView, clickInfo, 0, apps, wallpapers, null, controller,
                            homeContentInsets, minimizedHomeBounds, false, false);

                    Context context = LauncherApplication.getInstance().getApplicationContext();
                    VivoLauncherHelper.INSTANCE.get(context).setOpenAppWaitingRecentsAnim(false);
                };
                setRecentsAnimationRunning(true, true, "startAppOpenAnimation");
                Message startActionMsg = Message.obtain();
                startActionMsg.what = 11;
                startActionMsg.obj = startActionRunnable;
                startActionMsg.setAsynchronous(true);
                if (Launcher.getInstance() != null
                        && Launcher.getInstance().getHandler() != null) {
                    Launcher.getInstance().getHandler().sendMessage(startActionMsg);
                }
            }

            // Open-path version of the close runner's task-appeared animation. It differs in three
            // ways: it checks the open-animation info before the close info, it runs the open
            // info's take-over action, and it uses the open-path controller. It also does not
            // consult the clicked widget view.
            private void startTaskAppearedOpenAnimation(RemoteAnimationTarget[] apps) {
                LogUtils.i(TAG, tag + "onTasksAppeared: app: " + apps);
                if (apps == null) {
                    LogUtils.e(TAG, tag + "apps is null", new Exception());
                    return;
                }
                Runnable startActionRunnable = () -> {
                    ItemInfo2 iInfo = mClickedItemInfo;
                    LogUtils.i(TAG, tag + "startTaskAppearedOpenAnimation  itemInfo:" + iInfo);
                    if (iInfo == null) {
                        LogUtils.e(TAG, tag + "onTasksAppeared  itemInfo == null ");
                    }
                    ItemIcon sourceContainerView = iInfo != null ? iInfo.getItemIcon() : null;
                    Context context = LauncherApplication.getInstance().getApplicationContext();
                    VivoLauncherHelper instance = VivoLauncherHelper.INSTANCE.get(context);
                    AppTransitionAnimInfo appTransitionAnimInfo =
                            instance.getAppTransitionAnimInfo();
                    AppTransitionAnimInfo closeAnimInfo = instance.getAppCloseInfo();
                    RemoteAnimationTarget[] wallpapers = null;
                    if (appTransitionAnimInfo != null) {
                        Runnable runnable = appTransitionAnimInfo.onRecentsAnimTakeOverAction;
                        if (runnable != null) {
                            runnable.run();
                        }
                        wallpapers = appTransitionAnimInfo.wallpapers;
                        LogUtils.i(TAG, tag + "onTasksAppeared  appTransitionAnimInfo");
                    } else if (closeAnimInfo != null) {
                        wallpapers = closeAnimInfo.wallpapers;
                        LogUtils.i(TAG, tag + "onTasksAppeared  closeAnimInfo");
                    } else {
                        LogUtils.i(TAG,
                                tag
                                        + "onTasksAppeared  closeAnimInfo and "
                                        + "appTransitionAnimInfo == null");
                    }
                    // Splits the targets by mode and merges the wallpapers by matching mode,
                    // exactly as in the close-path runnable.
                    RemoteAnimationTarget[] appTargets = Arrays.stream(apps).filter(
                                    e -> e.mode == 0 || e.mode == 1)
                            .toArray(RemoteAnimationTarget[]::new);
                    RemoteAnimationTarget[] taskAppearedWallpapers =
                            Arrays.stream(apps).filter(e -> e.mode != 0 && e.mode != 1)
                                    .toArray(RemoteAnimationTarget[]::new);
                    if (wallpapers == null) {
                        wallpapers = Arrays.stream(taskAppearedWallpapers)
                                .toArray(RemoteAnimationTarget[]::new);
                        LogUtils.i(TAG,
                                tag + "onTasksAppeared  wallpapers = taskAppearedWallpapers");
                    }
                    RemoteAnimationTarget[] finalWallpapers = wallpapers;
                    wallpapers = Arrays.stream(finalWallpapers).map(wallpaper -> {
                        RemoteAnimationTarget newWallpaper =
                                Arrays.stream(taskAppearedWallpapers)
                                        .filter(res -> res.mode == wallpaper.mode).findFirst()
                                        .orElse(null);
                        if (newWallpaper != null) {
                            return newWallpaper;
                        }
                        return wallpaper;
                    }).toArray(RemoteAnimationTarget[]::new);

                    IconController.getInstance(mContext).showOriginalIcon();
                    VivoSfAnimaHelper.quickOpenOnTasksAppearedTime = SystemClock.uptimeMillis();
                    // If no open-path controller is registered, the runnable returns and the
                    // waiting flag is left set.
                    IRecentsAnimationController animationController = getNavigationController();
                    if (animationController == null) {
                        LogUtils.e(TAG, tag + "navigation controller is null");
                        return;
                    }
                    Rect homeContentInsets = new Rect();
                    Rect minimizedHomeBounds = new Rect();
                    if (appTransitionAnimInfo != null) {
                        homeContentInsets = appTransitionAnimInfo.homeContentInsets;
                        minimizedHomeBounds = appTransitionAnimInfo.minimizedHomeBounds;
                    } else if (closeAnimInfo != null) {
                        homeContentInsets = closeAnimInfo.homeContentInsets;
                        minimizedHomeBounds = closeAnimInfo.minimizedHomeBounds;
                    }

                    LauncherTransitionController.getInstance().setLeashState(1);
                    LauncherTransitionController.getInstance().playAppOpenAnim(
                            sourceContainerView, iInfo, 0, appTargets,
                            wallpapers, null, animationController,
                            homeContentInsets, minimizedHomeBounds, false, true);

                    VivoLauncherHelper.INSTANCE.get(context).setOpenAppWaitingRecentsAnim(false);
                };
                // Posted the same way as the start animation, so if the launcher handler is
                // missing the animation never runs.
                Message startActionMsg = Message.obtain();
                startActionMsg.what = 11;
                startActionMsg.obj = startActionRunnable;
                startActionMsg.setAsynchronous(true);
                if (Launcher.getInstance() != null
                        && Launcher.getInstance().getHandler() != null) {
                    Launcher.getInstance().getHandler().sendMessage(startActionMsg);
                }
            }

            // Logs the targets only when pair-task debug logging is on, unlike printTargets, which
            // logs them every time.
            private void printDebugTargets(RemoteAnimationTarget[] apps,
                    RemoteAnimationTarget[] wallpapers) {
                if (Recents.LOG_DEBUG_PAIR_TASK) {
                    if (apps != null && apps.length > 0) {
                        LogUtils.d(TAG, tag + " apps:");
                        for (int i = 0; i < apps.length; i++) {
                            LogUtils.d(TAG, "    " + new RemoteAnimationTargetCompat(apps[i]));
                        }
                    } else {
                        LogUtils.w(TAG, tag + " apps empty");
                    }
                    if (wallpapers != null && wallpapers.length > 0) {
                        LogUtils.d(TAG, tag + "  wallpapers:");
                        for (RemoteAnimationTarget wallpaper : wallpapers) {
                            LogUtils.d(TAG,
                                    "    " + new RemoteAnimationTargetCompat(wallpaper));
                        }
                    } else {
                        LogUtils.w(TAG, tag + " wallpapers empty");
                    }
                }
            }

            // The extras bundle is dropped; the call is handled by the wallpaper start overload.
            @Override
            public void onAnimationStart(IRecentsAnimationController animationController,
                    RemoteAnimationTarget[] apps, RemoteAnimationTarget[] wallpapers,
                    Rect homeContentInsets, Rect minimizedHomeBounds, Bundle extras)
                    throws RemoteException {
                // The platform's form of the start call carries extras the launcher does not use.
                onAnimationStart(animationController, apps, wallpapers, homeContentInsets,
                        minimizedHomeBounds);
            }
        };
    }

    /**
     * Removing the task before posting restarts its delay rather than stacking posts. For example,
     * scheduling at 0 ms and again at 600 ms with a 1000 ms delay fires once, at 1600 ms.
     * removeCallbacks(task) matches any token, so the new token replaces the old one.
     */
    public void schedulingTimeoutTask(String name, Runnable task, Object token, long delay) {
        if (task == null) {
            LogUtils.e(TAG, "task must not null");
            return;
        }
        LogUtils.d(TAG, "schedulingTimeoutTask - name: " + name);
        Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(task);
        Executors.MAIN_EXECUTOR.getHandler().postDelayed(task, token, delay);
    }

    /**
     * Removes every pending post of this runnable from the main handler, whatever token it was
     * posted with.
     */
    public void cancelTimeoutTask(String name, Runnable task) {
        LogUtils.d(TAG, "cancelTimeoutTask - name: " + name);
        Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(task);
    }

    /**
     * Removes callbacks and messages posted with this token. Under Handler's rules a null token
     * removes everything queued on the main handler.
     */
    public void cancelTimeoutTask(String name, Object token) {
        LogUtils.d(TAG, "cancelTimeoutTask - name: " + name);
        Executors.MAIN_EXECUTOR.getHandler().removeCallbacksAndMessages(token);
    }

    /**
     * Builds a string like "a | b | " for the close-path or open-path vector, picked by identity
     * and read while that vector is locked. Null entries are skipped, and a null argument returns
     * an empty string.
     */
    public String getControllerListString(Vector<IRecentsAnimationController> animControllers) {
        String result = "";
        if (animControllers == null) {
            return result;
        }
        synchronized (mUpsildeRecentsAnimationControllers) {
            if (animControllers == mUpsildeRecentsAnimationControllers) {
                for (IRecentsAnimationController controller : mUpsildeRecentsAnimationControllers) {
                    if (controller != null) {
                        result = result + controller.toString() + " | ";
                    }
                }
            }
        }
        synchronized (mNavigationRecentsAnimationControllers) {
            if (animControllers == mNavigationRecentsAnimationControllers) {
                for (IRecentsAnimationController controller : mNavigationRecentsAnimationControllers) {
                    if (controller != null) {
                        result = result + controller.toString() + " | ";
                    }
                }
            }
        }
        return result;
    }

    public void printNotFinishedControllers(String from) {
    }

    /**
     * Returns the most recently added close-path controller, or null when none is registered.
     * Duplicate entries do not change the result, because the same controller is at the end either
     * way.
     */
    public IRecentsAnimationController getUpsildeController() {
        Vector<IRecentsAnimationController> animControllers = mUpsildeRecentsAnimationControllers;
        if (animControllers != null) {
            int size = animControllers.size();
            if (size > 0) {
                return animControllers.get(size - 1);
            }
        }
        return null;
    }

    /**
     * Returns the most recently added open-path controller, or null when the vector is empty.
     */
    public IRecentsAnimationController getNavigationController() {
        int size = mNavigationRecentsAnimationControllers.size();
        if (mNavigationRecentsAnimationControllers == null || size <= 0) {
            return null;
        }
        return mNavigationRecentsAnimationControllers.get(size - 1);
    }

    /**
     * Removes every entry that is the same object as the argument, so the duplicates left by
     * chained start callbacks go in one call. It holds the vector's lock so the walk is not
     * disturbed.
     */
    public void removeNavigationController(IRecentsAnimationController controller) {
        LogUtils.i(TAG, "removeNavigationController  " + controller);
        synchronized (mNavigationRecentsAnimationControllers) {
            Iterator<IRecentsAnimationController> iterator =
                    mNavigationRecentsAnimationControllers.iterator();
            while (iterator.hasNext()) {
                IRecentsAnimationController pendingController = iterator.next();
                if (controller == pendingController) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Close-path counterpart of removeNavigationController, with the same identity match and lock.
     */
    public void removeUpsildeController(IRecentsAnimationController controller) {
        LogUtils.i(TAG, "removeUpsildeController  " + controller);
        synchronized (mUpsildeRecentsAnimationControllers) {
            Iterator<IRecentsAnimationController> iterator =
                    mUpsildeRecentsAnimationControllers.iterator();
            while (iterator.hasNext()) {
                IRecentsAnimationController pendingController = iterator.next();
                if (controller == pendingController) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Membership check through Vector.contains, which compares with equals.
     */
    public boolean isUpsildeController(IRecentsAnimationController controller) {
        if (mUpsildeRecentsAnimationControllers != null) {
            return mUpsildeRecentsAnimationControllers.contains(controller);
        }
        return true;
    }

    public boolean isNavigationController(IRecentsAnimationController controller) {
        if (mNavigationRecentsAnimationControllers != null) {
            return mNavigationRecentsAnimationControllers.contains(controller);
        }
        return true;
    }

    /**
     * Later runnables use this info as the source icon, unless a widget view is recorded as the
     * tap source.
     */
    public void setClickedItemInfo(ItemInfo2 info) {
        LogUtils.d(TAG, "setClickedItemInfo: " + info);
        mClickedItemInfo = info;
    }

    /**
     * Posts the no-display drain only on a change from true to false with the flag argument set.
     * For example, true then false posts once, while a second false does nothing. The check and
     * the write are separate steps, so two threads clearing the flag together can both post; the
     * drain itself nulls the list, so the callbacks still run only once.
     */
    public void setRecentsAnimationRunning(boolean running,
            boolean shouldHandlerNoDisplayFinishCallbacks,
            String from) {
        LogUtils.d(TAG, "setRecentsAnimationRunning - running: " + running
                + ",shouldHandlerNoDisplayFinishCallbacks:"
                + shouldHandlerNoDisplayFinishCallbacks + ",caller: "
                + from);
        if (shouldHandlerNoDisplayFinishCallbacks && mIsRecentsAnimationRunning && !running) {
            //当RecentsAnimation结束后，执行no display 的finish回调
            Executors.MAIN_EXECUTOR.execute(() -> {
                executeNoDisplayFinishCallbacks();
            });
        }
        mIsRecentsAnimationRunning = running;
    }

    /**
     * Logs on every call, so polling it adds a log line each time.
     */
    public boolean isRecentsAnimationRunning() {
        LogUtils.d(TAG, "isRecentsAnimationRunning " + mIsRecentsAnimationRunning);
        return mIsRecentsAnimationRunning;
    }

    /**
     * 添加不能执行Controller finsish动画
     */
    public void addNotAbleFinishControllers() {
        // Clears first, so the list holds at most the current open-path and close-path
        // controllers. The contains checks stop one controller from being added twice when the two
        // getters return the same object.
        clearNotAbleFinishControllers();
        IRecentsAnimationController navigationController = getNavigationController();
        if (!mNotAbleFinishControllers.contains(navigationController)) {
            mNotAbleFinishControllers.add(navigationController);
        }
        IRecentsAnimationController upSildeController = getUpsildeController();
        if (!mNotAbleFinishControllers.contains(upSildeController)) {
            mNotAbleFinishControllers.add(upSildeController);
        }
        LogUtils.i(TAG,
                "addNotAbleFinishControllers  : " + getControllerListString(mNotAbleFinishControllers));
    }

    /**
     * Starts or restarts the one-second timeout. It is cancelled by the quick-open task-appeared
     * paths and by clearNotAbleFinishControllerAndDelayRunnable.
     */
    public void addTaskAppearTimeoutTask() {
        schedulingTimeoutTask("TaskAppear", mTaskAppearTimeoutTask, null,
                FINISH_LEASH_REACH_TIME_OUT);
    }

    public void cancelTaskAppearTimeoutTask() {
        cancelTimeoutTask("TaskAppear", mTaskAppearTimeoutTask);
    }


    /**
     * 清空holder
     */
    public void clearNotAbleFinishControllers() {
        // Called at the start of each finish path and whenever a start or cancel makes the held
        // controllers stale.
        mNotAbleFinishControllers.clear();
    }

    /**
     * 清空holder
     */
    public void clearNotAbleFinishControllerAndDelayRunnable() {
        // Cancels the pending timeout and then empties the not-able-finish list, so neither can
        // act on controllers that have already started or been cancelled.
        LogUtils.i(TAG, "clearNotAbleFinishControllerDelayRunnable");
        cancelTaskAppearTimeoutTask();
        clearNotAbleFinishControllers();
    }

    /**
     * 不可执行的Controller
     */
    public Vector<IRecentsAnimationController> getNotAbleFinishControllers() {
        // Returns the live vector itself, so callers see and can change the same list.
        return mNotAbleFinishControllers;
    }


    /**
     * finish所有已注册的Recents动画Controller
     */
    public void resetUpsildeAndNavigationControllers(boolean moveHomeToTop) {
        // Finishes every registered controller in both vectors while holding each vector's lock,
        // removing each one through the loop's iterator when its finish succeeds. Controllers
        // whose finish throws stay registered. Each call also clears the not-able list and posts a
        // no-display drain.
        LogUtils.i(TAG, "resetUpsildeAndNavigationControllers  Upsilde size: "
                + mUpsildeRecentsAnimationControllers.size() + ", Navigation size: "
                + mNavigationRecentsAnimationControllers.size());
        synchronized (mUpsildeRecentsAnimationControllers) {
            Iterator<IRecentsAnimationController> iterator =
                    mUpsildeRecentsAnimationControllers.iterator();
            while (iterator.hasNext()) {
                IRecentsAnimationController pendingController = iterator.next();
                finish(moveHomeToTop, false, pendingController, iterator, null);
            }
        }
        synchronized (mNavigationRecentsAnimationControllers) {
            Iterator<IRecentsAnimationController> iterator =
                    mNavigationRecentsAnimationControllers.iterator();
            while (iterator.hasNext()) {
                IRecentsAnimationController pendingController = iterator.next();
                finish(moveHomeToTop, false, pendingController, null, iterator);
            }
        }
    }

    /**
     * Drops every reference without calling finish on any controller, so the system side is left
     * untouched.
     */
    public void clearAllControllers() {
        LogUtils.i(TAG, "clearAllControllers " + " Upsilde size: "
                + mUpsildeRecentsAnimationControllers.size()
                + "Navigation size: " + mNavigationRecentsAnimationControllers.size());
        mUpsildeRecentsAnimationControllers.clear();
        mNavigationRecentsAnimationControllers.clear();
    }


    /**
     * On Android 14 or later, every registered controller is finished with moveHomeToTop true,
     * whatever argument was passed. On older versions the activity task manager service is asked
     * to cancel, and a failure is only logged.
     */
    public void cancelRecentsAnimation(boolean moveHomeToTop) {
        LogUtils.i(TAG, "cancelRecentsAnimation    restoreHomeStackPosition="
                + moveHomeToTop + "\n" + Debug.getCallers(8));
        if (LauncherUtilities.FeatureSupport.isAndroid14OrLater()) {
            resetUpsildeAndNavigationControllers(true);
            return;
        }
        try {
            ActivityTaskManager.getService().cancelRecentsAnimation(moveHomeToTop);
        } catch (Exception e) {
            LogUtils.e(TAG, "cancelRecentsAnimation: Failed to cancel recents animation", e);
        }
    }

    /**
     * Calls finishWithMode through reflection when IRecentsAnimationController declares it with
     * (boolean, boolean, int). Otherwise it falls back to the plain finish, which does its own
     * removal, so finishSuccess stays false and no second removal happens. In every case after the
     * null check, the running flag is cleared and suggestions are refreshed.
     */
    public void finishWithMode(boolean moveHomeToTop, boolean sendUserLeaveHint, int mode,
            IRecentsAnimationController animationController) {
        LogUtils.d(TAG, "finishWithMode: moveHomeToTop=" + moveHomeToTop
                + ", sendUserLeaveHint: " + sendUserLeaveHint
                + ", mode: " + mode + ", controller: " + animationController + ",\n"
                + Debug.getCallers(5));
        if (animationController == null) {
            LogUtils.d(TAG, "finishWithMode: Failed to finish recents animation: "
                    + "animationController == null");
            return;
        }
        //置为false 不绑定仍旧在执行的appleash
        AppTransitionAnimInfo.setLeashIsValid(false);
        clearNotAbleFinishControllers();

        Method finishWithModeMethod = null;
        try {
            finishWithModeMethod = IRecentsAnimationController.class.getMethod("finishWithMode",
                    new Class[]{boolean.class, boolean.class, int.class});
        } catch (Exception e) {
            LogUtils.e(TAG, "Failed to find finishWithMode method: " + e);
        }

        boolean finishSuccess = false;
        try {
            if (finishWithModeMethod != null) {
                finishWithModeMethod.setAccessible(true);
                finishWithModeMethod.invoke(animationController, moveHomeToTop, sendUserLeaveHint,
                        mode);
                callFrameworkFinish();
                // For mode 2, the no-display activity is not finished; every other mode finishes
                // it.
                if (mode != 2) {
                    ActivityManagerWrapper.getInstance().finishNoDisplayActivity();
                }
                finishSuccess = true;
            } else {
                finish(moveHomeToTop, sendUserLeaveHint, animationController);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Failed to call finishWithMode: " + e);
        }

        if (finishSuccess) {
            removeUpsildeController(animationController);
            removeNavigationController(animationController);
        }
        setRecentsAnimationRunning(false, true, "finishWithMode");
        AllAppSuggestionsManager.getInstance()
                .actualRefreshSuggestionsView("finishWithMode");
    }

    /**
     * Returns whether the controller finished. Unlike finish, it finishes the no-display activity
     * before posting the no-display callbacks. Only RemoteException and NullPointerException are
     * caught; any other exception reaches the caller with the controller still registered.
     */
    public boolean notifyFrameWorkFinish(IRecentsAnimationController animationController,
            boolean moveLauncherToTop) {
        LogUtils.d(TAG, "notifyFrameWorkFinish: moveLauncherToTop=" + moveLauncherToTop
                + ", controller: " + animationController + ",\n"
                + Debug.getCallers(6));
        if (animationController == null) {
            LogUtils.d(TAG,
                    "notifyFrameWorkFinish: Failed to finish recents animation: "
                            + "animationController == null");
            return false;
        }
        //置为false 不绑定仍旧在执行的appleash
        AppTransitionAnimInfo.setLeashIsValid(false);
        clearNotAbleFinishControllers();

        boolean finishSuccess = false;
        try {
            LogUtils.i(TAG,
                    "notifyFrameWorkFixedEnd controller finish moveLauncherToTop:"
                            + moveLauncherToTop);
            animationController.finish(moveLauncherToTop, false, null);
            ActivityManagerWrapper.getInstance().finishNoDisplayActivity();
            callFrameworkFinish();
            finishSuccess = true;
        } catch (RemoteException rme) {
            LogUtils.e(TAG, "notifyFrameWorkFinish:", rme);
        } catch (NullPointerException npe) {
            LogUtils.e(TAG, "notifyFrameWorkFinish:", npe);
        }

        if (finishSuccess) {
            removeUpsildeController(animationController);
            removeNavigationController(animationController);
        }
        return finishSuccess;
    }

    /**
     * Runs the remote call on the UI boost executor, so the caller's thread does not wait on
     * binder. The null check runs inside the task, and failures are only logged.
     */
    public void setWillFinishToHome(final boolean willFinishToHome,
            final IRecentsAnimationController controller) {
        Executors.UI_BOOST_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (controller == null) {
                    LogUtils.d(TAG, "setWillFinishToHome controller null");
                    return;
                }
                try {
                    LogUtils.d(TAG, "setWillFinishToHome willFinishToHome = "
                            + willFinishToHome);
                    controller.setWillFinishToHome(willFinishToHome);
                } catch (Exception e) {
                    LogUtils.e(TAG, "setWillFinishToHome: " + e);
                }
            }
        });
    }

    /**
     * Main-thread only, like executeFinishCallbacks. Unlike the no-display list, the same runnable
     * can be added more than once and then runs once for each add.
     */
    @UiThread
    public void addFinishCallback(Runnable cb) {
        LogUtils.d(TAG, "addFinishCallback - cb: " + cb);
        if (cb == null) {
            return;
        }
        if (mPendingFinishCallbacks == null) {
            mPendingFinishCallbacks = new ArrayList<>();
        }
        mPendingFinishCallbacks.add(cb);
    }

    /**
     * Removes only the first equal entry, so a runnable added twice still runs once.
     */
    public void removeFinisCallback(Runnable cb) {
        LogUtils.d(TAG, "removeFinisCallback - cb: " + cb);
        if (cb == null) {
            return;
        }
        if (mPendingFinishCallbacks != null) {
            mPendingFinishCallbacks.remove(cb);
        }
    }

    /**
     * Adding a runnable that is already pending has no effect, so each runnable runs at most once
     * per drain.
     */
    @UiThread
    public void addNoDisplayFinishCallback(Runnable cb) {
        LogUtils.d(TAG, "addNoDisplayFinishCallback - cb: " + cb);
        if (cb == null) {
            return;
        }
        if (mPendingNoDisplayFinishCallbacks == null) {
            mPendingNoDisplayFinishCallbacks = new ArrayList<>();
        }
        if (!mPendingNoDisplayFinishCallbacks.contains(cb)) {
            mPendingNoDisplayFinishCallbacks.add(cb);
        }
    }

    /**
     * Logs every target through its compat wrapper, whatever the debug flag, and warns when either
     * array is null or empty.
     */
    private void printTargets(String tag, RemoteAnimationTarget[] apps,
            RemoteAnimationTarget[] wallpapers) {
        if (apps != null && apps.length > 0) {
            LogUtils.d(TAG, tag + " apps:");
            for (int i = 0; i < apps.length; i++) {
                LogUtils.d(TAG, "    " + new RemoteAnimationTargetCompat(apps[i]));
            }
        } else {
            LogUtils.w(TAG, tag + " apps empty");
        }
        if (wallpapers != null && wallpapers.length > 0) {
            LogUtils.d(TAG, tag + "  wallpapers:");
            for (RemoteAnimationTarget wallpaper : wallpapers) {
                LogUtils.d(TAG, "    " + new RemoteAnimationTargetCompat(wallpaper));
            }
        } else {
            LogUtils.w(TAG, tag + " wallpapers empty");
        }
    }
}

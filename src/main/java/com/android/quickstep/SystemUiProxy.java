package com.android.quickstep;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.RemoteAnimationAdapter;
import android.window.RemoteTransition;
import android.window.TransitionFilter;

import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.systemui.shared.recents.ISystemUiProxy;
import com.android.wm.shell.util.GroupedRecentTaskInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The launcher's side of SystemUI's proxy binder, which SystemUI hands over when it binds the
 * overview service. Many of its calls are the device maker's additions that an interface of
 * another release may lack; every call is therefore looked up on the binder at call time, and a
 * missing method or a remote failure is logged and treated as not done.
 */
public class SystemUiProxy {
    private static final String TAG = "SystemUiProxy";

    /**
     * One instance per process, created on the main thread.
     */
    public static final MainThreadInitializedObject<SystemUiProxy> INSTANCE =
            new MainThreadInitializedObject<>(SystemUiProxy::new);

    // Returned by a call that could not be made.
    private static final Object FAILED = new Object();

    private ISystemUiProxy mSystemUiProxy;
    private Object mRecentTasks;

    public SystemUiProxy(Context context) {
        // The proxy arrives later, from TouchInteractionService.onInitialize.
    }

    /**
     * Takes SystemUI's proxy, or null when the overview service is unbound.
     */
    public void setProxy(ISystemUiProxy proxy) {
        // Null clears the proxy; every call after that logs and fails until a new proxy arrives.
        mSystemUiProxy = proxy;
        // The recent-tasks object is fetched once per proxy; when that fails it stays null and
        // isRecentTasksActive returns false.
        Object recentTasks = proxy == null ? null : call("getRecentTasks", new Class<?>[0]);
        mRecentTasks = recentTasks == FAILED ? null : recentTasks;
    }

    public boolean isActive() {
        return mSystemUiProxy != null;
    }

    /**
     * @return whether SystemUI's shell gives the recent tasks (in split screen groups).
     */
    public boolean isRecentTasksActive() {
        return mRecentTasks != null;
    }

    /**
     * @return the method that starts a task from recents into split screen, or null when this
     * release's SystemUI has none.
     */
    public static Method getStartTaskSplitFromRecentMethod() {
        try {
            // Checks only that the interface declares the method, not that SystemUI implements it.
            return ISystemUiProxy.class.getMethod("startTaskSplitFromRecent", int.class,
                    Bundle.class, RemoteAnimationAdapter.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private Object call(String name, Class<?>[] types, Object... args) {
        return callOn(mSystemUiProxy, name, types, args);
    }

    private static Object callOn(Object target, String name, Class<?>[] types, Object... args) {
        if (target == null) {
            LogUtils.w(TAG, name + ": no SystemUI proxy");
            return FAILED;
        }
        try {
            // getMethod matches only public methods with these exact parameter types, so primitive
            // parameters must be given as int.class or boolean.class, not their wrapper classes.
            Method method = target.getClass().getMethod(name, types);
            // Invoke unboxes the arguments, so setBadgeEnabled's Integer uid fills an int
            // parameter; a null uid makes invoke throw, which is logged like any other failure.
            return method.invoke(target, args);
        } catch (Exception e) {
            // Remote errors arrive wrapped in InvocationTargetException and end here too; no
            // exception ever reaches the caller.
            LogUtils.w(TAG, "Failed call " + name, e);
            return FAILED;
        }
    }

    public void startScreenPinning(int taskId) {
        call("startScreenPinning", new Class<?>[]{int.class}, taskId);
    }

    public void onStatusBarMotionEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A pull on the status bar is opening the notification panel until it ends.
        if (action == MotionEvent.ACTION_DOWN) {
            // The flag is set before the call, so it changes even when the call fails.
            TouchInteractionService.sNofiPendingVisible = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            TouchInteractionService.sNofiPendingVisible = false;
        }
        call("onStatusBarMotionEvent", new Class<?>[]{MotionEvent.class}, event);
    }

    public void onMotionEvent(MotionEvent event, int navigationGestureEdge) {
        call("onMotionEvent", new Class<?>[]{MotionEvent.class, int.class}, event,
                navigationGestureEdge);
    }

    public void onMotionEventForT(MotionEvent event, int navigationGestureEdge) {
        call("onMotionEventForT", new Class<?>[]{MotionEvent.class, int.class}, event,
                navigationGestureEdge);
    }

    public void setVivoQSCenterWindowExpand(boolean show) {
        call("setVivoQSCenterWindowExpand", new Class<?>[]{boolean.class}, show);
    }

    public void setVivoQSCenterWindowExpandForT(boolean show) {
        call("setVivoQSCenterWindowExpandForT", new Class<?>[]{boolean.class}, show);
    }

    public void setSplitScreenMinimized(boolean minimized) {
        call("setSplitScreenMinimized", new Class<?>[]{boolean.class}, minimized);
    }

    public void notifySwipeToHomeFinished() {
        call("notifySwipeToHomeFinished", new Class<?>[0]);
    }

    public void onStartingSplitFromVivoRecents() {
        call("onStartingSplitFromVivoRecents", new Class<?>[0]);
    }

    public void startTaskSplitFromRecent(int taskId, Bundle options,
            RemoteAnimationAdapter adapter) {
        call("startTaskSplitFromRecent",
                new Class<?>[]{int.class, Bundle.class, RemoteAnimationAdapter.class},
                taskId, options, adapter);
    }

    public void handlePipCommand(int command, Bundle extras) {
        call("handlePipCommand", new Class<?>[]{int.class, Bundle.class}, command, extras);
    }

    public void setPipAnimationTypeToAlpha() {
        call("setPipAnimationTypeToAlpha", new Class<?>[0]);
    }

    public void setBadgeEnabled(String pkg, Integer uid, boolean enable) {
        call("setBadgeEnabled", new Class<?>[]{String.class, int.class, boolean.class}, pkg,
                uid, enable);
    }

    public void setBadgeEnabledForAndroidT(String pkg, Integer uid, boolean enable) {
        call("setBadgeEnabledForAndroidT",
                new Class<?>[]{String.class, int.class, boolean.class}, pkg, uid, enable);
    }

    /**
     * @return the notification state SystemUI gives for the app named in the params, or -10 when
     * it cannot be asked.
     */
    public int getAppNotificationState(Bundle params) {
        Object state = call("getAppNotificationState", new Class<?>[]{Bundle.class}, params);
        // Any failure or non-Integer result gives -10.
        return state instanceof Integer ? (Integer) state : -10;
    }

    public int getAppNotificationStateForAndroidT(Bundle params) {
        Object state = call("getAppNotificationStateForAndroidT", new Class<?>[]{Bundle.class},
                params);
        return state instanceof Integer ? (Integer) state : -10;
    }

    public boolean registerRemoteTransition(RemoteTransition remoteTransition,
            TransitionFilter filter) {
        // A successful void call returns null, which still counts as registered; only a failed
        // call gives false.
        return call("registerRemoteTransition",
                new Class<?>[]{RemoteTransition.class, TransitionFilter.class},
                remoteTransition, filter) != FAILED;
    }

    public void unregisterRemoteTransition(RemoteTransition remoteTransition) {
        call("unregisterRemoteTransition", new Class<?>[]{RemoteTransition.class},
                remoteTransition);
    }

    public void shareTransactionQueue() {
        call("shareTransactionQueue", new Class<?>[0]);
    }

    public void unShareTransactionQueue() {
        call("unShareTransactionQueue", new Class<?>[0]);
    }

    /**
     * @return the recent tasks, grouped as split screen pairs, of the given user; empty when the
     * shell gives none.
     */
    public ArrayList<GroupedRecentTaskInfo> getRecentTasks(int numTasks, int userId) {
        // With no recent-tasks object, callOn logs and returns FAILED, so the result is an empty
        // list.
        Object tasks = callOn(mRecentTasks, "getRecentTasks",
                new Class<?>[]{int.class, int.class, int.class}, numTasks,
                android.app.ActivityManager.RECENT_IGNORE_UNAVAILABLE, userId);
        if (tasks instanceof GroupedRecentTaskInfo[]) {
            // Copied into a new list so the caller may change it.
            return new ArrayList<>(Arrays.asList((GroupedRecentTaskInfo[]) tasks));
        }
        return new ArrayList<>();
    }
}

/*
 * Removes a recents task through SuperSdk's speedup manager when a package's metadata flag allows
 * it, and otherwise falls back to RemoveTaskUtils.killAppForTask. init must run first: it reads
 * the flag and initializes the SDK on KILL_APP_EXECUTOR, and until that finishes removeTask takes
 * the fallback. Each SDK removal runs on that executor while a 500 ms timeout on the main handler
 * runs the fallback if the work has not finished. mTimeoutTimes counts SDK jobs still running past
 * their timeout; while it is at MAX_TIMEOUT_TIMES, removals use the fallback until late jobs
 * finish and lower the count.
 */
package com.android.quickstep.recents.utils;

import android.app.Application;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.quickstep.recents.Recents;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.sp.sdk.SuperSdk;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An adapter to support sps.
 */
public class KillAppManager {

    private static final String TAG = "KillAppManager";

    private static final boolean TEST_SLOW = false;
    private static final boolean TEST_BLOCK = false;

    /**
     * Delay before the main-thread fallback replaces a slow SDK removal.
     */
    private static final int SCHED_SPS_TIMEOUT = 500; // ms
    /**
     * Number of overdue, unfinished SDK jobs at which removeTask stops using the SDK.
     */
    private static final int MAX_TIMEOUT_TIMES = 4;

    private static final String KEY_SUPPORT = "com.vivo.sps.support_single_removal_task";
    private static final String SPS_PKG_NAME = "com.vivo.sps";

    public static final MainThreadInitializedObject<KillAppManager> INSTANCE =
            new MainThreadInitializedObject<>(KillAppManager::new);

    private final Context mContext;
    private boolean mIsSpsSupportRemoveTask;
    /**
     * Raised when a timeout fires and lowered when that job later completes, so it holds the SDK
     * jobs that overran and are still running; atomic because the main thread and the kill-app
     * executor both change it.
     */
    private final AtomicInteger mTimeoutTimes = new AtomicInteger();

    private KillAppManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Runs on KILL_APP_EXECUTOR; a missing metadata bundle or absent flag leaves support off and
     * skips SDK initialization.
     */
    private void checkAndInit(Application application) {
        final BaseBundle metaData = RecentsUtils.getMetaData(mContext, SPS_PKG_NAME);
        mIsSpsSupportRemoveTask = metaData != null
                && metaData.getBoolean(KEY_SUPPORT, false);
        LogUtils.d(TAG, "isSpsSupportRemoveTask: " + mIsSpsSupportRemoveTask);
        if (mIsSpsSupportRemoveTask) {
            int result = SuperSdk.getInstance().init(application);
            LogUtils.i(TAG, "initAsync - result: " + result);
        }
    }

    /**
     * Returns at once; support is only known after checkAndInit has run on the executor.
     */
    public void init(Application application) {
        Executors.KILL_APP_EXECUTOR.execute(() -> checkAndInit(application));
    }

    public void removeTask(Context context, Task task, List<Task> allTasksInSystem) {
        LogUtils.d(TAG, "use sps: " + mIsSpsSupportRemoveTask
                + ", timeoutTimes: " + mTimeoutTimes.get() + ", maxTimes: " + MAX_TIMEOUT_TIMES);
        // For example, with four overdue jobs the whole removal, pair tasks included, goes through
        // RemoveTaskUtils instead.
        if (mIsSpsSupportRemoveTask && mTimeoutTimes.get() < MAX_TIMEOUT_TIMES) {
            if (TaskUtils.isPairTask(task)) {
                LogUtils.d(TAG, "remove pair task");
                // The pair task is removed by its own id directly, then each member task takes the
                // SDK path with its own timeout.
                ActivityManagerWrapper.getInstance().removeTask(task.key.id);
                for (Task pairTask : task.key.pairTasks) {
                    killAppForTask(context, pairTask, allTasksInSystem);
                }
            } else {
                killAppForTask(context, task, allTasksInSystem);
            }
        } else {
            RemoveTaskUtils.killAppForTask(context, task, allTasksInSystem);
        }
    }

    /**
     * Chooses whether the SDK removes only this task or every task of its package, then runs that
     * on the executor under a timeout. Null arguments are logged and nothing is removed.
     */
    private void killAppForTask(Context context, Task task, List<Task> allTasksInSystem) {
        if (context == null || task == null || allTasksInSystem == null) {
            LogUtils.e(TAG, "error state for context: " + (context == null)
                    + ", task: " + (task == null) + ", allTasksInSystem: "
                    + (allTasksInSystem == null));
            return;
        }
        Runnable runnable;
        boolean canBeMultiTask = task.ext.isHybridTask() || task.ext.isMultiTask()
                || TaskUtils.isExcludeFromRecents(task);
        if (canBeMultiTask) {
            // For a multi task of one specific package, the whole app is removed only when no
            // other task of the same application is in the list; otherwise just this task.
            if (task.ext.isMultiTask()
                    && TextUtils.equals(task.key.getPackageName(), "com.eg.android.AlipayGphone")) {
                boolean anotherMultiTaskRunning = allTasksInSystem.stream()
                        .anyMatch(t -> !TaskUtils.isSameTask(t, task)
                                && TaskUtils.isBelongToSameApplication(t, task));
                runnable = anotherMultiTaskRunning ? () -> removeTask(task)
                        : () -> removeTaskForApp(task, allTasksInSystem);
            } else {
                runnable = () -> removeTask(task);
            }
        } else {
            // support removeTaskForApp when task can not remove directly to avoid missing to clean
            // some multi task.
            boolean anyMultiTaskRunning = allTasksInSystem.stream()
                    .anyMatch(t -> TaskUtils.isBelongToSameApplication(t, task)
                            && t.ext.isMultiTask());
            // Tasks of one specific package whose affinity equals its package name take the
            // whole-app removal even when a multi task is running.
            boolean isWeChat =
                    TextUtils.equals(task.key.getPackageName(), "com.tencent.mm")
                    && TextUtils.equals(task.ext.taskAffinity, "com.tencent.mm");
            // when exist multi task, remove application for if need.
            runnable = anyMultiTaskRunning && !isWeChat ? () -> removeTask(task)
                    : () -> removeTaskForApp(task, allTasksInSystem);
        }
        LogUtils.i(TAG, "execute removeTask work");
        // Runs only if still queued after SCHED_SPS_TIMEOUT; it then removes the task the old way,
        // although the SDK job may still complete later.
        Runnable timeoutRunnable = () -> {
            LogUtils.e(TAG, "sps execute timeout, use old remove task!!");
            mTimeoutTimes.incrementAndGet();
            RemoveTaskUtils.killAppForTask(context, task, allTasksInSystem);
        };
        Executors.MAIN_EXECUTOR.getHandler().postDelayed(timeoutRunnable, SCHED_SPS_TIMEOUT);
        // The completion callback runs after the SDK work, also when it threw: a still-pending
        // timeout is cancelled, and if the timeout already fired its increment is undone.
        Executors.KILL_APP_EXECUTOR.execute(new SafeRunnable(runnable,
                () -> {
                    Handler handler = Executors.MAIN_EXECUTOR.getHandler();
                    if (handler.hasCallbacks(timeoutRunnable)) {
                        handler.removeCallbacks(timeoutRunnable);
                    } else {
                        mTimeoutTimes.decrementAndGet();
                    }
                }));
    }

    /**
     * Removes only the given task id for its user and package.
     */
    private static void removeTask(Task task) {
        LogUtils.d(TAG, "removeTask - task: " + task);
        SuperSdk.getInstance().getSpeedupManager().removeTask(task.key.userId,
                task.key.getPackageName(), task.key.id);
    }

    /**
     * Asks the SDK to remove every task of the package for the task's user.
     */
    private static void removeTaskForApp(Task task, List<Task> allTasksInSystem) {
        LogUtils.d(TAG, "removeTaskForApp - task: " + task);
        SuperSdk.getInstance().getSpeedupManager().removeTaskForApp(task.key.userId,
                task.key.getPackageName());
    }

    /**
     * A safe runnable.
     * 1. ignore exceptions when run code
     * 2. monitor run action whether is completed or not.
     */
    public static class SafeRunnable implements Runnable {

        private final Runnable mRunnable;
        private final Runnable mOnCompletedTask;

        public SafeRunnable(Runnable runnable, Runnable onCompletedTask) {
            mRunnable = runnable;
            mOnCompletedTask = onCompletedTask;
        }

        /**
         * Exceptions from the wrapped work are logged and swallowed so the completion callback
         * still runs; a thrown Error skips it. Elapsed time is logged only when Recents.LOG_DEBUG
         * is on.
         */
        @Override
        public void run() {
            try {
                long uptimeMillis = 0L;
                if (Recents.LOG_DEBUG) {
                    uptimeMillis = SystemClock.uptimeMillis();
                }
                if (mRunnable != null) {
                    mRunnable.run();
                }
                if (Recents.LOG_DEBUG) {
                    long endUptimeMillis = SystemClock.uptimeMillis();
                    LogUtils.d(TAG, "sps task run use, " + (endUptimeMillis - uptimeMillis));
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "removeTask exception: " + e);
            }
            if (mOnCompletedTask != null) {
                mOnCompletedTask.run();
            }
        }
    }
}

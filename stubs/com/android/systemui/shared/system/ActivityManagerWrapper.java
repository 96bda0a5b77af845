/*
 * Stand-in for com.android.systemui.shared.system.ActivityManagerWrapper from the platform's
 * recents library (served by no registry), with the device maker's additions (launcher recent
 * tasks, free-form stack package, no-display activity finish, kill-aware task removal). It works
 * through the framework's ActivityManager and ActivityTaskManager services.
 */
package com.android.systemui.shared.system;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.ActivityOptions;
import android.app.ActivityTaskManager;
import android.app.ActivityThread;
import android.app.IActivityTaskManager;
import android.app.TaskStackListener;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.UserHandle;
import android.util.Log;
import android.view.IRecentsAnimationController;
import android.view.IRecentsAnimationRunner;
import android.view.RemoteAnimationTarget;
import android.window.TaskSnapshot;

import com.android.systemui.shared.recents.model.ThumbnailData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class ActivityManagerWrapper {

    private static final String TAG = "ActivityManagerWrapper";

    private static final ActivityManagerWrapper sInstance = new ActivityManagerWrapper();

    /** Windowing mode of a free-form (small) window. */
    private static final int WINDOWING_MODE_FREEFORM = 5;

    private final IActivityTaskManager mAtm = ActivityTaskManager.getService();
    private final ExecutorService mBackgroundExecutor = Executors.newSingleThreadExecutor();
    private final TaskStackListeners mTaskStackListeners = new TaskStackListeners();

    private ActivityManagerWrapper() {
    }

    public static ActivityManagerWrapper getInstance() {
        return sInstance;
    }

    private static Context getContext() {
        return ActivityThread.currentApplication();
    }

    /**
     * The id of the user now in the foreground.
     */
    public int getCurrentUserId() {
        return ActivityManager.getCurrentUser();
    }

    /**
     * The task on top, or null.
     */
    public RunningTaskInfo getRunningTask() {
        return getRunningTask(0);
    }

    /**
     * The top task that is not of the ignored activity type (0: none ignored), or null.
     */
    public RunningTaskInfo getRunningTask(int ignoreActivityType) {
        try {
            List<RunningTaskInfo> tasks = mAtm.getTasks(Integer.MAX_VALUE, false, false,
                    android.view.Display.INVALID_DISPLAY);
            for (RunningTaskInfo task : tasks) {
                if (ignoreActivityType == 0
                        || task.configuration.windowConfiguration.getActivityType()
                        != ignoreActivityType) {
                    return task;
                }
            }
            return null;
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to get running task", e);
            return null;
        }
    }

    /**
     * The user's recent tasks, most recent first.
     */
    public List<RecentTaskInfo> getRecentTasks(int numTasks, int userId) {
        try {
            // The launcher's own user goes through ActivityManager, which asks the same service
            // for the context's user (and which a host such as Robolectric serves).
            if (userId == UserHandle.myUserId()) {
                return getContext().getSystemService(ActivityManager.class)
                        .getRecentTasks(numTasks, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
            }
            return mAtm.getRecentTasks(numTasks, ActivityManager.RECENT_IGNORE_UNAVAILABLE,
                    userId).getList();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to get recent tasks", e);
            return new ArrayList<>();
        }
    }

    /**
     * The user's recent tasks as the launcher lists them: unavailable ones left out, home
     * included.
     */
    public List<RecentTaskInfo> getRecentTasksForLauncher(int numTasks, int userId) {
        return getRecentTasks(numTasks, userId);
    }

    /**
     * The package of the top activity in the first task of the given windowing mode, or null.
     */
    public String getStackPackageName(int windowingMode, int displayId) {
        try {
            List<RunningTaskInfo> tasks = mAtm.getTasks(Integer.MAX_VALUE, false, false,
                    displayId);
            for (RunningTaskInfo task : tasks) {
                if (task.configuration.windowConfiguration.getWindowingMode() == windowingMode
                        && task.topActivity != null) {
                    return task.topActivity.getPackageName();
                }
            }
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to get tasks of windowing mode " + windowingMode, e);
        }
        return null;
    }

    /**
     * A snapshot of the task, or an empty thumbnail when there is none.
     */
    public ThumbnailData getTaskThumbnail(int taskId, boolean isLowResolution) {
        TaskSnapshot snapshot = null;
        try {
            snapshot = mAtm.getTaskSnapshot(taskId, isLowResolution);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to retrieve task snapshot", e);
        }
        return snapshot != null ? new ThumbnailData(snapshot) : new ThumbnailData();
    }

    /**
     * The spoken description of a task: its label, badged for a work profile.
     */
    public String getBadgedContentDescription(ActivityInfo info, int userId,
            ActivityManager.TaskDescription td) {
        Context context = getContext();
        PackageManager pm = context.getPackageManager();
        String activityLabel;
        if (td != null && td.getLabel() != null) {
            activityLabel = td.getLabel();
        } else {
            activityLabel = info.loadLabel(pm).toString();
        }
        ApplicationInfo applicationInfo = info.applicationInfo;
        String applicationLabel = applicationInfo.loadLabel(pm).toString();
        String badgedApplicationLabel = pm.getUserBadgedLabel(applicationLabel,
                UserHandle.of(userId)).toString();
        return applicationLabel.equals(activityLabel)
                ? badgedApplicationLabel
                : badgedApplicationLabel + " " + activityLabel;
    }

    /**
     * Starts the recents activity; the listener drives the recents animation.
     */
    public void startRecentsActivity(Intent intent, Object assistDataReceiver,
            final RecentsAnimationListener animationHandler, final Consumer<Boolean> resultCallback,
            Handler resultCallbackHandler) {
        boolean result;
        try {
            // assistDataReceiver is never used here, whereas the library wraps it and passes it to
            // the service to receive assist data.
            IRecentsAnimationRunner runner = null;
            if (animationHandler != null) {
                runner = new IRecentsAnimationRunner.Stub() {
                    @Override
                    public void onAnimationStart(IRecentsAnimationController controller,
                            RemoteAnimationTarget[] apps, RemoteAnimationTarget[] wallpapers,
                            Rect homeContentInsets, Rect minimizedHomeBounds, Bundle extras) {
                        animationHandler.onAnimationStart(
                                new RecentsAnimationControllerCompat(controller),
                                RemoteAnimationTargetCompat.wrap(apps),
                                RemoteAnimationTargetCompat.wrap(wallpapers), homeContentInsets,
                                minimizedHomeBounds);
                    }

                    @Override
                    public void onAnimationCanceled(int[] taskIds, TaskSnapshot[] taskSnapshots) {
                        ThumbnailData thumbnail = taskSnapshots != null && taskSnapshots.length > 0
                                && taskSnapshots[0] != null
                                ? new ThumbnailData(taskSnapshots[0]) : null;
                        animationHandler.onAnimationCanceled(thumbnail);
                    }

                    @Override
                    public void onTasksAppeared(RemoteAnimationTarget[] apps) {
                        animationHandler.onTasksAppeared(RemoteAnimationTargetCompat.wrap(apps));
                    }
                };
            }
            mAtm.startRecentsActivity(intent, SystemClock.uptimeMillis(), runner);
            result = true;
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to start recents activity", e);
            result = false;
        }
        if (resultCallback != null) {
            final boolean finalResult = result;
            Handler handler = resultCallbackHandler != null ? resultCallbackHandler
                    : new Handler(Looper.getMainLooper());
            handler.post(() -> resultCallback.accept(finalResult));
        }
    }

    /**
     * Cancels the running recents animation.
     *
     * @param restoreHomeRootTaskPosition whether home goes back where it was in the task order
     */
    public void cancelRecentsAnimation(boolean restoreHomeRootTaskPosition) {
        try {
            mAtm.cancelRecentsAnimation(restoreHomeRootTaskPosition);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to cancel recents animation", e);
        }
    }

    /**
     * Brings a recent task back to the front; false when that failed.
     */
    public boolean startActivityFromRecents(int taskId, ActivityOptions options,
            boolean fromLauncher) {
        try {
            Bundle optsBundle = options == null ? null : options.toBundle();
            // Only these three codes count as success here, whereas the library takes any result
            // ActivityManager.isStartResultSuccessful accepts.
            int result = mAtm.startActivityFromRecents(taskId, optsBundle);
            return result == ActivityManager.START_SUCCESS
                    || result == ActivityManager.START_TASK_TO_FRONT
                    || result == ActivityManager.START_DELIVERED_TO_TOP;
        } catch (Exception e) {
            Log.w(TAG, "startActivityFromRecents failed, fromLauncher = " + fromLauncher, e);
            return false;
        }
    }

    /**
     * Removes a task from recents (its process goes when nothing else keeps it).
     */
    public void removeTask(final int taskId) {
        mBackgroundExecutor.submit(() -> {
            try {
                mAtm.removeTask(taskId);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed to remove task=" + taskId, e);
            }
        });
    }

    /**
     * Removes a task from recents in the background. The device's framework keeps the process
     * alive unless kill is set; this framework's removal always lets it go.
     */
    public void removeTaskIfKillNeededAsync(final int taskId, final boolean kill) {
        Log.d(TAG, "removeTaskIfKillNeededAsync, taskId = " + taskId + ", kill = " + kill);
        removeTask(taskId);
    }

    /**
     * Closes the system dialogs (notification shade, recents) for the given reason.
     */
    public void closeSystemWindows(final String reason) {
        mBackgroundExecutor.submit(() -> {
            try {
                ActivityManager.getService().closeSystemDialogs(reason);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed to close system windows", e);
            }
        });
    }

    /**
     * Finishes the device's no-display recents activity; on this framework the recents
     * animation ends with the activity, so the running recents animation is cancelled.
     */
    public void finishNoDisplayActivity() {
        cancelRecentsAnimation(false);
    }

    public boolean isScreenPinningEnabled() {
        return android.provider.Settings.System.getInt(getContext().getContentResolver(),
                "lock_to_app_enabled", 0) != 0;
    }

    /**
     * Whether an app is pinned to the screen (lock task mode).
     */
    public boolean isLockToAppActive() {
        try {
            return mAtm.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
        } catch (RemoteException e) {
            return false;
        }
    }

    public void stopLockTask() {
        try {
            mAtm.stopSystemLockTaskMode();
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to stop lock task mode", e);
        }
    }

    public void registerTaskStackListener(TaskStackChangeListener listener) {
        synchronized (mTaskStackListeners) {
            mTaskStackListeners.addListener(mAtm, listener);
        }
    }

    public void unregisterTaskStackListener(TaskStackChangeListener listener) {
        synchronized (mTaskStackListeners) {
            mTaskStackListeners.removeListener(mAtm, listener);
        }
    }

    /**
     * Forwards the framework's task stack events to the listeners, on the main thread.
     */
    private static class TaskStackListeners extends TaskStackListener {

        private final List<TaskStackChangeListener> mListeners = new ArrayList<>();
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private boolean mRegistered;

        TaskStackListeners() {
            setIsLocal();
        }

        void addListener(IActivityTaskManager atm, TaskStackChangeListener listener) {
            synchronized (mListeners) {
                mListeners.add(listener);
            }
            if (!mRegistered) {
                try {
                    atm.registerTaskStackListener(this);
                    mRegistered = true;
                } catch (Exception e) {
                    Log.w(TAG, "Failed to call registerTaskStackListener", e);
                }
            }
        }

        void removeListener(IActivityTaskManager atm, TaskStackChangeListener listener) {
            boolean isEmpty;
            synchronized (mListeners) {
                mListeners.remove(listener);
                isEmpty = mListeners.isEmpty();
            }
            if (isEmpty && mRegistered) {
                try {
                    atm.unregisterTaskStackListener(this);
                    mRegistered = false;
                } catch (Exception e) {
                    Log.w(TAG, "Failed to call unregisterTaskStackListener", e);
                }
            }
        }

        private void dispatch(Consumer<TaskStackChangeListener> event) {
            mHandler.post(() -> {
                List<TaskStackChangeListener> listeners;
                synchronized (mListeners) {
                    listeners = new ArrayList<>(mListeners);
                }
                Collections.reverse(listeners);
                for (TaskStackChangeListener listener : listeners) {
                    event.accept(listener);
                }
            });
        }

        /**
         * Only the events below are forwarded. The library's listener list also passes on others,
         * such as onActivityRestartAttempt, which never reach listeners here.
         */
        @Override
        public void onTaskStackChanged() {
            dispatch(TaskStackChangeListener::onTaskStackChanged);
        }

        @Override
        public void onActivityPinned(String packageName, int userId, int taskId, int stackId) {
            dispatch(l -> l.onActivityPinned(packageName, userId, taskId, stackId));
        }

        @Override
        public void onActivityUnpinned() {
            dispatch(TaskStackChangeListener::onActivityUnpinned);
        }

        @Override
        public void onTaskCreated(int taskId, ComponentName componentName) {
            dispatch(l -> l.onTaskCreated(taskId, componentName));
        }

        @Override
        public void onTaskRemoved(int taskId) {
            dispatch(l -> l.onTaskRemoved(taskId));
        }

        @Override
        public void onTaskMovedToFront(RunningTaskInfo taskInfo) {
            dispatch(l -> l.onTaskMovedToFront(taskInfo));
        }

        @Override
        public void onTaskDescriptionChanged(RunningTaskInfo taskInfo) {
            dispatch(l -> l.onTaskDescriptionChanged(taskInfo));
        }

        @Override
        public void onTaskRemovalStarted(RunningTaskInfo taskInfo) {
            dispatch(l -> l.onTaskRemovalStarted(taskInfo));
        }

        @Override
        public void onRecentTaskListUpdated() {
            dispatch(TaskStackChangeListener::onRecentTaskListUpdated);
        }

        @Override
        public void onTaskSnapshotChanged(int taskId, TaskSnapshot snapshot) {
            ThumbnailData thumbnail = new ThumbnailData(snapshot);
            dispatch(l -> l.onTaskSnapshotChanged(taskId, thumbnail));
        }
    }
}

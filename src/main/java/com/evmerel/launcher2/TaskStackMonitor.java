/*
 * Watches the system task stack to remember recent tasks the launcher may reuse. The listener is
 * registered when the launcher activity starts and dropped, with its state cleared, when it is
 * destroyed. Description changes store tasks rooted at a whitelisted activity, keyed by task id,
 * and track the privacy launcher's task; removals drop the entry and, if the privacy launcher was
 * default home, switch home back to this launcher. findRecentTask matches an item's component
 * against the stored tasks, and isSettingsRecent limits reuse of settings to a window opened by
 * recordStartTime.
 */
package com.evmerel.launcher2;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.TaskInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.TaskStackChangeListener;
import com.evmerel.launcher2.data.info.ItemInfo2;

import app.launcher.changed.SoftLockListManager;

import app.launcher.util.HeavyWorker;

import app.fenvatec.XSpaceHelper;
import app.fenvatec.XSpaceManager;

import compat.reflection.UserUtils;

import app.util3.LauncherUtilities;

import log2.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 任务栈改变监听器
 */
public final class TaskStackMonitor extends TaskStackChangeListener implements Launcher.ActivityLifecycleListener {
    private static final String TAG = "TaskStackMonitor";

    /**
     * Only tasks whose original or base activity is one of these components are stored in
     * taskInfos.
     */
    public Set<ComponentName> whitelistActivities = new HashSet<>();
    /**
     * Maps task id to its latest info; findRecentTask iterates a copy rather than this map.
     */
    public HashMap<Integer, TaskInfo> taskInfos = new HashMap<>();
    public volatile static TaskStackMonitor INSTANCE;
    /**
     * True only while restoreDefaultLauncher runs; onTaskRemoved checks it before posting another
     * restore.
     */
    public volatile static boolean isSwitchingLauncher;
    public boolean registered = false;
    public long startTime;
    public long currentTime;
    /**
     * Compared with currentTime - startTime in isSettingsRecent.
     */
    public long mTimeout = 600000;//10mins
    public ComponentName privacyLauncher = new ComponentName("com.vivo.privacylauncher", "com.vivo.privacylauncher.FenvaTecLauncher");
    /**
     * Null when no privacy launcher task is known; cleared on destroy and when its removal
     * triggers the home switch.
     */
    public Integer privacyLauncherTaskId = null;


    public TaskStackMonitor() {
        whitelistActivities.add(new ComponentName("com.android.settings", "com.android.settings.Settings"));
        whitelistActivities.add(new ComponentName("com.android.mms", "com.android.mms.ui.ConversationList"));
    }

    /**
     * Double-checked locking on the class, with INSTANCE volatile so other threads see a fully
     * constructed monitor.
     */
    public static TaskStackMonitor getInstance() {
        if (INSTANCE == null) {
            synchronized (TaskStackMonitor.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TaskStackMonitor();
                }
            }
        }
        return INSTANCE;
    }

    public static void restoreDefaultLauncher() {
        isSwitchingLauncher = true;
        XSpaceManager.notifyXSpaceExit(LauncherApplication.getInstance());
        isSwitchingLauncher = false;
    }

    public RecentTask findRecentTask(ItemInfo2 itemInfo) {
        // The first matching entry wins, and since HashMap order is unspecified, which task is
        // chosen among several matches is not fixed. The lock check comes after the search, so a
        // locked package yields null even when a task matched.
        RecentTask task = null;
        if (itemInfo != null && itemInfo.getComponent2() != null) {
            ComponentName component = itemInfo.getComponent2();
            HashMap<Integer, TaskInfo> localTaskInfos = new HashMap<>();
            localTaskInfos.putAll(taskInfos);
            for (HashMap.Entry<Integer, TaskInfo> taskEntry : localTaskInfos.entrySet()) {
                TaskInfo taskInfo = taskEntry.getValue();
                if (taskInfo != null) {
                    Logger.d(TAG, "taskInfo.origActivity: " + taskInfo.origActivity + ", taskInfo.baseActivity: " + taskInfo.baseActivity);
                    if (component != null && (component.equals(taskInfo.origActivity) || component.equals(taskInfo.baseActivity))) {
                        task = new RecentTask();
                        task.taskId = taskEntry.getKey();
                        task.taskInfo = taskEntry.getValue();
                        break;
                    }
                }
            }
        }
        // 被锁定的应用不复用最近任务
        if (SoftLockListManager.getInstance().getLockedPackages() != null
                && SoftLockListManager.getInstance().getLockedPackages().contains(itemInfo.getPackageName3())) {
            Logger.d(TAG, "info has locked: " + itemInfo);
            return null;
        }
        Logger.d(TAG, "hasInRecentTasks " + task + "; " + itemInfo);
        return task;
    }

    public boolean isSettingsRecent(ItemInfo2 itemInfo) {
        // Every non-settings item passes; a settings item passes only within 600000 ms of
        // recordStartTime, e.g. a start recorded 11 minutes ago gives 660000 ms and returns false.
        // With no start recorded, startTime is 0 and settings never pass.
        currentTime = System.currentTimeMillis();
        Logger.d(TAG, "isStartSetting: " + isSettingsActivity(itemInfo) + ", mCurrentTime: " + currentTime + ", mStartTime: " + startTime);
        return (!isSettingsActivity(itemInfo) || ((currentTime - startTime) <= mTimeout));
    }

    public boolean isSettingsActivity(ItemInfo2 itemInfo) {
        if (itemInfo != null) {
            // Matches only the exact settings main component, not other settings activities.
            if (itemInfo.getComponent2().equals(new ComponentName("com.android.settings", "com.android.settings.Settings"))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityDestroy() {
        Logger.d(TAG, "onActivityDestroy unregisterTaskStackListener");
        ActivityManagerWrapper.getInstance().unregisterTaskStackListener(this);
        registered = false;
        taskInfos.clear();
        privacyLauncherTaskId = null;
    }

    @Override
    public void onActivityStarted() {
        // The registered flag keeps repeated starts from registering the listener twice.
        if (!registered) {
            Logger.d(TAG, "onActivityStarted registerTaskStackListener");
            ActivityManagerWrapper.getInstance().registerTaskStackListener(this);
            registered = true;
        }
    }

    @Override
    public void onActivityStopped() {

    }

    @Override
    public void onActivityResumed() {

    }

    @Override
    public void onActivityPaused() {

    }

    @Override
    public void onActivityAttachedToWindow() {

    }

    @Override
    public void onActivityDetachedFromWindow() {
    }

    @Override
    public void onTaskCreated(int taskId, ComponentName componentName) {
        super.onTaskCreated(taskId, componentName);
        Logger.d(TAG, "onTaskCreated " + taskId + "; " + componentName);
        // Creation only records the privacy launcher's task; whitelisted tasks are stored from
        // onTaskDescriptionChanged.
        if (privacyLauncher.equals(componentName)) {
            privacyLauncherTaskId = taskId;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.Q)
    public void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo) {
        // Ignores null info, tasks whose base intent has no action (a missing base intent passes),
        // tasks of another user, multi-window root tasks and tasks off display 0. An exception
        // while reading the configuration is only logged, and the task is still considered for
        // storage below.
        super.onTaskDescriptionChanged(taskInfo);
        Logger.d(TAG, "onTaskDescriptionChanged " + taskInfo);
        if (taskInfo == null) {
            return;
        }
        Intent baseIntent = taskInfo.baseIntent;
        if ((baseIntent != null) && (baseIntent.getAction() == null)) {
            return;
        }
        if (taskInfo.userId != UserUtils.getCurrentUserId()) {
            Logger.d(TAG, "taskInfo.userId= " + taskInfo.userId);
            return;
        }
        try {

            // 多窗口的根栈，WINDOWING_MODE_MULTI_WINDOW = 6
            if (taskInfo.configuration.windowConfiguration.getWindowingMode() == 6) {
                Logger.d(TAG, "split screen root stack return ");
                return;
            }
            // 0为主屏
            if (taskInfo.displayId != 0) {
                return;
            }
            if (LauncherUtilities.isFeatureFlagJ() && taskInfo.configuration.windowConfiguration.getWindowingMode() == 6) {
                Logger.d(TAG, "multi window root stack return ");
                return;
            }
        } catch (Exception e) {
            Logger.e(TAG, "onTaskDescriptionChanged error ", e);
        }
        // origActivity is used when set, otherwise baseActivity.
        if (taskInfo.origActivity != null) {
            if (whitelistActivities.contains(taskInfo.origActivity)) {
                taskInfos.put(taskInfo.taskId, taskInfo);
            }
            if (privacyLauncher.equals(taskInfo.origActivity)) {
                privacyLauncherTaskId = taskInfo.taskId;
            }
        } else {
            if (whitelistActivities.contains(taskInfo.baseActivity)) {
                taskInfos.put(taskInfo.taskId, taskInfo);
            }
            if (privacyLauncher.equals(taskInfo.baseActivity)) {
                privacyLauncherTaskId = taskInfo.taskId;
            }
        }
    }

    @Override
    public void onTaskRemoved(int taskId) {
        Logger.d(TAG, "onTaskRemoved " + taskId);
        super.onTaskRemoved(taskId);
        taskInfos.remove(taskId);
        // The Integer id is unboxed for the comparison after its null check. Home is switched back
        // only when the privacy launcher is the current default home; the restore is posted to
        // HeavyWorker unless one is already running, and the id is cleared only in this branch.
        if (privacyLauncherTaskId != null && privacyLauncherTaskId == taskId) {
            if (XSpaceHelper.isDefaultHomeFenvaTecLauncher(LauncherApplication.getInstance())) {
                Logger.d(TAG, "switchDefaultLauncher onTaskRemoved");
                XSpaceManager.switchDefaultLauncher(new ComponentName("com.evmerel.launcher2", "com.evmerel.launcher2.Launcher"));
                if (!isSwitchingLauncher) {
                    HeavyWorker.post2(() -> restoreDefaultLauncher());
                }
                privacyLauncherTaskId = null;
            }
        }
    }

    /**
     * 记录时间
     */
    public void recordStartTime() {
        // Starts the window that isSettingsRecent measures.
        startTime = System.currentTimeMillis();
    }

    /**
     * Pairs a task id with its stored info for callers of findRecentTask.
     */
    public static class RecentTask {
        public int taskId;
        public TaskInfo taskInfo;

        public String toString() {
            StringBuilder sb = new StringBuilder();
            return sb.append("taskId ")
                    .append(taskId)
                    .append(";taskInfo ")
                    .append(taskInfo)
                    .toString();
        }
    }
}

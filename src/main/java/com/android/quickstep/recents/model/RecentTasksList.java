/*
 * Loads, caches and invalidates the list of recent tasks, registering itself as a task stack
 * listener so that each system task event drops the cached lists and bumps a change id. getTasks
 * hands back copies of the UI-side cache when it still matches the current id; otherwise it
 * reloads on the background executor and publishes the result on the main thread. Loading reads
 * either grouped task info from SystemUiProxy or the activity manager's flat list. Each raw entry
 * passes through the ignore rules, is parsed into a Task and given extra flags and an icon, and
 * the whole list is then filtered by task rules into a second list. Each TaskLoadResult carries
 * the change id and keys-only flag it was built for, which decides whether it can serve a later
 * request.
 */
package com.android.quickstep.recents.model;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.LooperExecutor;
import com.android.launcher3.util.SplitConfigurationOptions;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.vivo.VivoUpdateMonitor;
import com.android.quickstep.WhiteListHelper;
import com.android.quickstep.compat.UserHandleCompat;
import com.android.quickstep.compat.VivoFreeformCompat;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.android.quickstep.recents.FenvaTecHelper;
import com.android.quickstep.recents.utils.MiniProgrammerUtils;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.recents.utils.ReflectUtils;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.recents.utils.VivoTaskRules;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.utils.QuickstepConstants;
import com.android.quickstep.utils.TraceUtils;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.KeyguardManagerCompat;
import com.android.systemui.shared.system.TaskInfoCompat;
import com.android.systemui.shared.system.TaskStackChangeListener;
import com.android.wm.shell.util.GroupedRecentTaskInfo;
import com.android.wm.shell.util.SplitBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import app.split2.SplitBounds2;
import app.split2.SplitTaskPair;

import app.util3.LauncherUtilities;

/**
 * Extends TaskStackChangeListener so that the overridden callbacks at the end of the class run on
 * stack changes; every one of them invalidates the cached results.
 */
public class RecentTasksList extends TaskStackChangeListener {
    /**
     * The sentinel's id is -1 while mChangeId starts at 1 and is only incremented, so
     * isValidForRequest fails against it and any request made while it is cached forces a load.
     */
    private static final TaskLoadResult INVALID_RESULT = new TaskLoadResult(-1,
            false, 0);
    /**
     * Consulted only for a cached icon and title, which are copied onto each loaded task.
     */
    private final TaskIconCache mIconCache;

    private static final boolean DEBUG = true;
    private static final String TAG = "RecentTasksList";
    private static final boolean CHECK_DUPLICATE_TASK = false;

    private final Context mContext;
    private final LooperExecutor mMainThreadExecutor;
    private final KeyguardManagerCompat mKeyguardManager;
    private final ActivityManagerWrapper mActivityManagerWrapper;
    /**
     * getTasks captures this value as the id of the load it starts, and isTaskListValid compares
     * callers' ids against it.
     */
    private int mChangeId; // Task change id, is incremented every time the recent list changes
    /**
     * mResultsBg is written only by tasks run on the background executor; mResultsUi is reset
     * under the lock and replaced on the main thread when a load is published.
     */
    private TaskLoadResult mResultsBg, mResultsUi;

    private final WhiteListHelper mWhiteListHelper;
    private final VivoUpdateMonitor mVivoUpdateMonitor;
    private final SystemUiProxy mSystemUiProxy;

    public RecentTasksList(Context context, LooperExecutor mainThreadExecutor,
                           KeyguardManagerCompat keyguardManager,
                           ActivityManagerWrapper activityManagerWrapper,
                           WhiteListHelper whiteListHelper, VivoUpdateMonitor vivoUpdateMonitor,
                           TaskIconCache iconCache) {
        // Both caches start as the sentinel, so the first getTasks call always loads.
        mResultsUi = mResultsBg = INVALID_RESULT;
        mContext = context;
        mMainThreadExecutor = mainThreadExecutor;
        mKeyguardManager = keyguardManager;
        mActivityManagerWrapper = activityManagerWrapper;
        // After this call the stack callbacks below can invalidate the caches.
        mActivityManagerWrapper.registerTaskStackListener(this);

        // Starting at 1 keeps it apart from the sentinel's -1 and from the -1 that getTaskKeys
        // uses.
        mChangeId = 1;
        mWhiteListHelper = whiteListHelper;
        mVivoUpdateMonitor = vivoUpdateMonitor;
        mIconCache = iconCache;
        mSystemUiProxy = SystemUiProxy.INSTANCE.get(mContext);
    }

    /**
     * Converts the bounds read by reflection in the pre-Android 14 path; a null input stays null,
     * and the four values are passed through in the same order.
     */
    private SplitConfigurationOptions.StagedSplitBounds convertSplitBounds(SplitBounds2 bounds) {
        return bounds == null ? null
                : new SplitConfigurationOptions.StagedSplitBounds(bounds.leftTopBounds,
                bounds.rightBottomBounds, bounds.leftTopTaskId, bounds.rightBottomTaskId);
    }

    /**
     * Same conversion for the SplitBounds type that GroupedRecentTaskInfo returns on Android 14
     * and later.
     */
    private SplitConfigurationOptions.StagedSplitBounds convertSplitBounds(SplitBounds b) {
        return b == null ? null
                : new SplitConfigurationOptions.StagedSplitBounds(b.leftTopBounds,
                b.rightBottomBounds, b.leftTopTaskId, b.rightBottomTaskId);
    }

    /**
     * Callbacks receive these new lists rather than the cached result. A null input gives an empty
     * list, which is what a keys-only result yields for its filtered tasks, since filterTasks
     * never sets them.
     */
    private static ArrayList<Task> copyOf(ArrayList<Task> plan) {
        if (plan == null) {
            return new ArrayList<>(0);
        }

        ArrayList<Task> copy = new ArrayList<>(plan.size());
        for (int i = 0; i < plan.size(); i++) {
            Task t = plan.get(i);
            copy.add(TaskUtils.copy(t));
        }
        return copy;
    }

    /**
     * Sets the task's extra flags and takes the icon and title from the cache. Blur, lock, virtual
     * and clone checks use the package and user id, which a hybrid task may replace. Pair tasks
     * skip all per-app flags, because their callers combine the children's flags instead.
     */
    private void fillTaskForVivo(Task task, Task.TaskKey taskKey, ActivityManager.RecentTaskInfo info) {
        int userId = taskKey.userId;
        String packageName = taskKey.getComponent().getPackageName();

        // Hybrid Task
        if (MiniProgrammerUtils.isMiniProgrammer(taskKey.baseIntent)) {
            // The app id taken from the component's class name replaces both the package and the
            // user id for the checks below. If the component or the app id is missing, the task
            // keeps its own values but is still marked hybrid.
            if (taskKey.baseIntent.getComponent() != null) {
                String pkg = MiniProgrammerUtils.getAppID(taskKey.baseIntent.getComponent().getClassName());
                if (pkg != null) {
                    // These replacements reach only the local lookups in this call; taskKey itself
                    // is left as it was.
                    userId = 6;
                    packageName = pkg;
                }
            }
            task.ext.setIsHybridTask(true);
        }

        if (!TaskUtils.isPairTask(task)) {
            // Fields are read by reflection, so any result that is not a Boolean, null included,
            // reads as false.
            Object mirroring = ReflectUtils.reflectGetField(info, "mirroring");
            task.ext.setIsMirroring(mirroring instanceof Boolean && ((Boolean) mirroring));
            task.ext.setIsBlurTask(mWhiteListHelper.shoulBlur(packageName,
                    taskKey.getComponent().getClassName(), task.ext.isMirroring(),
                    task.getTopActivityName(), isCloneApp(userId)));
            task.ext.setIsVivoLocked(mWhiteListHelper.isPkgProtected(packageName, userId));
            task.ext.setIsVirtualTask(FenvaTecHelper.getInstance(mContext).isPkgInVirtualMode(packageName, userId));
            Object taskAffinity = ReflectUtils.reflectGetField(info, "taskAffinity");
            // A missing or non-String affinity becomes an empty string before parsing, so
            // parseTaskAffinity never receives null from here.
            task.ext.taskAffinity = taskAffinity instanceof String ? (String) taskAffinity : "";
            task.ext.taskAffinity = TaskUtils.parseTaskAffinity(task.ext.taskAffinity);
            Object externalDisplay = ReflectUtils.reflectGetField(info,
                    "usedToBeStartedInExternalDisplay");
            task.isDockable = TaskInfoCompat.supportsSplitScreenMultiWindow(info);
            // The multi-display flag is set only on this device type, and the flip flags are
            // parsed only when that flag is true; elsewhere they keep whatever value the Task
            // started with.
            if (FeatureUtils.IS_XFLIP_DEVICE) {
                task.ext.setIsMultiDisplayTask(externalDisplay instanceof Boolean && ((Boolean) externalDisplay));
                if (task.ext.isMultiDisplayTask()) {
                    task.ext.setIsFlipTask(TaskUtils.parseFlipTask(task));
                    task.ext.setIsFlipOnlyTask(TaskUtils.parseFlipOnlyTask(task));
                }
            }
        }
        // The icon and title are taken only when the entry has a non-null icon, so a cached title
        // with no icon is ignored.
        TaskIconCache.TaskCacheEntry entry = mIconCache.get(taskKey);
        if (entry != null && entry.icon != null) {
            task.icon = entry.icon;
            task.title = entry.title;
        }
    }

    /**
     * Keys-only results are left unfiltered, leaving mFilteredTasks null. Otherwise it builds a
     * separate list of the tasks whose rule result is 0, and the full list keeps every task. Codes
     * 1 and 3 get their own log reason, and any other non-zero code gets the generic one.
     */
    private void filterTasks(TaskLoadResult taskLoadResult) {
        if (taskLoadResult.mKeysOnly) {
            return;
        }

        // A fresh rules object is made for each load.
        VivoTaskRules vivoTaskRules = new VivoTaskRules(mContext);
        ArrayList<Task> validTasks = new ArrayList<>();
        for (Task task : taskLoadResult) {
            int result = vivoTaskRules.isLimited(task);
            if (result == 0) {
                validTasks.add(task);
            } else {
                if (result == 1) {
                    LogUtils.d(TAG, "task[" + task.key +
                            "] is ignored, reason: vivoRules, result: multi task");
                } else if (result == 3) {
                    LogUtils.d(TAG, "task[" + task.key +
                            "] is ignored, reason: vivoRules, flip only");
                } else {
                    LogUtils.d(TAG, "task[" + task.key +
                            "] is ignored, reason: vivoRules, result ignore");
                }
            }
        }
        taskLoadResult.mFilteredTasks = validTasks;
    }

    /**
     * Acts only on the marker package "PairTaskPkg", turning the raw pair info into child tasks
     * stored on the key. Blur and virtual are ORed across the children, while the lock starts true
     * and is ANDed. For example, children locked true and false make the pair unlocked. Children
     * without a base intent component are skipped, so if none qualify, pairTasks becomes an empty
     * list and the pair counts as locked, not blurred and not virtual.
     */
    private void getPairTasks(Task task, ActivityManager.RecentTaskInfo info,
                              SparseBooleanArray lockedUsers) {
        final ArrayList<ActivityManager.RecentTaskInfo> pairTasks;
        ArrayList<Task> pair;
        if (TextUtils.equals(task.key.getPackageName(), "PairTaskPkg")) {
            pairTasks = Task.getPairRecentTaskInfo(info);
            if ((pairTasks != null) && (!pairTasks.isEmpty())) {
                pair = new ArrayList<>(pairTasks.size());
                boolean blur = false;
                boolean virtual = false;
                boolean vivoLocked = true;
                for (ActivityManager.RecentTaskInfo pairInfo : pairTasks) {
                    Intent baseIntent = pairInfo.baseIntent;
                    if ((baseIntent != null) && baseIntent.getComponent() != null) {
                        Task.TaskKey key = new Task.TaskKey(pairInfo);
                        // Each child is built from its own pairInfo, as are its key and the
                        // filled flags.
                        Task child = Task.from(key, pairInfo, lockedUsers.get(key.userId));
                        fillTaskForVivo(child, key, pairInfo);
                        pair.add(child);
                        blur |= child.ext.isBlurTask();
                        virtual |= child.ext.isVirtualTask();
                        vivoLocked &= child.ext.isVivoLocked();
                    }
                }
                // This assignment happens only when the raw pair list is non-empty; otherwise the
                // key's pairTasks is left untouched.
                task.key.pairTasks = pair;
                task.ext.setIsBlurTask(blur);
                task.ext.setIsVirtualTask(virtual);
                task.ext.setIsVivoLocked(vivoLocked);
            }
        }
    }

    /**
     * Synchronized so that the id bump and the UI reset cannot interleave with getTasks reading
     * them.
     */
    private synchronized void invalidateLoadedTasks() {
        mResultsUi = INVALID_RESULT;
        // The new id on its own makes both caches fail isValidForRequest for any request made
        // after this point, even before the background reset runs.
        mChangeId++;

        // The background result is stale; invalidate it on the background thread to force a reload.
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> mResultsBg = INVALID_RESULT);
    }

    /**
     * True only for user id 999.
     */
    private boolean isCloneApp(int userId) {
        return userId == 999;
    }

    /**
     * Public path to the same invalidation the stack callbacks use; the next getTasks reloads.
     */
    public void invalidateTasks() {
        LogUtils.d(TAG, "invalidateTasks");
        invalidateLoadedTasks();
    }

    /**
     * Takes the grouped path only when the split-screen flag is on and the proxy reports recent
     * tasks as active. For example, with the flag on but the proxy inactive, it logs an error and
     * falls back to the legacy loader.
     */
    private TaskLoadResult loadTasksInBackground(int numTasks, int changeId,
                                                 boolean loadKeysOnly, boolean isResumed) {
        if (FeatureUtils.ENABLE_SPLIT_SCREEN_FOR_T && SystemUiProxy.INSTANCE.get(mContext).isRecentTasksActive()) {
            return loadTasksInBackgroundForT(numTasks, changeId, loadKeysOnly, isResumed);
        } else {
            if (FeatureUtils.ENABLE_SPLIT_SCREEN_FOR_T) {
                LogUtils.e(TAG, "loadTasks for T, IRecentTasks is null!");
            }
            return loadTasksInBackgroundForLegacy(numTasks, changeId, loadKeysOnly, isResumed);
        }
    }

    /**
     * Flat loader: raw activity manager tasks are filtered by shouldIgnore, parsed one by one,
     * marked and rule-filtered; pair entries are expanded inside parseRawTask.
     */
    @SuppressLint("NewApi")
    private TaskLoadResult loadTasksInBackgroundForLegacy(int numTasks, int changeId,
                                                          boolean loadKeysOnly, boolean isResumed) {
        if (DEBUG) {
            LogUtils.d(TAG, String.format("loadTasksInBackgroundForLegacy: numTasks=%s, "
                            + "loadKeysOnly=%s, isResumed=%s",
                    numTasks, loadKeysOnly, isResumed));
        }

        // Only tasks of the calling process's user are requested.
        int currentUserId = UserHandleCompat.getIdentifier(android.os.Process.myUserHandle());
        List<ActivityManager.RecentTaskInfo> raw = mActivityManagerWrapper.getRecentTasks(numTasks,
                currentUserId);
        // Unknown users default to unlocked
        SparseBooleanArray lockedUsers = new SparseBooleanArray() {
            // Every lookup of an unseen user stores false before reading. The only put in this
            // class stores false, so lookups in this class return false.
            @Override
            public boolean get(int key) {
                if (indexOfKey(key) < 0) {
                    put(key, false);
                }
                return super.get(key);
            }
        };
        // Dumps are written only for full loads; keys-only requests skip them.
        if (DEBUG && !loadKeysOnly) {
            LogUtils.d(TAG, "================Dump RawTasks start======================");
            RecentsUtils.forAll(raw, (index, item) -> {
                LogUtils.d(TAG, "task: " + item);
            });
            LogUtils.d(TAG, "================Dump RawTasks end======================");
        }
        // The raw size is only the initial capacity; ignored entries make the list shorter.
        TaskLoadResult taskLoadResult = new TaskLoadResult(changeId, loadKeysOnly, raw.size());
        boolean isFreeformOn = mVivoUpdateMonitor.isFreeFormModeOn();
        // Fetched once per load. Null when freeform mode is off, a case that shouldIgnore checks
        // before using it.
        List<String> freeformPackageList = isFreeformOn ? VivoFreeformCompat.getFreeformPackageList() : null;
        if (DEBUG && isFreeformOn) {
            LogUtils.d(TAG, "freeformPackageList: " + freeformPackageList);
        }
        // The index is passed on because shouldIgnore works out the launcher-start state only for
        // index 0.
        RecentsUtils.forAll(raw, (index, info) -> {
            parseAndAddTaskIfNeeded(index, taskLoadResult, info, lockedUsers,
                    loadKeysOnly, freeformPackageList, isResumed);
        });

        // Marking runs before filtering, so the flag lands on index 0 of the full list. The
        // filtered list holds the same Task objects, so it has a marked task only if that one
        // passes the rules.
        onPostLoadTasks(taskLoadResult);
        filterTasks(taskLoadResult);

        if (DEBUG && !loadKeysOnly) {
            LogUtils.d(TAG, "==============Dump Filtered RawTasks start==============================");
            RecentsUtils.forAll(taskLoadResult, (index, task) -> {
                LogUtils.d(TAG, "task: " + task);
                if (TaskUtils.isPairTask(task)) {
                    for (Task someTask : task.key.pairTasks) {
                        LogUtils.d(TAG, "   pairTask: " + someTask);
                    }
                }
            });
            LogUtils.d(TAG, "=============Dump Filtered RawTasks end=================================");
        }
        return taskLoadResult;
    }

    /**
     * Grouped loader: each group holds one or two tasks. Two make a combined pair task, which
     * skips shouldIgnore; one is handled as in the flat loader.
     */
    private TaskLoadResult loadTasksInBackgroundForT(
            int numTasks, int changeId, boolean loadKeysOnly, boolean isResumed) {
        if (DEBUG) {
            LogUtils.d(TAG, String.format("loadTasksInBackgroundForT: numTasks=%s, "
                            + "loadKeysOnly=%s, isResumed:%s",
                    numTasks, loadKeysOnly, isResumed));
        }
        int currentUserId = UserHandleCompat.getIdentifier(android.os.Process.myUserHandle());
        // Grouped info comes from SystemUiProxy rather than the activity manager wrapper.
        ArrayList<GroupedRecentTaskInfo> raw = mSystemUiProxy.getRecentTasks(numTasks, currentUserId);
        // Unknown users default to unlocked
        SparseBooleanArray lockedUsers = new SparseBooleanArray() {
            @Override
            public boolean get(int key) {
                if (indexOfKey(key) < 0) {
                    put(key, false);
                }
                return super.get(key);
            }
        };
        if (DEBUG && !loadKeysOnly) {
            LogUtils.d(TAG, "================Dump RawTasks start======================");
            RecentsUtils.forAll(raw, (index, item) -> {
                LogUtils.d(TAG, "task: " + item);
            });
            LogUtils.d(TAG, "================Dump RawTasks end======================");
        }
        TaskLoadResult taskLoadResult = new TaskLoadResult(changeId, loadKeysOnly, raw.size());
        boolean isFreeformOn = mVivoUpdateMonitor.isFreeFormModeOn();
        List<String> freeformPackageList = isFreeformOn ? VivoFreeformCompat.getFreeformPackageList() : null;
        if (DEBUG && isFreeformOn) {
            LogUtils.d(TAG, "freeformPackageList: " + freeformPackageList);
        }
        RecentsUtils.forAll(raw, (index, info) -> {
            ActivityManager.RecentTaskInfo task1, task2;
            SplitTaskPair splitTaskPair = null;
            // On Android 14 and later the group exposes its tasks directly; earlier, both tasks
            // and the split bounds are read through SplitTaskPair by reflection.
            if (LauncherUtilities.FeatureSupport.isAndroid14OrLater()) {
                task1 = info.getTaskInfo1();
                task2 = info.getTaskInfo2();
            } else {
                splitTaskPair = SplitTaskPair.fromReflect(info);
                task1 = splitTaskPair.taskInfo1;
                task2 = splitTaskPair.taskInfo2;
            }
            // When both sides exist, each is parsed and flagged on its own, and the two are then
            // joined with the group's split bounds.
            if (task1 != null && task2 != null) {
                Task.TaskKey combinedTaskKey = new Task.TaskKey(task1);
                Task.TaskKey combinedTaskKey2 = new Task.TaskKey(task2);
                Task task1x = parseRawTask(task1, combinedTaskKey, loadKeysOnly, lockedUsers);
                fillTaskForVivo(task1x, combinedTaskKey, task1);
                task1x.setLastSnapshotData(task1);
                // set last snapshot data after fill task info
                Task task2x = parseRawTask(task2, combinedTaskKey2, loadKeysOnly, lockedUsers);
                fillTaskForVivo(task2x, combinedTaskKey2, task2);
                task2x.setLastSnapshotData(task2);
                Task combinedTask;
                // The bounds source must match the branch above, because splitTaskPair is set only
                // when the Android 14 getters are not used.
                if (LauncherUtilities.FeatureSupport.isAndroid14OrLater()) {
                    combinedTask = Task.createPairTask(task1x, task2x,
                            convertSplitBounds(info.getSplitBounds()));
                } else {
                    combinedTask = Task.createPairTask(task1x, task2x,
                            convertSplitBounds(splitTaskPair.splitBounds));
                }
                // Same combining rule as for legacy pairs: blur and virtual are ORed and the lock
                // is ANDed, so a pair counts as locked only when both sides are.
                combinedTask.ext.setIsBlurTask(task1x.ext.isBlurTask() || task2x.ext.isBlurTask());
                combinedTask.ext.setIsVirtualTask(task1x.ext.isVirtualTask() || task2x.ext.isVirtualTask());
                combinedTask.ext.setIsVivoLocked(task1x.ext.isVivoLocked() && task2x.ext.isVivoLocked());
                // A virtual pair is kept only when the helper's check at the start of this
                // condition is true; non-virtual pairs are always added.
                if (FenvaTecHelper.getInstance(mContext).isFenvaTec() || !combinedTask.ext.isVirtualTask()) {
                    taskLoadResult.add(combinedTask);
                }
            } else {
                // Exactly one side may be null; the other side is then treated as a single task
                // and goes through the ignore rules with the group's index. For example, task1
                // null and task2 present means task2 is used.
                task1 = task1 == null ? task2 : task1;
                if (task1 != null) {
                    parseAndAddTaskIfNeeded(index, taskLoadResult, task1, lockedUsers,
                            loadKeysOnly, freeformPackageList, isResumed);
                } else {
                    // Reached when both sides are null; that group adds nothing.
                    LogUtils.e(TAG, "task1/task2 is null");
                }
            }
        });
        onPostLoadTasks(taskLoadResult);
        filterTasks(taskLoadResult);
        if (DEBUG && !loadKeysOnly) {
            LogUtils.d(TAG, "==============Dump Filtered RawTasks start==============================");
            RecentsUtils.forAll(taskLoadResult, (index, task) -> {
                LogUtils.d(TAG, "task: " + task);
                if (TaskUtils.isPairTask(task)) {
                    for (Task someTask : task.key.pairTasks) {
                        LogUtils.d(TAG, "   pairTask: " + someTask);
                    }
                }
            });
            LogUtils.d(TAG, "=============Dump Filtered RawTasks end=================================");
        }
        return taskLoadResult;
    }

    /**
     * Only index 0 is marked, and an empty list is left alone.
     */
    private void onPostLoadTasks(ArrayList<Task> tasks) {
        if (!tasks.isEmpty()) {
            tasks.get(0).ext.setIsLastTask(true);
        }
    }

    /**
     * Shared by both loaders for single tasks; ignored tasks are never parsed.
     */
    private void parseAndAddTaskIfNeeded(int index, TaskLoadResult taskLoadResult,
                                         ActivityManager.RecentTaskInfo item, SparseBooleanArray lockedUsers,
                                         boolean loadKeysOnly, List<String> freeformPackageList, boolean isResumed) {
        Task.TaskKey taskKey = new Task.TaskKey(item);
        if (!shouldIgnore(index, taskKey, item, freeformPackageList, isResumed)) {
            taskLoadResult.add(parseRawTask(item, taskKey, loadKeysOnly, lockedUsers));
        }
    }

    /**
     * A keys-only load builds a bare Task from the key, while a full load uses Task.from with the
     * user's lock state. Either way the extra flags and the icon are filled afterwards. Legacy
     * pair entries are expanded only when the grouped split path is off, because that path builds
     * pairs itself.
     */
    private Task parseRawTask(ActivityManager.RecentTaskInfo rawTask, Task.TaskKey taskKey,
                              boolean loadKeysOnly, SparseBooleanArray lockedUsers) {
        Task task;
        if (loadKeysOnly) {
            task = new Task(taskKey);
        } else {
            task = Task.from(taskKey, rawTask, lockedUsers.get(taskKey.userId));
            if (!FeatureUtils.ENABLE_SPLIT_SCREEN_FOR_T) {
                getPairTasks(task, rawTask, lockedUsers);
            }
        }
        fillTaskForVivo(task, taskKey, rawTask);
        return task;
    }

    /**
     * Rules apply in order and the first match wins: the pair marker package is always kept, then
     * come the blacklist, exclude-from-recents, freeform packages and the two virtual-mode checks.
     */
    private boolean shouldIgnore(int index,
                                 Task.TaskKey taskKey,
                                 ActivityManager.RecentTaskInfo taskInfo,
                                 List<String> freeformPackageList,
                                 boolean isResumed) {
        if (TextUtils.equals(taskKey.getPackageName(), "PairTaskPkg")) {
            return false;
        }
        if (QuickstepConstants.RecentsBlackList.contains(TaskUtils.getTaskSourceComponentName(taskKey))) {
            LogUtils.d(TAG, "task[" + taskKey + "] is ignored, reason: blacklist");
            return true;
        }

        // Check whether recents was started from the launcher
        boolean isFromLauncherStart = true;
        // Only index 0 recomputes the launcher-start state. For every later index it stays true,
        // so any such task whose base intent carries the exclude flag is dropped. Index 0 with the
        // flag survives only when recents was not opened from the launcher.
        if (index == 0) {
            final boolean isHomeAndOverviewSame = OverviewComponentObserver.get(mContext).
                    isHomeAndOverviewSame();
            // With home and overview in one activity, launcher start means a pending go-home or a
            // resumed overview. The caller-supplied isResumed is used under shell transitions, and
            // the activity helper is queried otherwise.
            if (isHomeAndOverviewSame) {
                isFromLauncherStart = SwipeSharedState.getInstance().goingToLauncher
                        || (FeatureUtils.ENABLE_SHELL_TRANSITIONS
                        ? isResumed
                        : OverviewComponentObserver.get(mContext).getActivityControlHelper().isResumed());
            } else {
                // Otherwise the top running task's base component is compared with the home
                // intent's component. A null running task or intent leaves the state at true, and
                // an exception is logged and also leaves it at true.
                try {
                    ActivityManager.RunningTaskInfo runningTaskInfo =
                            ActivityManagerWrapper.getInstance().getRunningTask(0);
                    if (runningTaskInfo != null) {
                        Intent baseIntent = runningTaskInfo.baseIntent;
                        if (baseIntent != null) {
                            ComponentName topComponent = baseIntent.getComponent();
                            ComponentName launcherComponent = OverviewComponentObserver.get(mContext).
                                    getHomeIntent().getComponent();
                            isFromLauncherStart = topComponent != null && topComponent.equals(launcherComponent);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "isFromLauncherStart error ", e);
                }
            }
        }
        try {
            Intent baseIntent = taskInfo.baseIntent;
            // The mask tests only the exclude-from-recents bit; a null base intent skips this
            // rule.
            if (baseIntent != null && (baseIntent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0) {
                if (isFromLauncherStart) {
                    LogUtils.d(TAG, "task[" + taskKey + "] is ignored, reason: exclude from recents");
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "shouldIgnore error ", e);
        }
        // 5 is the freeform windowing mode
        if (mVivoUpdateMonitor.isFreeFormModeOn() &&
                (taskKey.windowingMode == 5) &&
                (freeformPackageList != null) && freeformPackageList.contains(taskKey.getPackageName())) {
            LogUtils.d(TAG, "task[" + taskKey + "] is ignored, reason: freeFormTask");
            return true;
        }
        // Virtual-mode packages are dropped only when home and overview are the same activity.
        if (FenvaTecHelper.getInstance(mContext).isPkgInVirtualMode(
                taskKey.getPackageName(), taskKey.userId) &&
                OverviewComponentObserver.get(mContext).isHomeAndOverviewSame()) {
            LogUtils.d(TAG, "task[" + taskKey + "] is ignored, reason: VirtualMode");
            return true;
        }
        if (FenvaTecHelper.getInstance(mContext).isVirtualNotInLauncher(taskKey)) {
            LogUtils.d(TAG, "task[" + taskKey + "] is ignored, reason: Virtual cannot in other launcher");
            return true;
        }
        return false;
    }

    /**
     * Loads keys only, with no caching: the result is never stored in either cache, so every call
     * loads again. The callback runs on the main thread.
     */
    public void getTaskKeys(int numTasks, Consumer<ArrayList<Task>> callback) {
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
            TraceUtils.TraceTag traceTag = TraceUtils.TraceTag.LOAD_RECENTS_LIST;
            TraceUtils.begin(traceTag);
            // Id -1 marks the result as belonging to no change id; since it is not cached, nothing
            // is checked against it.
            ArrayList<Task> list = loadTasksInBackground(numTasks, -1, true, false);
            TraceUtils.end(traceTag);
            mMainThreadExecutor.execute(() -> callback.accept(list));
        });
    }

    /**
     * Asynchronously fetches the list of recent tasks, reusing cached list if possible.
     *
     * @param loadKeysOnly      Whether only the taskKeys are needed.
     */
    public synchronized int getTasks(boolean loadKeysOnly, Consumer<ArrayList<Task>> callback) {
        // Delegates to the two-list form and passes on only the full list.
        return getTasks(loadKeysOnly, (tasks, filteredTasks) -> callback.accept(tasks));
    }

    /**
     * Asynchronously fetches the list of recent tasks, reusing cached list if possible.
     * The list is retrieved asynchronously when not already cached.
     *
     * @param loadKeysOnly      Whether only the taskKeys are needed.
     * @param callback          This is always called back on the UI thread.
     */
    public synchronized int getTasks(boolean loadKeysOnly,
                                     BiConsumer<ArrayList<Task>, ArrayList<Task>> callback) {
        // We may be mid-way through loading tasks, so return the changeId of the next pending
        // preload
        final int preLoadChangeId = mChangeId;
        // If the results are up to date, then we can just call the callback directly
        if (mResultsUi.isValidForRequest(preLoadChangeId, loadKeysOnly)) {
            // For example, a cached keys-only result with id 5 cannot serve a full request with id
            // 5, but a full result serves both kinds.
            if (callback != null) {
                // Copies are made under the lock before posting, so a later reset of mResultsUi
                // cannot affect what this callback receives.
                final ArrayList<Task> copy1 = copyOf(mResultsUi);
                final ArrayList<Task> copy2 =
                        copyOf(mResultsUi.mFilteredTasks);
                mMainThreadExecutor.execute(() -> callback.accept(copy1, copy2));
            }
            return preLoadChangeId;
        }
        // Worked out on the calling thread before the hop to the background, then passed down to
        // shouldIgnore for the index 0 check.
        boolean isResumed  = (OverviewComponentObserver.get(mContext).getActivityControlHelper().isResumed()
                && !VivoOtherActivityGestureProcessor.get(mContext).isHandlingRecentsAnimation());

        // The results are not up to date, so load from the background thread and queue a separate
        // message on the main thread so that we reporting back after the result is available
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
            TraceUtils.TraceTag traceTag = TraceUtils.TraceTag.LOAD_RECENTS_LIST;
            TraceUtils.begin(traceTag);
            // An earlier request with the same id may already have filled the background cache, in
            // which case no second load runs.
            if (!mResultsBg.isValidForRequest(preLoadChangeId, loadKeysOnly)) {
                // Integer.MAX_VALUE asks for every recent task.
                mResultsBg = loadTasksInBackground(
                        Integer.MAX_VALUE, preLoadChangeId, loadKeysOnly, isResumed);
            }
            TraceUtils.end(traceTag);
            // Captured in a local so that a background reset after this point cannot change what
            // gets posted.
            TaskLoadResult loadResult = mResultsBg;
            mMainThreadExecutor.execute(() -> {
                TraceUtils.TraceTag callbackTraceTag = TraceUtils.TraceTag.LOAD_RECENTS_LIST_CALLBACK;
                TraceUtils.begin(callbackTraceTag);
                // Published even if mChangeId has moved on since; its old id then fails the next
                // validity check, which triggers a reload.
                mResultsUi = loadResult;
                if (callback != null) {
                    callback.accept(copyOf(mResultsUi),
                            copyOf(mResultsUi.mFilteredTasks));
                }
                TraceUtils.end(callbackTraceTag);
            });
        });
        // The id is returned on both paths, so callers can later ask isTaskListValid whether this
        // list is still current.
        return preLoadChangeId;
    }

    /**
     * True until the next invalidation after the id was handed out by getTasks.
     */
    public synchronized boolean isTaskListValid(int taskListId) {
        return mChangeId == taskListId;
    }

    /**
     * Every override below only logs and invalidates; none reloads, so the work is deferred to the
     * next getTasks.
     */
    @Override
    public void onRecentTaskListUpdated() {
        LogUtils.d(TAG, "onRecentTaskListUpdated");
        invalidateLoadedTasks();
    }

    @Override
    public synchronized void onActivityPinned(String packageName, int userId, int taskId,
                                              int stackId) {
        LogUtils.d(TAG, "onActivityPinned");
        invalidateLoadedTasks();
    }

    @Override
    public synchronized void onActivityUnpinned() {
        LogUtils.d(TAG, "onActivityUnpinned");
        invalidateLoadedTasks();
    }

    @Override
    public synchronized void onSoftwareLockAppsStateChanged() {
        LogUtils.d(TAG, "onSoftwareLockAppsStateChanged");
        invalidateLoadedTasks();
    }

    @Override
    public synchronized void onFreeFormModeChanged() {
        LogUtils.d(TAG, "onFreeFormModeChanged");
        invalidateLoadedTasks();
    }

    /**
     * The task id is only logged; the whole cache is dropped rather than the single task.
     */
    @Override
    public void onTaskRemoved(final int taskId) {
        LogUtils.d(TAG, "onTaskRemoved - taskId: " + taskId);
        invalidateLoadedTasks();
    }

    @Override
    public synchronized void onTaskStackChanged() {
        LogUtils.d(TAG, "onTaskStackChanged");
        invalidateLoadedTasks();
    }

    @Override
    public void onMiraCastStateChanged(boolean miracastMode) {
        LogUtils.d(TAG, "onMiraCastStateChanged: " + miracastMode);
        invalidateLoadedTasks();
    }

    /**
     * A task list tagged with the change id and keys-only flag it was loaded for, plus the
     * rule-filtered subset.
     */
    public static class TaskLoadResult extends ArrayList<Task> {

        final int mId;
        final boolean mKeysOnly;
        /**
         * Null for keys-only results, because filterTasks returns before setting it.
         */
        ArrayList<Task> mFilteredTasks;

        public TaskLoadResult(int id, boolean keysOnly, int size) {
            super(size);
            mId = id;
            mKeysOnly = keysOnly;
        }

        /**
         * For example, a result with id 4 that holds keys only answers true for (4, true) and
         * false for (4, false), and any id other than 4 answers false.
         */
        public boolean isValidForRequest(int requestId, boolean keysOnly) {
            return mId == requestId && (!mKeysOnly || keysOnly);
        }
    }

}

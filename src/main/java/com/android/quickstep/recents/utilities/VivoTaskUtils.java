/*
 * Connects recent tasks to the speed-up whitelist. It filters a task list through a fresh rules
 * instance, sets each task's hybrid, blur and lock flags, and toggles a task's whitelist entry.
 * Mini-program tasks are keyed by the app ID from MiniProgrammerUtils and user id
 * SPEED_UP_APP_TYPE_HYBRID, both when flags are read and when the lock is toggled.
 */
package com.android.quickstep.recents.utilities;

import android.content.Context;
import android.text.TextUtils;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vcode.RecentsReportHelper;
import com.android.quickstep.vivo.recents.WhiteListHelper;
import com.android.quickstep.vivo.recents.utils.MiniProgrammerUtils;
import com.android.systemui.shared.recents.model.Task;

import java.util.ArrayList;

public class VivoTaskUtils {
    private static final String TAG = "VivoTaskUtils";

    private static final boolean DEBUG = true;
    private static final int SPEED_UP_APP_TYPE_HYBRID = 6;

    public static void toggleLockTask(Context context, Task task) {
        String pkgName = getPackageName(task);
        int userId = getUserId(task);
        LogUtils.d(TAG, "toggleLockTask - packageName: "+ pkgName + ", userId: " + userId);
        // getUserId returns -1 only for a null task or key, and an empty name covers a hybrid task
        // whose app ID could not be read. In either case the method only logs.
        if (!TextUtils.isEmpty(pkgName) && userId != -1) {
            WhiteListHelper helper = WhiteListHelper.getInstance(context);
            LogUtils.d(TAG, "toggleLockTask - isLocked: "+ task.isLocked());
            // The task's current state picks the direction: a locked task is removed from the
            // whitelist, and an unlocked one is added and reported. The task's own locked flag is
            // not changed here.
            if (task.isLocked()) {
                helper.removeAppFromSpeedUpWhiteList(pkgName, userId);
            } else {
                helper.addAppToSpeedUpWhiteList(pkgName, userId);
                RecentsReportHelper.getInstance(context).reportSlideTaskDownLock(pkgName);
            }
        } else {
            LogUtils.e(TAG, "toggleLockTask error state");
        }
    }

    public static ArrayList<Task> toVivoTasks(Context context, ArrayList<Task> tasks) {
        // A new rules instance per call restarts every count at zero, so for each package the
        // first task in list order is the one kept.
        VivoTaskRules vivoTaskRules = new VivoTaskRules(context);
        int vivoTaskLimited;
        ArrayList<Task> vivoTasks = new ArrayList<>();
        for (Task task : tasks) {
            vivoTaskLimited = vivoTaskRules.isLimited(task);
            if (vivoTaskLimited == VivoTaskRules.LIMIT_MULTI_TASK) {
                LogUtils.d(TAG,"task[" + task.key.id + "] is ignored, reason: " + "vivoRules, result: multi task");
            } else if (vivoTaskLimited == VivoTaskRules.LIMIT_NONE) {
                // Only LIMIT_NONE keeps a task, and kept tasks stay in input order.
                vivoTasks.add(task);
            } else {
                LogUtils.d(TAG,"task[" + task.key.id + "] is ignored, reason: " + "vivoRules, result ignore");
            }
        }

        if (DEBUG) {
            LogUtils.d(TAG, "==============Dump Vivo start==============================");
            for (Task task : vivoTasks) {
                LogUtils.d(TAG,"task: " + task);
            }
            LogUtils.d(TAG, "==============Dump Vivo end==============================");
        }
        return vivoTasks;
    }

    public static void toVivoTask(Context context, Task task) {
        Task.TaskKey taskKey = task.key;
        String pkgName = taskKey.getComponent().getPackageName();
        int userId = taskKey.userId;
        // The package and user are switched only when an app ID is read from the base intent's
        // class name, but the task is marked hybrid either way.
        if (MiniProgrammerUtils.isMiniProgrammer(taskKey.baseIntent)) {
            if (taskKey.baseIntent != null && taskKey.baseIntent.getComponent() != null) {
                String cname = taskKey.baseIntent.getComponent().getClassName();
                String hybridPkgName = MiniProgrammerUtils.getAppID(cname);
                if (hybridPkgName != null) {
                    userId = VivoTaskUtils.SPEED_UP_APP_TYPE_HYBRID;
                    pkgName = hybridPkgName;
                }
            }
            task.isHybridTask = true;
        }

        WhiteListHelper whiteListHelper = WhiteListHelper.getInstance(context);
        // Blur and lock are both looked up by the same package name, so a hybrid task is checked
        // under its app ID.
        task.setBlurThumbnail(whiteListHelper.shoulBlur(pkgName, task.isMirroring(), getTopActivity(taskKey)));
        task.setLocked(whiteListHelper.isPkgProtected(pkgName, userId));
    }

    private static String getTopActivity(Task.TaskKey key) {
        // Gives the top activity as a package/class string, or null when there is no key or top
        // activity.
        return key != null && key.topActivity != null ? key.topActivity.flattenToString() : null;
    }

    public static String getPackageName(Task task) {
        if (task != null) {
            // The app ID may be null or empty when it cannot be read; toggleLockTask treats an
            // empty result as an error.
            if (task.isHybridTask) {
                String pkgName = MiniProgrammerUtils.getAppID(task);
                if (TextUtils.isEmpty(pkgName)) {
                    LogUtils.e(TAG, "hybrid get appId failed, appId is null");
                }
                return pkgName;
            }

            if (task.key != null) {
                return task.key.getPackageName();
            }
        }
        return null;
    }

    public static int getUserId(Task task) {
        // -1 marks a null task or key; a hybrid task always gets SPEED_UP_APP_TYPE_HYBRID,
        // whatever its real user.
        int retId = -1;
        if (task != null) {
            if (task.isHybridTask) {
                retId = SPEED_UP_APP_TYPE_HYBRID;
            } else if (task.key != null) {
                retId = task.key.userId;
            }
        }
        return retId;
    }
}

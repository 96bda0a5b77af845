/*
 * Stateless helpers that answer questions about recents tasks, running task infos and remote
 * animation targets, mostly by comparing a task's key, intent or component against fixed names and
 * flags. Most checks return false, null, -1 or an empty string when the input or a needed field is
 * null, so callers can pass them unchecked. The only shared state is a pair of LRU caches of
 * package uids. getUid reads them, resolves a miss by reflection through getUidByPackage and
 * stores the result with putUid. The flip checks add device feature flags and taskAffinity
 * patterns on top of the task's ext data.
 */
package com.android.quickstep.recents.utils;

import android.app.ActivityManager.RunningTaskInfo;
import android.app.TaskInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.RequiresApi;

import com.android.launcher3.compat.UserManagerCompat;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.utils.QuickstepConstants;
import com.android.quickstep.views.TaskView;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.Task.TaskKey;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.LauncherApplication;

import compat.reflection.PackageManagerReflection;

import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.android.quickstep.vivo.recents.utils.DoubleAppUtils;

public class TaskUtils {
    private static final String TAG = "TaskUtils";
    /**
     * Matches a whole affinity of word characters, dots and plus signs ending in "flip", an
     * optional digit and an optional colon with a signed integer, e.g. "com.example.flip2:-1".
     * parseFlipTask uses matches(), so the pattern must cover the entire string.
     */
    private static final Pattern PATTERN_FLIP_TASK = Pattern.compile("[\\w+\\.]+flip\\d?(:[-+]?\\d+)?$");
    /**
     * Counterpart of the pattern above for affinities ending in the flip-only form, with the same
     * optional digit and colon suffix; used by parseFlipOnlyTask.
     */
    private static final Pattern PATTERN_FLIP_ONLY_TASK = Pattern.compile("[\\w+\\.]+flip.only\\d?(:[-+]?\\d+)?$");
    public static final String QUICK_APP="com.quickapp.center";
    private static final String GAME_LAUNCHER_ACTIVITY = "com.vivo.hybrid.qgame.GameLauncherActivity";
    public static final String MINIGAME_CENTER = "com.vivo.minigamecenter";

    private TaskUtils() {
    }

    public static boolean checkCurrentOrManagedUserId(int paramInt, Context context) {
        // The process's own user matches without querying profiles.
        if (paramInt == UserHandle.myUserId()) {
            return true;
        }
        // For any other user, scan every profile the user manager reports; the raw list is cast
        // element by element to UserHandle.
        List userProfiles = UserManagerCompat.getInstance(context).getUserProfiles();
        for (int i = userProfiles.size() - 1; i >= 0; i--) {
            if (paramInt == ((UserHandle) userProfiles.get(i)).getIdentifier()) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(RunningTaskInfo[] running, int taskId) {
        // A null or empty array holds no task, so the answer is false.
        if (running == null || running.length == 0) {
            return false;
        }
        for (RunningTaskInfo run : running) {
            if (run.taskId == taskId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new Task from the same key, colors, flags, description, top activity and launch
     * cookies, then copies the ext state into the new task's ext.
     */
    public static Task copy(Task task) {
        Task newTask = new Task(task.key, task.colorPrimary, task.colorBackground, task.isDockable, task.isLocked, task.taskDescription, task.topActivity, task.launchCookies);
        newTask.ext.copy(task.ext);
        // Split bounds and last snapshot are assigned by reference, so the copy and the source
        // share these objects.
        newTask.stagedSplitBounds = task.stagedSplitBounds;
        newTask.lastSnapshotData = task.lastSnapshotData;
        return newTask;
    }

    public static String getPackageName(Task task) {
        String packageName = null;
        if (task != null) {
            // Hybrid tasks are named by their app id instead of the key's package; a failed lookup
            // is logged and its empty or null value is returned as is.
            if (task.ext.isHybridTask()) {
                packageName = MiniProgrammerUtils.getAppID(task);
                if (TextUtils.isEmpty(packageName)) {
                    LogUtils.e(TAG, "hybrid get appId failed, appId is null");
                }
            } else if (task.key != null) {
                packageName = task.key.getPackageName();
            }
        }
        // Null when the task is null, or when a non-hybrid task has no key.
        return packageName;
    }

    public static String getTaskSourceComponentName(TaskKey taskkey) {
        String className = null;
        if (taskkey != null) {
            if (taskkey.sourceComponent != null) {
                className = taskkey.sourceComponent.getClassName();
            }
        }
        return className;
    }

    /**
     * The blurred thumbnail is returned only for blur tasks and only when one exists; every other
     * case falls back to the plain thumbnail, and null inputs give null.
     */
    public static Bitmap getTaskThumbnailBitmap(Task task, ThumbnailData thumbnailData) {
        if (task == null || thumbnailData == null) {
            return null;
        }
        if (!task.ext.isBlurTask()) {
            return thumbnailData.thumbnail;
        }
        return thumbnailData.blurredThumbnail != null ? thumbnailData.blurredThumbnail : thumbnailData.thumbnail;
    }

    public static String getTopActivityName(RunningTaskInfo runningTaskInfo) {
        String className = null;
        if (runningTaskInfo != null) {
            if (runningTaskInfo.topActivity != null) {
                className = runningTaskInfo.topActivity.getClassName();
            }
        }
        return className;
    }

    /**
     * Caches package uids for ordinary users, at most 20 entries, with the least recently used
     * entry dropped first.
     */
    private static final LruCache<String, Integer> sAppUidCache = new LruCache<>(20);
    /**
     * Separate cache, at most 10 entries, for users that DoubleAppUtils reports as clone users.
     */
    private static final LruCache<String, Integer> sCloneAppUidCache = new LruCache<>(10);

    /**
     * The cache key combines the package name and the user id; the user id also selects which
     * cache to use, so two non-clone users with the same package keep separate entries.
     */
    public static int getUid(String packageName, int userId) {
        Integer uid;
        // The clone flag picks the cache for both the read here and the later putUid write.
        boolean isCloneApp = DoubleAppUtils.isCloneApp(userId);
        // For package "com.example" and user 0 the key is "com.example:0". A first call misses,
        // resolves a uid such as 10123 and stores it, and a second call returns 10123 from the
        // cache.
        String cacheKey = packageName + ":" + userId;
        if (!isCloneApp) {
            uid = sAppUidCache.get(cacheKey);
        } else {
            uid = sCloneAppUidCache.get(cacheKey);
        }
        int result;
        if (uid != null) {
            result = uid;
        } else {
            // A failed lookup returns 0, and that 0 is not cached, so the next call looks again.
            result = getUidByPackage(packageName, userId);
            if (result != 0) {
                putUid(cacheKey, result, isCloneApp);
            }
        }
        // cachedUid is logged as null on a miss, which tells a cache hit from a fresh lookup.
        LogUtils.d(TAG, "getUid: " + result + ", cachedUid " + uid);
        return result;
    }

    public static int getUidByPackage(String packageName, int userId) {
        int uid = 0;
        try {
            // Resolves the uid by reflection on the application's package manager; any exception
            // is logged and turns into 0.
            return PackageManagerReflection.getPackageUidAsUser(LauncherApplication.getInstance().getPackageManager(), packageName, userId);
        } catch (Exception e) {
            LogUtils.e(TAG, "getUidByPackage: " + e);
            return uid;
        }
    }

    /**
     * Returns -1 for a null task or for a non-hybrid task without a key; every hybrid task reports
     * the fixed value 6 rather than a key's user id.
     */
    public static int getUserId(Task task) {
        int id = -1;
        if (task != null) {
            if (task.ext.isHybridTask()) {
                id = 6;
            } else if (task.key != null) {
                id = task.key.userId;
            }
        }
        return id;
    }

    /**
     * Precondition: both tasks and their keys are non-null. The result is true only when package
     * and user id match and task2 is not a mini program; task1 is not checked for that.
     */
    public static boolean isBelongToSameApplication(Task task1, Task task2) {
        return task1.key.getPackageName().equals(task2.key.getPackageName()) && task1.key.userId == task2.key.userId && !MiniProgrammerUtils.isMiniProgrammer(task2);
    }

    public static boolean isBelongToTask(Task task, int taskId) {
        // -1 is treated as no task, so it never matches, even for a task whose id is -1.
        if (task == null || task.key == null || taskId == -1) {
            return false;
        }
        if (task.key.id == taskId) {
            return true;
        }
        // With the split-screen flag on, a task can also belong to the given id through its split
        // pairing, as SplitScreenUtils decides.
        if (FeatureUtils.ENABLE_SPLIT_SCREEN_FOR_T) {
            return SplitScreenUtils.isSplitScreenTask(task, taskId);
        }
        return false;
    }

    public static boolean isCameraTask(RunningTaskInfo runningTaskInfo) {
        boolean match = false;
        if (runningTaskInfo == null) {
            return match;
        }
        // A top activity equal to the camera component decides first. Otherwise the base intent's
        // explicit package, which getPackage returns only if one was set, must be the camera
        // package.
        if (QuickstepConstants.Components.CAMERA_ACTIVITY.equals(runningTaskInfo.topActivity)) {
            return true;
        }
        if (runningTaskInfo.baseIntent == null) {
            return match;
        }
        return "com.android.camera".equals(runningTaskInfo.baseIntent.getPackage());
    }

    public static boolean isEarlyHideMirafenTask(RunningTaskInfo runningTaskInfo) {
        // Uses the running-task variant of getPackageName, so the list is queried with the base
        // intent's package or its component's package, possibly null.
        return QuickstepConstants.EarlyHideMirafenAppList.contains(getPackageName(runningTaskInfo));
    }

    public static boolean isExcludeFromRecents(Task task) {
        boolean excluded = false;
        if (task != null && task.key != null && task.key.baseIntent != null) {
            // True only when the exclude-from-recents bit is set in the base intent's flags; a
            // missing task, key or intent counts as not excluded.
            excluded = (task.key.baseIntent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) == Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        }
        return excluded;
    }

    /**
     * The task must be non-null; only its key is checked.
     */
    public static boolean isFlipOutTask(Task task) {
        if (!FeatureUtils.IS_XFLIP_DEVICE) {
            return false;
        }
        if (task.key == null) {
            return false;
        }
        // On flip devices a task is flip-out only if it is a multi-display task and either sits on
        // display 1 or is marked as a flip task in ext.
        return task.ext.isMultiDisplayTask() && (task.key.displayId == 1 || task.ext.isFlipTask());
    }

    public static boolean isFlipOutThumbnail(ThumbnailData thumbnailData) {
        if (!FeatureUtils.IS_XFLIP_DEVICE) {
            return false;
        }
        // A thumbnail counts as flip-out when its longer side is under 1000 pixels. A 720x900
        // thumbnail gives 900 and true, 1080x2400 gives 2400 and false, and a missing thumbnail
        // gives false.
        return (thumbnailData == null || thumbnailData.thumbnail == null || Math.max(thumbnailData.thumbnail.getWidth(), thumbnailData.thumbnail.getHeight()) >= 1000) ? false : true;
    }

    public static boolean isFlipTask(Task task) {
        return (task == null || task.ext == null) ? false : task.ext.isFlipTask();
    }

    public static boolean isGlobalWidgets(RunningTaskInfo runningTaskInfo) {
        return runningTaskInfo == null ? false : (QuickstepConstants.Components.GLOBAL_WIDGETS.equals(runningTaskInfo.topActivity));
    }

    public static boolean isLaunchExitAppAnimSettingsTask(Task task) {
        if (task == null || task.topActivity == null) {
            return false;
        }
        return Objects.equals(QuickstepConstants.Components.LAUNCH_EXIT_APP_ANIM_SETTINGS, task.topActivity);
    }

    public static boolean isMiniLauncher(RunningTaskInfo taskInfo) {
        return (taskInfo == null || taskInfo.baseActivity == null) ? false : ("com.vivo.smartmultiwindow.minilauncher2.Launcher".equals(taskInfo.baseActivity.getClassName()));
    }

    public static boolean isPairTask(Task task) {
        // Pair tasks are recognised by the literal package name "PairTaskPkg" in the task key.
        return (task == null || task.key == null || !TextUtils.equals(task.key.getPackageName(), "PairTaskPkg")) ? false : true;
    }

    public static boolean isPairTask(String pkgName) {
        return TextUtils.equals(pkgName, "PairTaskPkg");
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static boolean isPairTask(TaskInfo task) {
        if (task == null) {
            return false;
        }
        // Checks the base intent package, then the base activity, then the top activity, and
        // returns true at the first one that carries the pair-task package name.
        if (task.baseIntent != null && TextUtils.equals(task.baseIntent.getPackage(), "PairTaskPkg")) {
            return true;
        }
        if (task.baseActivity != null && TextUtils.equals(task.baseActivity.getPackageName(), "PairTaskPkg")) {
            return true;
        }
        return (task.topActivity == null || !TextUtils.equals(task.topActivity.getPackageName(), "PairTaskPkg")) ? false : true;
    }

    public static boolean isSameTask(Task task1, Task task2) {
        // Both tasks need non-null keys. Objects.equals on the boxed ids compares their values, so
        // equal ids mean the same task.
        return (task1 == null || task1.key == null || task2 == null || task2.key == null || !Objects.equals(Integer.valueOf(task1.key.id), Integer.valueOf(task2.key.id))) ? false : true;
    }

    public static boolean isSmartWindow(String pkgName) {
        return TextUtils.equals(pkgName, "com.vivo.smartmultiwindow");
    }

    public static boolean isSmartWindow(TaskKey key) {
        return (key == null || !TextUtils.equals(key.getPackageName(), "com.vivo.smartmultiwindow")) ? false : true;
    }

    public static boolean isTranslucentBackgroundTask(TaskView taskView) {
        if (taskView == null) {
            return false;
        }
        Task task = taskView.getTask();
        if (task == null || task.key == null) {
            return false;
        }
        // Windowing mode 5 is the freeform mode
        if (!(task.key.windowingMode == 5 || taskView.isFreeformTask())) {
            // For a task that is not freeform, the background is translucent only for flip-out
            // tasks, whether the task data or the view reports it.
            return isFlipOutTask(task) || taskView.isFlipOutTask();
        } else {
            return true;
        }
    }

    public static boolean isUpnpSearchActivity(RunningTaskInfo runningTaskInfo) {
        return (runningTaskInfo == null || runningTaskInfo.topActivity == null) ? false : QuickstepConstants.Components.UPNPSERVER_SEARCH_ACTIVITY.equals(runningTaskInfo.topActivity);
    }

    public static boolean isFenvaTecTask(Task task) {
        return (task == null || task.key == null || task.key.getComponent() == null || !TextUtils.equals("com.vivo.privacylauncher.FenvaTecLauncher", task.key.getComponent().getClassName())) ? false : true;
    }

    public static boolean isVivoOfficeTask(Task task) {
        return (task == null || task.key == null) ? false : "com.yozo.vivo.office".equals(task.key.getPackageName());
    }

    public static boolean parseFlipOnlyTask(Task task) {
        if (task == null || task.key == null) {
            return false;
        }
        // Only the key is null-checked. The affinity is read from ext and must match the whole
        // pattern.
        Matcher matcher = PATTERN_FLIP_ONLY_TASK.matcher(task.ext.taskAffinity);
        return matcher.matches();
    }

    public static boolean parseFlipTask(Task task) {
        if (task == null || task.key == null) {
            return false;
        }
        Matcher matcher = PATTERN_FLIP_TASK.matcher(task.ext.taskAffinity);
        return matcher.matches();
    }

    public static String parseTaskAffinity(String taskAffinity) {
        if (TextUtils.isEmpty(taskAffinity)) {
            return "";
        }
        // Returns the text after the first colon: "com.example:2" gives "2", while "com.example"
        // and "com.example:" give the empty string.
        int index = taskAffinity.indexOf(":");
        return (index == -1 || index >= taskAffinity.length() - 1) ? "" : taskAffinity.substring(index + 1);
    }

    /**
     * The first argument is used as the cache key as is; getUid passes "package:userId" here, not
     * a bare package name.
     */
    public static void putUid(String packageName, int uid, boolean isCloneApp) {
        if (!isCloneApp) {
            sAppUidCache.put(packageName, Integer.valueOf(uid));
        } else {
            sCloneAppUidCache.put(packageName, Integer.valueOf(uid));
        }
    }

    public static boolean startVivoOfficeActivity(Context context) {
        // Any launch failure is caught, logged and reported as false instead of thrown.
        try {
            Intent intent = new Intent();
            intent.setComponent(QuickstepConstants.Components.VIVO_OFFICE);
            intent.addFlags(268435456);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "startVivoOfficeActivity exception: " + e);
            return false;
        }
    }

    /**
     * -1 stands for no task, the same sentinel that isBelongToTask rejects.
     */
    public static int taskId(Task task) {
        if (task == null || task.key == null) {
            return -1;
        }
        return task.key.id;
    }

    public static boolean taskIsATargetWithMode(RemoteAnimationTargetCompat[] appTargets, int taskId, int mode) {
        if (appTargets != null) {
            for (RemoteAnimationTargetCompat appTarget : appTargets) {
                // Mode and task id must match on the same target; a null array yields false.
                if (appTarget.mode == mode && appTarget.taskId == taskId) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isBelongToTask(Task taskView,Task mRunningTask) {
        if(mRunningTask==null || mRunningTask.key==null) {
            return false;
        }
        // Delegates with the running task's id, so split-screen membership is checked as in the id
        // variant.
        int taskId=mRunningTask.key.id;
        return isBelongToTask(taskView,taskId);
    }

    public static String getPackageName(RunningTaskInfo runningTaskInfo) {
        if(runningTaskInfo==null || runningTaskInfo.baseIntent==null) {
            return null;
        }
        // Prefers the intent's explicit package, then the package of its component, and gives null
        // when neither is set.
        return runningTaskInfo.baseIntent.getPackage()!=null?runningTaskInfo.baseIntent.getPackage():runningTaskInfo.baseIntent.getComponent()!=null?runningTaskInfo.baseIntent.getComponent().getPackageName():null;
    }
}

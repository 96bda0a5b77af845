/*
 * Decides how a task leaves recents and whether its app's processes are stopped too.
 * killAppForTask gathers the task ids of the same app and hands them to deleteTaskAsync, which
 * runs deleteTask on KILL_APP_EXECUTOR. deleteTask picks one outcome from a chain of package
 * checks: a broadcast, removing tasks only, killing a pid through a shell command on
 * RUN_SHELL_EXECUTOR, or force-stopping the package. Static state is shared between calls: the
 * wallpaper and input-method package names, which deleteTask refreshes first, the cached call-UI
 * flag set by onPreDelteTask, and the reused sTaskIds list. After a command kill, some packages
 * are told by broadcasts that DEALING_HANDLER posts on the main looper 500 ms later.
 */
package com.android.quickstep.recents.utils;

import static android.app.WindowConfiguration.WINDOWING_MODE_FREEFORM;

import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.FtFeature;

import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.vivo.VivoUpdateMonitor;
import com.android.quickstep.WhiteListHelper;
import com.android.quickstep.recents.FenvaTecHelper;
import com.android.quickstep.utils.FeatureUtils;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.evmerel.launcher2.LauncherApplication;
import com.google.android.collect.Lists;
import com.vivo.services.daemon.VivoDmServiceProxy;

import compat.reflection.IconRedrawReflection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.util3.LauncherUtilities;

public class RemoveTaskUtils {
    public static final String MINI_LAUNCHER_NAME = "com.vivo.smartmultiwindow.minilauncher2.Launcher";
    private static final String PACKAGE_VIVO_AGENT = "com.vivo.agent";
    /**
     * Read once at class load from the feature flag, and returned as-is by
     * shouldReplaceMonsterModeSwitcher.
     */
    private static boolean sIsSupportMonsterMode = FtFeature.isFeatureSupport("vivo.software.monstermode");
    /**
     * Defaults to "no" when the property is unset; isExport treats only the exact value "yes" as
     * true.
     */
    public static final String OVERSEAS = SystemProperties.get("ro.vivo.product.overseas", "no");
    private static Boolean sSupportIncallUiRecentTask;

    /** 三方应用依赖youtube */
    public static final ArrayList<String> APP_DEPEND_ON_YOUTUBE_LIST = Lists.newArrayList("com.til.timesnews", "com.jakarta.baca");

    /**
     * Packages that deleteTask kills by pid through a shell command rather than by force stop;
     * runningAppProcessesKill also uses this list to skip the uid and task-affinity checks.
     */
    public static final ArrayList<String> APP_COMMAND_KILL_PKG_LIST = Lists.newArrayList(
            "com.vivo.smartmultiwindow", "com.vivo.floatingball", "com.mobile.cos.iroaming",
            "com.vivo.backtoolbar", "com.vivo.gamecube","com.evmerel.appstore", "com.vivo.browser");

    public static final ArrayList<String> APP_MULTI_KILL_PKG_LIST = Lists.newArrayList("com.tencent.mm");   //此名单存在的第三方应用，支持多任务(例如第Android多开机制), 需处理同移动规则

    public static final String YOUTUBE_PKG = "com.google.android.youtube";
    private static final ComponentName LAUNCH_EXIT_APP_ANIM_SETTINGS = new ComponentName("com.evmerel.launcher2",
            "com.evmerel.launcher2.settings.animation.LaunchExitappAnimSettings");

    public static final String FEATURE_MONSTERMODE = "vivo.software.monstermode";

    /**
     * The wallpaper and default input-method names are only replaced, never cleared. Each
     * deleteTask call refreshes them before comparing, and a lookup that finds nothing keeps the
     * previous value.
     */
    private static String mWallpaperPkgName = null;
    private static String mWallpaperProName = null;
    private static String mDefaultImePkgName = null;

    /**
     * Read once at class load; when true, killProcessWithPid sends a fixed opaque command prefix
     * followed by the pid instead of a plain kill -9.
     */
    private static final boolean IS_VIVO_DAEMON_ENCRYPTED = SystemProperties.get("persist.vivo.vivo_daemon", "") != "";

    /**
     * Scratch list reused for each pair partner in deleteTaskAsync; it is cleared and refilled
     * with one id before each deleteTask call, so there it holds a single id at a time.
     */
    private static List<Integer> sTaskIds = new ArrayList<>();

    // 只移除任务、不杀进程的应用名单
    private static final ArrayList<String> REMOVE_TASK_NOT_KILL_LIST = new ArrayList<String>();

    /**
     * Process names that the command-kill path in runningAppProcessesKill leaves running even when
     * their package is in APP_COMMAND_KILL_PKG_LIST.
     */
    private static ArrayList<String> SPECIAL_PROTECT_PROCESS = Lists.newArrayList("com.evmerel.appstore:install");
    /**
     * Packages that get a delayed per-package broadcast after a command kill, when
     * LauncherUtilities reports support for it.
     */
    private static ArrayList<String> SPEEDUP_NOTIFY_KILL_PACKAGE_LIST = Lists.newArrayList("com.evmerel.appstore");

    // 消息标识符，延迟通知网络/应用商店应用被杀
    private static final int MSG_DELAY_TO_NOTIFY_KILLED_APPS = 1;
    private static final int MSG_DELAY_TO_NOTIFY_KILLED_APPSTORE = 2;

    private static String CHROME_PKG_NAME = "com.android.chrome";

    static {
        // Filled at class load; the camera package joins the list only on products for which
        // FeatureUtils.isCameraNotKillProduct returns true.
        REMOVE_TASK_NOT_KILL_LIST.add("com.vivo.accessibility");
        REMOVE_TASK_NOT_KILL_LIST.add("com.android.bbklog");
        if (FeatureUtils.isCameraNotKillProduct()) {
            REMOVE_TASK_NOT_KILL_LIST.add("com.android.camera");
        }
    }

    private static final String sProduct = SystemProperties.get("ro.vivo.product.model", "");

    private static final String TAG = "RemoveTaskUtils---------------";
    private static final String RPOCESS_VIVO_AGENT_CAPTION = "com.vivo.agent:caption";

    /**
     * Builds a new list holding one task per package and user, in the input order, so the first
     * task seen for an app wins. Freeform tasks are dropped while freeform mode is on; because a
     * dropped task is never added, a later non-freeform task of the same app can still be kept.
     * Mini-program tasks never match in isBelongToSameApplication, so each of them is kept.
     */
    public static ArrayList<Task> applyVivoRecentsRule(Context context, List<Task> tasks) {
        LogUtils.i(TAG, "---------START-----------");
        ArrayList<Task> orgList = new ArrayList<>();
        int size = tasks.size();
        for (int i = 0; i < size; i++) {
            Task t = tasks.get(i);
            LogUtils.i(TAG, "component=" + t.key.getComponent() + " id=" + t.key.id + " userId=" + t.key.userId + " windowMode=" + t.key.windowingMode);
            if (!hasSameApplication(orgList, t) && !isFreeFormTask(context, t)) {
                orgList.add(t);
            }
        }
        LogUtils.i(TAG, "---------END-----------");
        return orgList;
    }

    /**
     * Returns null when the package is not installed for this context's user, after logging a
     * warning, so callers must null-check the result.
     */
    public static PackageInfo getPackageInfo(Context context, String pkgName) {
        PackageInfo pi = null;
        PackageManager pm = context.getPackageManager();
        try {
            pi = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(TAG, "check PackageInfo, error = " + pkgName);
        }
        return pi;
    }

    public static boolean isPackageExist(Context context, String pkgName) {
        PackageInfo pi = getPackageInfo(context, pkgName);
        return pi != null;
    }


    /** 判断是否为微信小程序进程
     *
     * @param taskAffinity 主进程包名comTencentMm
     * @param processName 子进程包名comTencentMmappbrand0
     */
    private static Boolean isWechatMiniProgressRunning(String taskAffinity, String processName) {
        if (!TextUtils.isEmpty(taskAffinity) && !TextUtils.isEmpty(processName)) {
            // Drops dots and "UI", then lowercases. An affinity that reduces to exactly "appbrand"
            // becomes "appbrand0". For example, "Foo.Bar" gives "foobar", and a process named
            // "foobar1" matches because it contains that text. Since lowercasing runs after the
            // "UI" removal, a lowercase "ui" stays in.
            String applet = taskAffinity.replaceAll("\\.", "").replaceAll("UI", "").toLowerCase(Locale.getDefault());
            String newAffinity = TextUtils.equals(applet, "appbrand") ? applet + 0 : applet;
            return processName.contains(newAffinity);
        }
        return false;
    }

    private static boolean isSpeedUpNoticeKillPackage(String pkgName) {
        return SPEEDUP_NOTIFY_KILL_PACKAGE_LIST.contains(pkgName);
    }

    /**
     * Entry point for removing one task from recents. It returns early on any null argument.
     * Hybrid tasks, multi-tasks outside APP_MULTI_KILL_PKG_LIST, and tasks that FenvaTecHelper has
     * just removed are only taken out of recents. Every other task goes through deleteTaskAsync
     * together with the ids of the same app's tasks.
     */
    public static void killAppForTask(Context context, Task task, List<Task> recentTaskList) {
        if (context == null || task == null || recentTaskList == null) {
            return;
        }

        boolean isVirtualTask = FenvaTecHelper.getInstance(context).removeVirtualTask(task.key);
        // A task that is not a multi-task always counts as killable here; a multi-task counts only
        // when its package is in APP_MULTI_KILL_PKG_LIST.
        boolean isExternalKill = task.ext.isMultiTask() ? APP_MULTI_KILL_PKG_LIST.contains(task.key.getPackageName()) : true;

        // Hybrid tasks, multi-tasks not on the list, and tasks that FenvaTecHelper just
        // removed are taken out of recents only; no process is killed.
        if (task.ext.isHybridTask() || !isExternalKill || isVirtualTask) {
            LogUtils.d(TAG, "removeTask" + task.ext.isHybridTask() + "," + isExternalKill);
            removeTask(task.key.id);
        } else {
            LogUtils.d(TAG, "killAppForTask - AllSystem");
            for (Task t : recentTaskList) {
                LogUtils.d(TAG, "t: " + t);
            }
            LogUtils.d(TAG, "killAppForTask - AllSystem end.........");

            List<Integer> tasksToRemove = new ArrayList<>();

            boolean isRemoveOnly = false;           // 该应用的任务中存在多任务时只移任务
            boolean isTaskWithMultiTaskShouldKill = false;

            // A pair task removes only its own id, and only a positive one. Its partners are
            // handled later inside deleteTaskAsync.
            if (TaskUtils.isPairTask(task)) {
                if (task.key.id > 0) {
                    tasksToRemove.add(task.key.id);
                }
            } else {
                // Collects the ids of every task with the same package and user. The loop includes
                // the task itself when it is in the list. For a listed multi-kill package it adds
                // only the tapped task's id and stops at the first match. Meeting a multi-task of
                // the app stops the scan and switches to remove-only. Example: ids 5 and 9 of one
                // app, neither a multi-task, give [5, 9].
                for (Task t : recentTaskList) {
                    if (isBelongToSameApplication(t, task)) {
                        if (APP_MULTI_KILL_PKG_LIST.contains(task.key.getPackageName())) {
                            tasksToRemove.add(task.key.id);
                            break;
                        } else if (t.ext.isMultiTask()) {
                            isRemoveOnly = true;
                            break;
                        } else {
                            tasksToRemove.add(t.key.id);
                        }
                    }
                }
            }

            // 若应用中存在多任务，则只允许移任务
            if (isRemoveOnly) {
                removeTask(task.key.id);
                return;
            }

            // Set when the app has another task besides this one and its package is in
            // APP_MULTI_KILL_PKG_LIST. Later this keeps deleteTask from force-stopping, and limits
            // a command kill to the affinity-matching processes.
            for (Task t : recentTaskList) {
                if (isBelongToSameApplication(t, task) && t.key.id != task.key.id && APP_MULTI_KILL_PKG_LIST.contains(task.key.getPackageName())) {
                    isTaskWithMultiTaskShouldKill = true;
                    break;
                }
            }

            LogUtils.d(TAG, "killAppForTask - tasksToRemove : " + tasksToRemove + " - isTaskWithMultiTaskShouldKill: " + isTaskWithMultiTaskShouldKill);
            deleteTaskAsync(context, task, tasksToRemove, isTaskWithMultiTaskShouldKill);
        }
    }

    /**
     * 混合任务的移除规则
     */
    public static void killHybridTask(Task task, List<Task> recentTaskList) {
        // A mini-program task removes only itself. Any other hybrid task removes every task in the
        // list that MiniProgrammerUtils marks as a mini-program main process, and the passed task
        // itself is not removed unless it is one of those.
        if (task == null || recentTaskList == null) {
            return;
        }
        if (MiniProgrammerUtils.isMiniProgrammer(task)) {
            // wechat miniprogrammer single hide
            removeTask(task.key.id);
        } else {
            for (Task t : recentTaskList) {
                // wechat miniprogrammer multi hide
                if (MiniProgrammerUtils.isMiniProgrammerMainPro(t)) {
                    removeTask(t.key.id);
                }
            }
        }
    }

    private static boolean hasSameApplication(List<Task> taskList, Task task) {
        for (Task t : taskList) {
            if (isBelongToSameApplication(t, task)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same package and same user id, but always false when t2 is a mini-program. That keeps
     * mini-program tasks out of the grouping done in applyVivoRecentsRule and killAppForTask.
     */
    private static boolean isBelongToSameApplication(Task t1, Task t2) {
        return t1.key.getPackageName().equals(t2.key.getPackageName()) &&
                t1.key.userId == t2.key.userId && !(MiniProgrammerUtils.isMiniProgrammer(t2));
    }



    // 杀进程时不应杀掉的特殊进程
    private static final ArrayList<String> SPECIAL_PROCESS = Lists.newArrayList("com.tencent.mm:push","com.vivo.agent:caption");

    private static boolean isFreeFormTask(Context context, Task task) {
        // Both conditions are needed: a freeform windowing mode alone does not drop the task
        // unless VivoUpdateMonitor reports freeform mode on.
        if (VivoUpdateMonitor.getInstance(context).isFreeFormModeOn()
                && task.key.windowingMode == WINDOWING_MODE_FREEFORM) {
            return true;
        }
        return false;
    }

    public static boolean shouldReplaceMonsterModeSwitcher() {
        return sIsSupportMonsterMode;
    }

    public static void updateWallpaperPkg(Context context) {
        WallpaperManager wallManager = (WallpaperManager) context
                .getSystemService(Context.WALLPAPER_SERVICE);
        // getWallpaperInfo is null for a static image wallpaper, so the stored names only change
        // while a live wallpaper is set.
        WallpaperInfo wpi = wallManager.getWallpaperInfo();
        if (null != wpi) {
            ServiceInfo wallPaper = wpi.getServiceInfo();
            if (null != wallPaper) {
                mWallpaperPkgName = wallPaper.packageName;
                mWallpaperProName = wallPaper.processName;
                LogUtils.i(TAG, "wall paper pkg name is : " + mWallpaperPkgName
                        + " ; process name is : " + mWallpaperProName);
            }
        }
    }

    public static void updateDefaultImePkg(Context context){
        String defaultImeId = Settings.Secure.getString(context.getContentResolver()
                , Settings.Secure.DEFAULT_INPUT_METHOD);
        if (defaultImeId != null) {
            // The setting holds "package/service"; the text before the first slash is the package,
            // so "com.example.ime/.ImeService" gives "com.example.ime". A null setting leaves the
            // previous value.
            mDefaultImePkgName =  defaultImeId.split("/")[0];
            LogUtils.i(TAG, "mDefaultImePkgName changed pkg name is : " + mDefaultImePkgName);
        }
    }

    /**
     * Returns the first running process whose pid has no Bluetooth link, whatever its package. The
     * caller in runningAppProcessesKill then checks uid and package itself, and returns null when
     * the list is null or every process has a link.
     */
    private static ActivityManager.RunningAppProcessInfo runningAppProcessesKill(ActivityManager am, Context ctx) {
        // 返回第一个没有蓝牙连接的运行进程
        List<ActivityManager.RunningAppProcessInfo> runningAppList = am.getRunningAppProcesses();
        if (null != runningAppList) {
            for (ActivityManager.RunningAppProcessInfo running : runningAppList) {
                if (!WhiteListHelper.getInstance(ctx).isAppWithBlueConnect(String.valueOf(running.pid))) {
                    return running;
                }
            }
        }
        return null;
    }

    // 有蓝牙连接的应用进程不应被杀
    private static boolean isBluetoothConnected(Context ctx , String pkgName, ActivityManager am) {
        // Scans every running process that lists the package, skipping those named in
        // SPECIAL_PROCESS and those with pid -1, and reports true on the first one with a
        // Bluetooth link.
        List<ActivityManager.RunningAppProcessInfo> runningAppList = am.getRunningAppProcesses();
        if (null != runningAppList) {
            for (ActivityManager.RunningAppProcessInfo running : runningAppList) {
                String[] pkgArr = running.pkgList;
                List<String> pkgList = null;
                if (null != pkgArr) {
                    pkgList = Arrays.asList(pkgArr);
                }
                // 跳过特殊进程
                if (null != pkgList && pkgList.contains(pkgName) && !SPECIAL_PROCESS.contains(running.processName)) {
                    if (running.pid != -1
                            && WhiteListHelper.getInstance(ctx).isAppWithBlueConnect(String.valueOf(running.pid))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isLaunchExitAppAnimSettingsTask(Task task) {
        if (task == null) {
            return false;
        }
        // True only when the task's top activity is exactly the fixed
        // LAUNCH_EXIT_APP_ANIM_SETTINGS component; a null top activity gives false.
        return task.topActivity != null ? Objects.equals(LAUNCH_EXIT_APP_ANIM_SETTINGS, task.topActivity) : false;
    }

    public static boolean isMiniLauncher(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo == null || taskInfo.baseActivity == null) {
            return false;
        }
        return MINI_LAUNCHER_NAME.equals(taskInfo.baseActivity.getClassName());
    }

    private static void killProcessUseCmd(String cmd) {
        LogUtils.d(TAG, "killProcessUseCmd before to executor");
        // Runs the command on RUN_SHELL_EXECUTOR, so the caller returns before the kill happens
        // and any failure shows only in the log.
        Executors.RUN_SHELL_EXECUTOR.execute(() -> killProcessUseCmdSync(cmd));
    }

    /**
     * Non-reflection variant. It looks up the app's uid for this user, then looks for a running
     * process of that package with the same uid, the caption process name and a pid other than -1.
     * Any exception, such as a package that is not installed, is logged and gives false.
     */
    private static boolean isVivoAgentCaptionRunning(PackageManager pm, ActivityManager am, int userId) {
        try {
            ApplicationInfo info = pm.getApplicationInfoAsUser(PACKAGE_VIVO_AGENT,
                    PackageManager.GET_ACTIVITIES, userId);
            List<ActivityManager.RunningAppProcessInfo> runningAppList = am.getRunningAppProcesses();
            if (null != info && null != runningAppList) {
                for (ActivityManager.RunningAppProcessInfo running : runningAppList) {
                    String[] pkgArr = running.pkgList;
                    List<String> pkgList = null;
                    if (null != pkgArr) {
                        pkgList = Arrays.asList(pkgArr);
                    }

                    if (null != pkgList && pkgList.contains(PACKAGE_VIVO_AGENT)
                            && running.uid == info.uid && RPOCESS_VIVO_AGENT_CAPTION.equals(running.processName)) {
                        if (running.pid != -1) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "isVivoAgentCaptionRunning: " + e);
        }
        LogUtils.i(TAG, "agent caption not running");
        return false;
    }

    private static boolean isUpnpConnected(Context ctx) {
        boolean isUpnpConnected = false;
        try {
            String KEY_UPNP_VALUE = "upnp_connect_status";
            // Only the value 1 counts as connected; a missing setting reads as 0 and a lookup
            // failure is logged and gives false.
            int status = Settings.Global.getInt(ctx.getContentResolver(), KEY_UPNP_VALUE, 0);
            if (status == 1) {
                isUpnpConnected = true;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "isUpnpConnected exception: " + e);
        }
        return isUpnpConnected;
    }

    private static void killProcessUseCmdSync(String cmd) {
        VivoDmServiceProxy service = null;
        // Gets the daemon binder by service name on each call. When it is missing the command is
        // dropped with an error log, and a failing runShell is also only logged.
        if ((service = VivoDmServiceProxy.asInterface(ServiceManager
                .getService("vivo_daemon.service"))) != null) {
            try {
                String result = service.runShell(cmd);
                LogUtils.i(TAG, "run shell sync cmd sucess, result " + result);
            } catch (Exception e) {
                LogUtils.e(TAG, "run shell cmd failed!" + e);
            }
        } else {
            LogUtils.e(TAG, "Cannot connect to the vivo_daemon.service");
        }
    }

    private static void killProcessWithPid(int pid) {
        // Always SIGKILL, for example "kill -9 1234" for pid 1234. When IS_VIVO_DAEMON_ENCRYPTED
        // is set, the opaque prefix with the pid appended is sent instead.
        String killCmd = "kill -9 " + pid;
        LogUtils.d(TAG, "killCmd: " + killCmd);
        killProcessUseCmd(IS_VIVO_DAEMON_ENCRYPTED ? "dfC6JoUJJ13J7zj5U5qgCG4HjSvtm5+/88N7NBJ0kPENYogs9etT7iU2VNyUjK6JYLS3wPBiFWMNzUxhZYJDFWKu2fKMdOMPwlLXoKSSpyntWLjeuAp34TQlEm5r6Xqr9yFgA5FNGfBvdcYAiNbw1qNmYyArAC6oBG7vIZA488KYiooOy9iiErj9O/zR1h5wlsbSa+Ru0+X2FQNCzpMykTC6vBjlXzJHTAOoejpxjPwM1cnuMpCmfipJ014zyo/Jl573rpDqaOk0XnNmrR9l1pyofMbGJtO53TuorxyUedEsLi1KXmqN+1QxWzcRol6BSOMRJJwRNraGOjJkcALXBw==?" + pid : killCmd);
    }

    /**
     * 以命令方式杀掉应用进程；有蓝牙连接的进程和受保护的进程不杀。
     */
    private static void runningAppProcessesKill(ActivityManager activityManager, Context ctx, String actual, ApplicationInfo info, boolean shouldBeKilled, Task task) {
        // Kills at most one pid per call, found by package name through RunningAppProcessesHelper.
        // If that pid has a Bluetooth link, nothing is killed.
        RunningAppProcessesHelper runningAppProcesses = RunningAppProcessesHelper.getInstance();
        int pid = runningAppProcesses.getPidByPkgName(actual);
        LogUtils.i(TAG, "Auto start or Command kill app, kill by command, pid = " + pid);

        // A pid of zero or less means lookup by package failed. The fallback takes the first
        // running process without a Bluetooth link, and gives up unless it belongs to this package.
        if (pid <= 0) {
            // 按包名取不到pid时，从运行进程列表中取
            ActivityManager.RunningAppProcessInfo running = runningAppProcessesKill(activityManager, ctx);
            if (null == running || running.uid != info.uid || null == running.pkgList
                    || !Arrays.asList(running.pkgList).contains(actual)) {
                return;
            }
            pid = running.pid;
        }

        if (WhiteListHelper.getInstance(ctx).isAppWithBlueConnect(String.valueOf(pid))) {
            return;
        }

        int uid = runningAppProcesses.getUidByPid(pid);
        String processName = runningAppProcesses.getProcNameByPid(pid);

        // Packages in APP_COMMAND_KILL_PKG_LIST skip the uid check and are killed unless the
        // process is in SPECIAL_PROTECT_PROCESS; the post-kill broadcasts are scheduled only on
        // this path.
        if (APP_COMMAND_KILL_PKG_LIST.contains(actual)) {
            if (pid > 0 && !isSpecialProtectProcess(processName)) {
                LogUtils.i(TAG, "Auto start or Command kill app, kill by command, pkg = " + actual);
                killProcessWithPid(pid);
                notifyKilledAppsIfNeeded(info, actual);
            }
        } else {
            // For other packages the process must share the app's uid and not be in
            // SPECIAL_PROCESS. With shouldBeKilled set, only the main process, whose name equals
            // the task affinity, or a matching mini-program process is killed; otherwise the pid
            // is killed outright.
            if (uid == info.uid && !SPECIAL_PROCESS.contains(processName)) {
                if (pid > 0) {
                    if (shouldBeKilled){
                        // kill other processes
                        if (TextUtils.equals(task.ext.taskAffinity, processName)) {
                            LogUtils.d(TAG, "Kill Main Processes pid= " + pid + ", processName= " + processName);
                            killProcessWithPid(pid);
                            /* 支持微信小程序
                             * task.affi == comTencentMm, processname == comTencentMmappbrand0 or comTencentMmappbrand1
                             */
                        } else if (isWechatMiniProgressRunning(task.ext.taskAffinity,processName)) {
                            LogUtils.d(TAG, "Kill Other Processes pid= " + pid + ", processName= " + processName);
                            killProcessWithPid(pid);
                        }
                    } else {
                        killProcessWithPid(pid);
                    }
                }
            }
        }
    }

    /**
     * Reflection-backed variant. It asks RunningAppProcessesHelper for the package's pid and
     * checks that pid's uid and process name against the caption process. If the lookup by package
     * returns some other process of the same package, the result is false.
     */
    private static boolean isVivoAgentCaptionRunning(PackageManager pm, int userId) {
        try {
            ApplicationInfo info = pm.getApplicationInfoAsUser(PACKAGE_VIVO_AGENT,
                    PackageManager.GET_ACTIVITIES, userId);
            RunningAppProcessesHelper runningAppProcesses = RunningAppProcessesHelper.getInstance();
            int caption_pid = runningAppProcesses.getPidByPkgName(PACKAGE_VIVO_AGENT);
            if (info != null && caption_pid > 0) {
                int uid = runningAppProcesses.getUidByPid(caption_pid);
                String processName = runningAppProcesses.getProcNameByPid(caption_pid);
                if (uid == info.uid && RPOCESS_VIVO_AGENT_CAPTION.equals(processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "isVivoAgentCaptionRunning", e);
        }
        LogUtils.d(TAG, "agent caption not running.");
        return false;
    }

    /**
     * Reflection-backed variant. It checks only the single pid that RunningAppProcessesHelper
     * returns for the package, not every process of it.
     */
    private static boolean isBluetoothConnected(Context ctx, String pkgName) {
        RunningAppProcessesHelper runningAppProcesses = RunningAppProcessesHelper.getInstance();
        int pid = runningAppProcesses.getPidByPkgName(pkgName);
        if (pid > 0) {
            String processName = runningAppProcesses.getProcNameByPid(pid);
            if (!SPECIAL_PROCESS.contains(processName)
                    && WhiteListHelper.getInstance(ctx).isAppWithBlueConnect(String.valueOf(pid))) {
                return true;
            }
        }
        LogUtils.d(TAG, "isBluetoothConnected pid = " + pid);
        return false;
    }

    /**
     * True means the task is removed without killing. && binds tighter than ||, so each line is
     * its own case. With isShouldKill false, the multi-task and Bluetooth cases drop out. The
     * agent package is spared only while its caption process runs, and the UPnP server package
     * only while connected. Each check uses the reflection or the process-list variant, depending
     * on what RunningAppProcessesHelper supports.
     */
    private static boolean shouldOnlyRemoveTask(Context ctx, String pkgName, int userId,
                                                PackageManager pm, ActivityManager am, boolean isTaskWithMultiTaskShouldKill, boolean isShouldKill) {
        return "PairTaskPkg".equals(pkgName) || "com.vivo.bsptest".equals(pkgName)
                || isShouldKill && isTaskWithMultiTaskShouldKill
                || "com.android.cts.forcestophelper".equals(pkgName)
                || PACKAGE_VIVO_AGENT.equals(pkgName) &&
                (RunningAppProcessesHelper.getInstance().supportReflectRunningAppProcess() ?
                        isVivoAgentCaptionRunning(pm, userId) :
                        isVivoAgentCaptionRunning(pm, am, userId))
                || "com.vivo.upnpserver".equals(pkgName) && isUpnpConnected(ctx)
                || isShouldKill && (RunningAppProcessesHelper.getInstance().supportReflectBluetoothConnected() ?
                        isBluetoothConnected(ctx, pkgName) : isBluetoothConnected(ctx, pkgName, am));
    }

    private static boolean shouldOnlyRemoveTaskAndNotKill(Context context, String pkgName) {
        if (RemoveTaskUtils.REMOVE_TASK_NOT_KILL_LIST.contains(pkgName)) {
            return true;
        }
        return false;
    }

    private static void deleteTask(Context context, Task task, List<Integer> tasksToRemove, boolean isTaskWithMultiTaskShouldKill) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();

        // Both names must be fresh before the chain below compares the package against them;
        // otherwise a wallpaper or input method changed since the last call would be missed.
        updateWallpaperPkg(context);
        updateDefaultImePkg(context);

        String pkgName = task.key.getPackageName();
        int userId = task.key.userId;
        // A hidden app in state 4 is set hidden again. This happens in addition to whichever
        // branch of the chain below runs.
        if (VHiddenAppHelper.getHiddenAppState(context, pkgName, userId) == 4) {
            //reset status of hiddenapp when it removed from recent list
            boolean ret = VHiddenAppHelper.setHiddenAppHidden(context,pkgName, userId);
            LogUtils.d(TAG, "set hiddenapp pkgName = " + pkgName + " ret = " + ret);
        }
        // Only the first matching branch runs. The two broadcast branches and the call-UI branch
        // only send an intent, and do not remove tasks here. The call-UI branch needs
        // sSupportIncallUiRecentTask to have been set by onPreDelteTask.
        if ("com.iqoo.secure".equals(pkgName)) {
            Intent intent = new Intent("intent.action.remove_recent_task");
            context.sendBroadcastAsUser(intent, UserHandle.CURRENT);
        } else if ("com.vivo.assistant".equals(pkgName)) {
            Intent intent = new Intent("intent.action.recent_task_removed");
            intent.putExtra("pkg", pkgName);
            context.sendBroadcastAsUser(intent, UserHandle.CURRENT);
        }else if ((sSupportIncallUiRecentTask != null) && sSupportIncallUiRecentTask &&
                "com.android.incallui".equals(pkgName)) {
            Intent intent = new Intent("intent.action.recent_task_removed");
            intent.putExtra("pkg", pkgName);
            intent.putExtra("taskId", task.key.id);
            context.sendBroadcastAsUser(intent, UserHandle.CURRENT);
        } else if (mWallpaperPkgName != null && pkgName.equals(mWallpaperPkgName)) {
            try {
                ActivityManager.getService().removeTask(task.key.id);
            } catch (Exception e) {
            }
        } else if (isExport() && CHROME_PKG_NAME.equals(pkgName)) {
            try {
                ActivityManager.getService().removeTask(task.key.id);
            } catch (Exception e) {
            }
        } else if (mDefaultImePkgName != null && pkgName.equals(mDefaultImePkgName)) {
            try {
                ActivityManager.getService().removeTask(task.key.id);
            } catch (Exception e) {
            }
        } else if (shouldOnlyRemoveTaskAndNotKill(context, pkgName)) {
            LogUtils.i(TAG, "just remove task and not kill, pkg: " + pkgName);
            removeTasksIfKillNeeded(tasksToRemove, false);
        } else if (WhiteListHelper.getInstance(context).isAutoStartApp(pkgName)
                || APP_COMMAND_KILL_PKG_LIST.contains(pkgName)) {
            // Both, auto start and command kill apps must remove Task firstly.
            LogUtils.i(TAG, "kill app by cmd. " + pkgName);
            removeTasksIfKillNeeded(tasksToRemove, true);
            if (shouldOnlyRemoveTask(context, pkgName, userId, pm, am, isTaskWithMultiTaskShouldKill, false)) {
                LogUtils.i(TAG, "just remove task, pkg: " + pkgName);
            } else {
                try {
                    // isKillByDependencies returns false only for YOUTUBE_PKG while a dependent
                    // app is on top; in that case the tasks are gone but the process stays.
                    if (isKillByDependencies(pkgName)) {
                        // 应用商店需要读取meta-data
                        ApplicationInfo appInfo = pm.getApplicationInfoAsUser(pkgName,
                                "com.evmerel.appstore".equals(pkgName)
                                        ? PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES
                                        : PackageManager.GET_ACTIVITIES, userId);
                        if (appInfo != null) {
                            runningAppProcessesKill(am, context, pkgName, appInfo, isTaskWithMultiTaskShouldKill, task);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Default path: force stop unless spared, then remove the collected tasks. A failed
            // force stop is logged and the tasks are still removed.
            if (shouldOnlyRemoveTask(context, pkgName, userId, pm, am, isTaskWithMultiTaskShouldKill, true)) {
                LogUtils.i(TAG, "just remove task, pkg: " + pkgName);
            } else {
                LogUtils.i(TAG, "forceStopPackage " + pkgName);
                try {
                    am.forceStopPackageAsUser(pkgName, userId);
                } catch (Exception e) {
                    LogUtils.e(TAG, "forceStopPackage failed.", e);
                }
            }
            LogUtils.d(TAG, "allTasksToRemove: " + tasksToRemove);
            removeTasksIfKillNeeded(tasksToRemove, true);
        }
    }

    /**
     * 移除任务动作
     */
    public static void removeTask(int taskId) {
        // Posts to BACKGROUND_EXECUTOR, so the removal happens after this returns and a failure is
        // only logged.
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.d(TAG, "removeTask - taskId: " + taskId);
                    ActivityManager.getService().removeTask(taskId);
                } catch (Exception e) {
                    LogUtils.w(TAG, "Failed to remove task=" + taskId, e);
                }
            }
        });
    }

    /** 根据kill标识删除recent task
     */
    private static void removeTasksIfKillNeeded(List<Integer> tasksToRemove, boolean isShouldKill) {
        // With isShouldKill true, each id goes to ActivityManagerWrapper.removeTask. With false,
        // each id goes to removeTaskIfKillNeededAsync with false, the path used for
        // REMOVE_TASK_NOT_KILL_LIST packages.
        if (isShouldKill) {
            for (int t : tasksToRemove) {
                ActivityManagerWrapper.getInstance().removeTask(t);
            }
        } else {
            for (int t : tasksToRemove) {
                ActivityManagerWrapper.getInstance().removeTaskIfKillNeededAsync(t, isShouldKill);
            }
        }
    }

    private static void deleteTaskAsync(Context context, Task task, final List<Integer> tasksToRemove, final boolean isTaskWithMultiTaskShouldKill) {
        // All deletion work runs on KILL_APP_EXECUTOR, and any exception stops the remaining steps
        // for this task and is printed.
        Executors.KILL_APP_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogUtils.d(TAG, "begin deleteTaskAsync - task: " + task);
                        Intent intent = task.key.baseIntent;
                        // A non-pair task whose base intent is excluded from recents only has its
                        // own task removed: no broadcasts, no kill, and the collected ids are
                        // ignored.
                        boolean excludeFromRecents = (intent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                                == Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
                        String pkgName = task.key.getPackageName();

                        // Must run before deleteTask so that the call-UI flag is cached when
                        // deleteTask checks it.
                        onPreDelteTask(context, pkgName);

                        if (!TaskUtils.isPairTask(task) && excludeFromRecents) {
                            ActivityManager.getService().removeTask(task.key.id);
                        } else {
                            deleteTask(context, task, tasksToRemove, isTaskWithMultiTaskShouldKill);
                            if (TaskUtils.isPairTask(task)) {
                                LogUtils.d(TAG, "begin deleteTaskAsync - delete pair task begin");
                                // Each pair partner goes through the full deleteTask rules with
                                // only its own id, except the package compared by name on the next
                                // line, which is skipped.
                                for (Task pt : task.key.pairTasks) {
                                    if (!TextUtils.equals(pt.key.getPackageName(), "com.vivo.smartmultiwindow")) {
                                        sTaskIds.clear();
                                        sTaskIds.add(pt.key.id);
                                        deleteTask(context, pt, sTaskIds, isTaskWithMultiTaskShouldKill);
                                    }
                                }
                                LogUtils.d(TAG, "begin deleteTaskAsync - delete pair task end");
                            }
                        }
                        LogUtils.d(TAG, "end deleteTaskAsync - task: " + task);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    private static boolean isSpecialProtectProcess(String processName) {
        if (!TextUtils.isEmpty(processName) && SPECIAL_PROTECT_PROCESS.contains(processName)) {
            return true;
        }
        return false;
    }

    public static boolean isVivoDaemonEncrypted() {
        return IS_VIVO_DAEMON_ENCRYPTED;
    }

    /**
     * 前台应用依赖youtube时不杀youtube
     */
    private static boolean isKillByDependencies(String pkgName) {
        // Only YOUTUBE_PKG is ever held back, and only when the running task's top activity
        // belongs to a package in APP_DEPEND_ON_YOUTUBE_LIST; every other package returns true.
        if (YOUTUBE_PKG.equals(pkgName)) {
            ActivityManager.RunningTaskInfo runningTask = ActivityManagerWrapper.getInstance().getRunningTask();
            if (runningTask != null) {
                ComponentName topActivity = runningTask.topActivity;
                if (topActivity != null) {
                    String runningPkg = topActivity.getPackageName();
                    if (APP_DEPEND_ON_YOUTUBE_LIST.contains(runningPkg)) {
                        LogUtils.i(TAG, "Running App: " + runningPkg+",not kill youtube");
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public static boolean isExport() {
        return "yes".equals(OVERSEAS);
    }

    private static void notifyKilledAppsIfNeeded(ApplicationInfo appInfo, String pkgName) {
        // The app-store package with its meta-data flag set gets the store broadcast and returns.
        // Without the flag it falls through, and because it is also in
        // SPEEDUP_NOTIFY_KILL_PACKAGE_LIST it can get the per-package broadcast instead.
        if (TextUtils.equals(pkgName, "com.evmerel.appstore")
                && appInfo != null
                && appInfo.metaData != null
                && appInfo.metaData.getBoolean("android.vivo.support_notify_stop_package", false)) {
            delayToNotifyKilledAppStore(500);
            return;
        }

        if (LauncherUtilities.isNotifyKilledAppsSupported()
                && isSpeedUpNoticeKillPackage(pkgName)) {
            delayToNotifyKilledApps(pkgName, 500);
        }
    }

    private static void onPreDelteTask(Context context, String pkgName) {
        if (TextUtils.equals("com.android.incallui", pkgName)) {
            // Reads the meta-data only once per process; after the first read the cached value,
            // false included, is reused and later changes to the meta-data are not seen.
            if (sSupportIncallUiRecentTask == null) {
                sSupportIncallUiRecentTask =
                    (Boolean) RecentsUtils.getMetaData(context, pkgName,
                    "support_incallui_recent_task", false);
            }
        }
    }

    /**
     * Runs on the main looper, so the broadcasts are sent there 500 ms after the kill was
     * scheduled; the message code selects which broadcast.
     */
    private static final Handler DEALING_HANDLER = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_DELAY_TO_NOTIFY_KILLED_APPS:
                    handleDelayToNotifyKilledApps(message);
                    break;
                case MSG_DELAY_TO_NOTIFY_KILLED_APPSTORE:
                    handleDelayToNotifyKilledAppStore();
                    break;
            }
        }
    };

    private static void handleDelayToNotifyKilledAppStore() {
        try {
            Context context = LauncherApplication.getInstance();
            if (context == null) {
                return;
            }
            // Explicit broadcast to the app-store package, naming this app's package as the
            // sender; it returns silently if the application instance is null.
            Intent killPkgIntent = new Intent("com.evmerel.appstore.action.NOTIFY_STOP_PACKAGE");
            killPkgIntent.setPackage("com.evmerel.appstore");
            killPkgIntent.addCategory(Intent.CATEGORY_DEFAULT);
            killPkgIntent.putExtra("appFrom", context.getPackageName());
            killPkgIntent.putExtra("appName", context.getApplicationInfo().name);
            context.sendBroadcast(killPkgIntent);
        } catch (Exception e) {
            LogUtils.e(TAG, "delay broadcast exception: " + e);
        }
    }

    private static void handleDelayToNotifyKilledApps(Message message){
        try {
            Context context = LauncherApplication.getInstance();
            if (context == null) {
                return;
            }
            String pkgName = (String) message.obj;
            // The action is the fixed prefix with the package name appended, so for package a.b it
            // ends in ".a.b"; the broadcast goes only to that package.
            Intent killPkgIntent = new Intent("vivo.intent.action.FORCE_STOP_PACKAGE." + pkgName);
            killPkgIntent.setPackage(pkgName);
            context.sendBroadcast(killPkgIntent);
        } catch (Exception e) {
            LogUtils.e(TAG, "delay broadcast exception: " + e);
        }
    }

    private static void delayToNotifyKilledApps(String pkgName,int delayMills){
        Message message = DEALING_HANDLER.obtainMessage(MSG_DELAY_TO_NOTIFY_KILLED_APPS);
        message.obj = pkgName;
        DEALING_HANDLER.sendMessageDelayed(message, delayMills);
    }

    private static void delayToNotifyKilledAppStore(int delayMills) {
        Message message = DEALING_HANDLER.obtainMessage(MSG_DELAY_TO_NOTIFY_KILLED_APPSTORE);
        DEALING_HANDLER.sendMessageDelayed(message, delayMills);
    }

    public static boolean isSupportDefaultSpeedupList() {
        // True only when the product model property equals this one literal; an unset property
        // reads as an empty string and gives false.
        return TextUtils.equals("PD1832F_EX", sProduct);
    }

    public static Bitmap createIconBitmap(Context context, Drawable icon, String pkg, String label, boolean forTitle, boolean isMultiTask) {
        // Multi-task icons use the double-app renderer; the two reflection calls take the same
        // values in a different argument order.
        if (isMultiTask) {
            return IconRedrawReflection.createDoubleAppBitmap(context, icon, pkg, label, forTitle);
        } else {
            return IconRedrawReflection.createIconBitmap(context, pkg, label, icon, forTitle);
        }
    }
}

/*
 * Decides what happens when a task is dismissed from recents: it filters the recents list, removes
 * tasks through the activity manager, and for some packages force-stops the app or kills its
 * processes. killAppForTask is the entry point; it collects the ids of the same app's tasks and
 * passes them to deleteTaskAsync, which runs deleteTask one call at a time on a serial executor.
 * deleteTask then picks one outcome: a broadcast only, a plain task removal, a force-stop, or a
 * kill command sent by pid to a daemon shell service. Static state is shared across calls: the
 * wallpaper and input-method package names refreshed at the start of each deleteTask, two LRU uid
 * caches, and a main-looper handler that sends delayed stop notifications after a command kill.
 */
package com.android.quickstep.vivo.recents.utils;

import android.app.ActivityManager;
import android.app.Application;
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
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.FtFeature;
import android.util.LruCache;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.vivo.VersionUtils;
import com.android.quickstep.vivo.VivoUpdateMonitor;
import com.android.quickstep.vivo.recents.FenvaTecHelper;
import com.android.quickstep.vivo.recents.WhiteListHelper;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.util.DeviceUtils;
import com.evmerel.launcher2.util.background.SortChangeAdapter;
import com.evmerel.launcher2.util.background.searchBox;
import com.google.android.collect.Lists;
import com.vivo.services.daemon.VivoDmServiceProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;

public class RecentUtils {
    public static final String MINI_LAUNCHER_NAME =
            "com.vivo.smartmultiwindow.minilauncher2.Launcher";
    public static final String FEATURE_MONSTERMODE = "vivo.software.monstermode";
    public static final String OVERSEAS = SystemProperties.get("ro.vivo.product.overseas", "no");
    public static final String YOUTUBE_PKG = "com.google.android.youtube";
    public static final ArrayList<String> APP_DEPEND_ON_YOUTUBE_LIST = Lists.newArrayList(
            new String[]{"com.til.timesnews", "com.jakarta.baca"});
    /**
     * Packages here, like auto-start apps, skip the force-stop chain in deleteTask; for these
     * packages only the process whose name equals the package is killed, by pid, through the
     * daemon shell command.
     */
    public static final ArrayList<String> APP_COMMAND_KILL_PKG_LIST =
            Lists.newArrayList(
                    new String[]{"com.vivo.smartmultiwindow", "com.vivo.floatingball", "com.mobile.cos.iroaming",
                            "com.vivo.backtoolbar", "com.vivo.gamecube", "com.evmerel.appstore"});
    private static final int MSG_DELAY_TO_NOTIFY_KILLED_APPS = 1;
    private static final int MSG_DELAY_TO_NOTIFY_KILLED_APPSTORE = 2;
    private static final String TAG = "RecentUtils";
    private static final String PACKAGE_VIVO_AGENT = "com.vivo.agent";
    private static final String RPOCESS_VIVO_AGENT_CAPTION = "com.vivo.agent:caption";
    private static final boolean IS_VIVO_DAEMON_ENCRYPTED =
            SystemProperties.get("persist.vivo.vivo_daemon", "") != "";
    private static final String sProduct = SystemProperties.get("ro.vivo.product.model", "");
    private static boolean sIsSupportMonsterMode = FtFeature.isFeatureSupport(FEATURE_MONSTERMODE);
    private static final ComponentName LAUNCH_EXIT_APP_ANIM_SETTINGS = new ComponentName(
            "com.evmerel.launcher2",
            "com.evmerel.launcher2.settings.animation.LaunchExitappAnimSettings");
    /**
     * Process names that the command-kill branch of deleteTask never kills, even when the package
     * is in APP_COMMAND_KILL_PKG_LIST.
     */
    private static ArrayList<String> SPECIAL_PROTECT_PROCESS =
            Lists.newArrayList(new String[] {"com.evmerel.appstore:install"});
    /**
     * Read by notifyKilledAppsIfNeeded; nothing in this class adds to it, so only the package
     * listed here can get the per-package delayed broadcast.
     */
    private static ArrayList<String> SPEEDUP_NOTIFY_KILL_PACKAGE_LIST =
            Lists.newArrayList(new String[] {"com.evmerel.appstore"});
    /**
     * Processes skipped both by the connection scan before a force-stop and by the per-uid kill
     * loop, so they survive when their package is removed.
     */
    private static ArrayList<String> SPECIAL_PROCESS =
            Lists.newArrayList(new String[] {"com.tencent.mm:push", "com.vivo.agent:caption"});
    private static String CHROME_PKG_NAME = "com.android.chrome";
    /**
     * Packages whose tasks are removed while their processes are kept; filled in the static block,
     * with the camera package added only on products where VersionUtils says so.
     */
    private static final ArrayList<String> REMOVE_TASK_NOT_KILL_LIST = new ArrayList();
    /**
     * Package-name to uid caches used by getUid and putUid; separate caches keep clone-user uids
     * (capacity 10) apart from normal ones (capacity 20), and the least recently used entry is
     * evicted when a cache is full.
     */
    private static final LruCache<String, Integer> sAppUidCache = new LruCache(20);
    private static final LruCache<String, Integer> sCloneAppUidCache = new LruCache(10);
    /**
     * Bound to the main looper, so the delayed notification broadcasts run on the main thread even
     * though deleteTask runs on a background executor.
     */
    private static Handler DEALING_HANDLER;
    /**
     * Set by updateDefaultImePkg and read by deleteTask; the input-method and wallpaper packages
     * are never killed, only their task removed.
     */
    private static String mDefaultImePkgName;
    private static String mWallpaperPkgName;
    private static String mWallpaperProName;

    static {
        REMOVE_TASK_NOT_KILL_LIST.add("com.vivo.accessibility");
        REMOVE_TASK_NOT_KILL_LIST.add("com.android.bbklog");
        if (VersionUtils.isCameraNotKillProduct()) {
            REMOVE_TASK_NOT_KILL_LIST.add("com.android.camera");
        }

        DEALING_HANDLER = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    // Message codes 1 and 2 match MSG_DELAY_TO_NOTIFY_KILLED_APPS and
                    // MSG_DELAY_TO_NOTIFY_KILLED_APPSTORE, which the delay methods below pass to
                    // obtainMessage.
                    case 1:
                        RecentUtils.handleDelayToNotifyKilledApps(msg);
                        break;
                    case 2:
                        RecentUtils.handleDelayToNotifyKilledAppStore();
                        break;
                    default:
                }
            }
        };
    }

    /**
     * Builds a new list in input order and leaves the input list unchanged; an empty input gives
     * an empty result.
     */
    public static ArrayList<Task> applyVivoRecentsRule(Context context, List<Task> tasks) {
        LogUtils.i("RecentUtils", "---------START-----------");
        ArrayList<Task> allowedTasks = new ArrayList();
        int taskCount = tasks.size();

        for(int i = 0; i < taskCount; ++i) {
            Task task = (Task)tasks.get(i);
            LogUtils.i("RecentUtils", "component=" + task.key.getComponent() + " id=" + task.key.id + " userId=" + task.key.userId + " windowMode=" + task.key.windowingMode);
            // Keeps only the first task per package and user, except that a mini-programmer
            // candidate is never treated as a duplicate, and drops free-form tasks while free-form
            // mode is on. Example: tasks p/user0, p/user0, p/user10 give p/user0, p/user10.
            if (!hasSameApplication(allowedTasks, task) && !isFreeFormTask(context, task)) {
                allowedTasks.add(task);
            }
        }

        LogUtils.i("RecentUtils", "---------END-----------");
        return allowedTasks;
    }

    public static Bitmap createIconBitmap(Context context, Drawable icon, String title, String packageName, boolean is2xIcon, boolean mIsSpecialNeed) {
        // The two searchBox helpers take title, package name and icon in different orders, so the
        // arguments must not be swapped when changing either call.
        return mIsSpecialNeed ? searchBox.createSpecialIconBitmap(context, icon, title, packageName, is2xIcon) : searchBox.createIconBitmap(context, title, packageName, icon, is2xIcon);
    }

    private static void delayToNotifyKilledAppStore(int delayMills) {
        // No extra data is attached; handleDelayToNotifyKilledAppStore builds the whole broadcast
        // itself.
        Message message = DEALING_HANDLER.obtainMessage(2);
        DEALING_HANDLER.sendMessageDelayed(message, (long)delayMills);
    }

    private static void delayToNotifyKilledApps(String killedPackage, int delayMills) {
        Message message = DEALING_HANDLER.obtainMessage(1);
        // The package travels in msg.obj and is cast back to String in
        // handleDelayToNotifyKilledApps.
        message.obj = killedPackage;
        DEALING_HANDLER.sendMessageDelayed(message, (long)delayMills);
    }

    /**
     * allTasksToRemove holds the ids of all tasks of the same app; it is used in the kill paths,
     * while the wallpaper, input-method and CHROME_PKG_NAME paths remove only task.key.id.
     */
    private static void deleteTask(Context context, Task task, final List<Integer> allTasksToRemove) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        // Both names are refreshed before the comparison below, so a change of live wallpaper or
        // keyboard since the last call is seen.
        updateWallpaperPkg(context);
        updateDefaultImePkg(context);
        String pkg = task.key.getPackageName();
        int userId = task.key.userId;
        // Only a hidden-app state of 4 triggers setHiddenAppHidden; the result is only logged, and
        // removal continues whatever it returns.
        if (VHiddenAppHelper.getHiddenAppState(context, pkg, userId) == 4) {
            LogUtils.d("RecentUtils", "set hiddenapp pkgName = " + pkg + " ret = " + VHiddenAppHelper.setHiddenAppHidden(context, pkg, userId));
        }

        // For these two packages only a broadcast to the current user is sent; this branch calls
        // neither removeTask nor removeTasksIfKillNeeded.
        if ("com.iqoo.secure".equals(pkg)) {
            Intent intent = new Intent("intent.action.remove_recent_task");
            context.sendBroadcastAsUser(intent, UserHandle.CURRENT);
        } else if ("com.vivo.assistant".equals(pkg)) {
            Intent intent = new Intent("intent.action.recent_task_removed");
            intent.putExtra("pkg", pkg);
            context.sendBroadcastAsUser(intent, UserHandle.CURRENT);
        } else {
            boolean killProcess;
            // The current live-wallpaper package and the default input-method package skip every
            // kill path and fall through to the single removeTask at the end.
            if ((mWallpaperPkgName == null || !pkg.equals(mWallpaperPkgName)) && (mDefaultImePkgName == null || !pkg.equals(mDefaultImePkgName))) {
                // On export builds CHROME_PKG_NAME also falls through to the single removeTask, so
                // its process is kept.
                if (!isExport() || !CHROME_PKG_NAME.equals(pkg)) {
                    boolean autoStartApp = WhiteListHelper.getInstance(context).isAutoStartApp(pkg);
                    killProcess = true;
                    // Normal apps take this chain; auto-start apps and APP_COMMAND_KILL_PKG_LIST
                    // packages go to the command-kill path below instead.
                    if (!autoStartApp && !APP_COMMAND_KILL_PKG_LIST.contains(pkg)) {
                        // In the first three cases killProcess stays true, so the collected tasks
                        // are still removed with the kill flag, but no force-stop is issued.
                        if ("PairTaskPkg".equals(pkg)) {
                            LogUtils.i("RecentUtils", "pair task, just remove task");
                        } else if ("com.vivo.agent".equals(pkg) && isVivoAgentCaptionRunning(pm, am, userId)) {
                            LogUtils.i("RecentUtils", "agent caption running, just remove task");
                        } else if ("com.vivo.upnpserver".equals(pkg) && isUpnpConnected(context)) {
                            LogUtils.i("RecentUtils", "upnpserver connected, just remove task");
                        } else if (REMOVE_TASK_NOT_KILL_LIST.contains(pkg)) {
                            LogUtils.i("RecentUtils", pkg + ", just remove task");
                            killProcess = false;
                        } else {
                            LogUtils.i("RecentUtils", "forceStopPackage " + pkg);
                            // A force-stop is skipped if any running process that carries this
                            // package, other than SPECIAL_PROCESS ones and with a real pid, has a
                            // connection reported by isAppWithBlueConnect; the scan stops at the
                            // first such process.
                            boolean hasConnect = false;
                            List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
                            if (procList != null ) {
                                Iterator iterator = procList.iterator();

                                while(iterator.hasNext()) {
                                    ActivityManager.RunningAppProcessInfo amApi = (ActivityManager.RunningAppProcessInfo)iterator.next();
                                    if (amApi.pkgList != null && Arrays.asList(amApi.pkgList).contains(pkg) && !SPECIAL_PROCESS.contains(amApi.processName) && amApi.pid != -1) {
                                        hasConnect = WhiteListHelper.getInstance(context).isAppWithBlueConnect(String.valueOf(amApi.pid));
                                        if (hasConnect) {
                                            break;
                                        }
                                    }
                                }
                            }

                            if (!hasConnect) {
                                try {
                                    LogUtils.d("RecentUtils", "forceStopPackageAsUser:pkg:" + pkg);
                                    // Failure is logged only; the task list is still cleaned up
                                    // after this.
                                    am.forceStopPackageAsUser(pkg, userId);
                                } catch (Exception e) {
                                    LogUtils.e("RecentUtils", "forceStopPackage failed.", e);
                                }
                            }
                        }

                        LogUtils.d("RecentUtils", "allTasksToRemove: " + allTasksToRemove);
                        // Every path of the normal-app chain ends here, so the tasks are removed
                        // whether or not the force-stop ran.
                        removeTasksIfKillNeeded(allTasksToRemove, killProcess);
                        return;
                    }

                    LogUtils.i("RecentUtils", "kill app by cmd. " + pkg);
                    // Tasks are removed before any process is killed, and
                    // REMOVE_TASK_NOT_KILL_LIST packages are removed without the kill flag.
                    removeTasksIfKillNeeded(allTasksToRemove, !REMOVE_TASK_NOT_KILL_LIST.contains(pkg));
                    // From here killProcess holds isExport(): on export builds these packages keep
                    // their processes and only the tasks are removed.
                    killProcess = isExport();
                    if ("com.vivo.upnpserver".equals(pkg) && isUpnpConnected(context)) {
                        LogUtils.i("RecentUtils", "upnpserver connected, just remove task");
                        return;
                    }

                    if (REMOVE_TASK_NOT_KILL_LIST.contains(pkg)) {
                        LogUtils.i("RecentUtils", pkg + ", just remove task");
                        return;
                    }

                    if (killProcess) {
                        LogUtils.i("RecentUtils", "GMS, do not kill, just remove task! pkg = " + pkg);
                        return;
                    }

                    try {
                        // Returns early when isKillByDependencies says a dependent app is in
                        // front, leaving the process alive.
                        if (!isKillByDependencies(pkg)) {
                            return;
                        }

                        // Flags 129 add PackageManager.GET_META_DATA (128) to 1 for the app store
                        // package, because notifyKilledAppsIfNeeded reads appInfo.metaData only
                        // for that package.
                        ApplicationInfo appInfo = pm.getApplicationInfoAsUser(pkg, "com.evmerel.appstore".equals(pkg) ? 129 : 1, userId);
                        if (appInfo == null) {
                            return;
                        }

                        String processName = null;
                        List<ActivityManager.RunningAppProcessInfo> pi = am.getRunningAppProcesses();
                        if (pi == null) {
                            return;
                        }

                        for (ActivityManager.RunningAppProcessInfo rapi : pi) {
                            // Processes that isAppWithBlueConnect reports for their pid are never
                            // killed in either branch.
                            if (WhiteListHelper.getInstance(context).isAppWithBlueConnect(String.valueOf(rapi.pid))) {
                                continue;
                            }

                            // Command-list packages: only the process named exactly like the
                            // package is killed, then the method returns, so at most one process
                            // is killed and notified.
                            if (APP_COMMAND_KILL_PKG_LIST.contains(pkg)) {
                                if (pkg.equals(rapi.processName) && rapi.pid != -1 && !isSpecialProtectProcess(rapi.processName)) {
                                    LogUtils.i("RecentUtils", "Auto start or Command kill app, kill by command, pkg = " + pkg);
                                    processName = "kill -9 " + rapi.pid;
                                    // When isVivoDaemonEncrypted() is true, the prepared command
                                    // string with the pid appended is sent instead of the plain
                                    // kill command.
                                    if (isVivoDaemonEncrypted()) {
                                        processName = "dfC6JoUJJ13J7zj5U5qgCG4HjSvtm5+/88N7NBJ0kPENYogs9etT7iU2VNyUjK6JYLS3wPBiFWMNzUxhZYJDFWKu2fKMdOMPwlLXoKSSpyntWLjeuAp34TQlEm5r6Xqr9yFgA5FNGfBvdcYAiNbw1qNmYyArAC6oBG7vIZA488KYiooOy9iiErj9O/zR1h5wlsbSa+Ru0+X2FQNCzpMykTC6vBjlXzJHTAOoejpxjPwM1cnuMpCmfipJ014zyo/Jl573rpDqaOk0XnNmrR9l1pyofMbGJtO53TuorxyUedEsLi1KXmqN+1QxWzcRol6BSOMRJJwRNraGOjJkcALXBw==?" + rapi.pid;
                                    }
                                    killProcessUseCmd(processName);
                                    notifyKilledAppsIfNeeded(appInfo, pkg);
                                    return;
                                }
                            } else if (rapi.pkgList != null && Arrays.asList(rapi.pkgList).contains(pkg) && rapi.uid == appInfo.uid && !SPECIAL_PROCESS.contains(rapi.processName) && rapi.pid != -1) {
                                LogUtils.i("RecentUtils", "killBackgroundProcesses rapi.pid= " + rapi.pid + ", processName= " + rapi.processName);
                                processName = "kill -9 " + rapi.pid;
                                if (isVivoDaemonEncrypted()) {
                                    processName = "dfC6JoUJJ13J7zj5U5qgCG4HjSvtm5+/88N7NBJ0kPENYogs9etT7iU2VNyUjK6JYLS3wPBiFWMNzUxhZYJDFWKu2fKMdOMPwlLXoKSSpyntWLjeuAp34TQlEm5r6Xqr9yFgA5FNGfBvdcYAiNbw1qNmYyArAC6oBG7vIZA488KYiooOy9iiErj9O/zR1h5wlsbSa+Ru0+X2FQNCzpMykTC6vBjlXzJHTAOoejpxjPwM1cnuMpCmfipJ014zyo/Jl573rpDqaOk0XnNmrR9l1pyofMbGJtO53TuorxyUedEsLi1KXmqN+1QxWzcRol6BSOMRJJwRNraGOjJkcALXBw==?" + rapi.pid;
                                }
                                killProcessUseCmd(processName);
                            }
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }

            try {
                // Reached only by the wallpaper, input-method and export CHROME_PKG_NAME paths; a
                // failure is ignored.
                ActivityManager.getService().removeTask(task.key.id);
            } catch (Exception e) {
            }

        }
    }

    /**
     * SERIAL_EXECUTOR runs submitted deletions one at a time in submission order, so two
     * dismissals never run deleteTask for the same app at once.
     */
    private static void deleteTaskAsync(final Context context, final Task task, final List<Integer> allTasksToRemove) {
        Executor executor = AsyncTask.SERIAL_EXECUTOR;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RecentsUtils.traceBegin("recents delete task");
                    LogUtils.d("RecentUtils", "begin deleteTaskAsync - task: " + task);
                    // 8388608 is 0x800000, the value of Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
                    // a task started with it is only removed, without any kill logic.
                    boolean isExcludedFromRecents = (task.key.baseIntent.getFlags() & 8388608) == 8388608;
                    if (!TaskUtils.isPairTask(task) && isExcludedFromRecents) {
                        ActivityManager.getService().removeTask(task.key.id);
                    } else {
                        // Pair tasks always go through deleteTask, even when the
                        // excluded-from-recents flag is set.
                        RecentUtils.deleteTask(context, task, allTasksToRemove);
                        if (TaskUtils.isPairTask(task)) {
                            LogUtils.d("RecentUtils", "begin deleteTaskAsync - delete pair task begin");
                            Iterator iterator = task.key.pairTasks.iterator();

                            while(iterator.hasNext()) {
                                Task pairTask = (Task)iterator.next();
                                // Each partner except the multi-window package is deleted as well;
                                // the empty list means the kill paths remove no extra task ids,
                                // and only the wallpaper, input-method and CHROME_PKG_NAME paths
                                // remove the partner task itself.
                                if (!TextUtils.equals(pairTask.key.getPackageName(), "com.vivo.smartmultiwindow")) {
                                    RecentUtils.deleteTask(context, pairTask, Collections.<Integer>emptyList());
                                }
                            }

                            LogUtils.d("RecentUtils", "begin deleteTaskAsync - delete pair task end");
                        }
                    }

                    LogUtils.d("RecentUtils", "end deleteTaskAsync - task: " + task);
                } catch (Exception e) {
                    // Any failure, including one from removeTask, is only printed; traceEnd in
                    // finally keeps the trace section balanced.
                    e.printStackTrace();
                } finally {
                    RecentsUtils.traceEnd();
                }

            }
        });
    }

    /**
     * Looks up the package for the context's user with no extra flags; returns null when the
     * package is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();

        try {
            return pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w("RecentUtils", "check PackageInfo, error = " + packageName);
            return null;
        }
    }

    /**
     * Results are cached per package name in separate LRU caches for clone users (size 10) and
     * normal users (size 20). The key does not include userId, so a cached uid of another user is
     * looked up again. A failed lookup returns 0 from getUidByPackage, and that 0 is not cached.
     */
    public static int getUid(String pkgName, int userId) {
        boolean isClone = DoubleAppUtils.getInstance(LauncherApplication.getInstance()).isCloneApp(userId);
        Integer cachedUid = (!isClone ? sAppUidCache : sCloneAppUidCache).get(pkgName);
        int uid;
        // UserHandle.getUserId divides the uid by 100000, so a cached uid of 1010123 belongs to
        // user 10 and is used only when userId is 10.
        if (cachedUid != null && UserHandle.getUserId(cachedUid.intValue()) == userId) {
            uid = cachedUid.intValue();
        } else {
            uid = getUidByPackage(pkgName, userId);
            if (uid != 0) {
                putUid(pkgName, uid, isClone);
            }
        }
        LogUtils.d("RecentUtils", "getUid: " + uid + ", cachedUid " + cachedUid);

        return uid;
    }

    /**
     * Any exception, not only a missing package, gives 0, which getUid then keeps out of the
     * cache.
     */
    public static int getUidByPackage(String pkgName, int userId) {
        try {
            PackageManager packageManager = LauncherApplication.getInstance().getPackageManager();
            return SortChangeAdapter.getPackageUidAsUser(packageManager, pkgName, userId);
        } catch (Exception e) {
            LogUtils.e("RecentUtils", "getUidByPackage: " + e);
            return 0;
        }
    }

    private static void handleDelayToNotifyKilledAppStore() {
        try {
            // Returns silently if the application instance is not yet set; the broadcast goes only
            // to the app store package and names this launcher as sender.
            Application app = LauncherApplication.getInstance();;
            if(app == null){
                return;
            }
            Intent intent = new Intent("com.evmerel.appstore.action.NOTIFY_STOP_PACKAGE");
            intent.setPackage("com.evmerel.appstore");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("appFrom", app.getPackageName());
            intent.putExtra("appName", app.getApplicationInfo().name);
            app.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.e("RecentUtils", "delay broadcast exception: " + e);
        }
    }
    private static void handleDelayToNotifyKilledApps(Message msg) {
        try {
            Application app = LauncherApplication.getInstance();
             if(app == null){
                return;
            }
            String killedPackage = (String)msg.obj;
            // The action ends with the killed package name, and setPackage limits delivery to that
            // same package.
            Intent intent = new Intent("vivo.intent.action.FORCE_STOP_PACKAGE." + killedPackage);
            intent.setPackage(killedPackage);
            app.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.e("RecentUtils", "delay broadcast exception: " + e);
        }
    }
    /**
     * Linear scan of the already accepted tasks; an empty list returns false, so the first task is
     * always kept.
     */
    private static boolean hasSameApplication(List<Task> tasks, Task thisTask) {
        Iterator iterator = tasks.iterator();

        Task task;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            task = (Task)iterator.next();
        } while(!isBelongToSameApplication(task, thisTask));

        return true;
    }

    private static boolean isBelongToSameApplication(Task task1, Task task2) {
        // The mini-programmer check applies only to the second argument, so such a task never
        // counts as a duplicate and is never grouped with others of its package.
        return task1.key.getPackageName().equals(task2.key.getPackageName()) && task1.key.userId == task2.key.userId && !MiniProgrammerUtils.isMiniProgrammer(task2);
    }

    public static boolean isExport() {
        // True only when ro.vivo.product.overseas is exactly "yes"; the "no" default and any other
        // value count as not export.
        return "yes".equals(OVERSEAS);
    }

    private static boolean isFreeFormTask(Context context, Task task) {
        VivoUpdateMonitor updateMonitor = VivoUpdateMonitor.getInstance(context);
        // Needs both the free-form mode switch and windowing mode 5; a task in mode 5 is kept
        // while the switch is off.
        return updateMonitor.isFreeFormModeOn() && task.key.windowingMode == 5;
    }

    private static boolean isKillByDependencies(String pkg) {
        // Only YOUTUBE_PKG can be spared: it is kept alive when the running task's top activity
        // belongs to an app in APP_DEPEND_ON_YOUTUBE_LIST. Every other package returns true.
        if ("com.google.android.youtube".equals(pkg)) {
            ActivityManager.RunningTaskInfo info = ActivityManagerWrapper.getInstance().getRunningTask();
            if (info != null && info.topActivity != null) {
                String topApp = info.topActivity.getPackageName();
                if (APP_DEPEND_ON_YOUTUBE_LIST.contains(topApp)) {
                    LogUtils.i("RecentUtils", "Running App: " + topApp + ",not kill youtube");
                    return false;
                }
            }
        }

        return true;
    }

    public static boolean isLaunchExitAppAnimSettingsTask(Task task) {
        if (task != null && task.topActivity != null) {
            // Compares the whole component, package and class, with the launcher's launch and exit
            // animation settings activity.
            return Objects.equals(LAUNCH_EXIT_APP_ANIM_SETTINGS, task.topActivity);
        }

        return false;
    }

    public static boolean isMiniLauncher(ActivityManager.RunningTaskInfo info) {
        // Matches on the base activity's class name only, not its package.
        return info != null && info.baseActivity != null && MINI_LAUNCHER_NAME.equals(info.baseActivity.getClassName());
    }

    public static boolean isPackageExist(Context context, String pkgName) {
        PackageInfo packageInfo = getPackageInfo(context, pkgName);
        return packageInfo != null;
    }

    public static boolean isRtlMode() {
        // A value of 1 is View.LAYOUT_DIRECTION_RTL, so the result follows the default locale, not
        // any view.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
    }
    private static boolean isSpecialProtectProcess(String processName) {
        return SPECIAL_PROTECT_PROCESS.contains(processName);
    }

    private static boolean isSpeedUpNoticeKillPackage(String pkgName) {
        return SPEEDUP_NOTIFY_KILL_PACKAGE_LIST.contains(pkgName);
    }
    public static boolean isSupportDefaultSpeedupList() {
        // Exact, case-sensitive match against the product model property; an unset property gives
        // the empty default and false.
        return TextUtils.equals("PD1832F_EX", sProduct);
    }

    private static boolean isUpnpConnected(Context context) {
        try {
            // Only a stored value of 1 counts as connected; a missing setting reads as 0, and an
            // exception is logged and counts as not connected.
            int connectStatus = Settings.Global.getInt(context.getContentResolver(), "upnp_connect_status", 0);
            if (connectStatus == 1) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e("RecentUtils", "isUpnpConnected exception: " + e);
        }

        return false;
    }
    private static boolean isVivoAgentCaptionRunning(PackageManager pm, ActivityManager am, int userId) {
        try {
            // The caption process counts as running only if it carries the agent package, shares
            // the agent app's uid for this user and has a real pid; any exception gives false.
            ApplicationInfo appInfo = pm.getApplicationInfoAsUser("com.vivo.agent", 1, userId);
            List<ActivityManager.RunningAppProcessInfo> pi = am.getRunningAppProcesses();
            if (appInfo != null && pi != null) {
                Iterator iterator = pi.iterator();

                while(iterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo api = (ActivityManager.RunningAppProcessInfo)iterator.next();
                    if (api.pkgList != null && Arrays.asList(api.pkgList).contains("com.vivo.agent") && api.uid == appInfo.uid && "com.vivo.agent:caption".equals(api.processName) && api.pid != -1) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("RecentUtils", "isVivoAgentCaptionRunning: " + e);
        }

        LogUtils.i("RecentUtils", "agent caption not running");
        return false;
    }
    public static boolean isVivoDaemonEncrypted() {
        return IS_VIVO_DAEMON_ENCRYPTED;
    }
    public static boolean isVivoOfficeTask(Task task) {
        // A null task or key gives false instead of throwing.
        return task != null && task.key != null ? "com.yozo.vivo.office".equals(task.key.getPackageName()) : false;
    }
    /**
     * Null arguments make this a no-op; tasks is the full recents list used to find the other
     * tasks of the same app.
     */
    public static void killAppForTask(Context context, Task task, List<Task> tasks) {
        if (context != null && task != null && tasks != null) {
            FenvaTecHelper virtualHelper = FenvaTecHelper.getInstance(context);
            // removeVirtualTask is called for every task before the checks, so its side effect
            // happens even for hybrid and multi tasks.
            boolean isVirtualApp = virtualHelper.removeVirtualTask(task.key);
            if (task.ext.isHybridTask() || task.ext.isMultiTask() || isVirtualApp) {
                removeTask(task.key.id);
            } else {
                LogUtils.d("RecentUtils", "killAppForTask - AllSystem");
                Iterator iterator = tasks.iterator();

                while(iterator.hasNext()) {
                    Task t = (Task)iterator.next();
                    LogUtils.d("RecentUtils", "t: " + t);
                }

                LogUtils.d("RecentUtils", "killAppForTask - AllSystem end.........");
                List<Integer> tasksToRemove = new ArrayList();
                boolean hasMultiTask = false;
                // For a normal task every task of the same package and user is collected,
                // including the task itself; e.g. tasks A and B of p and C of q give [A, B] when
                // killing A.
                if (!TaskUtils.isPairTask(task)) {
                    iterator = tasks.iterator();

                    while(iterator.hasNext()) {
                        Task t = (Task)iterator.next();
                        if (isBelongToSameApplication(t, task)) {
                            if (t.ext.isMultiTask()) {
                                // One multi task of the same app stops the collection and changes
                                // the outcome to removing only this task, so other windows of the
                                // app survive and no kill runs.
                                hasMultiTask = true;
                                break;
                            }

                            tasksToRemove.add(t.key.id);
                        }
                    }
                } else {
                    // A pair task is deleted alone; deleteTaskAsync handles its partner tasks.
                    tasksToRemove.add(task.key.id);
                }

                if (hasMultiTask) {
                    removeTask(task.key.id);
                } else {
                    LogUtils.d("RecentUtils", "killAppForTask - tasksToRemove : " + tasksToRemove);
                    deleteTaskAsync(context, task, tasksToRemove);
                }

            }
        }
    }
    public static void killHybridTask(Task task, List<Task> tasks) {
        if (task != null && tasks != null) {
            // A mini-programmer task is removed alone; otherwise every mini-programmer main task
            // in the list is removed, and the given task itself is not removed.
            if (MiniProgrammerUtils.isMiniProgrammer(task)) {
                removeTask(task.key.id);
            } else {
                Iterator iterator = tasks.iterator();

                while(iterator.hasNext()) {
                    Task t = (Task)iterator.next();
                    if (MiniProgrammerUtils.isMiniProgrammerMainPro(t)) {
                        removeTask(t.key.id);
                    }
                }

            }
        }
    }
    private static void killProcessUseCmd(String vivoDaemonCmd) {
        LogUtils.i("RecentUtils", "killProcessUseCmd cmd = " + vivoDaemonCmd);
        // The proxy is looked up by service name on each call; a missing service or a failed
        // runShell is only logged, so the caller cannot tell whether the process died.
        final VivoDmServiceProxy proxy = VivoDmServiceProxy.asInterface(ServiceManager.getService("vivo_daemon.service"));
        if (null != proxy) {
            try {
                LogUtils.i("RecentUtils", "run shell sync cmd sucess, result " + proxy.runShell(vivoDaemonCmd));
            } catch (Exception e) {
                LogUtils.e("RecentUtils", "run shell cmd failed!" + e);
            }
        } else {
            LogUtils.e("RecentUtils", "Cannot connect to the vivo_daemon.service");
        }

    }

    private static void notifyKilledAppsIfNeeded(ApplicationInfo appInfo, String pkg) {
        // The app store package gets its own action only if its manifest metadata opts in;
        // otherwise a listed package gets the per-package broadcast when the device supports it.
        // Both are posted 500 ms later through DEALING_HANDLER.
        if (TextUtils.equals(pkg, "com.evmerel.appstore") && appInfo != null && appInfo.metaData != null && appInfo.metaData.getBoolean("android.vivo.support_notify_stop_package", false)) {
            delayToNotifyKilledAppStore(500);
        } else if (DeviceUtils.isNotifyKillSupported() && isSpeedUpNoticeKillPackage(pkg)) {
            delayToNotifyKilledApps(pkg, 500);
        }

    }

    public static void putUid(String pkgName, int uid, boolean isClone) {
        LruCache<String, Integer> cache = !isClone ? sAppUidCache : sCloneAppUidCache;
        // Replaces any earlier uid for the package; the userId is not part of the key, so clone
        // and normal uids share a key only within their own cache.
        cache.put(pkgName, uid);
    }

    public static void removeTask(final int taskId) {
        // Returns at once; the removal runs later on the background executor and failures are only
        // logged.
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ActivityManager.getService().removeTask(taskId);
                } catch (Exception e) {
                    LogUtils.w("RecentUtils", "Failed to remove task=" + taskId, e);
                }

            }
        });
    }

    private static void removeTasks(List<Integer> allTasksToRemove) {
        removeTasksIfKillNeeded(allTasksToRemove, true);
    }
    private static void removeTasksIfKillNeeded(List<Integer> allTasksToRemove, boolean willKill) {
        // An empty list does nothing.
        Iterator iterator = allTasksToRemove.iterator();
        Integer taskId;
        // True removes each task directly; false asks the wrapper to remove each task without
        // killing, asynchronously, with the false flag passed on.
        if (willKill) {
            while(iterator.hasNext()) {
                taskId = (Integer)iterator.next();
                ActivityManagerWrapper.getInstance().removeTask(taskId);
            }
        } else {
            while(iterator.hasNext()) {
                taskId = (Integer)iterator.next();
                ActivityManagerWrapper.getInstance().removeTaskIfKillNeededAsync(taskId, willKill);
            }
        }

    }
    public static boolean shouldReplaceMonsterModeSwitcher() {
        return sIsSupportMonsterMode;
    }
    public static boolean startVivoOfficeActivity(Context context) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.yozo.vivo.office", "com.yozo.office.AppFrameActivity"));
            // 268435456 is 0x10000000, the value of Intent.FLAG_ACTIVITY_NEW_TASK, needed because
            // the context may not be an activity; any failure returns false.
            intent.addFlags(268435456);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtils.e("RecentUtils", "startVivoOfficeActivity exception: " + e);
            return false;
        }
    }
    public static void updateDefaultImePkg(Context context) {
        // The setting holds "package/component"; e.g. "com.example.ime/.ImeService" gives
        // "com.example.ime". A null setting keeps the previous value, and a value without a slash
        // is used whole.
        String imeName = Settings.Secure.getString(context.getContentResolver(), "default_input_method");
        if (imeName != null) {
            mDefaultImePkgName = imeName.split("/")[0];
            LogUtils.i("RecentUtils", "mDefaultImePkgName changed pkg name is : " + mDefaultImePkgName);
        }

    }

    public static void updateWallpaperPkg(Context context) {
        WallpaperManager mWallpaperManager = (WallpaperManager)context.getSystemService("wallpaper");
        // getWallpaperInfo returns null for a static wallpaper; then, or when there is no service
        // info, both fields keep their previous values.
        WallpaperInfo wpi = mWallpaperManager.getWallpaperInfo();
        if (wpi != null) {
            ServiceInfo serInfo = wpi.getServiceInfo();
            if (serInfo != null) {
                mWallpaperPkgName = serInfo.packageName;
                mWallpaperProName = serInfo.processName;
                LogUtils.i("RecentUtils", "wall paper pkg name is : " + mWallpaperPkgName + " ; process name is : " + mWallpaperProName);
            }
        }

    }
}

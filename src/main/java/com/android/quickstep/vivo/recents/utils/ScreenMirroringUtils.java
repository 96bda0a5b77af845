/*
 * Coordinates launching a recent task through the screen-mirroring app. A static flag, computed by
 * initIsSupportRecentMirroring, decides whether the option is offered. startUpnpServerApp
 * remembers the chosen TaskView and package in static fields and starts the mirroring app's
 * prepare activity for a result. A later launchTask call, told whether the system allowed it,
 * launches the remembered task and broadcasts its package name. If the view is missing, launchTask
 * only logs an error and leaves the fields as they are, for example when it runs before
 * startUpnpServerApp.
 */
package com.android.quickstep.vivo.recents.utils;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.views.TaskView;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ReflectionsForCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;

public class ScreenMirroringUtils {
    // 投屏服务应用包名
    private static final String UPNPSERVER_PACKAGE_NAME = "com.vivo.upnpserver";

    private static final String UPNPSERVER_PREPARE_ACTIVITY_NAME =
            "com.vivo.upnpserver.activity.BackgroundPrepareActivity";

    private static final String TAG = "screenMirroringUtils";

    public static final String SCREEN_PERMISSION = "com.vivo.systemui.recent.app.launched.PERMISSION";

    /**
     * Request code passed to startActivityForResult in startActivitySafety; 0x3F3 is 1011.
     */
    public static final int SCREEN_REQUEST_CODE = 0X3F3;

    public static final String ACTION_RECENT_APP_LAUNCHED =
            "com.vivo.recent.app.launched";

    /**
     * startUpnpServerApp sets these shared fields, and launchTask, release and sendBroadcast read
     * or clear them. A second startUpnpServerApp before launchTask overwrites the first pending
     * task.
     */
    private static TaskView mTaskView;

    private static String mTaskPackageName;

    /**
     * Stays false until initIsSupportRecentMirroring runs, so isSupportShowMirrorOption reports
     * false before that.
     */
    private static boolean sIsSupportRecentMirroring;

    /**
     * 获取是否支持投屏的数据判断开关
     */
    public static void initIsSupportRecentMirroring(Context context) {
        // Both checks must pass. The metadata check runs first, so a false result there skips the
        // reflection check.
        sIsSupportRecentMirroring = isMirroringAppRecentTaskSupport(context)
                && ReflectionsForCompat.isRecentTaskSupport(context);
    }

    /**
     * 是否支持需要使用的特性
     */
    private static boolean isMirroringAppRecentTaskSupport(Context context) {
        if (context == null) {
            return false;
        }
        boolean retValue = false;
        // A missing package throws NameNotFoundException. A package without metadata leaves bundle
        // null, so getBoolean throws. Both are caught and leave the result false.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(UPNPSERVER_PACKAGE_NAME,
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            retValue = bundle.getBoolean("isSupportRecentTask", false);
        } catch (Exception e) {
            LogUtils.e(TAG, "Mirroring App isRecentTaskSupport error : " + e);
        }
        LogUtils.d(TAG, "Mirroring App isRecentTaskSupport : " + retValue);
        return retValue;
    }

    public static boolean isSupportShowMirrorOption(String packageName) {
        boolean isHomeAndOverviewSame = OverviewComponentObserver
                .get(LauncherApplication.a()).isHomeAndOverviewSame();
        // The mirroring app's own task is never offered for mirroring, even when both other
        // conditions hold.
        if (isHomeAndOverviewSame && sIsSupportRecentMirroring
                && !UPNPSERVER_PACKAGE_NAME.equals(packageName)) {
            return true;
        }
        return false;
    }

    public static void launchTask(boolean isSystemPermitted) {
        // A refused launch drops the pending task without launching or broadcasting.
        if (!isSystemPermitted) {
            mTaskView = null;
            mTaskPackageName = null;
            LogUtils.e(TAG, "mirror startActivityForResult fail");
            return;
        }
        if (mTaskView == null) {
            LogUtils.e(TAG, "launchTask error: mTaskView is null");
            return;
        }
        // sendBroadcast runs before the fields are cleared because it reads mTaskPackageName;
        // clearing first would send a null package. The new Handler binds to the calling thread's
        // looper, which must exist.
        mTaskView.launchTask(true, false, result -> {
            LogUtils.d(TAG, "screenmirroring launchTask - result: " + result);
            sendBroadcast();
            mTaskView = null;
            mTaskPackageName = null;
        }, new Handler());
    }

    public static void release() {
        mTaskView = null;
        mTaskPackageName = null;
    }

    public static void sendBroadcast() {
        Intent intent = new Intent(ACTION_RECENT_APP_LAUNCHED);
        intent.putExtra("task_packagename", mTaskPackageName);
        // Only receivers that hold SCREEN_PERMISSION get this broadcast.
        LauncherApplication.a().sendBroadcast(intent, SCREEN_PERMISSION);
    }


    /**
     * Returns false when context, intent or Launcher.a() is null, or when starting throws. context
     * is only checked; the activity is started from Launcher.a() with SCREEN_REQUEST_CODE.
     */
    public static boolean startActivitySafety(Context context, Intent intent) {
        boolean result = true;
        Launcher launcher = Launcher.a();
        if (context == null || intent == null || launcher == null) {
            result = false;
            LogUtils.d(TAG, "startActivitySafety failed,context==null||intent==null||launcher==null");
        } else {
            try {
                launcher.startActivityForResult(intent, SCREEN_REQUEST_CODE);
            } catch (Exception e) {
                result = false;
                LogUtils.d(TAG, "startActivitySafety failed,e.getMessage() = ", e);
            }

        }
        return result;
    }

    /**
     * @param context 上下文
     * @param task 任务
     * @param packageName 包名
     * @param taskView 任务视图
     */
    public static void startUpnpServerApp(Context context, Task task, String packageName,
            TaskView taskView) {
        // Rejects the call before the shared fields are touched, so an earlier pending launch is
        // kept.
        if (task == null || task.key == null || taskView == null) {
            LogUtils.e(TAG, "startUpnpServerApp error: task or key or taskView is null");
            return;
        }
        mTaskView = taskView;
        mTaskPackageName = packageName;
        ActivityOptions options = ActivityOptions.makeBasic();
        Bundle bundle = options.toBundle();
        ComponentName componentName = new ComponentName(UPNPSERVER_PACKAGE_NAME,
                UPNPSERVER_PREPARE_ACTIVITY_NAME);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        // The prepare activity receives the task id, a basic ActivityOptions bundle and the
        // package name as extras.
        intent.putExtra("task_id", task.key.id);
        intent.putExtra("task_options", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("task_packagename", packageName);
        startActivitySafety(context,intent);
    }
}

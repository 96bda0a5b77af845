/*
 * Lets recents hand a task to a separate mirroring app and then launch that task.
 * startUpnpServerApp keeps the TaskView and package name in static fields and starts the mirroring
 * app's prepare activity for a result with request code 1011. launchTask later receives whether
 * that worked; on success it launches the stored task, broadcasts the package name and clears both
 * fields. initIsSupportRecentMirroring must run before isSupportShowMirrorOption, because the
 * latter only reads the cached flag, which stays false until then.
 */
package com.android.quickstep.recents.utils;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
    public static final String ACTION_RECENT_APP_LAUNCHED = "com.vivo.recent.app.launched";
    public static final int SCREEN_REQUEST_CODE = 1011;
    public static final String SCREEN_PERMISSION = "com.vivo.systemui.recent.app.launched.PERMISSION";
    private static final String TAG = "screenMirroringUtils";
    private static final String UPNPSERVER_PACKAGE_NAME = "com.vivo.upnpserver";
    private static final String UPNPSERVER_PREPARE_ACTIVITY_NAME = "com.vivo.upnpserver.activity.BackgroundPrepareActivity";
    /**
     * Cached once by initIsSupportRecentMirroring, and false until that call.
     */
    private static boolean sIsSupportRecentMirroring = false;
    /**
     * Set by startUpnpServerApp and cleared by launchTask or release, so only one pending mirror
     * request is held at a time.
     */
    private static String mTaskPackageName;
    private static TaskView mTaskView;

    public static void initIsSupportRecentMirroring(Context context) {
        sIsSupportRecentMirroring = isMirroringAppRecentTaskSupport(context) && ReflectionsForCompat.isRecentTaskSupport(context);
    }

    private static boolean isMirroringAppRecentTaskSupport(Context context) {
        if (context == null) {
            return false;
        }
        boolean isRecentTaskSupport = false;
        try {
            // 128 is PackageManager.GET_META_DATA, which is needed for metaData to be filled in.
            // If the app isn't installed or has no metadata bundle, the exception is caught and
            // the result stays false.
            Bundle bundle = context.getPackageManager().getApplicationInfo(UPNPSERVER_PACKAGE_NAME, 128).metaData;
            isRecentTaskSupport = bundle.getBoolean("isSupportRecentTask", false);
        } catch (Exception e) {
            LogUtils.e(TAG, "Mirroring App isRecentTaskSupport error : " + e);
        }
        LogUtils.d(TAG, "Mirroring App isRecentTaskSupport : " + isRecentTaskSupport);
        return isRecentTaskSupport;
    }

    public static boolean isSupportShowMirrorOption(String packageName) {
        // The option also needs home and overview to be the same component, and it is hidden for
        // the mirroring app's own package.
        return OverviewComponentObserver.get(LauncherApplication.getInstance()).isHomeAndOverviewSame() && sIsSupportRecentMirroring && !UPNPSERVER_PACKAGE_NAME.equals(packageName);
    }

    public static void launchTask(boolean success) {
        // A failed start drops the pending task, so a later success call finds no view to launch.
        if (!success) {
            mTaskView = null;
            mTaskPackageName = null;
            LogUtils.e(TAG, "mirror startActivityForResult fail");
        } else if (mTaskView == null) {
            LogUtils.e(TAG, "launchTask error: mTaskView is null");
        } else {
            mTaskView.launchTask(true, false, result -> {
                LogUtils.d(TAG, "screenmirroring launchTask - result: " + result);
                // The broadcast reads mTaskPackageName, so it has to be sent before the fields are
                // cleared on the next lines.
                sendBroadcast();
                mTaskView = null;
                mTaskPackageName = null;
            }, new Handler());
        }
    }

    public static void release() {
        mTaskView = null;
        mTaskPackageName = null;
    }

    public static void sendBroadcast() {
        Intent intent = new Intent(ACTION_RECENT_APP_LAUNCHED);
        intent.putExtra("task_packagename", mTaskPackageName);
        // Only receivers holding the permission named by SCREEN_PERMISSION, whose value this
        // literal repeats, get the broadcast.
        LauncherApplication.getInstance().sendBroadcast(intent, "com.vivo.systemui.recent.app.launched.PERMISSION");
    }

    public static boolean startActivitySafety(Context context, Intent intent) {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && context != null && intent != null) {
            try {
                // Same value as SCREEN_REQUEST_CODE; because the launcher activity starts it, the
                // result is delivered back to that activity.
                launcher.startActivityForResult(intent, 1011);
                return true;
            } catch (Exception e) {
                LogUtils.d(TAG, "startActivitySafety failed,e.getMessage() = ", e);
                return false;
            }
        }
        LogUtils.d(TAG, "startActivitySafety failed,context==null||intent==null||launcher==null");
        return false;
    }

    public static void startUpnpServerApp(Context context, Task task, String packageName, TaskView taskView) {
        if (task == null || task.key == null || taskView == null) {
            LogUtils.e(TAG, "startUpnpServerApp error: task or key or taskView is null");
            return;
        }
        // Stored before the start so launchTask can find them when the result arrives; they are
        // kept even when startActivitySafety returns false.
        mTaskView = taskView;
        mTaskPackageName = packageName;
        Bundle bundle = ActivityOptions.makeBasic().toBundle();
        ComponentName componentName = new ComponentName(UPNPSERVER_PACKAGE_NAME, UPNPSERVER_PREPARE_ACTIVITY_NAME);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        // The prepare activity receives the task id, a basic ActivityOptions bundle and the
        // package name.
        intent.putExtra("task_id", task.key.id);
        intent.putExtra("task_options", bundle);
        intent.putExtra("task_packagename", packageName);
        startActivitySafety(context, intent);
    }
}

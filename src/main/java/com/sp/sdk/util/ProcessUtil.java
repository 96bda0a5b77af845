/*
 * Finds the current process name and the process's Application objects. getCurrentProcessName
 * tries Application.getProcessName, then the hidden ActivityThread.currentProcessName method
 * through reflection, then the ActivityManager list of running processes matched by pid, and
 * caches the first non-empty answer in a static field. getAllApplications reads ActivityThread's
 * application list by reflection, and getSuperApplication scans it for one fixed package name.
 */
package com.sp.sdk.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sp.sdk.log.SdkLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ProcessUtil {
    private static final String TAG = "ProcessUtil";
    private static String currentProcessName;

    @SuppressWarnings("unchecked")
    public static ArrayList<Application> getAllApplications() {
        try {
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            @SuppressLint("SoonBlockedPrivateApi") Method method = atClass.getDeclaredMethod("currentActivityThread");
            method.setAccessible(true);
            Object activityThread = method.invoke(null);
            Class<?> atClass2 = Class.forName("android.app.ActivityThread");
            Field field = atClass2.getDeclaredField("mAllApplications");
            field.setAccessible(true);
            return (ArrayList<Application>) field.get(activityThread);
        } catch (Throwable t) {
            // Any failure on the reflective path, such as a missing class, method or field or
            // denied access, is logged and yields null.
            SdkLog.e(TAG, t);
        }
        return null;
    }

    public static String getCurrentProcessName(Context context) {
        // A null or empty cached value counts as absent, so a lookup that found nothing is
        // repeated on the next call instead of being remembered.
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }

        currentProcessName = getCurrentProcessNameByApplication();
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }

        currentProcessName = getCurrentProcessNameByActivityThread();
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }

        // Last resort and the only source needing a Context; a null context gives null.
        currentProcessName = getCurrentProcessNameByActivityManager(context);
        return currentProcessName;
    }

    private static String getCurrentProcessNameByActivityManager(Context context) {
        if (context == null) {
            return null;
        }
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            // Returns the name of the running process whose pid equals this process's pid; null if
            // the service, the list or a match is missing.
            java.util.List<RunningAppProcessInfo> list = mActivityManager.getRunningAppProcesses();
            if (list != null && list.size() > 0) {
                for (RunningAppProcessInfo info : list) {
                    if (info.pid == pid) {
                        // 根据进程的信息获取当前进程的名字
                        return info.processName;
                    }
                }
            }
        }

        return null;
    }

    public static String getCurrentProcessNameByActivityThread() {
        String processName = null;
        @SuppressLint("PrivateApi") Method getCurrentProcessNameMethod;
        try {
            // The class is loaded with initialize set to false through Application's class loader,
            // then the static no-argument currentProcessName is invoked with a null receiver.
            getCurrentProcessNameMethod = Class.forName("android.app.ActivityThread", false,
                    Application.class.getClassLoader()).getDeclaredMethod("currentProcessName", (Class<?>[]) new Class[0]);
            getCurrentProcessNameMethod.setAccessible(true);
            Object returnObj = getCurrentProcessNameMethod.invoke(null);
            // A null or non-String result leaves processName null.
            if (returnObj instanceof String) {
                String name = (String) returnObj;
                processName = name;
            }
        } catch (Throwable t) {
            SdkLog.e(TAG, t);
        }
        return processName;
    }

    private static String getCurrentProcessNameByApplication() {
        // Application.getProcessName exists only from API 28 (P), so older releases fall through
        // to the next source.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        return Application.getProcessName();
    }

    public static Application getSuperApplication() {
        ArrayList<Application> applications = ProcessUtil.getAllApplications();
        if (applications != null) {
            for (Application application : applications) {
                // Returns the first application whose package name matches; null when the list is
                // unavailable or nothing matches.
                if (application.getPackageName().equals("com.vivo.sps")) {
                    return application;
                }
            }
        }
        return null;
    }
}

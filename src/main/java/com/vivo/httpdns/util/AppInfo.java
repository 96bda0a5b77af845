/*
 * Resolves and caches the running app's package name, process name and pid. From them it derives a
 * per-process suffix that getDatabaseName appends, so each process gets its own database file.
 * getProcessName tries three lookups in turn (Application.getProcessName, the ActivityThread
 * reflection, then the ActivityManager process list) and keeps the first non-empty result. Empty
 * results are never cached, so a later call repeats the lookups, while a stored value is returned
 * without further work.
 */
package com.vivo.httpdns.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import log2.Logger;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public final class AppInfo {
    private static final String TAG = "ProcessInfo";
    /**
     * Used for the package name and for the ActivityManager lookup; a null context makes
     * getPackageName throw, while the ActivityManager lookup just returns "" for it.
     */
    private final Context context;
    private String packageName = "";
    private String processName = "";
    private int pid = 0;
    private final Object lock = new Object();

    public AppInfo(Context context) {
        this.context = context;
    }

    /**
     * Loads ActivityThread without initializing it and invokes its static currentProcessName with
     * a null receiver; a non-String or empty result, or any Throwable, yields "".
     */
    private static String getProcessNameByActivityThread() {
        try {
            @SuppressLint("PrivateApi")
            Method declaredMethod = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader()).getDeclaredMethod("currentProcessName");
            declaredMethod.setAccessible(true);
            Object obj = declaredMethod.invoke(null);
            if (obj instanceof String) {
                String processName = (String) obj;
                if (!TextUtils.isEmpty(processName)) {
                    return processName;
                }
            }
        } catch (Throwable th) {
            if (Logger.DEBUG) Logger.error(TAG, "getProcessNameByActivityThread", th);
        }
        return "";
    }

    private static String getProcessNameByApplication() {
        try {
            // Any Throwable here, including the method being absent on older platforms, is logged
            // in debug builds and turns into "", so getProcessName moves on to the next lookup.
            String processName = Application.getProcessName();
            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }
        } catch (Throwable th) {
            if (Logger.DEBUG) Logger.error(TAG, "getProcessNameByApplication", th);
        }
        return "";
    }

    /**
     * Strips everything up to the first colon: package "com.a" with process "com.a:push" gives
     * "push". The main process gives "", a name without a colon is returned whole, and a colon at
     * index 0 is kept.
     */
    public String getProcessSuffix() {
        String packageName = getPackageName();
        String processName = getProcessName();
        if (packageName.equals(processName)) {
            return "";
        }
        int indexOf = processName.indexOf(":");
        if (indexOf > 0) {
            processName = processName.substring(indexOf + 1);
        }
        return processName;
    }

    public String getPackageName() {
        if (TextUtils.isEmpty(packageName)) {
            String packageName = context.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                this.packageName = packageName;
            }
        }
        return packageName;
    }

    public int getPid() {
        // Cached after the first positive Process.myPid(), since a process keeps its pid for its
        // lifetime.
        if (pid <= 0) {
            pid = Process.myPid();
        }
        return pid;
    }

    public String getProcessName() {
        if (TextUtils.isEmpty(processName)) {
            // The lookups run while holding lock, so concurrent first callers resolve one at a
            // time; the emptiness check before it is outside the lock, so a waiting thread still
            // repeats the lookups.
            synchronized (lock) {
                String str = getProcessNameByApplication();
                if (TextUtils.isEmpty(str)) {
                    str = getProcessNameByActivityThread();
                }
                if (TextUtils.isEmpty(str)) {
                    str = getProcessNameByActivityManager(context);
                }
                if (!TextUtils.isEmpty(str)) {
                    processName = str;
                }
            }
        }
        return processName;
    }

    public boolean isMainProcess() {
        return getPackageName().equals(getProcessName());
    }

    /**
     * Base "dns" yields "dns.db" in the main process and "dns-push.db" in process "com.a:push".
     */
    public String getDatabaseName(String str) {
        String processSuffix = getProcessSuffix();
        if (TextUtils.isEmpty(processSuffix)) {
            return str + ".db";
        }
        return str + "-" + processSuffix + ".db";
    }

    private static String getProcessNameByActivityManager(Context context) {
        if (context == null) {
            return "";
        }
        try {
            int myPid = Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                if (runningAppProcesses != null) {
                    String processName = "";
                    Iterator it = runningAppProcesses.iterator();
                    // Takes the first entry whose pid matches this process; with no match the name
                    // stays "" and the method returns "".
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        ActivityManager.RunningAppProcessInfo next = (ActivityManager.RunningAppProcessInfo) it.next();
                        if (next.pid == myPid) {
                            processName = next.processName;
                            break;
                        }
                    }
                    if (!TextUtils.isEmpty(processName)) {
                        return processName;
                    }
                }
            }
        } catch (Throwable th) {
            if (Logger.DEBUG) Logger.error(TAG, "getProcessNameByActivityManager", th);
        }
        return "";
    }
}

/*
 * Gives code in the current process a speed-up API. Each public method stamps the request with
 * this process's uid, pid and the module package name from SuperSdk, then hands it to an abstract
 * do* method that a subclass implements. Every public method first asks SuperSdk whether the ROM
 * and model are supported. If not, it returns a failure value without reaching the subclass: false
 * for booleans, -1 for evaluate, null for removeTaskForApp.
 */
package com.sp.sdk;

import android.os.Bundle;
import android.os.Process;

/************** Speed Up *************************/
public abstract class SpSpeedUpManager {

    /**
     * Passed through to doSpeedUp unchanged; when it is invoked, and with what memory and task
     * values, is decided by the subclass.
     */
    public interface Callback {
        void onSpeedUpFinished(long memory, int[] tasks);
    }

    /**
     * The short form passes special as false, an empty protectTasks array rather than null, and a
     * null callback.
     */
    public boolean speedUp(boolean closeSensor, boolean clearAlarm, boolean decreaseGms,
                           boolean clearTask, boolean force, String[] killpkgs,
                           String reason, Bundle extra) {
        if (!SuperSdk.getInstance().checkRomAndModel()) {
            return false;
        }

        // Process.myUid and myPid describe the running process, so the subclass always gets this
        // process's own identity and never one chosen by the caller.
        return doSpeedUp(Process.myUid(), Process.myPid(), SuperSdk.getInstance().getModulePackageName(),
                closeSensor, clearAlarm, decreaseGms, clearTask, false, new int[0], killpkgs, reason, extra, null);
    }

    public boolean speedUp(boolean closeSensor, boolean clearAlarm, boolean decreaseGms,
                           boolean clearTask, boolean special, int[] protectTasks, String[] killpkgs,
                           String reason, Bundle extra, Callback callback) {
        if (!SuperSdk.getInstance().checkRomAndModel()) {
            return false;
        }

        return doSpeedUp(Process.myUid(), Process.myPid(), SuperSdk.getInstance().getModulePackageName(),
                closeSensor, clearAlarm, decreaseGms, clearTask, special, protectTasks, killpkgs, reason, extra, callback);
    }

    public long evaluate(String reason, Bundle extra) {
        if (!SuperSdk.getInstance().checkRomAndModel()) {
            return -1;
        }

        return doEvaluate(Process.myUid(), Process.myPid(), SuperSdk.getInstance().getModulePackageName(),
                reason, extra);
    }

    public boolean removeTask(int taskId, String reason, int flags) {
        if (!SuperSdk.getInstance().checkRomAndModel()) {
            return false;
        }

        return doRemoveTask(Process.myUid(), Process.myPid(), SuperSdk.getInstance().getModulePackageName(),
                taskId, reason, flags);
    }

    public int[] removeTaskForApp(int appId, String reason) {
        if (!SuperSdk.getInstance().checkRomAndModel()) {
            return null;
        }

        return doRemoveTaskForApp(Process.myUid(), Process.myPid(), SuperSdk.getInstance().getModulePackageName(),
                appId, reason);
    }

    public abstract boolean doSpeedUp(int uid, int pid, String pkg, boolean closeSensor, boolean clearAlarm,
                                      boolean decreaseGms, boolean clearTask, boolean special, int[]
                                              protectTasks, String[] killpkgs, String reason, Bundle extra, Callback callback);

    public abstract boolean doRemoveTask(int uid, int pid, String pkg, int taskId, String reason, int flags);

    public abstract long doEvaluate(int uid, int pid, String pkg, String reason, Bundle extra);

    /**
     * The parameter names differ from the other do* methods, but the first three still receive
     * uid, pid and module package name in the same order.
     */
    public abstract int[] doRemoveTaskForApp(int callerUid, int callerPid, String modulePkgName, int appId, String reason);
}

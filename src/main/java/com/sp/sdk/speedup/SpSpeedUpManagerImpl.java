/*
 * Client side of the speed-up API, which forwards evaluate, speed-up and task-removal requests to
 * the system service. Each method first gets the service binder, returns a neutral value (0, false
 * or an empty array) when it is missing, and logs and returns the same value when the call throws.
 * doSpeedUp packs its arguments into a SpeedUpRequestRecord and, when a callback is given, wraps
 * it in CallbackWrapper so the service can report completion back over Binder.
 */
package com.sp.sdk.speedup;

import android.os.Bundle;

import com.sp.sdk.SpCallerRecord;
import com.sp.sdk.SpServiceBinderMgr;
import com.sp.sdk.SpSpeedUpManager;
import com.sp.sdk.log.SdkLog;
import com.sp.sdk.observer.SpMiscObserverStub;

public class SpSpeedUpManagerImpl extends SpSpeedUpManager {

    public SpSpeedUpManagerImpl() {}

    @Override
    public long doEvaluate(int uid, int pid, String pkg, String action, Bundle extras) {
        ISpSpeedUpManager service = SpServiceBinderMgr.getInstance().getSpeedUpManager();
        if (null == service) {
            SdkLog.e("Cannot not get Super Process Service");
            return 0;
        }

        try {
            // The service's long result is returned as is. 0 also means unavailable or failed.
            return service.evaluate(new SpCallerRecord(uid, pid, pkg), action, extras);
        } catch (Exception e) {
            SdkLog.e("evaluate failed!", e);
        }

        return 0;
    }

    @Override
    public boolean doSpeedUp(int uid, int pid, String pkg, boolean force,
                                boolean obliterate, boolean foregroundApp,
                                boolean perceptibleApp, boolean includePkg,
                                int[] includeUserId, String[] includePkgNames,
                                String reason, Bundle extras, Callback callback) {

        ISpSpeedUpManager service = SpServiceBinderMgr.getInstance().getSpeedUpManager();
        if (null == service) {
            SdkLog.e("Cannot not get Super Process Service");
            return false;
        }

        try {
            // Without a callback the record carries a null observer, and no completion is
            // reported.
            CallbackWrapper spMiscObserverAdapter = null;
            if (callback != null) {
                spMiscObserverAdapter = new CallbackWrapper(callback);
            }

            // Arguments map by position onto the record's constructor: force to needRemoveTask,
            // obliterate to includeLockedTasks, foregroundApp to includeVisibleApps,
            // perceptibleApp to includePerceptibleApps, includePkg to showResult, includeUserId to
            // excludedUserId and includePkgNames to excludedPkgNames.
            service.speedUp(new SpeedUpRequestRecord(uid, pid, pkg,
                    force, obliterate, foregroundApp, perceptibleApp,
                    includePkg, includeUserId, includePkgNames,
                    reason, extras, spMiscObserverAdapter));
            // true only means the request was handed to the service without an exception. The
            // outcome arrives later through the callback.
            return true;
        } catch (Exception e) {
            SdkLog.e("speedUp failed!", e);
        }

        return false;
    }

    @Override
    public boolean doRemoveTask(int uid, int pid, String pkg, int taskId, String reason, int flags) {
        ISpSpeedUpManager service = SpServiceBinderMgr.getInstance().getSpeedUpManager();
        if (null == service) {
            SdkLog.e("Cannot not get Super Process Service");
            return false;
        }

        try {
            return service.removeTask(new SpCallerRecord(uid, pid, pkg), taskId, reason, flags);
        } catch (Exception e) {
            SdkLog.e("removeTask failed!", e);
        }

        return false;
    }

    @Override
    public int[] doRemoveTaskForApp(int uid, int pid, String pkg, int packageUid, String reason) {
        ISpSpeedUpManager service = SpServiceBinderMgr.getInstance().getSpeedUpManager();
        if (null == service) {
            SdkLog.e("Cannot not get Super Process Service");
            // An empty array, never null, is returned for both an unavailable service and a failed
            // call.
            return new int[0];
        }

        try {
            return service.removeTaskForApp(new SpCallerRecord(uid, pid, pkg), packageUid, reason);
        } catch (Exception e) {
            SdkLog.e("removeTaskForApp failed!", e);
        }

        return new int[0];
    }

    /**
     * Binder observer that turns the service's generic misc callback into the typed Callback.
     */
    public class CallbackWrapper extends SpMiscObserverStub {
        Callback base;
        private CallbackWrapper(Callback base) {
            this.base = base;
        }

        @Override
        public void onMiscCallBack(String action, Bundle extras) {
            // Only the "speed_up" action is forwarded; any other action is silently ignored.
            if ("speed_up".equals(action)) {
                // Reads the reclaimed amount under "reclaimed" and the removed task ids under
                // "remove_task_list" from the extras Bundle.
                base.onSpeedUpFinished(extras.getLong("reclaimed"), extras.getIntArray("remove_task_list"));
            }
        }
    }
}

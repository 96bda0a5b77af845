/*
 * Client-side implementation of the perf-data queries. Each call fetches the service proxy from
 * SpServiceBinderMgr at call time, wraps the caller's pid, uid and package into an SpCallerRecord,
 * and forwards the request. It returns -1 when the proxy is unavailable or the call throws, so
 * callers cannot tell those two cases apart.
 */
package com.sp.sdk.perfdata;

import com.sp.sdk.SpCallerRecord;
import com.sp.sdk.SpPerfDataManager;
import com.sp.sdk.SpServiceBinderMgr;
import com.sp.sdk.log.SdkLog;

import java.util.List;

public class SpPerfDataManagerImpl extends SpPerfDataManager {

    @Override
    public long doAcquireAvailableMemory(int callerPid, int callerUid, String callerPkgName) {
        // The proxy is looked up on every call instead of being cached, so a proxy that becomes
        // available later is picked up by the next call.
        ISpPerfDataManager spPerfDataManager = SpServiceBinderMgr.getInstance().getPerfDataManager();
        if (spPerfDataManager == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return -1;
        }

        try {
            return spPerfDataManager.acquireAvailableMemory(new SpCallerRecord(callerPid, callerUid, callerPkgName));
        } catch (Exception e) {
            SdkLog.e("doAcquireAvailableMemory failed!", e);
        }
        // Reached only when the remote call threw; -1 is the same sentinel as the
        // unavailable-proxy case.
        return -1;
    }

    @Override
    public long doAcquireCameraMemoryUsage(int callerPid, int callerUid, String callerPkgName, List<String> cameraPkgNames) {
        ISpPerfDataManager spPerfDataManager = SpServiceBinderMgr.getInstance().getPerfDataManager();
        if (spPerfDataManager == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return -1;
        }

        try {
            // cameraPkgNames is passed through unchanged; this method does not check it for null
            // or empty.
            return spPerfDataManager.acquireCameraMemoryUsage(new SpCallerRecord(callerPid, callerUid, callerPkgName), cameraPkgNames);
        } catch (Exception e) {
            SdkLog.e("doAcquireCameraMemoryUsage failed!", e);
        }
        return -1;
    }
}

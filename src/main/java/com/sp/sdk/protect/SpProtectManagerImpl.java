/*
 * Sends protect-list add and remove requests to the protection service from SpServiceBinderMgr,
 * wrapping the caller's pid, uid and package name in an SpCallerRecord for each call. Every method
 * returns false without calling anything when no service is available. It also returns false when
 * building the record or the service call throws, and the exception is only logged. Only after the
 * service reports success is the same change applied to SpObserverReRegisterMgr, so its copy
 * follows what the service accepted.
 */
package com.sp.sdk.protect;

import com.sp.sdk.SpCallerRecord;
import com.sp.sdk.SpObserverReRegisterMgr;
import com.sp.sdk.SpProtectManager;
import com.sp.sdk.SpServiceBinderMgr;
import com.sp.sdk.log.SdkLog;

import java.util.List;

/**
 * The implementation of {@link SpProtectManager}.
 */
public class SpProtectManagerImpl extends SpProtectManager {

    @Override
    public boolean doAddProtectList(boolean skipReRegisterObserver, int pid, int uid, String packageName,
      List<SpProtectRecord> list) {
        ISpProtectManager service = SpServiceBinderMgr.getInstance().getProtectManager();
        if (service == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return false;
        }
        // Starting at false means a thrown exception, caught below, leaves false as the return
        // value.
        boolean result = false;
        try {
            SpCallerRecord callerRecord = new SpCallerRecord(pid, uid, packageName);
            result = service.addProtectList(callerRecord, list);
            // When skipReRegisterObserver is true, the list still reaches the service but is not
            // recorded in SpObserverReRegisterMgr.
            if (!skipReRegisterObserver && result) {
                SpObserverReRegisterMgr.getInstance().addProtectList(list);
            }
        } catch (Exception e) {
            SdkLog.e("registerProcessObserver failed!", e);
        }
        return result;
    }

    @Override
    public boolean doRemoveAllProtect(int pid, int uid, String packageName) {
        ISpProtectManager service = SpServiceBinderMgr.getInstance().getProtectManager();
        if (service == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return false;
        }
        boolean result = false;
        try {
            SpCallerRecord callerRecord = new SpCallerRecord(pid, uid, packageName);
            result = service.removeAllProtect(callerRecord);
            // The local copy is cleared only after the service confirms removal; on failure it
            // keeps its entries.
            if (result) {
                SpObserverReRegisterMgr.getInstance().removeAllProtectList();
            }
        } catch (Exception e) {
            SdkLog.e("registerProcessObserver failed!", e);
        }
        return result;
    }

    @Override
    public boolean doRemoveProtectList(int pid, int uid, String packageName, List<SpProtectRecord> list) {
        ISpProtectManager service = SpServiceBinderMgr.getInstance().getProtectManager();
        if (service == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return false;
        }
        boolean result = false;
        try {
            SpCallerRecord callerRecord = new SpCallerRecord(pid, uid, packageName);
            result = service.removeProtectList(callerRecord, list);
            // Removal from SpObserverReRegisterMgr uses the same list object that was sent to the
            // service.
            if (result) {
                SpObserverReRegisterMgr.getInstance().removeProtectList(list);
            }
        } catch (Exception e) {
            SdkLog.e("registerProcessObserver failed!", e);
        }
        return result;
    }

}

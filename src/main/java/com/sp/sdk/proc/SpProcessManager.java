/*
 * Singleton client facade for the process service. Every query fetches the ISpProcessManager proxy
 * from SpServiceBinderMgr at call time and forwards the call. A missing proxy is logged and
 * answered with null or false, as is any exception. Convenience overloads fix bRealtime to false,
 * and the uid-filtered lookups narrow the returned list locally. Successful first-time
 * process-observer registrations are recorded in SpObserverReRegisterMgr and dropped from it on
 * successful unregistration. Native-process observers are never recorded there.
 */
package com.sp.sdk.proc;

import com.sp.sdk.SpObserverReRegisterMgr;
import com.sp.sdk.SpServiceBinderMgr;
import com.sp.sdk.SuperSdk;
import com.sp.sdk.log.SdkLog;
import com.sp.sdk.observer.ISpNativeProcessObserver;
import com.sp.sdk.observer.ISpProcessObserver;

import java.util.List;

/**
 * 系统管理信息
 */
public class SpProcessManager implements ISpProcessManager {
    /**
     * The holder class is initialized only on first access to INSTANCE, so the singleton is
     * created lazily. The JVM's class-initialization guarantees make that creation thread-safe.
     */
    public static class Instance {
        private static final SpProcessManager INSTANCE = new SpProcessManager();

        private Instance() {}
    }

    public static SpProcessManager getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * The private constructor keeps getInstance the only source of the manager.
     */
    private SpProcessManager() {

    }

    /**
     * This and the following single-argument overloads always pass bRealtime = false.
     */
    public List<SpPackageRecord> getAllPackageRecord() {
        return getAllPackageRecord(false);
    }

    public List<SpProcessRecord> getAllProcessRecord() {
        return getAllProcessRecord(false);
    }

    public List<SpPackageRecord> getPackageRecord(String pkgName) {
        return getPackageRecord(pkgName, false);
    }

    /**
     * Fetches all records for pkgName, then returns the first one whose uid matches. It returns
     * null when the service call yields null or no entry matches.
     */
    public SpPackageRecord getPackageRecord(String pkgName, int uid) {
        List<SpPackageRecord> list = getPackageRecord(pkgName, false);
        if (null != list) {
            for (SpPackageRecord item : list) {
                if (item.uid == uid) {
                    return item;
                }
            }
        }
        return null;
    }

    public List<SpPackageRecord> getPackageRecordByUid(int uid) {
        return getPackageRecordByUid(uid, false);
    }

    public List<SpProcessRecord> getForegroundProcessRecord() {
        return getForegroundProcessRecord(false);
    }

    public SpProcessRecord getProcessRecord(int pid) {
        return getProcessRecord(pid, false);
    }

    public List<SpProcessRecord> getProcessRecordByName(String processName) {
        return getProcessRecordByName(processName, false);
    }

    /**
     * Same local filtering as the package lookup: the first process record with the given uid
     * wins, otherwise null.
     */
    public SpProcessRecord getProcessRecordByName(String processName, int uid) {
        List<SpProcessRecord> list = getProcessRecordByName(processName, false);
        if (null != list) {
            for (SpProcessRecord item : list) {
                if (item.uid == uid) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Forwards to the shared registration path with the re-register flag set. A successful call
     * here is not recorded again in SpObserverReRegisterMgr.
     */
    public boolean reRegisterProcessObserver(String processName, ISpProcessObserver processObserver, List<String> pkgNames)
    {
        return doRegisterProcessObserver(true, processName, processObserver, pkgNames);
    }

    /**
     * Registers under SuperSdk's module package name as the process name, rather than a
     * caller-supplied one.
     */
    public boolean registerProcessObserver( ISpProcessObserver processObserver, List<String> pkgNames) {
        return doRegisterProcessObserver(false, SuperSdk.getInstance().getModulePackageName(), processObserver, pkgNames);
    }

    /**
     * Shared registration path. It returns false if the proxy is missing, the service refuses, or
     * the call throws.
     */
    private boolean doRegisterProcessObserver(boolean bReRegister, String processName, ISpProcessObserver processObserver, List<String> pkgNames) {
        ISpProcessManager spProcessManager = SpServiceBinderMgr.getInstance().getProcessManager();
        if (spProcessManager == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return false;
        }

        // Starting at false means an exception thrown before the assignment yields false.
        boolean result = false;
        try {
            result = spProcessManager.registerProcessObserver(processName, processObserver, pkgNames);
            // Only a successful, non-re-register call is recorded. A failed registration leaves
            // nothing behind, and the re-register path does not duplicate an existing entry.
            if(!bReRegister && result) {
                // If this call throws after the service accepted, the service keeps the observer
                // but the method still returns true, because result was already assigned.
                SpObserverReRegisterMgr.getInstance().register(processName, processObserver, pkgNames);
            }
        } catch (Exception e) {
            SdkLog.e("registerProcessObserver failed!", e);
        }
        return result;
    }

    /**
     * Pattern shared by all remaining queries: null on a missing proxy, the service's answer on
     * success, and null after logging on any exception. Callers therefore cannot distinguish
     * failure from an empty or null answer.
     */
    @Override
    public List<SpPackageRecord> getAllPackageRecord(boolean bRealtime) {
        ISpProcessManager spProcessManager = SpServiceBinderMgr.getInstance().getProcessManager();
        if (spProcessManager == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return null;
        }

        try {
            return spProcessManager.getAllPackageRecord(bRealtime);
        } catch (Exception e) {
            SdkLog.e("getAllPackageRecord failed!", e);
        }
        return null;
    }

    @Override
    public List<SpProcessRecord> getAllProcessRecord(boolean bRealtime) {
        ISpProcessManager spProcessManager = SpServiceBinderMgr.getInstance().getProcessManager();
        if (spProcessManager == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return null;
        }

        try {
            return spProcessManager.getAllProcessRecord(bRealtime);
        } catch (Exception e) {
            SdkLog.e("getAllProcessRecord failed!", e);
        }
        return null;
    }

    @Override
    public List<SpPackageRecord> getPackageRecord(String pkgName, boolean bRealtime) {
        ISpProcessManager spProcessManager = SpServiceBinderMgr.getInstance().getProcessManager();
        if (spProcessManager == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return null;
        }

        try {
            return spProcessManager.getPackageRecord(pkgName, bRealtime);
        } catch (Exception e) {
            SdkLog.e("getAllProcessRecord failed!", e);
        }
        return null;
    }

    @Override
    public List<SpPackageRecord> getPackageRecordByUid(int uid, boolean bRealtime) {
        ISpProcessManager spProcessManager = SpServiceBinderMgr.getInstance().getProcessManager();
        if (spProcessManager == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return null;
        }

        try {
            return spProcessManager.getPackageRecordByUid(uid, bRealtime);
        } catch (Exception e) {
            SdkLog.e("getPackageRecordByUid failed!", e);
        }
        return null;
    }

    @Override
    public List<SpProcessRecord> getForegroundProcessRecord(boolean bRealtime) {
        ISpProcessManager spProcessManager = SpServiceBinderMgr.getInstance().getProcessManager();
        if (spProcessManager == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return null;
        }

        try {
            return spProcessManager.getForegroundProcessRecord(bRealtime);
        } catch (Exception e) {
            SdkLog.e("getForegroundProcessRecord failed!", e);
        }
        return null;
    }

    @Override
    public SpProcessRecord getProcessRecord(int pid, boolean bRealtime) {
        ISpProcessManager spProcessManager = SpServiceBinderMgr.getInstance().getProcessManager();
        if (spProcessManager == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return null;
        }

        try {
            return spProcessManager.getProcessRecord(pid, bRealtime);
        } catch (Exception e) {
            SdkLog.e("getProcessRecord failed!", e);
        }
        return null;
    }

    @Override
    public List<SpProcessRecord> getProcessRecordByName(String processName, boolean bRealtime) {
        ISpProcessManager spProcessManager = SpServiceBinderMgr.getInstance().getProcessManager();
        if (spProcessManager == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return null;
        }

        try {
            return spProcessManager.getProcessRecordByName(processName, bRealtime);
        } catch (Exception e) {
            SdkLog.e("getProcessRecordByName failed!", e);
        }
        return null;
    }

    @Override
    public boolean registerProcessObserver (String processName, ISpProcessObserver processObserver, List<String> pkgNames){
        return doRegisterProcessObserver(false, processName, processObserver, pkgNames);
    }

    /**
     * Returns false when the proxy is missing or the call throws, as well as when the service
     * declines.
     */
    @Override
    public boolean unregisterProcessObserver(ISpProcessObserver processObserver) {
        ISpProcessManager spProcessManager = SpServiceBinderMgr.getInstance().getProcessManager();
        if (spProcessManager == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return false;
        }

        boolean result = false;
        try {
            result = spProcessManager.unregisterProcessObserver(processObserver);
            // The observer is dropped from SpObserverReRegisterMgr only when the service confirms
            // removal. On failure the recorded entry remains.
            if(result) {
                SpObserverReRegisterMgr.getInstance().unregister(processObserver);
            }
        } catch (Exception e) {
            SdkLog.e("unregisterProcessObserver failed!", e);
        }
        return result;
    }

    /**
     * Unlike process observers, native-process observers are never recorded in
     * SpObserverReRegisterMgr, so nothing here re-registers them.
     */
    @Override
    public boolean registerNativeProcessObserver(String processName,ISpNativeProcessObserver nativeProcessObserver){
        ISpProcessManager spProcessManager = SpServiceBinderMgr.getInstance().getProcessManager();
        if (spProcessManager == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return false;
        }

        boolean result = false;
        try {
            result = spProcessManager.registerNativeProcessObserver(processName, nativeProcessObserver);
        } catch (Exception e) {
            SdkLog.e("registerNativeProcessObserver failed!", e);
        }
        return result;
    }

    @Override
    public boolean unregisterNativeProcessObserver( ISpNativeProcessObserver  nativeProcessObserver){
        ISpProcessManager spProcessManager = SpServiceBinderMgr.getInstance().getProcessManager();
        if (spProcessManager == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return false;
        }

        boolean result = false;
        try {
            result = spProcessManager.unregisterNativeProcessObserver(nativeProcessObserver);
        } catch (Exception e) {
            SdkLog.e("unregisterNativeProcessObserver failed!", e);
        }
        return result;
    }

    @Override
    public List<SpNativeProcessRecord> getAllNativeProcessRecords(boolean bRealtime) {
        ISpProcessManager spProcessManager = SpServiceBinderMgr.getInstance().getProcessManager();
        if (spProcessManager == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return null;
        }

        try {
            return spProcessManager.getAllNativeProcessRecords(bRealtime);
        } catch (Exception e) {
            SdkLog.e("getAllNativeProcessRecords failed!", e);
        }
        return null;
    }

    @Override
    public SpNativeProcessRecord getNativeProcessRecordByPid(int pid){
        ISpProcessManager spProcessManager = SpServiceBinderMgr.getInstance().getProcessManager();
        if (spProcessManager == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return null;
        }

        try {
            return spProcessManager.getNativeProcessRecordByPid(pid);
        } catch (Exception e) {
            SdkLog.e("getNativeProcessRecordByPid failed!", e);
        }
        return null;
    }

    @Override
    public List<SpNativeProcessRecord> getNativeProcessRecordByName(String processName){
        ISpProcessManager spProcessManager = SpServiceBinderMgr.getInstance().getProcessManager();
        if (spProcessManager == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return null;
        }

        try {
            return spProcessManager.getNativeProcessRecordByName(processName);
        } catch (Exception e) {
            SdkLog.e("getNativeProcessRecordByName failed!", e);
        }
        return null;
    }

    @Override
    public SpRecentTask getRecentTask(){
        ISpProcessManager spProcessManager = SpServiceBinderMgr.getInstance().getProcessManager();
        if (spProcessManager == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return null;
        }

        try {
            return spProcessManager.getRecentTask();
        } catch (Exception e) {
            SdkLog.e("getRecentTask failed!", e);
        }
        return null;
    }
}

package com.sp.sdk.proc;

import com.sp.sdk.IISpServiceManager;
import com.sp.sdk.observer.ISpNativeProcessObserver;
import com.sp.sdk.observer.ISpProcessObserver;
import java.util.List;

/**
 * The process part of the super-power service (codes 2001..2015): process and package records,
 * native processes, recent tasks and the process observers.
 */
public interface ISpProcessManager extends IISpServiceManager {

    /**
     * unregisterProcessObserver takes only the observer, so keep the same object passed here to
     * unregister it.
     */
    boolean registerProcessObserver(String name, ISpProcessObserver observer, List<String> pkgNames);

    boolean unregisterProcessObserver(ISpProcessObserver observer);

    /**
     * Every record query except the two single native lookups carries an isUnsafe flag.
     */
    SpProcessRecord getProcessRecord(int pid, boolean isUnsafe);

    List<SpProcessRecord> getProcessRecordByName(String processName, boolean isUnsafe);

    List<SpProcessRecord> getForegroundProcessRecord(boolean isUnsafe);

    List<SpProcessRecord> getAllProcessRecord(boolean isUnsafe);

    List<SpPackageRecord> getPackageRecord(String isolatedTag, boolean isUnsafe);

    List<SpPackageRecord> getPackageRecordByUid(int uid, boolean isUnsafe);

    List<SpPackageRecord> getAllPackageRecord(boolean isUnsafe);

    boolean registerNativeProcessObserver(String name, ISpNativeProcessObserver observer);

    boolean unregisterNativeProcessObserver(ISpNativeProcessObserver observer);

    SpRecentTask getRecentTask();

    List<SpNativeProcessRecord> getNativeProcessRecordByName(String processName);

    SpNativeProcessRecord getNativeProcessRecordByPid(int pid);

    List<SpNativeProcessRecord> getAllNativeProcessRecords(boolean isUnsafe);
}

/*
 * Declares the remote perf-data service contract: the two memory queries, each tagged with the
 * caller's identity, plus the transaction codes 9001 and 9002 that identify them.
 */
package com.sp.sdk.perfdata;

import com.sp.sdk.IISpServiceManager;
import com.sp.sdk.SpCallerRecord;

import java.util.List;

public interface ISpPerfDataManager extends IISpServiceManager {
    public static final int TRANSACTION_acquireCameraMemoryUsage = 9001;
    public static final int TRANSACTION_acquireAvailableMemory = 9002;

    long acquireCameraMemoryUsage(SpCallerRecord callerRecord, List<String> pkgNames);
    long acquireAvailableMemory(SpCallerRecord callerRecord);
}

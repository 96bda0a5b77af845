package com.vivo.vcodetransfer;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.Keep;

import com.vivo.vcodetransfer.ashmemholder.ASharedMemoryHolderCompat;

import java.util.Map;

/**
 * Binder interface of the system's "vcode" service, which takes events from other processes.
 * The service side is EventTransferNative, the caller side EventTransferProxy; the transaction
 * codes are the TRANSACTION_ constants.
 */
@Keep
public interface IEventTransfer extends IInterface {
    /**
     * Every call writes this as its interface token, so both processes must use the same string.
     */
    String DESCRIPTOR = "com.vivo.vcodetransfer.IEventTransfer";

    /**
     * The codes are the wire contract with the service: renumbering or reusing one sends a call to
     * the wrong method. traceActivityState uses 101, apart from the event codes 1 to 7.
     */
    int TRANSACTION_singleEvent = 1;
    int TRANSACTION_traceEvent = 2;
    int TRANSACTION_dataEvent = 3;
    int TRANSACTION_simpleEvent = 4;
    int TRANSACTION_dispatchEvent = 5;
    int TRANSACTION_dataEventAShMem = 6;
    int TRANSACTION_getASharedMemoryHolderCompat = 7;
    int TRANSACTION_traceActivityState = 101;

    void singleEvent(String moduleId, String eventId, long startTime, long duration, Map params)
            throws RemoteException;

    void traceEvent(String moduleId, String eventId, Map pierceParams, Map params)
            throws RemoteException;

    /**
     * A file event whose data goes inline in the transaction.
     */
    void dataEvent(String moduleId, String eventId, String paramName, byte[] data, int dataSize)
            throws RemoteException;

    void simpleEvent(String moduleId, String eventId, String param) throws RemoteException;

    void dispatchEvent(String path, String descriptor, Map params) throws RemoteException;

    /**
     * A file event too large for a transaction; the data goes through shared memory.
     */
    void dataEventAShMem(String moduleId, String eventId, String paramName, byte[] data,
            int dataSize) throws RemoteException;

    /**
     * @return the shared memory in which the service publishes its status map
     */
    ASharedMemoryHolderCompat getASharedMemoryHolderCompat() throws RemoteException;

    /**
     * activityInfo may be null; the proxy sends it as a zero int.
     */
    void traceActivityState(Bundle activityInfo) throws RemoteException;
}

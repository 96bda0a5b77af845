package com.vivo.vcodetransfer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.Keep;

import com.vivo.aiarch.easyipc.ashmem.ASharedMemoryCompat;
import com.vivo.vcodetransfer.ashmemholder.ASharedMemoryHolderCompat;

import java.util.Map;

/**
 * Caller side of IEventTransfer: writes each call in the order EventTransferNative reads it.
 * Events are one-way, so a slow or busy service never blocks the caller; only the shared-memory
 * query waits for its reply.
 */
@Keep
public class EventTransferProxy implements IEventTransfer {
    private final IBinder mRemote;

    public EventTransferProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    public String getInterfaceDescriptor() {
        return DESCRIPTOR;
    }

    /**
     * FLAG_ONEWAY takes no reply, so null is passed. The parcel is recycled even when transact
     * throws.
     */
    private void sendOneway(int code, Parcel data) throws RemoteException {
        try {
            mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void singleEvent(String moduleId, String eventId, long startTime, long duration,
            Map params) throws RemoteException {
        Parcel data = Parcel.obtain();
        // The interface token always comes first. Every later write must match the order in which
        // EventTransferNative reads.
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(moduleId);
        data.writeString(eventId);
        data.writeLong(startTime);
        data.writeLong(duration);
        // writeMap goes through Parcel's generic value writing, so a key or value of a type Parcel
        // cannot write makes it throw a RuntimeException.
        data.writeMap(params);
        sendOneway(TRANSACTION_singleEvent, data);
    }

    @Override
    public void traceEvent(String moduleId, String eventId, Map pierceParams, Map params)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(moduleId);
        data.writeString(eventId);
        data.writeMap(pierceParams);
        data.writeMap(params);
        sendOneway(TRANSACTION_traceEvent, data);
    }

    @Override
    public void dataEvent(String moduleId, String eventId, String paramName, byte[] bytes,
            int dataSize) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(moduleId);
        data.writeString(eventId);
        data.writeString(paramName);
        // the size goes before the array
        data.writeInt(dataSize);
        // writeByteArray writes its own length before the bytes, or -1 for null. dataSize travels
        // separately and is never checked against it.
        data.writeByteArray(bytes);
        sendOneway(TRANSACTION_dataEvent, data);
    }

    @Override
    public void simpleEvent(String moduleId, String eventId, String param) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(moduleId);
        data.writeString(eventId);
        data.writeString(param);
        sendOneway(TRANSACTION_simpleEvent, data);
    }

    @Override
    public void dispatchEvent(String path, String descriptor, Map params) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(path);
        data.writeString(descriptor);
        data.writeMap(params);
        sendOneway(TRANSACTION_dispatchEvent, data);
    }

    @Override
    public void dataEventAShMem(String moduleId, String eventId, String paramName, byte[] bytes,
            int dataSize) throws RemoteException {
        Parcel data = Parcel.obtain();
        ASharedMemoryCompat memory = new ASharedMemoryCompat();
        memory.setData(bytes);
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(moduleId);
            data.writeString(eventId);
            data.writeString(paramName);
            // the service takes the size from the shared memory's data
            memory.writeToParcel(data, 0);
            // This calls transact directly, not sendOneway, because the shared memory has to be
            // released in the same finally as the parcel.
            mRemote.transact(TRANSACTION_dataEventAShMem, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
            // Runs on every path, including a failed send; the memory is released only after
            // transact has returned or thrown.
            memory.release();
        }
    }

    @Override
    public ASharedMemoryHolderCompat getASharedMemoryHolderCompat() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_getASharedMemoryHolderCompat, data, reply, 0);
            // A failure the service wrote into the reply is rethrown here, before any result is
            // read.
            reply.readException();
            // A leading 0 means the service returned no holder.
            if (reply.readInt() != 0) {
                return ASharedMemoryHolderCompat.CREATOR.createFromParcel(reply);
            }
            return null;
        } finally {
            // Both parcels are recycled on every path, after the holder has been built from the
            // reply.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void traceActivityState(Bundle activityInfo) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        // a zero int stands for a null Bundle
        if (activityInfo != null) {
            // A 1 marks that a Bundle follows, matching the zero used for null.
            data.writeInt(1);
            activityInfo.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        sendOneway(TRANSACTION_traceActivityState, data);
    }
}

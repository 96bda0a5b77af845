/*
 * Receiving side of the event Binder interface: subclasses supply the IEventTransfer methods, and
 * onTransact turns each incoming transaction code into a call on them. The constructor registers
 * this object under the interface descriptor, so asInterface can hand a same-process caller the
 * object itself and wrap remote binders in EventTransferProxy. Arguments are read in exactly the
 * order the sending side writes them, so both sides must change together.
 */
package com.vivo.vcodetransfer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.Keep;

import com.vivo.aiarch.easyipc.ashmem.ASharedMemoryCompat;
import com.vivo.vcodetransfer.ashmemholder.ASharedMemoryHolderCompat;

@Keep
public abstract class EventTransferNative extends Binder implements IEventTransfer {
    public EventTransferNative() {
        attachInterface(this, "com.vivo.vcodetransfer.IEventTransfer");
    }

    public static IEventTransfer asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        // queryLocalInterface finds this object only when the binder lives in the calling process;
        // otherwise a proxy marshals each call.
        IInterface iin = obj.queryLocalInterface("com.vivo.vcodetransfer.IEventTransfer");
        if (iin instanceof IEventTransfer) {
            return (IEventTransfer) iin;
        }
        return new EventTransferProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        Bundle activity = null;
        switch (code) {
            case 1:
                // enforceInterface throws SecurityException when the caller wrote a different
                // descriptor, before any argument is read.
                data.enforceInterface("com.vivo.vcodetransfer.IEventTransfer");
                // Map values are resolved with this class's loader, so Parcelable or Serializable
                // entries of app classes can be rebuilt.
                singleEvent(data.readString(), data.readString(), data.readLong(), data.readLong(), data.readHashMap(getClass().getClassLoader()));
                return true;
            case 2:
                data.enforceInterface("com.vivo.vcodetransfer.IEventTransfer");
                traceEvent(data.readString(), data.readString(), data.readHashMap(getClass().getClassLoader()), data.readHashMap(getClass().getClassLoader()));
                return true;
            case 3: {
                data.enforceInterface("com.vivo.vcodetransfer.IEventTransfer");
                String moduleId = data.readString();
                String eventId = data.readString();
                String paramName = data.readString();
                // the size is written before the byte array
                int dataSize = data.readInt();
                dataEvent(moduleId, eventId, paramName, data.createByteArray(), dataSize);
                return true;
            }
            case 4:
                data.enforceInterface("com.vivo.vcodetransfer.IEventTransfer");
                simpleEvent(data.readString(), data.readString(), data.readString());
                return true;
            case 5:
                data.enforceInterface("com.vivo.vcodetransfer.IEventTransfer");
                dispatchEvent(data.readString(), data.readString(), data.readHashMap(getClass().getClassLoader()));
                return true;
            case 6: {
                data.enforceInterface("com.vivo.vcodetransfer.IEventTransfer");
                String moduleId = data.readString();
                String eventId = data.readString();
                String paramName = data.readString();
                // The payload arrives as a shared-memory parcelable and is copied out with
                // getData. Its length stands in for a size field, and is 0 when no data comes
                // back.
                byte[] payload = ASharedMemoryCompat.CREATOR.createFromParcel(data).getData();
                dataEventAShMem(moduleId, eventId, paramName, payload, payload == null ? 0 : payload.length);
                return true;
            }
            case 7: {
                data.enforceInterface("com.vivo.vcodetransfer.IEventTransfer");
                ASharedMemoryHolderCompat holder = getASharedMemoryHolderCompat();
                // writeNoException goes first, then a 1 or 0 flag tells the caller whether a
                // holder parcel follows.
                reply.writeNoException();
                if (holder != null) {
                    reply.writeInt(1);
                    holder.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case 101:
                data.enforceInterface("com.vivo.vcodetransfer.IEventTransfer");
                // A non-zero int marks that a Bundle follows; zero passes a null activity to
                // traceActivityState.
                if (data.readInt() != 0) {
                    activity = Bundle.CREATOR.createFromParcel(data);
                }
                traceActivityState(activity);
                return true;
            // Answers descriptor queries such as getInterfaceDescriptor with the interface name.
            case IBinder.INTERFACE_TRANSACTION /*1598968902*/:
                reply.writeString("com.vivo.vcodetransfer.IEventTransfer");
                return true;
            default:
                // Unknown codes fall back to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}

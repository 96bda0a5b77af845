/*
 * Receiving side of the native process observer interface. onTransact checks the descriptor, then
 * decodes code 1 into onNativeProcessStart and code 2 into onNativeProcessDied. asInterface
 * chooses between the local object and an SpNativeProcessObserverProxy.
 */
package com.sp.sdk.observer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.sp.sdk.log.SdkLog;
import com.sp.sdk.proc.SpNativeProcessRecord;

/**
 * Native Process lifecycle listener, on/after process start,
 *     or on process died.
 */
public abstract class SpNativeProcessObserverStub extends Binder implements ISpNativeProcessObserver {

    public SpNativeProcessObserverStub() {
        attachInterface(this, "com.vivo.common.SpNativeProcessObserver");
    }

    public static ISpNativeProcessObserver asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iface = obj.queryLocalInterface("com.vivo.common.SpNativeProcessObserver");
        // instanceof is false for null. A Binder from another process has no local interface, so
        // it falls through to the proxy.
        if (iface instanceof ISpNativeProcessObserver) {
            SdkLog.i("native process observer local same package");
            return ((ISpNativeProcessObserver) iface);
        }
        SdkLog.i("native process observer remote diff package");
        return new SpNativeProcessObserverProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        SpNativeProcessRecord record;
        // The default branch is listed first but still matches only codes that have no other case,
        // because a switch picks the matching label regardless of the order the labels appear in.
        switch (code) {
            default:
                return super.onTransact(code, data, reply, flags);
            // This code only writes the descriptor into reply and reads nothing from data.
            case 1598968902:
                reply.writeString("com.vivo.common.SpNativeProcessObserver");
                return true;
            case 1:
                data.enforceInterface("com.vivo.common.SpNativeProcessObserver");
                record = data.readTypedObject(SpNativeProcessRecord.CREATOR);
                // A record sent as null is skipped, so onTransact never passes null to either
                // callback.
                if (record != null) {
                    onNativeProcessStart(record);
                }
                return true;
            case 2:
                data.enforceInterface("com.vivo.common.SpNativeProcessObserver");
                record = data.readTypedObject(SpNativeProcessRecord.CREATOR);
                if (record != null) {
                    onNativeProcessDied(record);
                }
                return true;
        }
    }

}

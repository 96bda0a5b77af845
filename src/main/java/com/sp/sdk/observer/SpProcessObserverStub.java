/*
 * Receiving side of the process observer interface. onTransact checks the descriptor and reads the
 * presence flag the proxy wrote. When the flag is nonzero, it builds the record with the matching
 * CREATOR and calls the subclass callback for that code. asInterface returns a same-process object
 * directly and wraps a foreign Binder in SpProcessObserverProxy. A null Binder gives null.
 */
package com.sp.sdk.observer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.sp.sdk.log.SdkLog;
import com.sp.sdk.proc.SpPackageRecord;
import com.sp.sdk.proc.SpProcessRecord;

/**
 * Process lifecycle listener, on/after process start,
 *     or on process died.
 */
public abstract class SpProcessObserverStub extends Binder implements ISpProcessObserver {

    public SpProcessObserverStub() {
        // asInterface depends on this attachment, because its queryLocalInterface call looks up
        // the object under the same descriptor.
        attachInterface(this, "com.vivo.common.SpProcessObserver");
    }

    public static ISpProcessObserver asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iface = obj.queryLocalInterface("com.vivo.common.SpProcessObserver");
        if ((iface != null) && (iface instanceof ISpProcessObserver)) {
            SdkLog.i("observer local same package");
            return ((ISpProcessObserver) iface);
        }
        SdkLog.i("observer remote diff package");
        return new SpProcessObserverProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code != INTERFACE_TRANSACTION) {
            switch (code) {
                case 3: {
                    data.enforceInterface("com.vivo.common.SpProcessObserver");
                    // A zero flag means the proxy sent null. The callback is skipped, but the
                    // transaction still counts as handled.
                    if (data.readInt() != 0) {
                        onForeground(SpProcessRecord.CREATOR.createFromParcel(data));
                    }
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.vivo.common.SpProcessObserver");
                    if (data.readInt() != 0) {
                        onProcessDied(SpProcessRecord.CREATOR.createFromParcel(data));
                    }
                    return true;
                }
                case 1: {
                    data.enforceInterface("com.vivo.common.SpProcessObserver");
                    if (data.readInt() != 0) {
                        onProcessStart(SpProcessRecord.CREATOR.createFromParcel(data));
                    }
                    return true;
                }
                // Code 5 carries an SpPackageRecord rather than an SpProcessRecord, so it has to
                // be built with that class's CREATOR.
                case 5: {
                    data.enforceInterface("com.vivo.common.SpProcessObserver");
                    if (data.readInt() != 0) {
                        onPackageDied(SpPackageRecord.CREATOR.createFromParcel(data));
                    }
                    return true;
                }
                // Any other code is left to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        } else {
            reply.writeString("com.vivo.common.SpProcessObserver");
        }
        return true;
    }
}

/*
 * Receiving side of the activity observer interface, where a subclass implements onActivityStart.
 * onTransact unpacks code 1 parcels field by field, in the order SpActivityObserverProxy writes
 * them, and then calls onActivityStart. asInterface turns a Binder into a usable observer: it
 * returns the local object itself when it lives in this process and wraps the Binder in a proxy
 * otherwise. A null Binder gives null.
 */
package com.sp.sdk.observer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.sp.sdk.log.SdkLog;
import com.sp.sdk.proc.SpProcessRecord;

/**
 * Activity lifecycle listener
 */
public abstract class SpActivityObserverStub extends Binder implements ISpActivityObserver {

    public SpActivityObserverStub() {
        // Registers this object under the descriptor, so that queryLocalInterface on it returns
        // the local instance.
        attachInterface(this, "com.vivo.common.SpActivityObserver");
    }

    public static ISpActivityObserver asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iface = obj.queryLocalInterface("com.vivo.common.SpActivityObserver");
        // A null iface means the Binder belongs to another process, so the code falls through and
        // builds a proxy.
        if ((iface != null) && (iface instanceof ISpActivityObserver)) {
            SdkLog.i("observer local same package");
            return ((ISpActivityObserver) iface);
        }
        SdkLog.i("observer remote diff package");
        return new SpActivityObserverProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Interface-query transactions reply with the descriptor, and code 1 is the activity
        // event. Any other code goes to Binder's default handling.
        if (code != INTERFACE_TRANSACTION) {
            switch (code) {
                case 1: {
                    data.enforceInterface("com.vivo.common.SpActivityObserver");
                    int eventType = data.readInt();
                    SpProcessRecord spProcRec = data.readTypedObject(SpProcessRecord.CREATOR);
                    String pkg = data.readString();
                    String processName = data.readString();
                    int pid = data.readInt();
                    SpProcessRecord hostProcRec = data.readTypedObject(SpProcessRecord.CREATOR);
                    int flags0 = data.readInt();
                    boolean inPip = data.readInt() == 1;
                    onActivityStart(eventType, spProcRec, pkg, processName, pid, hostProcRec, flags0, inPip);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        } else {
            reply.writeString("com.vivo.common.SpActivityObserver");
        }
        return true;
    }

}

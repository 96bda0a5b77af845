/*
 * Receiving-side Binder for system-state observers, which subclasses extend by implementing
 * onNotify. asInterface returns the local object when the binder lives in the same process, and
 * otherwise wraps it in SpSystemStateObserverProxy. onTransact decodes the proxy's Parcel and
 * dispatches it.
 */
package com.sp.sdk.scene.observer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

abstract public class SpSystemStateObserverStub extends Binder implements ISpSystemStateObserver {
    public SpSystemStateObserverStub() {
        this.attachInterface(this, "com.vivo.common.SceneEventObserver");
    }

    /**
     * A null binder yields null. A binder whose local interface under this descriptor is an
     * ISpSystemStateObserver is used directly, with no Parcel round trip.
     */
    public static ISpSystemStateObserver asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iface = obj.queryLocalInterface("com.vivo.common.SceneEventObserver");
        if (iface != null && iface instanceof ISpSystemStateObserver) {
            return (ISpSystemStateObserver) iface;
        }
        return new SpSystemStateObserverProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // Answers descriptor queries with the same string used by attachInterface and the
            // proxy.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.vivo.common.SceneEventObserver");
                return true;
            case FIRST_CALL_TRANSACTION:
                // Throws SecurityException if the Parcel was not written with the matching token.
                data.enforceInterface("com.vivo.common.SceneEventObserver");
                // Reads back the two ints written by the proxy's transactEvent. These hold its
                // major and minor values, which are passed on to onNotify in that order.
                int uid = data.readInt();
                int pid = data.readInt();
                Bundle extra = data.readBundle();

                onNotify(uid, pid, extra);
                return true;
        }
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}

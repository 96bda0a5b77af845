/*
 * Receiving side of the misc observer interface. onTransact checks the descriptor on code 1, reads
 * the key through ParcelUtils and then the Bundle, and passes both to the subclass's
 * onMiscCallBack. asInterface returns the in-process object when the descriptor matches locally
 * and wraps the Binder in SpMiscObserverProxy otherwise. A null Binder gives null.
 */
package com.sp.sdk.observer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.sp.sdk.log.SdkLog;
import com.sp.sdk.util.ParcelUtils;

/**
 * Misc exchanged callback of other listeners
 */
public abstract class SpMiscObserverStub extends Binder implements ISpMiscObserver {

    public SpMiscObserverStub() {
        // Attaching the interface lets asInterface find this object locally instead of wrapping it
        // in a proxy.
        attachInterface(this, "com.vivo.common.SpMiscObserver");
    }

    public static ISpMiscObserver asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iface = obj.queryLocalInterface("com.vivo.common.SpMiscObserver");
        if ((iface != null) && (iface instanceof ISpMiscObserver)) {
            SdkLog.i("observer local same package");
            return ((ISpMiscObserver) iface);
        }
        SdkLog.i("observer remote diff package");
        return new SpMiscObserverProxy(obj);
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
                case 1: {
                    data.enforceInterface("com.vivo.common.SpMiscObserver");
                    String key = ParcelUtils.readString(data);
                    // The Bundle is read after the key, matching the proxy's write order. Swapping
                    // the order on either side breaks decoding.
                    Bundle resultData = data.readBundle();
                    onMiscCallBack(key, resultData);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        } else {
            reply.writeString("com.vivo.common.SpMiscObserver");
        }
        return true;
    }
}

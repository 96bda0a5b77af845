/*
 * Client side of the misc observer interface. onMiscCallBack sends a key and a Bundle as a one-way
 * code 1 transaction, which SpMiscObserverStub decodes in the same order.
 */
package com.sp.sdk.observer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.sp.sdk.log.SdkLog;
import com.sp.sdk.util.ParcelUtils;

public class SpMiscObserverProxy implements ISpMiscObserver {

    private IBinder mRemote;

    public SpMiscObserverProxy(IBinder binder) {
        this.mRemote = binder;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    @Override
    public void onMiscCallBack(String key, Bundle resultData) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.vivo.common.SpMiscObserver");
            // The key is written through ParcelUtils instead of Parcel.writeString. The stub must
            // therefore read it with ParcelUtils.readString to stay in step.
            ParcelUtils.writeString(data, key);
            data.writeBundle(resultData);
            mRemote.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            SdkLog.e("onMiscCallBack proxy failed", e);
        } finally {
            data.recycle();
        }
    }
}

/*
 * Client side of the native process observer interface. Start and death events both go through
 * transactEvent, which writes the token and the record and sends a one-way transaction. The code
 * is 1 for start and 2 for death, matching SpNativeProcessObserverStub.
 */
package com.sp.sdk.observer;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.sp.sdk.log.SdkLog;
import com.sp.sdk.proc.SpNativeProcessRecord;

public class SpNativeProcessObserverProxy implements ISpNativeProcessObserver {

    private final IBinder mRemote;

    public SpNativeProcessObserverProxy(IBinder remote) {
        mRemote = remote;
    }

    private void transactEvent(Parcelable data, int code) {
        Parcel tmp = Parcel.obtain();
        try {
            tmp.writeInterfaceToken("com.vivo.common.SpNativeProcessObserver");
            // writeTypedObject writes a null marker for a null record, and the stub then drops
            // that event without calling back.
            tmp.writeTypedObject(data, 1);
            mRemote.transact(code, tmp, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            SdkLog.e("transactEvent proxy failed", e);
        } finally {
            tmp.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    @Override
    public void onNativeProcessStart(SpNativeProcessRecord record) {
        transactEvent(record, 1);
    }

    @Override
    public void onNativeProcessDied(SpNativeProcessRecord record) {
        transactEvent(record, 2);
    }
}

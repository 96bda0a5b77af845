/*
 * Client side of the process observer interface. Each callback calls onProcessEvent with its own
 * transaction code: 1 for start, 2 for died, 3 for foreground, 4 for visible and 5 for package
 * died. onProcessEvent writes the token, a presence flag and the record, then sends a one-way
 * transaction.
 */
package com.sp.sdk.observer;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.sp.sdk.log.SdkLog;
import com.sp.sdk.proc.SpPackageRecord;
import com.sp.sdk.proc.SpProcessRecord;

public class SpProcessObserverProxy implements ISpProcessObserver {

    private IBinder mRemote;

    public SpProcessObserverProxy(IBinder binder) {
        this.mRemote = binder;
    }

    private void onProcessEvent(Parcelable parcelable, int type) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.vivo.common.SpProcessObserver");
            // The presence flag is written by hand: 1 followed by the record's fields, or 0 alone
            // for null. The stub reads this flag with readInt before it builds the record.
            if (parcelable != null) {
                data.writeInt(1);
                parcelable.writeToParcel(data, 1);
            } else {
                data.writeInt(0);
            }
            // A RemoteException is logged and swallowed, so callers never see a delivery failure.
            mRemote.transact(type, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            SdkLog.e("onProcessEvent proxy failed", e);
        } finally {
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    @Override
    public void onForeground(SpProcessRecord procInfo) {
        onProcessEvent(procInfo, 3);
    }

    @Override
    public void onProcessDied(SpProcessRecord proceRecord) {
        onProcessEvent(proceRecord, 2);
    }

    @Override
    public void onProcessStart(SpProcessRecord procInfo) {
        onProcessEvent(procInfo, 1);
    }

    @Override
    public void onProcessVisible(SpProcessRecord procInfo) {
        onProcessEvent(procInfo, 4);
    }

    @Override
    public void onPackageDied(SpPackageRecord record) {
        onProcessEvent(record, 5);
    }
}

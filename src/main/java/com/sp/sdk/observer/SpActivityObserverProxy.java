/*
 * Client side of the activity observer interface. onActivityStart packs its arguments under the
 * interface token and sends them as a one-way transaction with code 1, in the same order
 * SpActivityObserverStub reads them.
 */
package com.sp.sdk.observer;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.sp.sdk.log.SdkLog;
import com.sp.sdk.proc.SpProcessRecord;

public class SpActivityObserverProxy implements ISpActivityObserver {

    private IBinder mRemote;

    public SpActivityObserverProxy(IBinder binder) {
        this.mRemote = binder;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    @Override
    public void onActivityStart(int eventType, SpProcessRecord spProcRec, String pkg,
            String processName, int pid, SpProcessRecord hostProcRec, int flags, boolean inPip) {

        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.vivo.common.SpActivityObserver");
            data.writeInt(eventType);
            // writeTypedObject writes a presence marker before the record, so a null record can be
            // sent and reads back as null.
            data.writeTypedObject(spProcRec, 1);
            data.writeString(pkg);
            data.writeString(processName);
            data.writeInt(pid);
            data.writeTypedObject(hostProcRec, 1);
            data.writeInt(flags);
            data.writeInt(inPip ? 1 : 0);
            // With FLAG_ONEWAY and no reply parcel, the call does not wait for the listener. A
            // RemoteException is only logged.
            mRemote.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            SdkLog.e("onActivityStart proxy failed", e);
        } finally {
            data.recycle();
        }
    }
}

/*
 * Wraps a remote observer binder so notifications can be sent to it across processes. onNotify
 * writes the interface token, two ints and a Bundle into a Parcel and sends it one-way.
 * SpSystemStateObserverStub on the receiving side unpacks the Parcel in the same order.
 */
package com.sp.sdk.scene.observer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.sp.sdk.log.SdkLog;

public class SpSystemStateObserverProxy implements ISpSystemStateObserver {
    private IBinder mRemote;

    public SpSystemStateObserverProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    /**
     * The first two parameters are written as two ints in order. The stub reads them back in that
     * order and hands them to its own onNotify.
     */
    private void transactEvent(int uid, int pid, Bundle extra, int code) {
        Parcel data = Parcel.obtain();

        try {
            SdkLog.i("SceneEventObserverProxy transactEvent major: " + uid
                    + ", code: " + code + ", extra: " + (extra == null ? "null" : extra.toString()));
            // This token must equal the descriptor the stub checks with enforceInterface, or the
            // receiver rejects the call.
            data.writeInterfaceToken("com.vivo.common.SceneEventObserver");
            data.writeInt(uid);
            data.writeInt(pid);
            data.writeBundle(extra);

            // A one-way transaction with no reply Parcel, so the caller does not wait for the
            // observer to finish.
            mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            SdkLog.e("transactEvent proxy failed", e);
        } finally {
            // The Parcel is recycled in finally, so it goes back to the pool even when transact
            // throws.
            data.recycle();
        }
    }

    @Override
    public void onNotify(int major, int minor, Bundle extra) {
        SdkLog.i("major scene: " + major + ", minor scene: " + minor + ", extra: " + (extra == null ? "null" : extra.toString()));
        // major and minor fill the two int slots of the transaction under the
        // FIRST_CALL_TRANSACTION code.
        transactEvent(major, minor, extra, IBinder.FIRST_CALL_TRANSACTION);
    }
}

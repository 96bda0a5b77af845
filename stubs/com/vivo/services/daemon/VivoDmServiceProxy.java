/*
 * Stand-in for com.vivo.services.daemon.VivoDmServiceProxy, the client of the device maker's
 * privileged daemon ("vivo_daemon.service", in its framework; served by no registry), written out
 * as AIDL would generate the client. Where the daemon is not running, the service manager gives
 * no binder and asInterface gives null.
 */
package com.vivo.services.daemon;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VivoDmServiceProxy extends IInterface {

    String DESCRIPTOR = "com.vivo.services.daemon.VivoDmServiceProxy";

    /**
     * Runs the shell command as the daemon and returns its output.
     */
    String runShell(String cmd) throws RemoteException;

    static VivoDmServiceProxy asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface local = obj.queryLocalInterface(DESCRIPTOR);
        if (local instanceof VivoDmServiceProxy) {
            return (VivoDmServiceProxy) local;
        }
        return new Proxy(obj);
    }

    class Proxy implements VivoDmServiceProxy {
        static final int TRANSACTION_runShell = IBinder.FIRST_CALL_TRANSACTION;

        private final IBinder mRemote;

        Proxy(IBinder remote) {
            mRemote = remote;
        }

        @Override
        public IBinder asBinder() {
            return mRemote;
        }

        @Override
        public String runShell(String cmd) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(cmd);
                mRemote.transact(TRANSACTION_runShell, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}

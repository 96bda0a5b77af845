package com.vivo.easytransfer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import aidl.BinderCall;

/**
 * The transfer app's listener for a data stream (getData/setData): bytes moved so far, then the end
 * (0 success, -1 error, -2 cancelled, -3 caller not allowed).
 */
public interface IEasyBackupRestoreObserver extends IInterface {

    /**
     * Service side of the listener. Code + 0 is onProgress and + 1 is onFinish; both ends must
     * agree on them.
     */
    abstract class Stub extends Binder implements IEasyBackupRestoreObserver {
        private static final String DESCRIPTOR = "com.vivo.easytransfer.IEasyBackupRestoreObserver";
        static final int TRANSACTION_onProgress = FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onFinish = FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in this process gives the object itself; any other is
         * wrapped in a Proxy.
         */
        public static IEasyBackupRestoreObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IEasyBackupRestoreObserver) {
                return (IEasyBackupRestoreObserver) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // bytes is read as a long, matching writeLong in the Proxy. Reading an int here
                // would misread the value.
                case TRANSACTION_onProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    this.onProgress(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // The code is read as an int, matching writeInt in the Proxy.
                case TRANSACTION_onFinish: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.onFinish(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder, which returns false for them.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IEasyBackupRestoreObserver {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onProgress(long bytes) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                // Written as a long. Stub reads it with readLong.
                data.writeLong(bytes);
                BinderCall.send(mRemote, TRANSACTION_onProgress, data);
            }

            @Override
            public void onFinish(int code) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeInt(code);
                BinderCall.send(mRemote, TRANSACTION_onFinish, data);
            }
        }
    }

    /**
     * A long, so a count such as 3,000,000,000 bytes still fits, even though it is beyond int's
     * 2,147,483,647.
     */
    void onProgress(long bytes) throws RemoteException;

    void onFinish(int code) throws RemoteException;
}

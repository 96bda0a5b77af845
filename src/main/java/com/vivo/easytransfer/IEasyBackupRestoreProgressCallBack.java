package com.vivo.easytransfer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import aidl.BinderCall;

/**
 * The transfer app's listener for a backup or restore: start (with its type), sizes and counts done
 * out of the total, and the end (0 success, -1 error, -2 cancelled, -3 caller not allowed).
 */
public interface IEasyBackupRestoreProgressCallBack extends IInterface {

    /**
     * Service side of the progress listener. Codes + 0 to + 3 are onStart, onProgressSize,
     * onProgressCount and onFinish. Both ends must agree on them.
     */
    abstract class Stub extends Binder implements IEasyBackupRestoreProgressCallBack {
        private static final String DESCRIPTOR = "com.vivo.easytransfer.IEasyBackupRestoreProgressCallBack";
        static final int TRANSACTION_onStart = FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onProgressSize = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onProgressCount = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onFinish = FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in this process gives the object itself; any other is
         * wrapped in a Proxy.
         */
        public static IEasyBackupRestoreProgressCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IEasyBackupRestoreProgressCallBack) {
                return (IEasyBackupRestoreProgressCallBack) iin;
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
                case TRANSACTION_onStart: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.onStart(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Two longs, total first, then current, as the Proxy writes them. Swapping them on
                // one side turns 40 done of 100 into 100 done of 40.
                case TRANSACTION_onProgressSize: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    long _arg1 = data.readLong();
                    this.onProgressSize(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // The same order as the size call: total, then current.
                case TRANSACTION_onProgressCount: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    long _arg1 = data.readLong();
                    this.onProgressCount(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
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

        public static class Proxy implements IEasyBackupRestoreProgressCallBack {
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
            public void onStart(int type) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeInt(type);
                BinderCall.send(mRemote, TRANSACTION_onStart, data);
            }

            @Override
            public void onProgressSize(long total, long current) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeLong(total);
                data.writeLong(current);
                BinderCall.send(mRemote, TRANSACTION_onProgressSize, data);
            }

            @Override
            public void onProgressCount(long total, long current) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeLong(total);
                data.writeLong(current);
                BinderCall.send(mRemote, TRANSACTION_onProgressCount, data);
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
     * type is passed through as a plain int.
     */
    void onStart(int type) throws RemoteException;

    /**
     * Nothing here keeps total above 0, so check it before dividing. For example, 25 of 200 is
     * 12.5%.
     */
    void onProgressSize(long total, long current) throws RemoteException;

    void onProgressCount(long total, long current) throws RemoteException;

    void onFinish(int code) throws RemoteException;
}

/*
 * Defines the Binder interface for the return path: whoever handles invokeMethod calls onResult on
 * this callback to send a result Bundle back. It uses the same one-way layout as
 * BackupAidlFromServer, with the interface token, a presence flag, then the Bundle, but with its
 * own DESCRIPTOR. Its transaction code has the same FIRST_CALL_TRANSACTION value as invokeMethod.
 * The two are kept apart only by the binder each call targets and the descriptor checked on
 * arrival.
 */
package com.evmerel.cloud.backupsdk.aidls;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 数据缓存服务AIDL,共享数据
 */
public interface BackupCallBackAidlToClient extends IInterface {

    /**
     * Base for the implementor on the receiving end; a subclass supplies onResult and gets calls
     * either directly in-process or through onTransact.
     */
    abstract class Stub extends Binder implements BackupCallBackAidlToClient {

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * BackupAidlFromServer's onTransact uses this to turn the received binder into a callable
         * object: a local binder is returned as is, and a remote one is wrapped in Proxy.
         */
        public static BackupCallBackAidlToClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof BackupCallBackAidlToClient))) {
                return (BackupCallBackAidlToClient) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResult: {
                    // Rejects parcels whose interface token differs from this DESCRIPTOR, such as
                    // one meant for BackupAidlFromServer, which uses the same code.
                    data.enforceInterface(DESCRIPTOR);
                    Bundle arg0;
                    // Flag 0 maps back to a null Bundle, so onResult implementations must accept
                    // null.
                    if (0 != data.readInt()) {
                        arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        arg0 = null;
                    }
                    // When called remotely this runs on a binder thread, and because the call is
                    // one-way the sender is not waiting for it.
                    this.onResult(arg0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy.
         */
        public static class Proxy implements BackupCallBackAidlToClient {

            /** mRemote. */
            private IBinder mRemote;

            /**
             * Constructor.
             *
             * @param remote remote IBinder.
             */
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
            public void onResult(Bundle arg0) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (arg0 != null) {
                        data.writeInt(1);
                        arg0.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // One-way: the caller resumes at once, and any failure in the receiver's
                    // onResult is not reported back.
                    mRemote.transact(TRANSACTION_onResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact or
                    // writeToParcel throws.
                    data.recycle();
                }
            }
        }

        /** stub descriptor of the backup aidl interface */
        private static final String DESCRIPTOR = "com.evmerel.cloud.backupsdk.aidls.BackupCallBackAidlToClient";

        /** Process method(Use aidl transfer data) callback result from Client */
        static final int TRANSACTION_onResult = FIRST_CALL_TRANSACTION;
    }

    /**
     * 回调结果到调用方
     *
     * @param bundle 结果数据
     * @throws RemoteException RemoteException
     */
    void onResult(Bundle bundle) throws RemoteException;
}

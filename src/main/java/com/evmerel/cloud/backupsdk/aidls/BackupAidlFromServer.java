/*
 * Defines a Binder interface for one one-way call, invokeMethod, which carries a Bundle and a
 * callback binder across processes. On the sending side, Proxy writes the interface token, a
 * presence flag, the Bundle and the callback binder into a Parcel and transacts without waiting.
 * On the receiving side, Stub.onTransact reads them back in the same order and calls the
 * implementor's invokeMethod. asInterface hands back the local object when the binder lives in
 * this process and otherwise wraps it in a Proxy. Both sides must agree on DESCRIPTOR and the
 * transaction code.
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
public interface BackupAidlFromServer extends IInterface {

    /**
     * Internal stub implementation of the BackupAidlFromServer interface.
     */
    abstract class Stub extends Binder implements BackupAidlFromServer {

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface on the same binder
            // returns it, which lets asInterface skip the proxy in-process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static BackupAidlFromServer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null local interface means caller and implementation share a process, so calls
            // go straight to the object without any parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof BackupAidlFromServer))) {
                return (BackupAidlFromServer) iin;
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
                // Answers the framework's standard descriptor query so the remote side can check
                // which interface this binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_invokeMethod: {
                    // Throws SecurityException when the token written by writeInterfaceToken
                    // differs, rejecting parcels meant for another interface.
                    data.enforceInterface(DESCRIPTOR);
                    Bundle arg0;
                    // Reads the flag the proxy writes, where 1 means a Bundle follows and 0 means
                    // null, so the read order must match the write order exactly.
                    if (0 != data.readInt()) {
                        arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        arg0 = null;
                    }
                    BackupCallBackAidlToClient arg1;
                    // A null binder gives a null callback, because asInterface returns null for
                    // null.
                    arg1 = BackupCallBackAidlToClient.Stub.asInterface(
                            data.readStrongBinder());
                    // No reply is written: the proxy sends FLAG_ONEWAY with a null reply parcel.
                    this.invokeMethod(arg0, arg1);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling, which returns false for
            // codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy.
         */
        public static class Proxy implements BackupAidlFromServer {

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
            public void invokeMethod(Bundle arg0, BackupCallBackAidlToClient arg1)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (arg0 != null) {
                        data.writeInt(1);
                        arg0.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The callback travels as its binder so the receiver can call back across
                    // processes; null is written when there is no callback.
                    data.writeStrongBinder((arg1 != null) ? arg1.asBinder() : null);
                    // FLAG_ONEWAY returns without waiting for the remote side, so results can only
                    // come back through the callback, and failures inside the remote invokeMethod
                    // never reach this caller.
                    mRemote.transact(TRANSACTION_invokeMethod, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }
        }

        /** stub descriptor of the backup aidl interface */
        private static final String DESCRIPTOR = "com.evmerel.cloud.backupsdk.aidls.BackupAidlFromServer";

        /** Process all command from server to sdk */
        static final int TRANSACTION_invokeMethod = FIRST_CALL_TRANSACTION;
    }

    /**
     * Invokes a method described by the bundle (one-way call).
     *
     * @param params method name and arguments
     * @param callBackAidlToClient callback receiving the result
     * @throws RemoteException RemoteException
     */
    void invokeMethod(Bundle params, BackupCallBackAidlToClient callBackAidlToClient)
            throws RemoteException;
}

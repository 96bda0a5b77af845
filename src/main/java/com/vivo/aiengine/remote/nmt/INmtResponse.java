/*
 * Defines the callback Binder contract that a requester passes to INmtRequest. The receiving side
 * extends Stub, and the sending side holds a Proxy obtained through Stub.asInterface. Both methods
 * go out as one-way transactions, so the sender never waits for the receiver and gets no error
 * back from it. onJsonResult carries a JSON string and an error code, written and read in that
 * order, while onServiceReady carries no arguments.
 */
package com.vivo.aiengine.remote.nmt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INmtResponse extends IInterface {

    //Async Callback
    void onJsonResult(String  json, int errorCode)  throws RemoteException;

    void onServiceReady()  throws RemoteException;

    abstract class Stub extends Binder implements INmtResponse {
        private static final String DESCRIPTOR = "com.vivo.aiengine.remote.nmt.INmtResponse";
        static final int TRANSACTION_onJsonResult = 1;
        static final int TRANSACTION_onServiceReady = 2;

        public Stub() {
            this.attachInterface(this, "com.vivo.aiengine.remote.nmt.INmtResponse");
        }

        /**
         * Returns the local Stub when in the same process, a Proxy for a remote binder, and null
         * for null.
         */
        public static INmtResponse asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.vivo.aiengine.remote.nmt.INmtResponse");
                return (INmtResponse)(iin != null && iin instanceof INmtResponse?  (INmtResponse)iin :  new Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the descriptor token first; a parcel built for another interface makes
         * enforceInterface throw.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1: {
                    data.enforceInterface("com.vivo.aiengine.remote.nmt.INmtResponse");
                    // json is read before errorCode because the Proxy writes them in that order.
                    this.onJsonResult(data.readString(), data.readInt());
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.vivo.aiengine.remote.nmt.INmtResponse");
                    this.onServiceReady();
                    return true;
                }
                // This is IBinder.INTERFACE_TRANSACTION, which replies with the descriptor so
                // callers can check which interface the binder serves.
                case 1598968902: {
                    reply.writeString("com.vivo.aiengine.remote.nmt.INmtResponse");
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements INmtResponse {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.vivo.aiengine.remote.nmt.INmtResponse";
            }

            @Override
            public void onJsonResult(String json, int errCode) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.aiengine.remote.nmt.INmtResponse");
                    _data.writeString(json);
                    _data.writeInt(errCode);
                    // Flag 1 (FLAG_ONEWAY) queues the call and returns at once, so a slow handler
                    // on the receiving side does not block the sender.
                    this.mRemote.transact(1, _data, (Parcel)null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onServiceReady() throws android.os.RemoteException{
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.aiengine.remote.nmt.INmtResponse");
                    this.mRemote.transact(2, _data, (Parcel)null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}

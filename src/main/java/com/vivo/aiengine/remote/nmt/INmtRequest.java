/*
 * Defines a Binder IPC contract for sending text requests to a remote service. A client wraps the
 * service's IBinder with Stub.asInterface and gets either the local object, when in the same
 * process, or a Proxy. Each Proxy call flattens its arguments into a Parcel in a fixed order, and
 * Stub.onTransact reads them back in that same order before calling the implementing service.
 * attach and detach hand over an INmtResponse callback binder, callbackRequest waits for an int
 * reply, and oneWayRequest returns without waiting. Transaction codes 1 to 4 and the descriptor
 * string checked by enforceInterface must match on both sides.
 */
package com.vivo.aiengine.remote.nmt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INmtRequest extends IInterface {


    /**
     * Service side: a subclass implements the four methods, and the Binder runtime routes incoming
     * calls to them through onTransact.
     */
    public static abstract class Stub extends Binder implements INmtRequest {
        private static final String DESCRIPTOR = "com.vivo.aiengine.remote.nmt.INmtRequest";
        static final int TRANSACTION_attach = 1;
        static final int TRANSACTION_detach = 2;
        static final int TRANSACTION_callbackRequest = 3;
        static final int TRANSACTION_oneWayRequest = 4;

        public Stub() {
            this.attachInterface(this, "com.vivo.aiengine.remote.nmt.INmtRequest");
        }

        /**
         * Returns null for a null binder. When the caller is in the same process,
         * queryLocalInterface finds the Stub itself, so calls skip parceling; otherwise a Proxy
         * wraps the remote binder.
         */
        public static INmtRequest asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.vivo.aiengine.remote.nmt.INmtRequest");
                return (INmtRequest)(iin != null && iin instanceof INmtRequest ?  (INmtRequest) iin  :  new Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the interface token written by the Proxy, then reads fields in exactly
         * the order the Proxy wrote them. A changed read order would silently mix up arguments
         * rather than fail.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1: {
                    data.enforceInterface("com.vivo.aiengine.remote.nmt.INmtRequest");
                    // A null callback binder arrives as a null INmtResponse, because asInterface
                    // returns null for null.
                    this.attach(INmtResponse.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.vivo.aiengine.remote.nmt.INmtRequest");
                    this.detach(INmtResponse.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.vivo.aiengine.remote.nmt.INmtRequest");
                    // Java evaluates arguments left to right, so the reads follow the write order
                    // bizId, from, text, cb, timeoutMillis.
                    int _result = this.callbackRequest(data.readString(), data.readInt(),data.readString(),
                            INmtResponse.Stub.asInterface(data.readStrongBinder()),data.readInt());
                    // Writing no-exception before the result lets the caller's readException pass,
                    // after which readInt gets the value.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.vivo.aiengine.remote.nmt.INmtRequest");
                    this.oneWayRequest(data.readString(),data.readString());
                    return true;
                }
                // This code is IBinder.INTERFACE_TRANSACTION, the framework's query for the
                // descriptor, and it is answered without a token check.
                case 1598968902: {
                    reply.writeString("com.vivo.aiengine.remote.nmt.INmtRequest");
                    return true;
                }
                default: {
                    // Binder handles unknown codes and returns false for them.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side: each method turns its call into a transact on mRemote.
         */
        private static class Proxy implements INmtRequest {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.vivo.aiengine.remote.nmt.INmtRequest";
            }

            public void attach(INmtResponse cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.aiengine.remote.nmt.INmtRequest");
                    _data.writeStrongBinder(cb != null?cb.asBinder():null);
                    // Flag 1 is FLAG_ONEWAY, so the call returns without waiting and no reply
                    // parcel is passed.
                    this.mRemote.transact(1, _data, (Parcel)null, 1);
                } finally {
                    _data.recycle();
                }

            }

            public void detach(INmtResponse cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.aiengine.remote.nmt.INmtRequest");
                    _data.writeStrongBinder(cb != null?cb.asBinder():null);
                    this.mRemote.transact(2, _data, (Parcel)null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public int callbackRequest(String bizId, int from, String text, INmtResponse cb,int timeoutMillis) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.vivo.aiengine.remote.nmt.INmtRequest");
                    _data.writeString(bizId);
                    _data.writeInt(from);
                    _data.writeString(text);
                    _data.writeStrongBinder(cb != null?cb.asBinder():null);
                    _data.writeInt(timeoutMillis);
                    // Flags 0 make this a blocking call, and the calling thread waits until the
                    // service returns.
                    this.mRemote.transact(3, _data, _reply, 0);
                    // If the service reported an exception, it is rethrown here before the int
                    // result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void oneWayRequest(String bizId, String text) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.aiengine.remote.nmt.INmtRequest");
                    _data.writeString(bizId);
                    _data.writeString(text);
                    this.mRemote.transact(4, _data, (Parcel)null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    void attach(INmtResponse cb) throws RemoteException;

    void detach(INmtResponse cb) throws RemoteException;

    //Sync
    int callbackRequest(String bizId, int from, String text, INmtResponse cb, int timeoutMillis)  throws RemoteException;

    //Async
    void oneWayRequest(String bizId, String text)  throws RemoteException;

}

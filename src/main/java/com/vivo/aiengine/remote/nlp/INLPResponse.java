/*
 * Binder callback interface the remote service uses to hand back a JSON string with an int id and
 * to signal that it is ready. The layout matches INLPRequest: the receiving side implements Stub,
 * which decodes incoming calls in onTransact. Proxy, which asInterface returns for a binder from
 * another process, packs the arguments and sends them. Both methods are sent without a reply
 * parcel, so the sender never reads a return value or exception from the receiver.
 */
package com.vivo.aiengine.remote.nlp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INLPResponse extends IInterface {
    void onJsonResult(String str, int i) throws RemoteException;

    void onServiceReady() throws RemoteException;

    public static abstract class Stub extends Binder implements INLPResponse {
        private static final String DESCRIPTOR = "com.vivo.aiengine.remote.nlp.INLPResponse";
        static final int TRANSACTION_onJsonResult = 1;
        static final int TRANSACTION_onServiceReady = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * As in INLPRequest.Stub: a null binder gives null, and a same-process implementation is
         * returned without a Proxy.
         */
        public static INLPResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof INLPResponse)) {
                return new Proxy(obj);
            }
            return (INLPResponse) iin;
        }

        @Override  // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override  // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The string is read before the int, matching the write order in Proxy.onJsonResult.
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                onJsonResult(data.readString(), data.readInt());
                return true;
            } else if (code == 2) {
                data.enforceInterface(DESCRIPTOR);
                onServiceReady();
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements INLPResponse {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override  // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.vivo.aiengine.remote.nlp.INLPResponse
            public void onJsonResult(String json, int request_id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(json);
                    _data.writeInt(request_id);
                    this.mRemote.transact(1, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.vivo.aiengine.remote.nlp.INLPResponse
            public void onServiceReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(2, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}

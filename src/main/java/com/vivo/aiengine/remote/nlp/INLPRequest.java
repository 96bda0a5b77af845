/*
 * Binder interface through which a client sends text requests to a remote service and attaches or
 * detaches an INLPResponse callback. A caller gets an INLPRequest from Stub.asInterface. In the
 * same process that is the service object itself; elsewhere it is a Proxy that packs each call
 * into a Parcel and sends it over the binder. On the service side, Stub.onTransact unpacks the
 * same fields in the same order and calls the real method. Callbacks travel as binders and are
 * rebuilt with INLPResponse.Stub.asInterface.
 */
package com.vivo.aiengine.remote.nlp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INLPRequest extends IInterface {
    void attach(INLPResponse inlpresponse) throws RemoteException;

    void detach(INLPResponse inlpresponse) throws RemoteException;

    int textRequest(String par1, String par2, INLPResponse iNLPResponse, int par4) throws RemoteException;

    public static abstract class Stub extends Binder implements INLPRequest {
        private static final String DESCRIPTOR = "com.vivo.aiengine.remote.nlp.INLPRequest";
        /**
         * onTransact and Proxy use these same values as literals, so changing a code here means
         * changing them there too.
         */
        static final int TRANSACTION_attach = 1;
        static final int TRANSACTION_detach = 2;
        static final int TRANSACTION_textRequest = 3;

        /**
         * Registers this object under DESCRIPTOR so queryLocalInterface finds it, letting
         * asInterface skip the Proxy in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the local object when one in this process implements
         * the interface. Otherwise it returns a new Proxy on each call.
         */
        public static INLPRequest asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof INLPRequest)) {
                return new Proxy(obj);
            }
            return (INLPRequest) iin;
        }

        @Override  // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each branch first checks the interface token that Proxy writes, then reads the arguments
         * in exactly the order Proxy wrote them.
         */
        @Override  // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                attach(com.vivo.aiengine.remote.nlp.INLPResponse.Stub.asInterface(data.readStrongBinder()));
                return true;
            } else if (code == 2) {
                data.enforceInterface(DESCRIPTOR);
                detach(com.vivo.aiengine.remote.nlp.INLPResponse.Stub.asInterface(data.readStrongBinder()));
                return true;
            } else if (code == 3) {
                data.enforceInterface(DESCRIPTOR);
                // Reads two strings, the callback binder, then the int. A null listener binder
                // comes back as a null INLPResponse.
                int _result = textRequest(data.readString(), data.readString(), com.vivo.aiengine.remote.nlp.INLPResponse.Stub.asInterface(data.readStrongBinder()), data.readInt());
                // Written before the result so Proxy's readException finds no error and then reads
                // the int.
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements INLPRequest {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override  // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Passes no reply parcel and flag 1, so no result or exception from the service is
             * read back here. detach works the same way.
             */
            @Override // com.vivo.aiengine.remote.nlp.INLPRequest
            public void attach(INLPResponse listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.mRemote.transact(1, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.vivo.aiengine.remote.nlp.INLPRequest
            public void detach(INLPResponse listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.mRemote.transact(2, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Unlike attach and detach, this waits for a reply. readException rethrows an error
             * the service wrote, and the int returned is whatever the service's textRequest
             * returned.
             */
            @Override // com.vivo.aiengine.remote.nlp.INLPRequest
            public int textRequest(String previousText, String currentText, INLPResponse listener, int request_id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(previousText);
                    _data.writeString(currentText);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    _data.writeInt(request_id);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    // Both parcels are recycled in the finally block, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

/*
 * Defines a Binder IPC contract for a scene service with seven calls, along with the Stub that
 * receives calls and the Proxy that sends them. A caller turns an IBinder into an ISceneService
 * through asInterface. In-process it gets the Stub itself; otherwise it gets a Proxy that writes
 * each argument into a Parcel in a fixed order and sends it under a transaction code. On the
 * receiving side, onTransact checks the interface token, reads the arguments back in that same
 * order and calls the matching abstract method. Five calls are one-way and get no reply, while
 * asyncRequest and syncRequest wait for a reply carrying an exception status and a result.
 */
package com.vivo.aiengine.remote.scenesys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISceneService extends IInterface {
    public abstract class Stub extends Binder implements ISceneService {

        /**
         * Every Proxy call writes this as the interface token and enforceInterface checks it on
         * receipt, so both ends must hold the same string or every call fails the token check.
         */
        private static final String DESCRIPTOR = "com.vivo.aiengine.remote.scenesys.ISceneService";

        /**
         * Codes start at FIRST_CALL_TRANSACTION (1), so attach is 1, detach 2 and so on up to
         * registerPullUp at 7. Renumbering any of them breaks calls between peers that use the old
         * numbering.
         */
        static final int TRANSACTION_attach = IBinder.FIRST_CALL_TRANSACTION + 0;

        static final int TRANSACTION_detach = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_asyncRequest = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_syncRequest = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION + 4;

        static final int TRANSACTION_unregister = IBinder.FIRST_CALL_TRANSACTION + 5;

        static final int TRANSACTION_registerPullUp = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface on the same binder
            // return it, which is how asInterface skips the Proxy in-process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when the binder lives in this process,
         * and otherwise a new Proxy wrapping the remote binder.
         */
        public static ISceneService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISceneService))) {
                return ((ISceneService) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so it returns itself.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the framework's descriptor query with the token string and nothing else.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                // The literal 1 equals TRANSACTION_attach, because FIRST_CALL_TRANSACTION is 1.
                case 1:
                    // Each case reads fields strictly in the order the Proxy wrote them; a
                    // mismatch would shift every later read onto the wrong field.
                    data.enforceInterface(descriptor);
                    ISceneClient _arg0;
                    // The client arrives as a strong binder and is wrapped as an ISceneClient,
                    // which is a proxy when the client lives in another process.
                    _arg0 = ISceneClient.Stub.asInterface(data.readStrongBinder());
                    String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    // No reply is written because the Proxy sends attach one-way with a null reply
                    // parcel; detach, register, unregister and registerPullUp follow the same
                    // pattern.
                    this.attach(_arg0, _arg1, _arg2);
                    return true;

                case TRANSACTION_detach:
                    data.enforceInterface(descriptor);
                    String _arg0_1;
                    _arg0_1 = data.readString();
                    int _arg1_1;
                    _arg1_1 = data.readInt();
                    this.detach(_arg0_1, _arg1_1);
                    return true;

                case TRANSACTION_asyncRequest:
                    data.enforceInterface(descriptor);
                    String _arg0_2;
                    _arg0_2 = data.readString();
                    int _arg1_2;
                    _arg1_2 = data.readInt();
                    String _arg2_1;
                    _arg2_1 = data.readString();
                    String _arg3;
                    _arg3 = data.readString();
                    int _result;
                    _result = this.asyncRequest(_arg0_2, _arg1_2, _arg2_1, _arg3);
                    // Two-way calls write the no-exception marker before the result, matching the
                    // Proxy's readException followed by its read of the value.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;

                case TRANSACTION_syncRequest:
                    data.enforceInterface(descriptor);
                    String _arg0_3;
                    _arg0_3 = data.readString();
                    String _arg1_3;
                    _arg1_3 = data.readString();
                    String _result_1;
                    _result_1 = this.syncRequest(_arg0_3, _arg1_3);
                    reply.writeNoException();
                    reply.writeString(_result_1);
                    return true;

                case TRANSACTION_register:
                    data.enforceInterface(descriptor);
                    int _arg0_4;
                    _arg0_4 = data.readInt();
                    int _arg1_4;
                    _arg1_4 = data.readInt();
                    String _arg2_2;
                    _arg2_2 = data.readString();
                    String _arg3_1;
                    _arg3_1 = data.readString();
                    int _arg4;
                    _arg4 = data.readInt();
                    this.register(_arg0_4, _arg1_4, _arg2_2, _arg3_1, _arg4);
                    return true;

                case TRANSACTION_unregister:
                    data.enforceInterface(descriptor);
                    int _arg0_5;
                    _arg0_5 = data.readInt();
                    int _arg1_5;
                    _arg1_5 = data.readInt();
                    String _arg2_3;
                    _arg2_3 = data.readString();
                    int _arg3_2;
                    _arg3_2 = data.readInt();
                    this.unregister(_arg0_5, _arg1_5, _arg2_3, _arg3_2);
                    return true;

                case TRANSACTION_registerPullUp:
                    data.enforceInterface(descriptor);
                    int _arg0_6;
                    _arg0_6 = data.readInt();
                    int _arg1_6;
                    _arg1_6 = data.readInt();
                    String _arg2_4;
                    _arg2_4 = data.readString();
                    this.registerPullUp(_arg0_6, _arg1_6, _arg2_4);
                    return true;
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side of the contract: it holds a remote binder and turns each method call into
         * exactly one transact.
         */
        public static class Proxy implements ISceneService {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Sent with FLAG_ONEWAY, so transact returns without waiting for the service, and any
             * failure inside attach is not reported back to this caller.
             */
            @Override
            public void attach(ISceneClient client, String packageName, int userId) throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    IBinder iBinder;
                    // A null client is written as a null binder instead of being dereferenced.
                    if ((client != null)) {
                        iBinder = client.asBinder();
                    } else {
                        iBinder = null;
                    }
                    _data.writeStrongBinder(iBinder);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    this.mRemote.transact(TRANSACTION_attach, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override
            public void detach(String packageName, int userId) throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    this.mRemote.transact(TRANSACTION_detach, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Despite the name, flag 0 makes this transact block until the service replies with
             * the int result.
             */
            @Override
            public int asyncRequest(String packageName, int userId, String eventTag, String jsonParam) throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    _data.writeString(eventTag);
                    _data.writeString(jsonParam);
                    this.mRemote.transact(TRANSACTION_asyncRequest, _data, _reply, 0);
                    // Rethrows any exception the service reported in the reply before the result
                    // is read.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    // Both parcels are recycled whether the call succeeded or threw.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Blocks until the service replies, then returns whatever String the service wrote,
             * which may be null.
             */
            @Override
            public String syncRequest(String packageName, String params) throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(params);
                    this.mRemote.transact(TRANSACTION_syncRequest, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * One-way, like attach: the call returns once sent, with no result or error from the
             * service.
             */
            @Override
            public void register(int userId, int featureId, String eventTag, String params, int version) throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeInt(featureId);
                    _data.writeString(eventTag);
                    _data.writeString(params);
                    _data.writeInt(version);
                    this.mRemote.transact(TRANSACTION_register, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The field order differs from register (no eventTag, and params comes third), and the
             * unregister case in onTransact reads it in this same order.
             */
            @Override
            public void unregister(int userId, int featureId, String params, int version) throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeInt(featureId);
                    _data.writeString(params);
                    _data.writeInt(version);
                    this.mRemote.transact(TRANSACTION_unregister, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way; the two ints are written first, then the tag, matching the read order in
             * onTransact.
             */
            @Override
            public void registerPullUp(int eventIdWithClient, int eventIdWithServer, String eventTag) throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(eventIdWithClient);
                    _data.writeInt(eventIdWithServer);
                    _data.writeString(eventTag);
                    this.mRemote.transact(TRANSACTION_registerPullUp, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * A service subclass of Stub implements these abstract methods, and onTransact routes each
     * incoming code to one of them.
     */
    void attach(ISceneClient client, String packageName, int userId) throws RemoteException;

    void detach(String packageName, int userId) throws RemoteException;

    int asyncRequest(String packageName, int userId, String eventTag, String jsonParam) throws RemoteException;

    String syncRequest(String packageName, String params) throws RemoteException;

    void register(int userId, int featureId, String eventTag, String params, int version) throws RemoteException;

    void unregister(int userId, int featureId, String params, int version) throws RemoteException;

    void registerPullUp(int eventIdWithClient, int eventIdWithServer, String eventTag) throws RemoteException;
}

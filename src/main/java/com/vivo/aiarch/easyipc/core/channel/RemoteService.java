package com.vivo.aiarch.easyipc.core.channel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import aidl.BinderCall;

import com.vivo.aiarch.easyipc.core.entity.ClientInfo;
import com.vivo.aiarch.easyipc.core.entity.IpcRequest;
import com.vivo.aiarch.easyipc.core.entity.IpcResponse;
import com.vivo.aiarch.easyipc.core.entity.ListenerIds;

/**
 * The binder interface an IpcService returns from onBind.
 */
public interface RemoteService extends IInterface {

    /**
     * Blocks until the server answers with an IpcResponse.
     */
    IpcResponse send(IpcRequest request) throws RemoteException;

    /**
     * One-way: the caller does not wait and gets no answer or remote exception.
     */
    void sendOneway(IpcRequest request) throws RemoteException;

    void registerClient(ClientInfo client) throws RemoteException;

    void unregisterClient(ClientInfo client) throws RemoteException;

    void sendListenerIds(ListenerIds ids) throws RemoteException;

    abstract class RemoteServiceStub extends Binder implements RemoteService {

        /**
         * Both sides write and check this token, so the string must be the same in client and
         * server.
         */
        private static final String DESCRIPTOR = "com.vivo.aiarch.easyipc.core.channel.RemoteService";

        /**
         * These codes are the wire protocol between processes. Renumbering them makes processes on
         * different builds misread each other's calls.
         */
        static final int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_sendOneway = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_registerClient = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_unregisterClient = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_sendListenerIds = IBinder.FIRST_CALL_TRANSACTION + 4;

        public RemoteServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the stub itself is returned, and calls skip parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof RemoteService) {
                return (RemoteService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The parcelables below are built with this class's loader, so their classes must be
            // visible to it.
            ClassLoader loader = RemoteService.class.getClassLoader();
            switch (code) {
                // Answers the framework's query for the interface descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_send: {
                    data.enforceInterface(DESCRIPTOR);
                    IpcResponse response = send((IpcRequest) data.readParcelable(loader));
                    reply.writeNoException();
                    reply.writeParcelable(response, 0);
                    return true;
                }
                // Nothing is written to reply, because the proxy sends this with FLAG_ONEWAY.
                case TRANSACTION_sendOneway:
                    data.enforceInterface(DESCRIPTOR);
                    sendOneway((IpcRequest) data.readParcelable(loader));
                    return true;
                case TRANSACTION_registerClient:
                    data.enforceInterface(DESCRIPTOR);
                    registerClient((ClientInfo) data.readParcelable(loader));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterClient:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterClient((ClientInfo) data.readParcelable(loader));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendListenerIds:
                    data.enforceInterface(DESCRIPTOR);
                    sendListenerIds((ListenerIds) data.readParcelable(loader));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements RemoteService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public IpcResponse send(IpcRequest request) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeParcelable(request, 0);
                return BinderCall.send(mRemote, TRANSACTION_send, data,
                        reply -> reply.readParcelable(RemoteService.class.getClassLoader()));
            }

            @Override
            public void sendOneway(IpcRequest request) throws RemoteException {
                // Built by hand because a one-way call has no reply to read. The parcel is
                // recycled even if transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeParcelable(request, 0);
                    mRemote.transact(TRANSACTION_sendOneway, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void registerClient(ClientInfo client) throws RemoteException {
                call(TRANSACTION_registerClient, client);
            }

            @Override
            public void unregisterClient(ClientInfo client) throws RemoteException {
                call(TRANSACTION_unregisterClient, client);
            }

            @Override
            public void sendListenerIds(ListenerIds ids) throws RemoteException {
                call(TRANSACTION_sendListenerIds, ids);
            }

            /**
             * Shared by the three calls that send one Parcelable and get nothing back.
             */
            private void call(int code, android.os.Parcelable arg) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeParcelable(arg, 0);
                BinderCall.send(mRemote, code, data);
            }
        }
    }
}

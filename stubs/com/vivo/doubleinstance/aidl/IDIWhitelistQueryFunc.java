/*
 * Stand-in for com.vivo.doubleinstance.aidl.IDIWhitelistQueryFunc, the query interface of the
 * device's dual-app (clone app) service, which no registry serves: whether cloning is on, which
 * packages may be cloned, and the callbacks that report changes. Written like an AIDL interface;
 * Stub.asInterface gives a proxy that sends each call over the service's binder.
 */
package com.vivo.doubleinstance.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IDIWhitelistQueryFunc extends IInterface {

    String DESCRIPTOR = "com.vivo.doubleinstance.aidl.IDIWhitelistQueryFunc";

    boolean isFunctionEnabled() throws RemoteException;

    List<String> getWhitelist() throws RemoteException;

    List<String> getWhitelistByType(int type) throws RemoteException;

    boolean isWhitelisted(String packageName) throws RemoteException;

    void refreshWhitelist() throws RemoteException;

    void registerCallback(IDIWhitelistQueryCallback callback) throws RemoteException;

    void unregisterCallback(IDIWhitelistQueryCallback callback) throws RemoteException;

    void registerStateCallback(IDIWhitelistQueryCallback callback) throws RemoteException;

    void unregisterStateCallback(IDIWhitelistQueryCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IDIWhitelistQueryFunc {

        static final int TRANSACTION_isFunctionEnabled = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getWhitelist = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getWhitelistByType = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isWhitelisted = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_refreshWhitelist = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_registerStateCallback = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_unregisterStateCallback = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service in this process when it lives here, else a proxy over its binder. */
        public static IDIWhitelistQueryFunc asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDIWhitelistQueryFunc) {
                return (IDIWhitelistQueryFunc) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDIWhitelistQueryFunc {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public boolean isFunctionEnabled() throws RemoteException {
                Parcel reply = call(TRANSACTION_isFunctionEnabled, start());
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public List<String> getWhitelist() throws RemoteException {
                Parcel reply = call(TRANSACTION_getWhitelist, start());
                try {
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public List<String> getWhitelistByType(int type) throws RemoteException {
                Parcel data = start();
                data.writeInt(type);
                Parcel reply = call(TRANSACTION_getWhitelistByType, data);
                try {
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isWhitelisted(String packageName) throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                Parcel reply = call(TRANSACTION_isWhitelisted, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void refreshWhitelist() throws RemoteException {
                call(TRANSACTION_refreshWhitelist, start()).recycle();
            }

            private void callWithCallback(int code, IDIWhitelistQueryCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(code, data).recycle();
            }

            @Override
            public void registerCallback(IDIWhitelistQueryCallback callback) throws RemoteException {
                callWithCallback(TRANSACTION_registerCallback, callback);
            }

            @Override
            public void unregisterCallback(IDIWhitelistQueryCallback callback) throws RemoteException {
                callWithCallback(TRANSACTION_unregisterCallback, callback);
            }

            @Override
            public void registerStateCallback(IDIWhitelistQueryCallback callback) throws RemoteException {
                callWithCallback(TRANSACTION_registerStateCallback, callback);
            }

            @Override
            public void unregisterStateCallback(IDIWhitelistQueryCallback callback) throws RemoteException {
                callWithCallback(TRANSACTION_unregisterStateCallback, callback);
            }
        }
    }
}

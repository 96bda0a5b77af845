package com.vivo.appstore.installserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import aidl.BinderCall;

/**
 * Client copy of the app store's AIDL callback interface: the store calls it back with the
 * progress and the errors of an install it runs for this app.
 */
public interface IApkInstallStatusCallback extends IInterface {

    void onInstallStatusChanged(String apkPath, int status, int source) throws RemoteException;

    void onInstallError(String apkPath, int errCode, int source) throws RemoteException;

    void onRegisterJoin() throws RemoteException;

    abstract class Stub extends Binder implements IApkInstallStatusCallback {
        /**
         * Must equal the descriptor the store writes into each call.
         */
        private static final String DESCRIPTOR =
                "com.vivo.appstore.installserver.IApkInstallStatusCallback";
        /**
         * Codes follow the store's AIDL method order and must stay in step with it.
         */
        static final int TRANSACTION_onInstallStatusChanged = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onInstallError = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onRegisterJoin = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IApkInstallStatusCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the local callback object is returned without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IApkInstallStatusCallback) {
                return (IApkInstallStatusCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onInstallStatusChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads path, value and source in the order Proxy.call writes them.
                    onInstallStatusChanged(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onInstallError:
                    data.enforceInterface(DESCRIPTOR);
                    onInstallError(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onRegisterJoin:
                    data.enforceInterface(DESCRIPTOR);
                    onRegisterJoin();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements IApkInstallStatusCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onInstallStatusChanged(String apkPath, int status, int source)
                    throws RemoteException {
                // The status and the error code share call's single int slot between path and
                // source.
                call(TRANSACTION_onInstallStatusChanged, apkPath, status, source);
            }

            @Override
            public void onInstallError(String apkPath, int errCode, int source)
                    throws RemoteException {
                call(TRANSACTION_onInstallError, apkPath, errCode, source);
            }

            @Override
            public void onRegisterJoin() throws RemoteException {
                // No arguments; only the interface header is sent.
                BinderCall.send(remote, TRANSACTION_onRegisterJoin, BinderCall.obtain(DESCRIPTOR));
            }

            private void call(int code, String apkPath, int value, int source)
                    throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeString(apkPath);
                data.writeInt(value);
                data.writeInt(source);
                BinderCall.send(remote, code, data);
            }
        }
    }
}

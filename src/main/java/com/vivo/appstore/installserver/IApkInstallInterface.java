package com.vivo.appstore.installserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import aidl.BinderCall;

/**
 * Client copy of the app store's AIDL install service (action
 * com.vivo.appstore.action.INSTALL_SERVICE in package com.vivo.appstore). The store installs the
 * given apk and reports through the registered IApkInstallStatusCallback.
 */
public interface IApkInstallInterface extends IInterface {

    void registerInstallStatusCallback(IApkInstallStatusCallback callback) throws RemoteException;

    void installApkWithSilent(ApkInfo apkInfo, boolean silent, int source) throws RemoteException;

    String transformError(int errCode) throws RemoteException;

    boolean isVerifyFailed(int errCode) throws RemoteException;

    boolean isInstallFailed(int errCode) throws RemoteException;

    abstract class Stub extends Binder implements IApkInstallInterface {
        /**
         * Must equal the store's descriptor; enforceInterface rejects a call whose header names
         * another interface.
         */
        private static final String DESCRIPTOR =
                "com.vivo.appstore.installserver.IApkInstallInterface";
        /**
         * Codes follow the method order of the store's AIDL; reordering them here makes the store
         * run a different method.
         */
        static final int TRANSACTION_registerInstallStatusCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_installApkWithSilent = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_transformError = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isVerifyFailed = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isInstallFailed = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process the Stub itself is returned and calls skip parceling; otherwise a
         * Proxy sends them over the binder.
         */
        public static IApkInstallInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IApkInstallInterface) {
                return (IApkInstallInterface) iin;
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
                    // Answers the descriptor query the binder framework sends for
                    // getInterfaceDescriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerInstallStatusCallback:
                    data.enforceInterface(DESCRIPTOR);
                    registerInstallStatusCallback(
                            IApkInstallStatusCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_installApkWithSilent: {
                    data.enforceInterface(DESCRIPTOR);
                    // The leading int is the null marker the Proxy writes: 0 means no ApkInfo
                    // follows.
                    ApkInfo apkInfo = data.readInt() != 0
                            ? (ApkInfo) ApkInfo.CREATOR.createFromParcel(data) : null;
                    // Java evaluates arguments left to right, so the two readInt calls take silent
                    // and then source, in the order the Proxy writes them.
                    installApkWithSilent(apkInfo, data.readInt() != 0, data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_transformError:
                    data.enforceInterface(DESCRIPTOR);
                    String error = transformError(data.readInt());
                    // The exception header goes before the result because the proxy side reads it
                    // first.
                    reply.writeNoException();
                    reply.writeString(error);
                    return true;
                case TRANSACTION_isVerifyFailed:
                    data.enforceInterface(DESCRIPTOR);
                    boolean verifyFailed = isVerifyFailed(data.readInt());
                    reply.writeNoException();
                    // Booleans go over the binder as int 1 or 0.
                    reply.writeInt(verifyFailed ? 1 : 0);
                    return true;
                case TRANSACTION_isInstallFailed:
                    data.enforceInterface(DESCRIPTOR);
                    boolean installFailed = isInstallFailed(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(installFailed ? 1 : 0);
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements IApkInstallInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerInstallStatusCallback(IApkInstallStatusCallback callback)
                    throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                // A null callback is sent as a null binder, which the store's asInterface turns
                // back into null.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                BinderCall.send(remote, TRANSACTION_registerInstallStatusCallback, data);
            }

            @Override
            public void installApkWithSilent(ApkInfo apkInfo, boolean silent, int source)
                    throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                // Writes 1 before the ApkInfo, or 0 for none, matching the marker onTransact
                // reads.
                if (apkInfo != null) {
                    data.writeInt(1);
                    apkInfo.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                // silent goes before source; onTransact reads them in this order.
                data.writeInt(silent ? 1 : 0);
                data.writeInt(source);
                BinderCall.send(remote, TRANSACTION_installApkWithSilent, data);
            }

            @Override
            public String transformError(int errCode) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeInt(errCode);
                // The reply string is read after the exception header.
                return BinderCall.send(remote, TRANSACTION_transformError, data, Parcel::readString);
            }

            @Override
            public boolean isVerifyFailed(int errCode) throws RemoteException {
                return queryFlag(TRANSACTION_isVerifyFailed, errCode);
            }

            @Override
            public boolean isInstallFailed(int errCode) throws RemoteException {
                return queryFlag(TRANSACTION_isInstallFailed, errCode);
            }

            /**
             * Shared by both error checks; they differ only in transaction code.
             */
            private boolean queryFlag(int code, int errCode) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeInt(errCode);
                return BinderCall.send(remote, code, data, BinderCall.BOOLEAN);
            }
        }
    }
}

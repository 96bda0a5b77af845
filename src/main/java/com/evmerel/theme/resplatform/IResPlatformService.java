package com.evmerel.theme.resplatform;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import aidl.BinderCall;

/**
 * The binder interface of the theme app's resource platform service (ResPlatFormService): call a
 * named method, apply a resource, list the local resources of a type. Each answer comes back
 * through the ResponseCallback passed in.
 */
public interface IResPlatformService extends IInterface {

    String DESCRIPTOR = "com.evmerel.theme.resplatform.IResPlatformService";

    void invokeMethod(String method, String extra, ResponseCallback callback) throws RemoteException;

    void applyRes(String item, String extra, ResponseCallback callback) throws RemoteException;

    void requestLocalResList(int resType, String pkgName, ResponseCallback callback) throws RemoteException;

    /** The stub; asInterface turns a service binder into the interface. */
    abstract class Stub extends Binder implements IResPlatformService {

        static final int TRANSACTION_invokeMethod = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_applyRes = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_requestLocalResList = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IResPlatformService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IResPlatformService) {
                return (IResPlatformService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_invokeMethod:
                    data.enforceInterface(DESCRIPTOR);
                    invokeMethod(data.readString(), data.readString(),
                            ResponseCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_applyRes:
                    data.enforceInterface(DESCRIPTOR);
                    applyRes(data.readString(), data.readString(),
                            ResponseCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_requestLocalResList:
                    data.enforceInterface(DESCRIPTOR);
                    requestLocalResList(data.readInt(), data.readString(),
                            ResponseCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IResPlatformService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void invokeMethod(String method, String extra, ResponseCallback callback) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeString(method);
                data.writeString(extra);
                transact(TRANSACTION_invokeMethod, data, callback);
            }

            @Override
            public void applyRes(String item, String extra, ResponseCallback callback) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeString(item);
                data.writeString(extra);
                transact(TRANSACTION_applyRes, data, callback);
            }

            @Override
            public void requestLocalResList(int resType, String pkgName, ResponseCallback callback) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeInt(resType);
                data.writeString(pkgName);
                transact(TRANSACTION_requestLocalResList, data, callback);
            }

            /** Appends the callback binder, sends the call and checks the reply. */
            private void transact(int code, Parcel data, ResponseCallback callback) throws RemoteException {
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                BinderCall.send(mRemote, code, data);
            }
        }
    }
}

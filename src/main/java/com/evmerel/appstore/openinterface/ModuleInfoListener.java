package com.evmerel.appstore.openinterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import aidl.BinderCall;

/**
 * The app store's listener on the launcher's widget modules: the state of all modules and each
 * download-progress update, both as JSON text.
 */
public interface ModuleInfoListener extends IInterface {

    abstract class Stub extends Binder implements ModuleInfoListener {
        private static final String DESCRIPTOR = "com.evmerel.appstore.openinterface.ModuleInfoListener";
        /**
         * The codes are matched by number on both sides. Changing their order or offsets breaks
         * calls with any peer built with the old values.
         */
        static final int TRANSACTION_onModuleStateUpdate = FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onModuleDownloadInfoUpdate = FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ModuleInfoListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ModuleInfoListener) {
                return (ModuleInfoListener) iin;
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
                case TRANSACTION_onModuleStateUpdate: {
                    // Throws when the parcel was written for another descriptor, before anything
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    // May be null if the sender wrote null.
                    String _arg0 = data.readString();
                    this.onModuleStateUpdate(_arg0);
                    // The caller reads this header from the reply before anything else.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onModuleDownloadInfoUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.onModuleDownloadInfoUpdate(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Used when the listener lives in another process. Each call writes its string argument
         * under the call's code.
         */
        public static class Proxy implements ModuleInfoListener {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onModuleStateUpdate(String stateInfo) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeString(stateInfo);
                BinderCall.send(mRemote, TRANSACTION_onModuleStateUpdate, data);
            }

            @Override
            public void onModuleDownloadInfoUpdate(String downloadInfo) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeString(downloadInfo);
                BinderCall.send(mRemote, TRANSACTION_onModuleDownloadInfoUpdate, data);
            }
        }
    }

    /**
     * stateInfo is JSON text holding the state of all modules.
     */
    void onModuleStateUpdate(String stateInfo) throws RemoteException;

    /**
     * downloadInfo is JSON text for one download-progress update.
     */
    void onModuleDownloadInfoUpdate(String downloadInfo) throws RemoteException;
}

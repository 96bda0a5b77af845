package com.vivo.smartmultiwindow;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Called by the smart multi-window service when the launcher should show or remove the blur
 * behind a small window. One-way calls, no reply.
 */
public interface SmartMultiWindowBlurCallback extends IInterface {

    String DESCRIPTOR = "com.vivo.smartmultiwindow.SmartMultiWindowBlurCallback";

    void showBlurView() throws RemoteException;

    void dismissBlurView() throws RemoteException;

    abstract class Stub extends Binder implements SmartMultiWindowBlurCallback {

        /**
         * Codes must stay in this order to match the service's numbering.
         */
        static final int TRANSACTION_showBlurView = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_dismissBlurView = IBinder.FIRST_CALL_TRANSACTION + 1;

        /**
         * Attaching lets asInterface return this object directly within the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a local object is returned as is, and a remote one gets a
         * Proxy.
         */
        public static SmartMultiWindowBlurCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof SmartMultiWindowBlurCallback) {
                return (SmartMultiWindowBlurCallback) iin;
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
                // No reply is written because the proxy sends these calls one-way with no reply
                // parcel. Exceptions thrown here never reach the caller.
                case TRANSACTION_showBlurView:
                    data.enforceInterface(DESCRIPTOR);
                    this.showBlurView();
                    return true;
                case TRANSACTION_dismissBlurView:
                    data.enforceInterface(DESCRIPTOR);
                    this.dismissBlurView();
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements SmartMultiWindowBlurCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void showBlurView() throws RemoteException {
                call(TRANSACTION_showBlurView);
            }

            @Override
            public void dismissBlurView() throws RemoteException {
                call(TRANSACTION_dismissBlurView);
            }

            /**
             * FLAG_ONEWAY returns without waiting for the service. The data parcel is recycled in
             * every case.
             */
            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}

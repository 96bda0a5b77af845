/*
 * Defines a binder interface for one one-way notification that carries a process id. Stub receives
 * incoming calls and hands them to a subclass's onProcessDied, while Proxy sends them through a
 * remote binder. asInterface chooses between the local object and a Proxy. A static default
 * implementation, which can be set only once, takes the call when the remote side does not handle
 * it.
 */
package com.sp.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILocalServiceCallback extends IInterface {

    public void onProcessDied(int processId) throws RemoteException;

    public static abstract class Stub extends Binder
            implements ILocalServiceCallback {
        
        private static final String DESCRIPTOR = "com.sp.sdk.ILocalServiceCallback";
        
        static final int TRANSACTION_onProcessDied = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when the binder lives in this process and implements the
         * interface; any other binder is wrapped in a Proxy so that calls go through transact, and
         * a null binder gives null.
         */
        public static ILocalServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (iIn == null ||
                !(iIn instanceof ILocalServiceCallback)) {
                return new ILocalServiceCallback.Stub.Proxy(obj);
            }
            return (ILocalServiceCallback) iIn;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query so that a caller can check which interface
                // this binder speaks.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onProcessDied: {
                    // Checks the token the proxy wrote; the payload must then be read in the order
                    // it was written, which here is a single int.
                    data.enforceInterface(DESCRIPTOR);
                    int pid = data.readInt();
                    onProcessDied(pid);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements ILocalServiceCallback {
            public static ILocalServiceCallback sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * The call is sent with FLAG_ONEWAY and no reply parcel, so it returns without waiting
             * and no remote exception comes back.
             */
            public void onProcessDied(int processId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(processId);

                    // transact returns false when the code was not handled; only then is the
                    // default implementation, if one is set, called in place of the remote side.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onProcessDied, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && ILocalServiceCallback.Stub.getDefaultImpl() != null) {
                        ILocalServiceCallback.Stub.getDefaultImpl().onProcessDied(processId);
                    }
                }
                finally {
                    _data.recycle();
                }
            }
        }

        public static ILocalServiceCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * A second call made while a value is already set throws IllegalStateException; a null
         * argument leaves the value unset and returns false.
         */
        public static boolean setDefaultImpl(ILocalServiceCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
    }

    public static class Default implements ILocalServiceCallback {
        @Override
        public void onProcessDied(int processId) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}

package com.evmerel.appstore.openinterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import aidl.BinderCall;

/**
 * Served to the app store: it registers a listener to learn the state of the launcher's widget
 * modules and their download progress.
 */
public interface ModuleSubscribe extends IInterface {

    abstract class Stub extends Binder implements ModuleSubscribe {
        private static final String DESCRIPTOR = "com.evmerel.appstore.openinterface.ModuleSubscribe";
        /**
         * The codes are matched by number on both sides. Register must stay at the first call code
         * and unRegister at the next.
         */
        static final int TRANSACTION_register = FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unRegister = FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ModuleSubscribe asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ModuleSubscribe) {
                return (ModuleSubscribe) iin;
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
                case TRANSACTION_register: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder gives a null listener. Otherwise each call gets a new Proxy,
                    // so the listener passed to unRegister is a different object from the one
                    // passed to register; only asBinder() matches them.
                    ModuleInfoListener _arg0 = ModuleInfoListener.Stub.asInterface(data.readStrongBinder());
                    this.register(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unRegister: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same as register: a null binder gives null, and a remote listener arrives as
                    // a new Proxy.
                    ModuleInfoListener _arg0 = ModuleInfoListener.Stub.asInterface(data.readStrongBinder());
                    this.unRegister(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements ModuleSubscribe {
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
            public void register(ModuleInfoListener listener) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                // A null listener goes over as a null binder.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                BinderCall.send(mRemote, TRANSACTION_register, data);
            }

            @Override
            public void unRegister(ModuleInfoListener listener) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                BinderCall.send(mRemote, TRANSACTION_unRegister, data);
            }
        }
    }

    void register(ModuleInfoListener listener) throws RemoteException;

    void unRegister(ModuleInfoListener listener) throws RemoteException;
}

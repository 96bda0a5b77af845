package com.evmerel.appstore.openinterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The client callback that a caller of the app store's IServiceInterface registers; the app store
 * calls it back, the launcher only hands it over.
 */
public interface IClientInterface extends IInterface {

    abstract class Stub extends Binder implements IClientInterface {
        /**
         * Both sides must use this same descriptor, or queries and checks against it fail.
         */
        private static final String DESCRIPTOR = "com.evmerel.appstore.openinterface.IClientInterface";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder. In the same process it returns the local object; otherwise it
         * wraps the binder in a new Proxy.
         */
        public static IClientInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IClientInterface) {
                return (IClientInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Declares no calls of its own. Only the interface query is answered here; every other
            // code goes to Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IClientInterface {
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
        }
    }
}

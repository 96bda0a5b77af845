package com.evmerel.theme.resplatform;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import aidl.BinderCall;

/**
 * The answer of the theme app's resource platform service to one request, as a JSON string.
 */
public interface ResponseCallback extends IInterface {

    /**
     * Must equal the descriptor the other side writes, or enforceInterface rejects the call.
     */
    String DESCRIPTOR = "com.evmerel.theme.resplatform.ResponseCallback";

    void onResponse(String response) throws RemoteException;

    abstract class Stub extends Binder implements ResponseCallback {

        /**
         * Both sides must number transactions the same way. New methods take the next code;
         * existing ones keep theirs.
         */
        static final int TRANSACTION_onResponse = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Lets asInterface on this binder inside the same process return this object without
            // parcelling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ResponseCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process yields the local object. A remote one is wrapped in a
            // Proxy that parcels each call.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ResponseCallback) {
                return (ResponseCallback) iin;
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
                case TRANSACTION_onResponse:
                    data.enforceInterface(DESCRIPTOR);
                    this.onResponse(data.readString());
                    // One-way calls pass no reply, so there is nothing to write.
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ResponseCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResponse(String response) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                // Written after BinderCall.obtain adds its part, in the order onTransact reads.
                data.writeString(response);
                BinderCall.send(mRemote, TRANSACTION_onResponse, data);
            }
        }
    }
}

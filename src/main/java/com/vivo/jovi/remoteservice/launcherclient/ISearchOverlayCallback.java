/*
 * Receiving side of a callback binder: a subclass implements the four methods, and onTransact
 * unpacks each incoming call by its code, checks the interface token, invokes the method and
 * writes the reply. Only getStatus returns data; the other methods read one argument and reply
 * with just the no-exception marker.
 */
package com.vivo.jovi.remoteservice.launcherclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISearchOverlayCallback extends IInterface {
    abstract class Stub extends Binder implements ISearchOverlayCallback {
        private static final String DESCRIPTOR = "com.vivo.jovi.remoteservice.launcherclient.ISearchOverlayCallback";

        /**
         * Codes 1, 2 and 3 are literals. onVisibilityChanged is FIRST_CALL_TRANSACTION + 3, which
         * is 4 because FIRST_CALL_TRANSACTION is 1. Callers must send these exact numbers.
         */
        static final int TRANSACTION_getStatus = 3;

        static final int TRANSACTION_onProgress = 1;

        static final int TRANSACTION_onStatus = 2;

        static final int TRANSACTION_onVisibilityChanged = (IBinder.FIRST_CALL_TRANSACTION + 3);

        /**
         * Registering under DESCRIPTOR lets queryLocalInterface on this binder return the object
         * directly within the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the standard descriptor query before the switch, without checking a token.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_onProgress:
                    // Throws SecurityException when the token differs from DESCRIPTOR, so no
                    // argument is read from a foreign parcel.
                    data.enforceInterface(DESCRIPTOR);
                    float _arg0 = data.readFloat();
                    onProgress(_arg0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onStatus:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_i = data.readInt();
                    onStatus(_arg0_i);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getStatus:
                    data.enforceInterface(DESCRIPTOR);
                    int _status = getStatus();
                    reply.writeNoException();
                    reply.writeInt(_status);
                    return true;
                case TRANSACTION_onVisibilityChanged:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_i_2 = data.readInt();
                    onVisibilityChanged(_arg0_i_2);
                    reply.writeNoException();
                    return true;
                // Unknown codes go to Binder's own handling, which returns false for codes it does
                // not recognise.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    int getStatus() throws RemoteException;

    void onProgress(float f) throws RemoteException;

    void onStatus(int i) throws RemoteException;

    void onVisibilityChanged(int i) throws RemoteException;
}

package com.evmerel.theme.resplatform;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback the theme app's resource platform service reports resource progress through: four
 * events that carry a resource id and a value, and one that carries only a value.
 */
public interface IResPlatformCallback extends IInterface {

    String DESCRIPTOR = "com.evmerel.theme.resplatform.IResPlatformCallback";

    void N0(String resId, int value) throws RemoteException;

    void Z1(String resId, int value) throws RemoteException;

    void o2(int value) throws RemoteException;

    void s0(String resId, int value) throws RemoteException;

    void y2(String resId, int value) throws RemoteException;

    /** The stub the service calls into. */
    abstract class Stub extends Binder implements IResPlatformCallback {

        static final int TRANSACTION_N0 = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_Z1 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_o2 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_s0 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_y2 = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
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
                case TRANSACTION_o2:
                    data.enforceInterface(DESCRIPTOR);
                    o2(data.readInt());
                    break;
                case TRANSACTION_N0:
                case TRANSACTION_Z1:
                case TRANSACTION_s0:
                case TRANSACTION_y2: {
                    data.enforceInterface(DESCRIPTOR);
                    String resId = data.readString();
                    int value = data.readInt();
                    if (code == TRANSACTION_N0) {
                        N0(resId, value);
                    } else if (code == TRANSACTION_Z1) {
                        Z1(resId, value);
                    } else if (code == TRANSACTION_s0) {
                        s0(resId, value);
                    } else {
                        y2(resId, value);
                    }
                    break;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }
    }
}

/*
 * Stand-in for com.vivo.doubleinstance.aidl.IDIWhitelistQueryCallback, the callback interface of
 * the device's dual-app (clone app) service, which no registry serves. The service reports its
 * whitelist, its on/off switch, the clone user it created and the end of a data migration.
 * Written like an AIDL interface: CallbackStub is the binder the launcher hands to the service.
 */
package com.vivo.doubleinstance.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IDIWhitelistQueryCallback extends IInterface {

    String DESCRIPTOR = "com.vivo.doubleinstance.aidl.IDIWhitelistQueryCallback";

    int TRANSACTION_onWhitelistReceived = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_onEnabledChanged = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_onErrorCode = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_onFinished = IBinder.FIRST_CALL_TRANSACTION + 3;

    void onWhitelistReceived(List<String> whitelist) throws RemoteException;

    void onEnabledChanged(boolean enabled) throws RemoteException;

    void onErrorCode(int code) throws RemoteException;

    void onFinished() throws RemoteException;

    /** The launcher's side of the callback: incoming calls are unpacked and dispatched. */
    abstract class CallbackStub extends Binder implements IDIWhitelistQueryCallback {

        public CallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onWhitelistReceived:
                    data.enforceInterface(DESCRIPTOR);
                    onWhitelistReceived(data.createStringArrayList());
                    return true;
                case TRANSACTION_onEnabledChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onEnabledChanged(data.readInt() != 0);
                    return true;
                case TRANSACTION_onErrorCode:
                    data.enforceInterface(DESCRIPTOR);
                    onErrorCode(data.readInt());
                    return true;
                case TRANSACTION_onFinished:
                    data.enforceInterface(DESCRIPTOR);
                    onFinished();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}

/*
 * Stand-in for com.android.systemui.shared.recents.IOverviewProxy, the binder interface through
 * which SystemUI (another app, served by no registry) talks to the launcher's overview service.
 * Written out as AIDL would generate it, for the calls the launcher serves.
 */
package com.android.systemui.shared.recents;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOverviewProxy extends IInterface {

    String DESCRIPTOR = "com.android.systemui.shared.recents.IOverviewProxy";

    /** SystemUI hands over its own proxy in the bundle. */
    void onInitialize(Bundle params) throws RemoteException;

    void onOverviewToggle() throws RemoteException;

    void onOverviewShown(boolean triggeredFromAltTab) throws RemoteException;

    void onOverviewHidden(boolean triggeredFromAltTab, boolean triggeredFromHomeKey)
            throws RemoteException;

    void onSystemUiStateChanged(int stateFlags) throws RemoteException;

    abstract class Stub extends Binder implements IOverviewProxy {

        static final int TRANSACTION_onInitialize = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onOverviewToggle = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onOverviewShown = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onOverviewHidden = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onSystemUiStateChanged = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= TRANSACTION_onSystemUiStateChanged) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_onInitialize:
                    onInitialize(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    return true;
                case TRANSACTION_onOverviewToggle:
                    onOverviewToggle();
                    return true;
                case TRANSACTION_onOverviewShown:
                    onOverviewShown(data.readInt() != 0);
                    return true;
                case TRANSACTION_onOverviewHidden:
                    onOverviewHidden(data.readInt() != 0, data.readInt() != 0);
                    return true;
                case TRANSACTION_onSystemUiStateChanged:
                    onSystemUiStateChanged(data.readInt());
                    return true;
                // Codes past these five fall to Binder, which returns false, whereas the real
                // interface declares and serves many more SystemUI calls.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
